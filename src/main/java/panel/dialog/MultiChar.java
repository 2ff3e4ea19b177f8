/*
 * Measures text in display columns, counting half-width characters as 1 and all others as 2, to
 * find split points, truncate, and convert between character and column indexes.
 */
package panel.dialog;

public class MultiChar {

////////////////////////////////////////////////////////////////////////////////
//
// 全角スペースを含めた指定桁で、分割するインデックス
//
public static int getOverPoint(String st, int max) {

	int		cnt = 0;
	char[]	chars = st.toCharArray();
	for (int i = 0; i < chars.length; i++) {
		// Returns the index of the first character whose width would push the total past max, or
		// -1 if all fits; "aあb" with max 2 returns 1.
		if (cnt + (isHalfChar(chars[i]) ? 1 : 2) > max) {	// この文字で超える
			return i;
		}
		if (isHalfChar(chars[i])) {
			cnt++;
		}
		else {
			cnt += 2;
		}
	}
	return -1;
}

////////////////////////////////////////////////////////////////////////////////
//
// 文字列の内部インデックスからバイトインデックスへの変換
//
public static int getByteIndex(String st, int col) {
	if (st == null)		return 0;

	// Starts at 1, so the result is a 1-based column; "aあb" with col 2 gives 1 + 1 + 2 = 4.
	int		cnt = 1;
	char[]	chars = st.toCharArray();
	for (int i = 0; i < chars.length; i++) {
		if (i >= col) {
			return cnt;
		}
		if (isHalfChar(chars[i])) {
			cnt++;
		}
		else {
			cnt += 2;
		}
	}
	return cnt;
}

////////////////////////////////////////////////////////////////////////////////
//
// バイトインデックスから文字列の内部インデックスへの変換
//
public static int getCharIndex(String st, int col) {
	if (st == null)		return 0;

	int		cnt = 0;
	char[]	chars = st.toCharArray();
	for (int i = 0; i < chars.length; i++) {
		// Returns the first index whose 0-based start column reaches col, or the length when col
		// lies past the end.
		if (cnt >= col) {
			return i;
		}
		if (isHalfChar(chars[i])) {
			cnt++;
		}
		else {
			cnt += 2;
		}
	}
	return st.length();
}

////////////////////////////////////////////////////////////////////////////////
//
// 半角換算のバイト長を取得
//
public static int getByte(String st) {
	if (st == null)		return 0;

	int		cnt = 0;
	for (int i = 0; i < st.length(); i++) {
		if (isHalfChar(st.charAt(i))) {
			cnt++;
		}
		else {
			cnt += 2;
		}
	}
	return cnt;
}

////////////////////////////////////////////////////////////////////////////////
//
// 文字列をサイズ以内に切る
//
public static String cutStringBySize(String st, int size) {
	String	ans = "";
	int		cnt = 0;

	for (int i = 0; i < st.length(); i++) {
		if (isHalfChar(st.charAt(i))) {
			cnt++;
		}
		else {
			cnt += 2;
		}
		// Stops before the character that would exceed size, so a wide character never gets
		// half-included.
		if (cnt > size) {
			break;
		}
		ans += st.charAt(i);
	}
	return ans;
}

////////////////////////////////////////////////////////////////////////////////
//
// 半角文字なら真
//
private static boolean isHalfChar(char ch) {
	// Characters up to 0x7E, the two listed symbols and 0xFF61 to 0xFF9F count as one column; all
	// others count as two.
	if (ch > (char)0x7e && ch != '¥' && ch != '‾' &&
		(ch < (char)0xff61 || ch > (char)0xff9f)) {
		return false;
	}
	return true;
}

}
