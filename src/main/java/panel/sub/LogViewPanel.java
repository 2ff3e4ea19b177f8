/*
 * Shows log segments as stacked LogViewEach panels in a vertical scroll area, under a header row
 * with the mask characters and the caret position. setLogDatas rebuilds every segment from a
 * LogData list and makes the first one active. findProcess walks the segments from the active one,
 * lets each segment search itself, then marks the hit as active and scrolls it into view.
 * activeViewPanelIndex is shared by findProcess, focusGained and setActiveViewPanelBorder. A
 * viewport listener repaints the line numbers of segments that overlap the visible area whenever
 * the view moves.
 */
package panel.sub;

import function.Environment;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

import main.Const;
import main.Linkage;
import main.LogData;

import talvanor.TalvanorDefine;

/* ログ表示の下まで */
public class LogViewPanel extends JPanel implements FocusListener {
	private StyledDocument document;
	private TalvanorDefine layer;
	private Linkage linkage;
	private JFrame owner;
	private JTextPane log;
	private JLabel maskCharLbl, caretIndicatorLbl;
	private JPanel viewPanel;
	private JScrollPane viewScroll;
	private JViewport viewScrollPort;

	/**
	 * Kept in the same order as the children of viewPanel, so an index here is also the segment's
	 * on-screen position.
	 */
	private ArrayList<LogViewEach> logViewEachList = new ArrayList<LogViewEach>();
	/**
	 * Index into logViewEachList where searches start and which segment gets the active border;
	 * setLogDatas resets it to 0.
	 */
	private int activeViewPanelIndex = 0;
	/**
	 * dispX and dispY hold the given size minus 10, and viewHeight also removes the 24-pixel
	 * header and another 10: for example, dispY 500 gives 490 and a view height of 456.
	 */
	private int dispX = 0, dispY = 0, viewHeight = 0;

	public LogViewPanel(JFrame owner, int dispX, int dispY, TalvanorDefine layer, Linkage linkage) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.owner = owner;
		this.dispX = dispX - 10;
		this.dispY = dispY - 10;
		this.layer = layer;
		this.linkage = linkage;
		// The preferred size uses the raw arguments, not the reduced fields, so the child rows are
		// 10 pixels narrower than this panel.
		setPreferredSize(new Dimension(dispX, dispY));
		setName("logViewPanel");

		/* マスク文字, キャレット位置 */
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(panel1);
		panel1.setPreferredSize(new Dimension(this.dispX, 27));
		panel1.setName("panel1");

		maskCharLbl = new JLabel("");
		panel1.add(maskCharLbl);
		maskCharLbl.setPreferredSize(new Dimension(190, 24));
		maskCharLbl.setFont(Const.textFont);
		maskCharLbl.setName("maskCharLbl");
		// This runs only after maskCharLbl exists, because editMaskCharLabel writes into it.
		editMaskCharLabel();

		caretIndicatorLbl = new JLabel("", SwingConstants.RIGHT);
		panel1.add(caretIndicatorLbl);
		caretIndicatorLbl.setPreferredSize(new Dimension(100, 24));
		caretIndicatorLbl.setFont(Const.textFont);
		caretIndicatorLbl.setName("caretIndicatorLbl");

