/*
 * Modal dialog for choosing one file, either from the local disk or from an FTP site described by
 * a parameter file in .\FtpParm. Picking a site in the combo box goes to siteSelected, which
 * resets the driver, path and delimiter, hands the driver to the tree panel and refreshes the file
 * table. Picking a folder in the tree or confirming a filter sets path or filter and rebuilds the
 * table through editMemberList. A single click on a row records the selection, and a double click
 * or the apply button marks it applied and hides the dialog. After the modal show returns, callers
 * read isApplied, the selected path and name, and the driver.
 */
package folderdialog;

import common.FileWildcard;
import common.FtpDriver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.net.ftp.FTPFile;

public class FolderDialog extends JDialog implements WindowListener, ActionListener
{
	/**
	 * Null while the local site is active; otherwise the driver for the chosen FTP parameter file.
	 */
	private FtpDriver driver = null;
	/**
	 * Directory whose files are listed: a local absolute path, or the remote directory reported by
	 * the driver.
	 */
	private String path = "";
	/**
	 * Reused for every refresh: cleared, refilled, then handed to the table.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();
	private PanelTree panelTree = null;
	private PanelTable panelTable = null;
	private PanelFilter panelFilter = null;
	
	private JComboBox<String> comboSite;
	private DefaultComboBoxModel<String> modelSite;
	private JLabel dirLbl = null;
	private JButton applyBtn = null;
	private JButton cancelBtn = null;
	private JLabel messageLbl = null;
	
	private String selectedFileName = "";
	private String selectedFilePath = "";
	/**
	 * Joins path and file name: "\\" for local paths and "/" for FTP paths, set in siteSelected.
	 */
	private String delimiter = "\\";

	/**
	 * Set to true only by the apply button or a double click; cancelling or closing the window
	 * leaves it unchanged.
	 */
	private boolean isApplied = false;		// OK/キャンセルの判定用
	
	private static final int dispW = 900;		// ダイアログ全体の幅
	private static final int dispH = 600;		// ダイアログ全体の高さ
	private static final int treeW = 360;		// 左側のツリーの幅
	private static final int tableW = 495;		// 右側のテーブルの幅
	
	public final static Color dialogBackground = new Color(240,240,240);
	public final static Color panelTreeBackground = new Color(220,220,220);
	public final static Color panelTreeBackground2 = new Color(200,200,200);
	public final static Color panelTableBackground = new Color(220,220,220);
	public final static Color panelFilterBackground = new Color(220,220,220);
	
	/**
	 * コンストラクタ
	 * @param owner : 親Framework
	 * @param title : ダイアログのタイトル
	 */
	public FolderDialog(JFrame owner, String title)
	{
		super(owner, title, true);
		
		// ダイアログ全体の設置
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBounds(20, 20, dispW, dispH);
		setBackground(dialogBackground);
		addWindowListener(this);

		// Inner widths: 900-40 gives 860 for the full-width rows, and 600-100 gives 500, so tree
		// and table are each 500-120 = 380 high.
		final int dispW2 = dispW-40;
		final int dispH2 = dispH-100;
		
		//----------------
		//  ローカルディレクトリ以外の読み込み設定ファイル用サブディレクトリ
		//		.\FtpParm
		//----------------
		
		// カレントディレクトリの設定
		path = System.getProperty("user.dir");

		// 上段　サイト選択エリアの設置
		JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panelTop);
		panelTop.setPreferredSize(new Dimension(dispW2,40));

		// サイト選択用コンボボックスの設置
		modelSite = new DefaultComboBoxModel<>();
		comboSite = new JComboBox<>(modelSite);
		comboSite.setPreferredSize(new Dimension(100,28));
		comboSite.setEditable(false);
		comboSite.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Adding the first item while the combo is filled in the constructor can fire this
				// listener before the panels exist, so events that come before the filter panel is
				// built are ignored.
				if( panelFilter == null ) return;
				
