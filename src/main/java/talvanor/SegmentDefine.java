/*
 * Splits a list of log lines into segments and turns each segment into a new LogData that carries
 * extracted items. A segment definition is read from a segment XML element, or built empty for GUI
 * input and filled through the setters. The XML constructor stops at the first problem and records
 * it in message instead of throwing, so callers check getMessage before using the object.
 * getSegmentList chooses the text-break or key-grouping algorithm by type. createAppliedLogDatas
 * uses it, adds inherited, layer and extract items, and keeps a segment when the item filters
 * accept it. Setters raise an applied flag that isApplied combines with the flags of the child
 * patterns, extracts and filters.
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

public class SegmentDefine {

	/**
	 * Only passed on to child pattern constructors; the copy constructor shares the same
	 * reference.
	 */
	private Environment env;
	/**
	 * 0 means not set; getSegmentList matches no branch for it and returns an empty list.
	 */
	private int type = 0;
	private TextPattern firstTextPattern = null;
	private TextPattern bottomTextPattern = null;
	private TextPattern keyPattern = null;
	/**
	 * Only meaningful for typeKeyGrouping; stays 0 for text-break definitions.
	 */
	private int groupingType = 0;
	private ArrayList<ExtractPattern> extracts = new ArrayList<ExtractPattern>();
	private ArrayList<ItemFilter> itemFilters = new ArrayList<ItemFilter>();
	/**
	 * Prefix of the synthetic item names layerName_start, layerName_end and layerName_key.
	 */
	private String layerName = "";

	/**
	 * Empty when the XML constructor succeeded, otherwise the text of the first error found.
	 */
	private String message = "";

	/**
	 * Change flag, set only by setters and list edits that actually change something; cleared by
	 * resetApplied.
	 */
	private boolean applied = false;

	//セグメント定義タイプ
	public final static int typeTextBreak = 1;				//テキスト区切りタイプ
	public final static int typeKeyGrouping = 2;			//キー集約のみタイプ

	//セグメントグルーピングタイプ
	private final static int groupingUntilNextKey = 1;		//キー集約の先頭から次の集約直前まで
	private final static int groupingFromPreviousEnd = 2;	//前の集約の次行から集約の終了まで
	private final static int groupingKeyRange = 3;			//キー集約の先頭から集約の終了まで

	/**
	 * コンストラクタ （GUI入力時）
	 * @param env
	 */
	public SegmentDefine(String layerName, Environment env){
		// Leaves type and groupingType at 0 and every pattern null until the setters fill them.
		this.layerName = layerName;
		this.env = env;
	}

	/**
	 * コンストラクタ
	 * @param segmentElm		segment seg要素（GUIからも呼び出し）
	 * @param env		環境変数
	 */
	public SegmentDefine(String layerName, Element segmentElm, Environment env, FunctionManager fm ){

		this.layerName = layerName;
		this.env = env;

		//typeタグ読み込み
		String typeStr = segmentElm.getAttribute("type");
		// DOM getAttribute returns an empty string for a missing attribute, so a missing type ends
		// up in the error branch here.
		if(typeStr.equals("1")){
			type = typeTextBreak;
		}else if(typeStr.equals("2")){
			type = typeKeyGrouping;
		}else{
			message = "segmentタグのtype属性値が異常（1:テキスト区切り、2:キー集約のみ）";
			return;
		}

		// Read for both types but validated only for key grouping; text-break definitions ignore
		// it.
		String groupingTypeStr = segmentElm.getAttribute("groupingType");
		if(type == typeKeyGrouping){
			//セグメントグルーピングタイプ読み込み(キー集約のみタイプ）
			if(groupingTypeStr.equals("1")){
				groupingType = groupingUntilNextKey;
			}else if(groupingTypeStr.equals("2")){
				groupingType = groupingFromPreviousEnd;
			}else if(groupingTypeStr.equals("3")){
				groupingType = groupingKeyRange;
			}else{
				message = "segmentタグのgroupingType属性値が異常（1、2、3のみ）";
				return;
			}

		}

		// Children are read in document order, and extracts and itemFilters keep that order, which
		// item name order and isEquals depend on. Text and comment nodes are skipped; any unknown
		// element aborts the whole definition.
		NodeList segmentNodes = segmentElm.getChildNodes();
		for(int si = 0; si < segmentNodes.getLength(); si++){
			Node segmentNode = segmentNodes.item(si);
			if( segmentNode.getNodeType() != Node.ELEMENT_NODE)continue;
			String nodeName = segmentNode.getNodeName();
			if( nodeName.equals("firstText")){
				//firstTextPatternタグ読み込み
				firstTextPattern = new TextPattern((Element)segmentNode, type, env);
				String msg = firstTextPattern.getMessage();
				if( !msg.equals("") ){
					message = "segmentタグfirstTextPatternタグ中のエラー  " + msg;
					return;
				}
			}else if(nodeName.equals("bottomText")){
				//bottopmTextPatternタグ読み込み
				bottomTextPattern = new TextPattern((Element)segmentNode, type, env);
				String msg = bottomTextPattern.getMessage();
				if( !msg.equals("") ){
					message = "segmentタグbottomTextPatternタグ中のエラー  " + msg;
					return;
				}
			}else if(nodeName.equals("keyPattern")){
				//keyPatternタグ読み込み
				keyPattern = new TextPattern((Element)segmentNode, type, env);
				String msg = keyPattern.getMessage();
				if( !msg.equals("") ){
					message = "segmentタグkeyPatternタグ中のエラー  " + msg;
					return;
				}
			}else if(nodeName.equals("extractPattern")){
				//extractPatternタグ読み込み
				ExtractPattern extractPattern = new ExtractPattern((Element)segmentNode, env, fm);
				String msg = extractPattern.getMessage();
				if( !msg.equals("") ){
					message = "segmentタグextractPatternタグ中のエラー  " + msg;
					return;
				}
				// Added only after its message is empty, so a failed extract never enters the
				// list.
				extracts.add(extractPattern);

			}else if(nodeName.equals("itemFilter")){
				//itemFilterタグ読み込み
				ItemFilter itemFilter = new ItemFilter((Element)segmentNode);
				String msg = itemFilter.getMessage();
				if( !msg.equals("") ){
					message = "segmentタグitemFilterタグ中のエラー  " + msg;
					return;
				}
				itemFilters.add(itemFilter);
			}else{
				message = String.format("segmentタグ中に認識できないタグ(%s)を発見", nodeName);
				return;
			}
		}

		//読み込みタグチェック
		if(typeStr == null || typeStr.equals("")  ){
			message = "segmentタグにtype属性の指定が無い";
			return;
		}

		// Text-break needs at least one of the two delimiter patterns; key grouping needs a
		// keyPattern.
		if(type ==typeTextBreak){
			if(firstTextPattern == null && bottomTextPattern == null){
				message = "segment定義テキスト区切りタイプなのにfirstText/bottomTextパターン定義がない";
				return;
			}

		}else if(type == typeKeyGrouping ){
			if(groupingTypeStr == null || groupingTypeStr.equals("") ){
				message = "segmentタグにgroupingType属性がない";
				return;
			}
			if(keyPattern == null){
				message = "segment定義キー集約タイプなのにkeyPattern定義が無い";
				return;
			}
		}


	}

	/**
	 * Deep copy: patterns, extracts and filters go through their own copy constructors, while env
	 * is shared. message is not copied, so the copy reports no error.
	 */
	public SegmentDefine( SegmentDefine seg ){
		this.env = seg.env;
		this.type = seg.type;

		if(seg.firstTextPattern != null )
			this.firstTextPattern = new TextPattern(seg.getFirstTextPattern());
		if(seg.bottomTextPattern != null )
			this.bottomTextPattern = new TextPattern(seg.getBottomTextPattern());
		if(seg.keyPattern != null )
			this.keyPattern = new TextPattern(seg.getKeyPattern());

		groupingType = seg.groupingType;

		for(int i=0; i<seg.getExtracts().size(); i++)
			this.extracts.add(new ExtractPattern(seg.getExtracts().get(i)));

		for(int i=0; i<seg.getItemFilters().size(); i++)
			this.itemFilters.add(new ItemFilter(seg.getItemFilters().get(i)));

		this.layerName = seg.layerName;

		this.applied = seg.applied;

	}

	/**
	 * Appends to the caller's list without clearing it, in the order start, end, key, then extract
	 * names. Pattern items are added only for patterns that are extract patterns.
	 */
	public void getItemNames( ArrayList<String> nameList ){
		if(firstTextPattern != null && firstTextPattern.isExtractPattern()){
			nameList.add(layerName + "_start");
		}
		if( bottomTextPattern != null && bottomTextPattern.isExtractPattern()){
			nameList.add(layerName + "_end");
		}
		if( keyPattern != null && keyPattern.isExtractPattern()){
			nameList.add(layerName + "_key");
		}

		for(int i=0; i<extracts.size(); i++){
			nameList.add(extracts.get(i).getName());
		}
	}
	public String[] getItemNameArray(){
		ArrayList<String> names = new ArrayList<String>();
		getItemNames( names );
		String[] nameArray = names.toArray(new String[names.size()]);
		return nameArray;
	}

	/**
	 * Returns null when the name is not an extract name, including the synthetic _start, _end and
	 * _key names.
	 */
	public Boolean getItemIsNumeric( String name ){
		for(int i=0; i<extracts.size(); i++){
			if( extracts.get(i).getName().equals(name) ){
				return extracts.get(i).isNumeric();
			}
		}
		return null;
	}

	// マスク文字変更（パターン中のマスク文字を置き換える）
	public void changeMaskChar(char mask1, char mask2){
		// The array lets one null-guarded loop cover the three optional patterns; item filters
		// have no mask characters to change here.
		for(TextPattern pattern : new TextPattern[]{firstTextPattern, bottomTextPattern, keyPattern}){
			if(pattern != null) pattern.changeMaskChar(mask1, mask2);
		}
		for(ExtractPattern extract : extracts) extract.changeMaskChar(mask1, mask2);
	}

	public int getType(){
		return type;
	}
	public TextPattern getFirstTextPattern(){
		return firstTextPattern;
	}

	public TextPattern getBottomTextPattern(){
		return bottomTextPattern;
	}

	public TextPattern getKeyPattern(){
		return keyPattern;
	}

	public int getGroupingType(){
		return groupingType;
	}

	/**
	 * Returns the live list; changes made through it do not set this object's applied flag.
	 */
	public ArrayList<ExtractPattern> getExtracts(){
		return extracts;
	}

	public ArrayList<ItemFilter> getItemFilters(){
		return itemFilters;
	}

	public void setType( int type ){
		if(this.type != type)applied = true;
		this.type = type;
	}

	/**
	 * Marks a change when null-ness differs or isEquals says the patterns differ; setting an equal
	 * pattern leaves the flag alone.
	 */
	public void setFirstTextPattern( TextPattern textPattern ){
		if(firstTextPattern == null){
			if(textPattern != null)
				applied = true;
		}else if(textPattern == null){
			applied = true;
		}else if( !firstTextPattern.isEquals(textPattern) ){
			applied = true;
		}
		firstTextPattern = textPattern;
	}

	public void setBottomTextPattern( TextPattern textPattern ){
		if(bottomTextPattern == null){
			if(textPattern != null)
				applied = true;
		}else if(textPattern == null){
			applied = true;
		}else if( !bottomTextPattern.isEquals(textPattern) ){
			applied = true;
		}

		bottomTextPattern = textPattern;
	}

	public void setKeyPattern( TextPattern textPattern ){
		if(keyPattern == null){
			if(textPattern != null)
				applied = true;
		}else if(textPattern == null){
			applied = true;
		}else if( !keyPattern.isEquals(textPattern) ){
			applied = true;
		}

		keyPattern = textPattern;
	}

	public void setGroupingType( int type ){
		if(groupingType != type)applied = true;
		groupingType = type;
	}

	/**
	 * Compares position by position, so a reordered list counts as a change. The given list is
	 * stored by reference and must not be null.
	 */
	public void setExtracts( ArrayList<ExtractPattern> extracts ){
		if(this.extracts.size() == extracts.size()){
			for(int i=0; i<this.extracts.size(); i++){
				if( !this.extracts.get(i).isEquals(extracts.get(i)) ){
					applied = true;
				}
			}
		}else{
			applied = true;
		}
		this.extracts = extracts;
	}

	public void setItemfilters( ArrayList<ItemFilter> filters ){
		// A null argument is treated as a change and stored as is.
		if(filters != null && this.itemFilters.size() == filters.size()){
			for(int i=0; i<this.itemFilters.size(); i++){
				if( !this.itemFilters.get(i).isEquals(filters.get(i)) ){
					applied = true;
				}
			}
		}else{
			applied = true;
		}
		itemFilters = filters;
	}

	public void clearItemFilters( ){
		itemFilters.clear();
		applied = true;
	}

	public void addItemFilter( ItemFilter filter ){
		itemFilters.add(filter);
		applied = true;
	}

	/**
	 * idx must be a valid index, or ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeItemFilter( int idx ){
		itemFilters.remove(idx);
		applied = true;
	}

	/**
	 * セグメントリスト文字列配列からセグメントを抽出しリストを作成
	 * @param dataList
	 * @return セグメントリスト
	 */
	public ArrayList<Segment> getSegmentList(ArrayList<String> dataList){

		ArrayList<Segment> segList = new ArrayList<Segment>();

		// Null or empty input yields an empty list, never null.
		if(dataList == null) return segList;
		if(dataList.size() == 0)return segList;

		if( type == typeTextBreak ){
			//テキスト区切りタイプ
			segList = getSegmentListType1( dataList );
		}else if( type == typeKeyGrouping ){
			//キー集約タイプ
			segList = getSegmentListType2(dataList);
		}

		return segList;
	}

	/**
	 * セグメントリスト文字列配列からセグメントを抽出しリストを作成
	 * テキスト区切りタイプ
	 * @param dataList
	 * @return セグメントリスト
	 */
	private ArrayList<Segment> getSegmentListType1(ArrayList<String> dataList){

		ArrayList<Segment> segList = new ArrayList<Segment>();

		if( firstTextPattern == null && bottomTextPattern == null )return segList;

		TextPosition startPos = null;
		TextPosition endPos = null;
		TextPosition pos;
		int start = 0;
		int end;
		int line = 0;
		boolean isEnd;

		// Pairs each firstText line with the next bottomText line after it into an inclusive
		// range. Lines between an end and the next start belong to no segment. A start with no
		// later end is dropped. Example: 6 lines, first at 1, bottom at 3, first at 4 with no
		// bottom after it gives only segment 1-3.
		if(firstTextPattern != null && bottomTextPattern !=null){
			//firstText,bottomTextパターン有り
			while( true ){
				isEnd = false;
				startPos = null;
				while(line < dataList.size()){
					pos = firstTextPattern.find(dataList.get(line));
					if(pos != null){
						startPos = pos;
						startPos.line = line;
						break;
					}
					line++;
				}
				// A match breaks out with line below the size, so reaching the size here means no
				// further start exists.
				if(line == dataList.size())isEnd = true;
				if(isEnd)break;	//終了
				start = line;

				// The end search starts after the start line, so in this mode a segment spans at
				// least two lines.
				line++;
				endPos = null;
				while(line < dataList.size()){
					pos = bottomTextPattern.find(dataList.get(line));
					if(pos != null){
						endPos = pos;
						endPos.line = line;
						break;
					}
					line++;
				}
				// A start without a matching end is discarded and ends the scan.
				if(line == dataList.size())isEnd = true;
				if(isEnd){
					break;	//終了
				}
				end = line;

				// マーク種別 1:先頭 2:末尾
				Segment seg = new Segment(start, end);
				seg.addMark(startPos, 1, firstTextPattern.isExtractPattern() );
				seg.addMark(endPos, 2, bottomTextPattern.isExtractPattern() );
				segList.add(seg);

				// The next start search resumes right after the end line.
				line++;
				start = line;
			}
		}else if(firstTextPattern != null){
			//firstTextPatternのみ
			TextPosition oldmarkPos;
			// -1 means no start marker has been seen yet; lines before the first match belong to
			// no segment.
			start = -1;
			while(line < dataList.size()){
				oldmarkPos = null;
				// Keeps the previous start mark, because the search below overwrites startPos and
				// the segment being closed needs the earlier mark.
				if(startPos != null)oldmarkPos = new TextPosition(startPos);
				isEnd = false;
				while(line < dataList.size()){
					pos = firstTextPattern.find(dataList.get(line));
					if(pos != null){
						startPos = pos;
						startPos.line = line;
						break;
					}
					line++;
				}
				if(line == dataList.size())isEnd = true;
				if(isEnd)break;	//終了
				// Closes the previous segment at the line just before the new start. Example:
				// matches at 2 and 5 in 8 lines give 2-4 here and 5-7 after the loop.
				if(start >= 0){
					Segment seg = new Segment(start, line-1);
					seg.addMark(oldmarkPos, 1, firstTextPattern.isExtractPattern() );
					segList.add(seg);
				}
				start = line;
				line++;
			}
			// The last started segment runs to the last line of the data.
			if( start >= 0 ){
				Segment seg = new Segment(start, line-1);
				seg.addMark(startPos, 1, firstTextPattern.isExtractPattern() );
				segList.add(seg);
			}
		}else{
			//bottomTextPatternのみ

			while(line < dataList.size()){
				isEnd = false;
				endPos = null;
				while(line < dataList.size()){
					pos = bottomTextPattern.find(dataList.get(line));
					if(pos != null){
						endPos = pos;
						endPos.line = line;
						break;
					}
					line++;
				}
				if(line == dataList.size())isEnd = true;
				if(isEnd)break;	//終了
				end = line;

				Segment seg = new Segment(start, end);
				seg.addMark(endPos, 2, bottomTextPattern.isExtractPattern() );
				segList.add(seg);

				line++;
				start = line;
			}
		}
		return segList;
	}

	/**
	 * セグメントリスト文字列配列からセグメントを抽出しリストを作成
	 * キー集約タイプ
	 * @param dataList
	 * @return セグメントリスト
	 */
	private ArrayList<Segment> getSegmentListType2(ArrayList<String> dataList){

		ArrayList<Segment> segList = new ArrayList<Segment>();
		ArrayList<TextPosition> marks = new ArrayList<TextPosition>();
		if(dataList.size() == 0)return segList;
		int start = -1;
		int end = 0;
		String key = "";

		for(int i=0; i<dataList.size(); i++){
			// keyPattern must be non-null here; the XML constructor requires it for this type.
			// Lines with no key match still fall inside the ranges.
			TextPosition pos = keyPattern.find(dataList.get(i));
			if(pos != null){
				if((groupingType==groupingUntilNextKey || groupingType==groupingKeyRange) && start < 0)
					start = i;

				// Consecutive key lines with the same text form one group; a key that returns
				// after another key opens a new segment, so A,B,A gives three segments.
				if(pos.text.equals(key)){
					//同じキー
					pos.line = i;
					marks.add(pos);
					// Modes 2 and 3 stretch the end to the latest line that has the current key.
					if(groupingType == groupingFromPreviousEnd || groupingType == groupingKeyRange)end = i;
				}else{
					//違うキー
					if(groupingType == groupingUntilNextKey)end = i-1;
					// A non-empty key means an earlier group is open and must be closed before the
					// new one starts.
					if( !key.equals("") ){
						Segment seg = new Segment(start, end);
						seg.setMarks(marks);
						segList.add(seg);
						marks = new ArrayList<TextPosition>();
					}
					pos.line = i;
					marks.add(pos);
					if(groupingType == groupingUntilNextKey || groupingType == groupingKeyRange){
						start = i;
					}else{
						if(start < 0)
							start = 0;
						else
							start = end+1;
					}
					if(groupingType == groupingFromPreviousEnd || groupingType == groupingKeyRange)end = i;
					key = pos.text;
				}
			}
		}

		// Closes the last open group; mode 1 extends it to the last line of the data.
		if(!key.equals("")){
			if(groupingType == groupingUntilNextKey)end = dataList.size()-1;
			Segment seg = new Segment(start, end);
			seg.setMarks(marks);
			segList.add(seg);
		}

		return segList;
	}

	/**
	 * テキスト抽出--表示下線マップ[抽出名]する
	 * @param dataList
	 * @return マップ
	 */
	public HashMap<String, ArrayList<TextPosition>> getHighLightsMap(ArrayList<String> dataList){

		HashMap<String, ArrayList<TextPosition>> highLightsMap = new HashMap<String,  ArrayList<TextPosition>>();
		if(dataList == null) return highLightsMap;
		if(dataList.size() == 0)return highLightsMap;

		// Segments are computed with the same rules as getSegmentList.
		ArrayList<Segment> segList = getSegmentList(dataList);
		if(segList == null) return highLightsMap;
		if(segList.size() == 0)return highLightsMap;

		for(int i=0; i<segList.size(); i++){
			Segment seg = segList.get(i);
			for(int j=0; j<extracts.size(); j++){
				ExtractPattern extract = extracts.get(j);
				// Every extract is run on every segment range, and all results are gathered into
				// the one shared map.
				extract.addHighLightsMap(dataList, seg.startLine, seg.endLine, highLightsMap );
			}
		}

		return highLightsMap;
	}

	/**
	 * 抽出結果LogDataリストを作成
	 * @param logDatas　ログデータリスト
	 * @return　分離，抽出されたLogDataリスト
	 */
	public ArrayList<LogData> createAppliedLogDatas(ArrayList<LogData> logDatas){

		LogData logData;
		ArrayList<LogData> appliedLogDatas = new ArrayList<LogData>();
		for(int i=0; i<logDatas.size(); i++){

			logData = logDatas.get(i);

			//LogDataをセグメントで分ける
			ArrayList<String> dataList = new ArrayList<String>();
			for(int j=0; j<logData.logs.size(); j++){
				dataList.add(logData.logs.get(j));
			}
			ArrayList<Segment> segList = getSegmentList(dataList);
			for(int j=0; j<segList.size(); j++){
				Segment seg = segList.get(j);
				ArrayList<String> newLogs = new ArrayList<String>();
				// endLine is inclusive.
				for(int k=seg.startLine; k<=seg.endLine; k++){
					newLogs.add(logData.logs.get(k));
				}
				//抽出アイテムの再計算
				//ex[ <ID, LogID> <tps, tps> <sql, SQL>]
				LogData segLogData = new LogData(newLogs, seg.startLine, seg.endLine);
				// Items of the parent LogData are added first, then the layer items, then this
				// definition's extracts.
				for(String name : logData.extractMap.keySet()){
					String val = logData.extractMap.get(name).getValue();
					segLogData.addExtractItem( name, val );
				}

				if( type ==typeKeyGrouping ){
					String key = "";
					// The key is the text of the group's first mark, that is its first key line. A
					// _key item is added for each segment of this type.
					if(seg.getMarksSize() > 0){
						key = seg.getMarkText(0);
					}
					segLogData.addExtractItem( layerName+"_key", key );
				}else if( type ==typeTextBreak ){
					String s;
					s = seg.getStartExtractString();
					// The start and end items are added only when the segment reports a non-null
					// string.
					if(s != null){
						segLogData.addExtractItem( layerName+"_start", s );
					}
					s = seg.getEndExtractString();
					if(s != null){
						segLogData.addExtractItem( layerName+"_end", s );
					}
				}

				//セグメントの抽出アイテムの計算
				for(int k=0; k<extracts.size(); k++){
					ExtractPattern extract = extracts.get(k);
					// Extracts read the full parent line list with segment bounds, so the line
					// indices stay relative to the parent logs.
					String value = extract.getExtractValue(dataList, seg.startLine, seg.endLine);
					segLogData.addExtractItem( extract.getName(), value );
				}

				//フィルタリング
				boolean flag = false;
				// Filters are combined with OR: a segment is kept when any filter accepts it, and
				// an empty filter list keeps every segment.
				if(itemFilters.size() != 0){
					for(int k=0; k<itemFilters.size(); k++){
						ItemFilter filter = itemFilters.get(k);
						if(filter.checkFilter( segLogData.extractMap )){
							flag = true;
							break;
						}
					}
				}else{
					flag = true;
				}
				if(flag)
					appliedLogDatas.add(segLogData);

			}
		}

		return appliedLogDatas;
	}

	/**
	 * Applies the same OR rule as createAppliedLogDatas to a LogData that is already built.
	 */
	public boolean checkFilter( LogData data ){
		boolean flag = false;
		if(itemFilters.size() != 0){
			for(int k=0; k<itemFilters.size(); k++){
				ItemFilter filter = itemFilters.get(k);
				if(filter.checkFilter( data.extractMap )){
					flag = true;
					break;
				}
			}
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * segmentタグをappendする
	 * @param parentElm
	 */
	public void addSegmentXml(Element parentElm, Document doc){
		Element segmentElm = doc.createElement("segment");
		// Writes the same tag and attribute names that the XML constructor reads.
		segmentElm.setAttribute("type", String.format("%d", type ));
		parentElm.appendChild(segmentElm);

		if(type ==typeTextBreak ){
			//テキスト区切りタイプ
			if(firstTextPattern != null)
				firstTextPattern.addTextPatternXml(segmentElm, doc, "firstText");

			if(bottomTextPattern != null)
				bottomTextPattern.addTextPatternXml(segmentElm, doc, "bottomText");

		}else if( type == typeKeyGrouping ){
			//キー集約タイプ
			segmentElm.setAttribute("groupingType", String.format("%d", groupingType));
			keyPattern.addTextPatternXml(segmentElm, doc, "keyPattern");
		}
		for(int i=0; i<extracts.size(); i++){
			ExtractPattern extract = extracts.get(i);
			extract.addExtractXml(segmentElm, doc);
		}
		for(int i=0; i<itemFilters.size(); i++){
			ItemFilter filter = itemFilters.get(i);
			filter.addItemFilterXml(segmentElm,  doc);
		}

	}



	/**
	 * Compares only the patterns that the type uses, plus extracts and filters in order; layerName
	 * and the applied flags are ignored.
	 */
	public boolean isEquals( SegmentDefine segment ){
		if(this.type != segment.type){
			return false;
		}else{
			if(type == typeTextBreak){
				if( firstTextPattern == null){
					if( segment.firstTextPattern != null )
						return false;
				}else{
					if( !firstTextPattern.isEquals(segment.firstTextPattern) ){
						return false;
					}
				}
				if( bottomTextPattern == null){
					if( segment.bottomTextPattern != null )
						return false;
				}else{
					if( !bottomTextPattern.isEquals(segment.bottomTextPattern) ){
						return false;
					}
				}
			}else if(type == typeKeyGrouping){
				if( groupingType != segment.groupingType)
					return false;
				if( keyPattern == null){
					if( segment.keyPattern != null )
						return false;
				}else{
					if( !keyPattern.isEquals(segment.keyPattern) ){
						return false;
					}
				}
			}
		}
		if( extracts.size() != segment.extracts.size())return false;
		for(int i=0; i<extracts.size(); i++){
			if( !extracts.get(i).isEquals(segment.extracts.get(i)) ){
				return false;
			}
		}
		if( itemFilters.size() != segment.itemFilters.size())return false;
		for(int i=0; i<itemFilters.size(); i++){
			if( !itemFilters.get(i).isEquals(segment.itemFilters.get(i)) ){
				return false;
			}
		}
		return true;
	}


	/**
	 * A negative idx appends. The extract marks itself applied instead of this object, and
	 * isApplied still sees it through the child check.
	 */
	public void addExtract( int idx, ExtractPattern extract ){
		extract.setApplied();
		if(idx < 0){
			extracts.add(extract);
		}else{
			extracts.add(idx,extract);
		}
	}
	/**
	 * idx must be an existing position.
	 */
	public void updateExtract( int idx, ExtractPattern extract ){
		extract.setApplied();
		extracts.set(idx,extract);
	}
	public void removeExtract( int idx ){
		applied = true;
		extracts.remove(idx);
	}
	
	/**
	 * Renames item references inside the filters only; extract names are left unchanged.
	 */
	public void renameItem(String name, String newName){
		for(int i=0; i<itemFilters.size(); i++){
			itemFilters.get(i).renameItem(name, newName);
		}
	}

	public void setLayerName( String layerName ){
		if( !this.layerName.equals(layerName) )applied = true;
		this.layerName = layerName;
	}

	public boolean isExtractName( String name ){
		for(int i=0; i<extracts.size(); i++){
			if(extracts.get(i).getName().equals(name))
				return true;
		}
		return false;

	}

	/**
	 * True when this object's own flag or any child pattern, extract or filter flag is set.
	 */
	public boolean isApplied(){

		if(applied)return true;
		if(firstTextPattern != null && firstTextPattern.isApplied())return true;
		if(bottomTextPattern != null && bottomTextPattern.isApplied())return true;
		if(keyPattern != null && keyPattern.isApplied())return true;
		for(int i=0; i<extracts.size(); i++){
			if( extracts.get(i).isApplied())return true;
		}
		for(int i=0; i<itemFilters.size(); i++){
			if( itemFilters.get(i).isApplied())return true;
		}
		return false;
	}

	/**
	 * Clears this object's flag and the flags of every child pattern, extract and filter.
	 */
	public void resetApplied(){
		applied = false;
		if(firstTextPattern != null)firstTextPattern.resetApplied();
		if(bottomTextPattern != null)bottomTextPattern.resetApplied();
		if(keyPattern != null)keyPattern.resetApplied();
		for(int i=0; i<extracts.size(); i++){
			extracts.get(i).resetApplied();
		}
		for(int i=0; i<itemFilters.size(); i++){
			itemFilters.get(i).resetApplied();
		}
	}

	public String getMessage(){
		return message;
	}
	public String toString(){
		// Builds a multi-line dump that lists only the patterns that are present, followed by the
		// extracts and filters with their counts.
		String ans = String.format("SegmentDefine type=%d groupingType=%d \n", type, groupingType);
		if(firstTextPattern != null)ans += "  firstTextPattern="+firstTextPattern.toString();
		if(bottomTextPattern != null)ans += "  bottomTextPattern="+bottomTextPattern.toString();
		if(keyPattern != null)ans += "  keyPattern="+keyPattern.toString();
		if(extracts != null){
			ans += String.format("extracts(%d)= \n", extracts.size());
			for(int i=0; i<extracts.size(); i++)
				ans += extracts.get(i).toString();
		}
		if(itemFilters != null){
			ans += String.format("itemFilters(%d) \n", itemFilters.size());
			for(int i=0; i<itemFilters.size(); i++)
				ans += itemFilters.get(i).toString()+"\n";
		}
		return ans;
	}


}
