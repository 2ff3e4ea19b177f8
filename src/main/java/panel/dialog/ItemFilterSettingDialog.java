/*
 * Builds a non-modal dialog that edits an ItemFilter: an item name chosen from names, one of seven
 * comparison operators, and a list of values held in a one-column table. The constructor lays out
 * the controls and then shows itself. When command is 変更 or 削除 it first fills the controls from
 * itemFilter, and for 削除 it locks them. Clicks go through actionPerformed, which acts only while
 * linkage reports this dialog as the active one. 設定 runs updateItemFilter, which writes the inputs
 * into that same itemFilter object; on success it sets applyed, notifies the listener set by
 * setListener and hides the dialog.
 */
package panel.dialog;

import common.ContainerDesign;
import common.StringEx;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import talvanor.ItemFilter;

/**
 * 項目フィルター定義（変更、削除）ダイアログクラス。
 * 
 *
 */
public class ItemFilterSettingDialog extends JDialog implements ActionListener {

	private JComboBox<String> nameCombo;				// 項目名
	private JComboBox<String> compareCombo;		// 比較演算子
	private DefaultComboBoxModel<String> nameModel;
	private DefaultComboBoxModel<String> compareModel;
	
	private final JTable valuesTable;
	private final DefaultTableModel valuesModel;
	private JButton addBtn;
	private JButton insertBtn;
	private JButton deleteBtn;
	
	private JLabel messageLbl;

	private Linkage linkage;
	private ItemFilter itemFilter;	// 項目フィルター（編集対象、編集後の情報が格納される）
	private TalvanorChangedListener talvanorChangedListener;	// レシピ変更通知受付
	/**
	 * Sets the title and the mode: 変更 and 削除 preload itemFilter into the controls, and any other
	 * value leaves them empty.
	 */
	private String command = "";

	private String[] names;		// 項目名リスト
	/**
	 * Keyed by item name; a name with no entry makes 設定 fail, and a true entry makes every value
	 * pass checkNumeric.
	 */
	private HashMap<String, Boolean> isNumericMap;	// 項目名からその項目が数値か否かの判定マップ
	
	private static final int dispX = 500;
	private static final int dispY = 330;
	
	/**
	 * Set to true only after updateItemFilter returns ""; キャンセル and a failed 設定 reset it, and
	 * getItemFilter returns null while it is false.
	 */
	private boolean applyed = false;

	/**
	 * Serves as both the operator list and the whitelist that updateItemFilter checks typed
	 * operators against; "!=" and "<>" are separate entries, and both are accepted.
	 */
	private static final String[] compares = { "=", "!=", "<>", "<", "<=", ">", ">=" };

