/*
 * Matches file names against patterns where * stands for any run of characters and ? for any
 * single character. check splits the pattern at each *, anchors the first piece at the start of
 * the name, and passes the rest to checkSub. checkSub tries each later piece at every place it
 * fits and backtracks by recursion. checkPattern compares one piece at one position.
 */
package common;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileWildcard {
	
	// ワイルドカード検索の書式チェック
	public static boolean checkWildcard(String wildcard) {
		if (wildcard.length() == 0) return true;	// 長さなし ->項目なしで処理
		String [] ptns = wildcard.split(Pattern.quote("*"));
		// A pattern made only of stars splits into no pieces because trailing empty strings are
		// dropped; an empty middle piece means adjacent stars, as in a**b.
		if (ptns.length == 0) return false;	// * のみ
		for (int i = 1; i < ptns.length - 1; i++) {
			if (ptns[i].length() == 0) return false;
		}

		return true;
	}
	
	// ファイル名がワイルドカードに適合するか確認
	public static boolean check(String pattern, String name) {
		if (pattern.length() == 0) return true;	// 長さなしは全て適合
		if (pattern.equals("*")) return true;
		
		String [] ptns = pattern.split(Pattern.quote("*"));
		if (ptns.length == 0) return false;
		
		// パターンの末尾が「*」以外のときは、ファイル名の末尾まで照合されることが条件となる
		boolean toEnd = pattern.charAt(pattern.length() - 1) != '*';
		int pn = 0;				// ファイル名における照合位置
		// 先頭の固定部分をチェック
		if (ptns[0].length() > 0) {
			// 先頭にワイルドカードがないパターン
			if (! checkPattern(ptns[0], name, 0)) return false;
			pn += ptns[0].length();
		}
		// 先頭以降の固定部分をチェック
		pn = checkSub(ptns, 1, name, pn, toEnd); 
		// Example: a*c? against abcd anchors a, finds c? at index 2, and reaches index 4, the end
		// of the name.
		if (pn == -1) return false;
		if (pn >= name.length()) return true;	// ファイル名の全文字が照合された
		// Reaching here means toEnd was false, so the pattern ends in * and the unmatched tail of
		// the name is accepted.
		if (pattern.charAt(pattern.length() - 1) == '*') return true;
												// 末尾が「*」のときはオールOK

		return false;
	}
	private static int checkSub(String [] ptns, int pp, String name, int pn, boolean toEnd) {

		// 現在の検索位置(=pn)以降で固定部分パターンが適合する位置を全て求め、
		// 前方の位置から順に後続の固定部分を再帰的に照合する

		// 最後の位置を超えたときは終了
		if (pp >= ptns.length) {
			if (toEnd && pn < name.length()) return -1;	// ファイル名の末尾まで照合されていない
			return pn;
		}

		String ptn = ptns[pp];
		ArrayList<Integer> cols = new ArrayList<Integer>();
		for (int i = pn; i < name.length(); i++) {
			// 位置iに対する比較
			if (checkPattern(ptns[pp], name, i)) {
				// i位置から適合する固定部分パターンが存在
				cols.add(i);
			}
		}
		if (cols.size() == 0) return -1;
		// 適合する位置が複数あるときは先方から順次比較
		for (int i = 0; i < cols.size(); i++){
			int pn2 = checkSub(ptns, pp + 1, name, cols.get(i) + ptn.length(), toEnd);
			if (pn2 >= 0) return pn2; 
		}
			
		// ここに来たら全体が不適合
		return -1;
	}
	
	private static boolean checkPattern(String pattern, String name, int pn) {
		for (int i = 0; i < pattern.length(); i++) {
			// ファイル名の長さを超えるときはこのパターンは不一致
			if (pn + i >= name.length()) return false;
			// 各文字に対する比較
			char cp = pattern.charAt(i);
			char cn = name.charAt(pn + i);
			if (cp == '?') continue;	// 1文字比較「?」に適合
			if (cp != cn) return false;	// 不一致
		}
		// 全文字について不一致なし
		return true;	// 適合
	}
}
