/*
 * Scrollable, read-only table showing name, last-modified time and size for each entry of a list.
 * setMemberList replaces all rows. A left click calls tableSelected, and a double click calls
 * tableApplied, each with the name from the first column. Subclasses override those two callbacks.
 */
package folderdialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class PanelTable extends JPanel implements MouseListener
{
	private JTable table = null;
	private DefaultTableModel model = null;
	private JScrollPane scroll;
	
	public PanelTable(final int dispW, final int dispH)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.setPreferredSize(new Dimension(dispW,dispH));
		this.setBackground(FolderDialog.panelTableBackground);
		this.setBorder(new LineBorder(Color.black, 1));
		
		//----------------
		//  右側　ファイルテーブル
		//----------------
		String[] header = new String[]{ "名前", "最終更新", "ｻｲｽﾞ" };
		model = new DefaultTableModel(header, 0)
		{
			@Override
		    public boolean isCellEditable(int row, int col)
		    { // テーブルを編集禁止にする
		    	return false;
		    }
		};
		table = new JTable(model);
		table.addMouseListener(this);
		scroll = new JScrollPane(table);
		add(scroll);
		scroll.setPreferredSize(new Dimension(dispW-20, dispH-20));
		
		DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
		// Column widths are 60, 25 and 15 percent of the panel width: with 495 this gives 297, 123
		// and 74 after truncation.
		colModel.getColumn(0).setPreferredWidth((int)(dispW*0.6f));
		colModel.getColumn(1).setPreferredWidth((int)(dispW*0.25f));
		colModel.getColumn(2).setPreferredWidth((int)(dispW*0.15f));
		
		// 各カラムの表示設定
		DefaultTableCellRenderer center = new DefaultTableCellRenderer();
		center.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		colModel.getColumn(1).setCellRenderer(center);
		
		DefaultTableCellRenderer right = new DefaultTableCellRenderer();
		right.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		colModel.getColumn(2).setCellRenderer(right);
	}
	
	public void setMemberList(ArrayList<Member> members)
	{
		// テーブル内容を削除
		model.setRowCount(0);
		
		Member mem;
		for( int i = 0; i < members.size(); i++ )
		{
			mem = members.get(i);
			String[] row = new String[]{ mem.name, mem.getLastModifiedString(), mem.getSizeString() };
			model.addRow(row);
		}
		
		// After each refresh the view scrolls back to the top.
		scroll.getVerticalScrollBar().setValue(0);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		if( e.getButton() != MouseEvent.BUTTON1 ) return;
		
		// Uses the selected row rather than the clicked point; a click that selects no row is
		// ignored.
		int row = table.getSelectedRow();
		if( row < 0 ) return;

		String name = (String) table.getValueAt(row, 0);
		
		// The first click of a double click has already called tableSelected, so a double click
		// calls tableSelected and then tableApplied.
		if( e.getClickCount() >= 2 )
		{
			tableApplied(name);
		}
		else
		{
			tableSelected(name);
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void tableApplied(String name)
	{
	}

	public void tableSelected(String name)
	{
	}
}
