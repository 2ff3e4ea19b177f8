/*
 * Edits one layer's segment definition and shows the log view beside it, with extract, item-filter
 * and output sub-panels underneath. The constructor lays out both columns, fills the fields from
 * the layer's SegmentDefine and shows either the text-break form or the key-grouping form.
 * Focus-loss and radio-button events compare the inputs with the stored patterns and set
 * appliedSegment, which enables the apply button and makes it blink. An apply click checks the
 * inputs through TextPattern, writes them into the segment, re-segments the data stored by
 * applyTalvanor, pushes the result to relationPanels and notifies the listener. The listener is
 * called without a null check, so setListener must be called before any apply click or sub-panel
 * change.
 */
package panel;

import common.BlinkContainer;
import common.ContainerDesign;
import common.DialogOk;

import function.Environment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import main.Const;
import main.Linkage;
import main.LogData;
import main.TalvanorChangedListener;

import panel.sub.ExtractPanel;
import panel.sub.ItemFilterPanel;
import panel.sub.LogViewPanel;
import panel.sub.OutputPanel;

import talvanor.SegmentDefine;
import talvanor.TalvanorDefine;
import talvanor.TextPattern;

/*
 * segment用パネル
 */

public class SegmentPanel extends JPanel implements ActionListener, FocusListener, TalvanorChangedListener {
	
	// 定義用
	private TalvanorDefine			layer;
	/**
	 * Left-hand log view; it receives the raw log data and all find, highlight and mask requests.
	 */
	private LogViewPanel			logViewPanel;

	private ExtractPanel			extractPanel;								// 抽出定義用
	private ItemFilterPanel			itemFilterPanel;							// 項目定義用
	private OutputPanel				outputPanel;								// 出力定義用
	
	private JFrame					owner;
	// segment用
	private JPanel			talvanorPanel;									// segmentパネル
	/**
	 * Host for the type-specific inputs; createTextBreakPanel and createKeyGroupingPanel empty it
	 * and refill it whenever the type changes.
	 */
	private JPanel			segPanel;
	private JRadioButton	typeTextBreakRBtn;								// 区切りタイプ選択用
	/**
	 * Grouped with typeTextBreakRBtn so only one is selected; both report to actionPerformed.
	 */
	private JRadioButton	typeKeyGroupingRBtn;
	
	/**
	 * The nine pattern fields are created once in the constructor and only re-added on each
	 * rebuild, so typed text survives switching between the two forms.
	 */
	private JTextField		firstStringText;								// 開始パターン
	private JTextField		firstStringColStartText;						// 開始桁開始
	private JTextField		firstStringColEndText;							// 開始桁終了
	private JTextField		bottomStringText;								// 終了パターン
	private JTextField		bottomStringColStartText;						// 終了桁開始
	private JTextField		bottomStringColEndText;							// 終了桁終了
	
	private JTextField		keyPatternText;									// キーパターン
	private JTextField		keyColStartText;									// キー桁開始
	private JTextField		keyColEndText;									// キー桁終了
	/**
	 * These three stay null until createKeyGroupingPanel runs, and are replaced by new buttons on
	 * every call to it.
	 */
	private JRadioButton	gType1RBtn;										// キー集約の先頭から次の集約直前まで
	private JRadioButton	gType2RBtn;										// 前の集約の次行から集約の終了まで
	private JRadioButton	gType3RBtn;										// キー集約の先頭から集約の終了まで
	
	/**
	 * Disabled until an edit is detected; each apply click disables it again.
	 */
	private JButton			applyBtn;										// apply button
	
	private Linkage			linkage;
	private Environment		env;										// 環境情報

	private JLabel			parentLbl;
	/**
	 * Downstream panels that receive the segmented data after each recompute.
	 */
	private	ArrayList<LayerPanel>	relationPanels;
	/**
	 * Null until applyTalvanor runs; while it is null, talvanorChanged and applySegmentDefine skip
	 * the recompute.
	 */
	private	ArrayList<LogData>		logDatas = null;
	/**
	 * The current blinker; the old one is switched off before a new one is created, so only one
	 * runs at a time.
	 */
	private BlinkContainer	blinkApplyBtn = null;
	/**
	 * Captured before any blinking starts, so the blinker has the button's normal colour to return
	 * to.
	 */
	private Color			applyBtnBackground;
	
	// 外部関連
	private TalvanorChangedListener	talvanorChangedListener;					// 親用

	/**
	 * Which form is on screen: typeTextBreak or typeKeyGrouping. It selects the apply routine and
	 * the focusLost branch; 0 only until the constructor sets it.
	 */
	private int				panelSegmentType = 0;
	
	/**
	 * Both hold the given size minus 10 once the constructor has run.
	 */
	private int				dispX = 0;
	private int				dispY = 0;
	
