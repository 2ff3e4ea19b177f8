package panel;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import main.Linkage;
import main.LogData;
import main.TalvanorChangedListener;

import talvanor.TalvanorDefine;

public class LayerPanel extends JPanel implements TalvanorChangedListener{
    private TalvanorDefine layer;
    private JFrame owner;
    private SegmentPanel segmentPanel;
    private LinePanel linePanel;
    private EditPanel editPanel;
    private Linkage linkage;
    private ArrayList<LogData> logDatas = new ArrayList<>();
    private ArrayList<LayerPanel> relationPanels = new ArrayList<>();
    private TalvanorChangedListener talvanorChangedListener;
    private int dispX = 0,dispY = 0;

    public LayerPanel(JFrame owner,Linkage linkage,int dispX,int dispY,TalvanorDefine layer) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.owner = owner;
        this.linkage = linkage;
        this.layer = layer;
        //--- 個別更新パネルサイズ指定(パネルで指定したギャップを除いた幅と高さ) ---
        this.dispX = dispX - 10;
        this.dispY = dispY - 10;

        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            //--- セグメントパネル生成 ---
            segmentPanel = new SegmentPanel(this.owner,this.linkage,this.dispX,this.dispY,layer,relationPanels);
            segmentPanel.setListener(this);
            this.add(segmentPanel);
            break;
        case TalvanorDefine.typeLine:
            //--- 行パネル生成 ---
            linePanel = new LinePanel(this.owner,this.linkage,this.dispX,this.dispY,layer,relationPanels);
            linePanel.setListener(this);
            this.add(linePanel);
            break;
        case TalvanorDefine.typeEdit:
            //--- 編集パネル生成 ---
            editPanel = new EditPanel(owner,linkage,this.dispX,this.dispY,layer,relationPanels);
            editPanel.setListener(this);
            this.add(editPanel);
            break;
        }
    }

    public TalvanorDefine getLayer() {
        return layer;
    }

    //--- ログデータを登録して子レシピへ転送 ---
    public void setLogDatas(ArrayList<LogData> list) {
        this.logDatas = list;
        ArrayList<LogData> appliedList = null;
        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            segmentPanel.setLogDatas(list);
            appliedList = segmentPanel.applyTalvanor(list);
            break;
        case TalvanorDefine.typeLine:
            linePanel.setLogDatas(list);
            appliedList = linePanel.applyTalvanor(list);
            break;
        case TalvanorDefine.typeEdit:
            editPanel.setLogDatas(list);
            appliedList = editPanel.applyTalvanor(list);
            break;
        }
        for (int i = 0;i < relationPanels.size(); i ++) {
            LayerPanel layerPanel = relationPanels.get(i);
            System.out.printf("<LayerPanel:setLogDatas> parent=%s → %s \n",layer.getName(),layerPanel.layer.getName());
            layerPanel.setLogDatas(appliedList);
        }
    }

    public ArrayList<LogData> getLogDatas() {
        ArrayList<LogData> ansList = null;
        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            ansList = segmentPanel.applyTalvanor(logDatas);
            break;
        case TalvanorDefine.typeLine:
            ansList = linePanel.applyTalvanor(logDatas);
            break;
        case TalvanorDefine.typeEdit:
            ansList = editPanel.applyTalvanor(logDatas);
            break;
        }
        return ansList;
    }

    //------------------------------------------
    //  当レシピ層パネルの子レシピ層関係に他のレシピ層パネルを登録する
    //------------------------------------------
    public void addRelationPanel(LayerPanel layerPanel) {
        relationPanels.add(layerPanel);
    }

    public String getLayerName() {
        return layer.getName();
    }
    public String getTypeName() {
        return layer.getTypeName();
    }
    public String getParentName() {
        return layer.getParentName();
    }

    //------------------------------------------
    //  親レシピ層名の更新
    //------------------------------------------
    public void reeditParentName() {
        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            segmentPanel.reeditParentName();
            break;
        case TalvanorDefine.typeLine:
            linePanel.reeditParentName();
            break;
        case TalvanorDefine.typeEdit:
            editPanel.reeditParentName();
            break;
        }
    }
    //------------------------------------------
    //  指定パターンを検索しハイライトする
    //------------------------------------------
    public String findProcess(String findPattern,String param,boolean charRegulation) {
        String msg = "";
        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            msg = segmentPanel.findProcess(findPattern, param,charRegulation);
            break;
        case TalvanorDefine.typeLine:
            msg = linePanel.findProcess(findPattern, param,charRegulation);
            break;
        case TalvanorDefine.typeEdit:
            msg = editPanel.findProcess(findPattern, param,charRegulation);
            break;
        }
        return msg;
    }
    //------------------------------------------
    //  マスク文字ラベルを更新する
    //------------------------------------------
    public void editMaskCharLabel() {
        switch (layer.getType()) {
        case TalvanorDefine.typeSegment:
            segmentPanel.editMaskCharLabel();
            break;
        case TalvanorDefine.typeLine:
            linePanel.editMaskCharLabel();
            break;
        case TalvanorDefine.typeEdit:
            editPanel.editMaskCharLabel();
            break;
        }
    }

    @Override
    public void talvanorChanged(boolean needEditLogData) {
        talvanorChangedListener.talvanorChanged(needEditLogData);
    }
    public void setListener(TalvanorChangedListener listener) {
        talvanorChangedListener = listener;
    }

    public boolean isApplied() {
    	return layer.isApplied();
    }
}
