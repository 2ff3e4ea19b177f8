/*
 * Modeless dialog for adding, inserting, changing or deleting one extract pattern in a layer,
 * chosen by the command string. The constructor builds the form, copies the selected pattern's
 * line filters for change or delete, fills the fields through editPanel and then shows itself.
 * Picking a type in the combo runs protectItemByType, which enables only that type's inputs and
 * attaches the line-filter panel for types 1 and 3. Pressing 設定 runs updateExtracts, which
 * rebuilds a pattern from the form, checks the name for duplicates and applies the command to the
 * layer's segment or line. The caller must call setListener before 設定 can succeed, because a
 * successful apply notifies that listener.
 */
package panel.dialog;

import common.ContainerDesign;

import function.Environment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import panel.sub.LineFilterPanel;

import talvanor.ExtractPattern;
import talvanor.LineFilter;
import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

//抽出項目ダイアログ
public class ExtractSettingDialog extends JDialog implements ActionListener,TalvanorChangedListener{

	//---共通部
	private JFrame owner;
	private TalvanorDefine layer;										//対象Layer
	/**
	 * Taken from layer.getExtracts() and used only to find the pattern at row for change or
	 * delete.
	 */
	private ArrayList<ExtractPattern>extracts;						//対象Layer内抽出Pattern
	/**
	 * For change or delete this starts as the stored pattern at row; updateExtracts replaces it
	 * with a new pattern built from the form, so after 設定 it no longer refers to the stored
	 * object.
	 */
	private ExtractPattern extractPattern;							//該当Pattern
	/**
	 * The list shared with lineFilterPanel and later set on the new pattern, so edits in that
	 * panel land here.
	 */
	private ArrayList<LineFilter>lineFilters=new ArrayList<>();		//対象Layer内行Filter

	private JTextField nameText;									//項目名Text
	private JComboBox<String>typeCombo;
	private DefaultComboBoxModel<String>typeModel;

	private JTextField patternText;									//Type-1配下
	private JTextField lineText;									//Type-2配下
	private JTextField colText;
	private JTextField lengthText;
	private JTextField functionText;								//Type-3配下
	private JTextField leadText;									//Type-4配下
	private JTextField rearText;

	private JCheckBox trimSpaceCheck;								//スペース除去Check
	private JCheckBox numericCheck;									//数値項目Check

	private JPanel lineFilterPanelFiller;
	private LineFilterPanel lineFilterPanel;

	private JButton okBtn;
	private JLabel messageLbl;

	private Linkage linkage;
	private TalvanorManager rm;
	private Environment env;
	/**
	 * One of 追加, 挿入, 変更 or 削除; it decides the edit mode, the message and the action in
	 * updateExtracts.
	 */
	private String command="";
	private TalvanorChangedListener talvanorChangedListener;
	/**
	 * Index into extracts: the pattern being changed or deleted, or the insert position for 挿入.
	 */
	private int row=0;
	/**
	 * Name before editing; used to skip the duplicate check when the name is unchanged and to
	 * rename references after a change.
	 */
	private String oldName="";



	//---定数定義
	private static final int dispX=500;
	private static final int dispY=660;

	//---設定ボタン押下の有無
	private boolean applied=false;



	//---コンストラクタ---
	public ExtractSettingDialog(JFrame owner,Linkage linkage,String command, int row, TalvanorDefine layer, Environment env){
		super(owner , "" , false);
		this.owner=owner;
		this.linkage=linkage;
		this.layer=layer;
		extracts=layer.getExtracts();
		this.command=command;
		this.row=row;
		rm=linkage.getTalvanorManager();
		this.env=env;

		// The size check means an out-of-range row leaves extractPattern null instead of throwing
		// here.
		if((command.equals("変更")||command.equals("削除"))&&(row<extracts.size())){
			extractPattern=extracts.get(row);
			for(LineFilter f:extractPattern.getLineFilters()) lineFilters.add(new LineFilter(f));	//設定時まで複製を編集
			oldName=extractPattern.getName();
		}
		else{
			extractPattern=null;
		}

		//---フレームタイトル・サイズ設定
		setTitle("抽出項目定義（"+command+"）");
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBounds(900,60,dispX,dispY);
		setBackground(Const.dialogBackground);

		
		//---項目
		JPanel panel0=new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panel0);
		panel0.setPreferredSize(new Dimension(490,270));

