/*
 * Prints a string and its default-charset bytes in hex, each two characters wide and
 * space-separated, to standard output.
 */
package common;

/**
 * ダンプ表示
 */
public class HexDump {
  public static void dump(String str)
  {
    byte[] b = str.getBytes() ;
    String hex = "" ;
    for (int i=0; i<b.length; i++)
      hex += String.format("%2x ", b[i]) ;
    System.out.printf("<HexDump> %s %s \n", str, hex) ;
  }
}
