/*
 * Base for built-in and user-defined functions, holding a name, a memo, a type code and, for
 * built-ins, one Argment pattern per expected argument. checkBase holds the argument checks common
 * to all functions, while check and exec are left to each subclass.
 */
package function;

import java.util.ArrayList;

import talvanor.Argment;

/**
 *	動的関数（ユーザー定義）と静的関数（固定掲載）の基底クラス
 *
 */
abstract public class FunctionBase {
	public String	name = "";		// 関数名
	public String	memo = "";		// 簡易説明
	/**
	 * One of typeBuiltin or typeUser below.
	 */
	public int		funcType = 0;	// 静的/動的関数の判別
	public ArrayList<Argment> argPatterns;
	
	public static final int typeBuiltin	= 1;	// 静的関数
	public static final int typeUser	= 2;	// 動的関数
	
	public FunctionBase
		(String name, String memo, int type, ArrayList<Argment> argPatterns)
	{
		this.name		= name;
		this.memo		= memo;
		this.funcType	= type;
		this.argPatterns	= argPatterns;
	}
	
	/**	ユーザ登録関数用コンストラクタ	*/
	public FunctionBase(String name, String memo) {
		this.name		= name;
		this.memo		= memo;
		funcType	= typeUser;		// ユーザー定義関数
		// A null pattern list marks a user function, and checkBase then skips every check.
		argPatterns	= null;
	}
	

	public String checkBase(ArrayList<String> argList) {
		// 共通の引数チェック
		
		// ユーザー定義は何もしない
		if(argPatterns == null) return "";
		
		// The count must match exactly: two patterns with three arguments returns the too-many
		// message.
		if(argList.size() < argPatterns.size() ) return "引数が足りない";
		if(argList.size() > argPatterns.size() ) return "引数が多い";
		
		for(int i = 0 ; i < argPatterns.size() ; i ++) {
			Argment arg = argPatterns.get(i);
			String	valArg	= argList.get(i);
			
			if(valArg.equals("")) return arg.argMemo + "が空";
			
			switch(arg.argType) {
				case	Argment.argTypeInteger	:{
					// 整数値が文字列形式で与えられたか
					try {
						// Surrounding spaces are trimmed first, so " 12" passes while "1.5" or
						// "12a" fails.
						Integer.parseInt(valArg.trim());
					} catch (NumberFormatException e) {
						return arg.argMemo + "に非数値が指定されている";
					}
					break;
				}
				case	Argment.argTypeString	:{
					// 数式クォーテーションにくるまれているか？
					char c1 = valArg.charAt(0);
					char c2 = valArg.charAt(valArg.length()-1);
					if(!( (c1=='"' || c1=='\'') && (c2=='"' || c2=='\'') )) {
						return arg.argMemo + "は文字列引数としてクォーテーションで囲まれていない";
					}
					// 前後のクォーテーション文字は一致しているか
					else if(c1 != c2) {
						return arg.argMemo + "は先頭・末尾のクォーテーション文字が不一致";
					}
					break;
				}
				// Other argument types get only the emptiness check.
				default	:{
					break;
				}
			}
		}
		return "";
	}
	
	public String getName() {
		return name;
	}
	
	abstract public String	check(ArrayList<String> paramList, Environment env);
	abstract public Result	exec(ArrayList<String> params, ArrayList<String> datas, ArrayList<Integer> idxs);
	
}