	/**
	 * 項目名／項目フィルター定義ダイアログクラスコンストラクター。
	 * 
	 * @param owner Jframeクラス
	 * @param linkage リンケージクラス
	 * @param command 発令コマンド文字列
	 * @param itemFilter 項目フィルター
	 * @param names 項目名リスト
	 * @param isNumericMap 項目名からその項目が数値か否かの判定マップ
	 */
	public ItemFilterSettingDialog(JFrame owner, Linkage linkage, String command, ItemFilter itemFilter
			, String[] names, HashMap<String, Boolean> isNumericMap) {
		
		// Non-modal, so the constructor returns as soon as the dialog is shown, and the result
		// arrives later through the listener.
		super(owner, "", false);
		
		this.linkage = linkage;
		this.itemFilter = itemFilter;
		this.command = command;
		this.names = names;
		this.isNumericMap = isNumericMap;
		
		setTitle("項目フィルター定義（" + command + "）");
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		this.setBounds(900, 220, dispX, dispY);
		
		setBackground(Const.dialogBackground);

		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(panel1);
		panel1.setPreferredSize(new Dimension(dispX-10, dispY-130));

		JLabel nameLbl = new JLabel("項目名");
		panel1.add(nameLbl);
		nameLbl.setForeground(Const.guidanceColor);
		nameLbl.setFont(Const.guidanceLabelFont2);

		nameModel = new DefaultComboBoxModel<>(names);
		nameCombo = new JComboBox<>(nameModel);
		panel1.add(nameCombo);
		nameCombo.setFont(Const.textFont);
		nameCombo.setPreferredSize(new Dimension(100, 24));
		// Editable, so a name can be typed freely; updateItemFilter rejects any text that is not
		// exactly one of names.
		nameCombo.setEditable(true);
		
		compareModel = new DefaultComboBoxModel<>(compares);
		compareCombo = new JComboBox<>(compareModel);
		panel1.add(compareCombo);
		compareCombo.setFont(Const.textFont);
		compareCombo.setPreferredSize(new Dimension(40, 24));
		compareCombo.setEditable(true);
		
		ContainerDesign.fillInFiller(panel1);
		
		JLabel valuesLbl = new JLabel("値リスト");
		panel1.add(valuesLbl);
		valuesLbl.setForeground(Const.guidanceColor);
		valuesLbl.setFont(Const.guidanceLabelFont2);
		
		ContainerDesign.fillInFiller(panel1);
		
		String headers[] = { "値" };
		valuesModel = new DefaultTableModel(headers, 0);
		valuesTable = new JTable(valuesModel);
		valuesTable.setFont(Const.textFont);
		// Commits a cell that is still being edited when focus moves to a button, so 設定 reads the
		// typed text rather than the old value.
		valuesTable.putClientProperty("terminateEditOnFocusLost", true);
		valuesTable.getTableHeader().setBackground(Const.tableHeaderBackground );
		
		JScrollPane scrollPane = new JScrollPane(valuesTable);
		scrollPane.setPreferredSize(new Dimension(300, 120));
		panel1.add(scrollPane);
		valuesTable.getTableHeader().setFont(Const.textFont);
		
		JPanel panel1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel1.add(panel1b);
		panel1b.setPreferredSize(new Dimension(100, 100));
		
		addBtn = new JButton("追加");
		panel1b.add(addBtn);
		addBtn.setFont(Const.guidanceLabelFont2);
		addBtn.addActionListener(this);
		
		ContainerDesign.fillInFiller(panel1b);
		
		insertBtn = new JButton("挿入");
		panel1b.add(insertBtn);
		insertBtn.setFont(Const.guidanceLabelFont2);
		insertBtn.addActionListener(this);
		
		ContainerDesign.fillInFiller(panel1b);
		
		deleteBtn = new JButton("削除");
		panel1b.add(deleteBtn);
		deleteBtn.setFont(Const.guidanceLabelFont2);
		deleteBtn.addActionListener(this);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.add(buttonPanel);
		buttonPanel.setPreferredSize(new Dimension(dispX-40, 32));
		
		JButton cancelBtn = new JButton("キャンセル");
		buttonPanel.add(cancelBtn);
		cancelBtn.setFont(Const.guidanceLabelFont2);
		cancelBtn.addActionListener(this);
	
		JButton okBtn = new JButton("設定");
		buttonPanel.add(okBtn);
		okBtn.setFont(Const.guidanceLabelFont2);
		okBtn.addActionListener(this);
	
		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(msgPanel);
		msgPanel.setPreferredSize(new Dimension(dispX, 32));
		
		messageLbl = new JLabel("");
		msgPanel.add(messageLbl);
		messageLbl.setPreferredSize(new Dimension(dispX-40, 24));
		messageLbl.setFont(Const.guidanceLabelFont2);
		messageLbl.setForeground(Const.errorColor);
	
		if (command.equals("変更") || command.equals("削除")) {	// 変更／削除のとき
			editPanel();
		}
		ContainerDesign.closeAsCancel(this, this);	// ウィンドウの×はキャンセルと同じ処理
		this.setVisible(true);
	}
	
	/**
	 * 項目名／項目フィルター定義ダイアログの編集パネルを編集する。
	 */
	private void editPanel() {
		nameCombo.setSelectedItem(itemFilter.getName());
		compareCombo.setSelectedItem(itemFilter.getCompare());
		
		editValuesTable(valuesModel);
		
		// 設定 and キャンセル stay enabled, so confirming a deletion still runs updateItemFilter on the
		// preloaded values.
		if (command.equals("削除")) {	// 削除
			nameCombo.setEnabled(false);
			compareCombo.setEnabled(false);
			valuesTable.setEnabled(false);
			addBtn.setEnabled(false);
			insertBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
		}
	}

