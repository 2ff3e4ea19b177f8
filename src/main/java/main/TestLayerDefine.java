/*
 * Manual check that prints results for an in-loop ArrayList removal, a negative String.format, an
 * HTML escape round trip, a ScanPattern search and ParseNumeric with second argument 1 to 3;
 * nothing is asserted, so results must be read from the console.
 */
package main;

import common.ParseNumeric;
import common.ScanPattern;

import html.ConvertMarkup;

import java.util.ArrayList;

// 簡易動作確認クラス
public class TestLayerDefine {
	public static void main(String[] args) {
		System.out.println("ArrayListテスト ");
		ArrayList<String> list = new ArrayList<String>();
		list.add("AAA");
		list.add("BBB");
		list.add("CCC");
		for(int i=0; i<list.size() ; i++) {
			if(list.get(i).equals("BBB")) {
				// Removing at i shifts CCC into slot 1, so the next get prints CCC and the loop
				// ends: output is AAA then CCC.
				list.remove(i);
			}
			System.out.println("  " + list.get(i));
		}
		
		System.out.println("String.formatテスト " + String.format("%d", -1));
		
		String normalStr = "  <head><body> % & ";
		String markupStr = ConvertMarkup.convertMarkup(normalStr);
		// Spaces, < and > become entities and come back; % is not in charMap and passes through
		// unchanged.
		String normalStr2 = ConvertMarkup.convertNormal(markupStr);
		System.out.println("Orignal=" + normalStr + "<<");
		System.out.println("markup =" + markupStr + "<<");
		System.out.println("normal =" + normalStr2 + "<<"); // Markup=基本文字に戻した
		
		String pattern = "ABC^:^:^";
		System.out.println("ScanPattern test ==================");
		System.out.println("0....+....1....+....2....+....3....+....4....+....5....+....6  " + "pattern=" + pattern);
		String src = "  ABC12:05:06DEF  ABC120506DEF  AABC12:10:20DEF  ABC12DEG";
		System.out.println(src);
		ScanPattern sp = new ScanPattern(src,pattern,0,src.length(),'^','_',true);
		String error = sp.getMessage();
		if(!error.equals("")) {
			System.out.println(error);
		}
		System.out.println(sp.toString());
		
		String temp[] = {"1.23","ABC123DEF","ABC-123DEF","ABC-1.2D4F","ABC+1.23+DEF","ABC1,234DEF"};
		for(int i=0; i<temp.length; i++) {
			for(int reg = 1; reg <= 3; reg++) {
				ParseNumeric pn = new ParseNumeric(temp[i],reg);
				// Inputs that parse as neither float nor numeric print nothing.
				if(pn.isFloat()) {
					System.out.printf("Regulation=%d %s   Float=%.2f \n",reg,temp[i],pn.getFloat());
				} else if ((pn.isNumeric())){
					System.out.printf("Regulation=%d %s Integer=%d \n",reg,temp[i],pn.getInteger());
				}
			}
		}
	}
}
