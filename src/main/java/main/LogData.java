/*
 * One processed block of log lines: the logs list with startIdx and endIdx as bounds, plus named
 * extracted values kept in insertion order.
 */
package main;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// 加工後Logデータ項目（各Recipi層の出力対象データ）
public class LogData {
	
	public ArrayList<String> logs;
	public LinkedHashMap<String,LogDataVal> extractMap = new LinkedHashMap<String,LogDataVal>();

	// 開始確定位置、終了確定位置
	public int startIdx = 0; 
	public int endIdx = 0;
	
	public LogData(ArrayList<String> logs, int startIdx, int endIdx) {
		this.logs = logs;
		this.startIdx = startIdx;
		this.endIdx = endIdx;
	}

	public void addExtractItem(String name, String value) {
		// Reusing a name replaces its value but keeps its original position in the map.
		extractMap.put(name,new LogDataVal(value));
	}
	
	public ArrayList<String> getLogs() {
		return logs;
	}

	@Override
	public String toString() {
		String ans = String.format("start=%d end=%d ",startIdx,endIdx);
		if(extractMap != null) {
			for(String key : extractMap.keySet()) {
				ans += String.format( "%s(%s) ", key, extractMap.get(key));
			}
		} 

		return ans;
	}
}
