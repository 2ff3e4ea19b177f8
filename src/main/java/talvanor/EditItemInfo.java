/*
 * Describes one output column: a display name, an attribute whose exact value Ommit hides the
 * column and whose Key prefix marks a summary key, and a target item name. It is read from and
 * written to an editItem XML element under the same three attribute names, and can be compared
 * field by field or toggled between shown and hidden.
 */
package talvanor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// 表示項目の１つの定義のまとまり
public class
EditItemInfo {
public String
    name; // 表示項目名
public String
    attribute; // 属性（"Ommit"は非表示、"Key"で始まるものはサマリー用）
public String
    targetItemName; // 対象項目名
private String
    message= ""; // エラー出力用

    public EditItemInfo(String name, String attribute, String targetItemName) {
        this.name= name;
        this.attribute= attribute;
        this.targetItemName= targetItemName;
    }

    public EditItemInfo(Element editItemElm) {
        name= editItemElm.getAttribute("name");
        // DOM getAttribute returns an empty string for an absent attribute, so the empty check is
        // what catches a missing name.
        if (name == null || name.equals("")) {
            message= "項目名指定なし";
        }
        attribute= editItemElm.getAttribute("attribute");
        // An empty attribute is allowed but an absent one is an error; when both name and
        // attribute are absent, this message replaces the name message.
        if (!editItemElm.hasAttribute("attribute")) {
            message= "属性指定なし";
        }
        targetItemName= editItemElm.getAttribute("targetItemName");
        // An absent targetItemName arrives here as an empty string from getAttribute.
        if (targetItemName == null) {
            targetItemName= "";
        }
    }
    
    // XML追加
    public void
    addEditItemXml(Element parentElm, Document doc) {
        Element editItemElm=doc.createElement("editItem");
        parentElm.appendChild(editItemElm);

        editItemElm.setAttribute("name", this.name);
        editItemElm.setAttribute("attribute", this.attribute);
        editItemElm.setAttribute("targetItemName", this.targetItemName);
    }

    // 表示する、しないのフラグセット
    public void setVisible(boolean visible) {
        // Hiding overwrites any attribute, a Key summary marker included, and showing only clears
        // Ommit, so hiding and then showing leaves the attribute empty instead of restoring it.
        if (!visible) {
            attribute= "Ommit";
        } else {
            if (attribute.equals("Ommit")) {
                attribute= "";
            }
        }
    }

    // 同一編集項目かチェック
    public boolean isEquals(EditItemInfo otherEditItem) {
        if (!this.name.equals(otherEditItem.name)) {
            return false;
        }
        if (!this.attribute.equals(otherEditItem.attribute)) {
            return false;
        }
        if (!this.targetItemName.equals(otherEditItem.targetItemName)) {
            return false;
        }
        
        return true;
    }

    // 項目は表示されるか（attributeが"Ommit"かどうかで判定）
    public boolean isVisible() {
        // Only the exact text Ommit hides an item; any other value, the empty string included, is
        // visible.
        if (attribute.equals("Ommit")) {
            return false;
        } else {
            return true;
        }
    }

    // エラーメッセージ取得
    public String getMessage() {
        return message;
    }

    public String toString() {
        String
            ans="EditItemInfo \n";

        ans+= String.format("name=%s attribute=%s targetItemName=%s \n", name, attribute, targetItemName);

        return ans;
    }
}