		JLabel nameLbl=new JLabel("項目名");
		panel0.add(nameLbl);
		nameLbl.setForeground(Const.guidanceColor);
		nameLbl.setFont(Const.guidanceLabelFont2);

		nameText=new JTextField("");
		panel0.add(nameText);
		nameText.setFont(Const.textFont);
		nameText.setPreferredSize(new Dimension(100, 24));

		JLabel typeLbl=new JLabel("  Type");
		panel0.add(typeLbl);
		typeLbl.setForeground(Const.guidanceColor);
		typeLbl.setFont(Const.guidanceLabelFont2);

		//Type選択Comboの設定
		String typeItems[]={"","テキストパターン指定","相対位置指定","関数","先行・後行パターン"};
		typeModel=new DefaultComboBoxModel<>(typeItems);
		typeCombo=new JComboBox<>(typeModel);
		panel0.add(typeCombo);
		typeCombo.setPreferredSize(new Dimension(150,24));
		typeCombo.setFont(Const.textFont);
		typeCombo.addActionListener(this);
		
		ContainerDesign.fillInFiller(panel0);
		JLabel type1Lbl=new JLabel("◆テキストパターン指定（Type-1）");
		panel0.add(type1Lbl);
		type1Lbl.setForeground(Const.guidanceColor);
		type1Lbl.setFont(Const.guidanceLabelFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel patternLbl=new JLabel("      パターン");
		panel0.add(patternLbl);
		patternLbl.setForeground(Const.guidanceColor);
		patternLbl.setFont(Const.guidanceLabelFont2);

		patternText=new JTextField("");
		panel0.add(patternText);
		patternText.setPreferredSize(new Dimension(150,24));
		patternText.setFont(Const.textFont);

		JLabel pattern2Lbl=new JLabel("※文字列マスク位置の文字列を抽出");
		panel0.add(pattern2Lbl);
		pattern2Lbl.setForeground(Const.guidanceColor2);
		pattern2Lbl.setFont(Const.smallFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel type2Lbl=new JLabel("◆相対位置指定（Type-2）");
		panel0.add(type2Lbl);
		type2Lbl.setForeground(Const.guidanceColor);
		type2Lbl.setFont(Const.guidanceLabelFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel lineLbl=new JLabel("      行");
		panel0.add(lineLbl);
		lineLbl.setForeground(Const.guidanceColor);
		lineLbl.setFont(Const.guidanceLabelFont2);

		lineText=new JTextField("");
		panel0.add(lineText);
		lineText.setPreferredSize(new Dimension(40,24));
		lineText.setFont(Const.textFont);

		JLabel colLbl=new JLabel("  桁");
		panel0.add(colLbl);
		colLbl.setForeground(Const.guidanceColor);
		colLbl.setFont(Const.guidanceLabelFont2);

		colText=new JTextField("");
		panel0.add(colText);
		colText.setPreferredSize(new Dimension(40,24));
		colText.setFont(Const.textFont);

		JLabel lengthLbl=new JLabel("  長さ");
		panel0.add(lengthLbl);
		lengthLbl.setForeground(Const.guidanceColor);
		lengthLbl.setFont(Const.guidanceLabelFont2);

		lengthText=new JTextField("");
		panel0.add(lengthText);
		lengthText.setPreferredSize(new Dimension(40,24));
		lengthText.setFont(Const.textFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel type3Lbl=new JLabel("◆関数（Type-3）");
		panel0.add(type3Lbl);
		type3Lbl.setForeground(Const.guidanceColor);
		type3Lbl.setFont(Const.guidanceLabelFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel functionLbl=new JLabel("      関数");
		panel0.add(functionLbl);
		functionLbl.setForeground(Const.guidanceColor);
		functionLbl.setFont(Const.guidanceLabelFont2);

		functionText=new JTextField("");
		panel0.add(functionText);
		functionText.setPreferredSize(new Dimension(200,24));
		functionText.setFont(Const.textFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel type4Lbl=new JLabel("◆先行・後行パターン（Type-4）");
		panel0.add(type4Lbl);
		type4Lbl.setForeground(Const.guidanceColor);
		type4Lbl.setFont(Const.guidanceLabelFont);

		ContainerDesign.fillInFiller(panel0);
		JLabel leadLbl=new JLabel("      先行");
		panel0.add(leadLbl);
		leadLbl.setForeground(Const.guidanceColor);
		leadLbl.setFont(Const.guidanceLabelFont2);

		leadText=new JTextField("");
		panel0.add(leadText);
		leadText.setPreferredSize(new Dimension(150,24));
		leadText.setFont(Const.textFont);

		JLabel rearLbl=new JLabel("      後行");
		panel0.add(rearLbl);
		rearLbl.setForeground(Const.guidanceColor);
		rearLbl.setFont(Const.guidanceLabelFont2);

		rearText=new JTextField("");
		panel0.add(rearText);
		rearText.setPreferredSize(new Dimension(150,24));
		rearText.setFont(Const.textFont);
		
		ContainerDesign.fillInFiller(panel0);
		
		//---定型処理項目
		JPanel panel4=new JPanel(new FlowLayout(FlowLayout.CENTER));
		add(panel4);
		
		//スペース除去Check
		trimSpaceCheck=new JCheckBox("スペース除去");
		panel4.add(trimSpaceCheck);
		trimSpaceCheck.setFont(Const.guidanceLabelFont2);
		
		//数値項目Check
		numericCheck=new JCheckBox("数値項目");
		panel4.add(numericCheck);
		numericCheck.setFont(Const.guidanceLabelFont2);

		//Line-Filterパネル
		lineFilterPanelFiller=new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(lineFilterPanelFiller);
		lineFilterPanelFiller.setPreferredSize(new Dimension(480,200));
		// Built once for every command, but it only appears in the dialog when attached to
		// lineFilterPanelFiller for types 1 and 3.
		lineFilterPanel=new LineFilterPanel(owner,linkage,460,200,lineFilters,env);
		lineFilterPanel.setTalvanorChangedListener(this);
		

		//---操作ボタン引き
		JPanel panel5=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(panel5);
		panel5.setPreferredSize(new Dimension(460,32));

		//キャンセルボタン
		JButton cancelBtn=new JButton("キャンセル");
		panel5.add(cancelBtn);
		cancelBtn.setFont(Const.guidanceLabelFont2);
		cancelBtn.addActionListener(this);

		//設定ボタン
		okBtn=new JButton("設定");
		panel5.add(okBtn);
		okBtn.setFont(Const.guidanceLabelFont2);
		okBtn.addActionListener(this);
		
		//---メッセージ行
		JPanel panel6=new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(panel6);
		panel6.setPreferredSize(new Dimension(500,32));
		messageLbl=new JLabel("");
		panel6.add(messageLbl);
		messageLbl.setPreferredSize(new Dimension(460,24));
		messageLbl.setFont(Const.guidanceLabelFont2);
		messageLbl.setForeground(Const.errorColor);
		
		//---表示設定
		if(command.equals("変更")||command.equals("削除")){
			// The combo listener is already registered, so the type selection inside editPanel
			// goes through actionPerformed, which reaches protectItemByType only when linkage
			// reports this dialog as active.
			editPanel();
		}
		ContainerDesign.closeAsCancel(this, this);	// ウィンドウの×はキャンセルと同じ処理
		setVisible(true);
	}//--コンストラクタ



	//パネルの編集
	private void editPanel(){
		//項目名
		nameText.setText(extractPattern.getName());

		//Type
		if(extractPattern.getType()<=4){
			// The stored type number is used directly as the combo index, so the item order in
			// typeItems must match ExtractPattern's type constants.
			typeCombo.setSelectedIndex(extractPattern.getType());
		}
		switch(extractPattern.getType()){
			case ExtractPattern.typeTextPattern:
				patternText.setText(extractPattern.getPatternText());
				break;
			case ExtractPattern.typeRelativePosition:
				lineText.setText(String.format("%d",extractPattern.getLine()));
				colText.setText(String.format("%d",extractPattern.getCol()));
				lengthText.setText(String.format("%d",extractPattern.getLength()));
				break;
			case ExtractPattern.typeFunction:
				functionText.setText(extractPattern.getFunctionString());
				break;
			case ExtractPattern.typeLeadRearPattern:
				leadText.setText(extractPattern.getLeadPattern());
				rearText.setText(extractPattern.getRearPattern());
				break;
			default:
				break;
		}

		// Attaches the filter panel here as well, because the combo event fired by the type
		// selection above can be ignored by the active-dialog check in actionPerformed.
		if(extractPattern.getType()==ExtractPattern.typeTextPattern||extractPattern.getType()==ExtractPattern.typeFunction){
			lineFilterPanelFiller.removeAll();
			lineFilterPanelFiller.add(lineFilterPanel);
		}
		
		//定型処理
		trimSpaceCheck.setSelected(extractPattern.isTrimSpace());
		numericCheck.setSelected(extractPattern.isNumeric());
		
		//変更の場合
		if(command.equals("変更")){
			messageLbl.setText("各項目を変更し「設定」ボタンを押下してください");
		}
		//削除の場合
		else{
			//主な項目を編集不可とする
			nameText.setEditable(false);
			typeCombo.setEnabled(false);
			patternText.setEditable(false);
			lineText.setEditable(false);
			colText.setEditable(false);
			lengthText.setEditable(false);

			String msg="";
			//他のレシピにて参照されているか否か判断
			if(rm.isReferenceItem(extractPattern.getName())){
				msg="この項目は他のレシピにて参照されている為削除できません";
				okBtn.setEnabled(false);
			}
			else{
				msg="以上の内容を削除します";
				okBtn.setEnabled(true);
			}
			messageLbl.setText(msg);
		}
	}//--メソッド



	//---アクション処理
	@Override
	public void actionPerformed(ActionEvent e){
		
		//---アクティブダイアログチェック
		if(!linkage.getActiveDialog().equals("ExtractSettingDialog")){
			return;
		}

		String cmnd=e.getActionCommand();

		//---種別Combo選択時処理
		if(e.getSource().equals(typeCombo)){
			// comboBoxChanged is the default action command a JComboBox sends on selection.
			if(cmnd.equals("comboBoxChanged")){
				protectItemByType();
			}
		}

		//---キャンセルボタン押下
		else if(cmnd.equals("キャンセル")){
			applied=false;
			linkage.resetActiveDialog();
			setVisible(false);
		}
		
		//---設定ボタン押下
		else if (cmnd.equals("設定")){
			String msg=updateExtracts();
			if(msg.equals("")){
				//---項目名付替
				if(command.equals("変更")&&!oldName.equals(extractPattern.getName())){
					layer.renameItem(oldName,extractPattern.getName());
				}
				applied=true;
				linkage.resetActiveDialog();
				// Throws if setListener was never called, because talvanorChangedListener is only
				// set there.
				talvanorChangedListener.talvanorChanged(true);
				setVisible(false);
			}
			else{
				messageLbl.setText(msg);
				applied=false;
			}
		}		
		
		//---それ以外（システムエラー）
		else{
			// Any other command reaching here has no handler and is only logged.
			System.err.println("<ExtractSettingDialog:actionPerformed> システム異常 ボタン文字列="+cmnd);
		}
	}//--actionPerformed



	//---抽出項目の設定
	public String updateExtracts(){
		// Returns an empty string when the pattern was applied, or an error message; when
		// ExtractPattern reports a form error, its message is returned and the layer is left
		// untouched.
		String trimSpaceStr="";
		String numericStr="";
		if(trimSpaceCheck.isSelected()){
			trimSpaceStr="true";
		}else{trimSpaceStr="false";}
		if(numericCheck.isSelected()){
			numericStr="true";
		}else{numericStr="false";}
		// The type goes in as the combo index text and the checkboxes as true or false strings;
		// ExtractPattern parses them and reports problems through its message field.
		extractPattern=new ExtractPattern(nameText.getText(),String.format("%d",typeCombo.getSelectedIndex()),patternText.getText(),lineText.getText(),colText.getText(),lengthText.getText(),functionText.getText(),leadText.getText(),rearText.getText(),trimSpaceStr,numericStr,env,linkage.getFunctionManager());
		String message=extractPattern.message;
		if(message.equals("")){
			//Type-1,Type-3の場合のみ行Filterを設定
			if(extractPattern.getType()==ExtractPattern.typeTextPattern||extractPattern.getType()==ExtractPattern.typeFunction){
				// The list is handed over as it is, so the stored pattern holds the same filter
				// objects that were edited in lineFilterPanel; every other type is stored with an
				// empty filter list.
				extractPattern.setLineFilters(lineFilters);
			}else{
				extractPattern.setLineFilters(new ArrayList<>());
			}
			//--追加/挿入の場合重複チェック
			if(command.equals("追加")){
				// A new name is rejected if rm already knows it as an extract name.
				if(rm.isExtractName(extractPattern.getName())){
					return "指定の項目名は既に定義されています。";
				}
				else{
					switch(layer.getType()){
					case TalvanorDefine.typeSegment:
						// For 追加 the index passed is -1, while 挿入 below passes row.
						layer.getSegment().addExtract(-1,extractPattern);	//組番項目の場合／＊＊設定値は－１
						break;
					case TalvanorDefine.typeLine:
						layer.getLine().addExtract(-1,extractPattern);		//行の場合　　　／＊＊設定値は－１
						break;
					}
				}
			}else if(command.equals("挿入")){
				if(rm.isExtractName(extractPattern.getName())){
					return "指定の項目名は既に定義されています。";
				}
				else{
					switch(layer.getType()){
					case TalvanorDefine.typeSegment:
						layer.getSegment().addExtract(row,extractPattern);	//組番項目の場合／＊＊挿入値設定
						break;
					case TalvanorDefine.typeLine:
						layer.getLine().addExtract(row,extractPattern);		//行の場合　　　／＊＊挿入値設定
						break;
					}
				}

			//--変更の場合名称重複チェック
			}else if(command.equals("変更")){
				// The duplicate check runs only when the name has changed; for example, saving A
				// as A passes, but renaming A to B fails if B is already defined.
				if((!oldName.equals(extractPattern.getName()))&&rm.isExtractName(extractPattern.getName())){
					return "指定の項目名は既に定義されています。";
				}
				else{
					switch(layer.getType()){
					case TalvanorDefine.typeSegment:
						layer.getSegment().updateExtract(row,extractPattern);	//組み番号の場合／＊＊変更値設定
						break;
					case TalvanorDefine.typeLine:
						layer.getLine().updateExtract(row,extractPattern);		//行の場合　　　／＊＊変更値設定
						break;
					}
				}
			//--削除の場合のエラーは存在しない
			}else{
				// Deletion has no name check; it removes the entry at row once the form has passed
				// validation above.
				switch(layer.getType()){
				case TalvanorDefine.typeSegment:
					layer.getSegment().removeExtract(row);	//組番項目の場合
					break;
				case TalvanorDefine.typeLine:
					layer.getLine().removeExtract(row);	//行の場合
					break;
				}
			}
		}
		return message;
	}



	//種別NoによるComponent選択
	private void protectItemByType(){
		// Every type input is disabled first, so only the chosen type's fields end up enabled;
		// index 0, the blank entry, leaves them all disabled.
		patternText.setEnabled(false);
		lineText.setEnabled(false);
		colText.setEnabled(false);
		lengthText.setEnabled(false);
		functionText.setEnabled(false);
		leadText.setEnabled(false);
		rearText.setEnabled(false);
		
		// The filter panel is detached on each change and attached again only for types 1 and 3,
		// so switching from type 1 to type 2 hides it.
		lineFilterPanelFiller.removeAll();
		int tp=typeCombo.getSelectedIndex();
		
		switch(tp){
			case ExtractPattern.typeTextPattern:
				patternText.setEnabled(true);
				lineFilterPanelFiller.add(lineFilterPanel);
				break;
			case ExtractPattern.typeRelativePosition:
				lineText.setEnabled(true);
				colText.setEnabled(true);
				lengthText.setEnabled(true);
				break;
			case ExtractPattern.typeFunction:
				functionText.setEnabled(true);
				lineFilterPanelFiller.add(lineFilterPanel);
				break;
			case ExtractPattern.typeLeadRearPattern:
				leadText.setEnabled(true);
				rearText.setEnabled(true);
		}
		// Needed because the filler's children change while the dialog may already be showing;
		// without these calls the layout would not refresh.
		lineFilterPanelFiller.revalidate();
		lineFilterPanelFiller.repaint();
	}//--メソッド



	//---設定ボタン押下の有無の取得
	public boolean isApplyed(){
		// True only after 設定 has succeeded; cancel or a failed validation leaves it false.
		return applied;
	}



	//---callBackルーチンの設定
	public void setListener(TalvanorChangedListener listener){
		talvanorChangedListener=listener;
	}



	//---抽出項目データ変更検知(LineFilterPanel)
	@Override
	public void talvanorChanged(boolean needEditLogData){
	}


}//--クラス
