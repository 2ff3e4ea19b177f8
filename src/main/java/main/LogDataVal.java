/*
 * Wraps one extracted string and, when ParseNumeric accepts it, also stores numeric forms, filling
 * both the int and float fields so either getter works regardless of the parsed kind.
 */
package main;

import common.ParseNumeric;

public class LogDataVal {
	boolean numeric = false; // true=数字項目　false=文字項目
	boolean isFloat = false; // true=Float値  false=Interger値
	String value = "";       // 文字項目時の値
	int integerVal = 0;      // 数値項目Integer値
	float floatVal = 0;      // 数値項目Float値
	
	public LogDataVal(String value) {
		this.value = value;
		ParseNumeric pn = new ParseNumeric(value,1);
		if (pn.isNumeric()) {
			numeric = true;
			if(pn.isFloat()) {
				floatVal   = pn.getFloat();
				// The cast truncates toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2.
				integerVal = (int)pn.getFloat();
				isFloat = true;
			} else {
				integerVal = pn.getInteger();
				floatVal   = (float)pn.getInteger();
			}
		}
	}
	
	public boolean isNumeric() {
		return numeric;
	}

	public boolean isFloat() {
		return isFloat;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getInteger() {
		return integerVal;
	}
	
	public float getFloat() {
		return floatVal;
	}
	
	@Override
	public String toString() {
		String ans = "";
		if (isFloat) {
			// Floats print with four decimals, e.g. 1.5 as 1.5000.
			ans = String.format("%.4f",floatVal);
		} else if(numeric) {
			ans = String.format("%d",integerVal);
		} else {
			ans = value;
		}
		
		return ans;
	}
}
