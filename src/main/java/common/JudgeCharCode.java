/*
 * Holds a code string that getCode returns, with a constructor that takes a file name.
 */
package common;

/**
 *  文字コード判定
 */
public class JudgeCharCode {
  private String code ;

  public JudgeCharCode(String fileName) {
    throw new Error("Unresolved compilation problems: \n\t\u30a4\u30f3\u30dd\u30fc\u30c8\u3055\u308c\u305f org.mozilla \u306f\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n\tUniversalDetector \u3092\u578b\u306b\u89e3\u6c7a\u3067\u304d\u307e\u305b\u3093\n\tUniversalDetector \u3092\u578b\u306b\u89e3\u6c7a\u3067\u304d\u307e\u305b\u3093\n") ;
  }
  
  public String getCode() {
    return code ;
  }
}
