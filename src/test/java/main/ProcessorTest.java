/*
 * Drives the Processor main window along the same Swing paths a user takes. Menu commands are
 * posted as ActionEvents on the event dispatch thread, and dialogs, file dialogs and tables are
 * then found by polling the open windows and walking their component trees. Helpers such as start,
 * newRecipe, openExample and newLayer build up a window state step by step, and each test then
 * checks labels, table cells, text colours or files written under the working directory. The
 * shared processor field is set by start, so any helper that uses menu, tab or logView needs start
 * to have run first.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;

import common.DialogOkCancel;

import panel.LayerPanel;
import panel.SegmentPanel;
import panel.sub.EditItemPanel;
import panel.sub.ExtractPanel;
import panel.sub.ItemFilterPanel;
import panel.sub.LineFilterPanel;
import panel.sub.OutputPanel;

// メニュー操作を画面と同じ経路で行う（Xvfb等のXディスプレイ上で実行）。カレントディレクトリはtarget
class ProcessorTest {
	/**
	 * One request block: a REQ line carrying user=alice, an SQL line with time=12ms and an END
	 * line. Tests wait for "user=alice" in the log view as the sign that this text was read.
	 */
	static final String log = "REQ A1 user=alice\nSQL select time=12ms\nEND\n";
	/**
	 * Assigned on the EDT by start and read by menu, logView, tab and the tests.
	 */
	Processor processor;

	@AfterEach
	void close() {
		// Dispose every window, dialogs left open by a failed step included, so that waitWindow in
		// the next test cannot match a stale window.
		for (Window w : Window.getWindows()) w.dispose();
	}

	// ---- 画面操作の補助 ----
	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait holds the test thread until the runnable has finished on the EDT, so the
		// following assertions see its effects. An exception thrown inside reaches the test
		// wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	void menu(String command) {
		// Posted with invokeLater and not awaited. A command that shows a modal dialog would
		// otherwise hold this thread until the dialog closed, and the dialog could never be
		// operated. Callers find the resulting dialog afterwards with dialog or waitWindow.
		SwingUtilities.invokeLater(() -> processor.actionPerformed(new ActionEvent(processor, ActionEvent.ACTION_PERFORMED, command)));
	}

	static Window waitWindow(Predicate<Window> p) throws Exception {
		// Up to 100 rounds with 100 ms pauses, about ten seconds. Returns the first showing window
		// that the predicate accepts.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && p.test(w)) return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("window not shown");
	}

	static JDialog dialog(String title) throws Exception {
		// Matches on the exact title. The predicate accepts only JDialog instances, so the cast
		// succeeds.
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
		// Clicks the first button whose text equals text. Because the click runs inside
		// invokeAndWait, this returns only after the button's action has returned.
		onEdt(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	// メンバーダイアログで名前の行をダブルクリック
	static void doubleClick(JDialog md, String name) throws Exception {
		clickMember(md, name, 2);
	}

	static void clickMember(JDialog md, String name, int clicks) throws Exception {
		// The member dialog's first JTable is the file listing.
		JTable table = find(md, JTable.class, t -> true);
		// Up to 50 tries 100 ms apart, since the listing can fill in after the dialog is already
		// showing.
		for (int i = 0; i < 50; i++) {
			// A one-element array lets the EDT lambda hand the found row back to this thread.
			int[] row = { -1 };
			onEdt(() -> {
				for (int r = 0; r < table.getRowCount(); r++) {
					// Each column-0 cell is a Container holding a JLabel with the entry name. If
					// several rows match, the last one is kept.
					if (find((Container)table.getValueAt(r, 0), JLabel.class, l -> name.equals(l.getText())) != null) row[0] = r;
				}
				if (row[0] < 0) return;
				table.setRowSelectionInterval(row[0], row[0]);
				// The synthetic click goes to x=5 and to a y inside the chosen row, computed as
				// row height times index plus 5; with row 2 and a height of 16 that is y=37.
				// clicks is the click count, with 2 for open and 1 for select only.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						5, table.getRowHeight() * row[0] + 5, clicks, false, MouseEvent.BUTTON1));
			});
			if (row[0] >= 0) return;
			Thread.sleep(100);
		}
		// Reached after about five seconds without the name in the listing.
		fail(name + " not listed");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// The condition is evaluated on the test thread, not on the EDT. The final assertTrue
		// turns a timeout of about ten seconds into a test failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	String logView() {
		// Looks for the JTextPane named "seg#log", which is the log view of the layer called seg.
		// It returns "" when that pane is missing, so waitFor keeps polling.
		JTextPane pane = find(processor, JTextPane.class, t -> "seg#log".equals(t.getName()));
		return pane == null ? "" : pane.getText();
	}

	// ウィンドウの×で閉じる
	static void close(Window w) throws Exception {
		// Sends WINDOW_CLOSING, as the title-bar close button does, so the window's own close
		// handling runs rather than a plain dispose.
		onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	// ファイルダイアログでフォルダとファイル名を選ぶ
	static void chooseFile(Path dir, String name) throws Exception {
		// Sets the directory, with a trailing separator, and the file name, then hides the dialog
		// so that the code that showed it carries on with this choice.
		FileDialog fd = (FileDialog)waitWindow(w -> w instanceof FileDialog);
		onEdt(() -> {
			fd.setDirectory(dir.toAbsolutePath() + File.separator);
			fd.setFile(name);
			fd.setVisible(false);
		});
	}

	// パネルの表の先頭行を選んで「変更」を押し、開いたダイアログを返す
	static JDialog changeFirstRow(Container panel, String title) throws Exception {
		// Row 0 is selected first so that the "変更" button acts on it.
		onEdt(() -> find(panel, JTable.class, t -> true).setRowSelectionInterval(0, 0));
		click(panel, "変更");
		return dialog(title);
	}

	void start(String... args) throws Exception {
		onEdt(() -> {
			processor = new Processor(args);
			processor.setVisible(true);
		});
	}

	// 例のレシピ（req→sql→sum）を読み、そのログを点を含むフォルダ guitest/logs.d から読む
	void openExample() throws Exception {
		// The example folder holds recipe.xml (req→sql→sum) and app.log.
		openExample(LogProcessorBatchTest.example.toPath());
	}

	void openExample(Path recipeDir) throws Exception {
		// The folder name contains a dot, so the member dialog must treat "logs.d" as a folder and
		// not as a file.
		Path dir = Files.createDirectories(Path.of("guitest/logs.d"));
		Files.copy(new File(LogProcessorBatchTest.example, "app.log").toPath(), dir.resolve("app.log"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		start("CharCode=UTF-8");
		menu("レシピ読込..");
		// The menu action was only posted, so chooseFile first waits for the FileDialog to appear.
		chooseFile(recipeDir, "recipe.xml");
		menu("Logﾌｧｲﾙ読込");
		JDialog md = dialog("ログファイルの読込");
		// The member dialog starts in the working directory (target), so this descends into
		// guitest, then logs.d, then opens app.log.
		doubleClick(md, "guitest");
		doubleClick(md, "logs.d");
		doubleClick(md, "app.log");
		// Waits until the sql tab exists and shows the label "app_sql.txt", which is taken as the
		// sign that both the recipe and the log are in place.
		waitFor(() -> tab("sql") != null && find(tab("sql"), JLabel.class, l -> "app_sql.txt".equals(l.getText())) != null);
	}

	LayerPanel tab(String name) {
		// Layer tabs are found through the layer name, not through the tab title.
		return find(processor, LayerPanel.class, p -> name.equals(p.getLayerName()));
	}

	static Color color(JTextPane pane, int pos) {
		// Foreground colour of the character element at pos, used to tell lines a filter takes
		// from greyed ones.
		return StyleConstants.getForeground(pane.getStyledDocument().getCharacterElement(pos).getAttributes());
	}

	// 新規レシピ層（親 "" はルート）
	void newLayer(String name, String parent, String type) throws Exception {
		menu("新規レシピ層");
		JDialog layerDialog = dialog("レシピ定義層設定");
		onEdt(() -> {
			// The first text field holds the layer name and the first combo box the parent; an
			// empty parent "" selects the root.
			find(layerDialog, JTextField.class, t -> true).setText(name);
			find(layerDialog, JComboBox.class, c -> true).setSelectedItem(parent);
		});
		// type is the label of the layer-type button, for example "セグメント定義".
		click(layerDialog, type);
		click(layerDialog, "設定");
		waitFor(() -> tab(name) != null);
	}

	// 新規レシピ（Segment層「seg」）
	void newRecipe(String... args) throws Exception {
		start(args);
		menu("新規レシピ");
		// Accepts the basic information dialog unchanged.
		click(dialog("レシピ基本情報設定"), "設定");
		JDialog layerDialog = dialog("レシピ定義層設定");
		onEdt(() -> find(layerDialog, JTextField.class, t -> true).setText("seg"));
		click(layerDialog, "セグメント定義");
		click(layerDialog, "設定");
		// The status label "新規レシピ作成" marks that the new recipe with its Segment layer seg is
		// ready.
		waitFor(() -> find(processor, JLabel.class, l -> "新規レシピ作成".equals(l.getText())) != null);
	}

	@Test
	void saveAfterNewRecipeGoesToTheFolderOfTheLogReadTwoLevelsDown() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/a/b"));
		Files.writeString(dir.resolve("deep.log"), log);
		// Deleted up front so that the later wait proves this run wrote the file.
		Files.deleteIfExists(dir.resolve("無題.xml"));
		newRecipe("CharCode=UTF-8");

		menu("Logﾌｧｲﾙ読込");
		JDialog md = dialog("ログファイルの読込");
		doubleClick(md, "guitest");
		doubleClick(md, "a");
		// Going up with ".." and back into a checks that the listing returns to the same place
		// before descending to b.
		doubleClick(md, "..");
		doubleClick(md, "a");
		doubleClick(md, "b");
		doubleClick(md, "deep.log");
		waitFor(() -> logView().contains("user=alice"));

		menu("レシピ保存");
		// The new recipe has no file yet, so "レシピ保存" writes it as "無題.xml" into guitest/a/b, the
		// folder of the log just read.
		waitFor(() -> Files.exists(dir.resolve("無題.xml")));
	}

	@Test
	void saveAsWritesIntoTheChosenFolder() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/saveas"));
		Files.deleteIfExists(dir.resolve("saved.xml"));
		newRecipe();

		menu("レシピ別名保存..");
		chooseFile(dir, "saved.xml");
		waitFor(() -> Files.exists(dir.resolve("saved.xml")));
	}

	// 別名保存はレシピが有る時だけ。親が行定義の層に選べないタイプは設定できない。新規レシピの取消は開いたレシピのまま
	@Test
	void recipeMenusKeepTheOpenRecipeConsistent() throws Exception {
		start();
		// Menu 0's items live in its popup menu, which find can search as a container.
		JMenuItem saveAs = find(processor.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, m -> "レシピ別名保存..".equals(m.getText()));
		// "レシピ別名保存.." is disabled while no recipe is open.
		assertFalse(saveAs.isEnabled());
		menu("レシピ読込..");
		chooseFile(LogProcessorBatchTest.example.toPath(), "recipe.xml");
		// sum is the last layer of the example chain; the item becomes enabled once the recipe is
		// loaded.
		waitFor(() -> tab("sum") != null && saveAs.isEnabled());

		menu("新規レシピ層");
		JDialog layerDialog = dialog("レシピ定義層設定");
		onEdt(() -> find(layerDialog, JTextField.class, t -> true).setText("x"));
		click(layerDialog, "セグメント定義");
		// A segment definition is not allowed under the line layer sql.
		onEdt(() -> find(layerDialog, JComboBox.class, c -> true).setSelectedItem("sql"));
		click(layerDialog, "設定");
		// The dialog stays open and shows the label "タイプが指定されていない" instead of adding the layer.
		assertTrue(layerDialog.isShowing());
		assertTrue(find(layerDialog, JLabel.class, l -> "タイプが指定されていない".equals(l.getText())) != null);
		click(layerDialog, "キャンセル");

		menu("新規レシピ");
		// Cancelling the new-recipe dialog must leave the loaded recipe open, which the save-as
		// below checks through the sum layer in the written file.
		click(dialog("レシピ基本情報設定"), "キャンセル");
		Path dir = Files.createDirectories(Path.of("guitest/cancel"));
		Files.deleteIfExists(dir.resolve("kept.xml"));
		menu("レシピ別名保存..");
		chooseFile(dir, "kept.xml");
		waitFor(() -> find(processor, JLabel.class, l -> "レシピファイルを別名で保存しました".equals(l.getText())) != null);
		assertTrue(Files.readString(dir.resolve("kept.xml")).contains("name=\"sum\""));
	}

	// テキスト区切のSegmentタブも表示し直せる
	@Test
	void textBreakSegmentTabRedraws() throws Exception {
		newRecipe();
		SegmentPanel seg = find(tab("seg"), SegmentPanel.class, p -> true);
		// Redrawing the text-break Segment tab on the EDT must finish without throwing.
		onEdt(() -> seg.editTalvanor());
	}

	// セグメントの無いタブで前を検索しても先頭に到達となる
	@Test
	void findPrevOnATabWithoutSegments() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/nomatch"));
		// Replaces the "REQ ^" first pattern with one that matches nothing, so the sql tab ends up
		// with no segments.
		Files.writeString(dir.resolve("recipe.xml"), Files.readString(new File(LogProcessorBatchTest.example, "recipe.xml").toPath()).replace("REQ ^", "NOMATCH ^"));
		openExample(dir);
		onEdt(() -> find(processor, JTabbedPane.class, t -> true).setSelectedComponent(tab("sql")));
		menu("検索..");
		JDialog fd = dialog("検索");
		onEdt(() -> find(fd, JTextField.class, t -> true).setText("REQ"));
		click(fd, "前を検索");
		// Searching backwards with no segment to search ends at the label "先頭に到達".
		assertTrue(find(fd, JLabel.class, l -> "先頭に到達".equals(l.getText())) != null);
	}

	@Test
	void twoRemoteReadsBothBrowseAndLoad() throws Exception {
		// Serves /logs/app.log and /logs/sub/deep.log; deep.log says carol instead of alice, so
		// the log view shows which file was loaded.
		FakeFtpServer server = LogProcessorBatchTest.startFtp("/logs/app.log", log, "/logs/sub/deep.log", log.replace("alice", "carol"));
		try {
			// Connection parameters, one per line, ending with a cd into /logs. The file is
			// written to the working directory.
			Path parm = Files.writeString(Path.of("ftpgui.txt"), "localhost\nloguser\nlogpass\nsetPassiveMode\ncd /logs\n");
			newRecipe("CharCode=UTF-8", "FtpParm=" + parm);

			menu("Logﾌｧｲﾙ読込");
			// With FtpParm set, the member dialog lists the remote /logs folder.
			doubleClick(dialog("ログファイルの読込"), "app.log");
			waitFor(() -> logView().contains("user=alice"));

			menu("Logﾌｧｲﾙ読込");
			JDialog md = dialog("ログファイルの読込");
			doubleClick(md, "sub");
			doubleClick(md, "deep.log");
			waitFor(() -> logView().contains("user=carol"));

			menu("Logﾌｧｲﾙ読込");		// サブフォルダから上に戻れる
			JDialog md2 = dialog("ログファイルの読込");
			doubleClick(md2, "..");
			doubleClick(md2, "app.log");
			waitFor(() -> logView().contains("user=alice"));
		} finally {
			// Stopped in finally so that a failed step does not leave the server running.
			server.stop();
		}
	}

	// 行タブ：セグメントをまたぐ検索（次はセグメントの先頭から、前は最後から）
	@Test
	void findNextAndPrevContinueIntoOtherSegments() throws Exception {
		openExample();
		onEdt(() -> find(processor, JTabbedPane.class, t -> true).setSelectedComponent(tab("sql")));
		menu("検索..");
		JDialog fd = dialog("検索");
		onEdt(() -> find(fd, JTextField.class, t -> true).setText("REQ"));
		// Searching from the top finds the first REQ and sets the dialog's message label to "検出".
		click(fd, "先頭から検索");
		// The label is fetched once, so the next assertions read the same component after later
		// searches.
		JLabel message = find(fd, JLabel.class, l -> "検出".equals(l.getText()));
		// The next match lies in another segment, so "次を検索" must carry on from that segment's
		// first line.
		click(fd, "次を検索");
		assertEquals("検出", message.getText());
		onEdt(() -> find(fd, JTextField.class, t -> true).setText("SQL"));
		click(fd, "最後から検索");
		// Searching backwards from the last SQL must carry on from the end of the previous
		// segment.
		click(fd, "前を検索");
		assertEquals("検出", message.getText());
	}

	// 行タブ：変更の誤りを×で取り消してもフィルターは元のまま。設定すると行タブ自身の表示が変わる
	@Test
	void lineFilterChangeClosedWithXKeepsTheFilterAndSettingRedrawsTheLineTab() throws Exception {
		openExample();
		LayerPanel sql = tab("sql");
		JTextPane pane = find(sql, JTextPane.class, t -> "sql#log".equals(t.getName()));
		waitFor(() -> Const.textColorGray.equals(color(pane, 0)));		// "REQ A1 user=alice" は対象外
		LineFilterPanel filters = find(sql, LineFilterPanel.class, p -> true);
		JDialog d = changeFirstRow(filters, "行フィルター設定（変更）");
		onEdt(() -> find(d, JTextField.class, t -> true).setText("x"));
		click(d, "設定");
		// The dialog is closed with the close button after "設定", which must leave the stored
		// filter as it was.
		close(d);

		click(filters, "変更");
		JDialog d2 = dialog("行フィルター設定（変更）");
		// The reopened dialog still shows "SQL" as the first value.
		assertEquals("SQL", find(d2, JTable.class, t -> true).getValueAt(0, 0));
		onEdt(() -> find(d2, JCheckBox.class, c -> true).setSelected(false));
		click(d2, "設定");
		waitFor(() -> Const.textColor.equals(color(pane, 0)));
	}

	// 編集タブ：親に後から足した項目を選べる、項目フィルターで件数が変わる、キャンセルは読まない、行の無いログで表が空になる
	@Test
	void editTabFollowsFiltersParentItemsAndLogs() throws Exception {
		openExample();
		LayerPanel sum = tab("sum");
		// The label that reads "4/4" is kept and read again after the item filter is added.
		JLabel count = find(sum, JLabel.class, l -> "4/4".equals(l.getText()));
		click(find(tab("sql"), ExtractPanel.class, p -> true), "追加");
		JDialog ed = dialog("抽出項目定義（追加）");
		onEdt(() -> {
			find(ed, JTextField.class, t -> true).setText("op");
			find(ed, JComboBox.class, c -> true).setSelectedIndex(1);
			// The name goes into the first text field. After the type in index 1 is chosen, the
			// pattern goes into the first field that is empty and enabled.
			find(ed, JTextField.class, t -> t.getText().equals("") && t.isEnabled()).setText("SQL ^ time");
		});
		click(ed, "設定");
		EditItemPanel editItems = find(sum, EditItemPanel.class, p -> true);
		// Posted with invokeLater, so the test does not wait for the button's action, and the add
		// dialog is then found by its title.
		SwingUtilities.invokeLater(() -> find(editItems, AbstractButton.class, b -> "追加".equals(b.getText())).doClick());
		JDialog id = dialog("編集項目設定（追加）");
		// The new sql item "op" is offered at index 4 of the item list, after the items that were
		// already there.
		assertEquals("op", find(id, JComboBox.class, c -> true).getItemAt(4));
		close(id);		// ×の後も設定ダイアログを開ける
		onEdt(() -> find(editItems, JTable.class, t -> true).setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(() -> find(editItems, AbstractButton.class, b -> "変更".equals(b.getText())).doClick());
		JDialog ud = dialog("編集項目設定（変更）");
		// Row 0 of the edit items refers to user.
		assertEquals("user", find(ud, JComboBox.class, c -> true).getSelectedItem());
		close(ud);

		ItemFilterPanel itemFilters = find(sum, ItemFilterPanel.class, p -> true);
		click(itemFilters, "OR追加");
		JDialog fd = dialog("項目フィルター定義（OR追加）");
		onEdt(() -> {
			find(fd, JComboBox.class, c -> true).setSelectedItem("ms");
			// The operator combo box is picked out as the one with seven entries.
			find(fd, JComboBox.class, c -> c.getItemCount() == 7).setSelectedItem(">=");
			((DefaultTableModel)find(fd, JTable.class, t -> true).getModel()).addRow(new String[] { "10" });
		});
		click(fd, "設定");
		// The filter ms >= 10 leaves 2 of the 4 rows.
		waitFor(() -> "2/4".equals(count.getText()));
		click(find(sum, OutputPanel.class, p -> true), "表示");		// 出力結果は項目フィルター適用済みの行
		// The output view shows the filtered rows and reads "1/1".
		assertTrue(find(dialog("出力結果表示"), JLabel.class, l -> "1/1".equals(l.getText())) != null);

		// A log with a REQ block but no SQL line.
		Files.writeString(Path.of("guitest/logs.d/nosql.log"), "REQ A9 user=zed\nEND\n");
		JTable table = find(sum, JTable.class, t -> "dataTable".equals(t.getName()));
		menu("Logﾌｧｲﾙ読込");
		JDialog md = dialog("ログファイルの読込");
		clickMember(md, "nosql.log", 1);
		click(md, "キャンセル");
		// Running an empty runnable lets any work queued by the cancel finish before the rows are
		// counted, which must still be 4.
		onEdt(() -> {});
		assertEquals(4, table.getRowCount());
		menu("Logﾌｧｲﾙ読込");
		doubleClick(dialog("ログファイルの読込"), "nosql.log");
		// Once nosql.log is loaded, sum has no rows left.
		waitFor(() -> table.getRowCount() == 0);
	}

	// 集計の子の編集層は、集計が非表示(Ommit)にした項目を受け取らず、行は実際の値になる
	@Test
	void editChildOfASummaryTakesOnlyTheItemsItHandsOn() throws Exception {
		Path dir = Files.createDirectories(Path.of("guitest/ommit"));
		// Puts an ms edit item marked Ommit before count in the sum layer.
		Files.writeString(dir.resolve("recipe.xml"), Files.readString(new File(LogProcessorBatchTest.example, "recipe.xml").toPath())
				.replace("<editItem name=\"count\"", "<editItem name=\"ms\" attribute=\"Ommit\" targetItemName=\"\"/><editItem name=\"count\""));
		openExample(dir);
		newLayer("top", "sum", "出力編集定義");
		// The new child top receives three edit items, without the hidden ms.
		assertEquals(3, find(find(tab("top"), EditItemPanel.class, p -> true), JTable.class, t -> true).getRowCount());
		click(find(tab("top"), OutputPanel.class, p -> true), "表示");
		JTable rows = find(dialog("出力結果表示"), JTable.class, t -> "dataTable".equals(t.getName()));
		// The first output row of top holds the values alice, 3 and 49 in its three columns.
		assertEquals(Arrays.asList("alice", "3", "49"), Arrays.asList(rows.getValueAt(0, 0), rows.getValueAt(0, 1), rows.getValueAt(0, 2)));
		assertEquals(3, rows.getColumnCount());
	}

	// ログ読込前のルートの新規レシピ層：出力ファイル名が無く、そのエラー表示も無い
	@Test
	void newRootLayerBeforeALogShowsNoOutputNameError() throws Exception {
		newRecipe();
		newLayer("seg2", "", "セグメント定義");
		// Flushes the EDT, then checks that no dialog titled "出力ファイル書込み" is showing.
		onEdt(() -> {});
		for (Window w : Window.getWindows()) {
			assertTrue(!w.isShowing() || !(w instanceof JDialog) || !"出力ファイル書込み".equals(((JDialog)w).getTitle()));
		}

		// 表示は読込エラーの表示で止まる
		RuntimeException[] thrown = { null };
		// Posted so that the error dialog opened by the click can be operated, with any
		// RuntimeException from the click captured in thrown.
		SwingUtilities.invokeLater(() -> {
			try {
				find(find(tab("seg2"), OutputPanel.class, p -> true), AbstractButton.class, b -> "表示".equals(b.getText())).doClick();
			} catch (RuntimeException e) {
				thrown[0] = e;
			}
		});
		JDialog error = dialog("ＣＳＶ書込み");
		assertTrue(find(error, JTextArea.class, t -> true).getText().startsWith("ログファイル読込エラー"));
		// Hiding the error dialog lets the click handler return.
		onEdt(() -> error.setVisible(false));
		// The second flush lets the posted runnable finish before thrown is read.
		onEdt(() -> {});
		assertEquals(null, thrown[0]);
	}

	// 抽出項目の変更：中で足した行フィルターは×で捨てられる。項目名の付替は項目フィルター一覧にも出る
	@Test
	void extractChangeKeepsLineFiltersUntilSetAndRenameShowsInTheItemFilterList() throws Exception {
		openExample();
		JDialog ed = changeFirstRow(find(tab("sql"), ExtractPanel.class, p -> true), "抽出項目定義（変更）");
		click(find(ed, LineFilterPanel.class, p -> true), "OR追加");
		JDialog ld = dialog("行フィルター設定（OR追加）");
		// Adds "update" as a line filter on the first sql extract from inside its change dialog.
		onEdt(() -> ((DefaultTableModel)find(ld, JTable.class, t -> true).getModel()).addRow(new String[] { "update" }));
		click(ld, "設定");
		close(ed);
		// Closing the change dialog with the close button drops that filter, leaving extract 0
		// with no line filters.
		assertEquals(0, tab("sql").getLayer().getLine().extracts.get(0).getLineFilters().size());

		LayerPanel req = tab("req");
		ItemFilterPanel itemFilters = find(req, ItemFilterPanel.class, p -> true);
		click(itemFilters, "OR追加");
		JDialog fd = dialog("項目フィルター定義（OR追加）");
		onEdt(() -> {
			find(fd, JComboBox.class, c -> true).setSelectedItem("user");
			((DefaultTableModel)find(fd, JTable.class, t -> true).getModel()).addRow(new String[] { "bob" });
		});
		// Adds the item filter user = bob on req.
		click(fd, "設定");
		JDialog rd = changeFirstRow(find(req, ExtractPanel.class, p -> true), "抽出項目定義（変更）");
		onEdt(() -> find(rd, JTextField.class, t -> true).setText("who"));
		click(rd, "設定");
		// Renaming the extract user to who shows in the item filter list as "who=bob".
		assertEquals("who=bob", find(itemFilters, JTable.class, t -> true).getValueAt(0, 1));
	}

	// 基本情報設定でマスク文字を変えると、レシピのパターンも変わり、結果も保存したレシピの読込も変わらない。保存でき、元に戻せる
	@Test
	void maskChangeCarriesIntoThePatternsAndTheSavedRecipe() throws Exception {
		openExample();
		menu("基本情報設定");
		JDialog bd = dialog("レシピ基本情報設定");
		// The mask-character field is the text field that currently holds "^".
		onEdt(() -> find(bd, JTextField.class, t -> "^".equals(t.getText())).setText("*"));
		// Posted because "設定" opens the confirmation dialog "マスク文字列変更確認".
		SwingUtilities.invokeLater(() -> find(bd, AbstractButton.class, b -> "設定".equals(b.getText())).doClick());
		DialogOkCancel confirm = (DialogOkCancel)dialog("マスク文字列変更確認");
		onEdt(() -> confirm.actionPerformed(new ActionEvent(confirm, ActionEvent.ACTION_PERFORMED, "OK")));
		onEdt(() -> {});
		// The req first pattern is rewritten from "REQ ^" to "REQ *".
		assertTrue(find(tab("req"), JTextField.class, t -> "REQ *".equals(t.getText())) != null);
		JTable table = find(tab("sum"), JTable.class, t -> "dataTable".equals(t.getName()));
		// Row 0 of sum still holds 12 in column 2, so the result is unchanged.
		assertEquals("12", table.getValueAt(0, 2));
		// "レシピ保存" is enabled, because the mask change counts as a recipe change.
		assertTrue(find(processor.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, m -> "レシピ保存".equals(m.getText())).isEnabled());

		Path dir = Files.createDirectories(Path.of("guitest/mask"));
		Files.deleteIfExists(dir.resolve("masked.xml"));
		menu("レシピ別名保存..");
		chooseFile(dir, "masked.xml");
		waitFor(() -> Files.exists(dir.resolve("masked.xml")));
		// The batch run on the saved recipe and the example log must give the same outputs that
		// LogProcessorBatchTest.assertOutputs expects.
		new LogProcessorBatch(new String[] { "TalvanorFile=" + dir.resolve("masked.xml"),
				"LogFile=" + new File(LogProcessorBatchTest.example, "app.log"), "CharCode=UTF-8" });
		LogProcessorBatchTest.assertOutputs();

		// A single undo step restores the pattern "REQ ^".
		menu("元に戻す");		// 基本情報設定も元に戻す一段
		waitFor(() -> tab("req") != null && find(tab("req"), JTextField.class, t -> "REQ ^".equals(t.getText())) != null);
	}
}