	/**
	 * Dirty flag set by edits and type changes and cleared only after an apply click; once set,
	 * every later focus loss restarts the blink.
	 */
	private boolean			appliedSegment = false;
	
	// コンストラクタ
	public SegmentPanel(JFrame ownerFrame, Linkage linkage, int dispX, int dispY, TalvanorDefine layer, ArrayList<LayerPanel> relationPanels) {
		// Left-aligned flow with a 2-pixel gap, so the log view and the definition column sit side
		// by side.
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		
		owner = ownerFrame;
		this.linkage = linkage;
		this.layer = layer;
		this.env = layer.getEnvironment();
		this.relationPanels = relationPanels;
		
		// The usable area is 10 pixels smaller than the size passed in, e.g. 1000x700 becomes
		// 990x690.
		this.dispX = dispX-10;
		this.dispY = dispY-10;
		
		this.setPreferredSize(new Dimension(this.dispX, this.dispY));
		
		// 内部部品作成
		
		// logView panel
		int logViewX = (int)(this.dispX * Const.logPanelRate - 10);
		// The log view is 20 pixels shorter than the panel; the right-hand column reuses this
		// height so both columns line up.
		int logViewY = this.dispY - 10 - 10;
		logViewPanel = new LogViewPanel(owner, logViewX, logViewY, layer, linkage);
		this.add(logViewPanel);
		
		logViewPanel.setBorder(Const.borderLine1);
		
		// right side panel
		int talvanorPanelX = (int)(this.dispX * Const.talvanorPanelRate);
		// The right-hand column's width is a fixed fraction of the panel width, taken from Const.
		talvanorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(talvanorPanel);
		talvanorPanel.setPreferredSize(new Dimension(talvanorPanelX, logViewY));
		talvanorPanel.setBorder(Const.borderLine1);
		talvanorPanel.setName("talvanorPanel");
		
		// 親layer label
		JLabel lbl1a = new JLabel("親レシピ層：");
		talvanorPanel.add(lbl1a);
		lbl1a.setForeground(Const.guidanceColor);
		lbl1a.setFont(Const.guidanceLabelFont2);
		
		// 親layerのname
		parentLbl = new JLabel(layer.getParentName());
		talvanorPanel.add(parentLbl);
		parentLbl.setPreferredSize(new Dimension(200, 24));
		parentLbl.setForeground(Const.textColor);
		
		ContainerDesign.fillInFiller(talvanorPanel);

		// 定義部分タイトル
		JLabel lbl2a = new JLabel("Segment定義        ");
		talvanorPanel.add(lbl2a);
		lbl2a.setForeground(Const.guidanceColor2);
		lbl2a.setFont(Const.guidanceLabelFont);

		// タイプ選択肢
		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		talvanorPanel.add(typePanel);
		typePanel.setBorder(Const.borderLine1);
		
		typeTextBreakRBtn = new JRadioButton("テキスト区切");
		typeTextBreakRBtn.setFont(Const.smallFont);
		typeKeyGroupingRBtn = new JRadioButton("キー集約");
		typeKeyGroupingRBtn.setFont(Const.smallFont);
				
		// Makes the two type buttons mutually exclusive; both also notify actionPerformed so a
		// switch rebuilds segPanel.
		ButtonGroup typeButtonGroup = new ButtonGroup();
		
		typeTextBreakRBtn.addActionListener(this);
		typeKeyGroupingRBtn.addActionListener(this);
		
		typeButtonGroup.add(typeTextBreakRBtn);
		typeButtonGroup.add(typeKeyGroupingRBtn);
		
		typePanel.add(typeTextBreakRBtn);
		typePanel.add(typeKeyGroupingRBtn);

		// segment 部分
		segPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		talvanorPanel.add(segPanel);
		segPanel.setPreferredSize(new Dimension(talvanorPanelX-10, 122));
		
		// 部品作成
		firstStringText = new JTextField();
		firstStringText.setFont(Const.textFont);
		firstStringText.setName("firstStringText");
		// Focus loss on each pattern field triggers the comparison in focusLost.
		firstStringText.addFocusListener(this);

		this.firstStringColStartText = new JTextField();
		this.firstStringColStartText.setFont(Const.textFont);
		this.firstStringColStartText.setName("firstStringColStartText");
		this.firstStringColStartText.addFocusListener(this);

		this.firstStringColEndText = new JTextField();
		this.firstStringColEndText.setFont(Const.textFont);
		this.firstStringColEndText.setName("firstStringColEndText");
		this.firstStringColEndText.addFocusListener(this);

		// ini set
		TextPattern firstTextPattern = layer.getSegment().getFirstTextPattern();
		// Start and end are shown only when positive, so a stored 0 appears as an empty field;
		// e.g. start 0, end 5 shows blank and "5".
		if (firstTextPattern != null) {
			firstStringText.setText(firstTextPattern.getText());
			if (firstTextPattern.getStart() > 0) {
				firstStringColStartText.setText(String.format("%d", firstTextPattern.getStart()));
			}
			if (firstTextPattern.getEnd() > 0) {
				firstStringColEndText.setText(String.format("%d", firstTextPattern.getEnd()));
			}
		}
		
		// 部品作成
		this.bottomStringText = new JTextField();
		this.bottomStringText.setFont(Const.textFont);
		this.bottomStringText.addFocusListener(this);

		this.bottomStringColStartText = new JTextField();
		this.bottomStringColStartText.setFont(Const.textFont);
		this.bottomStringColStartText.addFocusListener(this);

		this.bottomStringColEndText = new JTextField();
		this.bottomStringColEndText.setFont(Const.textFont);
		this.bottomStringColEndText.addFocusListener(this);
		
		// ini set
		TextPattern bottomTextPattern = layer.getSegment().getBottomTextPattern();
		if (bottomTextPattern != null) {
			bottomStringText.setText(bottomTextPattern.getText());
			if (bottomTextPattern.getStart() > 0) {
				bottomStringColStartText.setText(String.format("%d", bottomTextPattern.getStart()));
			}
			if (bottomTextPattern.getEnd() > 0) {
				bottomStringColEndText.setText(String.format("%d", bottomTextPattern.getEnd()));
			}
		}

		// key pattern 部品作成
		keyPatternText = new JTextField();
		keyPatternText.setFont(Const.textFont);
		keyPatternText.addFocusListener(this);

		keyColStartText = new JTextField();
		keyColStartText.setFont(Const.textFont);
		keyColStartText.addFocusListener(this);

		keyColEndText = new JTextField();
		keyColEndText.setFont(Const.textFont);
		keyColEndText.addFocusListener(this);
		
		// ini set
		TextPattern keyPattern = layer.getSegment().getKeyPattern();
		if (keyPattern != null) {
			keyPatternText.setText(keyPattern.getText());
			if (keyPattern.getStart() > 0) {
				keyColStartText.setText(String.format("%d", keyPattern.getStart()));
			}
			if (keyPattern.getEnd() > 0) {
				keyColEndText.setText(String.format("%d", keyPattern.getEnd()));
			}
		}

		// set init state
		if (layer.getSegment().getType() != SegmentDefine.typeTextBreak && layer.getSegment().getType() != 0) {
			typeKeyGroupingRBtn.setSelected(true);
			panelSegmentType = SegmentDefine.typeKeyGrouping;
			// Must run before the switch below, because it creates the grouping buttons the switch
			// selects.
			createKeyGroupingPanel();
			
			// Grouping types 0 and 1 both select the first button; any other value keeps the third
			// button, which createKeyGroupingPanel selects by default.
			switch(layer.getSegment().getGroupingType()) {
			case 0:
				gType1RBtn.setSelected(true);
				break;
			case 1:
				gType1RBtn.setSelected(true);
				break;
			case 2:
				gType2RBtn.setSelected(true);
				break;
			case 3:
				gType3RBtn.setSelected(true);
				break;
			}
		}
		else {
			typeTextBreakRBtn.setSelected(true);
			panelSegmentType = SegmentDefine.typeTextBreak;
			createTextBreakPanel();
		}
		
		// 実行ボタン
		JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		talvanorPanel.add(panel3);
		panel3.setPreferredSize(new Dimension(talvanorPanelX-10, 32));

		applyBtn = new JButton("設定");
		panel3.add(applyBtn);
		// Starts disabled because the fields still match the stored definition.
		applyBtn.setEnabled(false);
		applyBtn.setFont(Const.smallFont);
		// An apply click applies, disables the button, stops the blink, then notifies the parent
		// with true, even when nothing in the segment changed, and finally clears the dirty flag.
		applyBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applySegmentDefine();
				applyBtn.setEnabled(false);
				if (blinkApplyBtn != null) blinkApplyBtn.blinkOff();	// タイプ切替のみでは点滅なし
				talvanorChangedListener.talvanorChanged(true);
				appliedSegment = false;
			}
		});
		// Read while the button still has its normal background, before any blinker changes it.
		applyBtnBackground = applyBtn.getBackground();
		
		// 部品作成
		this.extractPanel = new ExtractPanel(owner, linkage, talvanorPanelX-10, 172, layer, env);
		talvanorPanel.add(this.extractPanel);
		this.extractPanel.setTalvanorChangedListener(this);
		
		this.itemFilterPanel = new ItemFilterPanel(owner, linkage, talvanorPanelX-10, 152, layer);
		talvanorPanel.add(this.itemFilterPanel);
		this.itemFilterPanel.setTalvanorChangedListener(this);
		
		this.outputPanel = new OutputPanel(owner, linkage, talvanorPanelX-10, 120, layer);
		talvanorPanel.add(this.outputPanel);
		this.outputPanel.setListener(this);
	}
	
	/**
	 * Hands raw data to the log view, item filter and output panels only; the logDatas field used
	 * for re-segmenting is set by applyTalvanor, not here.
	 */
	public void setLogDatas(ArrayList<LogData> logDatas) {
		logViewPanel.setLogDatas(logDatas);
		itemFilterPanel.setLogDatas(logDatas);
		outputPanel.setLogDatas(logDatas);
	}
	
	/**
	 * Stores the list so later edits can re-segment it, and returns the list produced by the
	 * segment definition.
	 */
	public ArrayList<LogData> applyTalvanor(ArrayList<LogData> logDatas) {
		// レシピを適用
		this.logDatas = logDatas;
		
		// data切分
		return layer.getSegment().createAppliedLogDatas(this.logDatas);
	}
	
	/**
	 * Refreshes the parent-layer label after the parent has been renamed.
	 */
	public void reeditParentName() {
		// 親layer名の表示
		parentLbl.setText(layer.getParentName());
	}
	
	/**
	 * Forwards the change to the parent first, then refreshes the item-filter table every time.
	 * Only when needEditLogData is true and data has been stored does it re-highlight, re-segment
	 * and push to every related panel.
	 */
	@Override
	public void talvanorChanged(boolean needEditLogData) {
		// 変更通知
		
		// 親に通知
		talvanorChangedListener.talvanorChanged(needEditLogData);
		
		// 項目フィルター一覧（項目名の付替を反映）
		itemFilterPanel.editItemFilterTable();
		
		if (needEditLogData == false) return;
		
		if (logDatas == null) return;
		
		logViewPanel.setHighLight();
		
		ArrayList<LogData> appliedLogDatas = layer.getSegment().createAppliedLogDatas(this.logDatas);
		
		for (int i=0; i<relationPanels.size(); i++) {
			relationPanels.get(i).setLogDatas(appliedLogDatas);
		}
	}
	
	// 実行ボタン	
	private void applySegmentDefine() {
		// Runs the routine for the form on screen, and re-segments only when that routine reports
		// a change and data has been stored.
		boolean applied = false;
		
		// type.
		if (panelSegmentType == SegmentDefine.typeTextBreak) {
			// テキスト区切
			applied = applySegmentDefineType1();
		}
		else {
			// キー集約
			applied = applySegmentDefineType2();
		}
		
		if (!applied) return;

		if (logDatas == null) return;

		// Highlighting is refreshed before the applied data is rebuilt and sent to relationPanels.
		logViewPanel.setHighLight();
		
		ArrayList<LogData> appliedLogDatas = layer.getSegment().createAppliedLogDatas(this.logDatas);
		
		for (int i=0; i<relationPanels.size(); i++) {
			relationPanels.get(i).setLogDatas(appliedLogDatas);
		}
	}
	
	// 区切タイプの実行ボタン
	private boolean applySegmentDefineType1() {
		int itemId = 0;
		
		// 開始文字
		String firstText = firstStringText.getText();
		String firstStartText = firstStringColStartText.getText();
		String firstEndText = firstStringColEndText.getText();
		
		// Resets all three colours first so that an error colour from an earlier attempt does not
		// remain.
		firstStringText.setForeground(Const.textColor);
		firstStringColStartText.setForeground(Const.textColor);
		firstStringColEndText.setForeground(Const.textColor);
		
		TextPattern firstTextPattern = null;
		
		// All three fields empty means no start pattern: it stays null and is not checked.
		if (firstText.equals("") && firstStartText.equals("") && firstEndText.equals("")) {
			// nothing
		}
		else {
			// 開始文字入力check
			firstTextPattern = new TextPattern(firstText, firstStartText, firstEndText, SegmentDefine.typeTextBreak, env);
			// An empty message from TextPattern means the input passed its checks.
			String msg = firstTextPattern.getMessage();
			if (!msg.equals("")) {
				itemId = firstTextPattern.getErrorItemId();
				switch(itemId) {
				case TextPattern.itemText:
					firstStringText.setForeground(Const.errorColor);
					break;
				case TextPattern.itemStart:
					firstStringColStartText.setForeground(Const.errorColor);
					break;
				case TextPattern.itemEnd:
					firstStringColEndText.setForeground(Const.errorColor);
					break;
				}
				// The dialog is modal, so this blocks until the user dismisses it.
				DialogOk dialog = new DialogOk(owner, "開始テキストパターン入力エラー", true, msg);
				dialog.setVisible(true);
				return false;
			}
		}
		
		String bottomText = bottomStringText.getText();
		String bottomStartText = bottomStringColStartText.getText();
		String bottomEndText = bottomStringColEndText.getText();
		
		bottomStringText.setForeground(Const.textColor);
		bottomStringColStartText.setForeground(Const.textColor);
		bottomStringColEndText.setForeground(Const.textColor);
		
		TextPattern bottomTextPattern = null;
		
		if (bottomText.equals("") && bottomStartText.equals("") && bottomEndText.equals("")) {
			// nothing
		}
		else {
			// 終了文字入力check
			bottomTextPattern = new TextPattern(bottomText, bottomStartText, bottomEndText, SegmentDefine.typeTextBreak, env);
			String msg = bottomTextPattern.getMessage();
			if (!msg.equals("")) {
				itemId = bottomTextPattern.getErrorItemId();
				switch(itemId) {
				case TextPattern.itemText:
					bottomStringText.setForeground(Const.errorColor);
					break;
				case TextPattern.itemStart:
					bottomStringColStartText.setForeground(Const.errorColor);
					break;
				case TextPattern.itemEnd:
					bottomStringColEndText.setForeground(Const.errorColor);
					break;
				}
				DialogOk dialog = new DialogOk(owner, "終了テキストパターン入力エラー", true, msg);
				dialog.setVisible(true);
				return false;
			}
		}
		
		// The type is written even when no pattern changes and the method returns false, so a type
		// switch alone is stored without re-segmenting.
		layer.getSegment().setType(SegmentDefine.typeTextBreak);

		// 既に登録済みか
		boolean applied = false;
		
		// With no stored pattern, a new one is kept only when its text is non-empty; e.g. text ""
		// with start "3" passes the check but is not stored.
		if (layer.getSegment().getFirstTextPattern() == null) {
			if (!firstText.equals("")) {
				layer.getSegment().setFirstTextPattern(firstTextPattern);
				applied = true;
			}
		}
		else {
			// With a pattern stored, clearing all three fields passes null here; if that counts as
			// unequal, null is stored.
			if (!layer.getSegment().getFirstTextPattern().isEquals(firstTextPattern)) {
				layer.getSegment().setFirstTextPattern(firstTextPattern);
				applied = true;
			}
		}
		if (layer.getSegment().getBottomTextPattern() == null) {
			if (!bottomText.equals("")) {
				layer.getSegment().setBottomTextPattern(bottomTextPattern);
				applied = true;
			}
		}
		else {
			if (!layer.getSegment().getBottomTextPattern().isEquals(bottomTextPattern)) {
				layer.getSegment().setBottomTextPattern(bottomTextPattern);
				applied = true;
			}
		}

		return applied;
	}
	
	// キー集約タイプの実行ボタン
	private boolean applySegmentDefineType2() {
		int itemId = 0;
		
		// key文字
		String keyStr = keyPatternText.getText();
		String startStr = keyColStartText.getText();
		String endStr = keyColEndText.getText();
		
		keyPatternText.setForeground(Const.textColor);
		keyColStartText.setForeground(Const.textColor);
		keyColEndText.setForeground(Const.textColor);

		// keyの入力check
		TextPattern keyTextPattern = new TextPattern(keyStr, startStr, endStr, SegmentDefine.typeKeyGrouping, env);
		String msg = keyTextPattern.getMessage();
		if (!msg.equals("")) {
			itemId = keyTextPattern.getErrorItemId();
			switch(itemId) {
			case TextPattern.itemText:
				keyPatternText.setForeground(Const.errorColor);
				break;
			case TextPattern.itemStart:
				keyColStartText.setForeground(Const.errorColor);
				break;
			case TextPattern.itemEnd:
				keyColEndText.setForeground(Const.errorColor);
				break;
			}
			DialogOk dialog = new DialogOk(owner, "キー集約定義入力エラー", true, msg);
			dialog.setVisible(true);
			return false;
		}
		
		layer.getSegment().setType(SegmentDefine.typeKeyGrouping);

		// 既に登録済みか
		if (layer.getSegment().getKeyPattern() == null) {
			// When no key pattern is stored, any one non-empty field is enough to store it, unlike
			// the start and end patterns, which need text.
			if (!keyStr.equals("") || !startStr.equals("") || !endStr.equals("")) {				
				layer.getSegment().setKeyPattern(keyTextPattern);
			}
		}
		else {
			if (!layer.getSegment().getKeyPattern().isEquals(keyTextPattern)) {
				layer.getSegment().setKeyPattern(keyTextPattern);
			}
		}

		// 集約type
		int gType = 1;
		
		if (gType1RBtn.isSelected()) {
			gType = 1;
		}
		else
		if (gType2RBtn.isSelected()) {
			gType = 2;
		}
		else if (gType3RBtn.isSelected()) {
			gType = 3;
		}
		
		// 集約方法を保持
		layer.getSegment().setGroupingType(gType);
		
		// The result comes from the segment's own isApplied, not from comparing the fields here.
		return layer.getSegment().isApplied();
	}
	
	// find処理
	public String findProcess(String findPattern, String param, boolean charRegulation) {
		return logViewPanel.findProcess(findPattern, param, charRegulation);
	}
	
	// talvanor edit
	public void editTalvanor() {
		// segment部のdisp（前回の表示を消してから）
		for (JTextField text : new JTextField[] { firstStringText, firstStringColStartText, firstStringColEndText, bottomStringText,
				bottomStringColStartText, bottomStringColEndText, keyPatternText, keyColStartText, keyColEndText }) text.setText("");
		TextPattern firstTextPattern = layer.getSegment().getFirstTextPattern();
		if (firstTextPattern != null) {
			firstStringText.setText(firstTextPattern.getText());
			if (firstTextPattern.getStart() > 0) {
				firstStringColStartText.setText(String.format("%d", firstTextPattern.getStart()));
			}
			if (firstTextPattern.getEnd() > 0) {
				firstStringColEndText.setText(String.format("%d", firstTextPattern.getEnd()));
			}
		}
		
		TextPattern bottomTextPattern = layer.getSegment().getBottomTextPattern();
		if (bottomTextPattern != null) {
			bottomStringText.setText(bottomTextPattern.getText());
			if (bottomTextPattern.getStart() > 0) {
				bottomStringColStartText.setText(String.format("%d", bottomTextPattern.getStart()));
			}
			if (bottomTextPattern.getEnd() > 0) {
				bottomStringColEndText.setText(String.format("%d", bottomTextPattern.getEnd()));
			}
		}
		
		TextPattern keyPattern = layer.getSegment().getKeyPattern();
		if (keyPattern != null) {
			keyPatternText.setText(keyPattern.getText());
			if (keyPattern.getStart() > 0) {
				keyColStartText.setText(String.format("%d", keyPattern.getStart()));
			}
			if (keyPattern.getEnd() > 0) {
				keyColEndText.setText(String.format("%d", keyPattern.getEnd()));
			}
		}
		
		// As in the constructor, types 0 and 1 both select the first button.
		if (gType1RBtn != null)		// キー集約の表示時のみ
		switch(layer.getSegment().getGroupingType()) {
		case 0:
			gType1RBtn.setSelected(true);
			break;
		case 1:
			gType1RBtn.setSelected(true);
			break;
		case 2:
			gType2RBtn.setSelected(true);
			break;
		case 3:
			gType3RBtn.setSelected(true);
			break;
		}

		// extract 部のdisp
		extractPanel.editExtractTable();
		
		// item filter 部のdisp
		itemFilterPanel.editItemFilterTable();
		
		// output部
		outputPanel.editPanel();
	}
	
	// マスク関係
	public void editMaskCharLabel() {
		logViewPanel.editMaskCharLabel();
	}
	
	// listener
	public void setListener(TalvanorChangedListener listener) {
		talvanorChangedListener = listener;
	}
	
	// テキスト区切の area
	private void createTextBreakPanel() {
		segPanel.removeAll();
		
		// 開始文字
		JLabel lbl2b = new JLabel("開始パターン");
		segPanel.add(lbl2b);
		lbl2b.setForeground(Const.guidanceColor);
		lbl2b.setFont(Const.guidanceLabelFont2);
		lbl2b.setName("lbl2b");
		
		segPanel.add(firstStringText);
		
		ContainerDesign.setPreferredSize(firstStringText, 70, 20);

		ContainerDesign.fillInFiller(segPanel);
		
		// 開始文字桁
		JLabel lbl2c = new JLabel("          桁条件    開始");
		segPanel.add(lbl2c);
		lbl2c.setForeground(Const.guidanceColor);
		lbl2c.setFont(Const.guidanceLabelFont2);
		lbl2c.setName("lbl2c");
		
		segPanel.add(this.firstStringColStartText);
		
		ContainerDesign.setPreferredSize(this.firstStringColStartText, 10, 20);
		
		// 桁終了
		JLabel lbl2d = new JLabel("  終了");
		segPanel.add(lbl2d);
		lbl2d.setForeground(Const.guidanceColor);
		lbl2d.setFont(Const.guidanceLabelFont2);
		lbl2d.setName("lbl2d");
		
		segPanel.add(this.firstStringColEndText);
		
		ContainerDesign.setPreferredSize(this.firstStringColEndText, 10, 20);

		ContainerDesign.fillInFiller(segPanel);
		
		// 終了文字
		JLabel lbl2e = new JLabel("終了パターン");
		segPanel.add(lbl2e);
		lbl2e.setForeground(Const.guidanceColor);
		lbl2e.setFont(Const.guidanceLabelFont2);
		
		segPanel.add(bottomStringText);
		
		ContainerDesign.setPreferredSize(bottomStringText, 70, 20);

		ContainerDesign.fillInFiller(segPanel);
		
		// 終了文字桁
		JLabel lbl2f = new JLabel("          桁条件    開始");
		segPanel.add(lbl2f);
		lbl2f.setForeground(Const.guidanceColor);
		lbl2f.setFont(Const.guidanceLabelFont2);
		
		segPanel.add(this.bottomStringColStartText);
		
		ContainerDesign.setPreferredSize(this.bottomStringColStartText, 10, 20);
		
		// 終了文字桁終了
		JLabel lbl2g = new JLabel("  終了");
		segPanel.add(lbl2g);
		lbl2g.setForeground(Const.guidanceColor);
		lbl2g.setFont(Const.guidanceLabelFont2);
		
		segPanel.add(bottomStringColEndText);
		
		ContainerDesign.setPreferredSize(bottomStringColEndText, 10, 20);
		
		segPanel.repaint();
	}
	
	/**
	 * Empties segPanel and re-adds the three key fields, then builds new grouping buttons, so
	 * every switch to this form starts with the third option selected, whatever grouping type is
	 * stored.
	 */
	private void createKeyGroupingPanel() {
		segPanel.removeAll();
		
		// キー文字
		JLabel lbl2b = new JLabel("キーパターン");
		segPanel.add(lbl2b);
		lbl2b.setForeground(Const.guidanceColor);
		lbl2b.setFont(Const.guidanceLabelFont2);

		segPanel.add(keyPatternText);
		ContainerDesign.setPreferredSize(keyPatternText, 70, 20);
		ContainerDesign.fillInFiller(segPanel);
		
		// key 文字桁
		JLabel lbl2f = new JLabel("          桁条件    開始");
		segPanel.add(lbl2f);
		lbl2f.setForeground(Const.guidanceColor);
		lbl2f.setFont(Const.guidanceLabelFont2);
		
		segPanel.add(this.keyColStartText);
		
		ContainerDesign.setPreferredSize(this.keyColStartText, 10, 20);
		
		// キー文字桁終了
		JLabel lbl2g = new JLabel("  終了");
		segPanel.add(lbl2g);
		lbl2g.setForeground(Const.guidanceColor);
		lbl2g.setFont(Const.guidanceLabelFont2);
		
		segPanel.add(keyColEndText);
		ContainerDesign.setPreferredSize(keyColEndText, 10, 20);
		
		ContainerDesign.fillInFiller(segPanel);
		
		// type area
		JLabel lbl2h = new JLabel("集約ﾀｲﾌﾟ");
		segPanel.add(lbl2h);
		lbl2h.setForeground(Const.guidanceColor);
		lbl2h.setFont(Const.guidanceLabelFont2);
		
		JPanel groupingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		segPanel.add(groupingPanel);
		groupingPanel.setPreferredSize(new Dimension(220, 57));
		
		gType1RBtn = new JRadioButton("キー集約の先頭から次の集約直前まで");
		gType2RBtn = new JRadioButton("前の集約の次行から集約の終了まで");
		gType3RBtn = new JRadioButton("キー集約の先頭から集約の終了まで");
		
		gType1RBtn.setPreferredSize(new Dimension(200, 13));
		gType2RBtn.setPreferredSize(new Dimension(200, 13));
		gType3RBtn.setPreferredSize(new Dimension(200, 13));
		
		gType1RBtn.setFont(Const.smallFont);
		gType2RBtn.setFont(Const.smallFont);
		gType3RBtn.setFont(Const.smallFont);
		
		gType1RBtn.addActionListener(this);
		gType2RBtn.addActionListener(this);
		gType3RBtn.addActionListener(this);
		
		// Selected before grouping and without firing an action, so creating the buttons does not
		// count as a change.
		gType3RBtn.setSelected(true);
		
		ButtonGroup gTypeGroup = new ButtonGroup();
		gTypeGroup.add(gType1RBtn);
		gTypeGroup.add(gType2RBtn);
		gTypeGroup.add(gType3RBtn);
		
		groupingPanel.add(gType1RBtn);
		groupingPanel.add(gType2RBtn);
		groupingPanel.add(gType3RBtn);
		
		segPanel.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		
		// Clicking the type that is already shown does nothing, so the form is not rebuilt
		// needlessly.
		if (obj.equals(typeTextBreakRBtn)) {
			// text break type select
			if (panelSegmentType != SegmentDefine.typeTextBreak) {
				createTextBreakPanel();
				panelSegmentType = SegmentDefine.typeTextBreak;
				appliedSegment = true;
				applyBtn.setEnabled(true);
			}
		}
		else
		if (obj.equals(typeKeyGroupingRBtn)) {
			// key grouping
			if (panelSegmentType != SegmentDefine.typeKeyGrouping) {
				createKeyGroupingPanel();
				panelSegmentType = SegmentDefine.typeKeyGrouping;
				appliedSegment = true;
				applyBtn.setEnabled(true);
			}
		}
		else
		if (obj.equals(gType1RBtn) || obj.equals(gType2RBtn) || obj.equals(gType3RBtn)) {
			// 集約type変更
			int gType = 1;
			
			// 選択type
			if (gType1RBtn.isSelected()) {
				gType = 1;
			}
			else
			if (gType2RBtn.isSelected()) {
				gType = 2;
			}
			else if (gType3RBtn.isSelected()) {
				gType = 3;
			}
			
			// 変更有の場合、変更ある
			if (layer.getSegment().getGroupingType() != gType) {
				appliedSegment = true;
				
				applyBtn.setEnabled(true);
				
				if (blinkApplyBtn != null) {
					blinkApplyBtn.blinkOff();
				}
				
				// A new blinker replaces the stopped one, starting from the background captured at
				// construction.
				blinkApplyBtn = new BlinkContainer(applyBtn, applyBtnBackground,  Const.blinkColor);
				blinkApplyBtn.start();
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// unused
	}

	@Override
	public void focusLost(FocusEvent e) {
		// 変更発生check
		if (panelSegmentType == SegmentDefine.typeTextBreak) {
			// Read once per event; a null pattern means nothing is stored yet, so any non-empty
			// input counts as a change.
			TextPattern firstTextPattern = layer.getSegment().getFirstTextPattern();
			if (e.getComponent() == firstStringText) {
				String text = firstStringText.getText();
				if (firstTextPattern == null) {
					if (!text.equals("")) {
						appliedSegment = true;
					}
				}
				else {
					if (!text.equals(firstTextPattern.getText())) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == firstStringColStartText) {
				String str = firstStringColStartText.getText();
				if (firstTextPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						// A column field that does not parse counts as a change; e.g. a stored
						// start of 0 is shown blank, parseInt("") throws, and the flag is set.
						int n = Integer.parseInt(str);
						if (n != firstTextPattern.getStart()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == firstStringColEndText) {
				String str = firstStringColEndText.getText();
				if (firstTextPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						int n = Integer.parseInt(str);
						if (n != firstTextPattern.getEnd()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
			
			// Same comparison for the end pattern's text and columns.
			TextPattern bottomTextPattern = layer.getSegment().getBottomTextPattern();
			if (e.getComponent() == bottomStringText) {
				String text = bottomStringText.getText();
				if (bottomTextPattern == null) {
					if (!text.equals("")) {
						appliedSegment = true;
					}
				}
				else {
					if (!text.equals(bottomTextPattern.getText())) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == bottomStringColStartText) {
				String str = bottomStringColStartText.getText();
				if (bottomTextPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						int n = Integer.parseInt(str);
						if (n != bottomTextPattern.getStart()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == bottomStringColEndText) {
				String str = bottomStringColEndText.getText();
				if (bottomTextPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						int n = Integer.parseInt(str);
						if (n != bottomTextPattern.getEnd()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
		}
		else {
			// In the key-grouping form only the three key fields are compared; grouping-type
			// changes are caught in actionPerformed.
			TextPattern keyPattern = layer.getSegment().getKeyPattern();
			if (e.getComponent() == keyPatternText) {
				String text = keyPatternText.getText();
				if (keyPattern == null) {
					if (!text.equals("")) {
						appliedSegment = true;
					}
				}
				else {
					if (!text.equals(keyPattern.getText())) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == keyColStartText) {
				String str = keyColStartText.getText();
				if (keyPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						int n = Integer.parseInt(str);
						if (n != keyPattern.getStart()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
			if (e.getComponent() == keyColEndText) {
				String str = keyColEndText.getText();
				if (keyPattern == null) {
					if (!str.equals("")){
						appliedSegment = true;
					}
				}
				else {
					try {
						int n = Integer.parseInt(str);
						if (n != keyPattern.getEnd()) {
							appliedSegment = true;
						}
					}
					catch (NumberFormatException ee) {
						appliedSegment = true;
					}
				}
			}
		}
		
		// The flag may have been set by an earlier event, so once dirty, every focus loss enables
		// apply and restarts the blink.
		if (appliedSegment) {			
			applyBtn.setEnabled(true);
			
			// The running blinker is stopped before it is replaced, so two blinkers never drive
			// the button at once.
			if (blinkApplyBtn != null) {
				blinkApplyBtn.blinkOff();
			}
			
			blinkApplyBtn = new BlinkContainer(applyBtn, applyBtnBackground,  Const.blinkColor);
			blinkApplyBtn.start();
		}
	}
}
