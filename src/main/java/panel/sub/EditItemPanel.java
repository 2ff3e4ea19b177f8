/*
 * Keeps a layer's edit items (name, attribute, target item) in a read-only table that is always
 * rebuilt from the layer's EditDefine, with buttons to move, add, insert, change and delete items.
 * Each button changes EditDefine first, then calls editItemTable to rebuild every row, then fires
 * talvanorChanged(true) and sets applyed. When EditDefine has no items yet, editItemTable seeds it
 * from the parent layer's output item names. The add, insert, change and delete buttons open
 * EditItemDialog only when linkage.setActiveDialog grants it. The handlers call the listener
 * without a null check, so setTalvanorChangedListener must run before any button is used.
 */
package panel.sub;

import common.ContainerDesign;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import panel.dialog.EditItemDialog;

import talvanor.EditDefine;
import talvanor.EditItemInfo;
import talvanor.TalvanorDefine;

// 編集層の編集項目設定リスト
public class EditItemPanel extends JPanel {

	// 親フレーム
	private JFrame owner;

	// 共通情報
	private Linkage linkage;

	// 編集項目リストテーブル
	private final JTable itemTable;

	// 編集項目リストテーブルモデル
	private DefaultTableModel itemTableModel;

	// レシピ変更リスナー
	private TalvanorChangedListener talvanorChangedListener;

	// 編集定義
	private EditDefine editDefine;

	// 出力項目名リスト
	private ArrayList<String> deliveredItems;

	// 適用させたかどうか
	private boolean applyed = false;

