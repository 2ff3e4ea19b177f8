/*
 * Tests TalvanorManager on the example recipe (Segment req → Line sql → Edit sum) and on variants
 * written to a temporary folder. It covers XML round trips, mask-character swaps reaching every
 * kind of pattern, read-error messages, the undo history and how item names pass along the layer
 * chain. summs reads app.log next to the recipe and applies the req segment definition to it.
 */
package talvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import main.LogData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalvanorManagerTest {
	// Segment(req) → Line(sql) → Edit(sum) のレシピ
	static final String recipe = new File(System.getProperty("basedir", "."), "example/recipe.xml").getPath();

	/**
	 * JUnit supplies a fresh temporary folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void writtenRecipeReadsBackEqual() {
		TalvanorManager rm = new TalvanorManager(recipe, false);
		assertEquals("", rm.getMessage());
		// A freshly read recipe counts as unchanged. Setting the mask or the memo marks it
		// changed, and a successful writeXML, which returns "", clears the mark again.
		assertFalse(rm.isApplied());
		rm.setMaskChar('^', '?');
		rm.setMemo("メモ");
		assertTrue(rm.isApplied());
		String file = dir.resolve("out.xml").toString();
		assertEquals("", rm.writeXML(file));
		assertFalse(rm.isApplied());

		TalvanorManager rm2 = new TalvanorManager(file, false);
		assertEquals("", rm2.getMessage());
		assertEquals("メモ", rm2.getMemo());
		assertEquals('?', rm2.getEnvironment().maskChar2);
		assertEquals(Arrays.asList(rm.getLayerNames()), Arrays.asList(rm2.getLayerNames()));
		// Each layer's segment, line, edit and output definitions must compare equal after the
		// read-back.
		assertTrue(rm.getTalvanor("req").getSegment().isEquals(rm2.getTalvanor("req").getSegment()));
		assertTrue(rm.getTalvanor("sql").getLine().isEquals(rm2.getTalvanor("sql").getLine()));
		assertTrue(rm.getTalvanor("sum").getEdit().isEquals(rm2.getTalvanor("sum").getEdit()));
		assertTrue(rm.getTalvanor("sum").getOutput().isEquals(rm2.getTalvanor("sum").getOutput()));
	}

	// セグメント毎の関数項目 summs の値
	static String summs(TalvanorManager rm) throws Exception {
		// The whole app.log forms a single root row.
		ArrayList<LogData> root = SegmentDefineTest.logDatas(Files.readAllLines(Path.of(recipe).resolveSibling("app.log")).toArray(new String[0]));
		String ans = "";
		// Collects the summs value of each req segment, joined with spaces.
		for (LogData data : rm.getTalvanor("req").getSegment().createAppliedLogDatas(root)) ans += data.extractMap.get("summs").getValue() + " ";
		return ans.trim();
	}

	// マスク文字の変更（入替も）はパターン、行フィルター（AND条件、抽出項目内）、先行・後行パターン、関数に及ぶ
	@Test
	void maskChangeReachesEveryPatternOfTheRecipe() throws Exception {
		Path file = Files.writeString(dir.resolve("m.xml"), Files.readString(Path.of(recipe))
				.replace("<value>SQL</value>", "<value>SQL _</value><lineFilter included=\"true\"><value>time=^</value></lineFilter>")
				.replace("patternText=\"user=^\" isTrimSpace=\"false\" isNumeric=\"false\"/>", "patternText=\"user=^\">"
						+ "<lineFilter included=\"true\"><value>REQ^</value></lineFilter></extractPattern>")
				.replace("</segment>", "<extractPattern name=\"id\" type=\"4\" leadPattern=\"REQ_\" rearPattern=\"x^user\"/>"
						+ "<extractPattern name=\"summs\" type=\"3\" function=\"sum('time=^ms')\"/></segment>"));
		TalvanorManager rm = new TalvanorManager(file.toString(), false);
		assertEquals("", rm.getMessage());
		assertEquals("42 5 7", summs(rm));
		// Swapping the masks turns '^' into '_' and '_' into '^' in every stored text, yet the
		// results stay "42 5 7".
		rm.setMaskChar('_', '^');
		assertEquals("42 5 7", summs(rm));
		SegmentDefine req = rm.getTalvanor("req").getSegment();
		assertEquals("REQ _", req.getFirstTextPattern().getText());
		ExtractPattern id = req.getExtracts().get(1);
		// Lead "REQ_" becomes "REQ^", rear "x^user" becomes "x_user", and the extract filter
		// "REQ^" becomes "REQ_".
		assertEquals("REQ^ x_user REQ_", id.getLeadPattern() + " " + id.getRearPattern() + " " + req.getExtracts().get(0).getLineFilters().get(0).getValues().get(0));
		LineFilter sql = rm.getTalvanor("sql").getLine().lineFilters.get(0);
		assertEquals("SQL ^ time=_", sql.getValues().get(0) + " " + sql.getAndFilters().get(0).getValues().get(0));
		String saved = dir.resolve("saved.xml").toString();
		assertEquals("", rm.writeXML(saved));
		TalvanorManager rm2 = new TalvanorManager(saved, false);
		assertEquals("", rm2.getMessage());
		assertEquals("42 5 7", summs(rm2));
	}

	@Test
	void brokenRecipeGivesMessage() throws Exception {
		Path notXml = Files.writeString(dir.resolve("a.xml"), "not xml");
		// Text that is not XML, and a file that does not exist, both give a message starting with
		// "レシピファイル読込エラー".
		assertTrue(new TalvanorManager(notXml.toString(), false).getMessage().startsWith("レシピファイル読込エラー"));
		assertTrue(new TalvanorManager(dir.resolve("none.xml").toString(), false).getMessage().startsWith("レシピファイル読込エラー"));

		Path orphan = Files.writeString(dir.resolve("b.xml"), Files.readString(Path.of(recipe)).replace("parentName=\"req\"", "parentName=\"nothing\""));
		// A parentName naming no layer is reported with the missing name.
		assertTrue(new TalvanorManager(orphan.toString(), false).getMessage().contains("親レシピ層(nothing)が存在しない"));

		Path badLayer = Files.writeString(dir.resolve("c.xml"), Files.readString(Path.of(recipe)).replace("<bottomText text=\"END\"/>", "<bottomText text=\"END\" start=\"x\"/>"));
		assertTrue(new TalvanorManager(badLayer.toString(), false).getMessage().contains("走査開始位置が数字でない"));

		// 抽出項目自身の誤りは、項目の行フィルターの有無によらず報告される
		Path badFunction = Files.writeString(dir.resolve("d.xml"), Files.readString(Path.of(recipe)).replace("</segment>",
				"<extractPattern name=\"mx\" type=\"3\" function=\"max('time=ms')\"><lineFilter included=\"true\"><value>SQL</value></lineFilter></extractPattern></segment>"));
		// max('time=ms') has no mask character and is reported, even though the extract also has a
		// line filter.
		assertTrue(new TalvanorManager(badFunction.toString(), false).getMessage().contains("max関数のテキストパターンには文字列マスク文字1カ所必要"));
	}

	@Test
	void undoRestoresEarlierStatesButNotPastTheRead() {
		TalvanorManager rm = new TalvanorManager(recipe, false);
		rm.getTalvanor("req").getSegment().removeExtract(0);
		// The history holds the read state, then the state without extract 0, then the state with
		// sum removed as well.
		rm.addHistory();
		rm.removeTalvanor("sum");
		rm.removeTalvanor("sum");
		rm.addHistory();

		// The first undo brings sum back but keeps the removed extract, and it returns true.
		assertTrue(rm.undoTalvanor());
		assertNotNull(rm.getTalvanor("sum"));
		assertEquals(0, rm.getTalvanor("req").getExtracts().size());
		// The second undo restores the read state and returns false; a further undo changes
		// nothing and leaves three layers.
		assertFalse(rm.undoTalvanor());
		assertEquals(1, rm.getTalvanor("req").getExtracts().size());
		assertFalse(rm.undoTalvanor());
		assertEquals(3, rm.getSize());
		assertEquals("sql", rm.getRelationLayerNames("req")[0]);
		// A rename in req reaching sum shows that the links between layers were rebuilt by the
		// undo.
		rm.getTalvanor("req").renameItem("user", "uname");		// 子孫への連結も戻っている
		assertEquals("uname", rm.getTalvanor("sum").getEditItemInfos().get(0).name);

		// 新規レシピは最初のレシピ層を追加した状態まで
		TalvanorManager rm2 = new TalvanorManager("", true);
		// A new recipe starts with '^' as its first mask character.
		assertEquals('^', rm2.getEnvironment().maskChar1);
		assertEquals("", rm2.addLayer(new TalvanorDefine(TalvanorDefine.typeSegment, "seg", rm2.getEnvironment())));
		TalvanorDefine line = new TalvanorDefine(TalvanorDefine.typeLine, "line", rm2.getEnvironment());
		line.setParentName("seg");
		assertEquals("", rm2.addLayer(line));
		// Adding a layer whose name is already taken returns a message instead of "".
		assertTrue(rm2.addLayer(line).contains("既に使用されている"));
		rm2.addHistory();
		// For a new recipe, undo stops at the state with the first layer, so the line layer is
		// removed but seg stays.
		assertFalse(rm2.undoTalvanor());
		assertEquals(Arrays.asList("seg"), Arrays.asList(rm2.getLayerNames()));
	}

	@Test
	void itemNamesFollowTheLayerChain() {
		TalvanorManager rm = new TalvanorManager(recipe, false);
		// sql offers the items inherited from req plus its own ms, while sum offers its edit
		// items; the root name "" gives an empty list.
		assertEquals(Arrays.asList("req_start", "user", "ms"), rm.getItemNameList("sql"));
		assertEquals(Arrays.asList("user", "count", "total"), rm.getItemNameList("sum"));
		assertEquals(0, rm.getItemNameList("").size());

		// getItemNameArray gives the items a layer receives from its parent chain; only ms among
		// them is numeric.
		assertEquals(Arrays.asList("req_start", "user", "ms"), Arrays.asList(rm.getItemNameArray("sum")));
		HashMap<String, Boolean> numeric = rm.getIsNumericMap("sum");
		assertEquals(3, numeric.size());
		assertFalse(numeric.get("req_start"));
		assertFalse(numeric.get("user"));
		assertTrue(numeric.get("ms"));
		assertEquals(Arrays.asList("req_start", "user"), Arrays.asList(rm.getItemNameArray("req")));

		// Only extract names count, so the edit item total does not.
		assertTrue(rm.isExtractName("ms"));
		assertFalse(rm.isExtractName("total"));
		assertTrue(rm.isReferenceItem("ms"));		// Sum の対象項目
		assertTrue(rm.isReferenceItem("user"));		// 編集項目
		// req_start is not referenced until an AND filter inside an item filter names it.
		assertFalse(rm.isReferenceItem("req_start"));
		ItemFilter and = new ItemFilter("req_start", "!=", new ArrayList<String>(Arrays.asList("A2")), new ArrayList<ItemFilter>());
		rm.getTalvanor("req").getSegment().addItemFilter(
				new ItemFilter("user", "=", new ArrayList<String>(Arrays.asList("alice")), new ArrayList<ItemFilter>(Arrays.asList(and))));
		assertTrue(rm.isReferenceItem("req_start"));
		assertNull(rm.getTalvanor("none"));
	}
}
