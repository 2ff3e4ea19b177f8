/*
 * Owns the recipe: an ordered list of layers, a memo, and the mask characters held in one
 * Environment shared with every layer and the FunctionManager. The constructor parses the XML file
 * into layers through addLayer, stopping at the first problem and leaving the reason in message;
 * writeXML writes the same structure back. After a load or a save, resetApplied records the memo
 * and masks as a baseline, so isApplied can tell whether anything changed since. Undo keeps copies
 * of the whole state in histories: callers record a snapshot with addHistory after each change,
 * and undoTalvanor drops the newest one and restores the one before.
 */
package talvanor;

import function.Environment;
import function.FunctionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//----------------------------------------------------------------------------------
// レシピ（レシピ層の一覧、メモ、マスク文字）の管理とXMLファイルの読み書き、元に戻す履歴
//----------------------------------------------------------------------------------
public class TalvanorManager {
    /**
     * Order matters: addLayer accepts a layer only once its parent is in the list, and both
     * writing and restore keep that order.
     */
    private ArrayList<TalvanorDefine> talvanors = new ArrayList<TalvanorDefine>(); // レシピ層（親が先）
    private Environment env = new Environment('^', '_');   // 全レシピ層で共有する環境設定
    private FunctionManager fm = new FunctionManager(env);
    private String memo = "";
    private String message = "";                            // 結果メッセージ
    /**
     * Set when a layer is added or removed, or by undo, and cleared only by resetApplied.
     */
    private boolean applied = false;                        // レシピ層の一覧が変更された
    /**
     * Baselines that isApplied compares against the current memo and mask characters.
     */
    private String savedMemo = "";                          // 読込・保存時のメモ
    private char savedMaskChar1 = '^';                      // 読込・保存時のマスク文字
    private char savedMaskChar2 = '_';
    private ArrayList<History> histories = new ArrayList<History>(); // 元に戻す用の履歴

