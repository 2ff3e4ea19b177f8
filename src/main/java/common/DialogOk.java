/*
 * Dialog showing a read-only, line-wrapped message above an OK button; pressing OK only hides it,
 * and with modal set to true, setVisible(true) blocks the caller until then.
 */
package common;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class DialogOk extends JDialog implements ActionListener {
	JTextArea messageText;
	Button okBtn;
	int dispX = 600;
	int dispY = 200;
	
	//------------------------------------------
	// コンストラクタ
	//------------------------------------------
	public DialogOk(JFrame owner, String title, boolean modal, String message) {
		super(owner, title, modal);

		// レイアウトマネージャーの設定
		setLayout(new FlowLayout());

		// ダイアログの位置とサイズを設定
		setBounds(100, 200, dispX, dispY);

		// メッセージ文字列
		messageText = new JTextArea(message);
		// The height is fixed and there is no scroll pane, so text beyond 100 pixels is not shown.
		messageText.setPreferredSize(new Dimension(dispX - 40, 100));
		messageText.setBackground(getBackground());
		messageText.setEditable(false);
		messageText.setLineWrap(true);
		add(messageText);
		
		// ボタン「OK」を追加
		okBtn = new Button("OK");
		// FlowLayout sets the button's bounds at layout time, so these values are replaced.
		okBtn.setBounds(180, 200, 40, 10);
		okBtn.addActionListener(this);
		add(okBtn);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ダイアログを非表示（隠す）
		setVisible(false);
	}
}
