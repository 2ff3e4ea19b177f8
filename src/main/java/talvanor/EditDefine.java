/*
 * Holds one layer's editing recipe: a list of item filters that select rows and a list of item
 * definitions that choose and order the output columns. It is built empty or from an edit XML
 * element, written back with addEditXml, and turns a list of LogData into the edited list in
 * createAppliedLogDatas. That method either copies the visible columns of the rows that pass the
 * filters or, when some item's attribute starts with Key, hands the passing rows to SummaryProc.
 * Most mutators set the applied flag, which callers read through isApplied and clear with
 * resetApplied.
 */
package talvanor;

import function.Environment;
import function.SummaryProc;

import java.util.ArrayList;

import main.LogData;
import main.LogDataVal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// レシピ内の１ログ定義
public class EditDefine {
    /**
     * Name of the layer this recipe belongs to; here it is used only in the missing-item warning
     * and in toString.
     */
    public String
    layerName; // レイヤー名

    public ArrayList<ItemFilter>
    itemFilters= new ArrayList<ItemFilter>();

    public ArrayList<EditItemInfo>
    editItemInfos= new ArrayList<EditItemInfo>();

    /**
     * Set by the structural edits below and cleared only by resetApplied; isApplied also consults
     * each filter's own flag.
     */
    private boolean
    applied= false; // true:編集中（各種編集を行い、未適用の状態）

/**
 * Stays empty unless the Element constructor hit an error, so callers must check getMessage after
 * building from XML.
 */
private String
    message= ""; // エラー出力用

private Environment
    env;

    // 空作成（新規追加用）
    public EditDefine(String layerName, Environment env) {
        this.layerName= layerName;
        this.env= env;
    }
    
    // Elementから作成
    public EditDefine(String layerName, Element editElm, Environment env) {
        this.layerName= layerName;
        this.env= env;

        // Children are read in document order, and whitespace text nodes are skipped by the
        // node-type test; itemFilter, editItem and name are the only accepted tags.
        NodeList
            editNodes= editElm.getChildNodes();

        // editの子を処理
        for (int i= 0; i < editNodes.getLength(); i++) {
            Node
            editNode= editNodes.item(i);
            if (editNode.getNodeType() == Node.ELEMENT_NODE) {
                String
                    nodeName= editNode.getNodeName();

                // itemFilter定義を追加
                if (nodeName.equals("itemFilter")) {
                    ItemFilter
                        itemFilter= new ItemFilter((Element)editNode);
                    String
                        msg= itemFilter.getMessage();
                    if (!msg.equals("")) {
                        message= "editタグitemFilterタグ中のエラー  "
                                + msg;
                        // Returning on the first error leaves the lists holding only the entries
                        // parsed before it, so the object is partial whenever message is
                        // non-empty.
                        return;
                    }
                    itemFilters.add(itemFilter);

                }
                // editItem定義を追加
                else if (nodeName.equals("editItem")) {
                    EditItemInfo
                        editItemInfo= new EditItemInfo((Element)editNode);
                    String
                        msg= editItemInfo.getMessage();
                    if (!msg.equals("")) {
                        message= "editItemタグ中のエラー　"
                                + msg;
                        return;
                    }
                    editItemInfos.add(editItemInfo);

                }
                // name で処理
                else if (nodeName.equals("name")) {
                    String
                        name= editNode.getTextContent();
                        // A bare name element yields an item with an empty attribute and target,
                        // so it is visible and never a summary key.
                        EditItemInfo
                        editItemInfo= new EditItemInfo(name, "", "");
                    String
                        msg= editItemInfo.getMessage();
                    if (!msg.equals("")) {
                        message= "editItemタグ中のエラー　"
                                + msg;
                        return;
                    }
                    editItemInfos.add(editItemInfo);

                } else {
                    // Any other element stops parsing with this message, even when the remaining
                    // children are valid.
                    message= String.format("editタグ中に認識できないタグ(%s)を発見", nodeName);
                    return;
                }
            }
        }

    }
    // コピーコンストラクタ
    public EditDefine(EditDefine editDefine) {
        // The environment is shared with the source, not copied.
        this.layerName= editDefine.layerName;
        this.env= editDefine.env;

        // Each filter goes through ItemFilter's copy constructor, so the two lists are separate
        // ArrayList objects.
        for (int i= 0; i < editDefine.getItemFilters().size(); i++) {
            itemFilters.add(new ItemFilter(editDefine.getItemFilters().get(i)));
        }
        for (int i= 0; i < editDefine.editItemInfos.size(); i++) {
            EditItemInfo info= editDefine.editItemInfos.get(i);
            // Items are rebuilt from their three public fields into new objects; the source item's
            // message is not carried over.
            editItemInfos.add(new EditItemInfo(info.name, info.attribute, info.targetItemName));
        }
        // The local edit flag travels with the copy, so a copy of an edited recipe still has
        // applied set.
        this.applied= editDefine.applied;
    }

