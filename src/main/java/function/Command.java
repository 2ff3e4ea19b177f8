/*
 * Splits a call written as name(arg,arg) into a function name and its raw argument strings, then
 * rejects empty arguments; any problem is left in message, which stays empty on success. Example:
 * "sum(a,b)" gives name "sum" and args ["a","b"]; spaces are kept and text after the closing
 * parenthesis is ignored.
 */
package function;

import java.util.ArrayList;

public class Command {

	private String name = "";
	private ArrayList<String> argList = new ArrayList<String>();
	private String message = "";
	
	public Command(String text){
		
		separate(text);
		// Argument checks run only when parsing succeeded.
		if(!message.equals("")) return;
		
		checkArgList();
	}
	
	private void separate(String text) {
		// nameを分解
		name = "";
		if(text.equals("")) {
			message = "関数の指定がない";
			return;
		}
		int pt;
		for(pt = 0 ; pt < text.length() ; pt ++) {
			char c = text.charAt(pt);
			if(c == '(') break;
			name += c;
		}
		if(pt >= text.length()){
			message = "引数がない";
			return;
		}
		if(name.equals("")) {
			message = "関数名がない";
			return;
		}
		
		// 引数を取得
		pt ++;
		for( ; pt < text.length() ; pt ++){
			String arg = "";
			// Parentheses do not nest: "f(g(x))" yields the single argument "g(x".
			for( ; pt < text.length() ; pt ++){
				char c = text.charAt(pt);
				if(c == ',' || c == ')') break;
				arg = arg + c;
				
			}
			argList.add(arg);
			if(pt >= text.length()) break;
			
			char e = text.charAt(pt);
			if(e == ')') return;

		}
		// Reached only when the text ends before a ')', as in "f(a,b".
		message = "閉じ括弧がない";
	}

	private void checkArgList() {
		// 引数ファイナルチェック
		for(int i = 0 ; i < argList.size() ; i ++) {
			String arg = argList.get(i);

			// "f()" parses as one empty argument and fails here.
			if(arg.length()==0) {
				message = "空の引数が有る";
				return;
			}
		}
	}
	
	public String getName() {
		return name;
	}
	public ArrayList<String> getArgList() {
		return argList;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String msg) {
		message = msg;
	}

}
