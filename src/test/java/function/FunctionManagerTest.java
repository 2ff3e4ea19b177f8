/*
 * Tests FunctionManager through one environment: value builds an ExtractPattern that uses the
 * given command and evaluates it over the supplied lines as a single range. JUnit creates a new
 * instance for each test, so the user function registered in one test does not carry over to
 * another.
 */
package function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import talvanor.ExtractPattern;

class FunctionManagerTest {
	private Environment env = new Environment('^', '_');
	private FunctionManager fm = new FunctionManager(env);

	String value(String function, String... lines) {
		ExtractPattern item = new ExtractPattern("f", "3", "", "", "", "", function, "", "", "", "", env, fm);
		assertEquals("", item.getMessage());
		// The range covers every supplied line, from index 0 to the last.
		return item.getExtractValue(new ArrayList<String>(Arrays.asList(lines)), 0, lines.length - 1);
	}

	// 閉じ括弧の無いコマンドは誤り。登録したユーザー関数は使え、二重登録はできない
	@Test
	void commandsAreCheckedAgainstTheRegisteredFunctions() {
		assertEquals("閉じ括弧がない", fm.checkCommand("sum('time=^ms'").getMessage());
		// A trailing comma still leaves the bracket unclosed.
		assertEquals("閉じ括弧がない", fm.checkCommand("sum('time=^ms',").getMessage());

		assertEquals("", fm.addUserFunction("mine"));
		assertEquals("", fm.checkCommand("mine(1)").getMessage());
		assertEquals("該当関数名は既に登録済み", fm.addUserFunction("mine"));
		fm.toString();
	}

	// 平均は0の値も数える。該当行の無い最小は空
	@Test
	void averageCountsZerosAndMinOfNothingIsEmpty() {
		// The average of 0 and 10 is 5; skipping the zero would give 10.
		assertEquals("5", value("avr('v=^')", "v=0", "v=10"));
		// No line matches "v=", so min yields an empty string.
		assertEquals("", value("min('v=^')", "x=1"));
	}
}
