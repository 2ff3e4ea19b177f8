/*
 * Defines one processing layer, a segment, line or edit recipe, which holds the sub-definition for
 * its type plus an output definition. It is built empty for a given type, parsed from a recipe XML
 * element with validation errors reported through getMessage, or deep-copied, and addTalvanorXml
 * writes it back. Most queries (filters, item names, extracts, mask changes) pass to the
 * sub-definition matching the type, so that sub-definition must be present. Child layers added
 * through addRelationLayer receive item renames. The change flag combines this object's own flag
 * with those of its sub-definitions.
 */
package talvanor;

import function.Environment;
import function.FunctionManager;

import java.util.ArrayList;
import java.util.HashMap;

import main.LogData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//----------------------------------------------------------------------------------
// メイン処理単位の定義を行うクラス
//----------------------------------------------------------------------------------
public class TalvanorDefine {
    // コントロールデータ
    private int type = 0;                    // segment/line/edit
    private String name = "";                // 設定している場所の名前
    private String parentName = "";          // 親の名前
    private SegmentDefine segment = null;    // セグメントに関する定義
    private LineDefine line = null;          // 行処理に関する定義
    private EditDefine edit = null;          // 出力編集に関する定義
    private OutputDefine output = null;      // 出力定義
    /**
     * Child layers linked by addRelationLayer; used only to pass renames down.
     */
    private ArrayList<TalvanorDefine> relationLayers 
            = new ArrayList<TalvanorDefine>(); // このレイヤーの子のリスト
    private Environment env;                 // 環境設定
    private String message = "";             // 結果メッセージ
    /**
     * Covers only this object's own fields; isApplied also checks the sub-definitions.
     */
    private boolean applied = false;         // 内部データが変更されたことを示すフラグ
    
    // レイヤー種別の定数
    public static final int typeSegment = 1;
    public static final int typeLine = 2;
    public static final int typeEdit = 3;
    
    //------------------------------------------------------------
    // コンストラクタ(Layer用）
    //------------------------------------------------------------
    public TalvanorDefine(int type, String name, Environment env){
        this.type = type;
        this.name = name;
        this.env  = env;
        
        // Only the sub-definition matching the type is created. An unknown type leaves all three
        // null but still gets an output definition.
        switch(this.type){
        case typeSegment :
            segment = new SegmentDefine(this.name, env);break;
        case typeLine :
            line = new LineDefine(this.name, env);break;
        case typeEdit:
            edit = new EditDefine(this.name, env);break;
        default:
        }
        output = new OutputDefine(this.type, this.env);
    }
    
