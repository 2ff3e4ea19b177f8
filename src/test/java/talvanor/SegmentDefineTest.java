/*
 * Tests SegmentDefine's cutting of a line list into segments, by first and bottom text patterns or
 * by key grouping, and the extracts applied to each segment. It also tests TextPattern's checks,
 * its start column and mask changes. The static helpers build a single root LogData, a plain
 * ExtractPattern and a name=value string, and are reused by LineDefineTest and
 * TalvanorManagerTest.
 */
package talvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import function.Environment;
import function.FunctionManager;

import java.util.ArrayList;
import java.util.Arrays;

import main.LogData;

import org.junit.jupiter.api.Test;

class SegmentDefineTest {
	private Environment env = new Environment('^', '_');
	private FunctionManager fm = new FunctionManager(env);

	static ArrayList<LogData> logDatas(String... lines) {
		ArrayList<LogData> list = new ArrayList<LogData>();
		// A single row holding every line, with its range running from 0 to lines.length - 1.
		list.add(new LogData(new ArrayList<String>(Arrays.asList(lines)), 0, lines.length - 1));
		return list;
	}

	static ExtractPattern extract(String name, String pattern, boolean numeric, Environment env, FunctionManager fm) {
		// A type "1" extract that sets only the pattern text and the numeric flag.
		return new ExtractPattern(name, "1", pattern, "", "", "", "", "", "", "false", numeric ? "true" : "false", env, fm);
	}

	static String items(LogData data) {
		String ans = "";
		// Entries are joined as name=value in the map's key order and separated by spaces.
		for (String name : data.extractMap.keySet()) {
			ans += name + "=" + data.extractMap.get(name).getValue() + " ";
		}
		return ans.trim();
	}

	@Test
	void textBreakCutsSegmentsFromFirstToBottomTextWithExtracts() {
		SegmentDefine seg = new SegmentDefine("req", env);
		seg.setType(SegmentDefine.typeTextBreak);
		seg.setFirstTextPattern(new TextPattern("REQ ^", "", "", 1, env));
		seg.setBottomTextPattern(new TextPattern("END", "", "", 1, env));
		seg.addExtract(-1, extract("user", "user=^", false, env, fm));

		ArrayList<LogData> result = seg.createAppliedLogDatas(
				logDatas("REQ A1 user=alice", "work", "END", "noise", "REQ A2 user=bob", "END", "REQ A3 user=carol"));

		assertEquals(2, result.size());
		assertEquals(Arrays.asList("REQ A1 user=alice", "work", "END"), result.get(0).logs);
		// Besides user, each segment carries req_start, named from the layer name plus "_start",
		// with the masked part of the first line.
		assertEquals("req_start=A1 user=alice", items(result.get(0)));
		assertEquals("req_start=A2 user=bob", items(result.get(1)));

		Segment first = seg.getSegmentList(result.get(0).logs).get(0);
		// In "REQ A1 user=alice" the masked "A1" starts at column 4 and is 2 characters long.
		assertEquals(4, first.getMarkColBold(0));	// マスク部分「A1」が太字
		assertEquals(2, first.getMarkLengthBold(0));
		assertEquals(-1, first.getMarkColBold(1));	// 「END」はマスク無し
	}

	// 開始パターンのみ：最終行で始まる1行のセグメントも残る
	@Test
	void firstTextOnlyKeepsALastOneLineSegment() {
		SegmentDefine seg = new SegmentDefine("req", env);
		seg.setType(SegmentDefine.typeTextBreak);
		seg.setFirstTextPattern(new TextPattern("REQ ^", "", "", 1, env));
		String ranges = "";
		for (Segment s : seg.getSegmentList(new ArrayList<String>(Arrays.asList("REQ A1", "work", "REQ A2")))) {
			ranges += s.startLine + "-" + s.endLine + " ";
		}
		// Without a bottom pattern a segment runs to the line before the next first line, so "REQ
		// A2" on the last line gives 2-2.
		assertEquals("0-1 2-2", ranges.trim());
	}

