/*
 * Main Swing window of a log viewer that keeps a recipe of layers, shows each layer as a tab, and
 * pushes the lines of a log file into those tabs. Recipes are created in dialogs or parsed from
 * XML by TalvanorManager, and a Linkage built from the manager tracks which tab is active. Log
 * lines are read from a local file, or from a file first downloaded over FTP, into the shared logs
 * list, which outlives recipe changes, so a recipe loaded later is filled at once. Menu items and
 * the right-click tab popup all go through actionPerformed, which dispatches on the item's label
 * text. Edits reported by the panels through talvanorChanged record undo history, turn on Save and
 * Undo, and put "*" marks on the tab titles and the frame title.
 */
package main;

import common.DialogOk;
import common.DialogOkCancel;
import common.FtpDriver;

import function.Environment;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.net.ftp.FTPFile;

import panel.LayerPanel;
import panel.dialog.BasicConfigurationDialog;
import panel.dialog.FindDialog;
import panel.dialog.LayerDialog;
import panel.dialog.LayerUpdateDialog;
import panel.dialog.MemberDialog;

import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

/**
 * Registered with each LayerPanel through setListener(this), so the panels report their edits back
 * through talvanorChanged.
 */
class Processor extends JFrame
	implements ActionListener, ChangeListener,  MouseListener, TalvanorChangedListener
{

	/**
	 * Holds one LayerPanel per recipe layer; code below casts every tab component to LayerPanel
	 * and treats tab i as manager layer i.
	 */
	private JTabbedPane layerPanels;
	private JLabel messageLbl;
	
	/**
	 * Rebuilt whenever talvanorManager is replaced, because it is constructed from that manager
	 * and its function manager.
	 */
	private Linkage linkage;
	private JMenuItem miNew;
	private JMenuItem miSetting;
	private JMenuItem miNewLayer;
	private JMenuItem miRead;
	private JMenuItem miSave;
	private JMenuItem miSaveAsNew;
	private JMenuItem miLogRead;
	private JMenuItem miClose;
	private JMenuItem miFind;
	private JMenuItem miUndo;
	private JMenuItem miBrowser;
	private JMenuItem miVersion;
	
	//	レシピマネージャ
	private TalvanorManager talvanorManager=null;
	//	検索ダイアログ
	private FindDialog findDialog;
	//	member入力ダイアログ
	private MemberDialog md;
	//	環境情報
	private Environment env;

	//	レシピファイルディレクトリ
	private String fileDir="";
	//	レシピファイル名
	private String fileName="無題.xml";
	//	ログファイルディレクトリ
	private String logFileDir="";
	//	ログファイル名
	private String logFileName="";
	//	ftpパラメータファイル名
	private String ftpParmFileName="";
	//	操作対象Tabs位置
	private int operationTabIndex=-1;

	//	ログ格納領域
	private ArrayList<String> logs = new ArrayList<String>();
	//	文字コード
	private String charCode = "MS932";
	//	ログ読み込み最大件数
	private int maxLogReadCount = 5000;

	//	FrameサイズX
	private int dispX=0;
	//	FrameサイズY
	private int dispY=0;
	//  アプリ適用有無(画面)
	private boolean applied=false;

	//	コンストラクタ
	public Processor(String []args)
	{
		// Arguments are parsed first because the MemberDialog below is given ftpParmFileName, and
		// Linkage instances later use charCode and maxLogReadCount.
		System.out.printf("<LogProcessor> LogProcessor Start Ver%s \n",Const.versionId);
		acceptArgs(args);
		
		// Created once and reused by every readLogFile call, so it keeps the choices made on the
		// previous read.
		md = new MemberDialog(this,"ログファイルの読込",null,ftpParmFileName, false,false,true);
		
		//	表示サイズ取得
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The maximum window bounds leave out areas such as a taskbar, so the frame fills only the
        // usable desktop space.
        Rectangle desktopBounds = env.getMaximumWindowBounds();
		dispX = desktopBounds.width;
		dispY = desktopBounds.height;
		setSize(dispX,dispY);

		//	基本Layout設定
		Container contentPane = getContentPane();
		contentPane.setBackground(Const.mainBackground);
		// FlowLayout places the tab pane and the message label one after the other; their
		// preferred widths, just under the frame width, make each take its own row.
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JMenuBar menuBar = new JMenuBar();

		JMenu menuFile = menuBar.add(new JMenu(Const.menuFileString));
		menuFile.setFont(Const.textFont);
		miNew = menuFile.add(new JMenuItem(Const.menuNewString));
		miSetting = menuFile.add(new JMenuItem(Const.menuSettingString));
		miRead = menuFile.add(new JMenuItem(Const.menuReadString));
		miSave = menuFile.add(new JMenuItem(Const.menuSaveString));
		miSaveAsNew = menuFile.add(new JMenuItem(Const.menuSaveAsNewString));
		miLogRead = menuFile.add(new JMenuItem(Const.menuLogReadString));
		miNewLayer = menuFile.add(new JMenuItem(Const.menuNewLayerString));
		miClose = menuFile.add(new JMenuItem(Const.menuCloseString));

		JMenu menuEdit = menuBar.add(new JMenu(Const.menuEditString));
		menuEdit.setFont(Const.textFont);
		miUndo = menuEdit.add(new JMenuItem(Const.menuUndoString));
		miFind = menuEdit.add(new JMenuItem(Const.menuFindString));

		JMenu menuHelp = menuBar.add(new JMenu(Const.menuHelpString));
		menuHelp.setFont(Const.textFont);
		miBrowser = menuHelp.add(new JMenuItem(Const.menuBrowserString));
		miVersion = menuHelp.add(new JMenuItem(Const.menuVersionString));

		miNew.addActionListener(this);
		miSetting.addActionListener(this);
		miNewLayer.addActionListener(this);
		miClose.addActionListener(this);
		miRead.addActionListener(this);
		miSave.addActionListener(this);
		miSaveAsNew.addActionListener(this);
		miLogRead.addActionListener(this);
		miFind.addActionListener(this);
		miUndo.addActionListener(this);
		miBrowser.addActionListener(this);
		miVersion.addActionListener(this);

		// Before a recipe exists, only New, Read, Close, Browser and Version are usable; the other
		// items need talvanorManager and linkage to be non-null.
		miNew.setEnabled(true);
		miSetting.setEnabled(false);
		miNewLayer.setEnabled(false);
		miClose.setEnabled(true);
		miRead.setEnabled(true);
		miSave.setEnabled(false);
		miSaveAsNew.setEnabled(false);
		miLogRead.setEnabled(false);
		miFind.setEnabled(false);
		miUndo.setEnabled(false);
		miBrowser.setEnabled(true);
		miVersion.setEnabled(true);
		
		miNew.setFont(Const.smallFont);
		miSetting.setFont(Const.smallFont);
		miNewLayer.setFont(Const.smallFont);
		miClose.setFont(Const.smallFont);
		miRead.setFont(Const.smallFont);
		miSave.setFont(Const.smallFont);
		miSaveAsNew.setFont(Const.smallFont);
		miLogRead.setFont(Const.smallFont);
		miFind.setFont(Const.smallFont);
		miUndo.setFont(Const.smallFont);
		miBrowser.setFont(Const.smallFont);
		miVersion.setFont(Const.smallFont);

		setJMenuBar(menuBar);

		//	中央部分(タブ)
		layerPanels = new JTabbedPane();
		add(layerPanels);
		layerPanels.setFont(Const.textFont);
		// Leaves room for borders, the menu bar and the message label; for example, 1920x1040
		// bounds give a 1890x950 tab area.
		layerPanels.setPreferredSize(new Dimension(dispX-30,dispY-10-80));
		layerPanels.addChangeListener(this);
		// The mouse listener is used only for the right-click popup in mouseClicked.
		layerPanels.addMouseListener(this);
		
		//	ガイダンスメッセージ
		messageLbl = new JLabel("");
		add(messageLbl);
		messageLbl.setPreferredSize(new Dimension(dispX-40,18));
		messageLbl.setFont(Const.guidanceLabelFont2);
		messageLbl.setForeground(Const.guidanceColor);
		messageLbl.setText("レシピファイルを読み込んでください");

		//	Frameの初期処理設定
		addWindowListener
		(
			new WindowAdapter()
			{
				public void windowClosing( WindowEvent e )
				{
					// Closing the window goes through the same unsaved-edits confirmation as the
					// Close menu item.
					closeFrame();
				}
			}
		);
		
		//	検索Dialog作成
		findDialog = new FindDialog(this,layerPanels);
		// Called last because editTitle loops over layerPanels, which must exist by then.
		editTitle();
	}

	//	メインmenuアクションイベント処理
	public void actionPerformed(ActionEvent e)
	{
		// Matching is done on the action command, which defaults to the item's label, so items
		// from the menu bar and from the popup in mouseClicked both arrive here.
		if(e.getActionCommand().equals(Const.menuNewString)){
			newTalvanorFile();

		}else	if(e.getActionCommand().equals(Const.menuSettingString)){
			basicConfigurationSetting();

		}else	if(e.getActionCommand().equals(Const.menuNewLayerString))	{
			newTalvanorLayer();

		}else	if(e.getActionCommand().equals(Const.menuReadString)) {
			readTalvanorFile();

		}else	if(e.getActionCommand().equals(Const.menuSaveString))	{
			saveTalvanorFile(fileDir,fileName);

		}else	if(e.getActionCommand().equals(Const.menuSaveAsNewString)) {
			saveTalvanorFileAsNew();

		}else	if(e.getActionCommand().equals(Const.menuLogReadString))	{
			readLogFile();

		}else	if(e.getActionCommand().equals(Const.menuCloseString)) {
			closeFrame();

		}else	if(e.getActionCommand().equals(Const.menuFindString))  {
			findProcess();

		}else	if(e.getActionCommand().equals(Const.menuUndoString)){
			undoProcess();

		}else	if(e.getActionCommand().equals(Const.menuTalvanorUpdateString)){
			// The Japanese words passed here are the operation codes that talvanorLayerUpdate
			// compares against.
			talvanorLayerUpdate("変更");

		}else	if(e.getActionCommand().equals(Const.menuTalvanorDeleteString)){
			talvanorLayerUpdate("削除");

		}else	if(e.getActionCommand().equals(Const.menuBrowserString))	{
			execBrowser();

		}else	if(e.getActionCommand().equals(Const.menuVersionString))	{
			showVersion();

		}
	}
	
	//	新規レシピファイル作成
	private void newTalvanorFile()
	{
		//	編集中の場合確認
		if (talvanorManager != null && talvanorManager.isApplied()){
			// Asks only when the current manager reports unsaved edits; answering Cancel keeps
			// everything as it was.
			DialogOkCancel dialog = new DialogOkCancel(this, "レシピファイルの新規作成",true,
					"レシピは編集途中です。破棄してよろしいですか？");
			dialog.show();
			if( !dialog.isApplied() )
				return;
		}
		
		//	キャンセル時は現在のレシピに戻す
		TalvanorManager oldManager = talvanorManager;
		// All three references are kept together, because the new Linkage and Environment are
		// derived from the new manager and must not be paired with the old one.
		Linkage oldLinkage = linkage;
		Environment oldEnv = env;

		//	レシピマネージャクリア
		talvanorManager = new TalvanorManager("",true);
		
		//	リンケージ初期化
		linkage = new Linkage(talvanorManager,talvanorManager.getFunctionManager(),
				maxLogReadCount,charCode);
		
		//	ログファイルリモートフラグ設定
		if( ftpParmFileName.equals("") )
			linkage.setLogFileRemoteFlag(false);
		else
			linkage.setLogFileRemoteFlag(true);

		//	Environment取得
		env = talvanorManager.getEnvironment();

		//	基本情報設定
		char maskChar1 = ' ';
		char maskChar2 = ' ';
		String memo="";
		// The dialog's result is read right after construction; if it is not accepted, the old
		// manager, linkage and environment are put back.
		BasicConfigurationDialog basicConfigurationDialog = new BasicConfigurationDialog(this,talvanorManager);
		if( basicConfigurationDialog.isApplied() ){
			memo = basicConfigurationDialog.getMemo();
			maskChar1 = basicConfigurationDialog.getMaskChar1();
			maskChar2 = basicConfigurationDialog.getMaskChar2();
		} else {
			talvanorManager = oldManager;	linkage = oldLinkage;	env = oldEnv;
			return;
		}
		
		// Layer names come from the freshly created manager, so a new recipe's first layer can
		// only pick parents that it already defines.
		String []layerNames = talvanorManager.getLayerNames();
		LayerDialog layerDialog =new LayerDialog(this,layerNames,linkage);
		if( !layerDialog.isApplyed() ){
			talvanorManager = oldManager;	linkage = oldLinkage;	env = oldEnv;
			return;
		}

		// Memo and mask characters are stored only after both dialogs were accepted, and the old
		// tabs are removed only at this point.
		talvanorManager.setMemo(memo);
		talvanorManager.setMaskChar(maskChar1,maskChar2);
		fileDir = "";
		fileName = "無題.xml";
		layerPanels.removeAll();
		TalvanorDefine newLayer = new TalvanorDefine(layerDialog.getTalvanorType(),
				layerDialog.getLayerName(),env);
		newLayer.setParentName(layerDialog.getParentLayerName());
		// addLayer returns an empty string on success, otherwise an error text that is shown to
		// the user.
		String msg = talvanorManager.addLayer(newLayer);
		if( msg.equals("") ){
			LayerPanel rootLayerPanel = new LayerPanel(this,linkage,layerPanels.getWidth(),
					layerPanels.getHeight(),newLayer);
			rootLayerPanel.setListener(this);
			String nm = String.format("%s(%s)",newLayer.getName(),newLayer.getTypeName());
			layerPanels.add(nm,rootLayerPanel);
		}else{
			DialogOk dialogOk = new DialogOk(this, "新規レシピ構築エラー", true, msg );
			dialogOk.show(); 
		}
		miSetting.setEnabled(true);
		miNewLayer.setEnabled(true);
		miLogRead.setEnabled(true);
		miSaveAsNew.setEnabled(true);
		miUndo.setEnabled(false);
		//	レシピ適用フラグON
		applied = true;
		// The first tab is registered with the new linkage as the active tab at index 0.
		if( layerPanels.getTabCount() > 0 ){
			String tabName = layerPanels.getTitleAt(0);
			linkage.changeTab(tabName,0);
		}
		
		editTitle();
		messageLbl.setText("新規レシピ作成");
	}

	//	基本情報設定処理
	private void basicConfigurationSetting()
	{
		//	基本情報設定
		BasicConfigurationDialog basicConfigurationDialog = new BasicConfigurationDialog(this,talvanorManager);
		// Changing the mask characters alters what every panel shows, so all tabs are rebuilt and
		// the previously selected index is selected again.
		if( basicConfigurationDialog.isApplied() ){
			talvanorManager.setMemo(basicConfigurationDialog.getMemo());
			talvanorManager.setMaskChar(basicConfigurationDialog.getMaskChar1(), basicConfigurationDialog.getMaskChar2());
			applied = true;
			// Records an undo history entry before the rebuild, so Undo returns to the state
			// before these settings.
			talvanorChanged(false);
			
			//	変更後のパターンを表示し直す
			int idx = layerPanels.getSelectedIndex();
			createLayerPanels();
			layerPanels.setSelectedIndex(idx);
		}

	}

	
	//	新規レシピ層作成処理
	private void newTalvanorLayer()
	{
		//	親候補となるLayer名収集(種別1～3)
		ArrayList<String> wks = new ArrayList<String>();
		// Only segment, line and edit layers are offered as parents; other layer types never get
		// children from this dialog.
		for(int i=0;i<talvanorManager.getSize();i++){
			if( talvanorManager.getTalvanor(i).getType() == TalvanorDefine.typeSegment ||
				talvanorManager.getTalvanor(i).getType() == TalvanorDefine.typeLine ||
				talvanorManager.getTalvanor(i).getType() == TalvanorDefine.typeEdit
				)
				wks.add(talvanorManager.getTalvanor(i).getName());
		}
		String []layerNames = wks.toArray(new String[wks.size()]);
		LayerDialog layerDialog =new LayerDialog(this,layerNames,linkage);
		if( !layerDialog.isApplyed() )
			return;

		TalvanorDefine newLayer = new TalvanorDefine(layerDialog.getTalvanorType(),
										layerDialog.getLayerName(),env);
		newLayer.setParentName(layerDialog.getParentLayerName());
		String msg = talvanorManager.addLayer(newLayer);
		if( msg.equals("") ){
			LayerPanel layerPanel = new LayerPanel(this,linkage,layerPanels.getWidth(),layerPanels.getHeight(),
																								newLayer);
			layerPanel.setListener(this);
			String nm = String.format("%s(%s)",newLayer.getName(),newLayer.getTypeName());
			layerPanels.add(nm,layerPanel);
			//	親レシピ層へ関連付け
			if( !layerPanel.getParentName().equals("") ){
				// Finds the parent tab by name and attaches the new panel to it; only the first
				// tab with that name is used.
				for(int i=0;i<layerPanels.getComponentCount();i++){
					LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(i);
					if( lp.getLayer().getName().equals(newLayer.getParentName()) ){
						lp.addRelationPanel(layerPanel);
						
						//	親のログをコピー
						ArrayList<LogData> logDataParent = lp.getLogDatas();
						// The child takes a copy of its parent's log data only when the parent
						// already holds some.
						if( logDataParent.size() > 0 ){
							layerPanel.setLogDatas(logDataParent);
						}
						
						break;
					}
				}
			}else{
				//	ルートの場合親が存在しないため
				//  読込済みのログデータを設定
				ArrayList<LogData> logDatas = new ArrayList<LogData>();
				// A root layer gets the whole logs list as a single range from index 0 to size-1;
				// with no log read yet, that range is 0 to -1.
				LogData logData = new LogData(logs,0,logs.size()-1);
				logDatas.add(logData);
				layerPanel.setLogDatas(logDatas);
			}
			//	レシピ層変更を表の状態にも反映
			talvanorChanged(false);
			//	新規レシピ層を選択状態にする
			layerPanels.setSelectedIndex(layerPanels.getTabCount()-1);
			// Marks the frame as edited, which makes editTitle add "*".
			applied = true;
			messageLbl.setText("");
		}else{
			DialogOk dialogOk = new DialogOk(this, "新規レシピ構築エラー", true, msg );
			dialogOk.show(); 
		}
	}
	
	//	レシピファイル読込処理
	private void readTalvanorFile()
	{
		//	編集中の場合確認
		if (talvanorManager != null && talvanorManager.isApplied()){
			DialogOkCancel dialog = new DialogOkCancel(this, "レシピファイル読込",true,
					"レシピは編集途中です。破棄してよろしいですか？");
			dialog.show();
			if( !dialog.isApplied() )
				return;
		}

		FileDialog fDialog = new FileDialog(this,"レシピファイル読込",FileDialog.LOAD);
		if( !fileDir.equals("") )
			fDialog.setDirectory(fileDir);
		fDialog.setVisible(true);
        // getFile returns null when the user cancels the dialog.
        if(fDialog.getFile() == null) return;

        //	レシピをXMLから読み込む
        TalvanorManager rm = new TalvanorManager(fDialog.getDirectory() + fDialog.getFile(),false);
        // The false flag makes the constructor parse the XML file; a non-empty message means
        // failure, and the current recipe, paths and tabs stay as they are.
        String msg = rm.getMessage();
        if( !msg.equals("") ){
        	DialogOk dialogOk = new DialogOk(this, "レシピファイル解析エラー", true, msg );
        	dialogOk.setVisible(true); 
			return;
        }
        // Paths, manager, environment and linkage are replaced only after a successful parse.
        fileDir = fDialog.getDirectory();
        fileName = fDialog.getFile();
        talvanorManager = rm;
        env = rm.getEnvironment();
        linkage = new Linkage(talvanorManager,talvanorManager.getFunctionManager(),
        										maxLogReadCount,charCode);
        
		//	ログファイルリモートフラグ設定
		if( ftpParmFileName.equals("") )
			linkage.setLogFileRemoteFlag(false);
		else
			linkage.setLogFileRemoteFlag(true);
        
        // A log file that was read earlier is given to the new linkage as well.
        if( !logFileName.equals("") )
        	linkage.setLogFileName(logFileName);
        
        //	LayerPanels作成
        createLayerPanels();
        
        miSetting.setEnabled(true);
        miNewLayer.setEnabled(true);
        miSave.setEnabled(false);
        miLogRead.setEnabled(true);
        miSaveAsNew.setEnabled(true);
        // A recipe just read from disk counts as unedited, so Save stays disabled until a change
        // arrives through talvanorChanged.
        applied = false;
        if( layerPanels.getTabCount() > 0 ){
			String tabName = layerPanels.getTitleAt(0);
			linkage.changeTab(tabName,0);
        }
        //	ログがすでに読込済みの場合、全てのレシピ層に表示する
		if( logs.size() > 0 ){
			// Fills the new tabs with the log lines that were already read.
			reflectionLayerPanel();
		}
		miUndo.setEnabled(false);
		
		editTitle();
		messageLbl.setText("レシピファイルを読込ました");
}
	
	//	XMLレシピファイル保存処理
	private void saveTalvanorFile(String dir,String fName)
	{
		//	レシピをXMLに書き込む
		String msg = talvanorManager.writeXML(fileDir + fileName);
		// writeXML returns an empty string on success; on failure the flags, titles and Save item
		// stay unchanged.
		if( !msg.equals("") ){
			System.err.println("レシピXMLファイル保存エラー!! " + msg );
        	DialogOk dialog = new DialogOk(this, "レシピXMLファイル保存", true, msg );
        	dialog.show(); 
			return;
		}
	     
        //	レシピ未適用状態にする
		applied = false;

	     //	表の変更を表示上に反映
		editTabTitle();
		// Called after editTabTitle so the frame title reflects the cleared applied flag.
		editTitle();
		miSave.setEnabled(false);
		messageLbl.setText("レシピファイルを保存しました");
	}
	
	//	レシピファイル別名保存処理
	private void saveTalvanorFileAsNew()
	{
		FileDialog fDialog = new FileDialog(this,"レシピXMLファイル別名保存",FileDialog.SAVE);
		if( !fileDir.equals("") )
			fDialog.setDirectory(fileDir);
		fDialog.setVisible(true);
        // On cancel nothing changes; otherwise the chosen directory and name become the current
        // recipe path.
        if(fDialog.getFile() == null) return;
        fileDir = fDialog.getDirectory();
        fileName = fDialog.getFile();
        String msg = talvanorManager.writeXML(fileDir + fileName);
		if( !msg.equals("") ){
			System.err.println("レシピXMLファイル保存エラー!! " + msg );
        	DialogOk dialog = new DialogOk(this, "レシピXMLファイル保存", true, msg );
        	dialog.setVisible(true);
			return;
		}
		//	レシピ未適用状態にする
		applied = false;

		//	表の変更を表示上に反映
		editTabTitle();
		editTitle();
		messageLbl.setText("レシピファイルを別名で保存しました");
	}
	
	//	ログファイル読込
	private void readLogFile()
	{ 
		// Shows the dialog again; a cancelled dialog leaves the current logs and panels as they
		// are.
		md.setVisible(true);
		if(!md.isApplied())
			return ;
		
		logFileDir = md.getDirectory();
		logFileName = md.getFileName();
		// The linkage is given the name before reading starts.
		linkage.setLogFileName(logFileName);
		String message="";
		
		//	ログ読み込み件数
		int readCnt = 0;
		//	ログ読み込み中断フラグ
		boolean readInterrupt = false;

		// The previous lines are discarded before the new file is read.
		logs.clear();
		String filePath="";
		// For a remote file the log is first downloaded to Const.tempFileName, and that local copy
		// is then read the same way as a local file.
		if( md.isRemote() ){
			filePath = Const.tempFileName;
			FtpDriver driver = new FtpDriver(ftpParmFileName);
			try{
				//	ログイン
				int code = driver.login();
				// A negative code from login is treated as a failed login.
				if( code < 0 ){
					message = "FTPログイン失敗 " + driver.getMessage();
					System.err.println(message);
				}else{
					//	指定ログファイルが有るのか存在チェック
					FTPFile file = driver.getFileInfo(logFileName);
					// A null file entry means the name does not exist on the server, so no
					// download is tried.
					if( file == null ){
						message = "指定ログファイルが見つからない";
					}else	if( !driver.receive(logFileName, filePath) ){
						message = driver.getMessage();
						System.err.println(message);
					}
				}
			}catch(Exception e){
				message = e.toString();
				System.err.println(message);
			}finally{
				// The FTP connection is closed on every path, including failed logins and
				// exceptions.
				driver.close();
			}
			
			// Any message set during the FTP steps stops the read before the file is opened.
			if( !message.equals("") ){
				System.err.println("ログファイル受信エラー!! " + message );
				DialogOk dialog = new DialogOk(this, "ログファイル読込", true,
												"ログファイル受信エラー" + message );
				dialog.setVisible(true);
				return;
			}
		}else{
			filePath = logFileName;
		}
		try{
			//	ログファイルを読み込んでArrayListに格納
			File file = new File(filePath);
			try(FileInputStream fis = new FileInputStream(file)){
				InputStreamReader isr = new InputStreamReader(fis,charCode);
				BufferedReader br = new BufferedReader(isr);
				String buff="";
				while((buff = br.readLine()) != null){
					//	ログ読み込み最大件数制限
					if( readCnt++ >= maxLogReadCount ){
						readInterrupt = true;
						break;
					}
					logs.add(buff);
				}
				// Closing the BufferedReader also closes the reader and stream beneath it;
				// try-with-resources closes the stream as well.
				br.close();
			}
			messageLbl.setText("ログファイル読込ました");
		}catch(IOException e){
			System.err.println("ログファイル読込エラー!! " + e );
			DialogOk dialog = new DialogOk(this, "ログファイル読込", true,
												"ログファイル読込エラー" + e );
			dialog.show();
			return;
		}
		
		//	全てのレシピ層に表示する
		reflectionLayerPanel();
		// Find is enabled only here, so searching is possible only after a log has been read.
		miFind.setEnabled(true);
		editTitle();
		// Tells the user that only the first maxLogReadCount lines were kept.
		if( readInterrupt ){
			DialogOk dialog = new DialogOk(this, "ログファイル読込", true, 
					String.format("ログファイル先頭%d件のみ読込",maxLogReadCount ) );
			dialog.setVisible(true); 
		}
		//	レシピのディレクトリが未設定なら、ログファイルのディレクトリを使用
		if( fileDir.equals("") )
			fileDir = logFileDir + File.separator;
		messageLbl.setText("ログファイル取込み完了しました");
	}
	
	//	レシピ層の編集処理
	private void talvanorLayerUpdate(String ope)
	{
		//	対象のレシピ情報取得
		TalvanorDefine layer = talvanorManager.getTalvanor(operationTabIndex);

		//	子レシピのレシピ名を取得
		String []childNames = talvanorManager.getRelationLayerNames(layer.getName());

		// operationTabIndex comes from the last right-click, and is used as an index into the
		// manager on the assumption that tab order matches manager order.
		LayerUpdateDialog dialog = new LayerUpdateDialog(this,ope,layer,talvanorManager,childNames);
		if( !dialog.isApplyed() )
			return;
		
		//	変更時は名前変更、削除時はレシピ削除
		if( ope.equals("変更")){
			// Renaming changes the layer object in place, so the panel that holds it shows the new
			// name.
			layer.setName(dialog.getLayerName());
		}else{
			// Deletion removes the layer whose name the dialog returns.
			talvanorManager.removeTalvanor(dialog.getLayerName());
		}

		//	表示更新
		for(int i=0;i<layerPanels.getTabCount();i++){
			// After a rename, children whose parent name equals the new name rebuild their parent
			// label; after a delete, only the first tab with the deleted name is removed.
			LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(i);
			if( ope.equals("変更") ){
				//	親名修正のLayerPanel再編集
				if( lp.getParentName().equals(layer.getName()) )
					lp.reeditParentName();
			}else{
				//	削除選択された表を削除
				if( lp.getLayerName().equals(layer.getName()) ) {
					layerPanels.remove(i);
					break;
				}
			}
		}
		//	レシピ層編集内容を表の状態にも反映
		talvanorChanged(false);
		// Set after talvanorChanged, so the next editTitle call shows the frame as edited.
		applied = true;
	}
	
	//	検索処理
	private void findProcess()
	{
		// env is passed on each call because it is replaced whenever a recipe is created or read.
		findDialog.dialogShow(env);
	}
	
	//	元に戻す
	private void undoProcess()
	{
		//	選択されているアクティブ層を退避しておく
		String layerName = linkage.getActiveLayerName();

		// Undo stays enabled only when undoTalvanor returns true.
		boolean flag = talvanorManager.undoTalvanor();
		if( flag )
			miUndo.setEnabled(true);
		else
			miUndo.setEnabled(false);
		//	LayerPanels作成
		createLayerPanels();
		//	選択されていたレシピ層(削除されている場合、先頭層)を再選択する
		int idx = -1;
		// Tabs are rebuilt by createLayerPanels, so the previously active layer is found again by
		// name, and tab 0 is used when it no longer exists.
		for(int i=0;i<layerPanels.getTabCount();i++){
			LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(i);
			if( lp.getLayerName().equals(layerName) ){
				idx = i;
				break;
			}
		}
		if( idx < 0)
			idx = 0;
		layerPanels.setSelectedIndex(idx);
	}
	
	//	プログラム終了
	private void closeFrame()
	{
		// Cancelling the confirmation is the only path that returns; all other paths end the
		// program.
		if( talvanorManager != null ){
			if( talvanorManager.isApplied() ){
				DialogOkCancel dialog = new DialogOkCancel(this, "プログラム終了確認",true,
						"レシピは編集途中です。破棄してよろしいですか？");
				dialog.setVisible(true);
				if( !dialog.isApplied() )
					return;
				System.exit(0);
			}
		}
		System.exit(0);
	}
	
	//	各レシピ層にLog検索結果表示
	private void reflectionLayerPanel()
	{
        // The wait cursor covers the loop, which can take time when many lines are handed to the
        // panels.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		for(int i=0;i<layerPanels.getTabCount();i++){
			LayerPanel layerPanel = (LayerPanel)layerPanels.getComponentAt(i);
			
			//	パネルのマスク文字表示を編集する
			layerPanel.editMaskCharLabel();
			
			//	ログをLayerPanelに格納
			TalvanorDefine layer = layerPanel.getLayer();
			messageLbl.setText(String.format("「%s」レシピ層に取込み中",layer.getName()));
			// A layer with an empty parent name is a root and receives the full logs list.
			if( layer.getParentName().equals("") ){
				//	Root層だけログデータ保存(他は親の値を設定するので)
				ArrayList<LogData> logDatas = new ArrayList<LogData>();
				LogData logData = new LogData(logs,0,logs.size()-1);
				logDatas.add(logData);
				layerPanel.setLogDatas(logDatas);
			}
		}

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	//	タイトルを変更する
	private void editTitle()
	{
		String title = String.format("LogProcessor Ver%s    ",Const.versionId);
		//	編集中の層があるか否かを調べる
		boolean chg = applied;
		// The frame counts as edited when the applied flag is set or when any panel reports edits.
		for(int i=0;i<layerPanels.getTabCount();i++){
			LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(i);
			if( lp != null ){
				if( lp.isApplied() )
					chg = true;
			}
		}
		if( chg )
			title += "*";
		// fileDir comes from FileDialog or has a separator appended, so it can be joined directly
		// with the file name.
		title += (fileDir + fileName);
		if( !logFileName.equals("") ){
			if( logFileDir.equals(fileDir) ){
				title += ("  LogFile:.." + logFileName);
			}else{
				title += ("  LogFile:" + logFileName);
			}
		}
		if( talvanorManager != null ){
			String memo = talvanorManager.getMemo();
			// Memos longer than 30 characters are cut to 30 plus "..", so a 45-character memo
			// shows as 32 characters; newlines become spaces because the title is one line.
			if( memo.length() > 30)
				memo = memo.substring(0,30) + "..";
			if( !memo.equals("") ){
				//	改行対処
				String memo2 = memo.replace("\n", " ");
				title += "  Memo:" + memo2;
			}
		}
		setTitle(title);
	}
	
	//	レシピ層パネル(タブ)作成
	private void createLayerPanels()
	{
		//	表初期化
		layerPanels.removeAll();

		//	TalvanorDefine毎にタブ設定
		for(int i=0;i<talvanorManager.getSize();i++){
			// Tabs are built in manager order, and a parent is searched only among tabs already
			// added, so a child is attached only when its parent comes earlier in the manager.
			TalvanorDefine rd = talvanorManager.getTalvanor(i);
			LayerPanel lp = new LayerPanel(this,linkage,layerPanels.getWidth(),layerPanels.getHeight(),rd);
			lp.setListener(this);
			//	親レシピ層がある場合は親レシピにレシピ層を関係付け
			for( int j=0;j<layerPanels.getTabCount();j++ ){
				LayerPanel layerPanel = (LayerPanel)layerPanels.getComponentAt(j);
				if( layerPanel.getLayer().getName().equals( rd.getParentName() ) ) {
					layerPanel.addRelationPanel(lp);
					break; 
				}
			}
			//	未適用を表す*をタブタイトルに設定
			String flag = "";
			// The "*" prefix marks a layer with pending edits.
			if( rd.isApplied() )
				flag = "*";
			String tabName = String.format("%s%s(%s)",flag,rd.getName(),rd.getTypeName());
			layerPanels.add(tabName,lp);

		}
		
		//	ログがすでに読込済みの場合、全てのレシピ層に表示する
		if( logs.size() > 0 ){
			// Rebuilt panels start without data, so already-read lines are given to them again.
			reflectionLayerPanel();
		}
	}
	
    //	レシピ変更時のタブタイトル+XML保存有効化
    public void talvanorChanged(boolean needEditLogData)
    {
    	//	元に戻す用に履歴を保存
    	talvanorManager.addHistory();
    	//	タブタイトル
		editTabTitle();
		
		// Any change reported by a panel or by the dialogs here makes Save and Undo available.
		miSave.setEnabled(true);
		miUndo.setEnabled(true);
		editTitle();
    }
    
    /**
     * Refreshes only the tab titles and keeps the existing panels and their log data, unlike
     * createLayerPanels.
     */
    private void editTabTitle()
    {
		for(int i=0;i<layerPanels.getTabCount();i++){
			LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(i);

			//	未適用を表す*をタブタイトルに設定
			String flag = "";
			if( lp.isApplied() )
				flag = "*";
			// Same title format as createLayerPanels: an optional "*", the layer name, then the
			// type in parentheses.
			String tabName = String.format("%s%s(%s)",flag,lp.getLayerName(),lp.getTypeName());
			layerPanels.setTitleAt(i,tabName);
		}
    }
	
	//	タブ(LayerPanel)が選択された
	public void stateChanged(ChangeEvent e) {
		// The index is -1 when the pane has no tabs, for example during removeAll.
		int idx = layerPanels.getSelectedIndex();
		if( idx < 0 )
			return;
		LayerPanel lp = (LayerPanel)layerPanels.getComponentAt(idx);
		String name = lp.getLayerName();
		// The linkage can refuse a switch; the selection then goes back to its active tab, which
		// fires this listener once more with that index.
		boolean flag = linkage.changeTab(name,idx);
		if( !flag ){
			//	切り替え不可の場合は、リンケージ上のactiveのindexに戻す
			layerPanels.setSelectedIndex(linkage.getActiveTabIndex());
		}
	}

	//	ブラウザ起動
	private void execBrowser()
	{
		Desktop desktop = Desktop.getDesktop();
		// Failures to open the help page are shown in a dialog instead of being thrown.
		try{
			//	デフォルトのブラウザで開く
			desktop.browse(new URI("http://www.helpsite.example/logprocessor/logprocessor.php"));
		}catch(Exception e){
        	DialogOk dialog = new DialogOk(this, "ヘルプSite展開", true, 
        			String.format("Browser起動エラー %s",e.toString() ) );
        	dialog.setVisible(true); 
		}
	}
	
	//	起動時引数処理
	private void acceptArgs(String[] args)
	{
		// Each argument has the form key=value and is split on "="; for "CharCode=UTF-8", array[0]
		// is "CharCode" and array[1] is "UTF-8". An argument without "=" ends the program with -1.
		for(int i=0;i<args.length;i++){
			String []array = args[i].split("=");
			if( array.length < 2 ){
				System.err.printf("引数形式の誤り キーワード=値　の形式で指定(%s)\n",args[i]);
				System.exit(-1);
			}

			// Only SJIS, MS932 and UTF-8 are accepted as the log file encoding; anything else ends
			// the program.
			if( array[0].equals("CharCode") ){
				charCode = array[1];
				if( !charCode.equals("SJIS")  && 
					!charCode.equals("MS932") && 
					!charCode.equals("UTF-8") 
				){
					System.err.printf("引数（文字コード）エラー 未対応の文字コード(%s)\n", args[i]);
					System.exit(-1);
				}
			}else	if( array[0].equals("LogMax") ){
				try{
					// A non-numeric LogMax value ends the program with -1.
					maxLogReadCount = Integer.parseInt(array[1]);
				}catch( NumberFormatException e ){
					System.err.printf("引数（ログ最大読込件数）数値変換エラー (%s)\n", args[i]);
					System.exit(-1);
				}
			}else	if( array[0].equals("FtpParm") ){
				ftpParmFileName = array[1];
			}else{
				// Unknown keys are only printed, and start-up continues.
				System.out.printf("未定義の引数を発見 (%s)\n", args[i]);
				
			}
		}
	}
	
	//	バージョン情報表示
	private void showVersion()
	{
		DialogOk dialog = new DialogOk(this, "バージョン情報", true, 
				String.format("LogProcessor Ver%s ",Const.versionId) );
		dialog.setVisible(true); 	
	}
	public void mouseClicked(MouseEvent e) {
		// Only a right-click (BUTTON3) opens the popup.
		if( e.getButton() != MouseEvent.BUTTON3 )
			return;
		//	右ボタンクリック位置タブNo(インデックス)取得
		int idx = layerPanels.indexAtLocation(e.getX(), e.getY());
		if( idx < 0)
			return;
		// Kept for talvanorLayerUpdate, which runs later when a popup item is chosen.
		operationTabIndex = idx;
		
		//	ポップアップメニュー
		JPopupMenu menu = new JPopupMenu();
		// New items are made on each click; their labels match the commands that actionPerformed
		// turns into the rename and delete operations.
		JMenuItem miUpdate = new JMenuItem(Const.menuTalvanorUpdateString);
        JMenuItem miDelete = new JMenuItem(Const.menuTalvanorDeleteString);
        miUpdate.addActionListener(this);
    	miDelete.addActionListener(this);
        menu.add(miUpdate);
        menu.add(miDelete);
        menu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The remaining MouseListener methods are required by the interface and have no effect.
	 */
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
