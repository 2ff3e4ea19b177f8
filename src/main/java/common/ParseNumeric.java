/*
 * Pulls a number out of a free-form string in a single pass inside the constructor, and the
 * getters then only read the stored results. Digits, one leading sign and one decimal point are
 * collected into value, and commas are dropped. The regulation level decides whether any other
 * character rejects the whole input, ends the scan, or is skipped. The collected text is then
 * parsed as an int or a float, and the object keeps both forms plus the number of fraction digits.
 */
package common;

//=====================================================================
//  数値解析
//---------------------------------------------------------------------

public class ParseNumeric {

    /**
     * Characters kept by the scan, e.g. "1,234.50" gives "1234.50"; toString shows this text even
     * when parsing failed.
     */
    String value = "";
    int valueInt = 0;
    float valueFloat = 0;
    /**
     * Digits after the point in value, e.g. 2 for "1234.50". It is taken from the text, so it is
     * filled even when parsing failed, and it stays 0 when there is no point.
     */
    int floatColumn = 0;
    /**
     * Set once a point or a sign has been accepted; a second one is then handled like a stray
     * character.
     */
    boolean period = false;
    boolean sign = false;
    /**
     * True only when value was non-empty and parsed without an exception.
     */
    boolean numeric = false;

    //--------------------------------------------------------------------
    //		数値の種類(regulation)
    //--------------------------------------------------------------------
    public static final int regulationHight		= 1;
    /**
     * Strictness levels: regulationHight rejects the whole string on any stray character,
     * regulationMiddle stops at the first stray character, and regulationLow (or any other value)
     * skips stray characters.
     */
    public static final int regulationMiddle	= 2;
    public static final int regulationLow		= 3;

    //--------------------------------------------------------------------
    //		コンストラクタ｜数値の形式(regulation)
    //--------------------------------------------------------------------
    public ParseNumeric( String str , int regulation ) {

        // For "12a34", level 1 leaves numeric false, level 2 keeps "12", and level 3 keeps "1234".
        for( int i = 0 ; i < str.length() ; i ++ ) {
            char c = str.charAt(i);
            if( Character.isDigit(c) ) {
                value = value + c;
            } else {
                if( c == ',' )
                    continue;					//＜チェック不要＞
                // A sign is accepted only before anything else was collected, so "-5" keeps it,
                // but a sign after a digit or point is stray; level 3 just drops it.
                if( c == '-' || c == '+' ) {
                    if( sign ) {
                        if( regulation == regulationHight ) return;
                        if( regulation == regulationMiddle ) break;
                    } else if( value.length() > 0 ) {
                        if( regulation == regulationHight ) return;
                        if( regulation == regulationMiddle ) break;
                    } else {
                        value = value + c;
                        sign = true;
                    }
                    continue;
                }
                // Only the first point is kept; a later one is stray, and level 3 drops it, so
                // "1.2.3" becomes "1.23".
                if( c == '.' ) {
                    if( period ) {
                        if( regulation == regulationHight ) return;
                        if( regulation == regulationMiddle ) break;
                    } else {
                        value = value + c;
                        period = true;
                    }
                } else {
                    // At level 2, junk is skipped while value is still empty, so "abc42xyz" yields
                    // 42.
                    if( regulation == regulationHight ) return;
                    if( regulation == regulationMiddle && value.length() > 0 ) break;
                }
            }
        }
        // An input with no digit, sign or point leaves every result at its initial value.
        if( value.length() == 0 ) return;		// 数値項目無し
        numeric = true;
        try {
            // A point selects float parsing; the int form is a cast that truncates toward zero, so
            // "-1.7" gives -1.
            if( period ) {
                valueFloat = Float.parseFloat(value);
                valueInt = (int)valueFloat;
            } else {
                valueInt = Integer.parseInt(value);
                valueFloat = (float)valueInt;
            }
        } catch( NumberFormatException e ) {
            numeric = false;					// 符号・小数点のみ、桁あふれ
            valueInt = 0;
            valueFloat = 0;
        }
        // Fraction digits are counted from the text, so "1234.50" gives 2, keeping the trailing
        // zero that the float value loses.
        int pt = value.indexOf('.');
        if( pt >= 0 )
            floatColumn = value.length() - pt - 1;
    }
    //--------------------------------------------------------------------
    //		✦数値か否か
    //--------------------------------------------------------------------
    public boolean isNumeric() {
        return numeric;
    }
    //--------------------------------------------------------------------
    //		✦小数点の有無
    //--------------------------------------------------------------------
    public boolean  isFloat() {
        // Guards against a point that was collected before a level-1 rejection or a failed parse.
        if( !numeric ) return false;
        return period;
    }
    //--------------------------------------------------------------------
    //		✦整数
    //--------------------------------------------------------------------
    public int getInteger() {
        // Returns 0 when not numeric; call isNumeric to tell that apart from a real zero.
        return valueInt;
    }
    //--------------------------------------------------------------------
    //		✦実数
    //--------------------------------------------------------------------
    public float getFloat() {
        return valueFloat;
    }
    //--------------------------------------------------------------------
    //		✦小数点以下の桁数
    //--------------------------------------------------------------------
    public int getFloatColumn() {
        return floatColumn;
    }
    //--------------------------------------------------------------------
    //		✦文字列
    //--------------------------------------------------------------------
    @Override
    public String toString() {
        String ans = String.format( "Value=%s Numeric=%b ", value , numeric );
        if( numeric ) {
            if( period ) {
                // Builds a format such as "%.2f" from the fraction digit count, so the float
                // prints with the input's digits, e.g. float=1234.50.
                String fmt   = "%." + String.format( "%d" , getFloatColumn() ) + "f";
                ans += String.format( "float=" + fmt , valueFloat );
            } else {
                // Integer results are appended without a label.
                ans += String.format( "%d", valueInt );
            }
        }
        return ans;
    }
}