    //------------------------------------------------------------
    // コンストラクタ(XML解析結果から作成)
    //------------------------------------------------------------
    public TalvanorDefine(Element talvanorElm, Environment env, FunctionManager fMgr){
        String typeName;          // 種別の名前
        // The local variable shadows the field; the field is set only after the value passes
        // validation.
        int type = 0;             // 種別の値
        
        this.env = env;
        // recipi定義の解析結果を設定
        typeName = talvanorElm.getAttribute("type");
        if(typeName == null){
            message="recipiタグにtype属性がない";
            return;
        }
        try{
            // The type is stored as a number (1 = segment, 2 = line, 3 = edit), so "segment" as
            // text is rejected here.
            type = Integer.parseInt(typeName);
        }catch(NumberFormatException e){
            message="recipiタグのtype属性が数字以外";
            return;
        }
        if(type != TalvanorDefine.typeSegment && type != TalvanorDefine.typeLine &&
                type != TalvanorDefine.typeEdit){
            message="recipiタグのtype属性が異常";
            return;
        }
        this.type = type;

        // DOM getAttribute returns an empty string for an absent attribute, so the emptiness test
        // rejects both a missing and a blank name.
        name = talvanorElm.getAttribute("name");
        if(name.equals("")){
            message="recipiタグにname属性がない";
            return;
        }
        parentName = talvanorElm.getAttribute("parentName");
        // hasAttribute is used because an empty parentName is allowed, while a missing parentName
        // attribute is an error.
        if(!talvanorElm.hasAttribute("parentName")){
            message="recipiタグにparentName属性がない";
            return;
        }

        // Layer下層の定義の解析
        NodeList childNodes = talvanorElm.getChildNodes();
        Node node;
        for(int idx = 0; idx < childNodes.getLength(); idx++){
            node = childNodes.item(idx);
            // Text nodes such as whitespace between tags and comments are skipped; only elements
            // are checked.
            if(node.getNodeType() == Node.ELEMENT_NODE){
                Element elm = (Element)node;
 
                // Segment型Layer定義ならデータ設定
                if(elm.getTagName().equals("segment")){
                    // Each child tag must match the recipe type and may appear at most once. A
                    // violation, or a non-empty message from the child definition, stops parsing.
                    if(type == TalvanorDefine.typeSegment){
                        if(segment != null){
                            message = "１つのレシピ中に複数のsegmentタグが出現した";
                            return;
                        }
                        segment = new SegmentDefine(name, elm, this.env, fMgr);
                        message = segment.getMessage();
                        if(!message.equals("")) return;
                    }else{
                        message = "セグメントタイプ以外でsegment定義が出現した";
                        return;
                    }
                }else if(elm.getTagName().equals("line")){
                
                    // Line処理型Layer定義なら「line」タグを処理
                    if(type == TalvanorDefine.typeLine){
                        if(line != null){
                            message = "１つのレシピ中に複数のlineタグが出現した";
                            return;
                        }
                        line = new LineDefine(name, elm, this.env, fMgr);
                        message= line.getMessage();
                        if(!message.equals("")) return;
                    }else{
                        message = "行定義タイプ以外でline定義が出現した";
                        return;
                    }

                }else if(elm.getTagName().equals("edit")){
                    // Edit型Layer定義なら「edit」タグの処理
                    if(type == TalvanorDefine.typeEdit){
                        if(edit != null){
                            message = "１つのレシピ中に複数のeditタグが出現した";
                            return;
                        }
                        edit = new EditDefine(name, elm, this.env);
                        message = edit.getMessage();
                        if(!message.equals("")) return;
                    }else{
                        message = "出力編集タイプ以外でedit定義が出現した";
                        return;
                    }
                }else if(elm.getTagName().equals("output")){
                    // 出力定義の解析
                    if(output != null){
                        message = "１つのレシピ中に複数のoutputタグが出現した";
                        return;
                    }
                    // The local type, already validated, is passed, and it equals the field at
                    // this point.
                    output = new OutputDefine(elm, type, this.env);
                    message = output.getMessage();
                    if(!message.equals("")) return;
                    
                }else{
                    message = String.format("不明のタグ(%s)が出現した", elm.getTagName());
                    return;
                }
            }
        }
        // A recipe without an output tag gets default output settings, so output is non-null after
        // a complete parse.
        if(output == null){
            output = new OutputDefine(this.type, this.env);
        }
        
        // レシピタイプに対応した定義があることのチェック
        switch(type){
        case TalvanorDefine.typeSegment:
            if(segment == null) message="セグメントタイプなのにsegmentタグの指定ない";
            break;
        case TalvanorDefine.typeLine:
            if(line == null) message="行定義タイプなのにlineタグの指定ない";
            break;
        case TalvanorDefine.typeEdit:
            if(edit == null) message="出力編集タイプなのにeditタグが指定ない";
            break;
        }
        
    }
    
    //------------------------------------------------------------
    // コピーコンストラクタ
    //------------------------------------------------------------
    public TalvanorDefine(TalvanorDefine src){
        this.type = src.type;
        // Sub-definitions are deep-copied through their own copy constructors. Child layers and
        // the message are not copied, so the copy starts with an empty child list.
        this.name = src.name.toString();
        this.parentName = src.parentName.toString();
        this.env = src.env;

        if(src.getSegment() != null){
            this.segment = new SegmentDefine(src.getSegment());
        }
        if(src.getLine() != null){
            this.line = new LineDefine(src.getLine());
        }
        if(src.getEdit() != null){
            this.edit = new EditDefine(src.getEdit());
        }
        if(src.getOutput() != null){
            this.output = new OutputDefine(src.getOutput());
        }
        this.applied = src.applied;
        
    }
    
    //------------------------------------------------------------
    // 自層に抜き出しフィールド条件があるかの判定
    //------------------------------------------------------------
    public boolean isFillter(){
        // Each branch dereferences the sub-definition for the current type, so calling this before
        // that definition exists throws NullPointerException.
        if(type == typeSegment){
            ArrayList<ItemFilter> filters = segment.getItemFilters();
            if(filters.size() > 0){
                return true;
            }else{
                return false;
            }
        }else if(type == typeLine){
            if(line.lineFilters.size() > 0){
                return true;
            }else{
                return false;
            }
        }else if(type == typeEdit){
            ArrayList<ItemFilter> filters = edit.itemFilters;
            if(filters.size() > 0){
                return true;
            }else{
                return false;
            }            
        }else return false;
    }
    
    //------------------------------------------------------------
    // マスク文字変更（パターン中のマスク文字を置き換える）
    //------------------------------------------------------------
    public void changeMaskChar(char mask1, char mask2){
        // Edit layers have no pattern, so a mask change does nothing for them.
        if(type == typeSegment){
            segment.changeMaskChar(mask1, mask2);
        }else if(type == typeLine){
            line.changeMaskChar(mask1, mask2);
        }
    }

