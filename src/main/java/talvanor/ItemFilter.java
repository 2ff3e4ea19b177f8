/*
 * Holds one filter condition on a named log item and tests it against an extracted item map: the
 * item's value is compared with a list of strings, where any matching value decides the result,
 * using one of seven operators. Nested filters are children that must also hold: the node's own
 * test must pass, and then at least one child must pass. Filters are built from an `itemFilter`
 * XML element or from arguments, and both paths run the same validation, which records an error
 * message and code instead of throwing. `addItemFilterXml` writes the same element layout that the
 * XML constructor reads. An `applied` flag is set through setters and rename whenever the
 * condition changes; it can be queried and reset across the whole tree.
 */
package talvanor;

import common.ParseNumeric;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import main.LogDataVal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * item項目に対するフィルターを定義する
 */
public class ItemFilter  {

	/*
	 * フィルター対象のitem項目
	 */
	private String name = ""; //item名
	/*
	 * 比較演算子 = != <> <,<= >,>=
	 * 
	 */
	private String  compare = ""; //比較演算子
	/*
	 * フィルター中で使う比較文字列
	 */
	private ArrayList<String> values = new ArrayList<String>();
	/*
	 * 同一項目へのAnd条件用フィルター
	 */
	private ArrayList<ItemFilter> andFilters = new ArrayList<ItemFilter>();
	
	/*
	 * 構文的エラーメッセージ中身
	 */
	private String message = "";

	//エラー時の対応項目(error)
	public int errorItemId = 0;

	/*
	 * フィルター設定時に改変チェックを入れる
	 */
	private boolean applied = false; 	

	/**
	 * Codes stored in `errorItemId` to show which part failed validation: the name, the operator
	 * or the value list.
	 */
	public static final int itemName = 1;
	public static final int itemCompare = 2;
	public static final int itemValues = 3;
	
	/**
	 * Leaves the name and operator as empty strings and both lists empty.
	 */
	public ItemFilter() {
	}
	

	/**
	 * Never throws on bad input; callers must read `getMessage()`, which is empty when the filter
	 * is valid.
	 */
	public ItemFilter(
			String name,
			String compare,
			ArrayList<String> values,
			ArrayList<ItemFilter> andFilters
			) {
		
		this.editWithCheck(name, compare,  values, andFilters);
		
	}
	
	/*
	 * XMLからフィルター作成
	 */
	public ItemFilter(Element filterElm) {
		// Under DOM rules a missing attribute reads as an empty string, so a missing name is
		// caught by the empty-name check.
		String name = filterElm.getAttribute("name");
		String compare = filterElm.getAttribute("compare");
		
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<ItemFilter> andFilters = new ArrayList<ItemFilter>();

		NodeList childNodes = filterElm.getChildNodes();
		for ( int i = 0; i < childNodes.getLength(); ++i ) {
			Node childNode = childNodes.item(i);
			// Whitespace text and comments between the child tags are skipped.
			if ( childNode.getNodeType() != Node.ELEMENT_NODE ) continue;
			
			String nodeName = childNode.getNodeName();
			if ( nodeName.equals("value") ) {
				String valueStr = childNode.getTextContent();
				values.add(valueStr);
			} else if ( nodeName.equals("itemFilter") ) {
				// Nested filters are parsed recursively; a child's error is copied up and parsing
				// stops, leaving this filter's fields at their defaults.
				ItemFilter subFilter = new ItemFilter( (Element)childNode );
				this.message = subFilter.getMessage();
				if ( !this.message.equals("")) {
					return; //コンストラクタを抜ける
				}
				andFilters.add(subFilter);
			} else {
				this.message = String.format("itemFilterタグ中に予期にないタグを発見(%s)",nodeName);
				return; //コンストラクタを抜ける
			}
			
		}
		
		// Validation runs only after every child element parsed cleanly.
		this.editWithCheck(name, compare,  values, andFilters);
		
	}
	
	/*
	 *  フィルターコピー
	 * 
	 */
	public ItemFilter( final ItemFilter filter) {
		// Makes a deep copy: values and child filters are copied one by one, while `message` and
		// `errorItemId` keep their defaults.
		this.name = filter.getName().toString();
		this.compare = filter.getCompare().toString();

		for ( int i = 0; i < filter.getValues().size(); ++i) {
			this.values.add(filter.getValues().get(i).toString());
		}
		
		for ( int i = 0; i < filter.getAndFilters().size(); ++i ) {
			this.andFilters.add(new ItemFilter(filter.getAndFilters().get(i)));
		}
		this.applied = filter.applied;
	}
	
