/*
 * Shows the layer's extract-pattern list as a read-only four-column table and opens
 * ExtractSettingDialog to add, insert, change or delete an entry. extracts is the list taken from
 * layer.getExtracts() at construction, and editExtractTable rebuilds every row from it. A dialog's
 * change notice goes to MyTalvanorChangedListener, which rebuilds the table and then forwards the
 * notice to the listener given through setTalvanorChangedListener. extractDetailShadow keeps each
 * row's detail text for the multi-line renderer of column 2.
 */
package panel.sub;

import common.ContainerDesign;
import common.StringEx;

import function.Environment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import panel.dialog.ExtractSettingDialog;

import talvanor.ExtractPattern;
import talvanor.TalvanorDefine;

public class ExtractPanel extends JPanel{
	private JFrame owner;
	private TalvanorDefine layer;
	private ArrayList<ExtractPattern> extracts;
	private JTable extractTable;
	private DefaultTableModel extractModel;
	private Linkage linkage;
	private TalvanorChangedListener talvanorChangedListener = null;		// 外部Listener
	private Environment env;

	// 編集用表示ShadowData
	private ArrayList<String> extractDetailShadow = new ArrayList<String>();

	/**
	 * Height of the button row; the scroll pane gets dispY minus this minus 4.
	 */
	private static final int btnPanelY = 40;



	/**
	 * コンストラクタ
	 * @param dispX 画面サイズX
	 * @param dispY 画面サイズY
	 * @param layer レイヤー
	 */
	public ExtractPanel(JFrame owner, Linkage linkage, int dispX, int dispY, TalvanorDefine layer, Environment env) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.owner = owner;
		this.linkage = linkage;
		this.layer = layer;
		this.extracts = layer.getExtracts();
		this.env = env;

		setPreferredSize(new Dimension(dispX, dispY));

		JLabel titleLbl = new JLabel("抽出項目設定リスト");
		add(titleLbl);
		titleLbl.setForeground(Const.guidanceColor);

		ContainerDesign.fillInFiller(this);

		// Table:抽出項目設定
		String[] header = { "項目名", "ﾀｲﾌﾟ", "内  容", "型"};
		extractModel = new DefaultTableModel(header, 0);
		extractTable = new JTable(extractModel) {
			// 編集禁止
			public boolean isCellEditable(int row, int col) {
				return false;
			}

		};
		extractTable.setFont(Const.smallFont);
		extractTable.getTableHeader().setBackground(Const.tableHeaderBackground);
		extractTable.getTableHeader().setFont(Const.smallFont);

		// Only the detail column (index 2) uses the multi-line renderer.
		extractTable.getColumnModel().getColumn(2).setCellRenderer(new MyCellRenderer());

		// tableを配置するスクロールパネルを添付
		JScrollPane scrollPane = new JScrollPane(extractTable);
		scrollPane.setPreferredSize(new Dimension(dispX - 10, dispY -btnPanelY - 4));
		add(scrollPane);

		// データTableに現状のデータを表示
		editExtractTable();

