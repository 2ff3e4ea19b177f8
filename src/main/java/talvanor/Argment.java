/*
 * Pairs an argument type code, meant to be argTypeInteger or argTypeString, with a memo string;
 * nothing checks the code.
 */
package talvanor;

public class Argment {
    public int
        argType= 0;

    public String
        argMemo= "";

    // 引数型
    public static final int argTypeInteger= 11;
    public static final int argTypeString= 12;

    public Argment(int argType, String argMemo) {
        this.argType= argType;
        this.argMemo= argMemo;
    }
}
