/*
 * Sets up and runs the export of the selected layer's result, choosing whether output is created,
 * whether it gets a header line, and its delimiter. Each check box and radio button writes
 * straight into the layer's OutputDefine and then calls the listener given to setListener.
 * setLogDatas supplies the current data and the short file name, and enables the buttons when
 * there is data. Both buttons rebuild the full result with makePerfectLogDatas: the log file is
 * re-read and every layer from the root down to this one is applied. The output button then writes
 * that result through OutputDefine, and the view button shows it in OutputViewDialog.
 */
package panel.sub;

import common.ContainerDesign;
import common.DialogOk;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import main.Const;
import main.Linkage;
import main.LogData;
import main.TalvanorChangedListener;

import panel.dialog.OutputViewDialog;

import talvanor.OutputDefine;
import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

public class OutputPanel extends JPanel implements ActionListener {
	private JFrame owner;
	private Linkage linkage;
	private TalvanorDefine layer;

	private JCheckBox createCheck, headerCheck;
	private JLabel outFileLbl;
	private JRadioButton tabRBtn, commaRBtn, spaceRBtn;
	private JButton outBtn, viewBtn;

	/**
	 * Null until setLogDatas is called. It decides whether the buttons are enabled and gates
	 * outputProcess, but the exported rows are always rebuilt from the file.
	 */
	private ArrayList<LogData> logDatas = null;
	private TalvanorChangedListener talvanorChangedListener = null;

	private int dispX, dispY;
	private static int rowHeight = 20;
	
	/** out puts of dat infomation */
	public OutputPanel(JFrame owner, Linkage linkage, int dispX, int dispY, TalvanorDefine layer) {
		this.owner = owner;
		this.linkage = linkage;
		this.layer = layer;
		// The panel is 20 pixels smaller than the given area, and the inner row is smaller again.
		this.dispX = dispX - 20;
		this.dispY = dispY - 20;

		/* 編集結果書き出し */
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setPreferredSize(new Dimension(this.dispX, this.dispY));

		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panel1);
		panel1.setPreferredSize(new Dimension(this.dispX - 10, this.dispY - 20));

		JLabel titleLbl = new JLabel("編集結果書出  ");
		panel1.add(titleLbl);
		titleLbl.setForeground(Const.guidanceColor);

		/* 書き出しファイル名生成 */
		outFileLbl = new JLabel("");
		panel1.add(outFileLbl);
		outFileLbl.setForeground(Const.textColor);
		outFileLbl.setFont(Const.smallFont);
		outFileLbl.setPreferredSize(new Dimension(200, rowHeight));

		/* 作成します 見出し行 出力 */
		ContainerDesign.fillInFiller(panel1);
		createCheck = new JCheckBox("作成");
		panel1.add(createCheck);
		createCheck.addActionListener(this);
		headerCheck = new JCheckBox("見出し行");
		panel1.add(headerCheck);
		headerCheck.addActionListener(this);

		JLabel filler1 = new JLabel("");
		filler1.setPreferredSize(new Dimension(40, rowHeight));
		panel1.add(filler1);

