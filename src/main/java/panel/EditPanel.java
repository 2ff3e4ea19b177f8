package panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import main.Const;
import main.Linkage;
import main.LogData;
import main.TalvanorChangedListener;

import panel.sub.EditItemPanel;
import panel.sub.EditViewPanel;
import panel.sub.ItemFilterPanel;
import panel.sub.LogViewPanel;
import panel.sub.OutputPanel;

import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

public class EditPanel extends JPanel implements TalvanorChangedListener {
    private TalvanorDefine layer;
    private EditItemPanel editItemPanel;
    private ItemFilterPanel itemFilterPanel;
    private LogViewPanel logViewPanel = null;
    private EditViewPanel editViewPanel = null;
    private OutputPanel outputPanel;
    private JFrame owner;
    private JLabel parentLbl;
    private ArrayList<LogData> logDatas = null;
    private ArrayList<LayerPanel> relationPanels;
    private TalvanorChangedListener talvanorChangedListener;
    private int dispX = 0,dispY = 0;

    public EditPanel(JFrame ownerFrame,Linkage linkage,int baseX,int baseY,
                     TalvanorDefine layer,ArrayList<LayerPanel> relationPanels) {
        super(new FlowLayout(FlowLayout.LEFT));
        owner = ownerFrame;
        this.layer = layer;
        this.relationPanels = relationPanels;

        //--- アプリ画面(パネル)を左右に分割 ---
        dispX = baseX - 10;
        dispY = baseY - 10;
        this.setPreferredSize(new Dimension(dispX,dispY));
        int editViewX = (int)(dispX * Const.logPanelRate - 10);
        int editViewY = dispY - 10 - 10;
        //
        // 親レシピ層のログを左表示エリアに設定する
        TalvanorManager rm = linkage.getTalvanorManager();
        String parentName = layer.getParentName();
        int talvanorType = 0;
        if (parentName.equals("")) {
            talvanorType = TalvanorDefine.typeSegment;

        } else {
            talvanorType = rm.getTalvanor(parentName).getType();
        }
        if (talvanorType == TalvanorDefine.typeSegment) {
            logViewPanel = new LogViewPanel(owner,editViewX,editViewY,layer,linkage);
            this.add(logViewPanel);
            logViewPanel.setBorder(Const.borderLine1);

        } else {
            editViewPanel = new EditViewPanel(owner,editViewX,editViewY,layer);
            this.add(editViewPanel);
            editViewPanel.setBorder(Const.borderLine1);
        }
        //
        // 右側更新パネル
        int talvanorPanelX = (int)(dispX * Const.talvanorPanelRate);
        JPanel talvanorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.add(talvanorPanel);
        talvanorPanel.setPreferredSize(new Dimension(talvanorPanelX,editViewY));
        talvanorPanel.setBorder(Const.borderLine1);
        //
        // 親レシピ層
        JLabel lbl1a = new JLabel("親レシピ層：");
        talvanorPanel.add(lbl1a);
        lbl1a.setForeground(Const.guidanceColor);
        lbl1a.setFont(Const.guidanceLabelFont2);
        parentLbl = new JLabel(layer.getParentName());
        talvanorPanel.add(parentLbl);
        parentLbl.setForeground(Const.textColor);
        //
        // アイテムフィルター＆編集，出力定義
        JLabel lbl2a = new JLabel("Edit定義");
        talvanorPanel.add(lbl2a);
        lbl2a.setForeground(Const.guidanceColor2);
        lbl2a.setFont(Const.guidanceLabelFont);
        lbl2a.setPreferredSize(new Dimension(talvanorPanelX - 10,24));
        itemFilterPanel = new ItemFilterPanel(owner,linkage,talvanorPanelX - 10,260,layer);
        itemFilterPanel.setTalvanorChangedListener(this);
        talvanorPanel.add(itemFilterPanel);

        editItemPanel = new EditItemPanel(owner,linkage,talvanorPanelX - 10,240,layer);
        editItemPanel.setTalvanorChangedListener(this);
        talvanorPanel.add(editItemPanel);

        outputPanel = new OutputPanel(owner,linkage,talvanorPanelX - 10,120,layer);
        outputPanel.setListener(this);
        talvanorPanel.add(outputPanel);

    }

    public void setLogDatas(ArrayList<LogData> logDatas) {
        this.logDatas = logDatas;
        if (logViewPanel == null) {
            editViewPanel.setLogDatas(logDatas);

        } else {
            logViewPanel.setLogDatas(logDatas);
        }
        itemFilterPanel.setLogDatas(logDatas);
        outputPanel.setLogDatas(logDatas);
    }

    public ArrayList<LogData> applyTalvanor(ArrayList<LogData> list) {
        return layer.getEdit().createAppliedLogDatas(list);
    }

    public void talvanorChanged(boolean needEditLogData) {
        talvanorChangedListener.talvanorChanged(needEditLogData);
        if (needEditLogData) {
            //---------------------------
            //  親レシピ層のログデータが存在するか
            //---------------------------
            if (logDatas == null) return;

            //---------------------------
            //  編集対象行をログデータ(ログビューパネル)に登録する
            //---------------------------
            if (editViewPanel != null) {
                editViewPanel.setLogDatas(logDatas);	// 表示行と件数も作り直す

            }
            //---------------------------
            //  親レシピ層のログデータに対して適用し
            //  子レシピ層へ送る
            //---------------------------
            ArrayList<LogData> appliedLogDatas = layer.getEdit().createAppliedLogDatas(logDatas);
            for (int i = 0; i < relationPanels.size(); i ++) {
                relationPanels.get(i).setLogDatas(appliedLogDatas);
            }
        }
    }

    public void editMaskCharLabel() {
        if (logViewPanel == null) {
            editViewPanel.editMaskCharLabel();
        } else {
            logViewPanel.editMaskCharLabel();
        }
    }

    //------------------------------------------
    //  指定パターンを検索しハイライトする
    //------------------------------------------
    public String findProcess(String findPattern,String param,boolean charRegulation) {
        if (logViewPanel == null) {
            if (editViewPanel.findProcess(findPattern,param,charRegulation)) {
                return "検出";
            } else {
                if (param.equals("prev")) {
                    return "先頭に到達";

                } else if (param.equals("next")) {
                    return "終端に到達";

                } else {
                    return "パターンが見つからない";
                }
            }
        } else {
            String msg = logViewPanel.findProcess(findPattern,param,charRegulation);
            return msg;
        }
    }

    //------------------------------------------
    //  親レシピ層名の更新
    //------------------------------------------
    public void reeditParentName() {
        parentLbl.setText(layer.getParentName());
    }

    public void setListener(TalvanorChangedListener listener) {
        talvanorChangedListener = listener;
    }
}