	// 先行・後行パターン：先行の誤りは報告され、先行「#segment」はセグメント先頭行から値になる
	@Test
	void leadRearPatternChecksAndSegmentTop() {
		ExtractPattern bad = new ExtractPattern("x", "4", "", "", "", "", "", "^REQ", "END", "", "", env, fm);
		// A lead pattern that begins with the mask character is rejected, and the error points at
		// the lead pattern item.
		assertEquals(ExtractPattern.itemLeadPattern, bad.errorItemId);
		assertEquals(false, bad.getMessage().equals(""));

		ExtractPattern body = new ExtractPattern("body", "4", "", "", "", "", "", "#segment", "END", "", "", env, fm);
		assertEquals("", body.getMessage());
		// "#segment" as lead takes text from the segment's first line up to the rear pattern END,
		// joined without a separator: "REQ A1" + "work".
		assertEquals("REQ A1work", body.getExtractValue(new ArrayList<String>(Arrays.asList("REQ A1", "work", "END")), 0, 2));
	}

	@Test
	void keyGroupingTypesGiveTheirRanges() {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList("k=A", "k=A", "-", "k=B", "-", "k=C", "-"));
		String[] expected = { "0-2 3-4 5-6", "0-1 2-3 4-5", "0-1 3-3 5-5" };
		for (int groupingType = 1; groupingType <= 3; groupingType++) {
			SegmentDefine seg = new SegmentDefine("grp", env);
			seg.setType(SegmentDefine.typeKeyGrouping);
			seg.setKeyPattern(new TextPattern("k=^", "", "", 2, env));
			seg.setGroupingType(groupingType);
			String ranges = "";
			for (Segment s : seg.getSegmentList(lines)) {
				ranges += s.startLine + "-" + s.endLine + " ";
			}
			assertEquals(expected[groupingType - 1], ranges.trim(), "groupingType=" + groupingType);
			if (groupingType == 1) {
				ArrayList<LogData> result = seg.createAppliedLogDatas(logDatas(lines.toArray(new String[0])));
				// Key grouping adds an item named with the layer name plus "_key", holding the key
				// of each segment.
				assertEquals("grp_key=A", items(result.get(0)));
				assertEquals("grp_key=C", items(result.get(2)));
			}
		}
	}

	@Test
	void textPatternChecksAndColumns() {
		// A start of "x" is not a number, so the error is reported on the start item.
		assertEquals(TextPattern.itemStart, new TextPattern("REQ", "x", "", 1, env).getErrorItemId());
		assertEquals(TextPattern.itemEnd, new TextPattern("REQ", "", "x", 1, env).getErrorItemId());
		// Start 5 after end 3 is also reported on the start item.
		assertEquals(TextPattern.itemStart, new TextPattern("REQ", "5", "3", 1, env).getErrorItemId());
		// Text that begins with the mask, and empty text, are both reported on the text item.
		assertEquals(TextPattern.itemText, new TextPattern("^REQ", "", "", 1, env).getErrorItemId());
		assertEquals(TextPattern.itemText, new TextPattern("", "", "", 1, env).getErrorItemId());

		TextPattern pattern = new TextPattern("ID=_", "4", "", 1, env);
		assertEquals("", pattern.getMessage());
		// The only "ID=" in "ID=1 ..." is at column 0, before start column 4, so nothing is found.
		assertNull(pattern.find("ID=1 ..."));					// 開始桁より前は対象外
		TextPosition pos = pattern.find("... ID=7 ID=8");
		assertEquals(4, pos.col);
		// The first match at or after column 4 is "ID=7" at column 4.
		assertEquals("ID=7", pos.text);

		// 画面からのマスク文字の変更が反映される
		env.setMaskChar('*', '?');
		assertEquals("x", new TextPattern("k=*", "", "", 2, env).find("k=x").text);
	}
}
