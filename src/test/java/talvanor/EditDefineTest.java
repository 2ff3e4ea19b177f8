/*
 * Unit tests for EditDefine and ItemFilter, with definitions built from XML elements or by hand on
 * an Environment whose mask characters are '^' and '_'. They cover name tags, copy independence,
 * summary Max and Min over mixed numbers, and numeric comparison in item filters.
 */
package talvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import main.LogData;
import main.LogDataVal;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import function.Environment;

class EditDefineTest {
	private Environment env = new Environment('^', '_');

	static Element element(String xml) throws Exception {
		// Parses the UTF-8 bytes of xml and returns the root element.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	// <name>タグは項目名そのままの編集項目。複製の項目名変更・非表示は元に及ばない
	@Test
	void nameTagAddsAnItemAndCopiesAreIndependent() throws Exception {
		// A <name> tag becomes an edit item called user, placed before the editItem ms.
		EditDefine edit = new EditDefine("e", element("<edit><name>user</name><editItem name=\"ms\" attribute=\"\" targetItemName=\"\"/></edit>"), env);
		assertEquals("", edit.getMessage());
		assertEquals(Arrays.asList("user", "ms"), edit.getNames());

		// The copy constructor result is changed, and edit must still list both user and ms.
		EditDefine copy = new EditDefine(edit);
		copy.renameItem("user", "who");
		copy.setItemVisible("ms", false);
		assertEquals(Arrays.asList("user", "ms"), edit.getNames());
		// Hiding ms removes it from the copy's names, and the rename shows as who.
		assertEquals(Arrays.asList("who"), copy.getNames());
	}

	// 最大・最小は整数と小数の混在でも全ての値から
	@Test
	void summaryMinAndMaxMixIntegersAndDecimals() {
		EditDefine edit = new EditDefine("sum", env);
		edit.addEditItemInfo(new EditItemInfo("user", "Key1", ""));
		edit.addEditItemInfo(new EditItemInfo("max", "Max", "v"));
		edit.addEditItemInfo(new EditItemInfo("min", "Min", "v"));
		ArrayList<LogData> logDatas = new ArrayList<LogData>();
		// Four rows with the same key u and values 1.5, 10, -3 and 2.5, so a single summary row
		// comes out.
		for (String v : new String[] { "1.5", "10", "-3", "2.5" }) {
			LogData data = new LogData(new ArrayList<String>(), 0, 0);
			data.addExtractItem("user", "u");
			data.addExtractItem("v", v);
			logDatas.add(data);
		}
		LogData result = edit.createAppliedLogDatas(logDatas).get(0);
		// Max is 10 and Min is -3 when integers and decimals are compared together.
		assertEquals(10f, Float.parseFloat(result.extractMap.get("max").getValue()));
		assertEquals(-3f, Float.parseFloat(result.extractMap.get("min").getValue()));
	}

	// 整数の値を小数・非数値の比較値とも比べる（数値でない比較値は対象外）
	@Test
	void integerValueMatchesDecimalAndSkipsNonNumericFilterValues() {
		LinkedHashMap<String, LogDataVal> map = new LinkedHashMap<String, LogDataVal>();
		map.put("ms", new LogDataVal("10"));
		// The integer 10 is less than 10.5, so the comparison is numeric.
		assertTrue(filter("ms", "<", "10.5").checkFilter(map));
		// The non-numeric value x is skipped and 10 matches.
		assertTrue(filter("ms", "=", "x", "10").checkFilter(map));
		assertTrue(filter("ms", "!=", "x").checkFilter(map));
		// With 10 among the values, "!=" fails.
		assertFalse(filter("ms", "!=", "x", "10").checkFilter(map));
		map.put("ms", new LogDataVal("1.5"));
		assertTrue(filter("ms", "=", "x", "1.5").checkFilter(map));
	}

	static ItemFilter filter(String name, String compare, String... values) {
		return new ItemFilter(name, compare, new ArrayList<String>(Arrays.asList(values)), new ArrayList<ItemFilter>());
	}
}
