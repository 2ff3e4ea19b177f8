/*
 * Returns one space-separated field of a single data row, counting from 0, with a run of spaces
 * acting as one separator. exec takes the first row index in idxs, splits that row with split, and
 * returns the field text and its TextPosition. A missing row or field, or a bad field number,
 * yields "null".
 */
package function.builtin;

import function.Environment;
import function.FunctionBase;
import function.Result;

import java.util.ArrayList;

import talvanor.Argment;
import talvanor.TextPosition;

/***
 * 項目抽出関数
 * スペースで１行を区切った配列の指定項目から内容を取得する。<BR>
 * 項目番号は、0スタートである。連続するセパレータは１つとして扱う。<BR>
 * セパレータは スペース固定。<BR>
 * 戻り値 ： <br>
 * 項目無しの場合、"null"<br>
 * resultsのpositionsには、該当項目の文字列範囲が設定される。
 * 
 * 
 */

public class FuncItem2 extends FunctionBase {

	private static final ArrayList<Argment> argPatterns = new ArrayList<Argment>();

	static {
		argPatterns.add(new Argment(Argment.argTypeInteger, "項目番号"));
	}

	private Environment env;

	public FuncItem2(Environment env) {
		super("item2",
				"ログ１行をスペースで分割した配列の指定項目番号の項目内容（連続スペースを１つに扱う）",
				typeBuiltin, argPatterns);
		this.env = env;
	}

	/**
	 * パラメータチェック<br>
	 * エラーメッセージを返す。正常な場合空文字を返す
	 * 
	 * @param argList 引数
	 * @param env     環境
	 * @return エラーメッセージ
	 */
	@Override
	public String check(ArrayList<String> argList, Environment env) {

		String msg;

		msg = super.checkBase(argList);
		if (!msg.equals("")) {
			return msg;
		}

		// 追加チェック
		// 設定は数値なので。不要チェックはしない。
		return "";
	}

	/**
	 * 関数実行
	 * 
	 * @param argList  引数（項目番号）
	 * @param dataList 編集対象データの配列
	 * @param idxs     実処理対象データ行番号
	 * @return 実行結果
	 */
	@Override
	public Result exec(ArrayList<String> argList, ArrayList<String> dataList, ArrayList<Integer> idxs) {
		Result result = new Result();

		if (idxs.size() == 0) {
			result.value = "null";
			return result;
		}

		int n = idxs.get(0);
		if (n >= dataList.size()) {
			result.value = "null";
			return result;
		}

		String str = dataList.get(n);
		ArrayList<TextPosition> array = split(str, n, ' ');

		// A parse failure or an out-of-range index, negative ones included, is caught and reported
		// as "null".
		try {
			String s = argList.get(0);
			int m = Integer.parseInt(s);
			result.value = str.substring(array.get(m).col, array.get(m).col + array.get(m).length);
			result.positions.add(array.get(m));

		} catch (Exception e) {
			result.value = "null";
			return result;
		}

		return result;
	}

	/**
	 * 指定文字でラインを分割
	 * 
	 * @param str       対象文字列
	 * @param idx       行番号
	 * @param delimiter 区切り文字
	 * @return 分割された項目の位置情報
	 */

	private ArrayList<TextPosition> split(String str, int idx, char delimiter) {

		ArrayList<TextPosition> array = new ArrayList<>();
		// True right after a separator has closed a field, so any further spaces only move the
		// next field's start.
		boolean continueFlag = false;

		String buff = "";
		int p = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (continueFlag && c == delimiter) {
				p = i + 1; // 連続する区切り文字は読み飛ばす
			} else if (c == delimiter) {
				TextPosition tp = new TextPosition(idx, p, buff.length(), p, buff.length(), buff);
				array.add(tp);
				buff = "";
				p = i + 1;
				continueFlag = true;
			} else {
				buff += c;
				continueFlag = false;
			}
		}
		// 行末の項目
		if (buff.length() > 0) {
			TextPosition tp = new TextPosition(idx, p, buff.length(), p, buff.length(), buff);
			array.add(tp);
		}

		return array;
	}
}
