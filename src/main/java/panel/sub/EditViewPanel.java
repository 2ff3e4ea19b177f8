/*
 * Shows a list of log records as a read-only table whose columns come from the keys of the first
 * record's extractMap, with a numbered row-header table beside it. setLogDatas stores the list,
 * rebuilds the rows with editDataTable, then recomputes targetLines, the indices of records that
 * pass layer.checkFilter (or of all records when resultView is true). targetLines is shared state:
 * the cell renderer reads it to gray out non-matching rows, and the row-header model reads it to
 * number rows when only matching rows are shown. The checkbox switches between showing every
 * record and only matching ones, and findProcess searches cells starting from the current
 * selection.
 */
package panel.sub;

import common.ScanPattern;
import common.TableColWidthAutoAdjustment;

import function.Environment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import main.Const;
import main.LogData;
import main.LogDataVal;

import talvanor.TalvanorDefine;

public class EditViewPanel extends JPanel {
	private TalvanorDefine layer;
	private JFrame owner;
	private JLabel maskCharLbl;
	private DefaultTableColumnModel headerModel;
	private JTableHeader dataHeader;
	private DefaultTableModel dataModel;
	private JTable rhTable;
	private final DefaultTableModel rhModel;
	private JTable dataTable;
	private JLabel countLbl;
	private JCheckBox dispCheck;

	private ArrayList<LogData> logDatas = null;
	/**
	 * Holds 0-based indices into logDatas of records that pass the filter; editDataTable and
	 * updateTargetLines each clear it before refilling.
	 */
	private ArrayList<Integer> targetLines = new ArrayList<Integer>();
	// 出力結果表示（レシピ層の適用結果なので項目フィルターで判定しない）
	public boolean resultView = false;

	private int dispX = 0;
	private int dispY = 0;

	/**
	 * コンストラクタ
	 * @param owner 親フレーム
	 * @param x 画面サイズX
	 * @param y 画面サイズY
	 * @param layer レイヤー
	 */
	public EditViewPanel(JFrame owner, int x, int y, TalvanorDefine layer) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.owner = owner;
		this.layer = layer;

		// Keeps a 10-pixel margin; the 24-high button row and the scroll pane (dispY - 10 - 24)
		// stack inside it, e.g. y=600 gives dispY=590 and a 556-high scroll pane.
		dispX = x - 10;
		dispY = y - 10;
		setPreferredSize(new Dimension(dispX, dispY));

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(btnPanel);

		// マスク文字の説明表示Label
		maskCharLbl = new JLabel("");
		btnPanel.add(maskCharLbl);
		maskCharLbl.setPreferredSize(new Dimension(190, 24));
		maskCharLbl.setFont(Const.smallFont);
		maskCharLbl.setName("maskCharLbl");
		// Reads layer.getEnvironment(), so layer must already be assigned before this call.
		editMaskCharLabel();

		btnPanel.setPreferredSize(new Dimension(dispX - 10, 24));

		countLbl = new JLabel("");
		btnPanel.add(countLbl);
		countLbl.setPreferredSize(new Dimension(100, 24));
		countLbl.setFont(Const.textFont);
		countLbl.setForeground(Const.labelColor);
		countLbl.setHorizontalAlignment(SwingConstants.RIGHT);