    public ArrayList<ItemFilter>
    getItemFilters() {
        return itemFilters;
    }

    public ArrayList<EditItemInfo>
    getEditItemInfos() {
        return editItemInfos;
    }

    // ItemFilter内容をセット、appliedのみセット
    public void
    setItemFilters(ArrayList<ItemFilter> itemFilters) {
        // 同一かどうかチェック
        if (this.itemFilters.size() == itemFilters.size()) {
            // Comparison is by position, so the same filters in another order also count as a
            // change; the flag is only ever set here, never cleared.
            for (int i= 0; i < this.itemFilters.size(); i++) {
                if (!this.itemFilters.get(i).isEquals(itemFilters.get(i))) {
                    this.applied= true;
                }
            }
        }
        // サイズが異なる
        else {
            this.applied= true;
        }
        // The caller's list is stored by reference, so later changes the caller makes to it appear
        // here without setting applied.
        this.itemFilters= itemFilters;
    }

    // ItemFilter内容を全クリア、appliedのみセット
    public void
    clearItemFilters() {
        itemFilters.clear();
        applied= true;
    }

    // ItemFilter追加（最後に）、appliedのみセット
    public void
    addItemFilter(ItemFilter itemFilter) {
        itemFilters.add(itemFilter);
        applied= true;
    }

    // EditItemInfo追加、appliedのみセット
    public void
    addEditItemInfo(EditItemInfo editItemInfo) {
        editItemInfos.add(editItemInfo);
        applied= true;
    }

    // EditItemInfo追加 インデックス指定、appliedのみセット
    public void
    addEditItemInfo(int n, EditItemInfo editItemInfo) {
        // n may range from 0 to the current size; outside that range ArrayList throws
        // IndexOutOfBoundsException.
        editItemInfos.add(n, editItemInfo);
        applied= true;
    }

    // n番目のEditItemInfo更新、appliedのみセット
    public void
    updateEditItemInfo(int n, EditItemInfo editItemInfo) {
        // n must be an existing index, 0 to size minus 1.
        editItemInfos.set(n, editItemInfo);
        applied= true;
    }

    // ItemFilter削除、appliedのみセット
    public void
    removeItemFilter(int n) {
        itemFilters.remove(n);
        applied= true;
    }

    // EditItemInfo削除、appliedのみセット
    public void
    removeEditItemInfo(int n) {
        editItemInfos.remove(n);
        applied= true;
    }

    // EditItemInfoの表示項目名一覧を取得
    public ArrayList<String>
    getNames() {
        // Hidden (Ommit) items are skipped, so positions in this list do not match positions in
        // editItemInfos.
        ArrayList<String>
            names= new ArrayList<String>();
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo
                editItemInfo= editItemInfos.get(i);
            if (editItemInfo.isVisible()) names.add(editItemInfo.name);
        }