		/* セグメント・パネル */
		viewHeight = this.dispY - 24 - 10;
		viewPanel = new JPanel();
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.Y_AXIS));
		viewScroll = new JScrollPane(viewPanel);
		add(viewScroll);
		viewScroll.setPreferredSize(new Dimension(this.dispX, viewHeight));
		viewScroll.setName("segmentPane");
		viewScrollPort = viewScroll.getViewport();
		viewScrollPort.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				/* 可視エリア位置の行番号を塗る */
				Point pos1 = viewScrollPort.getViewPosition();
				int minY1 = pos1.y;
				int maxY1 = pos1.y + viewScrollPort.getHeight();
				LogViewEach logViewEach;
				Point pos2;
				int minY2, maxY2;
				for (int i=0; i < logViewEachList.size(); i++) {
					logViewEach = logViewEachList.get(i);
					pos2 = logViewEach.getLocation();
					minY2 = pos2.y;
					maxY2 = pos2.y + logViewEach.getHeight();
					// There are three overlap tests: the segment's top is in view, its bottom is
					// in view, or it spans the whole view. With a view of 100..400, a segment at
					// 350..700 passes the first test.
					if ((minY2 >= minY1 && minY2 <= maxY1) ||
						(maxY2 >= minY1 && maxY2 <= maxY1) ||
						(minY2 <= minY1 && maxY2 >= maxY1)) {
						logViewEach.getLineNumberComponent().repaint();
					}
				}
			}
		});
	}

	public void setLogDatas(ArrayList<LogData> list) {
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		/* LogDataが変更された時のローカル処理 */
		viewPanel.removeAll();
		// Both the panel children and the list are cleared, so the two stay in step.
		logViewEachList.clear();
		LogData logData;
		LogViewEach logViewEach;
		for (int i=0; i < list.size(); i++) {
			logData = list.get(i);
			// Each segment is handed the shared caret label along with the segment-area size.
			logViewEach = new LogViewEach(dispX, viewHeight, logData, layer, linkage, caretIndicatorLbl);
			viewPanel.add(logViewEach);
			logViewEachList.add(logViewEach);
			logViewEach.setHighLight();
		}
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		/* アクティブパネルを先頭のセグメントに変更 */
		activeViewPanelIndex = 0;
		setActiveViewPanelBorder();
	}

	public void setHighLight() {
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		for (int i=0; i < logViewEachList.size(); i++) {
			logViewEachList.get(i).setHighLight();
		}
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	private void setActiveViewPanelBorder() {
		// With zero or one segment no border is set, so a lone segment is not marked active.
		if (logViewEachList.size() <= 1) {return;}
		for (int i=0; i < logViewEachList.size(); i++) {
			if (i == activeViewPanelIndex) {
				logViewEachList.get(i).setActiveViewPanelBorder(true);
			} else {
				logViewEachList.get(i).setActiveViewPanelBorder(false);
			}
		}
	}

	/**
	 * "prev" and "next" start at the active segment, while "first" and "last" start at either end;
	 * any other param returns "system error". With 3 segments, active index 1, "next" and no
	 * match: i runs 1, 2, then 3 returns "終端に到達".
	 */
	public String findProcess(String findPattern, String param, boolean charRegulation) {
		/* 指定範囲毎に文字列を含むセグメントを検出 */
		/* ret: "検出", "終端に到達", "先頭に到達", "system error" */
		
		int st = activeViewPanelIndex;
		int step = 1;
		if (param.equals("prev")) {
			step = -1;
		} else if (param.equals("next")) {
			step = 1;
		} else if (param.equals("first")) {
			st = 0;
			step = 1;
		} else if (param.equals("last")) {
			st = logViewEachList.size()-1;
			step = -1;
		} else {
			return "system error";
		}

		LogViewEach logViewEach = null;
		for (int i=st; true; i += step) {
			/* 終端チェック */
			if (step < 0) {
				// Going backward, stepping below index 0 ends the search at the start.
				if (i < 0 || i >= logViewEachList.size()) {
					return "先頭に到達";
				}
			} else {
				if (i >= logViewEachList.size()) {
					return "終端に到達";
				}
			}

			/* Eachの中でサーチ */
			logViewEach = logViewEachList.get(i);
			if (logViewEach.findProcess(findPattern, param, charRegulation)) {
				// When the hit is in the segment that is already active, the border and the scroll
				// position stay unchanged.
				if (i != activeViewPanelIndex) {
					activeViewPanelIndex = i;
					setActiveViewPanelBorder();
					/* 見えるエリアに移動させる */
					Point pt = logViewEachList.get(i).getLocation();
					// The view scrolls only when the segment's top is above the view or its bottom
					// is below it, and then it puts the segment's top at the top of the viewport.
					if ((pt.y < viewScrollPort.getViewPosition().y) || 
									(pt.y + logViewEachList.get(i).getHeight()) > 
									(viewScrollPort.getViewPosition().y + viewScrollPort.getHeight())) {
						viewScrollPort.setViewPosition(pt);
					}
				}
				return "検出";
			}
			/* 次のセグメントは先頭から、前のセグメントは最後から探す */
			param = (step > 0) ? "first" : "last";
		}
	}

	public void editMaskCharLabel() {
		Environment env = layer.getEnvironment();
		String str = String.format("文字列ﾏｽｸ:%c 文字ﾏｽｸ:%c", env.maskChar1, env.maskChar2);
		maskCharLbl.setText(str);
	}

	@Override
	public void focusGained(FocusEvent e) {
		Component comp = e.getComponent();
		// Focus from a component that is not a segment gives -1 and leaves the active segment
		// unchanged.
		int index = logViewEachList.indexOf(comp);
		if (index >= 0) {
			activeViewPanelIndex = index;
			setActiveViewPanelBorder();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		/* do nothing */
	}
}
