/*
 * Modal Swing dialog for picking one or more files, or a directory, from the local file system or,
 * when an FTP parameter string is given, from an FTP server. The constructor builds the table,
 * file-name field, filter field and buttons, then fixes the starting path and delimiter.
 * setVisible(true) reconnects FTP if needed and calls editMemberList, which refills members and
 * the table model. Clicks either descend into directories or write names relative to the starting
 * directory into the file-name field, which holds a semicolon-separated list in multiple mode.
 * Apply, Enter, or a file double-click in single mode set isApplied and close FTP before hiding;
 * callers then read getFileName, getDirectory and isApplied.
 */
package panel.dialog;

import common.Debug;
import common.FileWildcard;
import common.FtpDriver;
import common.StringEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import main.Const;

import org.apache.commons.net.ftp.FTPFile;

////////////////////////////////////////////////////////////////////////////////
//
// ファイル選択ダイアログクラス
//
public class MemberDialog extends JDialog implements ActionListener, FocusListener, MouseListener, WindowListener {

// ＦＴＰドライバクラス
private FtpDriver		driver = null;
/**
 * Starting directory, fixed at the end of the constructor; getCurrentOmit makes names under it
 * relative and leaves other names absolute.
 */
private String		current = "";			// 絶対パス
/**
 * Directory now listed; double-clicks on directories change it, and getDirectory returns it once
 * the dialog is applied.
 */
private String		path = "";				// 絶対パス
/**
 * A non-empty value selects remote mode; it is kept so setVisible can build a fresh FtpDriver
 * after the connection was closed.
 */
private String		ftpParam = "";
/**
 * The constructor replaces this with '/' for FTP or File.separatorChar locally; it is used both to
 * join and to split paths.
 */
private char				fileDelimiter = '\\';	// ディレクトリ区切り文字
/**
 * Full unfiltered listing with ".." always at index 0; filterMember redraws the table from it
 * without relisting.
 */
private ArrayList<Member>	members = new ArrayList<Member>();
private SimpleDateFormat	df = new SimpleDateFormat("yy/MM/dd HH:mm");
/**
 * When true, single clicks pick directory rows instead of file rows.
 */
private boolean				isDirectory = false;	// ディレクトリ指定
/**
 * Adds the select button and lets the file-name field hold several names joined by ';'.
 */
private boolean				isMultiple = false;		// ファイル複数指定
/**
 * Set only by apply, Enter in the file-name field or a file double-click in single mode;
 * setVisible(true) resets it, so cancel or closing the window leaves it false.
 */
private boolean				isApplied = false;		// 適用されたことを示す
private boolean				checkExitsts = false;	// ファイルの存在チェック
private boolean				isRemote = false;

private JTable				table = null;
private DefaultTableModel	model = null;
private JLabel				dirLbl = null;
private JTextField			textFileName = null;
private JTextField			textFilter = null;
private JButton				selectBtn = null;
private JButton				applyBtn = null;
private JButton				cancelBtn = null;
private JLabel				messageLbl = null;		// メッセージ

// 画面サイズ
private static final int dispX = 500;
private static final int dispY = 600;

private static final int rowHeight = 36;			// テーブル行の高さ
private static final int tableX = dispX - 60;		// テーブルパネルＸ
private static final int tableY = 340;				// テーブルパネルＹ

// 色
private static final Color dialogBackground = new Color(255, 234, 255);
private static final LineBorder borderLine1B = new LineBorder(Color.black, 1);
private static final Color tableHeaderBackground = new Color(0, 204, 255);
private static final Color textErrorColor = new Color(255, 51, 0);

////////////////////////////////////////////////////////////////////////////////
//
// コンストラクタ
//
public MemberDialog(JFrame owner, String title,
						String path, String ftpParam,
						boolean isDirectory, boolean isMultiple,
						boolean checkExists) {
	// Modal, so setVisible(true) blocks the caller until the dialog is hidden, after which the
	// getters can be read.
	super(owner, title, true);

	this.ftpParam = ftpParam;
	this.isDirectory = isDirectory;
	this.isMultiple = isMultiple;
	this.checkExitsts = checkExists;

	setLayout(new FlowLayout(FlowLayout.LEFT));
	setBounds(120, 120, dispX, dispY);
	setBackground(dialogBackground);

	// Inner panels are 460 wide, and the list panel is 400 high.
	int			dispX2 = dispX - 40;	// MARGIN
	int			dispY2 = dispY - 200;
	Insets	insets = new Insets(2, 2, 2, 2);

	// Window events close the FTP connection on close and return focus to the file-name field.
	addWindowListener(this);	// ウィンドウのリスナ

	////////////////////////////////////////
	// ディレクトリパネル
	//
	JPanel		panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	add(panel1);
	panel1.setPreferredSize(new Dimension(dispX2, dispY2));

	JPanel		panel1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
	panel1.add(panel1a);
	panel1a.setPreferredSize(new Dimension(dispX2, rowHeight));

	JLabel		label1 = new JLabel("Directory:");
	panel1a.add(label1);
	
	dirLbl = new JLabel("");
	panel1a.add(dirLbl);
	dirLbl.setPreferredSize(new Dimension(300, 24));
	dirLbl.setBackground(Color.LIGHT_GRAY);

	////////////////////////////////////////
	// リストパネル
	//
	String[]		header = { "Member", "最終更新", "ｻｲｽﾞ" };

	// Cells are not editable, so clicks select rows; cell values are a MyPanel and two empty
	// labels whose text MyDataRenderer supplies.
	model = new DefaultTableModel(header, 0) {
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};
	table = new JTable(model);
	// Resize is off so the preferred column widths set below take effect.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.setBorder(borderLine1B);
	table.setRowHeight(rowHeight - 2);
	table.addMouseListener(this);

	JScrollPane	scroll = new JScrollPane(table);
	panel1.add(scroll);
	scroll.setPreferredSize(new Dimension(tableX, tableY));

	//
	// カラム幅の設定
	//
	DefaultTableColumnModel		colModel = (DefaultTableColumnModel)table.getColumnModel();
	for (int i = 0; i < colModel.getColumnCount(); i++) {
		TableColumn		column = colModel.getColumn(i);
		// Every column gets the same header and data renderers; each renderer decides what to draw
		// by column index.
		column.setHeaderRenderer(new MyHeaderRenderer());
		column.setCellRenderer(new MyDataRenderer());
	}

	// With tableX = 440 the widths are 235, 112 and 90, 437 in total, so the columns fit the
	// 440-wide scroll pane.
	colModel.getColumn(0).setPreferredWidth(tableX / 2 + 15);
	colModel.getColumn(1).setPreferredWidth(tableX / 4 + 2);
	colModel.getColumn(2).setPreferredWidth(tableX / 4 - 20);

	////////////////////////////////////////
	// ファイル名パネル
	//
	JPanel		panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	add(panel2);
	panel2.setPreferredSize(new Dimension(dispX2, 32));
	
	JLabel		label3 = new JLabel("ファイル");
	panel2.add(label3);

	textFileName = new JTextField();
	panel2.add(textFileName);
	textFileName.setPreferredSize(new Dimension(dispX2 - 100, 26));
	textFileName.setMargin(insets);
	// Not editable: its text comes only from table clicks and the select button.
	textFileName.setEditable(false);
	textFileName.addKeyListener(new KeyHandling());
	textFileName.addActionListener(this);

	////////////////////////////////////////
	// フィルタパネル
	//
	JPanel		panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	add(panel3);
	panel3.setPreferredSize(new Dimension(dispX2, 30));

	JLabel		label4 = new JLabel("フィルター");
	panel3.add(label4);
	
	textFilter = new JTextField("");
	panel3.add(textFilter);
	textFilter.setPreferredSize(new Dimension(100, 26));
	textFilter.setMargin(insets);
	textFilter.setToolTipText("メンバー名の先頭を指定。「？」部分は任意文字。Enterでフィルタリング。");
	// The filter is re-applied on Enter here, on the field's action event and when it loses focus.
	textFilter.addKeyListener(new KeyHandling() {
		public void enterKeyPressed(int mod, int keyCode) {
			filterMember();
		}
	});
	textFilter.addActionListener(this);
	textFilter.addFocusListener(this);

	////////////////////////////////////////
	// ボタンパネル
	//
	JPanel		panel4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	add(panel4);
	panel4.setPreferredSize(new Dimension(dispX2, 32));

	// The select button exists only in multiple mode; otherwise selectBtn stays null and never
	// matches an event source.
	if (isMultiple) {
		selectBtn = new JButton("選択");
		panel4.add(selectBtn);
		selectBtn.addActionListener(this);
		selectBtn.setEnabled(true);
		JLabel		filler = new JLabel("  ");
		panel4.add(filler);
	}

	cancelBtn = new JButton("キャンセル");
	panel4.add(cancelBtn);
	cancelBtn.addActionListener(this);
	cancelBtn.setEnabled(true);

	applyBtn = new JButton("決定");
	panel4.add(applyBtn);
	applyBtn.addActionListener(this);

	////////////////////////////////////////
	// メッセージパネル
	//
	JPanel		panel5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	add(panel5);
	panel5.setPreferredSize(new Dimension(dispX2, 30));

	messageLbl = new JLabel("");
	panel5.add(messageLbl);
	messageLbl.setForeground(textErrorColor);

	//
	// FTPの接続
	//
	if ((ftpParam != null) && ftpParam.length() > 0) {
		// FTPのファイル名指定とする
		fileDelimiter = '/';
		// Remote mode: paths use '/' and listings come from the driver.
		isRemote = true;
		driver = new FtpDriver(ftpParam);
		// On login failure the constructor returns early, leaving path, current and the directory
		// label empty.
		if (driver.login() < 0) {
			messageLbl.setText("FTP接続エラー。");
			return;
		}
		// A null path takes the server's current directory; a path the server rejects falls back
		// to it as well.
		if (path == null) {
			this.path = driver.getCurrentDirectory();
		}
		else {
			this.path = path;
			int		rc = driver.changeDirectory(this.path);
			if (rc != 0) {
				messageLbl.setText("指定パスが見つからない。" + this.path);
				this.path = driver.getCurrentDirectory();
			}
		}
	}
	else {
		// ローカルのファイル名指定とする
		fileDelimiter = File.separatorChar;
		isRemote = false;
		if (path == null) {
			// A null local path uses the working directory; the path is not checked here, and an
			// unreadable one lists only "..".
			this.path = System.getProperty("user.dir");
		}
		else {
			this.path = path;
		}
	}

	// current is set only here, so relative names stay relative to the starting directory even
	// after navigation.
	current = this.path;
	dirLbl.setText(this.path);

	textFileName.requestFocusInWindow();
}

////////////////////////////////////////////////////////////////////////////////
//
// メンバーリストの取得
//
private void editMemberList() {
	// Clears both the table and members before relisting path, or the driver's current directory
	// in remote mode.
	model.setRowCount(0);
	members.clear();

	// Insertion point for local directories, so they appear after ".." in listing order and before
	// files; listing [a.txt, sub, b] with sub and b as directories gives "..", sub, b, a.txt.
	int		dirCnt = 1;		// ２行目から
	Member	mbr = null;

	////////////////////
	// 親ディレクトリ
	//
	mbr = new Member("..", "", 0, 0, true);
	// The synthetic ".." row always comes first; selecting it goes to the parent through
	// changePath or the driver.
	members.add(mbr);

	if (driver == null) {
		////////////////////////////////////////
		// ファイルの読み取り
		//
		File		file = new File(path);
		File[]		files = file.listFiles();
		// listFiles returns null when path is not a readable directory; an empty array keeps just
		// the ".." row.
		if (files == null)	files = new File[0];	// 読み取れないディレクトリ
		Debug.print("path=" + path);
		for (int i = 0; i < files.length; i++) {
			File		fl = files[i];
			Member	member = new Member(fl.getName(), path, fl.lastModified(), fl.length(), fl.isDirectory());
			if (member.isDirectory) {
				members.add(dirCnt, member);
				dirCnt++;
			}
			else {
				members.add(member);
			}
		}
	}
	else {
		////////////////////////////////////////
		// ファイルの読み取り
		//
		FTPFile[]	files = driver.listFiles();
		// On a failed remote listing members holds only ".." and, because of the early return, the
		// table stays empty.
		if (files == null) {
			messageLbl.setText("リモートサーバのファイルリスト取得時エラー発生");
			return;
		}
		for (int i = 0; i < files.length; i++) {
			FTPFile		fl = files[i];
			// The server's own "." and ".." are skipped because the synthetic ".." already leads;
			// remote entries keep server order and are not grouped.
			if (fl.getName().equals(".") || fl.getName().equals("..")) {
				continue;
			}
			// Entries without a timestamp get 0.
			long		modified = fl.getTimestamp() == null ? 0 : fl.getTimestamp().getTimeInMillis();
			Member	member = new Member(fl.getName(), path, modified, fl.getSize(), fl.isDirectory());
			members.add(member);
		}
	}

	////////////////////////////////////////
	// テーブルに表示
	//
	for (int i = 0; i < members.size(); i++) {
		// Columns 1 and 2 hold placeholders; the renderer reads date and size from the column-0
		// member.
		Object[]	rowData = { new MyPanel(members.get(i)), new JLabel(), new JLabel() };
		model.addRow(rowData);
	}

}

////////////////////////////////////////////////////////////////////////////////
//
// 指定拡張子の一致チェック
//
private boolean checkFileExtension(String name, String extension) {
	// A null extension matches anything; otherwise the extension includes its dot and is compared
	// with the text from the last dot, so "a.tar.gz" matches ".gz" but not ".tar.gz", and a name
	// with no dot matches only "".
	if (extension == null)			return true;

	int		pt = name.lastIndexOf('.');
	if (pt < 0) {
		if (extension.equals(""))	return true;
		else						return false;
	}
	String		str = name.substring(pt);
	if (str.equals(extension))		return true;
	return false;
}

////////////////////////////////////////////////////////////////////////////////
//
// ボタン操作、ダブルクリック処理
//
public void actionPerformed(ActionEvent e) {
	Object	obj = e.getSource();
	if (obj == selectBtn) {
		////////////////////
		// 選択ボタン
		//
		int			row = table.getSelectedRow();
		if (row < 0)	return;
		// The full name of the selected row, made relative when it lies below current; for example
		// current "/home/u" and path "/home/u/docs" give "docs/a.txt".
		String		name = getCurrentOmit(path + fileDelimiter + ((MyPanel)table.getValueAt(row, 0)).member.name);
		ArrayList<String>	list = convertFileNameList();
		// Toggles the name in the list, and the button label shows the next action.
		int			n = list.indexOf(name);
		if (n >= 0) {
			// リストから除外
			list.remove(n);
			selectBtn.setText("選択");
		}
		else {
			// リストに追加
			list.add(name);
			selectBtn.setText("解除");
		}
		textFileName.setText(editFileName(list));
	}

	else if (obj == applyBtn) {
		////////////////////
		// 決定ボタン
		//
		isApplied = true;
		// リモート解除
		terminateProc();

		// isApplied stays true after hiding because only setVisible(true) resets it.
		setVisible(false);
	}

	else if (obj == cancelBtn) {
		////////////////////
		// キャンセルボタン
		//
		// リモート解除
		terminateProc();

		setVisible(false);
	}

	else if (obj == textFileName) {
		////////////////////
		// ファイル名入力時のEnter
		//
		isApplied = true;
		// リモート解除
		terminateProc();

		setVisible(false);
	}

	else if (obj == textFilter) {
		////////////////////
		// フィルタ入力時
		//
		filterMember();
	}
	
}

////////////////////////////////////////////////////////////////////////////////
//
// テキストフィールド内のファイル名をリストに変換
//
public ArrayList<String> convertFileNameList() {
	String		str = textFileName.getText();

	ArrayList<String>	list = new ArrayList<String>();
	// Guards the empty case, since splitting "" would yield one empty name.
	if (str.equals(""))		return list;

	// Inverse of editFileName; String.split drops trailing empty pieces, so a trailing ';' adds no
	// name.
	String[]	array = str.split(";");
	for (int i = 0; i < array.length; i++) {
		list.add(array[i]);
	}
	return list;
}

////////////////////////////////////////////////////////////////////////////////
//
// リストをテキストフィールドに表示
//
private String editFileName(ArrayList<String> list) {

	// Joins names with ';' and no trailing separator, e.g. [a, b] gives "a;b".
	String		str = "";
	for (int i = 0; i < list.size(); i++) {
		if (i != 0)		str += ";";
		str += list.get(i);
	}
	return str;
}

////////////////////////////////////////////////////////////////////////////////
//
// ファイル名の取得
//
public String getFileName() {
	// Returns the raw field text, which may hold several ';'-joined names in multiple mode.
	return textFileName.getText();
}

/**
 * Same result as getFileName.
 */
public String getFileString() {
	return textFileName.getText();
}

////////////////////////////////////////////////////////////////////////////////
//
// 現在のディレクトリ位置を省いたパス文字列を取得
//
private String getCurrentOmit(String path) {

	// 同じ個数の要素があれば例外（同じディレクトリ等）
	String[]	array1 = StringEx.split(current, fileDelimiter);
	// Returns path unchanged unless it has more parts than current and begins with all of
	// current's parts; the remaining parts are then joined with the delimiter. If current splits
	// into 2 parts and path into 4 with the same first 2, the last 2 joined are returned.
	String[]	array2 = StringEx.split(path, fileDelimiter);
	// A path no deeper than current, such as current itself, stays in full.
	if (array1.length >= array2.length)	return path;

	for (int i = 0; i < array1.length; i++) {
		if (! array1[i].equals(array2[i]))	return path;
	}

	String		ans = "";
	for (int i = array1.length; i < array2.length; i++) {
		ans += array2[i];
		if (i < array2.length - 1)	ans += fileDelimiter;
	}

	return ans;
}

////////////////////////////////////////////////////////////////////////////////
//
// 絶対パスを変更する
//
private String changePath(String name) {
	// ".." cuts at the last delimiter; Math.max keeps a leading delimiter, so "/home/u" becomes
	// "/home" and "/usr" becomes "/". Without any delimiter the path is kept as is.
	if (name.equals("..")) {
		int		pt = path.lastIndexOf(fileDelimiter);
		if (pt < 0)		return path;
		return path.substring(0, Math.max(pt, 1));	// 先頭の区切り文字はルート
	}
	else {
		// Any other name is appended as a child directory.
		return path + fileDelimiter + name;
	}
}

////////////////////////////////////////////////////////////////////////////////
//
// 終了処理
//
private void terminateProc() {

	// リモート解除
	if (driver != null && driver.isConnected()) {
		// Closes only an open connection; setVisible(true) reconnects later with the saved
		// ftpParam.
		driver.close();
	}
}

////////////////////////////////////////////////////////////////////////////////
//
// フィルタの実行
//
private void filterMember() {

	String		filterStr = textFilter.getText();
	// An invalid pattern turns the field red and leaves the table as it was.
	if (FileWildcard.checkWildcard(filterStr)) {
		textFilter.setForeground(Color.BLACK);
	}
	else {
		textFilter.setForeground(Const.errorColor);
		return;
	}

	// Rows are rebuilt from members without relisting; directories, ".." included, always stay
	// visible so navigation still works under a filter.
	model.setRowCount(0);
	for (int i = 0; i < members.size(); i++) {
		Member	member = members.get(i);
		if (member.isDirectory ||
				FileWildcard.check(filterStr, member.name)) {
			Object[]	rowData = { new MyPanel(member), new JLabel(), new JLabel() };
			model.addRow(rowData);
		}
	}
}

////////////////////////////////////////////////////////////////////////////////
//
// methods
//
public boolean isApplied() {
	// True only after the dialog was applied since it was last shown.
	return isApplied;
}

////////////////////////////////////////////////////////////////////////////////
//
// 表示時にメンバーリストを読み直す（FTP接続は前回の選択時に閉じているため接続し直す）
//
@Override
public void setVisible(boolean b) {
	if (b) {
		// Each showing starts unapplied and with a fresh listing.
		isApplied = false;
		// Rebuilds the driver if the previous selection or a failed constructor login left it
		// unconnected.
		if (isRemote && ! driver.isConnected()) {
			driver = new FtpDriver(ftpParam);
			if (driver.login() < 0 || driver.changeDirectory(path) != 0) {
				messageLbl.setText("FTP接続エラー。");
			}
		}
		editMemberList();
	}
	// For this modal dialog, showing blocks here until it is hidden.
	super.setVisible(b);
}

public String getDirectory() {
	// null after cancel or window close, so callers can tell a cancel from a choice.
	if (! isApplied)	return null;
	return path;
}

public boolean isRemote() {
	return isRemote;
}

////////////////////////////////////////////////////////////////////////////////
//
// ＦＯＣＵＳリスナ
//
public void focusLost(FocusEvent e) {

	filterMember();
}

public void focusGained(FocusEvent e) {
}

////////////////////////////////////////////////////////////////////////////////
//
// テーブル操作（マウスクリック、ダブルクリック）
//
public void mouseClicked(MouseEvent e) {

	// Only the left button acts.
	if (e.getButton() != MouseEvent.BUTTON1)	return;
	int			row = table.getSelectedRow();
	if (row < 0)	return;

	// Column 0 always holds the MyPanel carrying the row's Member.
	Object	obj = table.getValueAt(row, 0);
	MyPanel	panel = (MyPanel)obj;
	Member	member = panel.member;
	String	name = member.name;
	if (e.getClickCount() >= 2) {
		// ダブルクリック時

		// ディレクトリが優先
		if (member.isDirectory) {
			// 複数指定でファイル指定済みならば中止
			if (isMultiple && ! textFileName.getText().equals("")) {
				messageLbl.setText("異なるディレクトリの複数指定は出来ません");
				return;
			}
			
			// ディレクトリの変更
			String		dir = "";
			// Locally the path is computed by changePath; remotely the server changes directory
			// and its reported path is adopted.
			if (driver == null) {
				path = changePath(name);
				dir = path;
			}
			else {
				if (driver.changeDirectory(name) < 0) {
					messageLbl.setText("FTPディレクトリ変更エラー。");
					return;
				}
				dir = driver.getCurrentDirectory();
				path = dir;
			}
			dirLbl.setText(dir);
			// The field is cleared on each directory change.
			textFileName.setText("");
			editMemberList();
		}
		else {
			String		name2 = getCurrentOmit(member.getAbsoluteFileName(fileDelimiter));
			// In multiple mode a double-clicked file is not chosen; names are added only with the
			// select button.
			if (! isMultiple) {
				// ファイル指定して終了
				textFileName.setText(name2);
				isApplied = true;
				terminateProc();
				setVisible(false);
			}
		}
	}
	else {
		// シングルクリック時
		if (isMultiple) {
			// Only rows of the kind being chosen, files or directories per isDirectory, update the
			// button label to show whether the name is already listed.
			if ((isDirectory && member.isDirectory) ||
				(! isDirectory && ! member.isDirectory)) {
				ArrayList<String>	list = convertFileNameList();
				String				name2 = getCurrentOmit(member.getAbsoluteFileName(fileDelimiter));
				int					n = list.indexOf(name2);
				if (n >= 0) {
					selectBtn.setText("解除");
				}
				else {
					selectBtn.setText("選択");
				}
			}
		}
		else {
			String		name2 = getCurrentOmit(member.getAbsoluteFileName(fileDelimiter));
			// In single mode a click on a row of the chosen kind replaces the field text; other
			// rows leave it alone.
			if (isDirectory) {
				if (member.isDirectory) {
					textFileName.setText(name2);
				}
			}
			else {
				if (! member.isDirectory) {
					textFileName.setText(name2);
				}
			}
		}
	}
}

///////////////////////
public void mouseEntered(MouseEvent e) {}
public void mousePressed(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}
public void mouseExited(MouseEvent e) {}

////////////////////////////////////////////////////////////////////////////////
//
// ヘッダの描画設定
//
class MyHeaderRenderer extends DefaultTableCellRenderer {
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	// DefaultTableCellRenderer returns itself, so the settings below apply to the returned
	// component.
	Component		renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	setBackground(tableHeaderBackground);
	setHorizontalAlignment(JLabel.CENTER);
	setBorder(borderLine1B);

