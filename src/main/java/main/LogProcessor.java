/*
 * Starts the GUI tool: builds the Processor frame from the command-line arguments and shows it.
 */
package main;

import javax.swing.JFrame;

// 画面から起動するログ整形処理ツール
public class LogProcessor {
	
	public static void main(String[] args) {
		Processor processor = new Processor(args);
		processor.setVisible(true);
		processor.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}
}
