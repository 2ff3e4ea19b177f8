/*
 * Holds one matched range of log lines together with the text marks found in it. addMark appends
 * each mark in call order and, when the mark is flagged as an extract, also remembers its text as
 * the start or end value. The getters read marks back by index, so index 0 is the first mark
 * added.
 */
package talvanor;

import java.awt.Point;
import java.util.ArrayList;

/**
 * ログ中の１セグメント（行定義では１行）
 */
public class Segment {
	public int startLine;		// 開始行（0から）
	public int endLine;			// 終了行（この行を含む）
	public ArrayList<Point> scanPoints = new ArrayList<Point>();	// 行フィルターの一致位置（x:桁 y:長さ）

	private ArrayList<TextPosition> marks = new ArrayList<TextPosition>();	// マーク（キー集約では先頭がキー）
	private String startExtractString = null;	// 先頭テキストの抽出文字列
	private String endExtractString = null;		// 末尾テキストの抽出文字列

	public Segment(int startLine, int endLine) {
		this.startLine = startLine;
		this.endLine = endLine;
	}

	// 行定義用
	public Segment(int line, ArrayList<Point> scanPoints) {
		// A line-definition segment spans a single line, so its start and end are both that line;
		// the passed list replaces the default empty one.
		this(line, line);
		this.scanPoints = scanPoints;
	}

	/**
	 * マーク追加
	 * @param pos		マーク位置
	 * @param type		マーク種別 1:先頭 2:末尾
	 * @param isExtract	抽出項目とするか
	 */
	public void addMark(TextPosition pos, int type, boolean isExtract) {
		marks.add(pos);
		if (!isExtract) return;
		// A type other than 1 or 2 still adds the mark but sets neither string, and a later mark
		// of the same type overwrites the earlier text.
		if (type == 1) startExtractString = pos.text;
		if (type == 2) endExtractString = pos.text;
	}

	public void setMarks(ArrayList<TextPosition> marks) {
		// The list is assigned, not copied, so later changes through either reference affect both.
		this.marks = marks;
	}

	public int getMarksSize() {
		return marks.size();
	}

	public int getMarkLine(int i) {
		return marks.get(i).line;
	}

	public int getMarkCol(int i) {
		return marks.get(i).col;
	}

	public int getMarkLength(int i) {
		return marks.get(i).length;
	}

	public int getMarkColBold(int i) {
		return marks.get(i).colBold;
	}

	public int getMarkLengthBold(int i) {
		return marks.get(i).lengthBold;
	}

	public String getMarkText(int i) {
		return marks.get(i).text;
	}

	public String getStartExtractString() {
		return startExtractString;
	}

	public String getEndExtractString() {
		return endExtractString;
	}
}
