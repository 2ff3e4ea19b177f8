package panel;

import function.Environment;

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

import panel.sub.EditViewPanel;
import panel.sub.ExtractPanel;
import panel.sub.LineFilterPanel;
import panel.sub.LogViewPanel;
import panel.sub.OutputPanel;

import talvanor.LineDefine;
import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

public class LinePanel extends JPanel implements TalvanorChangedListener {
    private TalvanorDefine layer;
    private Environment env;
    private LogViewPanel logViewPanel = null;
    private EditViewPanel editViewPanel = null;
    private LineFilterPanel lineFilterPanel;
    private ExtractPanel extractPanel;
    private OutputPanel outputPanel;
    private JFrame owner;
    private Linkage linkage;
    private JLabel parentLbl;
    private ArrayList<LogData> logDatas;
    private ArrayList<LayerPanel> relationPanels;
    private TalvanorChangedListener talvanorChangedListener;
    private int dispX = 0,dispY = 0;

    public LinePanel(JFrame ownerFrame,Linkage linkage,int baseX,int baseY,
                     TalvanorDefine layer,ArrayList<LayerPanel> relationPanels) {
        super(new FlowLayout(FlowLayout.LEFT));
        owner = ownerFrame;
        this.linkage = linkage;
        this.layer = layer;
        this.relationPanels = relationPanels;
        env = layer.getEnvironment();

        //--- アプリ画面(パネル)を左右に分割 ---
        dispX = baseX - 10;
        dispY = baseY - 10;
        this.setPreferredSize(new Dimension(dispX,dispY));
        int logViewX = (int)(dispX * Const.logPanelRate - 10);
        int logViewY = dispY - 10 - 10;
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
            logViewPanel = new LogViewPanel(owner,logViewX,logViewY,layer,linkage);
            this.add(logViewPanel);
            logViewPanel.setBorder(Const.borderLine1);

        } else {
            editViewPanel = new EditViewPanel(owner,logViewX,logViewY,layer);
            this.add(editViewPanel);
            editViewPanel.setBorder(Const.borderLine1);
        }
        //
        // 右側更新パネル
        int talvanorPanelX = (int)(dispX * Const.talvanorPanelRate);
        JPanel talvanorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.add(talvanorPanel);
        talvanorPanel.setPreferredSize(new Dimension(talvanorPanelX,logViewY));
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
        // 行フィルター＆抽出定義＆出力定義
        JLabel lbl2a = new JLabel("Line定義");
        talvanorPanel.add(lbl2a);
        lbl2a.setForeground(Const.guidanceColor2);
        lbl2a.setFont(Const.guidanceLabelFont);
        lbl2a.setPreferredSize(new Dimension(talvanorPanelX - 10,24));
        LineDefine line = layer.getLine();
        if (line == null) {
            line = new LineDefine(layer.getName(),env);
            layer.setLine(line);
        }
        lineFilterPanel = new LineFilterPanel(owner,linkage,talvanorPanelX - 10,200,line.getLineFilters(),env);
        talvanorPanel.add(lineFilterPanel);
        lineFilterPanel.setTalvanorChangedListener(this);

        extractPanel = new ExtractPanel(owner,linkage,talvanorPanelX - 10,200,layer,env);
        talvanorPanel.add(extractPanel);
        extractPanel.setTalvanorChangedListener(this);

        outputPanel = new OutputPanel(owner,linkage,talvanorPanelX - 10,130,layer);
        talvanorPanel.add(outputPanel);
        outputPanel.setListener(this);

    }

    public void setLogDatas(ArrayList<LogData> list) {
        if (logViewPanel == null) {
            editViewPanel.setLogDatas(list);

        } else {
            logViewPanel.setLogDatas(list);
        }
        outputPanel.setLogDatas(list);
    }

    public ArrayList<LogData> applyTalvanor(ArrayList<LogData> list) {
        logDatas = list;
        return layer.getLine().createAppliedLogDatas(logDatas);
    }

    //------------------------------------------
    //  親レシピ層名の更新
    //------------------------------------------
    public void reeditParentName() {
        parentLbl.setText(layer.getParentName());
    }

    //------------------------------------------
    //  登録済みのレシピを編集(パネル表示)する
    //------------------------------------------
    public void editTalvanor() {
        lineFilterPanel.editLineFilterTable();
        extractPanel.editExtractTable();
        outputPanel.editPanel();
    }

    //------------------------------------------
    //  マスク文字ラベルを更新する
    //------------------------------------------
    public void editMaskCharLabel() {
        if (logViewPanel == null) {
            editViewPanel.editMaskCharLabel();

        } else {
            logViewPanel.editMaskCharLabel();
        }
    }

    @Override
    public void talvanorChanged(boolean needEditLogData) {
        talvanorChangedListener.talvanorChanged(needEditLogData);
        if (needEditLogData) {
            //---------------------------
            //  親レシピ層のログデータが存在するか
            //---------------------------
            if (logDatas == null) return;

            //---------------------------
            //  当レシピ層の表示を更新する
            //---------------------------
            if (logViewPanel == null) {
                editViewPanel.setLogDatas(logDatas);
            } else {
                logViewPanel.setHighLight();
            }

            //---------------------------
            //  親レシピ層のログデータに対して適用し
            //  子レシピ層へ送る
            //---------------------------
            ArrayList<LogData> appliedLogDatas = layer.getLine().createAppliedLogDatas(logDatas);
            for (int i = 0; i < relationPanels.size(); i ++) {
                relationPanels.get(i).setLogDatas(appliedLogDatas);
            }
        }
    }
    public void setListener(TalvanorChangedListener listener) {
        talvanorChangedListener = listener;
    }

    //------------------------------------------
    //  指定パターンを検索しハイライトする
    //------------------------------------------
    public String findProcess(String findPattern,String param,boolean charRegulation) {
        String msg = "検出";
        if (logViewPanel == null) {
            boolean found = editViewPanel.findProcess(findPattern,param,charRegulation);
            if (!found) {
                if (param.equals("prev") || param.equals("last")) {
                    msg = "先頭に到達";

                } else {
                    msg = "終端に到達";
                }
            }
        } else {
            msg = logViewPanel.findProcess(findPattern,param,charRegulation);
        }
        return msg;
    }
}