				int sel = comboSite.getSelectedIndex();
				String name = comboSite.getItemAt(sel);
				siteSelected(name);
			}
		});
		panelTop.add(comboSite);
		
		// サイト選択用のコンボボックスに内容の追加
		editSiteComboBox();

		// カレントディレクトリフォルダ表示ラベルの設置
		dirLbl = new JLabel("");
		panelTop.add(dirLbl);
		dirLbl.setBackground(Color.LIGHT_GRAY);

		//----------------
		//  左側　ツリーエリアの設置
		//----------------
		panelTree = new PanelTree(treeW, dispH2-120)
				{
					@Override
					public void folderSelected(String path)
					{
						// A folder picked in the tree becomes the listing directory, and the table
						// is rebuilt with the current filter text.
						FolderDialog.this.path = path;
						dirLbl.setText(FolderDialog.this.path);
						editMemberList(panelFilter.getFilter());
					}
		};
		add(panelTree);

		//----------------
		//  右側　ファイルテーブル
		//----------------
		panelTable = new PanelTable(tableW, dispH2-120)
		{
			@Override
			public void tableApplied(String name)
			{
				// Double click: for example, path "C:\\work" and name "a.txt" give
				// "C:\\work\\a.txt", or "/home/u/a.txt" on FTP; the dialog then closes as applied.
				selectedFilePath = path+delimiter+name;
				selectedFileName = name;
				isApplied = true;
				terminateProc();
			}
			@Override
			public void tableSelected(String name)
			{
				selectedFilePath = path+delimiter+name;
				selectedFileName = name;
				// Single click only records the choice and enables the apply button; the dialog
				// stays open.
				applyBtn.setEnabled(true);
			}
		};
		add(panelTable);

		//----------------
		//  下部　フィルタ表示
		//----------------
		panelFilter = new PanelFilter(dispW2, 40)
		{
			@Override
			public void confirmed(String filter)
			{
				editMemberList(filter);
			}
		};
		add(panelFilter);
		
		//----------------
		//  下部　ボタン類
		//----------------
		JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(panelButton);
		panelButton.setPreferredSize(new Dimension(dispW2, 40));

		applyBtn = new JButton("決定");
		panelButton.add(applyBtn);
		// Stays disabled until a row is clicked, so apply cannot be pressed with no file chosen.
		applyBtn.setEnabled(false);
		applyBtn.addActionListener(this);

		cancelBtn = new JButton("キャンセル");
		panelButton.add(cancelBtn);
		cancelBtn.addActionListener(this);
		cancelBtn.setEnabled(true);

		JPanel panelMessage = new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panelMessage);
		panelMessage.setPreferredSize(new Dimension(dispW2, 30));
		messageLbl = new JLabel("");
		panelMessage.add(messageLbl);
		messageLbl.setForeground(Color.RED);

		// ダイアログの初期状態
		//  選択状態のサイト名＝ローカル
		//  ダイレクトリ＝実行中のPGM環境下のカレントディレクトリ
		
		int sel = comboSite.getSelectedIndex();
		String name = comboSite.getItemAt(sel);
		siteSelected(name);	// ローカルが選択された場合の動作をシミュレート
	}

	/**
	 * FTPサイトコンボボックス設定用サブルーチン
	 */
	private void editSiteComboBox()
	{
		// Always the first entry; every later entry is a file name from .\FtpParm that
		// siteSelected turns back into a parameter-file path.
		modelSite.addElement("ローカル");
		File dir = new File(".\\FtpParm");

		if( !dir.exists() ) return;
		
		File[] list = dir.listFiles();
		for( File file : list )
		{
			// Subdirectories are skipped, so only plain files become selectable sites.
			if( file.isDirectory() ) continue;
			
			modelSite.addElement(file.getName());
		}
	}
	
	/**
	 * ルートサイト選択時の動作処理(ローカル/FTP)
	 * @param siteName
	 */
	private void siteSelected(String siteName)
	{
		// Any open connection is closed before switching, so at most one site connection is held
		// at a time.
		if( driver != null )
		{
			if( driver.isConnected() ) driver.close();
		}
		driver = null;
		
		if( siteName.equals("ローカル") )
		{
			path = System.getProperty("user.dir");
			dirLbl.setText(path);
			delimiter = "\\";
		}
		else
		{
			//---------------
			//  ＦＴＰサイトパラメータファイルは
			//  .¥FtpParm フォルダに格納されている
			//---------------
			driver = new FtpDriver(".\\FtpParm\\"+siteName);
			// A negative login result shows an error and returns before the tree and table are
			// updated, so they keep showing the previous site.
			if( driver.login() < 0 )
			{
				messageLbl.setText("FTP接続エラー。");
				return;
			}
			
			// The remote start directory comes from the server, and FTP paths use "/" as their
			// separator.
			path = driver.getCurrentDirectory();
			dirLbl.setText(path);
			delimiter = "/";
		}
		
		//-- パネルツリーを編集 --
		panelTree.setSite(driver);
		
		//-- パネルテーブルを編集 --
		editMemberList(panelFilter.getFilter());
	}

	/**
	 * パネルテーブルを編集
	 * @param filter
	 */
	private void editMemberList(String filter)
	{
		// Returns without touching the table when the filter text fails the wildcard check.
		if( !FileWildcard.checkWildcard(panelFilter.getFilter()) ) return;

		// テーブル内容を削除
		members.clear();

		File fl;
		Member member;
		
		if( driver == null )
		{
			File file = new File(path);
			File[] files = file.listFiles();
			// A null listing, for example for a folder that cannot be read, shows a message and
			// leaves the table as it was.
			if( files == null )
			{
				messageLbl.setText("フォルダのファイルリスト取得時エラー発生");
				return;
			}
			for( int i = 0; i < files.length; i++ )
			{
				fl = files[i];
				if( fl.isDirectory() ) continue;
				if( !FileWildcard.check(filter, fl.getName()) ) continue;

				member = new Member(fl.getName(), path, fl.lastModified(), fl.length(), fl.isDirectory());
				members.add(member);
			}
		}
		else
		{
			FTPFile[] files = driver.listFiles(path);
			if( files == null )
			{
				messageLbl.setText("リモートサーバのファイルリスト取得時エラー発生");
				return;
			}
			
			for( int i = 0; i < files.length; i++ )
			{
				FTPFile ftpFile = files[i];
				// The "." entry from the server listing is skipped, as are subdirectories; only
				// matching files are shown.
				if( ftpFile.getName().equals(".") ) continue;
				if( ftpFile.isDirectory() ) continue;
				if( !FileWildcard.check(panelFilter.getFilter(), ftpFile.getName()) ) continue;
				
				// A listing entry without a timestamp gets 0, which the table shows as the epoch
				// date.
				long modified = ftpFile.getTimestamp() == null ? 0 : ftpFile.getTimestamp().getTimeInMillis();

				member = new Member(ftpFile.getName(), path, modified, ftpFile.getSize(), ftpFile.isDirectory());
				members.add(member);
			}
		}
		
		// Only the table's own rows are rebuilt from this list.
		panelTable.setMemberList(members);
	}

	/**
	 * テーブルで選択したファイルのパスを返す
	 * @return
	 */
	public String getSelectedFilePath()
	{
		return selectedFilePath;
	}
	
	/**
	 * テーブルで選択したファイル名を返す
	 * @return
	 */
	public String getSelectedFileName()
	{
		return selectedFileName;
	}

	/**
	 * FTPドライバを返す
	 * @return
	 */
	public FtpDriver getFtpDriver()
	{
		return driver;
	}
	
	/**
	 * ＯＫボタン押下の状態
	 * @return
	 */
	public boolean isApplied()
	{
		return isApplied;
	}
	
	/**
	 * ダイアログ表示を終了する
	 */
	private void terminateProc()
	{
		// Closes the connection of any FTP site still connected; the driver object itself stays
		// available through getFtpDriver.
		if( driver != null )
		{
			if( driver.isConnected() ) driver.close();
		}
		// Hiding the modal dialog makes the caller's setVisible(true) return, so the caller can
		// then read the results.
		setVisible(false);
	}

	/**
	 * ＯＫ／キャンセルボタンの押下判断
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		
		if( obj == applyBtn )
		{
			isApplied = true;
			terminateProc();
		}
		else if( obj == cancelBtn )
		{
			terminateProc();
		}
	}

	public void windowClosing(WindowEvent e)
	{
		terminateProc();
	}
	public void windowActivated(WindowEvent e)
	{
		// Puts keyboard focus in the filter field each time the dialog is activated and when it
		// first opens.
		panelFilter.requestFocusFilter();
	}
	public void windowClosed(WindowEvent e)
	{}
	public void windowDeactivated(WindowEvent e)
	{}
	public void windowDeiconified(WindowEvent e)
	{}
	public void windowIconified(WindowEvent e)
	{}
	public void windowOpened(WindowEvent e)
	{
		panelFilter.requestFocusFilter();
	}
}
