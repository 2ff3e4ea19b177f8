package function;

import java.util.ArrayList;

/**
 * ユーザー関数。ユーザー アイテムを作成。
 *
 */
public class UserFunction extends FunctionBase {

	/**
	 * コンストラクター
	 * @param name		関数名
	 * @param memo		説明
	 */
	public UserFunction(String name, String memo) {
		super(name, memo);
	}


	/**
	 * 入力チェック。常に成功を返す。
	 * @param argList	引数(入力値)
	 * @param env		環境
	 * @return	空文字列
	 */
	@Override
	public String check(ArrayList<String> argList, Environment env) {
		// An empty string means the check passed.
		return "";
	}

	/**
	 * 関数実行。空の処理結果を返す。
	 * @param	argList			 引数(入力値)
	 * @param	datas			データ一覧
	 * @param	idxs			インデックス一覧
	 * @return	処理結果
	 */
	@Override
	public Result exec(ArrayList<String> argList, ArrayList<String> datas, ArrayList<Integer> idxs) {
		// The Result has an empty value and no positions, so it does not act on data text.
		return new Result();
	}
}
