/*
 * Measures elapsed wall-clock time in seconds from java.util.Date millisecond times. The start
 * time, set on construction, anchors the process time and the lap printout. pointTime holds the
 * latest checkpoint, and pointMap keeps named checkpoints for later interval queries. setPoint and
 * setPointAndPrint record checkpoints, and getIntervalTimeString restarts the unnamed interval
 * after it reports one.
 */
package common;

import java.util.Date;
import java.util.HashMap;

//=====================================================================
//  処理時間計測
//---------------------------------------------------------------------

public class StopWatch {				// 処理時間表示

    /**
     * Named checkpoints; setting the same name again replaces the earlier time.
     */
    private HashMap<String,Date> pointMap = new HashMap<String,Date>();
    private Date start;
    /**
     * Reference for intervals queried without a name; it starts at construction.
     */
    private Date pointTime;
    private String id = "";

    public StopWatch() {
        start = new Date();
        pointTime = new Date();
    }

    public StopWatch( String id ) {
        this.id = id;
        start = new Date();
        pointTime = new Date();
    }
    //--------------------------------------------------------------------
    //		計測ポイントのセット
    //--------------------------------------------------------------------
    public void setPoint(String name ) {
        Date now = new Date();
        pointMap.put( name , now );
        pointTime = now;
    }
    //--------------------------------------------------------------------
    //		計測ポイントのセットと計測時間出力
    //--------------------------------------------------------------------
    public void setPointAndPrint( String name ) {
        Date now = new Date();
        pointMap.put( name , now );
        pointTime = now;
        // The lap time is measured from start, not from the previous checkpoint.
        long diff = now.getTime() - start.getTime();
        // Milliseconds to seconds, e.g. 1234 ms gives 1.234, which prints as 1.23.
        float diff2 = (float) diff / 1000;
        System.out.printf( "[StopWatch(%s)] ラップTime(%s)=%.2f秒 \n" , id, name , diff2 );
    }
    //--------------------------------------------------------------------
    //		✦途中経過経過時間取得
    //--------------------------------------------------------------------
    public float getIntervalTime( String name ) {

        Date from = pointTime;		// 前回点
        Date now = new Date();
        // A non-null name must have been recorded by setPoint or setPointAndPrint, because the map
        // entry becomes the reference time.
        if( name != null ) {
            from = pointMap.get( name );
        }
        long diff = now.getTime() - from.getTime();
        // Reading the interval here leaves pointTime unchanged.
        return (float) diff / 1000;
    }
    //--------------------------------------------------------------------
    //		●途中経過文字列経過時間取得
    //--------------------------------------------------------------------
    public String getIntervalTimeString( String name ) {
        float diff = getIntervalTime( name );
        String ans = "";
        if( name != null )
            ans += name + "からの経過時間 ";
        else
            ans += "直前ポイントからの経過時間 ";
        // The unnamed reference moves to now after measuring, even when a name was given, so the
        // next unnamed query counts from this report.
        pointTime = new Date();
        ans += String.format( "%.2f秒" , diff );
        return ans;
    }
    //--------------------------------------------------------------------
    //		✦プロセス時間取得
    //--------------------------------------------------------------------
    public float getProcessTime() {
        Date now = new Date();
        long diff = now.getTime() - start.getTime();
        return (float) diff / 1000;
    }
    //--------------------------------------------------------------------
    //		文字列経過時間取得
    //--------------------------------------------------------------------
    public String getProcessTimeString() {
        float diff = getProcessTime();
        return "プログラム開始からの経過時間 " + String.format( "%.2f秒" , diff );
    }
}