    //------------------------------------------------------------
    // 抜き出しフィルターの判定
    //   戻り値  true  : フィルターを通過する。false : 通過しない。
    //------------------------------------------------------------
    public boolean checkFilter(LogData data){
        if(type == typeSegment){
            return segment.checkFilter(data);
        }else if(type == typeLine){
            return line.checkFilter(data);
        }else if(type == typeEdit){
            return edit.checkFilter(data);
        }else return true;
        
    }
    
    //------------------------------------------------------------
    // 自クラスからのデータ抜き出し項目名の一覧
    //------------------------------------------------------------
    public ArrayList<String> getItemNameList(){
        ArrayList<String> names = new ArrayList<String>();

        if(type == TalvanorDefine.typeSegment){
            // Segment and line definitions fill the supplied list, while the edit definition
            // returns its own list, which replaces the empty one.
            segment.getItemNames(names);
        }else if(type == TalvanorDefine.typeLine){
            line.getItemNames(names);
        }else if(type == TalvanorDefine.typeEdit){
            names = edit.getNames();
        }

        return names;
    }
    
    //------------------------------------------------------------
    // 項目名一覧アレイの生成
    //------------------------------------------------------------
    public String[] getItemNameArray(){
        ArrayList<String> nameList = getItemNameList();
        String[] names = nameList.toArray(new String[nameList.size()]);
        
        return names;
    }
    
    //------------------------------------------------------------
    // ItemNameと数値項目Boolean設定マップの生成
    //------------------------------------------------------------
    public HashMap<String, Boolean> getIsNumericMap(){
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        String list[] = null;
        
        // Checks which sub-definitions are non-null rather than checking the type. A line
        // definition's entries would overwrite segment entries with the same name, and edit items
        // are never included.
        if(segment != null){
            list = segment.getItemNameArray();
            for(String name : list){
                // The generated start, end and key items are always non-numeric: for a layer named
                // "A", "A_start", "A_end" and "A_key" map to false.
                if(name.equals(this.name + "_start")){
                    map.put(name, false);
                }else if(name.equals(this.name + "_end")){
                    map.put(name, false);
                }else if(name.equals(this.name + "_key")){
                    map.put(name, false);
                }else{
                    Boolean flag = segment.getItemIsNumeric(name);
                    map.put(name, flag);
                }
            
            }
        }
        if(line != null){
            list = line.getItemNameArray();
            for(String name : list){
                Boolean flag = line.getItemIsNumeric(name);
                map.put(name, flag);
            }
        }
        
        return map;
    }
    //------------------------------------------------------------
    // 出力編集タグあるとき、編集項目一覧の取得
    //------------------------------------------------------------
    public ArrayList<EditItemInfo> getEditItemInfos(){
        ArrayList<EditItemInfo> infos = new ArrayList<EditItemInfo>();
        
        // Returns an empty list rather than null when there is no edit definition.
        if(edit == null) return infos;
        
        return edit.getEditItemInfos();
    }
    
    //------------------------------------------------------------
    // 子のレイヤーを自分に連結
    //------------------------------------------------------------
    public void addRelationLayer(TalvanorDefine layer){
        // The same layer can be added more than once, and it would then receive each rename once
        // per entry.
        relationLayers.add(layer);
    }
    
    //------------------------------------------------------------
    // Environmentの返却
    //------------------------------------------------------------
    public Environment getEnvironment(){
        return env;
    }
    
    //------------------------------------------------------------
    // typeの名前を返却
    //------------------------------------------------------------
    public String getTypeName(){
        // Gives "????" for a type outside the three constants.
        String typeName = "";
        
        switch(type){
        case typeSegment: typeName="Segment";break;
        case typeLine: typeName="Line";break;
        case typeEdit: typeName="Edit";break;
        default: typeName="????";
        }
    
        return typeName;
        
    }
    
    //------------------------------------------------------------
    // XML登録
    //------------------------------------------------------------
    public void addTalvanorXml(Element parentElm, Document doc){
        Element talvanorElm = doc.createElement("talvanor");
        parentElm.appendChild(talvanorElm);
        // Writes the same type, name and parentName attributes that the XML constructor reads,
        // then each non-null sub-element in the order segment, line, edit, output.
        talvanorElm.setAttribute("type", String.format("%d", type));
        talvanorElm.setAttribute("name", name);
        talvanorElm.setAttribute("parentName", parentName);
        
        if(segment != null){
            segment.addSegmentXml(talvanorElm, doc);
        }
        if(line != null){
            line.addLineXml(talvanorElm, doc);
        }
        if(edit != null){ 
            edit.addEditXml(talvanorElm, doc);
        }
        if(output != null){
            output.addOutputXml(talvanorElm, doc);
        }
        
    }