		// テーブルカラム幅調整
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)extractTable.getColumnModel();
		// The widths are 20, 8, 60 and 12 percent of dispX, totalling 100; for example, dispX=800
		// gives 160, 64, 480 and 96.
		colModel.getColumn(0).setPreferredWidth((int)((float)dispX * 0.20f));
		colModel.getColumn(1).setPreferredWidth((int)((float)dispX * 0.08f));
		colModel.getColumn(2).setPreferredWidth((int)((float)dispX * 0.60f));
		colModel.getColumn(3).setPreferredWidth((int)((float)dispX * 0.12f));

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		add(btnPanel);

		btnPanel.setPreferredSize(new Dimension(dispX - 10, btnPanelY));

		JButton addBtn = new JButton("追加");
		btnPanel.add(addBtn);
		addBtn.setFont(Const.smallFont);
		addBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Unlike the other buttons, "add" proceeds without a selection and passes row -1
				// to the dialog.
				int row = extractTable.getSelectedRow();

				// Every button opens its dialog only when linkage.setActiveDialog accepts;
				// otherwise the click does nothing.
				if(linkage.setActiveDialog("ExtractSettingDialog") == false) {
					return;
				}

				ExtractSettingDialog dialog = new ExtractSettingDialog(ExtractPanel.this.owner, linkage, "追加", row, layer, env);
				dialog.setListener(new MyTalvanorChangedListener());
			}
		});

		JButton insertBtn = new JButton("挿入");
		btnPanel.add(insertBtn);
		insertBtn.setFont(Const.smallFont);
		insertBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int row = extractTable.getSelectedRow();
				if(row < 0) {
					return;
				}

				if(linkage.setActiveDialog("ExtractSettingDialog") == false) {
					return;
				}

				ExtractSettingDialog dialog = new ExtractSettingDialog(ExtractPanel.this.owner, linkage, "挿入", row, layer, env);
				dialog.setListener(new MyTalvanorChangedListener());
			}
		});

		JButton updateBtn = new JButton("変更");
		btnPanel.add(updateBtn);
		updateBtn.setFont(Const.smallFont);
		updateBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int row = extractTable.getSelectedRow();
				if(row < 0) {
					return;
				}
				// "Change" also needs the selected row to exist in extracts.
				if(row >= extracts.size()) {
					return;
				}

				if(linkage.setActiveDialog("ExtractSettingDialog") == false) {
					return;
				}

				ExtractSettingDialog dialog = new ExtractSettingDialog(ExtractPanel.this.owner, linkage, "変更", row, layer, env);
				dialog.setListener(new MyTalvanorChangedListener());
			}
		});

		JButton deleteBtn = new JButton("削除");
		btnPanel.add(deleteBtn);
		deleteBtn.setFont(Const.smallFont);
		deleteBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int row = extractTable.getSelectedRow();

				if(row < 0) {
					return;
				}

				if(linkage.setActiveDialog("ExtractSettingDialog") == false) {
					return;
				}

				ExtractSettingDialog dialog = new ExtractSettingDialog(ExtractPanel.this.owner, linkage, "削除", row, layer, env);
				dialog.setListener(new MyTalvanorChangedListener());
			}
		});


	}


	/**
	 * 内部Listener
	 */
	class MyTalvanorChangedListener implements TalvanorChangedListener {
		@Override
		public void talvanorChanged(boolean needEditLogData) {
			editExtractTable();		// 更新して外部伝播
			talvanorChangedListener.talvanorChanged(needEditLogData);
		}
	}


	/**
	 * Table CellRenderer
	 */
	class MyCellRenderer implements TableCellRenderer {
		/**
		 * The text comes from extractDetailShadow rather than value, and the row height is set
		 * here to the line count times the line height. For example, a detail with two newlines
		 * gives n=3 and a row three lines high.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String valueStr = extractDetailShadow.get(row);

			JTextPane pane = new JTextPane();
			pane.setFont(Const.smallFont);
			pane.setEditable(false);

			FontMetrics fm = pane.getFontMetrics(Const.smallFont);
			int height = fm.getHeight() + pane.getMargin().top;
			int n = StringEx.countString(valueStr, "\n") + 1;
			pane.setPreferredSize(new Dimension(1000, height * n));
			extractTable.setRowHeight(row, height * n);
			pane.setText(valueStr);

			// Only selected cells get the table's selection color; other cells keep the text
			// pane's default background.
			if(isSelected == true) {
				pane.setBackground(table.getSelectionBackground());		// Table選択色
			}
			return pane;
		}
	}


	/**
	 * 外部Listener取り込み
	 * @param listener レシピ変更通知先
	 */
	public void setTalvanorChangedListener(TalvanorChangedListener listener) {
		talvanorChangedListener = listener;
	}



	/**
	 * Table抽出パターンの編集反映
	 */
	public void editExtractTable(){
		// The shadow list is cleared together with the model so its indices keep matching the
		// table rows.
		extractDetailShadow.clear();

		// データクリア
		extractModel.setRowCount(0);

		// データ再実行
		for(int i=0;i<extracts.size();i++){
			ExtractPattern exPtn = extracts.get(i);

			String[] rowData = new String[4];
			rowData[0] = exPtn.getName();
			// The type is shown as a decimal integer, and the last column shows 数値 when isNumeric
			// is true, otherwise 文字列.
			rowData[1] = String.format("%d", exPtn.getType());
			rowData[2] = exPtn.getDetail();
			if(exPtn.isNumeric() == true) {
				rowData[3] = "数値";
			}else {
				rowData[3] = "文字列"; 
			}
			extractModel.addRow(rowData);
			extractDetailShadow.add(rowData[2]);
		}
	}




}
