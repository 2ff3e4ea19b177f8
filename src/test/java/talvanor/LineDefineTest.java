/*
 * Tests LineDefine, which turns each parent row into one child row per line taken by its line
 * filters, and ExtractPattern's item2 function. Parent rows come from SegmentDefineTest.logDatas.
 */
package talvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import function.Environment;
import function.FunctionManager;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

import main.LogData;

import org.junit.jupiter.api.Test;

class LineDefineTest {
	private Environment env = new Environment('^', '_');
	private FunctionManager fm = new FunctionManager(env);

	@Test
	void lineFilterKeepsMatchingLinesWithParentAndOwnItems() {
		LineDefine line = new LineDefine("sql", env);
		line.addLineFilter(new LineFilter("", "", "true", new ArrayList<String>(Arrays.asList("SQL")),
				new ArrayList<LineFilter>(), env));
		line.addExtract(-1, SegmentDefineTest.extract("ms", "time=^ms", true, env, fm));
		ArrayList<LogData> parent = SegmentDefineTest.logDatas("REQ A1", "SQL select time=12ms", "other", "SQL update time=30ms");
		// The parent's user item is handed on to each child row.
		parent.get(0).addExtractItem("user", "alice");

		ArrayList<LogData> result = line.createAppliedLogDatas(parent);

		// Only the two SQL lines pass the filter, and each becomes its own row with its own ms
		// value.
		assertEquals(2, result.size());
		assertEquals(Arrays.asList("SQL update time=30ms"), result.get(1).logs);
		assertEquals("user=alice ms=30", SegmentDefineTest.items(result.get(1)));
		ArrayList<Segment> lines = line.getLineList(parent.get(0).logs);
		// The first selected line is index 1, the first SQL line.
		assertEquals(1, lines.get(0).startLine);
		assertEquals(new Point(0, 3), lines.get(0).scanPoints.get(0));
	}

	// 行フィルター無しは全行が対象（表示も子への受け渡しも）
	@Test
	void noLineFilterSelectsEveryLine() {
		LineDefine line = new LineDefine("all", env);
		ArrayList<LogData> parent = SegmentDefineTest.logDatas("REQ A1", "other");
		assertEquals(2, line.getLineList(parent.get(0).logs).size());
		assertEquals(2, line.createAppliedLogDatas(parent).size());
	}

	@Test
	void item2SkipsRepeatedSpaces() {
		ExtractPattern item2 = new ExtractPattern("second", "3", "", "", "", "", "item2(1)", "", "", "", "", env, fm);
		assertEquals("", item2.getMessage());
		// item2(1) yields b from "a  b c" although a double space precedes it.
		assertEquals("b", item2.getExtractValue(new ArrayList<String>(Arrays.asList("a  b c")), 0, 0));
	}
}
