/*
 * Shows a modal dialog to register, change or delete one edit item made of a name, an attribute
 * and a target item, choosing from a list of delivered item names. The constructor fills three
 * combo boxes from the given EditItemInfo, or from blanks when it is null, and then blocks in
 * show(). Both buttons clear the Linkage's active dialog before hiding. 設定 is accepted only when
 * checkInput finds no error. The caller then reads applyed and getInfo. checkInput uses the other
 * edit items in editItemInfos to require a Key attribute before any aggregate attribute is
 * allowed.
 */
package panel.dialog;

import common.ContainerDesign;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import main.Const;
import main.Linkage;

import talvanor.EditItemInfo;

/***
 * 編集項目登録・変更ダイアログ
 *
 */
public class EditItemDialog extends JDialog implements ActionListener{
    private JFrame owner;
    // 参照渡し
    private Linkage linkage;
    /**
     * Never null after the constructor: a null argument is replaced by an item with three empty
     * strings.
     */
    private EditItemInfo info;
    /**
     * Supplies the choices of both name combos and is the list checkInput validates a non-blank
     * target name against.
     */
    private ArrayList<String> deliveredItems;
    /**
     * Read only by checkKeyItem to find whether any listed item carries a Key attribute.
     */
    private ArrayList<EditItemInfo> editItemInfos;
    private String command;
    private JComboBox<String> nameCombo;
    private JComboBox<String> attributeCombo;
    private JComboBox<String> targetItemCombo;
    private JLabel messageLbl;

    /**
     * The leading empty string lets an item have no attribute; checkInput accepts only exact
     * matches with these entries, so the spelling here is the rule.
     */
    private static final String[] attributeArray = { "", "Key1", "Key2", "Key3", "Count", "Sum", "Avr", "Min", "Max", "Ommit", };
    private static final int dispX = 500;
    private static final int dispY = 400;

