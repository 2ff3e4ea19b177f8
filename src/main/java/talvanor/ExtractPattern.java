/*
 * Holds one named extraction rule that pulls a value out of an inclusive range of log lines in one
 * of four modes: a masked text pattern, a position relative to the range, a command run through
 * FunctionManager, or a lead/rear pattern pair that can span lines. An instance is built from
 * strings, from an XML element or by copying another one. Validation in editWithCheck writes an
 * error into message and errorItemId instead of throwing, so callers check getMessage before
 * extracting. getExtractValue yields only the text, while addHighLightsMap gathers TextPositions
 * under the rule's name. Setters raise the applied flag on change, and addExtractXml writes back
 * attributes the XML constructor can read again.
 */
package talvanor;

import common.ScanPattern;

import function.Command;
import function.Environment;
import function.FunctionManager;
import function.Result;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtractPattern {
    /**
     * Supplies maskChar1 and maskChar2 for every pattern scan and check, and the changeMaskChar
     * rewrite.
     */
    private Environment env; 		// 設定情報

	private String name = "";							// 抽出項目名
	/**
	 * Stays 0 until editWithCheck maps "1" to "4" onto the type constants; any other text leaves
	 * it at 0, which reaches the undefined-type error.
	 */
	private int type = 0;								// 抽出タイプ
	/**
	 * A line qualifies if it passes any one filter; an empty list lets every line through. Only
	 * text pattern and function types may have filters.
	 */
	private ArrayList<LineFilter> lineFilters = new ArrayList<LineFilter>();	// 行フィルタ条件
	//
	private String patternText = "";		// パターンテキスト
	private int line = 0;					// 抽出行
	private int col = 0;					// 抽出開始桁
	/**
	 * Also clipped to the end of the line when it runs past it.
	 */
	private int length = 0;					// 抽出長さ（０で最後）
	private String functionString = "";		// 関数指定
	//
	private String leadPattern = "";		// 先行テキストパターン
	private String rearPattern = "";		// 後行テキストパターン
	//
	private boolean isTrimSpace = false;	// 空白除去
	private boolean isNumeric = false;		// 数値項目
	//
	private FunctionManager fm;
	/**
	 * Made by fm.checkCommand during validation and shared by reference with copies made through
	 * the copy constructor.
	 */
	private Command cmnd = null;	// typeFunctionの場合のコマンド情報
	
	// エラーメッセージ処理
	public String message = "";				// エラーメッセージ
	/**
	 * Holds one of the item constants below, naming the field that message refers to.
	 */
	public int errorItemId = 0;				// エラーのあったitemId
	//
	private boolean applied = false;		// 適用可否
	//
	public static final int typeTextPattern = 1;		// テキスト文字列とパターン(M?M?M?)
	public static final int typeRelativePosition = 2;	// 相対位置
	public static final int typeFunction = 3;			// 関数指定
	public static final int typeLeadRearPattern = 4;	// 先行後行テキストパターン
	// 項目ID
	public static final int itemName = 1;
	public static final int itemType = 2;
	public static final int itemPatternText = 3;
	public static final int itemLine = 5;
	public static final int itemCol = 6;
	public static final int itemLength = 7;
	public static final int itemFunctionString = 8;
	public static final int itemLeadPattern = 9;
	public static final int itemRearPattern = 10;
	public static final int itemIsTrimSpace = 11;
	public static final int itemIsNumeric = 12;
	public static final int itemLineFilter = 13;

	/**
	 * env and fm must be assigned before editWithCheck, because it reads env's mask characters and
	 * calls fm.checkCommand.
	 */
	public ExtractPattern( 
			String name, 				// 抽出項目名
			String type,				// 抽出タイプ
			String patternText,			// パターンテキスト
			String line,				// 抽出行
			String col,					// 抽出開始桁
			String length,				// 抽出長さ（０で最後）
			String command,				// 関数指定
			String leadPattern,			// 先行テキストパターン
			String rearPattern,			// 後行テキストパターン
			String isTrimSpace,			// 指定無しの可能性
			String isNumeric,			// 指定無しの可能性
			Environment env,
			FunctionManager fm) {		// 各キー項目を設定する。チェックしエラーメッセージを作る。
		this.env = env;
		this.fm = fm;
		editWithCheck(name, type, patternText, line, col, length, command,
				leadPattern, rearPattern, isTrimSpace, isNumeric);
		}
	
	/**
	 * DOM getAttribute returns "" for a missing attribute, so the null branches in editWithCheck
	 * are not reached from here. An absent line, col or length becomes 0, and an absent type gives
	 * the undefined-type error.
	 */
	public ExtractPattern(Element extractElm, 	// XML<extractPattern>から生成する
			Environment env,
			FunctionManager fm) {
		this.env = env;
		this.fm = fm;
		// 属性一覧
		// 名前は必須
		String name = extractElm.getAttribute("name");
		String typeStr = extractElm.getAttribute("type");
		String patternText = extractElm.getAttribute("patternText");
		String lineStr = extractElm.getAttribute("line");
		String colStr = extractElm.getAttribute("col");
		String lenStr = extractElm.getAttribute("length");
		String functionString = extractElm.getAttribute("function");
		String leadPatternStr = extractElm.getAttribute("leadPattern");
		String rearPatternStr = extractElm.getAttribute("rearPattern");
		String isTrimSpaceStr = extractElm.getAttribute("isTrimSpace").toLowerCase();
		String isNumericStr = extractElm.getAttribute("isNumeric").toLowerCase();
		editWithCheck( name, typeStr, patternText, lineStr, colStr, lenStr,
				functionString, leadPatternStr, rearPatternStr, isTrimSpaceStr, isNumericStr);
		// Child filters are read only when the attributes passed; otherwise the first error is
		// kept.
		if(!message.equals("")) return;
		// 子ノードから LineFilterを抽出
		NodeList nodeList = extractElm.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (nodeName.equals("lineFilter")) {
					LineFilter lineFilter = new LineFilter((Element)node, this.env);
					// A filter's message replaces this one, so the first filter that fails stops
					// the loop and is reported.
					message = lineFilter.getMessage();
					if(!message.equals("")) return;
					lineFilters.add(lineFilter);
					}
				}
			}
		// editWithCheck ran its own filter check while the list was still empty, so the check is
		// repeated now that filters exist.
		checkLineFilterType();		// 行フィルターを加えた後で確認
		}

	// 現在のものを複製する
	public ExtractPattern ( ExtractPattern ep ) {
		// Only the fields of the source's type are copied; the others keep their "" or 0 defaults.
		// message and errorItemId are not copied, so the copy starts with no error.
		this.env = ep.env;
		this.fm = ep.fm;
		name = ep.getName().toString();
		type = ep.getType();
		switch( type ) {
		case typeTextPattern:
			patternText = ep.getPatternText().toString();
			break;
		case typeRelativePosition:
			line = ep.getLine();
			col = ep.getCol();
			length = ep.getLength();
			break;
		case typeFunction:
			functionString = ep.getFunctionString().toString();
			cmnd = ep.cmnd;				// コマンド情報は共有する
			break;
		case typeLeadRearPattern:
			leadPattern = ep.getLeadPattern().toString();
			rearPattern = ep.getRearPattern().toString();
			break;
		}
		// 個別のLineFilterオブジェクトを生成する
		for (int i = 0; i < ep.lineFilters.size(); i++) {
			// Each filter is duplicated, so editing the copy's filters leaves the source's filters
			// untouched.
			LineFilter lf = new LineFilter(ep.lineFilters.get(i));
			lineFilters.add(lf);
			}
		isTrimSpace = ep.isTrimSpace();
		isNumeric = ep.isNumeric();
		applied = ep.applied;
		}
		
	// 不正なデータはエラーメッセージを形成
	private void editWithCheck( 
			String name,				// 抽出項目名
			String type,				// 抽出タイプ
			String patternText,			// パターンテキスト
			String lineStr,				// 抽出行
			String colStr,				// 抽出開始桁
			String lengthStr,			// 抽出長さ（０で最後）
			String command,				// 関数指定
			String leadPatternStr,		// 先行テキストパターン
			String rearPatternStr,		// 後行テキストパターン
			String isTrimSpaceStr,		// 指定無しの可能性
			String isNumericStr) {		// 指定無しの可能性
		// Checks run in order: name, type code, the type's own fields, the trim and numeric flags,
		// then the filter-type rule. Most failures return at once and leave later fields at their
		// defaults, but some set message and carry on.
		if( name == null || name.equals("") ) {
			message = "項目名が指定されていない";
			errorItemId = itemName;
			return;
			}
		this.name = name;
		if( type == null ) {
			message = "タイプの指定がない";
			errorItemId = itemType;
			return;
			}
		// Example: type "5" matches none of these branches, so this.type stays 0 on a fresh object
		// and the switch falls to default.
		if( type.equals("1") ) {
			this.type = typeTextPattern;							
			}
		else if( type.equals("2")) {
			this.type = typeRelativePosition;							
			}
		else if( type.equals("3")) {
			this.type = typeFunction;							
			}
		else if( type.equals("4")) {
			this.type = typeLeadRearPattern;							
			}
		switch( this.type ) {
		case typeTextPattern:
			// checkPattern returns "" for an acceptable pattern; anything else is taken as the
			// error text.
			message = ScanPattern.checkPattern(patternText, env.maskChar1, env.maskChar2);
			if( ! message.equals("") ){
				errorItemId = itemPatternText;
				return;
				}
			// マスク文字が一つも無いのはエラー
			int cnt = 0;
			// Only maskChar1 is counted, so a pattern containing maskChar2 alone still fails the
			// count.
			for( int i = 0; i < patternText.length(); i++ ) {
				if( patternText.charAt(i) == env.maskChar1 ) cnt++;
				}
			if( cnt < 1 ) {		// マスク文字が一つ以上必要
				message = "文字列マスク文字は１カ所指定しなければならない";
				errorItemId = itemPatternText;
				}
			// No return after the count error, so the pattern is stored and the flag checks below
			// still run.
			this.patternText = patternText;
			break;
		case typeRelativePosition:
			if( lineStr == null ) {
				this.message = "行位置の指定がない";
				errorItemId = itemLine;
				return;
				}
			// An empty value means 0: the first line of the range, column 0, or to the end of the
			// line.
			if(lineStr.equals("")) this.line = 0;
			else {
				try {
					// Negative numbers are accepted here; a negative line counts back from the
					// range end at extraction time.
					this.line = Integer.parseInt(lineStr);			// 行指定
					} catch ( NumberFormatException e ) {
					message = "行位置が数値でない";
					errorItemId = itemLine;
					return;
					}
			}
			if( colStr == null ) {
				message = "桁位置の指定がない";
				errorItemId = itemCol;
				return;
				}
			if(colStr.equals("")) this.col = 0;
			else {
				try {
					this.col = Integer.parseInt(colStr);			// 桁指定
					} catch ( NumberFormatException e ) {
					message = "桁位置が数値でない";
					errorItemId = itemCol;
					return;
					}
			}
			if( lengthStr == null ) {
				message = "抽出長さの指定がない";
				errorItemId = itemLength;
				return;
				}
			if(lengthStr.equals("")) this.length = 0;
			else {
				try {
					this.length = Integer.parseInt(lengthStr);			// 長さ指定
					} catch ( NumberFormatException e ) {
					message = "抽出長さが数値でない";
					errorItemId = itemLength;
					return;
					}
			}
			break;
		case typeFunction:
			if( command == null ) {
				message = "関数指定でのfunction属性がない";
				errorItemId = itemFunctionString;
				return;
				}
			// The command is kept even when checkCommand reports an error, and functionString is
			// stored either way.
			cmnd = fm.checkCommand(command);
			message = cmnd.getMessage();
			if( ! message.equals("") ) {
				errorItemId = itemFunctionString;
				}
			this.functionString = command;
			break;
		case typeLeadRearPattern:
			// 先行パターンが #segmentの場合セグメント先頭までマッチ
			if( leadPatternStr == null || leadPatternStr.equals("") ){
				message = "先行テキストパターンの指定が無い セグメント先頭の場合は「#segment」を指定";
				errorItemId = itemLeadPattern;
				return;
				}
			else {
				message = ScanPattern.checkPattern(leadPatternStr, env.maskChar1, env.maskChar2);
				if( ! message.equals("") ){
					errorItemId = itemLeadPattern;
					return;
					}
				}
			// Unlike the lead check, a rear error does not return, so both patterns are stored and
			// the later checks still run.
			if( rearPatternStr == null || rearPatternStr.equals("") ){
				message = "後行テキストパターンの指定が無い セグメント末尾の場合は「#segment」を指定";
				errorItemId = itemRearPattern;
				}
			else {
				message = ScanPattern.checkPattern(rearPatternStr, env.maskChar1, env.maskChar2);
				if( ! message.equals("") ){
					errorItemId = itemRearPattern;
					}
				}
			this.leadPattern = leadPatternStr;
			this.rearPattern = rearPatternStr;
			break;
		default:
			message = "未定義のタイプが指定された";
			errorItemId = itemType;
			return;
			}
		// 空白除去
		if(isTrimSpaceStr == null || isTrimSpaceStr.equals("") ) this.isTrimSpace = false;
		else {
			String wk = isTrimSpaceStr.toLowerCase();
			if (wk.equals("true")) this.isTrimSpace = true;
			else if (wk.equals("false")) this.isTrimSpace = false;
			else {
				message = "スペース除去の指定が間違っている";
				errorItemId = itemIsTrimSpace;
				return;
				}
			}
		// 数値指定
		if(isNumericStr == null || isNumericStr.equals("") ) this.isNumeric = false;
		else {
			String wk = isNumericStr.toLowerCase();
			if (wk.equals("true")) this.isNumeric = true;
			else if (wk.equals("false")) this.isNumeric = false;
			else {
				message = "数値タイプの指定が間違っている";
				errorItemId = itemIsNumeric;
				return;
				}
			}
		// In both constructors the filter list is still empty at this point, so this call can only
		// pass.
		checkLineFilterType();
		return;
		}

	// 行フィルターはテキストパターン、関数のみ
	private void checkLineFilterType() {
		// Relative position and lead/rear rules get an error as soon as they have at least one
		// filter.
		if( this.type != typeTextPattern
				&& this.type != typeFunction
				&& this.lineFilters.size() > 0 ) {
			message = "タイプがテキストパターン、関数以外では行フィルター設定は出来ない";
			errorItemId = itemLineFilter;
			}
		}
	
	// 指定範囲の行から値を抽出する
	public String getExtractValue(ArrayList<String> texts, int start, int end) {
		// Returns "" when no value is found. Function and lead/rear results are wrapped in a
		// TextPosition with -1 positions, because only the text is used here.
		TextPosition target = null;
		if( type == typeTextPattern ) {
			target = extractItemTextPattern( texts, start, end );
			}
		else if( type == typeRelativePosition ) {
			target = extractItemRelativePosition( texts, start, end );
			}
		else if( type == typeFunction ) {
			Result result = extractItemFunction( texts, start, end );
			target = new TextPosition(-1, -1, -1, -1, 0, result.value);
			}
		else {		// typeLeadRearPattern
			Result result = extractItemLeadRearPattern( texts, start, end );
			// 戻り値はnullの時もあるので判定
			if( result != null ) target = new TextPosition(-1, -1, -1, -1, 0, result.value);
			}
		if( target == null ) return "";
		return target.text;
		}
	
	/**
	 * ハイライト処理の集計
	 * @param texts ログ文
	 * @param lineStart ログテキストでの開始位置
	 * @param lineEnd ログテキストでの終了位置
	 * @param highLightsMap ハイライト情報（項目名、位置情報）
	 */
	public void addHighLightsMap(ArrayList<String> texts, int lineStart, int lineEnd,
			HashMap<String, ArrayList<TextPosition>> highLightsMap) {
		// highLightsMap.putはnameをキーに TextPositionの配列を作る
		ArrayList<TextPosition> list = highLightsMap.get(this.name);
		if( list == null ) {
			list = new ArrayList<TextPosition>();
			highLightsMap.put(name, list);
			}
		if( type == typeTextPattern ) {			// 一つの位置のみ抽出
			TextPosition target = extractItemTextPattern( texts, lineStart, lineEnd );
			list.add(target);
			}
		else if( type == typeRelativePosition ) {
			TextPosition target = extractItemRelativePosition( texts, lineStart, lineEnd );
			list.add(target);
			}
		else if( type == typeFunction ) {
			Result result = extractItemFunction(texts, lineStart, lineEnd );
			// Resultのpositionsはそのまま（対象行、桁位置=元情報）
			for( int i = 0; i < result.positions.size(); i++ ) {
				TextPosition target = result.positions.get(i);
				list.add(target);
				}
			}
		else {		// typeLeadRearPattern
			Result result = extractItemLeadRearPattern(texts, lineStart, lineEnd );
			if( result == null ) return;
			// Resultのpositionsはそのまま（対象行、桁位置=元情報）
			for( int i = 0; i < result.positions.size(); i++ ) {
				TextPosition target = result.positions.get(i);
				list.add(target);
				}
			}
		}

	// typeTextPatternの時の処理
	// 組み込みスキャンクラスの結果から値とTextPositionを作る
	// 一致するパターンが見つからなかった場合は nullを返す
	private TextPosition extractItemTextPattern( ArrayList<String> texts, int lineStart, int lineEnd ) {
		// Returns the first line in lineStart..lineEnd (both inclusive) that passes the filters
		// and has a scan hit; later lines are not looked at. Only the first hit on that line is
		// used.
		TextPosition target = null;
		ScanPattern sp;
		for( int i = lineStart; i <= lineEnd; i++ ) {
			String text = texts.get(i);
			// 行フィルタが無いか、いずれかの行フィルタに合致する行が対象
			boolean flag = false;
			if( lineFilters.size() == 0 ) flag = true;
			for( int j = 0; j < lineFilters.size(); j++ ) {
				if( lineFilters.get(j).checkFilter(text, null) ) {
					flag = true;
					break;
					}
				}
			if( flag == false ) continue;
			sp = new ScanPattern( text, this.patternText,
					Character.valueOf(env.maskChar1),
					Character.valueOf(env.maskChar2),
					true );
			if( sp.isError() ){
				continue;
				}
			if( sp.getScanningSize() == 0 ) continue;
			// 発見した時点で出力
			String targetStr = sp.getScanningMaskedString(0);
			if( this.isTrimSpace == true ) {
				targetStr = targetStr.trim();
				}
			// The text is trimmed when isTrimSpace is set, but the masked length comes from the
			// untrimmed string; for example " 42 " gives length 4 with text "42".
			target = new TextPosition(
					i,						// 対象リストの行位置
					sp.getScanningCol(0),	// その行の桁位置
					sp.getScanningLen(0),
					sp.getScanningMaskedCol(0) , 
					sp.getScanningMaskedString(0).length(),
					targetStr 	);			// ここで指定したトリム済みの文字列で出す
			break;	// 戻り値作成時点で終了
			}	// 指定行のループ
		return target;
		}
	
	// typeRelativePositionの時の処理
	// 指定行からの相対位置からの値とTextPositionを作る
	// 指定した位置が不適切な場合は nullを返す
	private TextPosition extractItemRelativePosition( ArrayList<String> texts, int lineStart, int lineEnd ) {
		TextPosition target = null;
		// 相対位置の行を求める
		int absLine = 0;
		if( this.line < 0 ) {			// 負数なら lineEndから
			absLine = lineEnd + line + 1;			// 負数
			}
		else {
			absLine = lineStart + line;
			}
		if( absLine < lineStart || absLine > lineEnd ) return null;
		String text = texts.get(absLine);
		// Example on "abcdefghij": col 10 returns null. col 3 with length 4 gives endCol 7 and
		// "defg", and with length 0 or 20 gives endCol 10 and "defghij".
		if( this.col >= text.length() ) {			// 開始桁が行の長さを超える
			return null;
			}
		String targetStr = "";
		int endCol = 0;
		if( this.length > (text.length()-this.col) || this.length == 0 ) {
			endCol = text.length();					// テキストの最後
			}
		else {
			endCol = this.col + this.length;		// 最終位置
			}
		targetStr = text.substring(this.col, endCol);
		if( this.isTrimSpace == true ) {
			targetStr = targetStr.trim();
			}
		// Both column pairs hold the same span, because no mask narrows the match here.
		target = new TextPosition( 
				absLine,			// 対象リストの行位置
				this.col,
				endCol - this.col,
				this.col,
				endCol - this.col,
				targetStr 	);			// ここで指定したトリム済みの文字列で出す
		return target;
		}
	
	// 関数の処理
	// 指定された複数行や所定のキーワードでの値とTextPositionを作る
	private Result extractItemFunction( ArrayList<String> texts, int lineStart, int lineEnd) {
		// textsのうち、行フィルタに合致する行のidxs配列を作る
		ArrayList<Integer> idxs = new ArrayList<Integer>();
		// Collects the indices of lines in the inclusive range that pass a filter; fm.exec gets
		// the whole texts list plus these indices, not a sub-list.
		for( int i = lineStart; i <= lineEnd; i++ ) {
			String text = texts.get(i);
			boolean flag = false;
			if( lineFilters.size() == 0 ) flag = true;
			for( int j = 0; j < lineFilters.size(); j++ ) {
				if( lineFilters.get(j).checkFilter(text, null) ) {
					flag = true;
					break;
					}
				}
			if( flag == true ) idxs.add(i);
			}
		Result result = fm.exec( cmnd, texts, idxs );
		return result;
		}

	/**
	 * Builds one value from a lead match to a rear match. It returns null when either side is not
	 * found within lineEnd or the end of texts, or when the rear scan reports an error.
	 */
	private Result extractItemLeadRearPattern( ArrayList<String> texts, int lineStart, int lineEnd) {
		ScanPattern sp;
		Result result = new Result();
		// 先行パターンが #segmentの場合セグメント先頭までマッチ
		int line = lineStart;
		// "#segment" takes the whole first line of the range as the start of the value and does no
		// scan.
		if( leadPattern.equals("#segment") ) {
			// segmentの最初まで含む
			String text = texts.get(lineStart);
			TextPosition pos = new TextPosition(lineStart, 0, text.length(), 
					0, text.length(), text);
			result.positions.add(pos);
			result.value += text;
			line++;
			}
		else {
			// 指定行以外の場合は hitを探す
			while( true ) {
				if( line >= texts.size() ) return null;		// なかったときは対象権外
				if( line > lineEnd ) return null;			// なかったときは対象権外
				String text = texts.get(line);
				sp = new ScanPattern( text, this.leadPattern,
						Character.valueOf(env.maskChar1),
						Character.valueOf(env.maskChar2),
						true );					// 先行条件なので "実"文字列で見て位置をもとめる
				if( sp.isError() || sp.getScanningSize() < 1 ) {
					line++;	
					continue;
					}
				// 一つあった時だけ処理
				String str = "";
				// Only the text after the lead match goes into the value; the guard keeps
				// substring from reaching past the end of the line.
				if( text.length() >= (sp.getScanningCol(0) + sp.getScanningLen(0))) {
					str = text.substring(sp.getScanningCol(0) + sp.getScanningLen(0));
					}
				// The position records the matched lead text and its span, while value receives
				// only the tail after it.
				TextPosition pos = new TextPosition(line, 
						sp.getScanningCol(0), 
						sp.getScanningLen(0),
						sp.getScanningCol(0) + sp.getScanningLen(0),
						str.length(),
						sp.getScanningString(0)
						);
				result.positions.add(pos);
				result.value += str;
				// The rear search starts on the next line, so lead and rear never match on the
				// same line.
				line++;
				break;
				}
			}
		// 後行パターンを探す
		if( rearPattern.equals("#segment")) {		// セグメントの最後の行まで含む
			for( ; line < texts.size(); line++ ) {
				if( line > lineEnd ) break;			// 範囲外なら中断
				String text = texts.get(line);
				TextPosition pos = new TextPosition(line, 0, text.length(), 
						0, text.length(), text);
				result.positions.add(pos);
				result.value += text;
				}
			return result;
			}
		while( true ) {
			if( line >= texts.size() ) return null;		// なかったときは対象権外
			if( line > lineEnd ) return null;			// なかったときは対象権外
			String text = texts.get(line);
			sp = new ScanPattern( text, this.rearPattern,
					Character.valueOf(env.maskChar1),
					Character.valueOf(env.maskChar2),
					true );					// 後行条件なので "実"文字列で見て位置をもとめる
			if( sp.isError() ) return null;	// エラーなら対象外
			// A line without a rear hit is appended whole and the search moves on.
			if( sp.getScanningSize() < 1 ) {
				TextPosition pos = new TextPosition(line, 0, text.length(), 
						0, text.length(), text);
				result.positions.add(pos);
				result.value += text;
				line++;	
				continue;
				}
			// 一つあった時だけ処理
			String str = "";
			// Only the text before the rear match is appended; a match at column 0 adds "".
			// Example: lead tail " x", a middle line "a", rear at column 0 gives " xa".
			if( sp.getScanningCol(0) > 0 ) {
				str = text.substring(0, sp.getScanningCol(0));
				}
			TextPosition pos = new TextPosition(line, 0, str.length(), 
					0, str.length(), str);
			result.positions.add(pos);
			result.value += str;
			break;
			}
		return result;
		}

	// ExtractPatternの内容をロードするために、XML<extractPattern>配下の文字化を行う。
	public void addExtractXml( Element parentElm, Document doc ) {
		// Only the attributes of the current type are written. The type is written as its number,
		// and the flags as "true" or "false", which editWithCheck reads back.
		Element extractElm = doc.createElement("extractPattern");
		parentElm.appendChild(extractElm);
		extractElm.setAttribute("name", this.name);
		extractElm.setAttribute("type", String.format("%d",this.type));
		switch( this.type ) {
		case typeTextPattern:
			extractElm.setAttribute("patternText", this.patternText);
			break;
		case typeRelativePosition:
			extractElm.setAttribute("line", String.format("%d",this.line));
			extractElm.setAttribute("col", String.format("%d",this.col));
			extractElm.setAttribute("length", String.format("%d",this.length));
			break;
		case typeFunction:
			extractElm.setAttribute("function", this.functionString);
			break;
		case typeLeadRearPattern:
			extractElm.setAttribute("leadPattern", this.leadPattern);
			extractElm.setAttribute("rearPattern", this.rearPattern);
			break;
			}
		extractElm.setAttribute("isTrimSpace", String.format("%b",this.isTrimSpace));
		extractElm.setAttribute("isNumeric", String.format("%b",this.isNumeric));
		// lineFilter設定を出す
		for (int i = 0; i < lineFilters.size(); i++) {
			lineFilters.get(i).addLineFilterXml(extractElm, doc);
			}
		}
	
	// 二つの ExtractPatternが等しい条件か確認する
	public boolean isEquals( ExtractPattern extract ) {
		// Only fields of the shared type are compared, and filters must match one by one in the
		// same order. applied and the error fields are ignored.
		if( ! this.name.equals(extract.name) ) return false;
		if( this.type != extract.type ) return false;
		switch( this.type ) {
		case typeTextPattern:
			if( ! this.patternText.equals(extract.patternText) ) return false;
			break;
		case typeRelativePosition:
			if( this.line != extract.line ) return false;
			if( this.col != extract.col ) return false;
			if( this.length != extract.length ) return false;
			break;
		case typeFunction:
			if( ! this.functionString.equals(extract.functionString) ) return false;
			break;
		case typeLeadRearPattern:
			if( ! this.leadPattern.equals(extract.leadPattern) ) return false;
			if( ! this.rearPattern.equals(extract.rearPattern) ) return false;
			break;
			}
		if( this.isNumeric != extract.isNumeric ) return false;
		if( this.isTrimSpace != extract.isTrimSpace ) return false;
		// LineFilterの数チェック
		if( this.lineFilters.size() != extract.lineFilters.size() ) return false;
		// lineFilterオブジェクトの内容比較
		for( int i = 0; i < this.lineFilters.size(); i++ ) {
			if( ! this.lineFilters.get(i).isEquals(extract.lineFilters.get(i)) ) return false;
			}
		return true;
		}
	
	// アクセサ
	public boolean isApplied() { return applied; }
	/**
	 * applied is only raised by setters and setLineFilters; resetApplied is the only way to clear
	 * it.
	 */
	public void setApplied() { applied = true; }
	public void resetApplied() { applied = false; }
	public String getName() { return name; }
	public void setName(String name) {
		if( ! this.name.equals(name) ) applied = true;
		this.name = name;
		}
	public int getType() { return type; }
	public void setType(int type) {
		// Changing the type does not run validation again or rebuild cmnd.
		if( this.type != type ) applied = true;
		this.type = type;
		}
	public String getPatternText() { return patternText; }
	public void setPatternText(String patternText) {
		if( ! this.patternText.equals(patternText) ) applied = true;
		this.patternText = patternText;
		}
	public int getLine() { return line; }
	public void setLine(int line) {
		if( this.line != line ) applied = true;
		this.line = line;
		}
	public int getCol() { return col; }
	public void setCol(int col) {
		if( this.col != col ) applied = true;
		this.col = col;
		}
	public int getLength() { return length; }
	public void setLength(int length) {
		if( this.length != length ) applied = true;
		this.length = length;
		}
	public String getFunctionString() { return functionString; }
	public void setFunctionString(String functionString) {
		if( ! this.functionString.equals(functionString) ) applied = true;
		this.functionString = functionString;
		}
	public String getLeadPattern() { return leadPattern; }
	public void setLeadPattern(String leadPattern) {
		if( ! this.leadPattern.equals(leadPattern) ) applied = true;
		this.leadPattern = leadPattern;
		}
	public String getRearPattern() { return rearPattern; }
	public void setRearPattern(String rearPattern) {
		if( ! this.rearPattern.equals(rearPattern) ) applied = true;
		this.rearPattern = rearPattern;
		}
	public boolean isTrimSpace() { return isTrimSpace; }
	public void setTrimSpace(boolean isTrimSpace) {
		if( this.isTrimSpace != isTrimSpace ) applied = true;
		this.isTrimSpace = isTrimSpace;
		}
	public boolean isNumeric() { return isNumeric; }
	public void setNumeric(boolean isNumeric) {
		if( this.isNumeric != isNumeric ) applied = true;
		this.isNumeric = isNumeric;
		}
	public ArrayList<LineFilter> getLineFilters() { return lineFilters; }
	
	// マスク文字変更（パターン・行フィルター中のマスク文字を置き換える）
	public void changeMaskChar(char mask1, char mask2) {
		// All four strings are rewritten whatever the type; fields not used by the type are
		// usually "".
		patternText = env.changeMaskChar(patternText, mask1, mask2);
		leadPattern = env.changeMaskChar(leadPattern, mask1, mask2);
		rearPattern = env.changeMaskChar(rearPattern, mask1, mask2);
		functionString = env.changeMaskChar(functionString, mask1, mask2);
		// The rebuilt command does not go through fm.checkCommand, so message is not refreshed
		// here.
		if( type == typeFunction ) cmnd = new Command(functionString);	// 実行するコマンドも作り直す（履歴のコピーと共有のものは変えない）
		for( LineFilter filter : lineFilters ) filter.changeMaskChar(mask1, mask2);
		}
	
	public void setLineFilters(ArrayList<LineFilter> lineFilters) {
		// The new list is stored as given rather than copied, and checkLineFilterType is not run
		// again.
		if( this.lineFilters.size() == lineFilters.size() ) {			// 数が同じ時は内容を比較
			for( int i = 0; i < this.lineFilters.size(); i++ ) {
				if( ! this.lineFilters.get(i).isEquals(lineFilters.get(i)) ) applied = true;
				}
			}
		else {
			applied = true;
			}
		this.lineFilters = lineFilters;
		}
	/**
	 * @return message エラーメッセージ
	 */
	public String getMessage() {
		return this.message;
		}

	public String getDetail() {
		// Filter details come first, then the type's own fields, then " trim"; isNumeric is not
		// shown.
		String ans = "";
		// lineFilter出力
		if( this.lineFilters.size() > 0 ) {
			for( int i = 0; i < this.lineFilters.size(); i++ ) {
				ans += this.lineFilters.get(i).getDetail("");
				}
			}
		switch( type ) {
		case typeTextPattern:
			ans += String.format("patternText=%s", patternText);
			break;
		case typeRelativePosition:
			ans += String.format("line=%d col=%d length=%d", line, col, length);
			break;
		case typeFunction:
			ans += String.format("%s", functionString);
			break;
		case typeLeadRearPattern:
			ans += String.format("Lead=%s Rear=%s", leadPattern, rearPattern);
			break;
			}
		if( isTrimSpace ) {
			ans += " trim";
			}
		return ans;
		}
	/**
	 * @return 生成情報を文字化
	 */
	@Override
	public String toString() {
		// Same layout as getDetail without the filters, plus the name, type number and both flags,
		// ending with a newline.
		String ans = String.format("  name=%s type=%d ", name, type);
		switch( type ) {
		case typeTextPattern:
			ans += String.format("patternText=%s ", patternText);
			break;
		case typeRelativePosition:
			ans += String.format("line=%d col=%d length=%d ", line, col, length);
			break;
		case typeFunction:
			ans += String.format("%s", functionString);
			break;
		case typeLeadRearPattern:
			ans += String.format("Lead=%s Rear=%s", leadPattern, rearPattern);
			break;
			}

		ans += String.format("trim=%b isNumeric=%b \n", isTrimSpace, isNumeric);
		return ans;
		}


	}
