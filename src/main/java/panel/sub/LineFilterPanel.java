/*
 * A Swing panel that shows a tree of line filters as a flat read-only table and lets the user add
 * AND or OR conditions, change a filter or delete one through LineFilterSettingDialog.
 * editLineFilterTable walks the filters list recursively and writes one row per filter, with a
 * mark column holding the filter's path of indices joined by "-", such as "0-1". The button
 * handlers read the selected row's mark back through convertMark and the getLineFilterIndicateMark
 * lookups to find the filter object. Each opened dialog gets a MyTalvanorChangedListener, which
 * applies the result to the filters list passed to the constructor, rebuilds the table and
 * forwards the notice to the listener given to setTalvanorChangedListener.
 */
package panel.sub;

import common.ContainerDesign;

import function.Environment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import panel.dialog.LineFilterSettingDialog;

import talvanor.LineFilter;

/**
 * 行フィルター設定リスト パネル
 * 　　行フィルター設定ダイアログの基になる
 */
public class LineFilterPanel extends JPanel {
	private JFrame	owner;
	/**
	 * The caller's list of top-level filters. Dialog results are applied to this same list, and
	 * each entry becomes a numbered table row followed by rows for its AND conditions.
	 */
	private ArrayList<LineFilter> filters = null;
	/**
	 * Rebuilt from filters after every change. Column 2 holds the mark string, which is the only
	 * link from a table row back to its LineFilter.
	 */
	private DefaultTableModel	filterModel;
	private Linkage		linkage;
	private Environment	env;
	/**
	 * Stays null until setTalvanorChangedListener is called, and every dialog result is forwarded
	 * to it.
	 */
	private TalvanorChangedListener talvanorChangedListener = null;


	public LineFilterPanel(JFrame owner, Linkage linkage,
			int dispX, int dispY,
			ArrayList<LineFilter> filters,
			Environment env) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.owner = owner;
		this.linkage = linkage;
		this.filters = filters;
		this.env = env;
		
		setPreferredSize(new Dimension(dispX, dispY));

		// 行フィルター一覧のタイトル表示
		JLabel titleLbl = new JLabel("行フィルター設定リスト");
		add(titleLbl);
		titleLbl.setForeground(Const.guidanceColor);

		// 余白ラベル
		ContainerDesign.fillInFiller(this);

		// 行フィルター一覧のテーブル表示
		// テーブルの編集
		String[] header = {"No.", "条件内容", "mark"};
		filterModel = new DefaultTableModel(header, 0);
		// No cell can be edited, so the mark column always keeps the value editLineFilterTable
		// wrote and row-to-filter lookups stay valid.
		JTable filterTable = new JTable(filterModel) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		filterTable.setFont(Const.smallFont);
		filterTable.getTableHeader().setFont(Const.smallFont);
		// テーブルのビューと部品の設定
		{
			// スクロールビューに部品を設定して、本クラスに追加する。
			// スクロールビューは外観上の設定をととのえる。
			JScrollPane scrollPane = new JScrollPane(filterTable);
			// Leaves 70 pixels of height for the title and the 30-pixel button bar. For example,
			// dispX 700 and dispY 400 give a 690 by 330 table.
			scrollPane.setPreferredSize(new Dimension(dispX - 10, dispY - 70));
			add(scrollPane);
		}
		// 行フィルタリスト内容の表示
		editLineFilterTable();

		// テーブルの外観上の設定
		filterTable.setShowHorizontalLines(false);	// 横線は表示しない
		filterTable.getTableHeader().setBackground(Const.tableHeaderBackground);	// ヘッダーの背景色を設定
		// テーブルの各列幅の変更 
		//    columnModelを取得してから各列が表示する幅を変更。
		DefaultTableColumnModel colModel = (DefaultTableColumnModel) filterTable.getColumnModel();
		colModel.getColumn(0).setPreferredWidth(40);
		colModel.getColumn(1).setPreferredWidth(500);
		colModel.getColumn(2).setPreferredWidth(100);
		// All three columns share this renderer, so the group separator lines run across the whole
		// row.
		colModel.getColumn(0).setCellRenderer(new MyDataRenderer());
		colModel.getColumn(1).setCellRenderer(new MyDataRenderer());
		colModel.getColumn(2).setCellRenderer(new MyDataRenderer());

