/*
 * Sets each JTable column's preferred width from its header and cell text, capped at maxWidth. The
 * header text width plus 10 pixels of padding is the smallest candidate, and further candidates
 * rise from it in steps of 30 while below maxWidth. The narrowest candidate that fits at least 70
 * percent of the rows wins; if none does, the column gets maxWidth, and a header as wide as
 * maxWidth gets maxWidth at once.
 */
package common;

import java.awt.FontMetrics;
import java.util.LinkedHashMap;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//=====================================================================
//  ＪＴＡＢＬＥ列の自動調整
//---------------------------------------------------------------------

public class TableColWidthAutoAdjustment {

    public static void adjustment(  JTable table , int maxWidth ) {

        JTableHeader header = table.getTableHeader();
        FontMetrics headerFM = header.getFontMetrics( header.getFont() );
        TableColumnModel hModel = header.getColumnModel();
        int colCount = table.getColumnCount();
        TableModel model = table.getModel();
        for( int col = 0 ; col < colCount ; col ++ ) {
            TableColumn tc = hModel.getColumn(col);
            // Header and cell values are cast to String, so the table must hold String values.
            String headerStr = (String) tc.getHeaderValue();
            int hdw = headerFM.stringWidth(headerStr) + 10;
            if( hdw < maxWidth ) {
                // LinkedHashMap keeps the candidates in ascending insertion order, so the first
                // passing key below is the narrowest.
                LinkedHashMap<Integer,Integer> cntMap = new LinkedHashMap<Integer,Integer>();
                int w = hdw;
                while( w < maxWidth ) {
                    cntMap.put( w , 0 );
                    w += 30;						// 30刻みで候補幅を作成
                }
                FontMetrics fm = table.getFontMetrics( table.getFont() );
                for( int row = 0 ; row < model.getRowCount() ; row ++ ) {
                    String val = (String) model.getValueAt( row , col );
                    int dw = fm.stringWidth(val) + 10;
                    // Each row counts toward every candidate at least as wide as its text.
                    for( Integer key : cntMap.keySet() ) {
                        if( dw <= key ) {
                            cntMap.put(key,cntMap.get(key)+1);
                        }
                    }
                }
                w = maxWidth;						// 最大値
                for( Integer key : cntMap.keySet() ) {
                    Integer cnt = cntMap.get(key);
                    // Integer percentage, e.g. 7 of 10 rows gives 70, which passes; with a header
                    // width of 50 and maxWidth 200 the candidates are 50, 80, 110, 140 and 170.
                    int rate = model.getRowCount() == 0 ? 100 : cnt * 100 / model.getRowCount();	// 行なしはヘッダ幅
                    if( rate >= 70 ) {
                        w = key;
                        break;
                    }
                }
                hModel.getColumn(col).setPreferredWidth( w );
            } else
                hModel.getColumn(col).setPreferredWidth( maxWidth );
        }
    }
}
