/*
 * Modal dialog that lets a user rename or delete one recipe layer given as a TalvanorDefine,
 * showing its parent, its type and the names of the layers linked to it. The constructor builds
 * the form and then calls setVisible(true), which blocks because the dialog is modal, so the
 * caller reads isApplyed and getLayerName only after the user has closed it. Pressing 設定 runs
 * checkInput, and only when that returns an empty string does updateTalvanor change the layer and
 * its children through rm before the dialog hides.
 */
package panel.dialog;

import common.ContainerDesign;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import main.Const;

import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

/** レシピ定義層の変更/削除指示用ダイアログ．
 *   layer nameの文字列は必須
 *   layer nameが変更された場合はユニークな文字列であることを同時にチェックする
 *   削除の場合は関連レシピ定義層が存在しない（指定されたlayerに結合されていないこと）をチェックする
 *   チェックエラーの場合はその旨を表示し，入力値が存在しないレシピ定義層に指定されるか削除が可能になるまで動作を抑制する
 * アクション
 *   設定　入力値確認のうえLayerUpdateDialog呼び出し元に結果を戻す
 *   キャンセル　何もしない
 *   
 *   モーダルダイアログ
 *   パラメータは，ope, TalvanorDefine layer, TalvanorManager rm, String[] childLayers
 */
public class LayerUpdateDialog extends JDialog implements ActionListener
{
  private JTextField  nameText;
  private JLabel  messageLbl;
  /**
   * Names of the layers whose parent is this layer; they are listed in the form, block deletion
   * when non-empty, and get the new parent name on rename.
   */
  private String[] childNames;
  /**
   * Operation label, compared against "変更" and "削除" and also appended to the window title.
   */
  private String  ope   = "";
  private TalvanorDefine  layer;
  private TalvanorManager rm;
  private boolean applied = false;
  
  public LayerUpdateDialog(JFrame owner, String ope, TalvanorDefine layer, TalvanorManager rm, String[] childNames)
  {
    // The true argument makes the dialog modal.
    super(owner, "レシピ定義層"+ope, true);
    // デザインの作成
    setLayout(new FlowLayout());
    setBounds(140, 220, 460, 230);
    setBackground(Const.dialogBackground);
    
    this.ope = ope;
    this.layer = layer;
    this.rm = rm;
    this.childNames = childNames;
  
    {
      JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(panel1);
      panel1.setPreferredSize(new Dimension(380, 100));
    
      {
        JLabel lbl1a = new JLabel("レシピ層名");
        panel1.add(lbl1a);
        lbl1a.setForeground(Const.guidanceColor);
        
        nameText = new JTextField(layer.getName());
        panel1.add(nameText);
        nameText.setPreferredSize(new Dimension(100, 24));

        // In delete mode the name cannot be edited, so checkInput skips the uniqueness scan and
        // updateTalvanor removes the layer under its current name.
        if (ope.equals("削除")) {
          nameText.setEditable(false);
        }
        
        JLabel lbl1b = new JLabel("    親レシピ層名："+layer.getParentName());
        panel1.add(lbl1b);
        lbl1b.setForeground(Const.guidanceColor);
      }
      
      ContainerDesign.fillInFiller(panel1);
      
      {
        JLabel lbl2a = new JLabel("タイプ："+layer.getTypeName());
        panel1.add(lbl2a);
        lbl2a.setForeground(Const.guidanceColor);
        
        ContainerDesign.fillInFiller(panel1);
      }
      
      {
        JLabel lbl2b = new JLabel("関連レシピ層名：");
        panel1.add(lbl2b);
        lbl2b.setForeground(Const.guidanceColor);
        
        String childNamesStr = "";
        // Joins the names with ", ", e.g. {"A","B"} gives "A, B"; an empty array leaves the label
        // blank.
        for (int i=0; i<childNames.length; i++) {
          if (i > 0) {
            childNamesStr += ", ";
          }
          childNamesStr += childNames[i];
        }
        JLabel childNameLbl = new JLabel(childNamesStr);
        panel1.add(childNameLbl);
        childNameLbl.setPreferredSize(new Dimension(260, 60));
      }
      
    }
    
    {
      JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      add(panel3);
      panel3.setPreferredSize(new Dimension(380, 32));
      
      {
        JButton btn = new JButton("キャンセル");
        panel3.add(btn);
        btn.addActionListener(this);
      }
      
      {
        JButton btn = new JButton("設定");
        panel3.add(btn);
        btn.addActionListener(this);
      }
    }
    
    {
      JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(panel4);
      panel4.setPreferredSize(new Dimension(380, 32));
      
      {
        messageLbl = new JLabel("");
        panel4.add(messageLbl);
        messageLbl.setPreferredSize(new Dimension(380, 24));
        messageLbl.setForeground(Const.errorColor);
      }
    }

    // Blocks here until actionPerformed calls hide().
    setVisible(true);
  }

  /*
   * ActionLisenerインタフェース
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmnd = e.getActionCommand();
    // Commands are matched against the button captions, so changing a caption also requires
    // changing these strings.
    if (cmnd.equals("キャンセル")) {
      applied = false;
      hide();
    } else if (cmnd.equals("設定")) {
      String msg = checkInput();
      if (msg.equals("")) {
        updateTalvanor();
        applied = true;
        hide();
      } else {
        // The dialog stays open with the error shown, so the user can correct the input and press
        // 設定 again.
        messageLbl.setText(msg);
        applied = false;
      }
    } else {
      System.err.println("<LayerUpdateDialog:actionPerformed>"
                  +" システム異常 ボタン文字列="+cmnd);
    }
  }
  
  /*
   * 入力値のチェック
   * return エラーのある場合はエラー内容を文字列として返す．問題なければ空文字が返る．
   */
  private String checkInput()
  {
    String name = nameText.getText();
    // Checks run in order and the first failure is returned: empty name, then a name already used
    // by another layer, then deletion of a layer that still has linked layers.
    if (name.equals(""))   return "レシピ定義層名が指定されていない";
    // Keeping the current name skips the scan, so the layer's own entry in getLayerNames is not
    // reported as a duplicate.
    if (!name.equals(layer.getName()))
    {
      String[] layerNames = rm.getLayerNames();
      for (int i=0; i<layerNames.length; i++)
        if (layerNames[i].equals(name))  return "レシピ定義層名は既に使用されている";
    }
    if (ope.equals("削除") && childNames.length > 0) {
      return "関連レシピ層が存在する為削除できません";
    }
    return "";
  }
  
  /*
   * 入力値に従ってレシピ定義層を変更/削除する
   */
  private void updateTalvanor()
  {
    // Any ope other than 変更 is treated as a deletion.
    if (ope.equals("変更"))
    {
      layer.setName(nameText.getText());
      // Each linked layer's parent name is rewritten to the new name so it stays attached to the
      // renamed layer; rm.getTalvanor is expected to find every entry of childNames.
      for (int i=0; i<childNames.length; i++) {
        TalvanorDefine rd = rm.getTalvanor(childNames[i]);
        rd.setParentName(nameText.getText());
      }
    }
    else
    {
      rm.removeTalvanor(nameText.getText());
    }
  }
  
  /*
   * 設定が実施されたかどうか
   */
  public boolean  isApplyed() {
    return applied;
  }
  
  /*
   * 入力されたレシピ定義層名を返す．
   * @return applyedがfalseの場合はnullを返す
   */
  public String getLayerName()
  {
    if (!applied)  return null;
    return nameText.getText();
  }
}