		dispCheck = new JCheckBox("不適合表示", true);
		btnPanel.add(dispCheck);
		dispCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A toggle rebuilds every row, not just the colors, because which records become
				// rows depends on the checkbox.
				editDataTable();
			}
		});

		dataModel = new DefaultTableModel(0, 0) {
			// 編集禁止
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		dataTable = new JTable(dataModel);
		dataTable.setFont(Const.smallFont);
		dataTable.getTableHeader().setBackground(Const.tableHeaderBackground);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dataTable.setCellSelectionEnabled(true);
		dataTable.setEnabled(true);
		dataTable.setFont(Const.smallFont);
		dataTable.setName("dataTable");

		dataHeader = dataTable.getTableHeader();
		dataHeader.setReorderingAllowed(false);

		// This is dataTable's own column model; editDataTable writes header names through it and
		// getItemName reads them back.
		headerModel = (DefaultTableColumnModel)dataTable.getColumnModel();

		// Row Header表示用TABLE
		rhTable = new RowHeaderTable(dataTable, "No.", 40);
		rhTable.getTableHeader().setBackground(Const.tableHeaderBackground);
		rhModel = (DefaultTableModel)rhTable.getModel();

		// tableを配置するスクロールパネルを添付
		JScrollPane tableScroll = new JScrollPane(dataTable);
		tableScroll.setPreferredSize(new Dimension(dispX - 10, dispY - 10 - 24));
		add(tableScroll);

		dataTable.getTableHeader().setFont(Const.textFont);

		tableScroll.setRowHeaderView(rhTable);
		tableScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, rhTable.getTableHeader());
		// The row-header viewport takes the header table's width and the data table's height.
		Dimension sz = new Dimension(rhTable.getPreferredSize().width, dataTable.getPreferredSize().height);
		tableScroll.getRowHeader().setPreferredSize(sz);

	}


	/**
	 * Recomputes only targetLines and leaves dataTable's rows alone; it iterates logDatas
	 * directly, so setLogDatas must have supplied a list first. The repaint and remake make the
	 * gray shading and the row numbers follow the new list.
	 */
	public void updateTargetLines() {
		targetLines.clear();

		// Filter再編成
		for(int i=0;i<logDatas.size();i++){
			LogData ld = logDatas.get(i);
			// フィルタ後の処理
			boolean flag = resultView || layer.checkFilter(ld);
			if(flag == true) {
				targetLines.add(i);
			}
		}
		dataTable.repaint();
		((RowHeaderTable)rhTable).remake();

	}


	/**
	 * 表示するログデータを設定し、テーブルを再作成
	 * @param logDatas ログデータ
	 */
	public void setLogDatas(ArrayList<LogData> logDatas) {
		// editDataTable fills rows and targetLines; updateTargetLines then recomputes targetLines
		// with the same rule and refreshes the header.
		this.logDatas = logDatas;
		editDataTable();
		updateTargetLines();
	}


	/**
	 * データ表示定義リストに準じて、内容を作成
	 */
	private void editDataTable(){
		if(logDatas == null) {
			return;
		}
		// Rows and targetLines are cleared first so that repeated calls do not append to the old
		// contents.
		dataModel.setRowCount(0);
		targetLines.clear();
		// For an empty list the count reads "0/0" and the header is emptied; the column count left
		// by an earlier list is not changed.
		if(logDatas.size() == 0) {
			countLbl.setText("0/0");
			((RowHeaderTable)rhTable).remake();
			return;
		}
		LogData logData = logDatas.get(0);

		// Columns come from the first record only, in its keySet order; a later record lacking one
		// of these keys shows the text "null" in that cell, and keys only later records have are
		// not shown.
		dataModel.setColumnCount(logData.extractMap.size());

		// 列設定
		String[] header = new String[logData.extractMap.size()];
		int p = 0;
		for(String name: logData.extractMap.keySet()){
			header[p] = name;
			headerModel.getColumn(p).setHeaderValue(name);
			// Every column gets its own MyDataRenderer, which supplies the tooltip and the gray
			// shading.
			dataTable.getColumnModel().getColumn(p).setCellRenderer(new MyDataRenderer());
			p++;
		}

		// データ作成
		int countAll = 0, countTrue = 0;
		for(int i=0;i<logDatas.size();i++){
			LogData ld = logDatas.get(i);

			String[] dataRow = new String[logData.extractMap.size()];
			for(int j=0;j<header.length;j++){
				LogDataVal val = ld.extractMap.get(header[j]);
				if(val == null) {
					dataRow[j] = "null";
				}else {
					dataRow[j] = val.getValue();
				}
			}

			// When the checkbox is on, every record becomes a row, so table row i is logDatas
			// index i; when it is off, only matching records are added, so table row i is
			// targetLines.get(i).
			boolean flag = resultView || layer.checkFilter(ld);
			if(flag == true) {
				targetLines.add(i);
				countTrue++;
			}
			countAll++;
			if(dispCheck.isSelected() == true) {
				dataModel.addRow(dataRow);
			}else {
				if(flag == true) {
					dataModel.addRow(dataRow);
				}
			}
		}

		// For example, 3 matching records out of 10 shows "3/10".
		countLbl.setText(String.format("%d/%d", countTrue, countAll));
		((RowHeaderTable)rhTable).remake();
		// Column widths are auto-adjusted only when at least one row was added.
		if(dataModel.getRowCount() > 0) {
			TableColWidthAutoAdjustment.adjustment(dataTable, 500);
		}
	}


	/**
	 * テーブル文字探索
	 * @param findPattern 探索文字列
	 * @param param 前後指定
	 * @param charRegulation 半角全角同一視
	 * @return 見つかった場合true
	 */
	public boolean findProcess(String findPattern, String param, boolean charRegulation){
		// Without a selection, "prev" starts past the last cell (last row, column = column count)
		// and "next" starts before the first cell (row 0, column -1). "first" and "last" force
		// those positions regardless of the selection. Any other param runs neither loop and
		// returns false.
		int row = dataTable.getSelectedRow();
		int col = dataTable.getSelectedColumn();
		if(row < 0 || col < 0) {
			if(param.equals("prev") == true) {
				row = dataTable.getRowCount() - 1;
				col = dataTable.getColumnCount();
			}else if(param.equals("next") == true) {
				row = 0;
				col = -1;
			}
		}
		if(param.equals("first") == true) {
			row = 0;
			col = -1;
		}else if(param.equals("last") == true) {
			row = dataTable.getRowCount() - 1;
			col = dataTable.getColumnCount();
		}

		Environment env = layer.getEnvironment();		// 環境設定の取得
		boolean flag = false;
		int y, x;
		// The search begins one column before the start, so the selected cell itself is skipped;
		// after the first row, each earlier row is scanned from its last column.
		if(param.equals("prev") == true || param.equals("last") == true) {
			int colStart = col-1;
			for(y=row;y>=0;y--) {
				for(x=colStart;x>=0;x--) {
					// Each cell is matched by ScanPattern using the two mask characters from the
					// environment and the charRegulation flag.
					String val = (String)dataModel.getValueAt(y, x);
					ScanPattern sp = new ScanPattern(val, findPattern, Character.valueOf(env.maskChar1), Character.valueOf(env.maskChar2), charRegulation);
					if(sp.isScan()) {
						row = y;
						col = x;
						flag = true;
						break;
					}
				}
				if(flag == true) {
					break;
				}
				colStart = dataTable.getColumnCount() - 1;
			}
		}else if(param.equals("next") == true || param.equals("first") == true) {
			// Moving forward, the search begins one column after the start; for example, a
			// selection at (2,3) checks (2,4) onward, then row 3 from column 0.
			int colStart = col+1;
			for(y=row;y<dataTable.getRowCount();y++) {
				for(x=colStart;x<dataTable.getColumnCount();x++) {
					String val = (String)dataModel.getValueAt(y, x);
					ScanPattern sp = new ScanPattern(val, findPattern, Character.valueOf(env.maskChar1), Character.valueOf(env.maskChar2), charRegulation);
					if(sp.isScan()) {
						row = y;
						col = x;
						flag = true;
						break;
					}
				}
				if(flag == true) {
					break;
				}
				colStart = 0;
			}
		}
		if(flag == true) {
			// Passing false for both toggle and extend replaces any previous selection with the
			// found cell.
			dataTable.changeSelection(row, col, false, false);		// これだと追加選択されず表示される
		}
		return flag;
	}


	/**
	 * マスク文字編集
	 */
	public void editMaskCharLabel() {
		Environment env = layer.getEnvironment();
		// Fills the label with the two mask characters from the current environment; call again
		// after the environment changes.
		String str = String.format("文字列ﾏｽｸ:%c 文字ﾏｽｸ:%c", env.maskChar1, env.maskChar2);
		maskCharLbl.setText(str);
	}


	/**
	 * 表示項目数取得
	 * @return 表示項目数
	 */
	public int getItemsSize() {
		// Reflects the columns built by the last non-empty list.
		return headerModel.getColumnCount();
	}


	/**
	 * 表示項目取得
	 * @param col 列番号
	 * @return 項目名(範囲外の場合は空文字)
	 */
	public String getItemName(int col) {
		String name = "";
		// An out-of-range col yields the empty string instead of an exception.
		if(col < headerModel.getColumnCount() && col >= 0) {
			name = (String)headerModel.getColumn(col).getHeaderValue();
		}
		return name;
	}


    /**
     * Adds a tooltip when the text is wider than its cell, and grays rows outside targetLines when
     * every record is shown. In that mode the table row equals the logDatas index, so row can be
     * looked up in targetLines directly; in the filtered mode every shown row matches, so no
     * graying is applied.
     */
    class MyDataRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // DefaultTableCellRenderer returns itself, so renderer and the label below are the
            // same reused component.
            Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if(value == null) {
            	return renderer;
            }


            // ToolTip更新処理
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			FontMetrics fm = label.getFontMetrics(label.getFont());
			Rectangle rect = table.getCellRect(row, column, false);
			Insets insets = label.getInsets();
            String str = (String)value;
        	// The insets are added to the text width, and the result is compared with the cell's
        	// width to decide whether the text is clipped.
        	int strWidth = fm.stringWidth(str) + insets.left + insets.right;
        	if(strWidth > rect.width) {
        		String wk = insertBR(str);
        		label.setToolTipText(wk);
        	}else {
				label.setToolTipText("");
			}

			// Selected cells keep the selection color. Other cells are reset to white because the
			// reused renderer would otherwise carry gray over to the next cell.
			if(isSelected == true) {
				return renderer;
			}
            setBackground(Color.WHITE);

            // 背景色
            String colName = (String)headerModel.getColumn(column).getHeaderValue();
            	// フィルタ非該当
                if(dispCheck.isSelected() == true) {
                	// indexOf is a linear scan of targetLines for every painted cell.
                	if(targetLines.indexOf(row) < 0) {

	                	setBackground(Color.LIGHT_GRAY);
	                }
                }

            return renderer;
        }

        /**
         * ToolTip
         * <BR>を挿入(htmlとして表示される)
         * @param str 対象文字列
         * @return html形式の文字列
         */
        private String insertBR(String str) {
        	// A width counter adds 1 for characters encoding to one byte in the platform default
        	// charset and 2 otherwise; once it exceeds 100, a <br> goes before the next character.
        	// For example, 101 ASCII characters are followed by a break, and 51 two-byte
        	// characters are followed by a break before the 52nd.
        	String ans = "<html>";
        	int col = 0;
        	for(int i=0;i<str.length();i++) {
        		if(col > 100) {
            		ans += "<br>";
            		col = 0;
            	}
        		char c = str.charAt(i);
        	    int len = String.valueOf(c).getBytes().length;
				if(len < 2) {
            		col ++;
            	}else {
            		col += 2;
            	}
        		// htmlとして解釈されないようにエスケープ
        		if(c == '<') {
        			ans += "&lt;";
        		}else if(c == '>') {
        			ans += "&gt;";
        		}else if(c == '&') {
        			ans += "&amp;";
        		}else {
        			ans += c;
        		}
        	}
        	ans += "</html>";
        	return ans;
        }
    }




	/**
	 * A one-column table of the given width, right-aligned and colored like the header, used as
	 * the scroll pane's row header.
	 */
	class RowHeaderTable extends JTable{
		public RowHeaderTable(JTable table, String name, int width){
			super(new RowHeaderDataModel(table));

			TableColumn tc = new TableColumn(0, width);
			DefaultTableCellRenderer r = new DefaultTableCellRenderer();
			r.setHorizontalAlignment(SwingConstants.RIGHT);
			r.setBackground(super.getTableHeader().getBackground());

			tc.setCellRenderer(r);
			tc.setHeaderValue(name);
			super.addColumn(tc);
		}

		/**
		 * Rebuilds the row numbers from the current logDatas, targetLines and checkbox state; it
		 * is called after every change to these.
		 */
		public void remake() {
			RowHeaderDataModel tm = (RowHeaderDataModel)getModel();
			tm.editRowHeader();
		}
	}

	class RowHeaderDataModel extends DefaultTableModel{
		protected JTable table;

	    public RowHeaderDataModel(JTable table){
	        super();
	        this.table = table;
	        setFont(Const.smallFont);
	        editRowHeader();
	    }

	    /**
	     * Numbers are computed when read. With every record shown, row 0 reads "   1"; when
	     * filtered, it uses the original position, so targetLines [0,4,7] reads 1, 5 and 8.
	     */
	    public Object getValueAt(int row, int col) {
	    	if(dispCheck.isSelected() == true) {
	    		return String.format("%4d", row + 1);
	    	}
	        return String.format("%4d", targetLines.get(row) + 1);
	    }
	    /**
	     * The rows added here only set the row count; their text equals what getValueAt computes.
	     */
	    public void editRowHeader() {
	    	if(logDatas == null) {
	    		return;
	    	}
	    	setRowCount(0);
	    	if(dispCheck.isSelected() == true) {
	    		for(int i=1;i<=logDatas.size();i++) {
	    			String[] wk = new String[]{ String.format("%4d", i) };
	    			addRow(wk);
	    		}
	    	}else {
	    		for(int i=0;i<targetLines.size();i++) {
	    			String[] wk = new String[]{ String.format("%4d", targetLines.get(i) + 1) };
	    			addRow(wk);
	    		}
	    	}
	    }
	}






}