    /***
     * コンストラクタ
     * 編集項目登録・変更ダイアログを新規作成。
     * commandが変更・削除の場合は渡された項目の値を初期値としてセットする。
     * [キャンセル][設定]ともにアクティブダイアログをリセットしたのち、ダイアログを非表示にする。
     * @param owner     オーナーフレーム
     * @param linkage   参照渡し
     * @param command   登録/変更/削除
     * @param editItemInfo  登録/変更/削除対象項目（登録時はnull可）
     * @param deliveredItems 項目名・対象項目の選択肢とする項目名リスト
     * @param editItemInfos EditItemInfoのArrayList（Key設定の確認に使う）
     */
    public EditItemDialog(JFrame owner, Linkage linkage, String command, EditItemInfo editItemInfo, ArrayList<String>deliveredItems,
                          ArrayList<EditItemInfo> editItemInfos){
        super(owner, "", true);
        this.owner = owner;
        this.linkage = linkage;
        this.info = editItemInfo;
        this.command = command;
        this.deliveredItems = deliveredItems;
        this.editItemInfos = editItemInfos;
        // nullの場合は空の項目とする
        if(info == null){
            info = new EditItemInfo("", "", "");
        }
        setTitle("編集項目設定（" + command + "）");
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBounds(900, 200, dispX, dispY);
        setBackground(Const.dialogBackground);
        // 項目名
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel1);
        panel1.setPreferredSize(new Dimension(dispX-  10, 58));
        JLabel nameLbl = new JLabel("項目名");
        panel1.add(nameLbl);
        // Prepends a blank choice, so deliveredItems ["A","B"] gives {"", "A", "B"}; the blank
        // means no name or no target.
        String[] combodata = new String[deliveredItems.size()+1];
        combodata[0] = "";
        for(int i=0; i < deliveredItems.size(); i++){
            combodata[i+1] = deliveredItems.get(i);
        }
        nameCombo = new JComboBox<String>(combodata);
        panel1.add(nameCombo);
        nameCombo.setPreferredSize(new Dimension(200, 24));
        // Only the name combo is editable, so a name outside deliveredItems can be typed; the
        // attribute and target combos are limited to their lists.
        nameCombo.setEditable(true);
        nameCombo.setSelectedItem(info.name);
        // 属性
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel2);
        panel2.setPreferredSize(new Dimension(dispX-  10, 58));
        JLabel attributeLbl = new JLabel("属性");
        panel2.add(attributeLbl);
        attributeCombo = new JComboBox<String>(attributeArray);
        panel2.add(attributeCombo);
        attributeCombo.setPreferredSize(new Dimension(200, 24));
        // On a non-editable JComboBox, setSelectedItem with a value not in the list leaves the
        // current selection unchanged.
        attributeCombo.setSelectedItem(info.attribute);
        // 対象項目
        JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel3);
        panel3.setPreferredSize(new Dimension(dispX-  10, 58));
        JLabel targetItemLbl = new JLabel("対象項目");
        panel3.add(targetItemLbl);
        targetItemCombo = new JComboBox<String>(combodata);
        panel3.add(targetItemCombo);
        targetItemCombo.setPreferredSize(new Dimension(200, 24));
        targetItemCombo.setSelectedItem(info.targetItemName);
        // ボタンパネル
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(btnPanel);
        btnPanel.setPreferredSize(new Dimension(dispX-  20, 32));
        JButton cancelBtn = new JButton("キャンセル");
        btnPanel.add(cancelBtn);
        cancelBtn.setFont(Const.guidanceLabelFont2);
        cancelBtn.addActionListener(this);
        JButton okBtn = new JButton("設定");
        btnPanel.add(okBtn);
        okBtn.setFont(Const.guidanceLabelFont2);
        okBtn.addActionListener(this);
        // メッセージパネル
        JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(msgPanel);
        msgPanel.setPreferredSize(new Dimension(dispX, 32));
        messageLbl = new JLabel("");
        msgPanel.add(messageLbl);
        messageLbl.setPreferredSize(new Dimension(dispX-  40, 24));
        messageLbl.setFont(Const.guidanceLabelFont2);
        messageLbl.setForeground(Const.errorColor);
        // 変更・削除時は初期値をセットする
        if(command.equals("変更") || command.equals("削除")){
            // For 変更 and 削除 the passed item's three values are applied to the combos through
            // editPanel.
            editPanel();
        }
        // Closing the window by its frame button runs the same path as キャンセル.
        ContainerDesign.closeAsCancel(this, this);	// ウィンドウの×はキャンセルと同じ処理
        // Modal, so this blocks until actionPerformed hides the dialog; the constructor returns
        // only after that.
        show();
    }
    /***
     * 変更・削除時の初期値をセットする。
     */
    private void editPanel(){
        nameCombo.setSelectedItem(info.name);
        attributeCombo.setSelectedItem(info.attribute);
        targetItemCombo.setSelectedItem(info.targetItemName);
    }
    /***
     * 現在の状態をEditItemInfoで戻す。
     * @return 現在の設定値
     */
    public EditItemInfo getInfo(){
        // Builds a new EditItemInfo from the current selections rather than returning the info
        // passed in, so it reflects edits made in the dialog.
        String name = (String)nameCombo.getSelectedItem();
        String attribute = (String)attributeCombo.getSelectedItem();
        String targetItemName = (String)targetItemCombo.getSelectedItem();
        return new EditItemInfo(name, attribute, targetItemName);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmnd = e.getActionCommand();
        if(cmnd.equals("キャンセル")){
            applyed = false;
            // Cleared on both buttons before hiding, so the Linkage no longer holds this dialog as
            // active once it closes.
            linkage.resetActiveDialog();
            setVisible(false);
            return;
        }
        if(cmnd.equals("設定")){
            // checkInput returns true on error, so an invalid form keeps the dialog open with the
            // message shown and applyed unchanged.
            if(checkInput()){
                return;
            }
            applyed = true;
            linkage.resetActiveDialog();
            setVisible(false);
            return;
        }
        System.err.printf("<EditItemDialog:actionPerformed> 未対応のaction(%s)\n", cmnd);
    }
    /***
     * 入力の正当性を判定する。
     * @return false:正常(OK)、true:エラー（NG)
     */
    private boolean checkInput(){
        String name        = (String)nameCombo.getSelectedItem();
        String attribute   = (String)attributeCombo.getSelectedItem();
        String targetItemName = (String)targetItemCombo.getSelectedItem();
        if(name.equals("")){
            messageLbl.setText("項目名の入力がない");
            return true;
        }
        boolean f = false;
        // Linear scan over attributeArray; f records whether the selected attribute is one of its
        // entries.
        for(int i = 0; i < attributeArray.length; i++){
            if(attributeArray[i].equals(attribute)){
                f = true;
                break;
            }
        }
        if(! f){
            messageLbl.setText("属性が不適切");
            return true;
        }
        // A blank target skips this lookup; otherwise the target must equal one of deliveredItems
        // exactly.
        if(! targetItemName.equals("")){
            f = false;
            for(int i = 0; i < deliveredItems.size(); i++){
                if(deliveredItems.get(i).equals(targetItemName)){
                    f = true;
                    break;
                }
            }
            if(! f){
                messageLbl.setText("対象項目名に未定義の項目名が入力されている");
                return true;
            }
        }
        // Sum, Avr, Min and Max need a target item; Count is not in this check, so Count with no
        // target passes here.
        if((attribute.equals("Sum") || attribute.equals("Avr") || attribute.equals("Min") || attribute.equals("Max")) && targetItemName.equals("")){
            messageLbl.setText("Sum等の関数指定の場合は対象項目名の入力が必要");
            return true;
        }
        // Every aggregate attribute, Count included, also needs some item in editItemInfos to
        // carry a Key attribute, as tested by checkKeyItem.
        if((attribute.equals("Sum") || attribute.equals("Avr") || attribute.equals("Min") || attribute.equals("Max")|| attribute.equals("Count"))
        && checkKeyItem()){
            messageLbl.setText("集合関数指定の場合は他の項目にKey設定されている必要があります。");
            return true;
        }
        return false;
    }
    /***
     * 他の項目にKey設定があるかどうかを確認する。
     * @return true:Key設定はまだない未処理状態、false:他の項目にKey設定がありOK
     */
    private boolean checkKeyItem(){
        // Returns true when no item qualifies. An attribute counts only if it is longer than three
        // characters and starts with "Key", so "Key1" qualifies while "Key" or "" does not.
        boolean f = false;
        for(int i = 0; i < editItemInfos.size(); i++){
            // This local info shadows the field of the same name and refers to each listed item in
            // turn.
            EditItemInfo info = editItemInfos.get(i);
            if(info.attribute.length() > 3 && info.attribute.substring(0, 3).equals("Key")){
                f = true;
            }
        }
        if(! f ){ return true; }
        return false;
    }
    /***
     * [設定]ボタンで確定したかを判断するフラグ。
     * [設定]ボタン押下時にtrue
     */
    public boolean applyed = false;
}
