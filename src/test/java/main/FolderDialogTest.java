/*
 * Swing tests for the folder dialog and its filter panel, which need a display. Widgets are built
 * and driven on the event thread through invokeAndWait, and find locates the first component of a
 * given type through ProcessorTest.find. The FTP test reuses LogProcessorBatchTest.startFtp and
 * writes the site parameter file under the working directory before opening the dialog.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.DirectoryEntry;

import folderdialog.FolderDialog;
import folderdialog.PanelFilter;

// フォルダ選択ダイアログ（Xディスプレイ上、カレントディレクトリはtarget）
class FolderDialogTest {

	static <T extends Component> T find(Container c, Class<T> type) {
		return ProcessorTest.find(c, type, t -> true);
	}

	static FolderDialog open() throws Exception {
		// The one-element array lets the lambda running on the event thread hand the dialog back.
		FolderDialog[] dialog = { null };
		SwingUtilities.invokeAndWait(() -> dialog[0] = new FolderDialog(null, "フォルダ"));
		return dialog[0];
	}

	// 作業フォルダがツリーに無くても開き、読めないフォルダ（ここでは「\」区切りの子フォルダ）は報告する
	@Test
	void localTreeOpensAndReportsFoldersItCannotRead() throws Exception {
		FolderDialog dialog = open();
		JTree tree = find(dialog, JTree.class);
		// Selects rows 1 and then 2 in turn, then expects the error label somewhere in the dialog.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(2));
		assertTrue(ProcessorTest.find(dialog, JLabel.class, l -> "フォルダのファイルリスト取得時エラー発生".equals(l.getText())) != null);
		dialog.dispose();
	}

	// フィルターの色は入力した文字を含めて判定する（「*」のみは誤り、「*a」は正しい）
	@Test
	void filterColourJudgesTheTypedCharacter() throws Exception {
		JFrame frame = new JFrame();
		PanelFilter panel = new PanelFilter(400, 40);
		JTextField field = find(panel, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			field.setText("*");
			// The field starts red, as for the invalid "*", so turning black proves the colour was
			// judged again after typing.
			field.setForeground(Color.RED);
			field.requestFocus();
		});
		Robot robot = new Robot();
		// Waits up to 50 × 100 ms = 5 s for focus, because Robot key events go to the focus owner.
		for (int i = 0; i < 50 && !field.isFocusOwner(); i++) Thread.sleep(100);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		// waitForIdle lets the key events be posted, and the empty invokeAndWait ensures they have
		// been handled before the asserts.
		robot.waitForIdle();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("*a", field.getText());
		assertEquals(Color.BLACK, field.getForeground());
		frame.dispose();
	}

	// FTPサイトのツリー：開いたフォルダを選び直すと、増えたフォルダも表示される
	@Test
	void remoteTreeShowsFoldersAddedSinceTheFolderWasOpened() throws Exception {
		FakeFtpServer server = LogProcessorBatchTest.startFtp("/logs/a/app.log", "");
		try {
			// サイトの一覧は「.\FtpParm」フォルダ、パラメータは「.\FtpParm\サイト名」
			Files.writeString(Files.createDirectories(Path.of(".\\FtpParm")).resolve("site"), "");
			// The site file is created empty and then overwritten with the host, user, password
			// and passive-mode lines.
			Files.writeString(Path.of(".\\FtpParm\\site"), "localhost\nloguser\nlogpass\nsetPassiveMode\n");
			FolderDialog dialog = open();
			JTree tree = find(dialog, JTree.class);
			SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class).setSelectedItem("site"));
			SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
			assertEquals(3, tree.getRowCount());		// root, logs, a
			// A folder is added on the server after the first listing; clearing and reselecting
			// row 1 must list again, which adds one row.
			server.getFileSystem().add(new DirectoryEntry("/logs/b"));
			SwingUtilities.invokeAndWait(() -> {
				tree.clearSelection();
				tree.setSelectionRow(1);
			});
			assertEquals(4, tree.getRowCount());
			dialog.dispose();
		} finally {
			server.stop();
		}
	}
}
