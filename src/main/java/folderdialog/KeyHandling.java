/*
 * Key listener base class that turns key events into two overridable callbacks: one for the Enter
 * key and one for each typed character, which is passed on with the stored source object.
 */
package folderdialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KeyHandling implements KeyListener
{
	private Object source = null;
	private int oldKeyCode = 0;

	public KeyHandling()
	{
		source = null;
	}

	public KeyHandling(Object source)
	{
		this.source = source;
	}

	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();

		if (keyCode == KeyEvent.VK_ENTER)
		{
			// Auto-repeat of a held Enter key calls enterKeyPressed only once; oldKeyCode is
			// cleared on key release or when any other key is pressed.
			if (keyCode != oldKeyCode)
			{
				enterKeyPressed();
				oldKeyCode = keyCode;
			}
		}
		else
		{
			oldKeyCode = 0;
		}
	}

	public void keyTyped(KeyEvent e)
	{
        char c = e.getKeyChar();

        keyInputed(c, source);
	}

	public void keyReleased(KeyEvent e)
	{
		oldKeyCode = 0;
	}

	/**
	 * エンターキーが押されたときに処理される
	 */
	public void enterKeyPressed()
	{}

	/**
	 * 文字が入力されたときに処理される
	 */
	public void keyInputed(int keyCode, Object object)
	{}
}
