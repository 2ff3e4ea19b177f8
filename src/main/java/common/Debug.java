/*
 * Prints a message tagged with its caller's class and method only when COBeditor_debug is set to
 * true or yes, in any case.
 */
package common;

public class Debug {

	// 環境変数 COBeditor_debug が true/yes のとき呼び出し元と共にメッセージを表示
	public static void print(String message) {
		String value = System.getenv("COBeditor_debug");
		if (value == null) return;
		value = value.toLowerCase();
		if (! (value.equals("true") || value.equals("yes"))) return;
		// Frame 2 skips getStackTrace and print itself.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
		String cName = ste.getClassName();
		String mName = ste.getMethodName() ;
		System.out.printf("<%s:%s> %s \n", cName, mName, message);
	}

}
