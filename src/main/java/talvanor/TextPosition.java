package talvanor;

/**
 * ログ中で見つかったテキストの位置と内容
 */
public class TextPosition {
	public int line;			// 行位置
	public int col;				// 桁位置
	public int length;			// 長さ
	public int colBold;			// 太字部分の桁位置（負数は太字部分無し）
	public int lengthBold;		// 太字部分の長さ
	public String text;			// テキスト

	public TextPosition(int line, int col, int length, int colBold, int lengthBold, String text) {
		this.line = line;
		this.col = col;
		this.length = length;
		this.colBold = colBold;
		this.lengthBold = lengthBold;
		this.text = text;
	}

	// コピーコンストラクタ
	public TextPosition(TextPosition pos) {
		// Field-by-field copy; the text String is shared, and String cannot change.
		this(pos.line, pos.col, pos.length, pos.colBold, pos.lengthBold, pos.text);
	}
}
