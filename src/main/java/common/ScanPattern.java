/*
 * Finds every non-overlapping occurrence of a wildcard pattern in a source string, within an
 * optional column range, and records the position, length and text of each hit. The constructors
 * validate the pattern with checkPattern first; if that yields a message, no scan runs and isError
 * reports it. Otherwise scanning splits the pattern at mask1, the multi-character wildcard, into
 * literal segments and finds them in order with patternSearch, where mask2 matches any one
 * character. Each hit is stored as a ScanInfo, and the getters read those results by index.
 */
package common;

import java.util.ArrayList;

//=====================================================================
//  スキャンクラス
//---------------------------------------------------------------------

public class ScanPattern {

    private String				source;		// スキャン対象となる文字列
    private String				pattern;	// スキャンパターン
    /**
     * Wildcards: mask1 spans any run of text between segments; mask2 stands for exactly one
     * character inside a segment.
     */
    private char				mask1		= ' ';
    private char				mask2		= ' ';
    /**
     * Empty when the pattern is valid; otherwise it holds the validation message and scanInfos
     * stays empty.
     */
    private String				message		= "";

    /**
     * One entry per hit, in source order.
     */
    private ArrayList<ScanInfo> scanInfos	= new ArrayList<ScanInfo>();

    //--------------------------------------------------------------------
    //		コンストラクタ(対象文字列,スキャン文字列,開始位置,終了位置(0なら終端))
    //--------------------------------------------------------------------
    public ScanPattern( String source, String pattern,
                        int start, int end,
                        char mask1 ,char mask2 ,
                        boolean charRegulation ) {
        this.source = source;
        this.pattern = pattern;
        this.mask1 = mask1;
        this.mask2 = mask2;
        message = checkPattern( pattern, mask1,mask2 );
        if( !message.equals("") )
            return;
        // Scanning runs only after validation passes, because it relies on the first segment being
        // non-empty.
        scanning( start, end, charRegulation );
    }
    //--------------------------------------------------------------------
    //		コンストラクタ(対象文字列,スキャン文字列,複数文字マスク,1文字マスク)
    //--------------------------------------------------------------------
    public ScanPattern( String source, String pattern, Character mask1 ,Character mask2 ,boolean charRegulation ) {
        this.source  = source;
        this.pattern = pattern;
        this.mask1   = mask1;
        this.mask2   = mask2;
        message = checkPattern( pattern,mask1,mask2 );
        if( !message.equals("") )
            return;
        // Covers the whole source, the same as passing start 0 and end 0 to the other constructor.
        scanning( 0,source.length(),charRegulation );
    }
    //--------------------------------------------------------------------
    //		スキャン文字列に対するチェック
    //--------------------------------------------------------------------
    public static String checkPattern( String pattern , Character mask1 , Character mask2 ) {

        // Returns "" when the pattern is usable, else a message. These checks keep every segment
        // except a possible empty last one non-empty and starting with a literal character.
        if( pattern.length() == 0 )
            return "パターン文字列が空";
        if( pattern.charAt(0) == mask1 )
            return String.format( "パターン文字列の先頭にマスク文字は指定できない(%s)", pattern );
        if( pattern.charAt(0) == mask2 )
            return String.format( "パターン文字列の先頭にマスク文字は指定できない(%s)", pattern );

        boolean flag = false;
        // mask1 may still end the pattern, which makes the match run on to the end of the
        // following non-blank text.
        for( int i = 0 ; i < pattern.length() ; i ++ ) {
            if( pattern.charAt(i) == mask1 ) {
                if( i < pattern.length() - 1 ) {
                    if( pattern.charAt(i+1) == mask1 ) {
                        flag = true;
                        break;
                    }
                    if( pattern.charAt(i+1) == mask2 ) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        if( flag )
            return String.format( "文字列マスク文字の直後にマスク文字が指定されている(%s)", pattern );
        return "";
    }
    //--------------------------------------------------------------------
    //		スキャンの実行
    //--------------------------------------------------------------------
    private void scanning( int start, int end , boolean charRegulation ) {
        // Each call starts from an empty result list.
        scanInfos.clear();
        int pt = start;
        int endPt = end;
        // An end of 0 means the end of source.
        if( end == 0 )
            endPt = source.length();

        // mask1で分割
        String[] patterns = StringEx.split( pattern, mask1 );

        // StringEx.split keeps empty items, so a trailing mask1 leaves an empty last segment, e.g.
        // "ab*" with mask1 '*' gives "ab" and "". Each pass of this loop looks for one full hit
        // starting at pt.
        while( true ) {
            if( pt >= source.length() )
                break;
            if( pt >= endPt )
                break;

            int scanTopCol = -1;
            int scanEndCol = -1;
            int extractTopCol = -1;
            int extractEndCol = -1;
            for( int i = 0 ; i < patterns.length ; i ++ ) {
                pt = patternSearch( source , patterns[i] , pt , charRegulation );
                if( pt < 0 )
                    break;
                // w is the column of the segment's last character; a segment that reaches endPt
                // ends the whole scan, not just this pass.
                int w = pt + patterns[i].length() - 1;
                if( w >= endPt )
                    break;
                // The first segment fixes the start of the hit; with more than one segment, the
                // masked text starts right after it.
                if( scanTopCol < 0 ) {
                    scanTopCol = pt;
                    if( patterns.length > 1 )
                        extractTopCol = pt + patterns[i].length();
                }
                // The last segment fixes the end of the hit and where the masked text stops, so
                // maskedString is everything between the end of the first segment and the start of
                // the last, including any middle segments.
                if( i == patterns.length - 1 ) {
                    scanEndCol = pt + patterns[i].length();
                    extractEndCol = pt;
                }
                pt += patterns[i].length();
            }
            // scanEndCol stays -1 when any segment was missing or ran past endPt, and that ends
            // the scan.
            if( scanEndCol < 0 )
                break;
            // Example with mask1 '*', pattern "ab*" and source "xabcd": "ab" is found at 1, and
            // the empty segment returns 5, the end of the word, giving col 1, len 4, fitString
            // "abcd", maskedCol 3 and maskedString "cd".
            ScanInfo scan = new ScanInfo();
            scan.col = scanTopCol;
            scan.len = scanEndCol - scanTopCol;
            scan.fitString = source.substring( scanTopCol, scanEndCol );
            // With a single segment extractTopCol is -1, so maskedCol is -1 and maskedString stays
            // empty.
            scan.maskedCol = extractTopCol;
            if( extractTopCol >= 0 )
                scan.maskedString = source.substring( extractTopCol, extractEndCol );
            scanInfos.add( scan );
            // Resuming after the hit keeps hits from overlapping, and since the first segment is
            // non-empty, pt always moves forward.
            pt = scanEndCol;
        }
    }
    //--------------------------------------------------------------------
    //		文字列パターンサーチ
    //--------------------------------------------------------------------
    private int patternSearch( String source , String pattern , int sourceIdx , boolean charRegulation ) {
        // Returns the first column at or after sourceIdx where the segment matches, or -1. An
        // empty segment matches at sourceIdx itself and instead returns the column just past the
        // run of non-blank characters starting there; it returns -1 only when sourceIdx is already
        // at the end of source.
        int pt = -1;
        for( int i = sourceIdx ; i < source.length() ; i ++ ) {
            pt = i;
            // Blanks are space, tab and newline; if the character at i is already blank, the
            // result is i.
            if( pattern.length() == 0 ) {
                for( int j = i ; j < source.length() ; j ++ ) {
                    if( source.charAt(j) == ' ' ) break;
                    if( source.charAt(j) == '\t' ) break;
                    if( source.charAt(j) == '\n' ) break;
                    pt = j + 1;
                }
            } else {
                for( int j = 0 ; j < pattern.length() ; j ++ ) {
                    // A segment that would run past the end of source is a miss at this column.
                    if( i + j >= source.length() ) {
                        pt = -1;
                        break;
                    }
                    if( pattern.charAt(j) == mask1 )
                        break;
                    // mask2 matches any character, e.g. with mask2 '?', "a?c" matches both "abc"
                    // and "aXc".
                    if( pattern.charAt(j) == mask2 )
                        continue;
                    if( !isEqualCharacter( source.charAt(i+j), pattern.charAt(j), charRegulation ) ) {
                        pt = -1;
                        break;
                    }
                }
            }
            if( pt >= 0 )
                break;
        }
        return pt;
    }
    //--------------------------------------------------------------------
    //		文字一致チェック
    //--------------------------------------------------------------------
    private boolean isEqualCharacter( char c1 , char c2 , boolean charRegulation ) {
        // true compares exactly; false compares after Character.toLowerCase, so 'A' equals 'a'.
        if( charRegulation ) {
            if( c1 == c2 ) return true;  return false;
        } else {
            if( Character.toLowerCase(c1) == Character.toLowerCase(c2) ) return true; return false;
        }
    }
    //--------------------------------------------------------------------
    //		パターン一致の有無
    //--------------------------------------------------------------------
    public boolean isScan() {
        if( scanInfos.size() == 0 )
            return false;
        return true;
    }
    //--------------------------------------------------------------------
    //		パターン解析に異常は無いか
    //--------------------------------------------------------------------
    public boolean isError() {
        if( message.equals("") )
            return false;
        return true;
    }
    //--------------------------------------------------------------------
    //		メッセージ取得
    //--------------------------------------------------------------------
    public String getMessage() {
        return message;
    }
    //--------------------------------------------------------------------
    //		マッチング数
    //--------------------------------------------------------------------
    public int getScanningSize() {
        return scanInfos.size();
    }
    //--------------------------------------------------------------------
    //		取得位置
    //--------------------------------------------------------------------
    public int getScanningCol( int idx ) {
        // idx must be below getScanningSize(), or ArrayList.get throws.
        return scanInfos.get(idx).col;
    }
    //--------------------------------------------------------------------
    //		長さ
    //--------------------------------------------------------------------
    public int getScanningLen( int idx ) {
        return scanInfos.get(idx).len;
    }
    //--------------------------------------------------------------------
    //		取得位置マッチング文字列
    //--------------------------------------------------------------------
    public String getScanningString( int idx ) {
        return scanInfos.get(idx).fitString;
    }
    //--------------------------------------------------------------------
    //		マスク文字を外した文字列
    //--------------------------------------------------------------------
    public String getScanningMaskedString( int idx ) {
        return scanInfos.get(idx).maskedString;
    }
    //--------------------------------------------------------------------
    //		マスク文字を外した取得位置
    //--------------------------------------------------------------------
    public int getScanningMaskedCol( int idx ) {
        // -1 for a pattern without mask1.
        return scanInfos.get(idx).maskedCol;
    }
    //--------------------------------------------------------------------
    //		スキャン情報の文字列
    //--------------------------------------------------------------------
    @Override
    public String toString() {
        // Empty when nothing matched or the pattern was rejected.
        String ans = "";
        for( int i = 0 ; i < scanInfos.size() ; i ++ )
            ans += scanInfos.get(i).toString();
        return ans;
    }
    //--------------------------------------------------------------------
    //		サーチ条件
    //--------------------------------------------------------------------
    class ScanInfo {
        int col = 0;						// サーチ文字位置
        int len = 0;						// サーチ文字長さ
        int maskedCol = 0;					// 始文字と終端文字のマッチに対してマスクする位置
        String fitString = "";				// サーチ文字列
        String maskedString = "";			// マスクした文字列
        //----
        public ScanInfo() {
        }
        public int getCol() {
            return col;
        }
        public int getLen() {
            return len;
        }
        @Override
        public String toString() {
            // One line per hit, ending in a newline, so the outer toString lists the hits line by
            // line.
            return String.format( "col=%d len=%d fitString=%s maskCol=%d maskedString=%s \n", col, len, fitString, maskedCol, maskedString );
        }
    }
}
