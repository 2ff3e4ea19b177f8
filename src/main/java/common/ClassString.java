/*
 * Returns the calling class's simple name and method as a log prefix, using the stack frame two
 * above getStackTrace.
 */
package common;

public class ClassString {

	// 呼び出し元を「<クラス名:メソッド名>」の形式で返す（ログ出力の先頭用）
	public static String get() {
		StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
		String cName = ste.getClassName();
		cName = cName.substring(cName.lastIndexOf('.') + 1);
		return String.format("<%s:%s>", cName, ste.getMethodName());
	}

}