		outBtn = new JButton("出力");
		panel1.add(outBtn);
		// Both buttons start disabled; editPanel enables them once logDatas is non-empty.
		outBtn.setEnabled(false);
		outBtn.setFont(Const.smallFont);
		outBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				outputProcess();
			}
		});

		viewBtn = new JButton("表示");
		panel1.add(viewBtn);
		viewBtn.setEnabled(false);
		viewBtn.setFont(Const.smallFont);
		viewBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<LogData> lds = makePerfectLogDatas();
				if (lds == null) {return;}
				new OutputViewDialog(owner, layer, lds, linkage);
			}
		});

		/* 区切記号 */
		ContainerDesign.fillInFiller(panel1);
		JLabel tabLbl = new JLabel("区切記号    ");
		panel1.add(tabLbl);
		tabLbl.setForeground(Const.guidanceColor);
		tabRBtn = new JRadioButton("タブ");
		commaRBtn = new JRadioButton("カンマ");
		spaceRBtn = new JRadioButton("スペース");
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(tabRBtn); buttonGroup.add(commaRBtn); buttonGroup.add(spaceRBtn);
		panel1.add(tabRBtn); panel1.add(commaRBtn); panel1.add(spaceRBtn);
		tabRBtn.setEnabled(true);
		tabRBtn.addActionListener(this);
		commaRBtn.addActionListener(this);
		spaceRBtn.addActionListener(this);

		/* 初期表示 */
		editPanel();
	}

	/**
	 * Returns before touching the buttons when the layer has no OutputDefine. A delimiter other
	 * than tab, comma or space leaves the radio buttons as they were.
	 */
	public void editPanel() {
		OutputDefine output = layer.getOutput();
		if (output == null) {return;}
		createCheck.setSelected(output.isCreate());
		// Only edit layers offer the header and delimiter choices; every other type disables those
		// controls.
		if (layer.getType() == TalvanorDefine.typeEdit) {
			headerCheck.setSelected(output.isHeader());
			char tbc = output.getTabChar();
			switch (tbc) {
				case '\t':
					tabRBtn.setSelected(true);
					break;
				case ',':
					commaRBtn.setSelected(true);
					break;
				case ' ':
					spaceRBtn.setSelected(true);
					break;
			}
		} else {
			headerCheck.setEnabled(false);
			tabRBtn.setEnabled(false);
			commaRBtn.setEnabled(false);
			spaceRBtn.setEnabled(false);
		}

		if (logDatas != null && logDatas.size() > 0) {
			outBtn.setEnabled(true);
			viewBtn.setEnabled(true);
		} else {
			outBtn.setEnabled(false);
			viewBtn.setEnabled(false);
		}
	}

	/**
	 * With separator '/', log file "/var/log/app.log", layer name "L1" and an edit layer: sep=9
	 * and wks=["app","log"], so wks[0] becomes "/var/log/app". isAll gives "/var/log/app_L1.csv",
	 * and otherwise the result is "app_L1.csv". Other layer types get ".txt".
	 */
	private String editFileName(boolean isAll) {
		/* return astr: 出力ファイル名 */
		/* isAll: フォルダも編集する */
		String logFileName = linkage.getLogFileName();
		if (logFileName.equals("")) {return "";}	// Logファイル未読込
		int sep = logFileName.lastIndexOf(File.separatorChar) + 1;	// フォルダ名は分割しない
		// The lookahead splits only at the last dot, and limit -1 keeps an empty extension, so
		// "a." gives ["a",""]. A name without a dot gives one element: the error dialog is shown,
		// and the whole name is then used as the base.
		String[] wks = logFileName.substring(sep).split("[.](?=[^.]*$)", -1);	// 最後の「.」で拡張子を分ける
		if (wks.length != 2) {
			DialogOk dialog = new DialogOk(owner, "出力ファイル書込み", true, "出力ファイル名生成エラー");
			dialog.setVisible(true);
		}
		wks[0] = logFileName.substring(0, sep) + wks[0];
		String ans = "";
		String fType = ".csv";
		if (layer.getType() != TalvanorDefine.typeEdit) {
			fType = ".txt";
		}
		if (isAll == false) {
			int n = 0;
			// Scans back to the last separator so that only the base name, without its folder,
			// goes into the label.
			for (int i = wks[0].length()-1; i >= 0; i--) {
				if (wks[0].charAt(i) == File.separatorChar) {
					n = i+1;
					break;
				}
			}
			ans = wks[0].substring(n) + "_" + layer.getName() + fType;
			return ans;
		} else {
			ans = wks[0] + "_" + layer.getName() + fType;
			return ans;
		}
	}

	public void setLogDatas(ArrayList<LogData> logDatas) {
		/* 選択されたレイヤーのLogDataが変わりました ****************************/
		this.logDatas = logDatas;
		/* 出力ファイル名編集 */
		outFileLbl.setText(editFileName(false));
		editPanel();
	}

	/**
	 * Returns the record count from outputData. It returns 0 when no data was set and -1 when the
	 * rebuild failed, and a negative count from outputData is reported as an IO error.
	 */
	private int outputProcess() {
		/* return 書き込みレコード数 */
		if (logDatas == null) {return 0;}
		/* 出力ファイル名編集 */
		String fileName = editFileName(true);
		/* レイヤー構成のLogDatasを作る */
		ArrayList<LogData> lds = makePerfectLogDatas();
		if (lds == null) {return -1;}
		int rc = layer.getOutput().outputData(lds, fileName, linkage.getCodePage());
		String msg = "";
		if (rc < 0) {
			msg = "ファイル書込みＩＯエラー";
		} else {
			// %,d groups thousands, so 12345 is shown as "12,345".
			msg = String.format("出力ファイル%,d件 書込み完了", rc);
		}
		/* 動作報告 */
		DialogOk dialog = new DialogOk(owner, "出力ファイル書込み", true, msg);
		dialog.setVisible(true);
		return rc;
	}

	private ArrayList<LogData> makePerfectLogDatas() {
		/* 親の系統順 & 対象レイヤー */
		TalvanorManager rm = linkage.getTalvanorManager();
		ArrayList<TalvanorDefine> layers = new ArrayList<TalvanorDefine>();
		TalvanorDefine rd = layer;
		while (true) {
			// Inserting at the front leaves the chain root-first: edit layer E under line layer L
			// under segment layer S gives [S, L, E].
			layers.add(0, rd);
			if (rd.getParentName().equals("")) {break;}
			rd = rm.getTalvanor(rd.getParentName());
		}

		/* 親がLogFile --> 親に子を付ける */
		ArrayList<String> logs = new ArrayList<String>();
		try {
			/* ファイル読み込み */
			String fName = "";
			// For a remote log the local temporary copy is read instead of the named file.
			if (linkage.getLogFileRemoteFlag()) {
				fName = Const.tempFileName;
			} else {
				fName = linkage.getLogFileName();
			}
			File file = new File(fName);
			try (FileInputStream fis = new FileInputStream(file)) {
				InputStreamReader isr = new InputStreamReader(fis, linkage.getCodePage());
				BufferedReader br = new BufferedReader(isr);
				String buff = "";
				while((buff = br.readLine()) != null) {
					logs.add(buff);
				}
				br.close();
			}
		} catch (IOException e) {
			System.err.println("ログファイル読込エラー!! " + e);
			DialogOk dialog = new DialogOk(owner, "ＣＳＶ書込み", true, "ログファイル読込エラー" + e);
			dialog.setVisible(true);
			return null;
		}

		// The whole file becomes one LogData covering its first to its last line. Each layer in
		// root-first order then turns the current list into the next one.
		LogData logData = new LogData(logs, 0, logs.size() - 1);
		ArrayList<LogData> lds = new ArrayList<LogData>();
		lds.add(logData);
		TalvanorDefine childLayer;
		for (int i=0; i < layers.size(); i++) {
			childLayer = layers.get(i);
			// A layer of any other type leaves the list unchanged.
			switch (childLayer.getType()) {
				case TalvanorDefine.typeSegment:
					lds = childLayer.getSegment().createAppliedLogDatas(lds);
					break;
				case TalvanorDefine.typeLine:
					lds = childLayer.getLine().createAppliedLogDatas(lds);
					break;
				case TalvanorDefine.typeEdit:
					lds = childLayer.getEdit().createAppliedLogDatas(lds);
					break;
			}
		}
		return lds;
	}

	public void setListener(TalvanorChangedListener listener) {
		talvanorChangedListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		/* 作成 見出し行 区切記号(TAB,SPACE,COMMA) */
		Object obj = e.getSource();
		// Each control stores one setting in the layer's OutputDefine and then reports the change
		// with talvanorChanged(false), so setListener is expected to have been called before user
		// input.
		if (obj.equals(createCheck)) {
			layer.getOutput().setCreate(createCheck.isSelected());
			talvanorChangedListener.talvanorChanged(false);
		} else if (obj.equals(headerCheck)) {
			layer.getOutput().setHeader(headerCheck.isSelected());
			talvanorChangedListener.talvanorChanged(false);
		} else if (obj.equals(tabRBtn)) {
			layer.getOutput().setTabChar('\t');
			talvanorChangedListener.talvanorChanged(false);
		} else if (obj.equals(commaRBtn)) {
			layer.getOutput().setTabChar(',');
			talvanorChangedListener.talvanorChanged(false);
		} else if (obj.equals(spaceRBtn)) {
			layer.getOutput().setTabChar(' ');
			talvanorChangedListener.talvanorChanged(false);
		}
	}
}
