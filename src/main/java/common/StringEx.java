/*
 * Static string helpers for counting, character-class tests, numeric classification, splitting,
 * trimming, literal replacement and extracting text between markers. Each method works only on its
 * arguments and keeps no state. split keeps empty items, which is how ScanPattern sees a trailing
 * wildcard as an empty last segment.
 */
package common;

import java.util.ArrayList;

//=====================================================================
//  文字列拡張クラス
//---------------------------------------------------------------------

public class StringEx {
    //--------------------------------------------------------------------
    //		文字列検索：ある文字列内に検索文字列が含まれる数を数える
    //--------------------------------------------------------------------
    public static int countString( String str , String search ) {

        // Counts overlapping matches, e.g. "aaa" with "aa" gives 2; an empty search matches at
        // every position, giving str.length() + 1.
        int cnt = 0;
        int len = search.length();
        for( int i = 0 ; i <= str.length() - len ; i ++ ) {
            if( str.substring(i,i+len).equals(search) )
                cnt ++;
        }
        return cnt;
    }
    //--------------------------------------------------------------------
    //		文字検索：ある文字列内に検索文字が含まれる数を数える
    //--------------------------------------------------------------------
    public static int countString( String str , char search ) {
        int cnt = 0;
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( str.charAt(i) == search ) cnt ++;
        }
        return cnt;
    }
    //--------------------------------------------------------------------
    //		✦文字列が全て空白か否か（なし「"」もありとする）
    //--------------------------------------------------------------------
    public static boolean isAllSpace( String str ) {
        // Only the ASCII space counts, and an empty string gives true.
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( str.charAt(i) != ' ' )
                return false;		// 空白以外がある
        }
        return true;
    }
    //--------------------------------------------------------------------
    //		✦文字列がアルファベットのみか
    //--------------------------------------------------------------------
    public static boolean isAlpha(String str ) {
        // Character.isAlphabetic accepts letters of any script; an empty string gives true.
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( !Character.isAlphabetic(str.charAt(i)) )
                return false;
        }
        return true;
    }
    //--------------------------------------------------------------------
    //		✦文字列がすべて大文字か
    //--------------------------------------------------------------------
    public static boolean isUpperCase( String str ) {
        // Any non-letter, such as a digit or space, makes this false; an empty string gives true,
        // as in isLowerCase.
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( !Character.isUpperCase( str.charAt(i) ) )
                return false;
        }
        return true;
    }
    //--------------------------------------------------------------------
    //		✦文字列がすべて小文字か
    //--------------------------------------------------------------------
    public static boolean isLowerCase( String str ) {
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( !Character.isLowerCase( str.charAt(i) ) )
                return false;
        }
        return true;
    }
    //--------------------------------------------------------------------
    //		●文字列が数字のみか
    //--------------------------------------------------------------------
    public static final int notNumeric			= 0;	// 数値ではない
    public static final int positiveInteger		= 1;	// +整数
    public static final int negativeInteger		= 2;	// -整数
    public static final int decimalNumeric		= 3;	// 小数点数値

    /**
     * Accepts an optional leading sign, then digits with at most one point, and needs at least one
     * digit. "-12" gives negativeInteger, "5" or "+5" gives positiveInteger, "-1.5" gives
     * decimalNumeric whatever the sign, and "-", "." or "1.2.3" give notNumeric.
     */
    public static int isNumeric( String str ) {
        int start     = 0;
        char sign      = ' ';
        boolean decimalPoint = false;				// true:小数点あり
        boolean digit = false;						// true:数字あり
        if( str.length() == 0 )						// 文字列なし
            return notNumeric;						// 数値ではない
        if( str.charAt(0) == '+'
                || str.charAt(0) == '-' ) {
            sign = str.charAt(0);
            start = 1;
        }
        for( int i = start ; i < str.length() ; i ++ ) {
            char c = str.charAt(i);
            if( c == '.' ) {							// 小数点
                if( decimalPoint )						// 既に小数点あり
                    return notNumeric;					// 数値ではない
                decimalPoint = true;
                continue;
            }
            // Character.isDigit also accepts non-ASCII digits such as full-width ones.
            if( !Character.isDigit(c) )					// 数字ではない
                return notNumeric;						// 数値ではない
            digit = true;
        }
        if( !digit )									// 符号・小数点のみ
            return notNumeric;
        if( decimalPoint )
            return decimalNumeric;						// 数値あり
        if( sign == '-' )
            return negativeInteger;						// 負の整数
        return positiveInteger;							// 正の整数
    }
    //--------------------------------------------------------------------
    //		✦文字列の先読み
    //--------------------------------------------------------------------
    public static boolean isStartWith( String str , String compare ) {
        // A prefix test; an empty compare always matches.
        int compareLength = compare.length();
        if( str.length() < compareLength )
            return false;
        String head = str.substring( 0 , compareLength );
        if( head.equals( compare ) )
            return true;
        return false;
    }
    //--------------------------------------------------------------------
    //		　文字列分解(分割できない文字列は空文字列「""」)
    //--------------------------------------------------------------------
    public static String[] split( String str , char delimiter ) {

        // Unlike String.split, empty items are kept, including a trailing one: "a,,b," with ','
        // gives "a", "", "b", "", and an empty str gives one empty item.
        ArrayList<String> list = new ArrayList<String>();

        String item = "";
        for( int i = 0 ; i < str.length() ; i ++ ) {
            if( str.charAt(i) == delimiter ) {
                list.add( item );
                item = "";
            } else {
                item = item + str.charAt(i);
            }
        }
        list.add( item );
        String[] ans = list.toArray( new String[list.size()] );
        return ans;
    }
    //--------------------------------------------------------------------
    //		　末尾に余白があれば短縮
    //--------------------------------------------------------------------
    public static String trimTrailing( String str ) {
        int col = -1;
        // Scans back for the last non-space; only ASCII spaces are removed, and an empty or
        // all-space string gives "".
        for( int i = str.length()-1 ; i >= 0 ; i -- ) {
            if( str.charAt(i) != ' ' ) {
                col = i;
                break;
            }
        }
        if( col == -1 )
            return "";
        return str.substring( 0 , col + 1 );
    }
    //--------------------------------------------------------------------
    //		　文字列置換
    //--------------------------------------------------------------------
    public static String replaceAll( String str , String str1 , String str2 ) {
        // Literal, non-regex replacement from left to right without overlap: "aaa" with "aa" to
        // "b" gives "ba"; an empty str1 leaves str unchanged.
        String ans = "";
        for( int p = 0 ; p < str.length() ; p ++ ) {
            String w = str.substring(p);
            if( str1.length() > 0 && w.startsWith( str1 ) ) {
                ans += str2;
                // Skips the rest of the match; the loop's p++ supplies the last step.
                p += str1.length() - 1;
            } else {
                ans += str.charAt(p);
            }
        }
        return ans;
    }
    //--------------------------------------------------------------------
    //		　同じ文字の繰り返し文字数(桁の指定など)
    //--------------------------------------------------------------------
    public static String loopCharacter( char c , int count ) {
        String ans = "";
        // A count of 0 or less gives "".
        for( int i = 0 ; i < count ; i ++ )
            ans += c;
        return ans;
    }
    //--------------------------------------------------------------------
    //		　文字列から一部を切り出す｜文字列取得パターン(元の文字列 , パターン "ABC@DEF")
    //			＊パターン未発見は null
    //--------------------------------------------------------------------
    public static String getSandwichedString( String str , String pattern ) {

        // String.split takes a regex and drops trailing empty items, so "ABC@" gives one item and
        // returns null, like any pattern without exactly one @ between two non-empty parts.
        String[] wks = pattern.split("@");
        if( wks.length != 2 )
            return null;					// パターン指定エラー
        if( wks[0].length() == 0 )
            return null;					// スタートパターン指定なし
        if( wks[1].length() == 0 )
            return null;					// エンドパターン指定なし

        int start = str.indexOf( wks[0] );
        if( start < 0 )						// パターン未発見
            return null;
        start += wks[0].length();
        // The end marker is searched only after the first start marker, e.g. "x[ab]y" with "[@]"
        // gives "ab".
        int end = str.indexOf( wks[1] , start );
        if( end < 0 )
            return null;
        return str.substring( start , end );
    }
    //--------------------------------------------------------------------
    //		　HTML\nを<BR>に変換して<HTML>で囲む
    //--------------------------------------------------------------------
    public static String convertHTMLbr( String str ) {
        // e.g. "a\nb" gives <HTML>a<BR>b</HTML>.
        String ans = str.replaceAll( "\n" , "<BR>" );
        return "<HTML>" + ans + "</HTML>";
    }
}
