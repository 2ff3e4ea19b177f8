/*
 * Shows a modal dialog for a recipe's two mask characters and its memo, pre-filled from the
 * TalvanorManager's Environment and memo when one is given, otherwise from fixed defaults. The
 * constructor builds the form and then blocks in setVisible(true) until a button hides the dialog.
 * The caller then reads isApplied and the getters. The dialog does not write the values back
 * itself. On 設定, checkInput must pass, and a mask change on a non-empty recipe also needs a yes in
 * a confirmation dialog.
 */
package panel.dialog;

import common.ContainerDesign;
import common.DialogOkCancel;

import function.Environment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import main.Const;

import talvanor.TalvanorManager;

/***
 * レシピの基本情報ダイアログ
 *
 */
public class BasicConfigurationDialog extends JDialog implements ActionListener {

    /**
     * Kept only as the parent frame of the mask-change confirmation dialog opened in
     * actionPerformed.
     */
    private JFrame owner;
    private TalvanorManager rm;
    private Environment env;
    private JTextField maskChar1Text;
    private JTextField maskChar2Text;
    private JTextArea memoText;
    private JLabel messageLbl;
    /**
     * Set to true only on an accepted 設定 and reset to false on キャンセル, so closing the window by
     * other means leaves its last value.
     */
    private boolean applied = false;

    public BasicConfigurationDialog(JFrame owner, TalvanorManager rm){
        super(owner, "レシピ基本情報設定", true);
        this.owner = owner;
        this.rm = rm;
        // env stays null when rm is null, which is why every later read of env is guarded by an rm
        // != null check.
        env = (rm != null) ? rm.getEnvironment() : null;
        setLayout(new FlowLayout());
        setBounds(100, 200, 400, 300);
        setBackground(Const.dialogBackground);
        // マスク文字
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel2);
        panel2.setPreferredSize(new Dimension(380, 180));

        JLabel maskChar1Lbl = new JLabel("文字列ﾏｽｸ");
        panel2.add(maskChar1Lbl);
        maskChar1Lbl.setForeground(Const.guidanceColor);
        // Default shown when there is no manager; with one, %c turns the stored char into a
        // one-character string.
        String mask1 = "^";
        if(rm != null){
            mask1 = String.format("%c", env.maskChar1);
        }
        maskChar1Text = new JTextField(mask1);
        panel2.add(maskChar1Text);
        maskChar1Text.setForeground(Const.textColor);
        maskChar1Text.setFont(Const.textFont);
        maskChar1Text.setPreferredSize(new Dimension(26, 22));

        JLabel maskChar2Lbl = new JLabel("   文字ﾏｽｸ");
        panel2.add(maskChar2Lbl);
        maskChar2Lbl.setForeground(Const.guidanceColor);
        String mask2 = "_";
        if(rm != null){
            mask2 = String.format("%c", env.maskChar2);
        }
        maskChar2Text = new JTextField(mask2);
        panel2.add(maskChar2Text);
        maskChar2Text.setForeground(Const.textColor);
        maskChar2Text.setFont(Const.textFont);
        maskChar2Text.setPreferredSize(new Dimension(26, 22));

        ContainerDesign.fillInFiller(panel2);
        JLabel lbl2 = new JLabel("メモ");
        panel2.add(lbl2);
        lbl2.setForeground(Const.guidanceColor);
        String memo = "";
        if(rm != null){
            memo = rm.getMemo();
        }
        memoText = new JTextArea(memo);
        panel2.add(memoText);
        memoText.setPreferredSize(new Dimension(320, 150));
        memoText.setLineWrap(true);

        // ボタンパネル
        JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(panel3);
        panel3.setPreferredSize(new Dimension(380, 34));
        JButton cancelBtn = new JButton("キャンセル");
        panel3.add(cancelBtn);
        cancelBtn.addActionListener(this);
        JButton okBtn = new JButton("設定");
        panel3.add(okBtn);
        okBtn.addActionListener(this);
        // メッセージパネル
        JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel4);
        messageLbl = new JLabel();
        panel4.add(messageLbl);
        messageLbl.setForeground(Const.errorColor);

        // Because the dialog is modal, this call blocks inside the constructor until hide() runs,
        // so the object a caller gets back is already closed.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A JButton's action command defaults to its label, so these comparisons depend on the
        // button texts set in the constructor.
        String cmnd = e.getActionCommand();
        if(cmnd.equals("キャンセル")){
            applied = false;
            hide();
            return;
        }
        if(cmnd.equals("設定")){
            if(! checkInput()){
                return;
            }
            if(rm != null){
                // charAt(0) cannot fail here because checkInput has just required both fields to
                // hold exactly one character.
                char maskChar1 = maskChar1Text.getText().charAt(0);
                char maskChar2 = maskChar2Text.getText().charAt(0);
                if(env.maskChar1 != maskChar1 || env.maskChar2 != maskChar2){
                    // Confirmation is asked only when a mask actually changed and the recipe holds
                    // at least one entry; an empty recipe accepts the change silently.
                    if(rm.getSize() > 0){
                        DialogOkCancel dialog = new DialogOkCancel(owner, "マスク文字列変更確認", true,
                                "マスク文字列が変更されるためレシピ中のマスク文字も変更する必要があります。変更しますか？");
                        dialog.show();
                        // Declining returns without hiding, so the dialog stays open with applied
                        // unchanged and the user can edit or cancel.
                        if(! dialog.isApplied()){
                            return ;
                        }
                    }
                }
            }
            applied = true;
            hide();
            return;
        }
        // Reached only by an action command other than the two button labels.
        System.err.println("<BasicConfigurationDialog:actionPerformed> システム異常 ボタン文字列=" + cmnd);
    }

    /**
     * Returns false and shows the reason for the first failing rule; true means the masks are
     * usable.
     */
    private boolean checkInput(){
        String maskChar1 = maskChar1Text.getText();
        String maskChar2 = maskChar2Text.getText();
        if(maskChar1.length() != 1){
            messageLbl.setText("文字列ﾏｽｸに指定できるのは1文字のみ");
            return false;
        }
        if(maskChar2.length() != 1){
            messageLbl.setText("文字ﾏｽｸに指定できるのは1文字のみ");
            return false;
        }
        // For example "^" and "^" are rejected, since both masks would then match the same
        // character.
        if(maskChar1.equals(maskChar2)){
            messageLbl.setText("文字列ﾏｽｸ・文字ﾏｽｸは異なる文字を設定");
            return false;
        }
        // An empty memo only shows a message and still falls through to true, so the dialog closes
        // anyway.
        if(memoText.getText().equals("")){
            messageLbl.setText("メモが未設定");
        }
        return true;
    }
    /***
     * ダイアログの適用ボタンを押した場合に対して、
     * 本メッセージのtrueを返す。
     * @return 適用ボタンを押した時はtrue
     */
    public boolean isApplied(){  return applied; }
    /***
     * マスク文字1（文字列専用マスク文字）を取得する。
     * @return マスク文字1
     */
    public char getMaskChar1(){
        // Throws StringIndexOutOfBoundsException if the field is empty, a case checkInput rules
        // out only after an accepted 設定.
        return maskChar1Text.getText().charAt(0);
    }
    /***
     * マスク文字2（文字マスク）を取得する。
     * @return マスク文字2
     */
    public char getMaskChar2(){
        return maskChar2Text.getText().charAt(0);
    }
    /***
     * レシピに対するメモを取得する。
     * @return  レシピに対するメモ
     */
    public String getMemo(){
        return memoText.getText();
    }
}
