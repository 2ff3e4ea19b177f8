/*
 * Runs a modal dialog that asks for a new layer's name, an optional parent from the existing layer
 * names, and one of three types. Because the dialog is modal, setVisible(true) at the end of the
 * constructor blocks until 設定 passes checkInput or キャンセル is pressed. The caller then reads
 * isApplyed and the getters, which return null or 0 unless the input was applied. itemStateChanged
 * narrows the selectable types according to the chosen parent's type, which it looks up through
 * the TalvanorManager obtained from linkage. checkInput treats a selected but disabled type as
 * unset.
 */
package panel.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import main.Const;
import main.Linkage;

import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

/**
 * レシピ定義層設定ダイアログクラス。
 * 
 *
 */
public class LayerDialog extends JDialog implements ActionListener, ItemListener {

	private JTextField nameText;
	private JComboBox<String> parentCombo;
	private DefaultComboBoxModel<String> parentModel;
	private	JRadioButton typeSegmentRBtn;
	private	JRadioButton typeLineRBtn;
	private	JRadioButton typeEditRBtn;
	private JLabel messageLbl;
						
	private String[] layerNames;	// 既存のレシピ定義層名リスト
	/**
	 * Taken from linkage in the constructor and used only to look up the parent layer's type.
	 */
	private TalvanorManager rm; 
	private boolean applyed = false;
	
	/**
	 * レシピ定義層設定ダイアログコンストラクター。
	 * 
	 * @param owner JFrameクラス
	 * @param layerNames レシピ定義層名配列
	 * @param linkage リンケージクラス
	 */
	public LayerDialog(JFrame owner, String[] layerNames, Linkage linkage) {
		
		super(owner, "レシピ定義層設定", true);
		
		this.setLayout(new FlowLayout());
		this.setBounds(140, 220, 460, 200);
		this.setBackground(Const.dialogBackground);
		
		rm = linkage.getTalvanorManager();
		
		// Prepends "" to stand for no parent; for example, {"A","B"} becomes {"","A","B"}, and the
		// combo lists this copy.
		this.layerNames = new String[layerNames.length+1];
		this.layerNames[0] = "";
		for (int i=0; i<layerNames.length; i++) {
			this.layerNames[i+1] = layerNames[i];
		}

		//
		// 1段目
		//
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(panel1);
		panel1.setPreferredSize(new Dimension(380, 32));

		JLabel lbl1a = new JLabel("レシピ層名");
		panel1.add(lbl1a);
		lbl1a.setForeground(Const.guidanceColor);

		nameText = new JTextField("");
		panel1.add(nameText);
		nameText.setPreferredSize(new Dimension(100, 24));

		JLabel lbl1b = new JLabel("    親レシピ層名");
		panel1.add(lbl1b);
		lbl1b.setForeground(Const.guidanceColor);

		parentModel = new DefaultComboBoxModel<>(this.layerNames);
		parentCombo = new JComboBox<>(parentModel);
		panel1.add(parentCombo);
		// Index 0 is selected before the listener is added, so no event fires at startup and all
		// three types start enabled.
		parentCombo.setSelectedIndex(0);
		parentCombo.addItemListener(this);

		//
		// 2段目
		//
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(panel2);
		panel2.setPreferredSize(new Dimension(380, 32));

		JLabel lbl2a = new JLabel("タイプ");
		panel2.add(lbl2a);
		lbl2a.setForeground(Const.guidanceColor);

		typeSegmentRBtn = new JRadioButton("セグメント定義");
		typeLineRBtn = new JRadioButton("行定義");
		typeEditRBtn = new JRadioButton("出力編集定義");
		ButtonGroup typeButtonGroup = new ButtonGroup();
		typeButtonGroup.add(typeSegmentRBtn);
		typeButtonGroup.add(typeLineRBtn);
		typeButtonGroup.add(typeEditRBtn);
		panel2.add(typeSegmentRBtn);
		panel2.add(typeLineRBtn);
		panel2.add(typeEditRBtn);
		typeSegmentRBtn.setEnabled(true);

		//
		// 3段目
		//
		JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.add(panel3);
		panel3.setPreferredSize(new Dimension(380, 32));

		JButton cancelBtn = new JButton("キャンセル");
		panel3.add(cancelBtn);
		cancelBtn.addActionListener(this);

		JButton okBtn = new JButton("設定");
		panel3.add(okBtn);
		okBtn.addActionListener(this);
	
		//
		// 4段目(メッセージ)
		//
		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.add(panel4);
		panel4.setPreferredSize(new Dimension(380, 32));
	
		messageLbl = new JLabel("");
		panel4.add(messageLbl);
		messageLbl.setPreferredSize(new Dimension(380, 24));
		messageLbl.setForeground(Const.errorColor);
	
		this.setVisible(true);
	}
	
