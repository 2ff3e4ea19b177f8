/*
 * Shows a layer's item filters as a read-only table and lets the user edit that filter tree
 * through a settings dialog. editItemFilterTable flattens each top-level filter and its nested AND
 * children into rows. The third column holds a mark such as 2-0-1, which is the index path to that
 * filter. Each button reads the selected row's mark, resolves it back to a filter or its parent,
 * and opens ItemFilterSettingDialog with a MyTalvanorChangedListener holding that target. When the
 * dialog reports a change, the listener edits the tree, rebuilds the table and forwards the event
 * to the listener set through setTalvanorChangedListener.
 */
package panel.sub;

import common.ContainerDesign;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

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
import main.LogData;
import main.LogDataVal;
import main.TalvanorChangedListener;

import panel.dialog.ItemFilterSettingDialog;

import talvanor.ExtractPattern;
import talvanor.ItemFilter;
import talvanor.TalvanorDefine;

public class ItemFilterPanel extends JPanel {

	private JFrame owner;
	private DefaultTableModel filterModel;
	/**
	 * Top-level filter list taken once from the layer; the first number of every mark indexes this
	 * list, and the table is rebuilt from it.
	 */
	private ArrayList<ItemFilter> filters;
	private Linkage linkage;
	private TalvanorDefine layer;
	/**
	 * Set by setLogDatas and read only by the renderer, which uses just the first element to check
	 * item names; while null or empty no name check runs.
	 */
	private ArrayList<LogData> logDatas = null;
	/**
	 * Receives every change after the table is rebuilt; it starts null, so it must be set before
	 * any dialog reports a change.
	 */
	private TalvanorChangedListener talvanorChangedListener = null;

	/**
	 * Height reserved for the button row; the scroll pane gets the panel height minus this and 4
	 * more pixels, e.g. 300 gives a 256-pixel table area.
	 */
	private static final int btnPanelY = 40;

	// ************************************************************
	// コンストラクタ

	public ItemFilterPanel(JFrame ownerFrame, Linkage linkage, int dispX, int dispY, TalvanorDefine layer) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.owner = ownerFrame;
		this.linkage = linkage;
		this.layer = layer;
		this.filters = this.layer.getItemFilters();

		this.setPreferredSize(new Dimension(dispX, dispY));

		// タイトル **************************
		JLabel titleLbl = new JLabel("項目フィルター設定リスト");
		this.add(titleLbl);
		titleLbl.setForeground(Const.guidanceColor);
		ContainerDesign.fillInFiller(this);

		String[] header = { "No.", "条件内容", "mark" };
		filterModel = new DefaultTableModel(header,0);

		// table本体 *****************
		JTable filterTable = new JTable(filterModel) {
			  // Cells never accept edits; all changes go through the buttons and the dialog.
			  public boolean isCellEditable(int row, int column) {
		            return false;
		       }
		};
		filterTable.setFont(Const.smallFont);
		filterTable.getTableHeader().setFont(Const.smallFont);

		// scroll
		JScrollPane scrollPane = new JScrollPane(filterTable);
		scrollPane.setPreferredSize(new Dimension(dispX - 10, dispY - btnPanelY - 4));
		this.add(scrollPane);

		// define table content *****************
		this.editItemFilterTable();