	return renderer;
}
}

////////////////////////////////////////////////////////////////////////////////
//
// データのレンダラ
//
class MyDataRenderer extends DefaultTableCellRenderer {
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	Component		renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	// Null cells fall back to the default rendering.
	if (value == null)	return renderer;

	// Every column reads its Member from column 0 of the same row.
	Object	obj = table.getValueAt(row, 0);
	MyPanel		panel = (MyPanel)obj;
	Member	member = panel.member;
	
	// 非選択時は白色
	if (col == 0) {
		if (isSelected) {
			panel.setBackground(table.getSelectionBackground());
		}
		else {
			panel.setBackground(Color.white);
		}
		// Column 0 paints the MyPanel itself, icon and name, with its background following the
		// selection.
		renderer = panel;
	}
	else if (col == 1) {
		String	str = "";
		if (! member.isDirectory) {
			// Directories show no date or size.
			str = df.format(member.lastModified);
		}
		JLabel	lbl = (JLabel)renderer;
		lbl.setText(str);
	}
	else if (col == 2) {
		String	str = "";
		if (! member.isDirectory) {
			// Size with grouping separators in the default locale, for example 1234567 as
			// "1,234,567".
			str = String.format("%,d", Long.valueOf(member.size));
		}
		JLabel	lbl = (JLabel)renderer;
		lbl.setText(str);
		lbl.setHorizontalAlignment(JLabel.RIGHT);
	}