	/**
	 * ボタンアクション。
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmnd = e.getActionCommand();
		if (cmnd.equals("キャンセル")) {
			applyed = false;
			// Hiding the modal dialog releases the blocked setVisible call in the constructor,
			// returning control to the caller.
			hide();
		} else if (cmnd.equals("設定")) {
			String msg = checkInput();
			if (msg.equals("")) {
				applyed = true;
				hide();
			}
			else {
				messageLbl.setText(msg);
				applyed = false;
			}
		} else {
			System.err.println("<LayerDialog:actionPerformed>"
						+ " システム異常" + " ボタン文字列=" + cmnd);
		}
	}
	
	/**
	 * 各入力項目をチェックする。
	 * 
	 * @return エラーメッセージ
	 */
	private String checkInput() {
		
		String name = nameText.getText();					// レシピ定義名
		String parent = (String)parentCombo.getSelectedItem();
		
		int type = 0;
		// For example, choosing 行定義 and then a parent whose type is typeLine disables that button
		// while it stays selected, so type stays 0 and the type error is returned.
		if (typeSegmentRBtn.isSelected() && typeSegmentRBtn.isEnabled()) {	// 親により選べないタイプは未指定
			type = TalvanorDefine.typeSegment;
		}
		if (typeLineRBtn.isSelected() && typeLineRBtn.isEnabled()) {
			type = TalvanorDefine.typeLine;
		}
		if (typeEditRBtn.isSelected()) {
			type = TalvanorDefine.typeEdit;
		}

		// Checked before the duplicate scan, so the "" entry in layerNames never reports an empty
		// name as already used.
		if (name.equals("")) {
			return "レシピ定義層名が指定されていない";
		}
		// Compares against the copy that includes "", so the match is exact and case-sensitive.
		for (int i=0; i<layerNames.length; i++) {
			if (layerNames[i].equals(name)) {
				return "レシピ定義層名は既に使用されている";
			}
		}

		// The parent must be one of layerNames; "" passes, meaning a layer with no parent.
		boolean flag = false;
		for (int i=0; i<layerNames.length; i++) {
			if (layerNames[i].equals(parent)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			return "親レシピ定義層名は未定義";
		}
		// Checked last, so name and parent errors are shown first.
		if (type == 0) {
			return "タイプが指定されていない";
		}
		return "";
	}
	
	/** 
	 * （適用／キャンセルのうち）適用ボタンが押されたか否かを返す。
	 * 
	 * @return true：適用ボタンが押された、false：キャンセルボタンが押された
	 */
	public boolean isApplyed() {
		return applyed;
	}
	
	/**
	 * 指定されたレシピ定義層名を返す。
	 * 
	 * @return レシピ定義層名
	 */
	public String getLayerName() {
		if (!applyed) {
			return null;
		}
		return nameText.getText();
	}
	
	/**
	 * 指定された親レシピ定義層名を返す。
	 *
	 * @return 親レシピ定義層名
	 */
	public String getParentLayerName() {
		if (!applyed) {
			return null;
		}
		return (String)parentCombo.getSelectedItem();
	}
	
	/**
	 * 指定されたタイプを返す。
	 * 
	 * @return タイプ（1：セグメント定義、2：行定義、3：出力編集定義）
	 */
	public int getTalvanorType() {
		if (!applyed) {
			return 0;
		}
		// Reads the selection only and ignores whether the button is enabled; the button group
		// allows at most one selection.
		int type = 0;
		
		if (typeSegmentRBtn.isSelected()) {
			type = TalvanorDefine.typeSegment;
		}
		if (typeLineRBtn.isSelected()) {
			type = TalvanorDefine.typeLine;
		}
		if (typeEditRBtn.isSelected()) {
			type = TalvanorDefine.typeEdit;
		}
		return type;
	}

	/**
	 * 親層選択アイテムの状態が変化した。
	 * 
	 * @param e アイテムイベントクラス（変化後の状態）
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		
		// A combo change fires a DESELECTED event for the old item and a SELECTED event for the
		// new one; only the latter is handled.
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		
		String parent = (String)parentModel.getSelectedItem();
		// No parent allows all three types.
		if (parent.equals("")) {
			typeSegmentRBtn.setEnabled(true);
			typeLineRBtn.setEnabled(true);
			typeEditRBtn.setEnabled(true);
			return;
		}

		TalvanorDefine parentLayer = rm.getTalvanor(parent);
		// A segment parent allows all three types, while a line or edit parent allows only 出力編集定義;
		// any other type leaves the buttons as they were.
		if (parentLayer.getType() == TalvanorDefine.typeSegment) {
			typeSegmentRBtn.setEnabled(true);
			typeLineRBtn.setEnabled(true);
			typeEditRBtn.setEnabled(true);
		}
		else if (parentLayer.getType() == TalvanorDefine.typeLine) {
			typeSegmentRBtn.setEnabled(false);
			typeLineRBtn.setEnabled(false);
			typeEditRBtn.setEnabled(true);
		} else if (parentLayer.getType() == TalvanorDefine.typeEdit) {
			typeSegmentRBtn.setEnabled(false);
			typeLineRBtn.setEnabled(false);
			typeEditRBtn.setEnabled(true);
		}
	}
}
