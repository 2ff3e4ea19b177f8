/*
 * JUnit checks of shared utility classes; each test calls a utility directly and asserts on its
 * result, with no state shared between tests.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Panel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import html.ConvertMarkup;

// 共通部品：数値・文字列の判定、単語の列位置、標準偏差、表の列幅、コンテナ表示、マークアップ変換
class CommonTest {

	@Test
	void numbersAndStringsAreJudgedByTheirDigits() {
		// A lone sign or a lone dot has no digits, so neither counts as a number.
		assertEquals(StringEx.notNumeric, StringEx.isNumeric("+"));
		assertEquals(StringEx.notNumeric, StringEx.isNumeric("."));
		assertEquals(StringEx.negativeInteger, StringEx.isNumeric("-12"));
		assertTrue(StringEx.isStartWith("abc", "abc"));
		// An empty search string must return the input unchanged within five seconds; the
		// preemptive timeout fails the test rather than letting it hang.
		assertEquals("abc", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> StringEx.replaceAll("abc", "", "x")));

		// Eleven digits are rejected under the middle regulation.
		assertFalse(new ParseNumeric("99999999999", ParseNumeric.regulationMiddle).isNumeric());
		assertFalse(new ParseNumeric("-", ParseNumeric.regulationMiddle).isNumeric());
		assertEquals(-12, new ParseNumeric("-12", ParseNumeric.regulationMiddle).getInteger());
	}

	@Test
	void specialCharacterWordKeepsItsOwnColumn() {
		SeparateWord sw = new SeparateWord("ab,c", null);
		// The comma becomes a word of its own; counting from 0 in "ab,c", it sits at column 2 and
		// "c" at column 3.
		assertEquals(Arrays.asList("ab", ",", "c"), sw.getWords());
		assertEquals(2, sw.getWordColumn(1));
		assertEquals(3, sw.getWordColumn(2));
	}

	@Test
	void deviationKeepsFractions() {
		// For the values 1 and 2 the mean is 1.5 and sqrt((0.5² + 0.5²) / 2) = 0.5, so the
		// fractions must survive.
		Deviation d = new Deviation(new ArrayList<Integer>(Arrays.asList(1, 2)));
		assertEquals(1.5f, d.getAverage());
		assertEquals(0.5f, d.getStdDeviation());
	}

	// 行の無い表は見出しの幅、AWTの部品を含むコンテナも表示できる
	@Test
	void emptyTableAndAwtComponents() {
		JTable table = new JTable(new DefaultTableModel(new String[] { "値" }, 0));
		TableColWidthAutoAdjustment.adjustment(table, 300);
		// With no rows the width comes from the header alone, so it stays below the 300 limit.
		assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() < 300);

		Panel parent = new Panel();
		Panel child = new Panel();
		child.add(new Button("OK"));
		parent.add(child);
		// Passes when walking heavyweight AWT children throws no exception.
		ContainerDesign.monitorChildContainer(parent);
	}

	@Test
	void spaceBecomesNonBreakingSpace() {
		// A space becomes &nbsp; and the angle brackets become entities; convertNormal reverses
		// both.
		assertEquals("a&nbsp;&lt;b&gt;", ConvertMarkup.convertMarkup("a <b>"));
		assertEquals("a <b>", ConvertMarkup.convertNormal("a&nbsp;&lt;b&gt;"));
	}
}