        return names;
    }

    // 編集結果のLogDatas作成
    public ArrayList<LogData>
    createAppliedLogDatas(ArrayList<LogData> logDatas) {
        ArrayList<LogData>
            appliedLogDatas= new ArrayList<LogData>();
        // The mode is decided per call from the current attributes, so editing an item's attribute
        // can switch a recipe between plain and summary output.
        if (!isSummaryType()) {
            // 非サマリータイプの編集
            for (int i= 0; i < logDatas.size(); i++) {
                LogData
            logData= logDatas.get(i);
                // 絞り込みチェック
                if (itemFilters.size() > 0) {
                    // Filters combine with OR: a row is kept as soon as one filter matches, and
                    // with no filters every row passes.
                    boolean
                        isFilter= false; // いずれかのフィルターを満たしたか
                    for (int j= 0; j < itemFilters.size(); j++) {
                        ItemFilter
                            itemFilter= itemFilters.get(j);
                        // いずれかのfilterを満たした場合
                        if (itemFilter.checkFilter(logData.extractMap)) {
                            isFilter= true;
                            break;
                        }
                    }

                    // フィルターを満たさない場合、次へ
                    if (!isFilter) {
                        continue;
                    }
                }

                // Map<String, LogDataVal> から表示項目だけ抽出
                LogData
                    appliedLogData= new LogData(logData.logs, logData.startIdx, logData.endIdx);
                // The new row keeps the source's logs and index range, but its map receives only
                // the visible items; targetItemName plays no part in this branch.
                for (int j= 0; j < editItemInfos.size(); j++) {
                    EditItemInfo
                        editItemInfo= editItemInfos.get(j);
                    if (editItemInfo.isVisible()) {
                        String
                            nm= editItemInfo.name;
                        LogDataVal
                            val= logData.extractMap.get(nm);
                        // A name missing from the source map is reported on stderr and filled with
                        // a LogDataVal built from the text null, so every visible column exists in
                        // each output row.
                        if (val == null) {
                            System.err.printf("<EditDefine:createAppliedLogDatas> レシピ（%s） 指定項目名(%s)が抽出項目Mapに存在しない \n", this.layerName, nm);
                            val= new LogDataVal("null");
                        }
                        appliedLogData.extractMap.put(nm, val);
                    }
                }
                appliedLogDatas.add(appliedLogData);
            }

            return appliedLogDatas;
        } else {
            // サマリー編集
            SummaryProc
                sProc= new SummaryProc();
            // 絞り込みを満たすデータだけを集計
            ArrayList<LogData>
                targetLogDatas= new ArrayList<LogData>(logDatas);
            // Filtering works on a copy, so the caller's list is left unchanged; checkFilter
            // applies the same OR rule as the plain branch.
            targetLogDatas.removeIf(logData -> !checkFilter(logData));
            // SummaryProc receives every item, hidden ones included, and builds the output rows
            // itself.
            appliedLogDatas= sProc.exec(editItemInfos, targetLogDatas);

            return appliedLogDatas;
        }

    }

    // フィルターチェック（フィルター設定がない場合、trueを返す）
    public boolean
    checkFilter(LogData logData) {
        // Example: with filters A and B, a row matching only B returns true; with an empty filter
        // list the row is not examined and the result is true.
        if (itemFilters.size() > 0) {
            boolean
                isFilter= false; // いずれかのフィルターを満たしたか
            for (int j= 0; j < itemFilters.size(); j++) {
                ItemFilter
                    itemFilter= itemFilters.get(j);
                // いずれかのfilterを満たした場合
                if (itemFilter.checkFilter(logData.extractMap)) {
                    isFilter= true;
                    break;
                }
            }

            // フィルターを満たさない場合、falseを返す
            if (!isFilter) {
                return false;
            }
        }

        return true;
    }

    // レシピ設定用XML追加
    public void
    addEditXml(Element parentElm, Document doc) {
        // A single edit element is appended under the parent, with all filters written before all
        // items, each by its own class.
        Element editElm=doc.createElement("edit");
        parentElm.appendChild(editElm);

        // filterタグを追加
        for (int i= 0; i < itemFilters.size(); i++) {
            ItemFilter itemFilter=itemFilters.get(i);
            itemFilter.addItemFilterXml(editElm, doc);
        }

        // editItemタグを追加
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo editItemInfo= editItemInfos.get(i);
            editItemInfo.addEditItemXml(editElm, doc);
        }
    }

    // 属性が"Key"で始まる項目があればサマリータイプ
    private boolean
    isSummaryType() {
        // The first match decides, so one summary item is enough.
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo
                editItemInfo= editItemInfos.get(i);
            // Only the first three characters are compared and at least four are required.
            // Example: Key1 makes the recipe a summary, while the bare text Key (length 3) does
            // not.
            if (editItemInfo.attribute.length() >= 4) {
                if (editItemInfo.attribute.substring(0, 3).equals("Key")) {
                    return true;
                }
            }
        }

        return false;
    }

    // 同一レシピかチェック
    public boolean isEquals(EditDefine otherEditDefine) {
        // フィルター数チェック
        if (this.itemFilters.size() != otherEditDefine.itemFilters.size()) {
            // Comparison is positional for both lists, so the same entries in another order are
            // unequal; layerName and applied are not compared.
            return false;
        }

        // フィルター比較
        for (int i= 0; i < this.itemFilters.size(); i++) {
            if (!this.itemFilters.get(i).isEquals(otherEditDefine.itemFilters.get(i))) {
                return false;
            }
        }

        // 編集項目数チェック
        if (this.editItemInfos.size() != otherEditDefine.editItemInfos.size()) {
            return false;
        }

        // 編集項目比較
        for (int i= 0; i < this.editItemInfos.size(); i++) {
            if (!this.editItemInfos.get(i).isEquals(otherEditDefine.editItemInfos.get(i))) {
                return false;
            }
        }

        return true;
    }

    // 項目名変更（全フィルター、編集項目）
    public void
    renameItem(String oldName, String newName) {
        // itemFilters内
        for (int i= 0; i < itemFilters.size(); i++) {
            // Each filter renames through its own method.
            itemFilters.get(i).renameItem(oldName, newName);
        }

        // editItemInfo内
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo
                editItemInfo= editItemInfos.get(i);
            // Only an item's name is changed, not its targetItemName, and only a matching item
            // sets applied here.
            if (editItemInfo.name.equals(oldName)) {
                editItemInfo.name= newName;
                applied= true;
            }
        }
    }


    public boolean
    getItemVisible(String name) {
        // The first item with the name decides; a name that no item has reads as hidden.
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo
                editItemInfo= editItemInfos.get(i);
            if (editItemInfo.name.equals(name)) {
                return editItemInfo.isVisible();
            }
        }

        return false;
    }

    // 項目を表示する、しないのフラグセット
    public void
    setItemVisible(String name, boolean visible) {
        // Every item with the name is changed, and applied is not set, so a visibility change
        // alone does not make isApplied true.
        for (int i= 0; i < editItemInfos.size(); i++) {
            EditItemInfo
                editItemInfo= editItemInfos.get(i);
            if (editItemInfo.name.equals(name)) {
                editItemInfo.setVisible(visible);
            }
        }
    }

    // EditItemInfo インデックスのものを１つ上に、appliedのみセット
    public void
    upEditItemInfo(int index) {
        // Out-of-range indexes are ignored. Example: with three items, index 2 moves to position
        // 1, while index 0 or 3 does nothing.
        if (index <= 0 || index >= editItemInfos.size()) {
            return;
        }

        EditItemInfo
            editItemInfo= editItemInfos.get(index);
        editItemInfos.remove(index);
        editItemInfos.add(index - 1, editItemInfo);

        applied= true;
    }

    // EditItemInfo インデックスのものを１つ下に、appliedのみセット
    public void
    downEditItemInfo(int index) {
        // The last index is excluded since it has nowhere to go. Example: with three items, index
        // 1 moves to 2 and index 2 returns at once; on an empty list size minus 1 is -1, so every
        // index returns.
        if (index < 0 || index >= editItemInfos.size() - 1) {
            return;
        }

        EditItemInfo
            editItemInfo= editItemInfos.get(index);
        editItemInfos.remove(index);
        editItemInfos.add(index + 1, editItemInfo);

        applied= true;
    }

    public boolean
    isApplied() {
        // Item edits are tracked only by the local flag, while filters may report their own
        // changes through the loop below.
        if (applied) {
            return true;
        }

        for (int i= 0; i < itemFilters.size(); i++) {
            if (itemFilters.get(i).isApplied()) {
                return true;
            }
        }

        return false;
    }

    public void
    resetApplied() {
        // Clears the local flag and each filter's, so isApplied reads false until the next edit.
        applied= false;
        for (int i= 0; i < itemFilters.size(); i++) {
            itemFilters.get(i).resetApplied();
        }
    }

    // メッセージを取得（エラー表示用）
    public String
    getMessage() {
        return message;
    }

    public String
    toString() {
        String
            ans="";
        // Lists the layer, then the filter count with each filter, then every item on one names
        // line.
        ans= String.format("EditDefine layerName=%s \n", layerName);
        if (itemFilters != null) {
            ans+= String.format("itemFilters(%d) \n", itemFilters.size());
            for (int i= 0; i < itemFilters.size(); i++) {
                ans+= itemFilters.get(i).toString() + "\n";
            }
        }

        ans+= "names=";
        for (int i= 0; i < editItemInfos.size(); i++) {
            ans+= editItemInfos.get(i).toString() + "  ";
        }

        return ans;
    }
}
