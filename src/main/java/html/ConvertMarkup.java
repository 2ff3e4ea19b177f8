/*
 * Escapes and unescapes the five characters in charMap as HTML entities; convertMarkup handles &
 * first so entities added later are not escaped again, while convertNormal walks the table
 * backwards.
 */
package html;

public class ConvertMarkup {
	private final static String[][] charMap = {{"&","&amp;"}, {"<","&lt;"}, {">","&gt;"}, {"\"","&quot;"}, {" ","&nbsp;"}};

	public static String convertNormal(String str) {
		String wk = str;
		for(int i = charMap.length - 1; i >= 0; i--) {	// &amp;は最後に戻す
			String set[] = charMap[i];
			String mkChar = set[0];
			String mkStr = set[1];
			wk = wk.replaceAll(mkStr,mkChar);
		}
		return wk;
	}
	public static String convertMarkup(String str) {
		String wk = str;
		for(String set[] : charMap) {
			String mkChar = set[0];
			String mkStr = set[1];
			wk = wk.replaceAll(mkChar, mkStr);
		}
		return wk;
	}
}
