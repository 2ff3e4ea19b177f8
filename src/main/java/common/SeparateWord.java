/*
 * Splits a line into words and records each word's starting column. Blanks (space, full-width
 * space, tab) end a word, and each special character becomes a word of its own. A single or double
 * quote opens a quoted run that stays inside the current word, with any blanks and special
 * characters in it, until the same quote character appears again. An unclosed quote sets the error
 * message, but the words found so far and the remaining text are still kept.
 */
package common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//=====================================================================
//  文字列の単語分離処理
//---------------------------------------------------------------------

public class SeparateWord {

    private ArrayList<WordClass> words = new ArrayList<WordClass>();
    /**
     * Used when the caller passes null; a fixed-size list from Arrays.asList.
     */
    private List<Character> defaultSpecialChars = Arrays.asList( '(' , ')' , '{' , '}' , '<' , '>' , ',' , '.' , '=' , '+' , '-'  , '/' , '*' , '%' , ':' , ';' );
    /**
     * Non-empty only after an unclosed quote.
     */
    private String message = "";
    //--------------------------------------------------------------------
    //		特殊文字以外の文字連続と１特殊文字を１つの単語として格納
    //			specialChars特殊文字(nullなら既定の特殊文字)
    //--------------------------------------------------------------------
    public SeparateWord( String str , List<Character> specialChars ) {

        List<Character> chars = defaultSpecialChars;
        if( specialChars != null )
            chars = specialChars;

        String wd = "";
        // A space means no quote is open; it works as the marker because a space never opens a
        // quote.
        char quote = ' ';
        int c;
        for( c = 0 ; c < str.length() ; c ++ ) {
            char ch  = str.charAt(c);		// 文字
            if( quote == ' ' ) {
                // A quote does not end the current word, so abc"d e"f stays one word.
                if( ch == '\'' || ch == '\"' ) {
                    wd = wd + ch;
                    quote = ch;
                    continue;
                }
                if( ch == ' ' || ch == '　' || ch == '\t' ) {
                    if( wd.length() > 0 ) {
                        // c - wd.length() is the first column of the word that just ended.
                        WordClass wc = new WordClass( wd , c - wd.length() );
                        words.add(wc);
                        wd = "";
                    }
                    continue;
                }
                // A special character flushes the pending word and becomes a word itself, e.g.
                // "f(x)" gives f, (, x and ).
                if( chars.indexOf(ch) >= 0 ) {
                    if( wd.length() > 0 ) {			// wordはある
                        WordClass wc = new WordClass( wd , c - wd.length() );
                        words.add(wc);
                    }
                    WordClass wc = new WordClass( String.valueOf(ch) , c );
                    words.add(wc);
                    wd = "";
                } else {
                    wd = wd + ch;
                }
            } else {					// 引用符あり
                wd = wd + ch;
                // The closing quote ends quote mode but not the word.
                if( ch == quote )
                    quote = ' ';
            }
        }
        if( quote != ' ' ) {
            message = "引用符が閉じていない";
        }
        // After the loop c equals str.length(), so the last word's column comes out the same way,
        // e.g. "ab cd" puts "cd" at 3.
        if( wd.length() > 0 ) {
            WordClass wc = new WordClass( wd , c - wd.length() );
            words.add(wc);
        }
    }
    //--------------------------------------------------------------------
    //		単語取得
    //--------------------------------------------------------------------
    public ArrayList<String> getWords() {
        // Returns a new list of the word texts in input order.
        ArrayList<String> list = new ArrayList<String>();
        for( int i = 0 ; i < words.size() ; i ++ ) {
            list.add( words.get(i).word );
        }
        return list;
    }
    //--------------------------------------------------------------------
    //		単語数
    //--------------------------------------------------------------------
    public int getSize() {
        return words.size();
    }
    //--------------------------------------------------------------------
    //		単語取得：列位置
    //--------------------------------------------------------------------
    public int getWordColumn( int idx ) {
        // Gives -1 for any index outside the word list instead of throwing.
        if( idx < 0 ) return -1;
        if( idx >= words.size() ) return -1;
        return words.get(idx).col;
    }
    //--------------------------------------------------------------------
    //		✦エラー判定 true 異常
    //--------------------------------------------------------------------
    public boolean isError() {
        if( message.length() > 0 )
            return true;
        return false;
    }
    //--------------------------------------------------------------------
    //		✦エラーメッセージ
    //--------------------------------------------------------------------
    public String getMessage() {
        return message;
    }
    //====================================================================
    //		単語情報
    //--------------------------------------------------------------------
    class WordClass {

        String word = "";					// 単語
        int col = 0;						// 列位置

        WordClass( String word , int col ) {
            this.word = word;
            this.col = col;
        }
    }
}
