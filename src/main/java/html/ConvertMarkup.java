package html;

public class ConvertMarkup {
	private final static String[][] charMap = {{"&","&amp;"}, {"<","&lt;"}, {">","&gt;"}, {"\"","&quot;"}, {" ","&npsp;"}};

	public static String convertNormal(String str) {
		String wk = str.toString();
		for(String set[] : charMap) {
			String mkChar = set[0];
			String mkStr = set[1];
			wk = wk.replaceAll(mkStr,mkChar);
		}
		return wk;
	}
	public static String convertMarkup(String str) {
		String wk = str.toString();
		for(String set[] : charMap) {
			String mkChar = set[0];
			String mkStr = set[1];
			wk = wk.replaceAll(mkChar, mkStr);
		}
		return wk;
	}
}
