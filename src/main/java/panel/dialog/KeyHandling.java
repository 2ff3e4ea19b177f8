/*
 * Listens for keys on text components and forwards some of them to three hook methods, keyInputed,
 * enterKeyPressed and specialKeyPressed. These have empty bodies here, so only a subclass that
 * overrides them gets the calls. keyPressed picks the hook by modifiers and key code, and
 * oldKeyCode persists between events so that an auto-repeating Ctrl combination, function key or
 * Enter fires its hook once per press. A plain Tab is consumed and replaced in keyTyped with
 * spaces up to the next tab stop.
 */
package panel.dialog;

import common.ClassString;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * キーハンドリングクラス。
 * 
 *
 */
public class KeyHandling implements KeyListener {

	private Object source = null;
	/**
	 * Holds the code last passed to a hook by the Ctrl, function key or Enter branch; keyReleased
	 * and any other key reset it to 0.
	 */
	private int oldKeyCode = 0;		// 前回のキーコード
	
	/**
	 * キーハンドリングクラスコンストラクター
	 */
	public KeyHandling() {
		this.source = null;
	}

	/**
	 * キーハンドリングクラスコンストラクター
	 * 
	 * @param source 対象クラスのインスタンス
	 */
	public KeyHandling(Object source) {
		this.source = source;
	}
	
	/**
	 * キー装置からキーが押された。
	 * 
	 * @param e キーイベントクラス
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		
		char c = e.getKeyChar();
		int keyCode = e.getKeyCode();
		int mod = e.getModifiersEx();
		
		// Returns early, so Ctrl with Enter or a function key goes to specialKeyPressed; a key
		// code of 0 is skipped.
		if ((mod & InputEvent.CTRL_DOWN_MASK) != 0) {		// Ctrl キー併用
			if (keyCode > 0 && keyCode != oldKeyCode) {
				specialKeyPressed(mod, keyCode);
				oldKeyCode = keyCode;
			}
			return;
		} else if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F24) {		// ファンクションキー他
			if (keyCode != oldKeyCode) {
				specialKeyPressed(mod, keyCode);
				oldKeyCode = keyCode;
			}
		} else if (keyCode == KeyEvent.VK_ENTER) {
			if (keyCode != oldKeyCode) {
				enterKeyPressed(mod, keyCode);
				oldKeyCode = keyCode;
			}
		} else if (keyCode == KeyEvent.VK_END) {
			// End is not deduplicated, so every repeat reaches the hook, and it is consumed.
			specialKeyPressed(mod, keyCode);
			e.consume();
		} else if (c == '\t') {
			// Only consumes the press; the spaces are inserted in keyTyped.
			e.consume();
			oldKeyCode = 0;
		} else {
			oldKeyCode = 0;
		}
	}
	
	/**
	 * キー装置からバイト値が押された。
	 * 
	 * @param e キーイベントクラス
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		
		char c = e.getKeyChar();
		
		// Shift+Tab is left to the component, but every typed character, Tab included, still
		// reaches keyInputed.
		if (c == '\t' && !e.isShiftDown()) {
			tabProc(e);					// TAB処理
			e.consume();
		}
		keyInputed(e.getKeyChar(), source);
	}
	
	/**
	 * キー装置のキーが放された。
	 * 
	 * @param e キーイベントクラス
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		
		char c = e.getKeyChar();
		if (c == '\t') {
			e.consume();
		}
		oldKeyCode = 0;
	}
		
	/**
	 * TAB キー処理
	 * 
	 * @param e キーイベントクラス
	 */
	private void tabProc(KeyEvent e) 
	{
		final int[]	tabs = { 7, 11, 15, 19, 23, 27, 31, 35, 39, 43, 47, 51, 55, 59, 63, 67, 71 };

		// Requires the listener to be attached to a JTextComponent, otherwise the cast throws.
		JTextComponent tc = (JTextComponent)e.getComponent();
		Document doc = tc.getDocument();
		int pos = tc.getCaretPosition();

		String wk = "";
		try {
			// Walks back from the caret to the previous newline to rebuild the text of the current
			// line before the caret; a BadLocationException prints the error and keeps the part
			// collected so far.
			for (int i=pos-1; i>=0; i--) {
				char c = doc.getText(i, 1).charAt(0);
				if (c == '\n') {
					break;
				}
				wk =  c + wk;
			}
		} catch (BadLocationException e2) {
			System.err.printf("%s %s", ClassString.get(), e2.toString());
		}
	
		int col = 0;
		if (wk.length() != 0) {
			col = MultiChar.getByteIndex(wk, wk.length() - 1);
		}
		
		int spaceCnt = 0;
	
		// Picks the first stop beyond col. For example, col 9 gives stop 11 and 2 spaces; at col
		// 71 or more no stop matches and nothing is inserted.
		for (int i=0; i<tabs.length; i++) {
			if (tabs[i] > col) {
				spaceCnt = tabs[i] - col;
				break;
			}
		}
		String spaces = "";
		for (int i=0; i<spaceCnt; i++) {
			spaces += ' ';
		}
	
		try {
			doc.insertString(pos, spaces, null);
		} catch (BadLocationException e3) {
			System.err.printf("%s %s", ClassString.get(), e3.toString());
		}
	}

	/**
	 * キー装置からバイト値（データ有効キー）が押された。
	 * 
	 * @param keyCode キーコード
	 * @param source 対象クラス 
	 */
	public void keyInputed(int keyCode, Object source) {
	}

	/**
	 * ENTER キー処理
	 * 
	 * @param mod キーイベント修飾子
	 * @param keyCode キーコード
	 */
	public void enterKeyPressed(int mod, int keyCode) {
	}
	
	/**
	 * 特殊キーが押された。
	 * 
	 * @param mod キーイベント修飾子（ペア2つの論理和INTEGER値、下の修飾子）
	 * @param keyCode キーコード（特殊キーの種類）
	 */
	public void specialKeyPressed(int mod, int keyCode) { 
	}
}
