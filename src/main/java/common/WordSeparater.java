/*
 * Tokenizes a line into words, symbol marks, quoted strings and blank tokens, returned as a list
 * of strings. separate walks the string with one index. At each column it tries isMark first, then
 * a quote, then a blank, and any other character grows the current word. The marks array, the
 * default or one given to the constructor, is searched in array order on every call.
 */
package common;

import java.util.ArrayList;

//=====================================================================
//  文字列の単語分離処理
//
//		文字列含む ," TEST,TEST" (1つの単語へ)
//		文字列				  "TEST,TEST"テスト(複数の単語へ)
//---------------------------------------------------------------------

public class WordSeparater {

    /**
     * Two-character marks come first because isMark returns the first match in array order;
     * otherwise "<=" would split into "<" and "=".
     */
    private String[] marks = {			// 記号(優先順)
                                         "==" , "<=" , ">=" , "*>" , "->" ,
                                         "<" , ">" , "." , "," , "(" , ")" , ":" , ";" , "+" , "-" , "*" , "/" , "=" , "&"
                             };

    public WordSeparater() {
    }
    //--------------------------------------------------------------------
    //		記号の設定
    //--------------------------------------------------------------------
    public WordSeparater( String[] marks ) {
        // A custom list must put longer marks before their prefixes and must not contain an empty
        // string, which matches everywhere with length 0 and keeps pt from advancing.
        this.marks = marks;
    }
    //--------------------------------------------------------------------
    //		文字列の分離（文字列は"どうしまとめて１単語）
    //--------------------------------------------------------------------
    public ArrayList<String> separate( String str ) {
        ArrayList<String> words = new ArrayList<String>();
        int pt = 0;
        // Leading spaces and tabs are skipped and produce no token.
        while( pt < str.length() ) {
            if( str.charAt(pt) != ' ' && str.charAt(pt) != '\t' ) break;
            pt ++;
        }
        String word = "";	// 単語
        while( pt < str.length() ) {
            char c = str.charAt(pt);
            String mark = isMark( str , pt );
            // A mark flushes the pending word, e.g. "a<=b" gives a, <= and b.
            if( mark != null ) {
                if( word.length() > 0 ) {
                    words.add( word );
                    word = "";
                }
                words.add( mark );
                pt += mark.length() - 1;		// 前回ループ時の pt ++ の続きから作業
            } else {
                // A quote flushes the pending word and collects everything up to the matching
                // quote as one token, quotes included; without a closing quote the rest of the
                // line becomes that token.
                if( c == '\'' || c == '"' ) { 	// 文字列
                    if( word.length() > 0 ) {
                        words.add( word );
                        word = "";
                    }
                    word += c;						// 始引用符
                    pt ++;
                    while( pt < str.length() ) {
                        char cc = str.charAt(pt);
                        word += cc;					// 文字列
                        if( cc == c ) {				// 終引用符
                            words.add( word );
                            word = "";
                            break;
                        }
                        pt ++;
                    }
                    if( word.length() > 0 )
                        words.add( word );
                    word = "";
                    // Steps past the closing quote; continue skips the shared pt ++ below.
                    pt ++;
                    continue;
                } else { 							// 文字列ではない
                    // After a word, a run of blanks becomes one " " token, so "a  b" gives a, " ",
                    // b; blanks right after a mark or quoted string give one " " per character.
                    if( c == ' ' || c == '\t' ) {
                        if( word.length() > 0 ) {
                            words.add( word );
                            while( pt < str.length() ) {
                                // Moves pt to the last blank of the run; the pt ++ below then
                                // steps past it.
                                if( pt + 1 < str.length() && ( str.charAt(pt+1) == ' ' || str.charAt(pt+1) == '\t' ) ) {
                                    pt ++;
                                    continue;
                                }
                                break;
                            }
                            word = "";
                        }
                        words.add( " " );
                        pt ++;
                        continue;
                    }
                }
                word += c;							// 単語
            }
            pt ++;
        }
        if( word.length() > 0 )
            words.add( word );
        return words;
    }
    //--------------------------------------------------------------------
    //		記号
    //--------------------------------------------------------------------
    private String isMark( String str , int pt ) {
        for( String mark : marks ) {
            int len = mark.length();
            if( pt + len <= str.length() ) {
                if( str.substring( pt , pt + len ).equals( mark ) ) {
                    return mark;
                }
            }
        }
        // null means no mark starts at pt.
        return null;
    }
}
