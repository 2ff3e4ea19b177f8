/*
 * Counts how many times a text pattern matches over the selected rows. check validates the
 * pattern. exec scans each row in idxs with ScanPattern, stores one TextPosition per match, and
 * returns the number of stored positions as the value.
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
 * 出現個数関数<br>
 * 指定文字列パターンの出現個数を求める。<br>
 * 引数：文字列パターン
 * exec メソッドでは、出現個数及び出現箇所の位置情報が返される。
 */
public class FuncCount extends FunctionBase {

	private static final ArrayList<Argment> argPatterns = new ArrayList<Argment>();

	static {
		argPatterns.add(new Argment(Argment.argTypeString, "テキストパターン"));
	}

	private Environment env;

	public FuncCount(Environment env) {
		super("count", "指定テキストパターンの出現個数を求める", typeBuiltin, argPatterns);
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

		// No maskChar1 check follows here, unlike avr and sum.
		msg = ScanPattern.checkPattern(argList.get(0), env.maskChar1, env.maskChar2);
		if (!msg.equals("")) {
			return msg;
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
	@Override
	public Result exec(ArrayList<String> argList, ArrayList<String> dataList, ArrayList<Integer> idxs) {
		Result result = new Result();
		// Strips the enclosing delimiter characters from the pattern argument.
		String pattern = argList.get(0).substring(1, argList.get(0).length() - 1);

		for (int i = 0; i < idxs.size(); i++) {
			int idx = idxs.get(i);
			ScanPattern sp = new ScanPattern(dataList.get(idx), pattern, (Character) env.maskChar1,
					(Character) env.maskChar2, true);

			// A row whose scan reports an error adds nothing to the count.
			if (!sp.isError()) {
				for (int j = 0; j < sp.getScanningSize(); j++) {
					TextPosition tp = new TextPosition(idx, sp.getScanningCol(j), sp.getScanningLen(j), sp.getScanningMaskedCol(j),
							sp.getScanningMaskedString(j).length(), sp.getScanningString(j));

					result.positions.add(tp);
				}
			}

		}

		// The count equals positions.size(), so an empty idxs or no match at all gives "0".
		result.value = String.format("%d", result.positions.size());
		return result;
	}
}
