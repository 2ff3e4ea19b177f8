/*
 * Holds one layer's line-selection rules: line filters, any one of which can admit a log line, and
 * extract patterns that pull named values out of admitted lines. The rules are read from a line
 * XML element and can be written back with addLineXml. They are applied either to raw text lines
 * (getLineList, getHighLightsMap) or to existing LogData records (createAppliedLogDatas,
 * checkFilter). An applied flag, combined with the flags of each filter and pattern, records
 * whether the rules changed since the last resetApplied.
 */
package talvanor;

import function.Environment;
import function.FunctionManager;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

import main.LogData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LineDefine
{
	/**
	 * Passed on to every filter and pattern built here; the copy constructor shares it rather than
	 * copying it.
	 */
	private Environment env;
	public String layerName;
	public ArrayList<LineFilter> lineFilters = new ArrayList<LineFilter>();
	public ArrayList<ExtractPattern> extracts = new ArrayList<ExtractPattern>();
	
	/**
	 * Empty when the XML parse succeeded; otherwise the first error found, after which the lists
	 * hold only the items parsed before it.
	 */
	private String message = "";
	/**
	 * Set by list-level edits made here; edits inside a single filter or pattern are tracked by
	 * that object's own flag and combined in isApplied.
	 */
	private boolean applied = false;
	
	public LineDefine(String layerName,Environment env)
	{
		this.layerName = layerName;
		this.env = env;
	}
	
	public LineDefine(String layerName,Element lineElm,Environment env, FunctionManager fm)
	{
		this.layerName = layerName;
		this.env = env;
		
		// Only element children are examined, so whitespace text between tags is skipped; the
		// first child that fails to parse or has an unknown tag name ends the loop.
		NodeList nodes = lineElm.getChildNodes();
		for (int i = 0; i < nodes.getLength() ; i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() ==  Node.ELEMENT_NODE)
			{
				String nodeName = node.getNodeName();
				if (nodeName.equals("lineFilter"))
				{
					LineFilter lineFilter = new LineFilter((Element)node,env);
					String msg = lineFilter.getMessage();

					if (!msg.equals(""))
					{
						message = "lineタグlineFilterタグ中のエラー  " + msg;
						return;
					}
					lineFilters.add(lineFilter);
				}
				else if (nodeName.equals("extractPattern"))
				{
					ExtractPattern extractPattern = new ExtractPattern((Element)node, env, fm);
					String msg = extractPattern.getMessage();
					if (!msg.equals(""))
					{
						message = "lineタグextractPatternタグ中のエラー  " + msg;
						return;
					}
					extracts.add(extractPattern);
				}
				else
				{
					message = String.format("lineタグ中に認識できないタグ(%s)を発見", nodeName);
					return;
				}
			}
 		}
	}
	
	/**
	 * Deep copy: each filter and pattern is rebuilt through its own copy constructor, so edits to
	 * the copy leave the source lists untouched; message is not carried over and stays empty.
	 */
	public LineDefine(LineDefine line)
	{
		this.layerName = line.layerName;
		this.env = line.env;
		for (int i = 0 ; i < line.getLineFilters().size() ; i++)
			this.lineFilters.add(new LineFilter(line.getLineFilters().get(i)));
		for (int i = 0 ; i < line.getExtracts().size() ; i++)
			this.extracts.add(new ExtractPattern(line.getExtracts().get(i)));
		this.applied = line.applied;
	}
	public void getItemNames(ArrayList<String> nameList)
	{
		for (int i = 0; i < extracts.size() ; i++)
		{
			nameList.add(extracts.get(i).getName());
		}
	}
	public String[] getItemNameArray()
	{
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < extracts.size() ; i++)
		{
			nameList.add(extracts.get(i).getName());
		}
		String[] array = nameList.toArray(new String[nameList.size()]);
		return array;
	}
	/**
	 * Returns the numeric flag of the first pattern with the given name, or null when no pattern
	 * has it, so callers must check for null before unboxing.
	 */
	public Boolean getItemIsNumeric(String name)
	{
		for (int i =0; i < extracts.size() ; i++)
		{
			if (extracts.get(i).getName().equals(name))
			{
				return extracts.get(i).isNumeric();
			}
		}
		return null;
	}
	
	/**
	 * Returns one Segment per admitted line, built from its index in dataList; a null or empty
	 * list gives an empty result.
	 */
	public ArrayList<Segment> getLineList(ArrayList<String> dataList)
	{
		ArrayList<Segment> lineList = new ArrayList<Segment>();
		if (dataList==null) return lineList;
		if (dataList.size()==0) return lineList;
		
		for (int i = 0; i < dataList.size() ; i ++)
		{
			String line = dataList.get(i);
			ArrayList<Point> scanPoints = new ArrayList<Point>();
			boolean flag = (lineFilters.size() == 0);	// 行フィルター無しは全行が対象
			for (int j = 0; j < lineFilters.size() ; j++)
			{
				// Renewed for each filter so that, when a filter passes, the segment gets only the
				// scan points that filter recorded, not leftovers from earlier failing ones; with
				// no filters the segment gets an empty list.
				scanPoints = new ArrayList<Point>();
				flag = lineFilters.get(j).checkFilter(line, scanPoints);
				if (flag) break;
			}
			
			if (flag)
			{
				Segment seg = new Segment(i,scanPoints);
				lineList.add(seg);
			}
		}
		return lineList;
	}
	
	/**
	 * Runs every extract pattern over the line range of every admitted segment, each pattern
	 * adding its matches into one shared map; the map stays empty when no line is admitted.
	 */
	public HashMap<String,ArrayList<TextPosition>> getHighLightsMap(ArrayList<String> dataList)
	{
		HashMap<String,ArrayList<TextPosition>> highLightsMap = new HashMap<String,ArrayList<TextPosition>>();
		if (dataList == null) return highLightsMap;
		if (dataList.size()==0) return highLightsMap;
		
		ArrayList<Segment> segList = getLineList(dataList);
		if (segList == null)  return highLightsMap;
		if (segList.size()==0)  return highLightsMap;
		for (int i = 0; i < segList.size() ; i ++)
		{
			Segment seg = segList.get(i);
			for (int j = 0; j < extracts.size() ; j ++)
			{
				ExtractPattern extract = extracts.get(j);
				extract.addHighLightsMap(dataList,seg.startLine,seg.endLine,highLightsMap);
			}
		}
		return highLightsMap;
	}
	
	/**
	 * Splits each record into its log lines and keeps only lines that pass at least one filter, or
	 * all lines when there are none. Each kept line becomes a new one-line LogData that first
	 * inherits every extracted item of its source record, then gets this define's own pattern
	 * values read from that one line at index 0. Example: a record of three lines of which two
	 * pass yields two results.
	 */
	public ArrayList<LogData> createAppliedLogDatas(ArrayList<LogData> logDatas)
	{
		ArrayList<LogData> resultDatas = new ArrayList<LogData>();
		for (int i = 0 ; i < logDatas.size() ; i++)
		{
			LogData logData = logDatas.get(i);
			for (int j = 0; j < logData.logs.size() ; j++)
			{
				String line = logData.logs.get(j);
				if (lineFilters.size() > 0)
				{
					boolean flag = false;
					for (int k = 0 ; k < lineFilters.size() ; k++)
					{
						LineFilter filter = lineFilters.get(k);
						ArrayList<Point> scanCols = new ArrayList<Point>();
						if (filter.checkFilter(line, scanCols))
						{
							flag = true;
							break;
						}
					}
					if (!flag)  continue;
				}
				ArrayList<String> singleLine = new ArrayList<String>();
				singleLine.add(line);
				LogData resultData = new LogData(singleLine,0,0);
				for (String  name : logData.extractMap.keySet())
				{
					String val = logData.extractMap.get(name).getValue();
					resultData.addExtractItem(name, val);
				}
				for (int k = 0; k < extracts.size() ; k++)
				{
					ExtractPattern extract = extracts.get(k);
					String value = extract.getExtractValue(singleLine, 0, 0);
					resultData.addExtractItem(extract.getName(), value);
				}
				resultDatas.add(resultData);
			}
		}
		return resultDatas;
	}

	// マスク文字変更（行フィルター・抽出パターン中のマスク文字を置き換える）
	public void changeMaskChar(char mask1, char mask2)
	{
		for (LineFilter filter : lineFilters) filter.changeMaskChar(mask1, mask2);
		for (ExtractPattern extract : extracts) extract.changeMaskChar(mask1, mask2);
	}

	/**
	 * Only the record's line at startIdx is tested; a negative startIdx is rejected, and with no
	 * filters any other record passes.
	 */
	public boolean checkFilter(LogData data)
	{
		if (data.startIdx < 0) return false;
		String line = data.logs.get(data.startIdx);
		if (lineFilters.size() > 0)
		{
			boolean flag = false;
			for (int k = 0 ; k < lineFilters.size() ; k++)
			{
				LineFilter filter = lineFilters.get(k);
				ArrayList<Point> scanCols = new ArrayList<Point>();
				if (filter.checkFilter(line, scanCols))
				{
					flag = true;
					break;
				}
			}
			return flag;
		}

		return true;
	}
	/**
	 * Writes filters first, then patterns, as children of one new line element; the XML
	 * constructor accepts them in either order.
	 */
	public void addLineXml(Element parentElm, Document doc) 
	{
		Element lineElm = doc.createElement("line");
		parentElm.appendChild(lineElm);
		for (int i = 0; i < lineFilters.size() ; i++)
		{
			lineFilters.get(i).addLineFilterXml(lineElm, doc);
		}
		for (int i = 0 ; i < extracts.size() ; i++)
		{
			extracts.get(i).addExtractXml(lineElm, doc);
		}
	}
	

	public ArrayList<LineFilter> getLineFilters() {
		return lineFilters;
	}

	/**
	 * Marks the define changed when the sizes differ or any pair at the same index differs, then
	 * adopts the caller's list itself, not a copy.
	 */
	public void setLineFilters(ArrayList<LineFilter> lineFilters) 
	{
		if (this.lineFilters.size() == lineFilters.size())
		{
			for (int i =0 ; i < this.lineFilters.size(); i++)
			{
				if (!this.lineFilters.get(i).isEquals(lineFilters.get(i)))
				{
					applied = true;
				}
			}
		}
		else
			applied = true;
		this.lineFilters = lineFilters;
	}
	public void clearLineFilters()
	{
		lineFilters.clear();
		applied = true;
	}
	public void addLineFilter(LineFilter filter)
	{
		lineFilters.add(filter);
		applied = true;
	}
	public void removeLineFilter(int idx)
	{
		lineFilters.remove(idx);
		applied = true;
	}

	public ArrayList<ExtractPattern> getExtracts() {
		return extracts;
	}

	public void setExtracts(ArrayList<ExtractPattern> extracts) 
	{
		if (this.extracts.size() == extracts.size())
		{
			for (int i = 0 ; i < this.extracts.size(); i++)
			{
				if (!this.extracts.get(i).isEquals(extracts.get(i)))
					applied = true;
			}
			
		}
		else
			applied = true;
		this.extracts = extracts;
	}
	
	/**
	 * The flag is set on the added pattern rather than here; isApplied still sees it through the
	 * pattern loop. A negative idx appends at the end.
	 */
	public void addExtract(int idx,ExtractPattern extract)
	{
		extract.setApplied();
		if (idx < 0) 
			extracts.add(extract);
		else
			extracts.add(idx,extract);
	}
	public void updateExtract(int idx,ExtractPattern extract)
	{
		extract.setApplied();
		extracts.set(idx,extract);
	}
	/**
	 * Removal sets this define's own flag, since the removed pattern can no longer report its
	 * change.
	 */
	public void removeExtract(int idx)
	{
		applied = true;
		extracts.remove(idx);
	}


	/**
	 * Compares filters and patterns pairwise in order; the layer name is not compared, and the
	 * same items in another order count as different.
	 */
	public boolean isEquals(LineDefine line)
	{
		if (this.lineFilters.size() != line.lineFilters.size()) return false;
		for (int i = 0; i < this.lineFilters.size() ; i++)
		{
			if (!this.lineFilters.get(i).isEquals(line.lineFilters.get(i))) return false;
		}
		if (this.extracts.size() != line.extracts.size()) return false;
		for (int i = 0; i < this.extracts.size() ; i++)
		{
			if (!this.extracts.get(i).isEquals(line.extracts.get(i))) return false;
		}
		return true;
	}
	public boolean isExtractName(String name)
	{
		for (int i = 0 ; i < extracts.size() ; i++)
		{
			if (extracts.get(i).getName().equals(name)) return true;
		}
		return false;
	}
	/**
	 * True if this define or any of its filters or patterns reports a change.
	 */
	public boolean isApplied()
	{
		if (applied) return true;
		for (int i = 0; i < lineFilters.size() ; i++)
		{
			if (lineFilters.get(i).isApplied()) return true;
		}
		for (int i = 0; i < extracts.size() ; i++)
		{
			if (extracts.get(i).isApplied()) return true;
		}
		return false;
	}
	/**
	 * Clears this flag and asks every filter and pattern to clear its own.
	 */
	public void resetApplied()
	{
		applied = false;
		for (int i = 0; i < lineFilters.size() ; i++)
		{
			lineFilters.get(i).resetApplied();
		}
		for (int i = 0; i < extracts.size() ; i++)
		{
			extracts.get(i).resetApplied();
		}
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Each filter entry ends with a newline, while pattern strings are appended exactly as
	 * returned.
	 */
	@Override
	public String toString()
	{
		String ans = String.format("LineDefine layerName=%s \n", layerName);
		if (lineFilters != null)
		{
			ans += String.format("lineFilter(%d) \n", lineFilters.size());
			for (int i = 0 ; i < lineFilters.size() ; i++)
			{
				ans += lineFilters.get(i).toString() + "\n";
			}
		}
		if (extracts != null)
		{
			ans += String.format("extract(%d) \n", extracts.size());
			for (int i = 0 ; i < extracts.size() ; i++)
			{
				ans += extracts.get(i).toString();
			}
		}
		return ans;
	}

	


}
