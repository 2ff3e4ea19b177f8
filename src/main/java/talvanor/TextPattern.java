/*
 * A start, end or key pattern for a segment definition. The constructor validates the scan range
 * and the pattern text against the shared mask characters; on failure the text stays empty, and
 * message and errorItemId name the input that failed. find runs a ScanPattern over one line and
 * turns the first hit into a TextPosition, leaving the line number for the caller to set.
 */
package talvanor;

import common.ScanPattern;

import function.Environment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * セグメント定義の先頭テキスト・末尾テキスト・キーのパターン
 */
public class TextPattern {
	private Environment env;		// 環境設定（マスク文字は画面から変更されるため共有）
	private int type = 0;			// 1:テキスト区切り 2:キー集約
	private String text = "";		// パターンテキスト
	private int start = 0;			// 走査開始桁（0は指定無し）
	private int end = 0;			// 走査終了桁（0は指定無し）

	private String message = "";
	/**
	 * One of itemText, itemStart or itemEnd when a check failed, and 0 when the pattern is valid.
	 */
	private int errorItemId = 0;

	public static final int itemText = 1;
	public static final int itemStart = 2;
	public static final int itemEnd = 3;

	public TextPattern(String text, String startStr, String endStr, int type, Environment env) {
		this.type = type;
		this.env = env;
		editWithCheck(text, startStr, endStr);
	}

	// XMLから作成
	public TextPattern(Element patternElm, int type, Environment env) {
		this(patternElm.getAttribute("text"), patternElm.getAttribute("start"),
				patternElm.getAttribute("end"), type, env);
	}

	// コピーコンストラクタ
	public TextPattern(TextPattern src) {
		// Only the pattern values are copied; message and errorItemId keep their defaults of empty
		// and 0.
		this.env = src.env;
		this.type = src.type;
		this.text = src.text;
		this.start = src.start;
		this.end = src.end;
	}

	private void editWithCheck(String textStr, String startStr, String endStr) {
		try {
			// A null or empty column means unset (0). For example, start "" with end "20" gives
			// start 0 and end 20, and passes the range check.
			start = (startStr == null || startStr.equals("")) ? 0 : Integer.parseInt(startStr);
		} catch (NumberFormatException e) {
			message = "走査開始位置が数字でない";
			errorItemId = itemStart;
			return;
		}
		try {
			end = (endStr == null || endStr.equals("")) ? 0 : Integer.parseInt(endStr);
		} catch (NumberFormatException e) {
			message = "走査終了位置が数字でない";
			errorItemId = itemEnd;
			return;
		}
		// The order is checked only when both columns are given: start 5 with end 5 fails, while
		// start 5 with end 0 passes.
		if (start != 0 && end != 0 && start >= end) {
			message = "走査開始・終了位置の指定に矛盾が有る";
			errorItemId = itemStart;
			return;
		}
		message = ScanPattern.checkPattern(textStr, env.maskChar1, env.maskChar2);
		if (!message.equals("")) {
			errorItemId = itemText;
			return;
		}
		// text is set only after every check passes.
		text = textStr;
	}

	/**
	 * １行からパターンを探す
	 * @param line	対象行
	 * @return 最初に一致した位置（行位置は呼び出し側で設定）。一致無しはnull
	 */
	public TextPosition find(String line) {
		// The scanner is rebuilt on each call from the current env masks, so a mask change takes
		// effect immediately.
		ScanPattern sp = new ScanPattern(line, text, start, end, env.maskChar1, env.maskChar2, true);
		if (!sp.getMessage().equals("") || !sp.isScan()) return null;
		// An extract pattern keeps only the masked part as its text, while other patterns keep the
		// whole matched string; in both cases the bold range comes from the masked part.
		String str = isExtractPattern() ? sp.getScanningMaskedString(0) : sp.getScanningString(0);
		return new TextPosition(0, sp.getScanningCol(0), sp.getScanningLen(0),
				sp.getScanningMaskedCol(0), sp.getScanningMaskedString(0).length(), str);
	}

	// 文字列マスクを含むパターンは抽出項目となる
	public boolean isExtractPattern() {
		// Only the first mask character makes a pattern an extract; the second does not.
		return text.indexOf(env.maskChar1) >= 0;
	}

	// XML登録
	public void addTextPatternXml(Element parentElm, Document doc, String tagName) {
		Element patternElm = doc.createElement(tagName);
		parentElm.appendChild(patternElm);
		patternElm.setAttribute("text", text);
		// Unset columns (0) are omitted, and an absent attribute reads back as an empty string,
		// which parses to 0 again.
		if (start > 0) patternElm.setAttribute("start", String.format("%d", start));
		if (end > 0) patternElm.setAttribute("end", String.format("%d", end));
	}

	public boolean isEquals(TextPattern pattern) {
		if (pattern == null) return false;
		// type and env are not compared.
		return text.equals(pattern.text) && start == pattern.start && end == pattern.end;
	}

	public String getText() {
		return text;
	}

	// マスク文字変更
	public void changeMaskChar(char mask1, char mask2) {
		text = env.changeMaskChar(text, mask1, mask2);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getMessage() {
		return message;
	}

	public int getErrorItemId() {
		return errorItemId;
	}

	// 生成後は変更されない（差し替えはSegmentDefineが変更として扱う）
	public boolean isApplied() {
		return false;
	}

	public void resetApplied() {
	}

	@Override
	public String toString() {
		return String.format("text=%s start=%d end=%d type=%d \n", text, start, end, type);
	}
}