	/**
	 * Checks the name, then the operator, then the values, and stops at the first failure; fields
	 * set before that failure stay set, so a good name with a bad operator keeps the name.
	 */
	private void editWithCheck(
			String name,
			String compare,
			ArrayList<String> values,
			ArrayList<ItemFilter> andFilters
			) 
	{
		if ( name == null ) {
			this.message = "項目名が指定されていない";
			this.errorItemId = ItemFilter.itemName;
			return;
		}
	
		if ( name.equals("") ) {
			this.message = "項目名が指定されていない";
			this.errorItemId = ItemFilter.itemName;
			return;
		}
		
		this.name = name;

		if ( compare == null ) {
			this.message = "比較演算子が指定されていない";
			this.errorItemId = ItemFilter.itemCompare;
			return;
		}
		
		// "!=" and "<>" are treated the same in every check method.
		if ( ! compare.equals("=") &&
			 ! compare.equals("!=") &&
			 ! compare.equals("<>") &&
			 ! compare.equals("<") &&
			 ! compare.equals("<=") &&
			 ! compare.equals(">") &&
			 ! compare.equals(">=") ) {
			this.message = "比較演算子が異常";
			this.errorItemId = ItemFilter.itemCompare;
			return;
		}
		
		this.compare = compare;

		if ( values.size() == 0 ) {
			this.message = "比較文字列リストが空";
			this.errorItemId = ItemFilter.itemValues;
			return;
		}

		// The lists are stored as passed, not copied, so the caller's later edits show through.
		this.values = values;
		this.andFilters = andFilters;
		
		return;
	}
	
	/*
	 * フィルター適用チェック
	 * extractMapの中に登録されたlogItemValが
	 * フィルターの条件に適合するか否かチェック
	 */
	public boolean checkFilter(LinkedHashMap<String, LogDataVal> extractMap) {
		
		// An item absent from the map fails at once, without consulting the child filters.
		LogDataVal val = extractMap.get(this.name);
		if ( val == null ) {
			return false;
		}
		
		// The literal string "null" is tested before the numeric test, so it never reaches the
		// number or string comparisons.
		if (val.getValue().equals("null")) {
			if ( this.checkFilterNull() == false ) {
				return false;
			} else {
				return true;
			}
		}

		if (val.isNumeric()) {
			ParseNumeric pn = new ParseNumeric(val.getValue(),ParseNumeric.regulationMiddle);
			if ( pn.isFloat() ) {
				float vf = pn.getFloat();

				if (this.checkFilterFloat(vf) == false) {
					return false;
				}
			} else {
				int vi = pn.getInteger();
				if ( this.checkFilterInteger(vi) == false ) {
					return false;
				}
			}
		} else {
			if (this.checkFilterString(val.getValue()) == false) {
				return false;
			}
		}
		
		// ここまで来ると、自フィルター判定はtrue
		if ( this.andFilters.size() == 0 ) {
			return true;
		}
		
		// サブフィルターのOR検索
		for ( int i=0; i < this.andFilters.size(); ++i) {
			ItemFilter filter = this.andFilters.get(i);
			if (filter.checkFilter(extractMap) == true) {
				return true; //どれか条件が合致すれば、true
			}
		}

		return false;
	}
	
