/*
 * Keeps a name-to-function registry, seeded with eight built-in functions and extended by user
 * functions, and routes commands to it. checkCommand parses text into a Command, looks up its name
 * and lets the function validate the arguments against the shared Environment, recording any error
 * in the Command's message. exec then looks up the same name and runs the function on the data and
 * indexes, so it expects a command that checkCommand accepted.
 */
package function;

import function.builtin.FuncAvr;
import function.builtin.FuncCount;
import function.builtin.FuncItem;
import function.builtin.FuncItem2;
import function.builtin.FuncMax;
import function.builtin.FuncMin;
import function.builtin.FuncSearchAt;
import function.builtin.FuncSum;

import java.util.ArrayList;
import java.util.HashMap;

public class FunctionManager {
	
	private Environment	env;
	
	// 登録された関数の一覧
	private HashMap<String, FunctionBase> functionMap = new HashMap<String, FunctionBase>();

	public FunctionManager(Environment env) {
		
		this.env = env;
		
		//組込み関数の登録
		FuncCount	funcCount		= new FuncCount(env);
		FuncSearchAt	funcSearchAt	= new FuncSearchAt(env);
		FuncSum		funcSum			= new FuncSum(env);
		FuncMax		funcMax			= new FuncMax(env);
		FuncMin		funcMin			= new FuncMin(env);
		FuncAvr		funcAvr			= new FuncAvr(env);
		FuncItem	funcItem		= new FuncItem(env);
		FuncItem2	funcItem2		= new FuncItem2(env);
			// Each built-in is keyed by its own getName(), so two sharing a name would leave only
			// the later one.
			functionMap.put(funcCount.getName(), funcCount);
			functionMap.put(funcSearchAt.getName(), funcSearchAt);
			functionMap.put(funcSum.getName(), funcSum);
			functionMap.put(funcMax.getName(), funcMax);
			functionMap.put(funcMin.getName(), funcMin);
			functionMap.put(funcAvr.getName(), funcAvr);
			functionMap.put(funcItem.getName(), funcItem);
			functionMap.put(funcItem2.getName(), funcItem2);
	}
	
	/** 関数追加 */
	public String addUserFunction(String name) {
		
		// 既存の関数名チェック
		FunctionBase f = functionMap.get(name);
		// Built-in names count too, so a user function can never replace a built-in.
		if(f != null) return "該当関数名は既に登録済み";
		
		// User functions start with an empty memo.
		functionMap.put(name, new UserFunction(name, ""));
		return "";
	}

	/** 関数コマンドをパースし先頭の関数名の設定
	 	引数のチェックは、引数の文字列の内容のチェックのみ。
	 	この時点では、加工対象の種別（レコード or フィールド)は
	 	チェックしない。引数の文字列の内容の正当性しかチェック
	 	出来ないので、実行時の最後のチェックになる。 */
	public Command checkCommand(String commandText) {

		// コマンドに分解
		Command cmnd = new Command(commandText);
		// Parse errors are returned before any lookup.
		if(!cmnd.getMessage().equals("")) return cmnd;
		
		// 関数存在のチェック
		FunctionBase func = functionMap.get(cmnd.getName());
		if(func == null) {
			cmnd.setMessage("関数名が未定義");
			return cmnd;
		}
		
		// 引数チェック
		String msg = func.check(cmnd.getArgList(), env);
		// The function's check result replaces the message, so an empty result marks the command
		// valid.
		cmnd.setMessage(msg);
		return cmnd;
	}
		
	public Result exec(Command cmnd,
			ArrayList<String> datas, ArrayList<Integer> idxs) {

		// (名前)関数名を取得
		String funcName = cmnd.getName();
		
		// 関数を取得
		FunctionBase base = functionMap.get(funcName);
		
		// 関数を実行
		Result result	= base.exec(cmnd.getArgList(), datas, idxs);
		return result;
	}
	
	@Override
	public String toString() {
		String ans = "{";
		int cnt = 0;
		// HashMap order is unspecified, so the listed order can vary; each entry uses the
		// function's own toString.
		for(String name :functionMap.keySet()) {
			if(cnt++ > 0) ans = ans + ",";
			FunctionBase base = functionMap.get(name);
			ans = ans + base.toString();
		}
		ans = ans + "}";
		return ans;
	}

}
