/*
 * Dialog with a wrapped message above right-aligned Cancel and OK buttons; either button hides it,
 * and afterwards the caller reads isApplied(), which is true only when OK was the last button
 * pressed.
 */
package common;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DialogOkCancel extends JDialog implements ActionListener {
	JTextArea messageText;
	Button cancelBtn;
	Button okBtn;
	/**
	 * Closing with the window box hides the dialog without touching this, so a fresh dialog
	 * reports false.
	 */
	boolean applied = false;
	int dispX = 400;
	int dispY = 200;
	
	//------------------------------------------
	// コンストラクタ
	//------------------------------------------
	public DialogOkCancel(JFrame owner, String title, boolean modal, String message) {
		super(owner, title, modal);

		// レイアウトマネージャーの設定
		setLayout(new FlowLayout());

		// ダイアログの位置とサイズを設定
		setBounds(200, 300, dispX, dispY);

		// 上部：メッセージ
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		add(panel1);

		// メッセージ文字列
		messageText = new JTextArea(message);
		// The height is fixed at 100 with no scrolling.
		messageText.setPreferredSize(new Dimension(dispX - 40, 100));
		messageText.setBackground(getBackground());
		messageText.setEditable(false);
		messageText.setLineWrap(true);
		panel1.add(messageText);
		
		// 下部：ボタン「Cancel」と「OK」を追加
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(panel2);
		cancelBtn = new Button("Cancel");
		cancelBtn.addActionListener(this);
		panel2.add(cancelBtn);
		okBtn = new Button("OK");
		okBtn.addActionListener(this);
		panel2.add(okBtn);
	}

	//------------------------------------------
	// ＯＫボタンクリックされたとき->true
	//------------------------------------------
	public boolean isApplied() {
		return applied;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String text = e.getActionCommand();
		// A java.awt.Button's action command defaults to its label, so these strings must match
		// the labels; any other command only hides the dialog.
		if (text.equals("Cancel")) {
			applied = false;
		} else if (text.equals("OK")) {
			applied = true;
		}
		// ダイアログを非表示（隠す）
		setVisible(false);
	}
}