	return renderer;
}
}

////////////////////////////////////////////////////////////////////////////////
//
// Memberパネル
//
class MyPanel extends JPanel {
	/**
	 * Icons load from paths relative to the working directory, once for each panel built.
	 */
	ImageIcon	folderIcon = new ImageIcon("icon\\folder.png");
	ImageIcon	fileIcon = new ImageIcon("icon\\file.png");
	Member	member = null;
	ImageIcon	icon = null;
	JLabel		label = null;

MyPanel(Member member) {
	super(new FlowLayout(FlowLayout.LEFT));
	this.member = member;
	ImageIcon	icon = null;
	if (member.isDirectory) {
		icon = folderIcon;
	}
	else {
		icon = fileIcon;
	}
	add(new JLabel(icon));

	setBackground(Color.white);
	label = new JLabel(member.name);
	// Directory names are blue, file names black.
	if (member.isDirectory) {
		label.setForeground(Color.BLUE);
	}
	else {
		label.setForeground(Color.BLACK);
	}
	add(label);
}

MyPanel() {
	super(new FlowLayout(FlowLayout.LEFT));
}

}

////////////////////////////////////////////////////////////////////////////////
//
// ウィンドウリスナ
//
public void windowOpened(WindowEvent e) {
	textFileName.requestFocusInWindow();
}
public void windowClosing(WindowEvent e) {
	// Closing from the window frame also closes the FTP connection.
	terminateProc();
}
public void windowClosed(WindowEvent e) {}
public void windowIconified(WindowEvent e) {}
public void windowDeiconified(WindowEvent e) {}
public void windowActivated(WindowEvent e) {
	textFileName.requestFocusInWindow();
}
public void windowDeactivated(WindowEvent e) {}

}
