/*
 * Decides whether a text line matches a set of patterns, optionally limited to a column range, and
 * records where the match was found. With included true a line passes when any value pattern scans
 * in it; with included false it passes when none do; in both cases, if nested filters exist, at
 * least one of them must also pass on the same line. Settings come from a lineFilter XML element
 * or from strings, are validated in editWithCheck, and are written back by addLineFilterXml. An
 * applied flag, combined with those of nested filters, tracks changes since the last resetApplied.
 */
package talvanor;

import common.ScanPattern;

import function.Environment;

import java.awt.Point;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LineFilter
{
	/**
	 * Column range handed to ScanPattern; 0 means not set, and when both are set start must be
	 * below end.
	 */
	private int start = 0;
	private int end = 0;
	/**
	 * This default holds only for the Environment-only constructor; editWithCheck sets false when
	 * no included string is given.
	 */
	private boolean included = true;
	private ArrayList<String> values = new ArrayList<String>();
	/**
	 * Nested filters checked on the same line after this filter passes; one of them passing is
	 * enough.
	 */
	private ArrayList<LineFilter> andFilters = new ArrayList<LineFilter>();
	private Environment env;

	private boolean applied = false;
	private String message = "";
/**
 * Tells which input caused message: one of the item constants below, or 0 when nothing failed.
 */
public int errorItemId = 0;
public static final int itemStart = 1;
public static final int itemEnd = 2;
public static final int itemValues = 3;
public static final int itemIncluded = 4;
	public LineFilter(Environment env)
	{
		this.env = env;
	}
	public LineFilter(String startStr,String endStr,String includedStr,
			ArrayList<String> values,ArrayList<LineFilter> andFilters,
			Environment env)
	{
		this.env = env;
		editWithCheck(startStr,endStr,includedStr,values,andFilters);
	}
	/**
	 * Reads the start, end and included attributes plus value and nested lineFilter children;
	 * other child tags are ignored. An error in a nested filter stops parsing with that filter's
	 * message before editWithCheck runs, so this filter keeps its defaults.
	 */
	public LineFilter(Element filterElm, Environment env)
	{
		this.env = env;
		String startStr = filterElm.getAttribute("start");
		String endStr = filterElm.getAttribute("end");
		String includedStr = filterElm.getAttribute("included");
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<LineFilter> andFilters = new ArrayList<LineFilter>();
		NodeList nodeList = filterElm.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if (nodeName.equals("value"))
				{
					String valueStr = node.getTextContent();
					values.add(valueStr);
				}
				else if (nodeName.equals("lineFilter"))
				{
					LineFilter subFilter = new LineFilter((Element)node,env);
					message = subFilter.getMessage();
					if (!message.equals(""))
					{
						return;
					}
					andFilters.add(subFilter);
				}
			}
		}
		
		editWithCheck(startStr,endStr,includedStr,values,andFilters); 
	}
	/**
	 * Deep copy of values and nested filters; message and errorItemId are not copied.
	 */
	public LineFilter(LineFilter filter)
	{
		this.env = filter.env;
		this.start = filter.getStart();
		this.end = filter.getEnd();
		this.included = filter.isIncluded();
		for (int i = 0; i < filter.getValues().size() ; i++)
			this.values.add(filter.getValues().get(i).toString());
		for (int i = 0; i < filter.getAndFilters().size() ; i++)
			this.andFilters.add(new LineFilter(filter.getAndFilters().get(i)));
		this.applied = filter.applied;
	}
	/**
	 * Validates start, end, the range, values and included in that order, returning at the first
	 * error, except that a bad pattern records its message and checking goes on, so a later bad
	 * pattern overwrites it. On an early return values and andFilters keep their previous
	 * contents. Example: start "10" with end "5" gives the range error and errorItemId itemStart.
	 */
	private void editWithCheck(String startStr,String endStr,String includedStr,
			ArrayList<String> values,ArrayList<LineFilter> andFilters)
	{
		if (startStr==null)
			start = 0;
		else if (startStr.equals(""))
			start = 0;
		else
		{
			try
			{
				start = Integer.parseInt(startStr);
			}
			catch (NumberFormatException e)
			{
				message = "走査開始位置が数字でない";
errorItemId = itemStart;
				return;
			}
		}
		if (endStr==null)
			end = 0;
		else if (endStr.equals(""))
			end = 0;
		else
		{
			try
			{
				end = Integer.parseInt(endStr);
			}
			catch (NumberFormatException e)
			{
				message = "走査終了位置が数字でない";
errorItemId = itemEnd;
				return ;
			}
		}
		// A 0 on either side means open-ended, so the order check applies only when both are
		// given.
		if (start != 0  && end != 0)
		{
			if (start >= end)
			{
				message = "走査開始・終了位置の指定に矛盾が有る";
errorItemId = itemStart;
				return;
			}
		}
		if (values.size()==0)
		{
			message = "文字列リストが空";
errorItemId =itemValues;
			return;
		}
		
		for (int i = 0 ; i < values.size() ; i++)
		{
			if (values.get(i)==null)
			{
				message = "文字列リストに空が存在する";
errorItemId = itemValues;
				return;
			}
			String msg = ScanPattern.checkPattern(values.get(i), env.maskChar1, env.maskChar2);
			if (!msg.equals(""))
			{
				message = msg;
errorItemId = itemValues;
			}
		}
		// A missing or empty string means false; otherwise only true or false, in any letter case,
		// is accepted.
		if (includedStr==null || includedStr.equals(""))
			included = false;
		else
		{
			String wk = includedStr.toLowerCase();
			if (wk.equals("true"))
				included = true;
			else if (wk.equals("false"))
				included = false;
			else
			{
				message = "数値タイプの指定が間違っている";
errorItemId = itemIncluded; 
				return;
			}
		}
		this.values = values;
		this.andFilters = andFilters;
	}
	
	/**
	 * On a pass, inserts at index 0 of scanCols a Point whose x is the match column and y its
	 * length, ahead of any points the passing nested filter added, so the outermost point comes
	 * first; an exclusion filter adds no point. A value whose ScanPattern reports a message counts
	 * as not matching.
	 */
	public boolean checkFilter(String text,ArrayList<Point> scanCols)
	{
		ScanPattern sp = null;
		
		// when not included, the line passes unless one of the values matches
		boolean f = false;
		if (!included) f = true;
		for (int i = 0; i < values.size() ; i++)
		{
			sp = new ScanPattern(text, values.get(i), start, end, env.maskChar1,env.maskChar2, true);
			if (sp.getMessage().equals(""))
			{
				if (included && sp.isScan())
				{
					f = true;
					break;
				}
				else if (!included && sp.isScan())
				{
					f = false;
					break;
				}
			}
		}
		// For an inclusion filter sp is now the pattern that matched, since the loop broke on it,
		// so its first scan position is used.
		if (!f) return false;
		Point p = new Point(0,0);
		if (included)
		{
			if (!sp.isScan())
				return false;
			p.x = sp.getScanningCol(0);
			p.y = sp.getScanningLen(0);
		}
		else
			p = null;
		
		// Nested filters are tried in order and the first that passes is enough; if none passes,
		// the line fails even though this filter matched.
		if (andFilters.size() > 0)
		{
			boolean flag = false;
			for (int i = 0 ; i < andFilters.size() ; i++)
			{
				flag = andFilters.get(i).checkFilter(text,scanCols);
				if (flag) break;
			}
			if (!flag) return false;
		}
		if (scanCols!=null && p !=null)  scanCols.add(0,p);
		return true;
	}
	public void addLineFilterXml(Element parentElm, Document doc) 
	{
		Element filterElm = doc.createElement("lineFilter");
		parentElm.appendChild(filterElm);
		
		// A zero start or end is left out, which reads back as 0 because an absent attribute gives
		// an empty string; included is always written, since an absent attribute would read back
		// as false.
		if (start > 0)
			filterElm.setAttribute("start",String.format("%d", start));
		if (end > 0)
			filterElm.setAttribute("end",String.format("%d", end));
		filterElm.setAttribute("included",String.format("%b", included));
		
		for (int i = 0; i < values.size() ; i++)
		{
			Element valueElm = doc.createElement("value");
			valueElm.setTextContent(values.get(i));
			filterElm.appendChild(valueElm);
		}
		for (int i =0; i < andFilters.size() ; i++)
		{
			andFilters.get(i).addLineFilterXml(filterElm, doc);
		}
	}
	/**
	 * Copies the settings but not the nested filters, and shares the given filter's values list
	 * rather than copying it.
	 */
	public void updateLineFilter(LineFilter filter)
	{
		this.start = filter.start;
		this.end = filter.end;
		this.included = filter.included;
		this.values = filter.values;
		this.applied = true;
	}
	public void removeAndFilters(int idx)
	{
		this.andFilters.remove(idx);
		this.applied = true;
	}
	
	public boolean isEquals(LineFilter filter)
	{
		if (start != filter.start) return false;
		if (end != filter.end) return false;
		if (included != filter.included) return false;
		if (this.values.size() != filter.values.size()) return false;
		for (int i = 0; i < this.values.size() ; i++)
		{
			if (!this.values.get(i).equals(filter.values.get(i)))  return false;
		}
		if (this.andFilters.size() != filter.andFilters.size()) return false;
		for (int i= 0 ; i< this.andFilters.size() ; i++)
		{
			if (!this.andFilters.get(i).isEquals(filter.andFilters.get(i)))  return false;
		}
		return true;
	}
	public boolean isApplied()
	{
		if (applied) return true;
		
		for (int i = 0; i < andFilters.size() ; i++)
		{
			if (andFilters.get(i).isApplied()) return true;
		}
		return false;
	}
	public void resetApplied()
	{
		applied = false;
		for (int i = 0; i < andFilters.size() ; i++)
		{
			andFilters.get(i).resetApplied();
		}
		
	}
	public int getStart() {
		return start;
	}
	/**
	 * Each setter marks the filter changed only when the new value differs from the current one.
	 */
	public void setStart(int start) 
	{
		if (this.start != start) applied = true;
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) 
	{
		if (this.end != end) applied = true;
		this.end = end;
	}
	public boolean isIncluded() {
		return included;
	}
	public void setIncluded(boolean included)
	{
		if (this.included != included) applied = true;
		this.included = included;
	}
	public ArrayList<String> getValues()
	{
		return values;
	}
	/**
	 * Compares element by element when sizes match, otherwise marks a change, then keeps the
	 * caller's list itself.
	 */
	public void setValues(ArrayList<String> values)
	{
		if (this.values.size() == values.size())
		{
			for (int i = 0; i < this.values.size() ; i++)
			{
				if (!this.values.get(i).equals(values.get(i))) applied = true;
			}
		}
		else
			applied = true;
		this.values = values;
	}
	// マスク文字変更（条件値中のマスク文字を置き換える）
	public void changeMaskChar(char mask1, char mask2)
	{
		values.replaceAll(value -> env.changeMaskChar(value, mask1, mask2));
		for (LineFilter filter : andFilters) filter.changeMaskChar(mask1, mask2);
	}
	public ArrayList<LineFilter> getAndFilters()
	{
		return andFilters;
	}
	public void setAndFilters(ArrayList<LineFilter> andFilters) 
	{
		if( this.andFilters.size() == andFilters.size())
		{
			for (int i = 0 ; i < this.andFilters.size() ; i++)
			{
				if (!this.andFilters.get(i).isEquals(andFilters.get(i)))
					applied = true;
			}
		}
		else
			applied = true;
		this.andFilters = andFilters;
	}
	public void clearAndFilters()
	{
		andFilters.clear();
		applied = true;
	}
	public void addAndFilters(LineFilter filter)
	{
		andFilters.add(filter);
		applied = true;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	
	public String getDetail(String filler)
	{
		String ans = "";
		if (start != 0 || end != 0)
		{
			ans = String.format("(%d-%d) ", start,end);
		}
		if (included)
			ans += "Include ";
		else
			ans += "Not ";
		ans += "values=";
		for (int i = 0; i < values.size() ; i++)
		{
			ans += values.get(i);
			if (i < values.size() - 1 ) ans += "/";
		}
		ans += "\n";
		if (andFilters.size()>0)	
		{
			
			for (int i = 0 ; i < andFilters.size() ; i++)
			{
				String nextFiller = "";
				String baseFiller = filler.replace(" ┗ ", " 　 ");
				
				if (i == andFilters.size() - 1)
					nextFiller = baseFiller + " ┗ ";
				else
					nextFiller = baseFiller + " ｜ ";
				ans += nextFiller + andFilters.get(i).getDetail(nextFiller);
			}
		}
		return ans;
	}
	
	
	/**
	 * Single-line form used by LineDefine.toString, with nested filters listed inside andFilter(
	 * ).
	 */
	@Override
	public String toString()
	{
		String ans = String.format("  start=%d end=%d ", start,end);
		ans += "values=";
		for (int i = 0; i < values.size() ; i++)
		{
			ans += values.get(i);
			if (i < values.size() - 1 ) ans += "/";
		}
		ans += String.format(" include=%b ", included);
		if (andFilters.size()>0)
		{
			ans += "  andFilter(";
			for (int i = 0 ; i < andFilters.size() ; i++)
			{
				ans += andFilters.get(i).toString() + "  ";
			}
			ans += ")";
		}
		return ans;
	}
	


}