    //------------------------------------------------------------
    // コンストラクタ（isNew=trueは空のレシピ、falseはXMLファイルから読込）
    //------------------------------------------------------------
    public TalvanorManager(String fileName, boolean isNew){
        // A new recipe starts empty with no history; the first addLayer call creates the undo
        // start point.
        if(isNew) return;

        Element root;
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);  // 外部実体を読まない
            Document doc = factory.newDocumentBuilder().parse(new File(fileName));
            root = doc.getDocumentElement();
        }catch(Exception e){
            // Any parse or I/O failure leaves the manager empty with the reason in message, so
            // callers must check getMessage after constructing.
            message = "レシピファイル読込エラー " + e;
            return;
        }
        if(!root.getTagName().equals("talvanors")){
            message = String.format("レシピファイルのルートタグ(%s)が異常", root.getTagName());
            return;
        }
        // マスク文字はレシピ層の解析前に設定する
        String mask1 = root.getAttribute("maskChar1");
        String mask2 = root.getAttribute("maskChar2");
        // getAttribute returns an empty string for a missing attribute, so a missing value and a
        // value of two or more characters both fail this check.
        if(mask1.length() != 1 || mask2.length() != 1){
            message = "talvanorsタグのmaskChar1/maskChar2属性が異常（1文字のみ）";
            return;
        }
        env.setMaskChar(mask1.charAt(0), mask2.charAt(0));

        NodeList nodes = root.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++){
            Node node = nodes.item(i);
            // Whitespace text and comments between tags are skipped; only element children are
            // read.
            if(node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element elm = (Element)node;
            if(elm.getTagName().equals("memo")){
                memo = elm.getTextContent();
            }else if(elm.getTagName().equals("talvanor")){
                // A layer's own parse error takes precedence; only a clean layer goes through
                // addLayer, whose name and parent checks then supply the message. Because the
                // parent must already be present, the file has to list parents before children.
                TalvanorDefine layer = new TalvanorDefine(elm, env, fm);
                message = layer.getMessage();
                if(message.equals("")) message = addLayer(layer);
                if(!message.equals("")){
                    message = String.format("レシピ層(%s) %s", elm.getAttribute("name"), message);
                    return;
                }
            }else{
                message = String.format("不明のタグ(%s)が出現した", elm.getTagName());
                return;
            }
        }
        // The first addLayer during the load already pushed a snapshot containing only one layer,
        // so histories is cleared and the fully loaded state becomes the only undo point.
        resetApplied();
        histories.clear();
        histories.add(new History());
    }

    //------------------------------------------------------------
    // XMLファイルへ書込（正常時は空文字、異常時はエラー内容）
    //------------------------------------------------------------
    public String writeXML(String fileName){
        // Any failure while building or writing the file is returned as text, and the changed
        // flags are left as they were, so the recipe still counts as unsaved.
        try{
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("talvanors");
            doc.appendChild(root);
            // Each mask is stored as a one-character attribute, which matches the length check
            // made on load.
            root.setAttribute("maskChar1", String.format("%c", env.maskChar1));
            root.setAttribute("maskChar2", String.format("%c", env.maskChar2));
            Element memoElm = doc.createElement("memo");
            memoElm.setTextContent(memo);
            root.appendChild(memoElm);
            // Layers are written in list order, so parents come before children and the file loads
            // back through addLayer.
            for(TalvanorDefine layer : talvanors){
                layer.addTalvanorXml(root, doc);
            }
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
        }catch(Exception e){
            return "レシピファイル書込エラー " + e;
        }
        // Only a successful write makes the current state the saved baseline.
        resetApplied();
        return "";
    }

    //------------------------------------------------------------
    // 変更状態を未変更にする（読込・保存時）
    //------------------------------------------------------------
    private void resetApplied(){
        // Each layer clears its own flag as well, because isApplied asks every layer.
        for(TalvanorDefine layer : talvanors){
            layer.resetApplied();
        }
        applied = false;
        savedMemo = memo;
        savedMaskChar1 = env.maskChar1;
        savedMaskChar2 = env.maskChar2;
    }

    public boolean isApplied(){
        // Reports unsaved changes: a layer added, removed or undone, a memo or mask pair that
        // differs from the baseline, or a change inside any layer. The memo is compared by value,
        // so editing it back to its saved text counts as unchanged.
        if(applied || !memo.equals(savedMemo)) return true;
        if(env.maskChar1 != savedMaskChar1 || env.maskChar2 != savedMaskChar2) return true;
        for(TalvanorDefine layer : talvanors){
            if(layer.isApplied()) return true;
        }
        return false;
    }

    //------------------------------------------------------------
    // レシピ層
    //------------------------------------------------------------
    public int getSize(){
        return talvanors.size();
    }

    public TalvanorDefine getTalvanor(int idx){
        return talvanors.get(idx);
    }

    public TalvanorDefine getTalvanor(String name){
        // Linear search by exact name; returns null when no layer has that name.
        for(TalvanorDefine layer : talvanors){
            if(layer.getName().equals(name)) return layer;
        }
        return null;
    }

    public String[] getLayerNames(){
        String[] names = new String[talvanors.size()];
        for(int i = 0; i < names.length; i++){
            names[i] = talvanors.get(i).getName();
        }
        return names;
    }

    // 直下の子レシピ層名
    public String[] getRelationLayerNames(String name){
        // Passing an empty string lists the root layers, because addLayer treats an empty parent
        // name as having no parent.
        ArrayList<String> names = new ArrayList<String>();
        for(TalvanorDefine layer : talvanors){
            if(layer.getParentName().equals(name)) names.add(layer.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    // レシピ層追加（正常時は空文字、異常時は理由）
    public String addLayer(TalvanorDefine layer){
        // The duplicate check runs before anything changes, so a rejected add leaves the list, the
        // parent links and the flags untouched.
        if(getTalvanor(layer.getName()) != null){
            return String.format("レシピ層名(%s)は既に使用されている", layer.getName());
        }
        if(!layer.getParentName().equals("")){
            TalvanorDefine parent = getTalvanor(layer.getParentName());
            if(parent == null){
                return String.format("親レシピ層(%s)が存在しない", layer.getParentName());
            }
            // The parent is looked up among layers already registered; this is why layers must be
            // added parent-first.
            parent.addRelationLayer(layer);
        }
        talvanors.add(layer);
        applied = true;
        // 新規レシピは最初のレシピ層を追加した状態が元に戻す起点
        if(histories.size() == 0) histories.add(new History());
        return "";
    }

    public void removeTalvanor(String name){
        // An unknown name does nothing; otherwise only the named layer is taken out of the list.
        TalvanorDefine layer = getTalvanor(name);
        if(layer == null) return;
        talvanors.remove(layer);
        applied = true;
    }

    //------------------------------------------------------------
    // 設定
    //------------------------------------------------------------
    public Environment getEnvironment(){
        return env;
    }

    /**
     * Layers convert their pattern texts while env still holds the old characters, and env is
     * switched afterwards, so the conversion can still recognise the old masks.
     */
    public void setMaskChar(char maskChar1, char maskChar2){
        // レシピ層のパターン中のマスク文字も変更する
        for(TalvanorDefine layer : talvanors){
            layer.changeMaskChar(maskChar1, maskChar2);
        }
        env.setMaskChar(maskChar1, maskChar2);
    }

    public String getMemo(){
        return memo;
    }

    /**
     * No flag is set here; isApplied compares the memo with savedMemo instead.
     */
    public void setMemo(String memo){
        this.memo = memo;
    }

    public FunctionManager getFunctionManager(){
        return fm;
    }

    public String getMessage(){
        return message;
    }

    //------------------------------------------------------------
    // 元に戻す
    //------------------------------------------------------------
    // 現在の状態を履歴に記録
    public void addHistory(){
        // Snapshots copies of all layers, the memo and the masks as they are now; call it after
        // each change so undo can step back to this state.
        histories.add(new History());
    }

    // 最新の履歴を捨て、一つ前の状態に戻す（戻り値：更に戻せるか）
    public boolean undoTalvanor(){
        // The last entry mirrors the current state, so it is dropped and the one before it is
        // restored. With only one entry left, for example right after a load, nothing happens, so
        // the start point is never removed. The return value tells whether a further undo is
        // possible.
        if(histories.size() > 1){
            histories.remove(histories.size() - 1);
            histories.get(histories.size() - 1).restore();
            // Restored layer objects are new, so the recipe is marked changed even when undo
            // returns to the saved state.
            applied = true;
        }
        return histories.size() > 1;
    }

    // レシピの状態の複製
    private class History {
        /**
         * Field initialisers run when the History is created, so each snapshot captures the
         * manager's state at that moment; copyLayers builds new layer objects so the snapshot does
         * not hold the live ones.
         */
        private ArrayList<TalvanorDefine> layers = copyLayers(talvanors);
        private String memo = TalvanorManager.this.memo;
        private char maskChar1 = env.maskChar1;
        private char maskChar2 = env.maskChar2;

        private void restore(){
            // The snapshot is copied again on restore, so the same History can be restored more
            // than once. Parent links are rebuilt as the list grows, which works because each
            // parent precedes its children.
            talvanors = new ArrayList<TalvanorDefine>();
            for(TalvanorDefine layer : copyLayers(layers)){
                TalvanorDefine parent = getTalvanor(layer.getParentName());
                if(parent != null) parent.addRelationLayer(layer);
                talvanors.add(layer);
            }
            TalvanorManager.this.memo = memo;
            env.setMaskChar(maskChar1, maskChar2);
        }
    }

    private static ArrayList<TalvanorDefine> copyLayers(ArrayList<TalvanorDefine> src){
        ArrayList<TalvanorDefine> layers = new ArrayList<TalvanorDefine>();
        for(TalvanorDefine layer : src){
            layers.add(new TalvanorDefine(layer));
        }
        return layers;
    }

    //------------------------------------------------------------
    // 項目名
    //------------------------------------------------------------
    // レシピ層が後続に渡す項目名（祖先の項目＋自層の項目。出力編集層は編集項目のみ）
    public ArrayList<String> getItemNameList(String layerName){
        // Recursive: walks up the parent chain and appends each layer's own names after its
        // ancestors' names. For example, a parent giving [user] and a child giving [ms] make the
        // child yield [user, ms]. An unknown or empty name, such as a root layer's parent name,
        // ends the recursion with an empty list, and an edit-type layer stops the chain and yields
        // only its own edit items.
        TalvanorDefine layer = getTalvanor(layerName);
        if(layer == null) return new ArrayList<String>();
        if(layer.getType() == TalvanorDefine.typeEdit) return layer.getItemNameList();
        ArrayList<String> names = getItemNameList(layer.getParentName());
        names.addAll(layer.getItemNameList());
        return names;
    }

    // レシピ層の項目フィルターの対象項目名（出力編集層は親の項目）
    public String[] getItemNameArray(String layerName){
        ArrayList<String> names = getFilterItemNames(layerName);
        return names.toArray(new String[names.size()]);
    }

    // 項目フィルターの対象項目が数値項目か否か
    public HashMap<String, Boolean> getIsNumericMap(String layerName){
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        TalvanorDefine layer = getTalvanor(layerName);
        // Walks from the layer up to the root; putIfAbsent keeps the flag from the nearest layer
        // when an ancestor defines the same name.
        for(; layer != null; layer = getTalvanor(layer.getParentName())){
            layer.getIsNumericMap().forEach(map::putIfAbsent);
        }
        // 出力編集層の編集項目など数値判定の無い項目は文字項目
        for(String name : getFilterItemNames(layerName)){
            map.putIfAbsent(name, false);
        }
        return map;
    }

    private ArrayList<String> getFilterItemNames(String layerName){
        // For an edit layer, the filter works on the items its parent passes on, not on its own
        // edit items.
        TalvanorDefine layer = getTalvanor(layerName);
        if(layer != null && layer.getType() == TalvanorDefine.typeEdit){
            return getItemNameList(layer.getParentName());
        }
        return getItemNameList(layerName);
    }

    // いずれかのレシピ層で抽出済みの項目名か
    public boolean isExtractName(String name){
        for(TalvanorDefine layer : talvanors){
            if(layer.isExtractName(name)) return true;
        }
        return false;
    }

    // いずれかの項目フィルター・編集項目が参照している項目名か
    public boolean isReferenceItem(String name){
        for(TalvanorDefine layer : talvanors){
            ArrayList<ItemFilter> filters = layer.getItemFilters();
            // getItemFilters can return null, and those layers are skipped.
            if(filters != null && isReferenceItem(filters, name)) return true;
            for(EditItemInfo info : layer.getEditItemInfos()){
                // An edit item counts both under its own name and under the item it takes its
                // value from.
                if(info.name.equals(name) || info.targetItemName.equals(name)) return true;
            }
        }
        return false;
    }

    private boolean isReferenceItem(ArrayList<ItemFilter> filters, String name){
        // Recursive through the AND sub-filters, so a name used at any depth counts as referenced.
        for(ItemFilter filter : filters){
            if(filter.getName().equals(name) || isReferenceItem(filter.getAndFilters(), name)) return true;
        }
        return false;
    }
}