		// ボタンパネルの生成と本クラスへの追加
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(btnPanel);
		btnPanel.setPreferredSize(new Dimension(dispX - 10, 30));  // 行フィルタリスト ボタンパネルの大きさ
		
		// 追加ボタンのイベント処理
		JButton andBtn = new JButton("AND追加");
		btnPanel.add(andBtn);
		andBtn.setFont(Const.smallFont);
		andBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int row = filterTable.getSelectedRow();
				// AND add needs a selected row to attach to. Without one the click does nothing.
				if (row < 0) {
					return;
				}

				// When linkage refuses the dialog, nothing is opened and no filter changes.
				if (linkage.setActiveDialog("LineFilterSettingDialog") == false) {
					return;
				}
				
				// 選択行の行フィルター設定を得る
				LineFilter filter = getLineFilterIndicateMark((String) filterModel.getValueAt(row, 2));

				// The dialog starts from a blank LineFilter built from env, while the listener
				// keeps the selected filter as the target the new condition goes under.
				LineFilterSettingDialog dialog = new LineFilterSettingDialog(owner, linkage, "AND追加", new LineFilter(env), env);
				dialog.setListener(new MyTalvanorChangedListener(dialog, filter));
			}
		});		

		// 追加ボタンのイベント処理
		JButton orBtn = new JButton("OR追加");
		btnPanel.add(orBtn);
		orBtn.setFont(Const.smallFont);
		orBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (linkage.setActiveDialog("LineFilterSettingDialog") == false) {
					return;
				}

				// OR条件を追加したい位置を示す。
				// 選択されている行と同じ階層に追加する。
				// 選択されている行は、AND条件になっているかもしれないから、追加したい階層より深いかもしれない。
				LineFilter	filter = null;
				{
					int row = filterTable.getSelectedRow();
					if (filterModel.getRowCount() == 0 || row < 0) {
						filter = null ;	// 無選択状態なので、追加item一覧リスト(filters)の末尾に追加する。
					}
					else {
						// The new filter goes beside the selected one, so the lookup targets its
						// parent. For mark "2" the parent is null and the filter is appended to
						// filters. For "2-0" it is filters[2], and the new filter is added to that
						// filter's AND list.
						filter = getLineFilterIndicateMarkParent((String) filterModel.getValueAt(row, 2));	// 選択されているfilterの親
					}
				}

				LineFilterSettingDialog dialog = new LineFilterSettingDialog(owner, linkage, "OR追加", new LineFilter(env), env);
				dialog.setListener(new MyTalvanorChangedListener(dialog, filter, 0));
			}
		});		

		// 変更ボタンのイベント処理
		JButton updateBtn = new JButton("変更");
		btnPanel.add(updateBtn);
		updateBtn.setFont(Const.smallFont);
		updateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int row = filterTable.getSelectedRow();
				if (row < 0) {
					return;
				}

				if (linkage.setActiveDialog("LineFilterSettingDialog") == false) {
					return;
				}
				
				// 選択行の行フィルター設定を得る
				LineFilter filter = getLineFilterIndicateMark((String) filterModel.getValueAt(row, 2));

				// The dialog edits a LineFilter built from the selected one, while the listener
				// holds the stored object, which receives the result through updateLineFilter.
				LineFilterSettingDialog dialog = new LineFilterSettingDialog(owner, linkage, "変更", new LineFilter(filter), env);
				dialog.setListener(new MyTalvanorChangedListener(dialog, filter));	// 変更と対象はいっしょ
			}
		});		

		// 削除ボタンのイベント処理
		JButton deleteBtn = new JButton("削除");
		btnPanel.add(deleteBtn);
		deleteBtn.setFont(Const.smallFont);
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int row = filterTable.getSelectedRow();
				if (row < 0) {
					return;
				}

				if (linkage.setActiveDialog("LineFilterSettingDialog") == false) {
					return;
				}
				
				// 削除対象の行フィルター設定とその親、親の中での位置を得る
				LineFilter filter			= getLineFilterIndicateMark(        (String) filterModel.getValueAt(row, 2));
				LineFilter parentFilter		= getLineFilterIndicateMarkParent((String) filterModel.getValueAt(row, 2));
				// The last index is the position inside the parent. For mark "1-0-2", idxArray is
				// {1,0,2}, idx is 2 and the parent is filters[1].andFilters[0]. For "3", the
				// parent is null and index 3 is removed from filters.
				int[] idxArray = convertMark((String) filterModel.getValueAt(row, 2));
				int idx = idxArray[idxArray.length-1];
				LineFilterSettingDialog dialog = new LineFilterSettingDialog(owner, linkage, "削除", filter, env);
				dialog.setListener(new MyTalvanorChangedListener(dialog, parentFilter, idx));
			}
		});		
	}

	/**
	 * 行フィルタリスト内容の表示 for テーブル
	 */
	public void editLineFilterTable() {
		String mark = "";
		// Clearing first keeps repeated rebuilds from piling up rows. Top-level filter i gets mark
		// "i" and the displayed number i+1, so the third filter shows "3" with mark "2".
		filterModel.setRowCount(0);		// 表示リストを全削除する。
		for(int i=0; i<filters.size(); i++) {
			LineFilter filter = filters.get(i);
			mark = String.format("%d", i);
			editLineFilterTableSub(filterModel, filter, (i+1), mark, "", 0);
		}
	}

	/**
	 * 行フィルター設定の表示 for テーブルモデル
	 * @param filterModel	Worked table
	 * @param filter LineFilter
	 * @param index    第一階層の行フィルターの表示位置
	 * @param mark	AND条件に対して追加した階層構造を保持する。
	 * @param level AND条件配下の下位階層を示す。
	 * @param filler	第一階層でない時、下位階層を示す飾り文字列を生成する。
	 */
	private void editLineFilterTableSub(DefaultTableModel filterModel, LineFilter filter, int index, String mark, String filler, int level) {
		
		////////////////////
		// 行フィルター設定と階層を表示する
		String[] rowData = new String[3];

		// 第一階層の行フレター設定には番号を付与し、AND条件のものには表示しない。
		if (level == 0) {
			// Only top-level rows get a number. MyDataRenderer relies on the empty No. cell to
			// tell continuation rows from the start of a new group.
			rowData[0] = String.format("%d", index);
		} else {
			rowData[0] = "";
		}

		// 列と値を表示する。
		// 比較文字列が複数ある時は / で区切る。
		String values = filter.getValues().get(0);
		// Assumes getValues has at least one element, because get(0) above would throw on an empty
		// list. For values ERR and WARN, start 3, end 10 and included, the cell text is "ERR/WARN
		// col(3-10) includ ".
		for(int i=1; i<filter.getValues().size(); i++) {
			values += "/" + filter.getValues().get(i);
		}
		// 列と値表示に追加情報を付与する。列の開始終了位置を表示して、行を含む or 除く を表示する。
		String str = String.format(" col(%d-%d) ", filter.getStart(), filter.getEnd());
		if (filter.isIncluded()) {
			str += "includ ";
		} else {
			str += "not ";
		}
		// The filler goes in front so the tree glyphs line up ahead of the condition text.
		rowData[1] = filler + values + str;
		
		// mark付与
		rowData[2] = mark;

		// 行フィルター設定を追加する。
		filterModel.addRow(rowData);

		////////////////////
		// AND条件があるなら、それも表示する。
		for(int i=0; i<filter.getAndFilters().size(); i++) {
			// AND条件の下の階層は mark を-区切りにしてAND条件内の位置番号を付与する。
			String mark2 = mark + String.format("-%d", i);
			
			// 第２階層以降の下位階層を示す飾り字符列を生成する。
			// 上位階層の ┗ を全角スペースに置き換える。そして、┗ か ｜ を付け加える。
			String filler2 = "";
			String fillerx = filler.replace(" ┗ ", " 　 ");
			if (i == filter.getAndFilters().size() - 1) {
				filler2 = fillerx + " ┗ ";
			} else {
				filler2 = fillerx + " ｜ "; 
			}

			// AND条件を表示する。表示階層は１階層深くなる。
			// 基点のindexは第一階層の位置であり、次階層でも同じである。
			editLineFilterTableSub(filterModel, filter.getAndFilters().get(i), index, mark2, filler2, level+1);
		}
	}

	/**
	 *  markを分解して、mark を分割して int array にして戻す。
	 * @param mark 0-0-1 of 0-1 
	 * @return int[] 0,0,1 of 0,1
	 */
	private int[] convertMark(String mark) {
		// "0-0-1" gives {0,0,1}. Any part that is not an integer, including an empty mark, prints
		// an error and ends the JVM.
		String[] strArray = mark.split("-");
		int[] idxArray = new int[strArray.length];
		for(int i=0; i<strArray.length; i++) {
			try {
				idxArray[i] = Integer.parseInt(strArray[i]);
			} catch (NumberFormatException e) {
				System.err.printf("<LineFilterPanel:convertMark> ProgramError mark=%s \n", mark);
				System.exit(-1);
			}
		}
		return idxArray;
	}

	/**
	 * mark を指定して行フィルター設定を得る。 mark: 0-0-1 of 0-1
	 * @param mark マークセルに保持された位置を意味する文字列、 AND条件の階層は - で表される。
	 * @return line filter that correspond to the mark.
	 */
	private LineFilter getLineFilterIndicateMark(String mark) {
		int[]idxArray = convertMark(mark);
		ArrayList<LineFilter> filters = this.filters;
		// Each index except the last selects a filter whose AND list becomes the next level, and
		// the last index picks from that list. So "1-0" resolves to
		// filters.get(1).getAndFilters().get(0). An index out of range throws from ArrayList.get.
		for(int i=0; i < idxArray.length; i++) {
			if (i == idxArray.length - 1) {
				return filters.get(idxArray[i]);
			}
			filters = filters.get(idxArray[i]).getAndFilters();
			// A missing or empty AND list on the path means the mark does not fit the tree, and
			// the process exits.
			if (filters == null || filters.size() == 0) {
				System.err.printf("<LineFilterPanel:getLineFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
				System.exit(-1);
			}
		}
		// ここには来ないはずだが...
		System.err.printf("<LineFilterPanel:getLineFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
		System.exit(-1);
		return null;
	}

	/**
	 * mark を指定して行フィルター設定の親を得る。 mark: 0-0-1 of 0-1
	 * @param mark マークセルに保持された位置を意味する文字列、 AND条件の階層は - で表される。
	 * @return parent line filter of the mark, or null for a first level filter.
	 */
	private LineFilter getLineFilterIndicateMarkParent(String mark) {
		int[]idxArray = convertMark(mark);
		ArrayList<LineFilter> filters = this.filters;
		LineFilter filter = null;
		// Same walk as getLineFilterIndicateMark, but it returns the filter it stepped through
		// last. A one-part mark returns null, which callers treat as the top level.
		for(int i=0; i < idxArray.length; i++) {
			if (i == idxArray.length - 1) {
				return filter;
			}
			filter = filters.get(idxArray[i]);	// 親を控えておく。
			filters = filters.get(idxArray[i]).getAndFilters();
			if (filters == null || filters.size() == 0) {
				System.err.printf("<LineFilterPanel:getLineFilterIndicateMarkParent> ProgramError markに対応するfilterがない mark=%s \n", mark);
				System.exit(-1);
			}
		}
		// ここには来ないはずだが...
		System.err.printf("<LineFilterPanel:getLineFilterIndicateMarkParent> ProgramError markに対応するfilterがない mark=%s \n", mark);
		System.exit(-1);
		return null;
	}

	/**
	 * Removes the filter at the mark's path from the list that holds it. A null AND list on the
	 * way exits the process, and a bad index throws from ArrayList.
	 */
	private void removeLineFilterIndicateMark(String mark) {
		int[]idxArray = convertMark(mark);
		ArrayList<LineFilter> filters = this.filters;
		for(int i=0; i < idxArray.length; i++) {
			if (i == idxArray.length - 1) {
				filters.remove(idxArray[i]);
				break;
			}
			filters = filters.get(idxArray[i]).getAndFilters();
			if (filters == null) {
				System.err.printf("<LineFilterPanel:removeLineFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
				System.exit(-1);
			}
		}
	}
	
	/**
	 * テーブルデータの表示レンダー
	 */
	class MyDataRenderer extends DefaultTableCellRenderer
	{
		private Border border0 = BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK);	// 中間行
		private Border border1 = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK);	// 上線有り 別行
		private Border border2 = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK);	// 下線有り 行無し
		private Border border3 = BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK);	// 上下線有り 別行

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// An empty cell keeps the default renderer look with no group border.
			if (value == null) {
				return renderer;
			}
			
			// The group test uses the No. column of the same row, whatever column is being drawn,
			// so all cells of a row get the same border.
			String	no = (String) table.getValueAt(row, 0);  // No.列の値
			
			// Row 0 gets a bottom line only when it is the only row. The last row always gets a
			// bottom line, plus a top line when it starts a new numbered filter. Middle rows get a
			// top line only when they start a new filter, so each top-level group sits between
			// rules.
			if (row == 0) {
				if (table.getModel().getRowCount() == 1) {
					setBorder(border2);
				} else {
					setBorder(border0);
				}
			} else if (row == table.getModel().getRowCount()-1) {
				if (no.equals("")) {
					setBorder(border2);  // 下線有り 行無し
				} else {
					setBorder(border3);  // 上下線有り 別行
				}
			} else {
				if (no.equals("")) {
					setBorder(border0);  // 上下線無し 中間行
				} else {
					setBorder(border1);  // 上線有り 別行
				}
			}
			return renderer;
		}
	}

	/**
	 * 行フィルター設定ダイアログ の 変更を受信する
	 * 　　   talvanorChanged(boolean needEditLogData) を受信すると、行フィルター設定を更新して表示を変更し、
	 *        呼出し側の changedListener にも報告する。
	 * 
	 */
	class MyTalvanorChangedListener implements TalvanorChangedListener {
		LineFilterSettingDialog dialog;
		LineFilter filter;
		/**
		 * Stays 0 for the two-argument constructor, which AND add and change use. Only delete
		 * reads it.
		 */
		int idx = 0;

		public MyTalvanorChangedListener(LineFilterSettingDialog dialog, LineFilter filter) {
			this.dialog = dialog;
			this.filter = filter;
		}

		public MyTalvanorChangedListener(LineFilterSettingDialog dialog, LineFilter filter, int idx) {
			this.dialog = dialog;
			this.filter = filter;
			this.idx = idx;
		}

		public void talvanorChanged(boolean needEditLogData) {

			// 行フィルター設定ダイアログにおける「AND追加」の実行の場合は、対象の直下にAND条件として追加する。
			if (dialog.getCommand().equals("AND追加")) {
				// The new filter is placed between the target and the target's existing AND
				// children. If A has AND [B,C], adding D gives A→D→[B,C].
				ArrayList<LineFilter> filtersHold = filter.getAndFilters();// 既存のAND条件を保持する。
				ArrayList<LineFilter> wks = new ArrayList<LineFilter>();
				wks.add(dialog.getLineFilter());		// AND条件にしたい追加のリスト
				wks.get(0).setAndFilters(filtersHold);	// AND条件にしたい追加のリストにセットしてやる。
				filter.setAndFilters(wks);				// 対象にAND条件を大きく付け足す。
			}
			// 行フィルター設定ダイアログにおける「OR追加」の実行の場合は、data をレシピ指定位置に追加する。
			if (dialog.getCommand().equals("OR追加")) {
				if (filter == null) {
					LineFilterPanel.this.filters.add(dialog.getLineFilter());
				} else {
					filter.addAndFilters(dialog.getLineFilter());
				}
			}
			// 行フィルター設定ダイアログにおける「変更」の実行の場合は、レシピの新しいdataに置き換える。
			else if (dialog.getCommand().equals("変更")) {
				filter.updateLineFilter(dialog.getLineFilter());
			} 
			// 行フィルター設定ダイアログにおける「削除」の実行の場合は、対象のレシピdataを削除する。
			// 第一階層が削除対象の時は filters から削除し、
			// AND条件が削除対象の時は 親の filter.removeAndFilters で削除する。
			else if (dialog.getCommand().equals("削除")) {
				if (filter == null) {
					// The int argument removes by position from the caller's list, shifting later
					// top-level filters up by one.
					LineFilterPanel.this.filters.remove(idx);
				} else {
					filter.removeAndFilters(idx);
				}
			}

			// The table is rebuilt before the caller is notified, so the rows already show the new
			// tree when the caller reacts.
			editLineFilterTable();		// 画面表示の編集
			LineFilterPanel.this.talvanorChangedListener.talvanorChanged(needEditLogData);	// 呼び出し元に通知
		}
	}
	
	/*
	 * 自身に talvanorChangeListener を セットする。
	 */
	public void setTalvanorChangedListener(TalvanorChangedListener listener) {
		// Must be set before any dialog result arrives, since each MyTalvanorChangedListener
		// forwards to this field.
		this.talvanorChangedListener = listener;
	}
}