	/**
	 * 項目フィルター要素を更新する。
	 * 
	 * @return 結果（正常の場合""＝空文字列）
	 */
	private String updateItemFilter() {
		
		// indexOf uses equals, so the match is case- and space-sensitive; a typed "Name " does not
		// match "Name".
		List<String> nameList = Arrays.asList(names);
		int idx = nameList.indexOf((String)nameCombo.getSelectedItem());
		if (idx < 0) {
			return "指定の項目名は未定義";
		}
		// Each check writes its value into itemFilter as soon as it passes, so a later early
		// return leaves the fields already checked updated while applyed stays false.
		itemFilter.setName((String)nameCombo.getSelectedItem());		// 項目名
		
		String compare = (String)compareCombo.getSelectedItem();		// 比較演算子
		boolean flag = false;
		for (String comp : compares) {
			if (comp.equals(compare)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			return "比較演算子が異常";
		}
		itemFilter.setCompare(compare);
		
		// Looks up the name just stored, which the indexOf check above has matched against names.
		Boolean isNumeric = isNumericMap.get(itemFilter.getName());	// 数字判定
		if (isNumeric == null) {
			return "項目名が未登録?";
		}

		// The old values are discarded and the list is rebuilt from the table rows in their order.
		itemFilter.clearValues();										// 値リスト
		// Null and empty rows are skipped. For example, rows "10", "", "abc" on a numeric item add
		// "10", skip the blank row, then return the non-numeric error at "abc".
		for (int i=0; i<valuesModel.getRowCount(); i++) {
			String val = (String)valuesModel.getValueAt(i, 0);
			if (val != null && !val.equals("")) {
				if (isNumeric.booleanValue() && !checkNumeric(val)) {
					return "数値項目に対する比較値に非数値が指定されている";
				}
				itemFilter.addValues(val);
			}
		}
		// Also catches a table that has rows but where every row is blank.
		if (itemFilter.getValues().size() <= 0) {
			return "値リストが空";
		}
		
		return "";
	}

	/**
	 * 「値リスト」テーブルに項目フィルター値リストを表示する。
	 * 
	 * @param valuesModel
	 */
	private void editValuesTable(DefaultTableModel valuesModel) {
		ArrayList<String> values = itemFilter.getValues();
		
		// Clears the rows first, so calling this again does not duplicate values.
		valuesModel.setRowCount(0);
		for (int i=0; i<values.size(); i++) {
			String[] rowData = { values.get(i) };
			valuesModel.addRow(rowData);
		}
	}
	
	/**
	 * 数値指定値の整合性をチェックする。
	 * 
	 * @param val 数値文字列
	 * @return true：整合性あり
	 */
	private boolean checkNumeric(String val) {
		// Any result from StringEx.isNumeric other than StringEx.notNumeric counts as numeric.
		return StringEx.isNumeric(val) != StringEx.notNumeric;		// 符号、小数点も可
	}
	
	/**
	 * 生成された項目フィルターを返す。
	 * 
	 * @return 項目フィルター
	 */
	public ItemFilter getItemFilter() {
		if (!applyed) {
			return null;
		}
		return itemFilter;
	}
	
	/**
	 * 変更が適用されたか否かの情報を返す。
	 * 
	 * @return true：適用された、false：適用されなかった
	 */
	public boolean isApplyed() {
		return applyed;
	}

	/**
	 * ボタンアクション。
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks are ignored unless linkage names this dialog as active; キャンセル and a successful 設定
		// reset the active dialog.
		if (!linkage.getActiveDialog().equals("ItemFilterSettingDialog")) {
			return;
		}
		String cmnd = e.getActionCommand();
		if (cmnd.equals("挿入") || cmnd.equals("追加")) {
			String[] rowData = { "" } ;
			// The target row is the row being edited, or else the selected row. 挿入 places a blank
			// row above it, while 追加, or any click with no row, appends one. For example, with 3
			// rows and row 1 selected, 挿入 adds a new row at index 1 and 追加 adds one at index 3.
			int r = valuesTable.getEditingRow();
			if (r < 0)
				r = valuesTable.getSelectedRow();
			if (r >= 0 && !cmnd.equals("追加")) {
				valuesModel.insertRow(r, rowData);
				// Opens the new blank row for typing at once.
				valuesTable.editCellAt(r, 0);
				valuesTable.requestFocus();
			}
			else {
				int rr = valuesModel.getRowCount();
				valuesModel.addRow(rowData);
				valuesTable.editCellAt(rr, 0);
				valuesTable.requestFocus();
			}
		} else if (cmnd.equals("削除")) {
			// Does nothing when no row is selected.
			int r = valuesTable.getSelectedRow();
			if (r >= 0) {
				valuesModel.removeRow(r);
			}
		} else if (cmnd.equals("キャンセル")) {
			applyed = false;
			linkage.resetActiveDialog();
			setVisible(false);
		} else if (cmnd.equals("設定")) {
			String msg = updateItemFilter();
			if (msg.equals("")) {
				applyed = true;
				linkage.resetActiveDialog();
				// The listener is called without a null check, so setListener must already have
				// been called before 設定 can succeed.
				talvanorChangedListener.talvanorChanged(true);
				setVisible(false);
			}
			else {
				messageLbl.setText(msg);
				applyed = false;
			}
		} else {
			System.err.println("<ItemFilterSettingDialog:actionPerformed>"
						+ " システム異常" + " ボタン文字列=" + cmnd);
		}
	}
	
	/**
	 *  レシピ変更通知リスナーを設定する。
	 * @param listener
	 */
	public void setListener(TalvanorChangedListener listener) {
		this.talvanorChangedListener = listener;
	}
}
