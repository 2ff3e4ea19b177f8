/*
 * A caret that keeps itself and its selection visible whatever the focus: focusLost calls
 * focusGained instead of hiding them. The blink rate is set once at construction.
 */
package panel.sub;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

/**
 * 読取専用のログ表示ペイン用キャレット。
 * 検索ダイアログがフォーカスを持っている間も、キャレットと選択範囲を表示したままにする。
 */
public class VisibleCaret extends DefaultCaret {

	public VisibleCaret( int blinkRate ) {
		setBlinkRate( blinkRate );
	}

	// 読取専用でもキャレットを表示する
	@Override
	public void focusGained( FocusEvent e ) {
		setVisible( true );
		setSelectionVisible( true );
	}

	// フォーカスを失っても表示を続ける
	@Override
	public void focusLost( FocusEvent e ) {
		focusGained( e );
	}
}
