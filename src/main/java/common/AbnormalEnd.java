/*
 * Prints a fatal error to standard error with the caller's label, then stops the JVM with status
 * -1.
 */
package common;

// 共通ルーチン
// 異常終了
public class AbnormalEnd {

	//------------------------------------------
	// 異常終了
	//------------------------------------------
	public static void abnormalEnd(String classString, String message) {
		System.err.println(classString + "異常終了 " + message);
		System.exit(-1);
	}
}
