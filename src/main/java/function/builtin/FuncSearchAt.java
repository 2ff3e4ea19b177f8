/*
 * Picks one match of a text pattern from the selected rows by its place in match order. exec
 * parses the wanted position from the second argument and collects every match from each row in
 * idxs into one list, row by row and in scan order. It then returns the text and TextPosition of
 * the chosen entry. Non-negative positions count from the first match and negative ones from the
 * end, and an out-of-range position yields "null".
 */
package function.builtin;

import common.ScanPattern;

import function.Environment;
import function.FunctionBase;
import function.Result;

import java.util.ArrayList;

import talvanor.Argment;
import talvanor.TextPosition;

/**
 * 検索関数<br>
 * 指定文字列パターンの出現該当位置の情報を取得する。
 */
public class FuncSearchAt extends FunctionBase {

	private static final ArrayList<Argment> argPatterns = new ArrayList<Argment>();

	static {
		argPatterns.add(new Argment(Argment.argTypeString, "テキストパターン"));
		argPatterns.add(new Argment(Argment.argTypeInteger, "セグメント内検索位置(0:先頭、1:2番目、-1:末尾"));
	}

	private Environment env;

	public FuncSearchAt(Environment env) {
		super("searchAt",
				"指定文字列パターンの指定検索位置の情報を取得する",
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

		msg = ScanPattern.checkPattern(argList.get(0), env.maskChar1, env.maskChar2);
		if (!msg.equals("")) {
			return msg;
		}

		return "";
	}

	/**
	 * 関数実行
	 * 
	 * @param argList  引数（テキストパターン、検索位置）
	 * @param dataList 編集対象データの配列
	 * @param idxs     実処理対象データ行番号
	 * @return 実行結果
	 */
	@Override
	public Result exec(ArrayList<String> argList, ArrayList<String> dataList, ArrayList<Integer> idxs) {
		Result result = new Result();
		String pattern = argList.get(0).substring(1, argList.get(0).length() - 1);
		int pt = 0; // 指定検索位置

		try {
			// A non-integer position prints a message to standard error and ends the process with
			// status -1, so exec does not return in that case.
			pt = Integer.parseInt(argList.get(1).trim());
		} catch (NumberFormatException e) {
			System.err.printf("<FuncSearchAt;exec> 数値変換エラー(%s) \n", argList.get(1));
			System.exit(-1);
		}

		ArrayList<TextPosition> wkPoss = new ArrayList<>();

		for (int i = 0; i < idxs.size(); i++) {
			int idx = idxs.get(i);
			ScanPattern sp = new ScanPattern(dataList.get(idx), pattern, (Character) env.maskChar1,
					(Character) env.maskChar2, true);

			if (!sp.isError()) {
				for (int j = 0; j < sp.getScanningSize(); j++) {
					TextPosition tp = new TextPosition(idx, sp.getScanningCol(j), sp.getScanningLen(j), sp.getScanningMaskedCol(j),
							sp.getScanningMaskedString(j).length(), sp.getScanningMaskedString(j));

					wkPoss.add(tp);
				}
			}
		}

		if (pt >= 0) {
			if (pt >= wkPoss.size()) {
				result.value = "null";
			} else {
				TextPosition tp = wkPoss.get(pt);
				result.value = tp.text;
				result.positions.add(tp);
			}

		} else {
			// Negative positions count back from the end: with 3 matches, -1 maps to 2, the last
			// match, and -4 maps to -1, which gives "null".
			pt = wkPoss.size() + pt;
			if (pt < 0) {
				result.value = "null";
			} else {
				TextPosition tp = wkPoss.get(pt);
				result.value = tp.text;
				result.positions.add(tp);
			}

		}

		return result;
	}
}