	/**
	 * Only "null" entries matter: "=" passes if any value is "null", and "!=" or "<>" passes
	 * unless one is; ordering operators always fail.
	 */
	private boolean checkFilterNull() {
		
		//ORチェック
		for ( int i = 0; i < this.values.size(); ++i) {
			String val = this.values.get(i);
			
			if (this.compare.equals("=") ) {
				if ( val.equals("null")) {
					return true;
				}
			} else if (this.compare.equals("!=") ||
					   this.compare.equals("<>")) {
				if ( val.equals("null")) {
					return false;
				}
			} else {
				// Any ordering operator returns false on the first value; with an empty list, it
				// reaches the same result at the end.
				return false;
			}
		}
		
		if (this.compare .equals("=")) {
			return false;
		} else if (this.compare.equals("!=") ||
				   this.compare.equals("<>")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean checkFilterInteger(int data) {
			
		//ORチェック
		for ( int i = 0; i < this.values.size(); ++i) {
			// Comparison values are parsed as double so that fractions work. Example: data 3, "<",
			// values ["abc","3.5"]: "abc" is skipped, then 3 < 3.5 gives true.
			double ff = 0;		// 比較値は小数も可
			try {
				ff = Double.parseDouble(this.values.get(i));
			} catch (NumberFormatException e) {
				continue;		// 数値でない比較値は対象外
			}
			
			if (this.compare.equals("=") ) {
				if ( data == ff) {
					return true;
				}
			} else if (this.compare.equals("!=") ||
					   this.compare.equals("<>")) {
				if ( data == ff) {
					return false;
				}
			} else if (this.compare.equals("<")) {
				if ( data < ff) {
					return true;
				}
				
			} else if (this.compare.equals("<=")) {
				if ( data <= ff) {
					return true;
				}
				
			} else if (this.compare.equals(">")) {
				if ( data > ff) {
					return true;
				}
		
			} else if (this.compare.equals(">=")) {
				if ( data >= ff) {
					return true;
				}
			} 
			
		}
		
		// Reached only when no value decided the result: "=" and the ordering operators fail,
		// while "!=" passes because nothing was equal.
		if (this.compare .equals("=")) {
			return false;
		} else if (this.compare.equals("!=") ||
				   this.compare.equals("<>")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same rules as the integer check, but the values are parsed with `Float.parseFloat`, so
	 * equality uses float precision.
	 */
	private boolean checkFilterFloat(float data) {
		
		//ORチェック
		for ( int i = 0; i < this.values.size(); ++i) {
			
			float ff = 0;
			try {
				ff = Float.parseFloat(this.values.get(i));
			} catch (NumberFormatException e) {
				continue;		// 数値でない比較値は対象外
			}
			
			if (this.compare.equals("=") ) {
				if ( data == ff) {
					return true;
				}
			} else if (this.compare.equals("!=") ||
					   this.compare.equals("<>")) {
				if ( data == ff) {
					return false;
				}
			} else if (this.compare.equals("<")) {
				if ( data < ff) {
					return true;
				}
				
			} else if (this.compare.equals("<=")) {
				if ( data <= ff) {
					return true;
				}
				
			} else if (this.compare.equals(">")) {
				if ( data > ff) {
					return true;
				}
		
			} else if (this.compare.equals(">=")) {
				if ( data >= ff) {
					return true;
				}
			}
			
		}
			
		if (this.compare .equals("=")) {
			return false;
		} else if (this.compare.equals("!=") ||
				   this.compare.equals("<>")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Ordering uses `String.compareTo`, which is lexicographic, so "10" < "9" holds. For "!=",
	 * values ["a","b"] with data "c" falls through to true, while data "a" gives false.
	 */
	private boolean checkFilterString(String data) {
		
		//ORチェック
		for ( int i = 0; i < this.values.size(); ++i) {
			
			if (this.compare.equals("=") ) {
				if ( data.equals(this.values.get(i))) {
					return true;
				}
			} else if (this.compare.equals("!=") ||
					   this.compare.equals("<>")) {
				if ( data.equals(this.values.get(i))) {
					return false;
				}
				
			} else if (this.compare.equals("<")) {
				if ( data.compareTo(this.values.get(i)) < 0 ) {
					return true;
				}
				
			} else if (this.compare.equals("<=")) {
				if ( data.compareTo(this.values.get(i)) <= 0 ) {
					return true;
				}
			} else if (this.compare.equals(">")) {
				if ( data.compareTo(this.values.get(i)) > 0 ) {
					return true;
				}
		
			} else if (this.compare.equals(">=")) {
				if ( data.compareTo(this.values.get(i)) >= 0 ) {
					return true;
				}
			}

		}

		if (this.compare .equals("=")) {
			return false;

		} else if (this.compare.equals("!=") ||
				   this.compare.equals("<>")) {
			return true;

		} else {
			return false;
		}
		
	
	}

	/**
	 * Shares the source's values list instead of copying it; the child filters and `applied` are
	 * left untouched.
	 */
	public void copyDetail(ItemFilter source) {
		this.name = source.name;
		this.compare = source.compare;
		this.values = source.values;
	}
	/*
	 * フィルター詳細をXMLに書き込む
	 */
	public void addItemFilterXml(Element parentElm, Document doc) {
		// Writes attributes, then `value` children, then nested `itemFilter` children, the layout
		// the XML constructor reads back.
		Element filterElm = doc.createElement("itemFilter");
		parentElm.appendChild(filterElm);
		filterElm.setAttribute("name",this.name);
		filterElm.setAttribute("compare",this.compare);
		
		for ( int i = 0; i < this.values.size(); ++i) {
			Element valueElm = doc.createElement("value");
			valueElm.setTextContent(this.values.get(i));
			filterElm.appendChild(valueElm);
		}
		
		for (int i = 0; i < this.andFilters.size(); ++i ) {
			this.andFilters.get(i).addItemFilterXml(filterElm, doc);
		}

	}

	/*
	 * フィルター比較
	 */
	public boolean isEquals(ItemFilter filter) {
		
		// Order-sensitive: values ["a","b"] and ["b","a"] compare unequal. `applied` and `message`
		// are ignored.
		if ( this.name.equals(filter.name) == false ) {
			return false;
		}
		if ( this.compare.equals(filter.compare) == false ) {
			return false;
		}
		if ( this.values.size() != filter.values.size() ) {
			return false;
		}
		for ( int i =0; i < this.values.size(); ++i ) {
			if ( this.values.get(i).equals(filter.values.get(i)) == false ) {
				return false;
			}
		}
		if ( this.andFilters.size() != filter.andFilters.size() ) {
			return false;
		}
		for ( int i=0; i < this.andFilters.size(); ++i ) {
			if ( this.andFilters.get(i).isEquals(filter.andFilters.get(i)) == false ) {
				return false;
			}
		}
		
		return true;
	}
	/**
	 * Renames matching nodes anywhere in the tree, and marks only the nodes whose name actually
	 * changed.
	 */
	public void renameItem(String name,String newName) {
		if ( this.name.equals(name)) {
			this.name = newName;
			this.applied = true;
		}
		
		for (int i = 0; i < this.andFilters.size(); ++i) {
			this.andFilters.get(i).renameItem(name, newName);
		}
	}

	/**
	 * True if this node or any descendant was changed since the last `resetApplied`.
	 */
	public boolean isApplied() {
		if ( this.applied) {
			return true;
		}
		for ( int i = 0; i < this.andFilters.size(); ++i) {
			if (this.andFilters.get(i).isApplied()) {
				return true;
			}
		}
		return false;
	}
	
	public void resetApplied() {
		this.applied = false;
		for ( int i=0; i < this.andFilters.size(); ++i) {
			this.andFilters.get(i).resetApplied();
		}
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		// The flag is raised only when the name really differs.
		if ( this.name.equals(name) == false ) {
			this.applied = true;
		}
		this.name = name;
	}
	public String getCompare() {
		return this.compare;
	}
	public void setCompare(String compare) {
		if ( this.compare.equals(compare) == false ) {
			this.applied = true;
		}
		this.compare = compare;
	}
	public ArrayList<String> getValues() {
		return this.values;
	}
	public void setValues(ArrayList<String> values) {
		// Same size and equal elements leave the flag alone; any difference in size or content
		// raises it. The new list is stored without copying.
		if ( this.values.size() == values.size() ) {
			for ( int i = 0; i < this.values.size(); ++i ) {
				if ( this.values.get(i).equals(values.get(i)) == false) {
					this.applied = true;
				}
			}
		} else {
			this.applied = true;
		}
		this.values = values;
	}
	public void clearValues() {
		this.values.clear();
		this.applied = true;
	}

	public void addValues(String val) {
		this.values.add(val);
		this.applied = true;
	}
	
	public ArrayList<ItemFilter> getAndFilters() {
		return this.andFilters;
	}

	public void clearAndFilters() {
		this.andFilters.clear();
		this.applied = true;
	}

	public void addAndFilters(ItemFilter filter) {
		this.andFilters.add(filter);
		this.applied = true;
	}
	/**
	 * Like `copyDetail`, this shares the source's values list, but it always marks the filter as
	 * changed.
	 */
	public void updateItemFilter(ItemFilter filter) {
		this.name = filter.name;
		this.compare = filter.compare;
		this.values = filter.values;
		
		this.applied = true;
	}
	/**
	 * `ArrayList.remove` throws for an index out of range.
	 */
	public void removeAndFilters(int idx) {
		this.andFilters.remove(idx);
		this.applied = true;
	}
	public void setAndFilters(ArrayList<ItemFilter> andFilters) {
		
		// Change detection uses `isEquals` pairwise, so the same filters in a new order count as a
		// change.
		if ( this.andFilters.size() == andFilters.size()) {
			for ( int i = 0; i < this.andFilters.size(); ++i ) {
				if ( this.andFilters.get(i).isEquals(andFilters.get(i)) == false ) {
					this.applied = true;
				}
			}
		} else { 
			this.applied = true;
		}

		this.andFilters = andFilters;
	}

	public String getMessage() {
		return this.message;
	}


	@Override
	public String toString() {
		
		// Output example: `  itemFilter name=a compare== values=x/y`, followed by nested filters
		// inside `andFilter(...)` when there are any.
		String ans = String.format("  itemFilter name=%s compare=%s ",this.name,this.compare);
		ans += "values=";
		for ( int i=0; i < this.values.size(); ++i ) {
			ans += this.values.get(i);
			if (i < this.values.size()-1 ) {
				ans += "/";
			}
		}
		
		if (this.andFilters.size() > 0 ) {
			ans += "  andFilter(";
			for ( int i = 0; i < this.andFilters.size(); ++i ) {
				ans += this.andFilters.get(i).toString() + "  ";
			}
			ans += ")";
		}
		return ans;
	}
	
}