		// 最終調整
		filterTable.setShowHorizontalLines(false);
		filterTable.getTableHeader().setBackground(Const.tableHeaderBackground);
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)filterTable.getColumnModel();
		colModel.getColumn(0).setPreferredWidth(40);
		colModel.getColumn(1).setPreferredWidth(500);
		colModel.getColumn(2).setPreferredWidth(100);
		// Each column gets its own renderer instance, so a colour set while drawing column 1 stays
		// with that column.
		colModel.getColumn(0).setCellRenderer(new MyDataRenderer());
		colModel.getColumn(1).setCellRenderer(new MyDataRenderer());
		colModel.getColumn(2).setCellRenderer(new MyDataRenderer());

		// ボタン ************************************************************************
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		this.add(btnPanel);
		btnPanel.setPreferredSize(new Dimension(dispX - 10, btnPanelY));

		// AND追加ボタン ************
		// 既存のフィルターにANDのフィルターを得る追加する
		// | or - で選択しても-が選択されている時と同じ扱いでANDの条件
		JButton andBtn = new JButton("AND追加");
		btnPanel.add(andBtn);
		andBtn.setFont(Const.smallFont);
		andBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択行を取り出す
				int row = filterTable.getSelectedRow();
				if (row<0) return;		// 選択していない

				// dialog
				if (! linkage.setActiveDialog("ItemFilterSettingDialog")) return;
				HashMap<String, Boolean> isNumericMap = linkage.getTalvanorManager().getIsNumericMap(layer.getName());
				String[] definedNames = linkage.getTalvanorManager().getItemNameArray(layer.getName());
				// The selected filter becomes the target: the dialog edits a fresh filter, and on
				// return the listener inserts it under the target.
				ItemFilter filter = getItemFilterIndicateMark((String)filterModel.getValueAt(row, 2));
				ItemFilterSettingDialog dialog = new ItemFilterSettingDialog(owner, linkage, "AND追加", new ItemFilter(), definedNames, isNumericMap);
				dialog.setListener(new MyTalvanorChangedListener("AND追加", filter, dialog));
			}
		});

		// OR追加ボタン ************
		// 選択行と同じ階層にフィルターを追加する(未選択時は最上位)
		JButton orBtn = new JButton("OR追加");
		btnPanel.add(orBtn);
		orBtn.setFont(Const.smallFont);
		orBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択行を取り出す
				int row = filterTable.getSelectedRow();
				// dialog
				HashMap<String, Boolean> isNumericMap = linkage.getTalvanorManager().getIsNumericMap(layer.getName());
				String[] definedNames = linkage.getTalvanorManager().getItemNameArray(layer.getName());
				ItemFilter filter = null;
				int idx = 0;
				// With no rows or no selection the new filter goes to the top level. Otherwise it
				// is added to the selected row's parent as a sibling; that parent is null again
				// for a top-level row. E.g. selecting 2-0 adds under filter 2, while selecting 2
				// adds at top level.
				if (filterModel.getRowCount()==0 || row<0) {
					filter = null;
				} else {
					filter = getItemFilterIndicateMarkParent((String)filterModel.getValueAt(row, 2));
					int[] idxArray = convertMark((String)filterModel.getValueAt(row, 2));
					idx = idxArray[idxArray.length-1];
				}
				// dialog
				if (! linkage.setActiveDialog("ItemFilterSettingDialog")) return;
				ItemFilterSettingDialog dialog = new ItemFilterSettingDialog(owner, linkage, "OR追加", new ItemFilter(), definedNames, isNumericMap);
				dialog.setListener(new MyTalvanorChangedListener("OR追加", filter, idx, dialog));
			}
		});

		// 項目変更ボタン ************
		// 選択している項目フィルターを変更する
		JButton updateBtn = new JButton("変更");
		btnPanel.add(updateBtn);
		updateBtn.setFont(Const.smallFont);
		updateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択行を取り出す
				int row = filterTable.getSelectedRow();
				if (row<0) return;		// 選択していない

				// dialog
				HashMap<String, Boolean> isNumericMap = linkage.getTalvanorManager().getIsNumericMap(layer.getName());
				String[] definedNames = linkage.getTalvanorManager().getItemNameArray(layer.getName());
				ItemFilter filter = getItemFilterIndicateMark((String)filterModel.getValueAt(row, 2));
				if (! linkage.setActiveDialog("ItemFilterSettingDialog")) return;
				// The dialog edits a copy made by new ItemFilter(filter), while the listener keeps
				// the original and copies the result into it on return.
				ItemFilterSettingDialog dialog = new ItemFilterSettingDialog(owner, linkage, "変更", new ItemFilter(filter), definedNames, isNumericMap);
				dialog.setListener(new MyTalvanorChangedListener("変更", filter, dialog));
			}
		});

		// 項目削除ボタン ************
		JButton deleteBtn = new JButton("削除");
		btnPanel.add(deleteBtn);
		deleteBtn.setFont(Const.smallFont);
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択行を取り出す
				int row = filterTable.getSelectedRow();
				if (row<0) return;		// 選択していない

				// dialog
				HashMap<String, Boolean> isNumericMap = linkage.getTalvanorManager().getIsNumericMap(layer.getName());
				String[] definedNames = linkage.getTalvanorManager().getItemNameArray(layer.getName());
				ItemFilter filter = getItemFilterIndicateMark((String)filterModel.getValueAt(row, 2));
				ItemFilter parentFilter = getItemFilterIndicateMarkParent((String)filterModel.getValueAt(row, 2));
				if (! linkage.setActiveDialog("ItemFilterSettingDialog")) return;
				// The listener gets the parent and the mark's last index, e.g. 2-0-1 gives filter
				// 2-0 and index 1; for a top-level mark such as 3 the parent is null and index 3
				// is removed from the layer's own list.
				int[] idxArray = convertMark((String)filterModel.getValueAt(row, 2));
				int idx = idxArray[idxArray.length-1];
				ItemFilterSettingDialog dialog = new ItemFilterSettingDialog(owner, linkage, "削除", filter, definedNames, isNumericMap);
				dialog.setListener(new MyTalvanorChangedListener("削除", parentFilter, idx, dialog));
			}
		});
	}

	// ************************************************************

	// editItemFilterTable *******
	// 	filterModelを構築する。テーブル表示用
	public void editItemFilterTable() {
		// Clears all rows first so that each call after a change rebuilds the table from the
		// current tree instead of appending to it.
		filterModel.setRowCount(0);
		String mark = "";
		for(int i=0; i<filters.size(); i++) {
			ItemFilter filter = filters.get(i);
			// Marks are 0-based while the No. column shows i+1, so the third filter has mark 2 and
			// No. 3.
			mark = String.format("%d", i);
			editItemFilterTableSub(filterModel, filter, i+1, mark, "", 0);
		}
	}

	// editItemFilterTableSub ****
	//	recurrsiveに呼び出されて条件のfilterを書き出す
	private void editItemFilterTableSub(DefaultTableModel filterModel, ItemFilter filter, int filterNo, String mark, String filler, int level) {
		String[] rowData = new String[3];
		// Only top-level rows get a number; child rows leave column 0 empty, which MyDataRenderer
		// uses to tell the first row of a group from its children.
		if (level == 0) {
			rowData[0] = String.format("%d", filterNo);
		} else {
			rowData[0] = "";
		}
		// Joins the values with slashes after the name and compare text, e.g. values 1 and 2 end
		// the row with 1/2; element 0 is read unconditionally, so the list needs at least one
		// value.
		String values = filter.getValues().get(0);
		for (int i=1; i<filter.getValues().size(); i++) {
			values += "/" + filter.getValues().get(i);
		}
		rowData[1] = filler + filter.getName() + filter.getCompare() + values;
		rowData[2] = mark;
		filterModel.addRow(rowData);

		for (int i=0; i<filter.getAndFilters().size(); i++) {
			// A child's mark extends its parent's mark with -index, so the second child of top
			// filter 2 gets 2-1.
			String mark2 = mark + String.format("-%d", i);
			String filler2 = "";
			// The parent's last-child glyph becomes a full-width space, so no branch line
			// continues below a finished branch. The child then adds ┗ if it is the last sibling,
			// or ｜ otherwise. E.g. A with children B and C, where C has child D, gives B ｜, C ┗,
			// and D a full-width space followed by ┗.
			String fillerReplaced  = filler.replace(" ┗ ", " \u3000 ");
			if (i==filter.getAndFilters().size()-1) {
				filler2 = fillerReplaced + " ┗ ";
			} else {
				filler2 = fillerReplaced + " ｜ ";
			}
			// filterNo passes down unchanged but is printed only at level 0.
			editItemFilterTableSub(filterModel, filter.getAndFilters().get(i), filterNo, mark2, filler2, level+1);
		}
	}

	// convertMark ****
	// 	markを数値配列に変換する
	//	mark : 5-0-2
	//	Array : {5, 0, 2}
	private int[] convertMark(String mark) {
		// An empty mark or any non-integer part prints an error and ends the process through
		// System.exit; marks built by editItemFilterTableSub are digit groups joined by '-', so
		// they always parse.
		String[] strArray = mark.split("-");
		int[] idxArray = new int[strArray.length];
		for(int i=0; i<strArray.length; i++) {
			try {
				idxArray[i] = Integer.parseInt(strArray[i]);
			} catch (NumberFormatException e) {
				System.err.printf("<ItemFilterPanel:convertMark> ProgramError mark=%s \n", mark);
				System.exit(-1);
			}
		}
		return idxArray;
	}

	// getItemFilterIndicateMark ****
	//	markをresolveしてそのitemFilterを取得する
	private ItemFilter getItemFilterIndicateMark(String mark) {
		// Steps into AND children for every index except the last, then returns the element at the
		// last index; for 2-0-1 this is child 1 of child 0 of top filter 2. A null or empty child
		// list on the way ends the process, and an index past a list's end throws from get.
		int[] idxArray = convertMark(mark);
		ArrayList<ItemFilter> filters = this.filters;
		for(int i=0; i<idxArray.length; i++) {
			if (i==idxArray.length-1) {
				return filters.get(idxArray[i]);
			} else {
				filters = filters.get(idxArray[i]).getAndFilters();
				if (filters == null || filters.size()==0) {
					System.err.printf(
							"<ItemFilterPanel:getItemFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
					System.exit(-1);
				}
			}
		}
		System.err.printf("<ItemFilterPanel:getItemFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
		System.exit(-1);
		return null;
	}

	// getItemFilterIndicateMarkParent ****
	//	markをresolveしてそのitemFilterの親を取得する
	private ItemFilter getItemFilterIndicateMarkParent(String mark) {
		// Stops one level earlier than getItemFilterIndicateMark and returns the element at the
		// second-to-last index, so 2-0-1 yields filter 2-0. A one-part mark yields null, which
		// callers treat as the layer's top level. Here only a null child list ends the process,
		// not an empty one.
		int[] idxArray = convertMark(mark);
		if (idxArray.length==1) return null;	// 最上段なので上はない
		if (idxArray.length>1) {				// idxArray[i=n-2]に接続する
			ArrayList<ItemFilter> filters = this.filters;
			for(int i=0; i<idxArray.length; i++) {
				if (i==idxArray.length-2) {
					return filters.get(idxArray[i]);
				} else {
					filters = filters.get(idxArray[i]).getAndFilters();
					if (filters == null) {
						System.err.printf(
								"<ItemFilterPanel:getItemFilterIndicateMarkParent> ProgramError markに対応するfilterがない mark=%s \n", mark);
						System.exit(-1);
					}
				}
			}
		}
		return null;
	}

	// removeItemFilterIndicateMark ****
	//	markをresolveしてそのitemFilterを削除する
	private void removeItemFilterIndicateMark(String mark) {
		// A one-part mark is removed from the layer's segment or edit object; other layer types
		// leave everything unchanged. A longer mark walks to the second-to-last filter and removes
		// the last index from its AND children, e.g. 1-3 removes child 3 of top filter 1.
		int[] idxArray = convertMark(mark);
		if (idxArray.length==1) {
			switch(layer.getType()) {
			case TalvanorDefine.typeSegment:		// segment
				layer.getSegment().removeItemFilter(idxArray[0]);
				break;
			case TalvanorDefine.typeEdit:		// edit
				layer.getEdit().removeItemFilter(idxArray[0]);
				break;
			}
		} else if (idxArray.length>1) {
			ArrayList<ItemFilter> filters = this.filters;
			for(int i=0; i<idxArray.length; i++) {
				if (i==idxArray.length-2) {
					filters.get(idxArray[i]).removeAndFilters(idxArray[i+1]);
					return;
				} else {
					filters = filters.get(idxArray[i]).getAndFilters();
					if (filters == null) {
						System.err.printf(
								"<ItemFilterPanel:removeItemFilterIndicateMark> ProgramError markに対応するfilterがない mark=%s \n", mark);
						System.exit(-1);
					}
				}
			}
			return;
		}
	}

	// ************************************************************
	// 引数によるパラメータ操作

	// setLogDatas ****
	public void setLogDatas(ArrayList<LogData> logDatas) {
		this.logDatas = logDatas;
	}

	// ************************************************************
	// Listener

	// setTalvanorChangedListener ****
	public void setTalvanorChangedListener(TalvanorChangedListener listener) {
		this.talvanorChangedListener = listener;
	}

	// ************************************************************
	// I/F 処理

	// ******************************
	// 表示のための処理
	class MyDataRenderer extends DefaultTableCellRenderer {

		/**
		 * One-pixel black lines in four combinations: none, top, bottom, and both.
		 */
		private Border border0 = BorderFactory.createMatteBorder(0,0,0,0,Color.BLACK);
		private Border border1 = BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK);
		private Border border2 = BorderFactory.createMatteBorder(0,0,1,0,Color.BLACK);
		private Border border3 = BorderFactory.createMatteBorder(1,0,1,0,Color.BLACK);

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value==null) return renderer;

			// 罫線を引く
			String no = (String)table.getValueAt(row, 0);
			// Row 0 gets a bottom line only when it is the sole row. The last row gets a bottom
			// line, plus a top line when it starts a group. Every other row gets a top line
			// exactly when column 0 holds a number, so a line sets off each top-level filter.
			if (row==0) {
				if (table.getModel().getRowCount()==1) {
					this.setBorder(border2);
				} else {
					this.setBorder(border0);
				}
			} else if (row==table.getModel().getRowCount()-1) {
				if (no.equals("")) {
					this.setBorder(border2);
				} else {
					this.setBorder(border3);
				}
			} else {
				if (no.equals("")) {
					this.setBorder(border0);
				} else {
					this.setBorder(border1);
				}
			}

			// layer/dataと現在のlayer/の内容と比較する。
			// 	項目の違う場合は赤字
			if (column==1 && ItemFilterPanel.this.logDatas!=null && ItemFilterPanel.this.logDatas.size()>0) {
				LogData logData = ItemFilterPanel.this.logDatas.get(0);
				String str = (String)table.getValueAt(row, 2);
				ItemFilter filter = getItemFilterIndicateMark(str);
				LogDataVal val = logData.extractMap.get(filter.getName());
				// When the name is absent there, it is looked for among the extract patterns of a
				// segment or line layer; for other layer types the list stays empty, so such a
				// name shows red.
				if (val == null) {
					// なければ現行の項目一覧からfilterするnameを探して一致がなければ赤い
					ArrayList<ExtractPattern> extracts = new ArrayList<>();
					switch (layer.getType()) {
					case TalvanorDefine.typeSegment:		// segment
						extracts = layer.getSegment().getExtracts();
						break;
					case TalvanorDefine.typeLine:		// line
						extracts = layer.getLine().getExtracts();
						break;
					}
					int pt = -1;
					for (int i=0; i<extracts.size(); i++) {
						if (extracts.get(i).getName().equals(filter.getName())) {
							pt = i;
							break;
						}
					}
					if (pt < 0) {
						// DefaultTableCellRenderer.setForeground also stores the colour as the
						// unselected foreground used for later cells, so each branch here sets the
						// colour explicitly.
						this.setForeground(Color.RED);
						return renderer;
					} else {
						this.setForeground(Color.BLACK);
						return renderer;
					}
				} else {
					this.setForeground(Color.BLACK);
				}
			}

			return renderer;
		}
	}

	// ************************************************************
	// Listener

	class MyTalvanorChangedListener implements TalvanorChangedListener {
		/**
		 * Copied from the button label; selects which edit talvanorChanged applies.
		 */
		String cmnd = "";
		/**
		 * Position within the parent's list; read only by the 削除 branch.
		 */
		int idx = 0;
		/**
		 * For AND追加 and 変更 this is the selected filter; for OR追加 and 削除 it is the selected
		 * filter's parent, or null for the top level.
		 */
		ItemFilter filter = null;
		ItemFilterSettingDialog dialog;

		public MyTalvanorChangedListener(String cmnd, ItemFilter filter, ItemFilterSettingDialog dialog) {
			this.cmnd = cmnd;
			this.filter = filter;
			this.dialog = dialog;
		}
		public MyTalvanorChangedListener(String cmnd, ItemFilter filter, int idx, ItemFilterSettingDialog dialog) {
			this.cmnd = cmnd;
			this.filter = filter;
			this.idx = idx;
			this.dialog = dialog;
		}

		// talvanorChanged ****
		// recipiが変更されたのでpanelを更新する
		public void talvanorChanged(boolean needEditLogData) {

			// AND追加: the dialog's filter takes over the target's current children and becomes its
			// single child, e.g. A with children B and C becomes A, then N, then B and C.
			if (cmnd.equals("AND追加")) {
				// フィルターを接続(dialogで内容を登録し外部で接続する)
				ArrayList<ItemFilter> filtersHold = filter.getAndFilters();				// 現在の子filterを保持
				ArrayList<ItemFilter> wks = new ArrayList<ItemFilter>();
				wks.add(dialog.getItemFilter());
				wks.get(0).setAndFilters(filtersHold);		// 現在の子filterを再接続
				filter.setAndFilters(wks);					// andで接続する
			} else if (cmnd.equals("OR追加")) {
				// A null parent means top level, so the new filter is appended to the layer's
				// segment or edit list; otherwise it is appended to the parent's AND children,
				// after the selected row's siblings.
				if (filter==null) {
					// seg/editの最上位
					switch(layer.getType()) {
					case TalvanorDefine.typeSegment:		// segment
						layer.getSegment().addItemFilter(dialog.getItemFilter());
						break;
					case TalvanorDefine.typeEdit:		// edit
						layer.getEdit().addItemFilter(dialog.getItemFilter());
						break;
					}
				} else {
					filter.addAndFilters(dialog.getItemFilter());
				}
			} else if (cmnd.equals("変更")) {
				// Copies the dialog result into the original object, so the filter keeps its place
				// in the tree.
				filter.updateItemFilter(dialog.getItemFilter());
			} else if (cmnd.equals("削除")) {
				// Same null-parent rule as OR追加: idx is removed either from the layer's own list
				// or from the parent's children.
				if (filter==null) {
					// topの場合
					switch(layer.getType()) {
					case TalvanorDefine.typeSegment:		// segment
						layer.getSegment().removeItemFilter(idx);
						break;
					case TalvanorDefine.typeEdit:		// edit
						layer.getEdit().removeItemFilter(idx);
						break;
					}
				} else {
					filter.removeAndFilters(idx);
				}
			}
			// 再表示
			ItemFilterPanel.this.editItemFilterTable();
			// listenerに伝達する
			talvanorChangedListener.talvanorChanged(needEditLogData);
		}
	}
}