    //------------------------------------------------------------
    // get/set
    //------------------------------------------------------------
    public String getMessage(){
        return message;
    }
    
    public int getType() {
	return type;
    }

    public void setType(int type) {
        // Only the field changes; the existing sub-definitions are neither created nor removed to
        // match the new type.
        if(this.type != type){ applied = true; }
	this.type = type;
    }

    public String getName(){
        return name;
    }
    
    public void setName(String name){
        if(!this.name.equals(name)) applied = true;
        this.name = name;
        // Only the segment definition is given the new layer name, which it uses for its generated
        // item names.
        if(segment != null) segment.setLayerName(name);
    }
    
    public String getParentName(){
        return parentName;
    }
    
    public void setParentName(String name){
        if(!this.parentName.equals(name)) applied = true;
        this.parentName = name;
    }

    public SegmentDefine getSegment(){
        return segment;
    }
    
    public void setSegment(SegmentDefine segment){
        
        // The flag is raised when the definition appears or disappears, or when isEquals reports
        // different content. The new object is kept by reference, not copied.
        if(this.segment == null){
            if(segment != null) applied = true;
        }else{
            if(segment == null) applied = true;
            else if(!this.segment.isEquals(segment)) applied = true;
        }
        
        this.segment = segment;
    }
    
    public LineDefine getLine(){
        return line;
    }
    
    public void setLine(LineDefine line){
        
        if(this.line == null){
            if(line != null) applied = true;
        }else{
            if(line == null) applied = true;
            else if(!this.line.isEquals(line)) applied = true;
        }
        this.line = line;
    }
    
    public EditDefine getEdit(){
        return edit;
    }
    
    public void setEdit(EditDefine edit){
        
        if(this.edit == null){
            if(edit != null) applied = true;
        }else{
            if(edit == null) applied = true;
            else if(!this.edit.isEquals(edit)) applied = true;
        }
        this.edit = edit;
    }
    
    public OutputDefine getOutput(){
        return output;
    }
    
    public void setOutput(OutputDefine output){
        
        if(this.output == null){
            if(output != null) applied = true;
        }else{
            if(output == null) applied = true;
            else if(!this.output.isEquals(output)) applied = true;
        }
        
        this.output = output;
    }
    
    public ArrayList<ExtractPattern> getExtracts(){
        // Returns null for edit layers and unknown types.
        if(type == typeSegment){
            return segment.getExtracts();
        }else if(type == typeLine){
            return line.getExtracts();
        }else return null;
    }
    
    public ArrayList<ItemFilter> getItemFilters(){
        // Line layers return null here even though they have filters; isFillter reads them from
        // lineFilters directly.
        if(type == typeSegment){
            return segment.getItemFilters();
        }else if(type == typeEdit){
            return edit.getItemFilters();
        }else return null;
    }
    
    //------------------------------------------------------------
    // 抜き出し項目名の変更
    //------------------------------------------------------------
    public void renameItem(String name, String newName){
        // Only segment and edit definitions are renamed here. The recursion has no visited check,
        // so child links must not form a cycle.
        if(segment != null) segment.renameItem(name, newName);
        if(edit != null) edit.renameItem(name, newName);
        // 子のレイヤにも指示を行う
        for(int i = 0; i < relationLayers.size(); i++){
            relationLayers.get(i).renameItem(name, newName);
        }
    }
    
    public boolean isExtractName(String name){
        if(type == typeSegment){
            return segment.isExtractName(name);
        }else if(type == typeLine){
            return line.isExtractName(name);
        }else return false;
    }
    
    // 変更状態チェック
    public boolean isApplied(){
        // Reports a change if this object or any existing sub-definition is flagged.
        if(applied) return true;
        if(segment != null && segment.isApplied()) return true;
        if(line != null && line.isApplied()) return true;
        if(edit != null && edit.isApplied()) return true;
        if(output != null && output.isApplied()) return true;
        
        return false;
    }
    
    public void resetApplied(){
        applied = false;
        if(segment != null) segment.resetApplied();
        if(line != null) line.resetApplied();
        if(edit != null) edit.resetApplied();
        if(output != null) output.resetApplied();
    }

    //------------------------------------------------------------
    // 内容掲示
    //------------------------------------------------------------
    @Override
    public String toString(){
        // The output settings are not included in this text.
        String ans = "";
        
        ans = ans + String.format("TalvanorDefine type=%d name=%s parentName=%s \n",
                type, name, parentName);
        if(segment != null) ans = ans + segment.toString();
        if(line != null) ans = ans + line.toString();
        if(edit != null) ans = ans + edit.toString();
        
        return ans;
    }

}
