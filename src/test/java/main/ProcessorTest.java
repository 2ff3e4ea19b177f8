package main;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;

// メニュー操作を画面と同じ経路で行う（Xvfb等のXディスプレイ上で実行）。カレントディレクトリはtarget
class ProcessorTest {
	static final String log = "REQ A1 user=alice\nSQL select time=12ms\nEND\n";
	Processor processor;

	@AfterEach
	void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	// ---- 画面操作の補助 ----
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	void menu(String command) {
		SwingUtilities.invokeLater(() -> processor.actionPerformed(new ActionEvent(processor, ActionEvent.ACTION_PERFORMED, command)));
	}

	static Window waitWindow(Predicate<Window> p) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && p.test(w)) return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("window not shown");
	}

	static JDialog dialog(String title) throws Exception {
		return (JDialog)waitWindow(w -> w instanceof JDialog && title.equals(((JDialog)w).getTitle()));
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test((T)child)) return (T)child;
			if (child instanceof Container) {
				T found = find((Container)child, type, p);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		onEdt(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	// メンバーダイアログで名前の行をダブルクリック
	static void doubleClick(JDialog md, String name) throws Exception {
		JTable table = find(md, JTable.class, t -> true);
		for (int i = 0; i < 50; i++) {
			int[] row = { -1 };
			onEdt(() -> {
				for (int r = 0; r < table.getRowCount(); r++) {
					if (find((Container)table.getValueAt(r, 0), JLabel.class, l -> name.equals(l.getText())) != null) row[0] = r;
				}
				if (row[0] < 0) return;
				table.setRowSelectionInterval(row[0], row[0]);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						5, table.getRowHeight() * row[0] + 5, 2, false, MouseEvent.BUTTON1));
			});
			if (row[0] >= 0) return;
			Thread.sleep(100);
		}
		fail(name + " not listed");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	String logView() {
		JTextPane pane = find(processor, JTextPane.class, t -> "seg#log".equals(t.getName()));
		return pane == null ? "" : pane.getText();
	}

	// 新規レシピ（Segment層「seg」）
	void newRecipe(String... args) throws Exception {
		onEdt(() -> {
			processor = new Processor(args);
			processor.setVisible(true);
		});
		menu("新規レシピ");
		click(dialog("レシピ基本情報設定"), "設定");
		JDialog layerDialog = dialog("レシピ定義層設定");
		onEdt(() -> find(layerDialog, JTextField.class, t -> true).setText("seg"));
		click(layerDialog, "セグメント定義");
		click(layerDialog, "設定");
		waitFor(() -> find(processor, JLabel.class, l -> "新規レシピ作成".equals(l.getText())) != null);
	}

	@Test
	void saveAfterNewRecipeGoesToTheFolderOfTheLogReadTwoLevelsDown() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/a/b"));
		Files.writeString(dir.resolve("deep.log"), log);
		Files.deleteIfExists(dir.resolve("無題.xml"));
		newRecipe("CharCode=UTF-8");

		menu("Logﾌｧｲﾙ読込");
		JDialog md = dialog("ログファイルの読込");
		doubleClick(md, "guitest");
		doubleClick(md, "a");
		doubleClick(md, "..");
		doubleClick(md, "a");
		doubleClick(md, "b");
		doubleClick(md, "deep.log");
		waitFor(() -> logView().contains("user=alice"));

		menu("レシピ保存");
		waitFor(() -> Files.exists(dir.resolve("無題.xml")));
	}

	@Test
	void saveAsWritesIntoTheChosenFolder() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/saveas"));
		Files.deleteIfExists(dir.resolve("saved.xml"));
		newRecipe();

		menu("レシピ別名保存..");
		FileDialog fd = (FileDialog)waitWindow(w -> w instanceof FileDialog);
		onEdt(() -> {
			fd.setDirectory(dir.toAbsolutePath() + File.separator);
			fd.setFile("saved.xml");
			fd.setVisible(false);
		});
		waitFor(() -> Files.exists(dir.resolve("saved.xml")));
	}

	@Test
	void twoRemoteReadsBothBrowseAndLoad() throws Exception {
		FakeFtpServer server = LogProcessorBatchTest.startFtp("/logs/app.log", log, "/logs/sub/deep.log", log.replace("alice", "carol"));
		try {
			Path parm = Files.writeString(Path.of("ftpgui.txt"), "localhost\nloguser\nlogpass\nsetPassiveMode\ncd /logs\n");
			newRecipe("CharCode=UTF-8", "FtpParm=" + parm);

			menu("Logﾌｧｲﾙ読込");
			doubleClick(dialog("ログファイルの読込"), "app.log");
			waitFor(() -> logView().contains("user=alice"));

			menu("Logﾌｧｲﾙ読込");
			JDialog md = dialog("ログファイルの読込");
			doubleClick(md, "sub");
			doubleClick(md, "deep.log");
			waitFor(() -> logView().contains("user=carol"));
		} finally {
			server.stop();
		}
	}
}