	/**
	 * コンストラクタ
	 * @param owner - 参照元フレーム
	 * @param linkage - 共通情報
	 * @param dispX - 描画領域サイズX
	 * @param dispY - 描画領域サイズY
	 * @param layer - 編集対象のレシピ層
	 */
	public EditItemPanel(
	JFrame owner, Linkage linkage, int dispX, int dispY, TalvanorDefine layer) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 2));
		this.owner = owner;

		this.linkage = linkage;
		this.editDefine = layer.getEdit();
		// This list is read before editItemTable runs in the constructor, so a layer with no items
		// can be seeded from its parent's output item names.
		deliveredItems = linkage.getTalvanorManager().getItemNameList(layer.getParentName());

		setPreferredSize(new Dimension(dispX, dispY));

		JLabel titleLbl = new JLabel("編集項目設定リスト");
		add(titleLbl);
		titleLbl.setForeground(Const.guidanceColor);

		ContainerDesign.fillInFiller(this);

		// 編集項目リストテーブル初期化
		String[] header = {"項目名","属性","対象項目"};
		itemTableModel = new DefaultTableModel(header, 0);
		// Because cells cannot be edited in place, EditDefine changes only through the buttons,
		// and the table rows stay index-aligned with editDefine's item list.
		itemTable = new JTable(itemTableModel) {
			// 編集可否。編集不可にする。
			@Override
			public boolean isCellEditable(int row, int column) {return false;}
		};
		itemTable.setFont(Const.smallFont);
		itemTable.getTableHeader().setFont(Const.smallFont);

		// スクロールペインに設定。
		JScrollPane scrollPane = new JScrollPane(itemTable);
		scrollPane.setPreferredSize(new Dimension(dispX - 10, dispY - 70));

		add(scrollPane);

		// 編集項目リストテーブル作成
		editItemTable();

		// 列サイズ設定
		itemTable.getTableHeader().setBackground(Const.tableHeaderBackground);
		// The cast relies on JTable's default column model; the three columns match the three
		// header names.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)itemTable.getColumnModel();
		colModel.getColumn(0).setPreferredWidth(200);
		colModel.getColumn(1).setPreferredWidth(200);
		colModel.getColumn(2).setPreferredWidth(200);

		// ボタンエリア
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		add(btnPanel);
		btnPanel.setPreferredSize(new Dimension(dispX - 10, 30));

		// ↑ボタン。選択項目を1つ上に移動する。
		JButton upBtn = new JButton("↑");
		btnPanel.add(upBtn);
		upBtn.setFont(Const.smallFont);
		upBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			int row = itemTable.getSelectedRow();
			// A row of -1 (no selection) or 0 (already at the top) does nothing; for example, with
			// row 2 selected the item moves to index 1.
			if (row <= 0) return;
			editDefine.upEditItemInfo(row);
			editItemTable();
			// Rebuilding the table clears the selection, so it is set again on the moved item at
			// its new index.
			itemTable.setRowSelectionInterval(row-1,row-1);
			talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
			applyed = true;
		}});

		// ↓ボタン。選択項目を1つ下に移動する。
		JButton downBtn = new JButton("↓");
		btnPanel.add(downBtn);
		downBtn.setFont(Const.smallFont);
		downBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			int row = itemTable.getSelectedRow();
			if (row < 0) return;
			// The last row cannot move down: with 5 items, row 4 returns here.
			if (row == editDefine.getEditItemInfos().size() - 1) return;
			editDefine.downEditItemInfo(row);
			editItemTable();
			itemTable.setRowSelectionInterval(row+1,row+1);
			talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
			applyed = true;
		}});

		// 半角スペース
		JLabel fillerLbl = new JLabel("  ");
		btnPanel.add(fillerLbl);

		// 追加ボタン
		JButton addBtn = new JButton("追加");
		btnPanel.add(addBtn);
		addBtn.setFont(Const.smallFont);
		addBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			if (!linkage.setActiveDialog("EditItemDialog")) return;
			// The parent's item names are fetched again, so the dialog offers the parent layer's
			// current items and not the ones read at construction.
			deliveredItems = linkage.getTalvanorManager().getItemNameList(layer.getParentName());	// 親レシピ層の最新の項目
			EditItemDialog dialog = new EditItemDialog(
					owner, linkage, "追加", null, deliveredItems, editDefine.getEditItemInfos());
			// applyed is read as soon as the dialog constructor returns, and only a true value
			// changes EditDefine.
			if (dialog.applyed) {
				EditItemInfo info = dialog.getInfo();
				// Add appends at the end of the list and needs no selection, unlike insert, change
				// and delete.
				editDefine.addEditItemInfo(info);
				editItemTable();
				talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
				applyed = true;
			}
		}});

		// 挿入ボタン
		JButton insertBtn = new JButton("挿入");
		btnPanel.add(insertBtn);
		insertBtn.setFont(Const.smallFont);
		insertBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			int row = itemTable.getSelectedRow();
			if (row < 0) return;
			if (!linkage.setActiveDialog("EditItemDialog")) return;
			deliveredItems = linkage.getTalvanorManager().getItemNameList(layer.getParentName());	// 親レシピ層の最新の項目
			EditItemDialog dialog = new EditItemDialog(
					owner, linkage, "挿入", null, deliveredItems, editDefine.getEditItemInfos());
			if (dialog.applyed) {
				EditItemInfo info = dialog.getInfo();
				// Insert passes the selected row index to EditDefine together with the new item.
				editDefine.addEditItemInfo(row, info);
				editItemTable();
				talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
				applyed = true;
			}
		}});

		// 変更ボタン
		JButton updateBtn = new JButton("変更");
		btnPanel.add(updateBtn);
		updateBtn.setFont(Const.smallFont);
		updateBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			int row = itemTable.getSelectedRow();
			if (row < 0) return;
			if (!linkage.setActiveDialog("EditItemDialog")) return;
			// The current values come from the table row, which mirrors the EditDefine item at the
			// same index.
			EditItemInfo info = new EditItemInfo(
					(String)itemTableModel.getValueAt(row,0),
					(String)itemTableModel.getValueAt(row,1),
					(String)itemTableModel.getValueAt(row,2));
			deliveredItems = linkage.getTalvanorManager().getItemNameList(layer.getParentName());	// 親レシピ層の最新の項目
			EditItemDialog dialog = new EditItemDialog(
					owner, linkage, "変更", info, deliveredItems, editDefine.getEditItemInfos());
			if (dialog.applyed) {
				info = dialog.getInfo();
				// The item is replaced at the same index, so its position in the list does not
				// change.
				editDefine.updateEditItemInfo(row, info);
				editItemTable();
				talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
				applyed = true;
			}
		}});

		// 削除ボタン
		JButton deleteBtn = new JButton("削除");
		btnPanel.add(deleteBtn);
		deleteBtn.setFont(Const.smallFont);
		deleteBtn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			int row = itemTable.getSelectedRow();
			if (row < 0) return;
			if (!linkage.setActiveDialog("EditItemDialog")) return;
			EditItemInfo info = new EditItemInfo(
					(String)itemTableModel.getValueAt(row,0),
					(String)itemTableModel.getValueAt(row,1),
					(String)itemTableModel.getValueAt(row,2));
			// Delete does not re-fetch deliveredItems; it passes the list from the last refresh or
			// from the constructor.
			EditItemDialog dialog = new EditItemDialog(
					owner, linkage, "削除", info, deliveredItems, editDefine.getEditItemInfos());
			if (dialog.applyed) {
				// The dialog only confirms; the selected index is removed, and the info shown in
				// the dialog is not used.
				editDefine.removeEditItemInfo(row);
				editItemTable();
				talvanorChangedListener.talvanorChanged(true); // レシピ変更イベント発火
				applyed = true;
			}
		}});
	}

	/**
	 * 編集項目リストテーブル更新
	 */
	public void editItemTable() {
		// Clearing the rows also drops the table selection, which the move buttons restore
		// themselves.
		itemTableModel.setRowCount(0); // テーブルクリア
		// 初めて表示するレシピ層の場合。
		// 出力項目名を項目名とする項目を設定。
		if (editDefine.getEditItemInfos().size() == 0) {
			// Seeding example: parent items [A, B] give two rows (A,"","") and (B,"","") and two
			// matching EditItemInfo entries, and applyed is set without firing the listener. If
			// the parent has no items, the table stays empty and the next call tries seeding
			// again.
			for (int i = 0; i < deliveredItems.size(); i++) {
				String[] row = new String[3];
				row[0] = deliveredItems.get(i);
				row[1] = "";
				row[2] = "";
				itemTableModel.addRow(row);
				EditItemInfo info = new EditItemInfo(deliveredItems.get(i), "", "");
				editDefine.addEditItemInfo(info);
				applyed = true;
			}
		}
		// 一度でも登録されたレシピ層の場合。
		// その値をそのまま登録するだけ
		else {
			for (int i = 0; i < editDefine.getEditItemInfos().size(); i++) {
				// The item is read through the editItemInfos field, while the loop bound uses
				// getEditItemInfos().
				EditItemInfo info = editDefine.editItemInfos.get(i);
				String[] row = new String[3];
				row[0] = info.name;
				row[1] = info.attribute;
				row[2] = info.targetItemName;
				itemTableModel.addRow(row);
			}
		}
		itemTable.repaint();
	}

	/**
	 * レシピ変更リスナー設定
	 */
	public void setTalvanorChangedListener(TalvanorChangedListener listener) {
		// Only one listener is kept; a second call replaces the first.
		talvanorChangedListener = listener;
	}

}
