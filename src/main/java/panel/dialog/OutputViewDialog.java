/*
 * Shows the result data for one recipe layer in a non-modal window that fills the usable desktop
 * area minus a margin, with a bar holding the layer name, a search button and a close button. The
 * layer's type picks the body: a log view panel for typeSegment, otherwise an edit view panel
 * marked as a result view. Both get the same log data list, and only one is created, so the other
 * reference stays null. Both references go to Find2Dialog, and the dialog shows itself at the end
 * of the constructor.
 */
package panel.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import main.Const;
import main.Linkage;
import main.LogData;

import panel.sub.EditViewPanel;
import panel.sub.LogViewPanel;

import talvanor.TalvanorDefine;

public class OutputViewDialog extends JDialog
implements ActionListener {

	// 親フレーム
	private JFrame owner;

	// 表示するレイヤ
	private TalvanorDefine layer;

	// ログ表示パネル
	private LogViewPanel logViewPanel = null;

	// 値表示パネル
	private EditViewPanel editViewPanel = null;

	// データ検索ダイアログ
	private Find2Dialog findDialog;

	// データ検索ボタン
	private JButton findBtn;

	// 閉じるボタン
	private JButton closeBtn;

	// 表示領域サイズ
	private int dispX = 0;
	private int dispY = 0;

	/**
	 *　コンストラクタ
	 * @param owner - 親フレーム
	 * @param layer - 表示対象レイヤ
	 * @param logDatas - ログデータリスト
	 * @param linkage - 共通データ
	 */
	public OutputViewDialog(JFrame owner, TalvanorDefine layer,
	ArrayList<LogData> logDatas, Linkage linkage) {

		super(owner, "出力結果表示", false);

		this.owner = owner;
		this.layer = layer;

		// 解像度を取得
		GraphicsEnvironment systemEnv =
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle desktopBounds = systemEnv.getMaximumWindowBounds();
		// Leaves a margin on the window: for usable bounds of 1920x1040, dispX is 1880 and dispY
		// is 1000, and setBounds at (20,20) then leaves 20 pixels on each side.
		dispX = desktopBounds.width - 40;
		dispY = desktopBounds.height - 40;

		// 領域設定
		setLayout(new FlowLayout());
		setBounds(20, 20, dispX, dispY);

		// レイヤ名、データ検索ボタン、閉じるボタン
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panel1);
		panel1.setPreferredSize(new Dimension(dispX - 40, 30));

		// レイヤ名を表示
		JLabel layerNameLbl = new JLabel("レシピ層名：" + layer.getName());
		panel1.add(layerNameLbl);
		// The label is 200 pixels narrower than the top bar, which leaves room for the two
		// 80-pixel buttons and the FlowLayout gaps.
		layerNameLbl.setPreferredSize(new Dimension(dispX - 240, 26));
		layerNameLbl.setForeground(Const.guidanceColor);

		// データ検索ボタン
		findBtn = new JButton("検索");
		panel1.add(findBtn);
		findBtn.setPreferredSize(new Dimension(80, 20));
		findBtn.setEnabled(true);
		findBtn.setFont(Const.smallFont);
		findBtn.addActionListener(this);

		// 閉じるボタン
		closeBtn = new JButton("閉じる");
		panel1.add(closeBtn);
		closeBtn.setPreferredSize(new Dimension(80, 20));
		closeBtn.setEnabled(true);
		closeBtn.setFont(Const.smallFont);
		closeBtn.addActionListener(this);

		// レイヤ種別に応じて表示内容を初期化
		// ログ層
		if (layer.getType() == TalvanorDefine.typeSegment) {
			// A height of dispY - 80 leaves space for the 30-pixel top bar and the layout gaps
			// above and below it.
			logViewPanel = new LogViewPanel(
					owner, dispX - 40, dispY - 80, layer, linkage);
			logViewPanel.setLogDatas(logDatas);
			add(logViewPanel);
			logViewPanel.setBorder(Const.borderLine1);
		}
		// 編集層
		else {
			editViewPanel = new EditViewPanel(
					owner, dispX - 40, dispY -80, layer);
			// The result-view flag is set before setLogDatas, so it is already in place when the
			// data is loaded.
			editViewPanel.resultView = true;
			editViewPanel.setLogDatas(logDatas);
			add(editViewPanel);
			editViewPanel.setBorder(Const.borderLine1);
		}

		// データ検索ダイアログ
		findDialog = new Find2Dialog(
				owner, logViewPanel, editViewPanel);

		// The third super argument is false, so the window is not modal and the constructor
		// returns as soon as it is shown.
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		// 閉じるボタン
		if (obj.equals(closeBtn)) {
			// The window is hidden but not disposed, so this instance and its panels keep their
			// state.
			setVisible(false);
		}
		// データ検索ボタン
		else if (obj.equals(findBtn)) {
			// The layer's environment is passed again on each click, so the search dialog gets it
			// every time it opens.
			findDialog.dialogShow(layer.getEnvironment());
		}
	}

}
