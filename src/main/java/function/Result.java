/*
 * Holds one user-function outcome: a result text plus a list of text positions it applies to,
 * empty at first.
 */
package function;

import java.util.ArrayList;

import talvanor.TextPosition;

/**
 * ユーザ関数の処理結果を格納
 *
 */
public class Result {
	// 処理結果内容
	public String value = "";
	// 処理対象のデータ/属性テキストの位置。存在するときデータに対する処理。空のときアイテムのリネームなど
	public ArrayList<TextPosition> positions;

	/**
	 * コンストラクター
	 */
	public Result() {
		positions = new ArrayList<TextPosition>();
	}
}
