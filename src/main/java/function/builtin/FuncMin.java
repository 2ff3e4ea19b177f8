/*
 * Finds the smallest number that a text pattern matches across the selected rows. check validates
 * the pattern and requires maskChar1. exec scans each row in idxs, parses each masked match with
 * ParseNumeric, and keeps the running minimum and the largest decimal column. It also stores the
 * position of each match. The value is printed with that many decimals, or as a truncated integer
 * when the column is 0.
 */
package function.builtin;

import common.ParseNumeric;
import common.ScanPattern;

import function.Environment;
import function.FunctionBase;
import function.Result;

import java.util.ArrayList;

import talvanor.Argment;
import talvanor.TextPosition;

/***
 * 最小関数<br>
 * 指定テキストパターンから抽出された数値の最小値を求める。
 * min(@文字列パターン@)
 * 1:文字列パターン
 * 
 */

public class FuncMin extends FunctionBase {

	private static final ArrayList<Argment> argPatterns = new ArrayList<Argment>();

	static {
		argPatterns.add(new Argment(Argment.argTypeString, "テキストパターン"));
	}

	private Environment env;

	public FuncMin(Environment env) {
		super("min", "指定テキストパターンから抽出された数値の最小値を求める", typeBuiltin, argPatterns);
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

		// indexOf only tests that maskChar1 occurs at least once.
		int pt = argList.get(0).indexOf(env.maskChar1);
		if (pt < 0) {
			return "min関数のテキストパターンには文字列マスク文字1カ所必要";
		}

		return "";
	}

	/**
	 * 関数実行
	 * 
	 * @param argList  引数（テキストパターン）
	 * @param dataList 編集対象データの配列
	 * @param idxs     実処理対象データ行番号
	 * @return 実行結果
	 */
	@SuppressWarnings("unused")
	@Override
	public Result exec(ArrayList<String> argList, ArrayList<String> dataList, ArrayList<Integer> idxs) {
		Result result = new Result();
		String pattern = argList.get(0).substring(1, argList.get(0).length() - 1);

		// Starting at Float.MAX_VALUE lets the first match replace it.
		float minFloat = Float.MAX_VALUE;
		// Tracks the largest column of any match, not the column of the minimum. If another match
		// has column 2, a minimum of 3 prints as "3.00".
		int maxFloatCol = 0;
		for (int i = 0; i < idxs.size(); i++) {
			int idx = idxs.get(i);
			ScanPattern sp = new ScanPattern(dataList.get(idx), pattern, (Character) env.maskChar1,
					(Character) env.maskChar2, true);

			if (!sp.isError()) {
				for (int j = 0; j < sp.getScanningSize(); j++) {
					ParseNumeric pn = new ParseNumeric(sp.getScanningMaskedString(j), ParseNumeric.regulationMiddle);
					// Every match is compared through getFloat, with no isNumeric test.
					if (pn.getFloat() < minFloat) {
						minFloat = pn.getFloat();
					}

					if (pn.getFloatColumn() > maxFloatCol) {
						maxFloatCol = pn.getFloatColumn();
					}

					TextPosition tp = new TextPosition(idx, sp.getScanningCol(j), sp.getScanningLen(j), sp.getScanningMaskedCol(j),
							sp.getScanningMaskedString(j).length(), sp.getScanningString(j));

					result.positions.add(tp);
				}
			}

		}

		// Without any match the value is never set, so the caller gets Result's initial value.
		if (result.positions.size() == 0) {
			return result;		// 該当なしは空
		}
		// The cast truncates, so a minimum of 9.99 with column 0 prints "9".
		if (maxFloatCol <= 0) {
			result.value = String.format("%d", (int) minFloat);
		} else {
			String fmt = "%.";
			fmt = fmt + String.format("%d", maxFloatCol) + "f";
			result.value = String.format(fmt, minFloat);
		}
		return result;
	}
}
