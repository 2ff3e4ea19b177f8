/*
 * End-to-end tests of the batch run against the example recipe and log. Each run writes output
 * files into the working directory, and read returns a file's lines and deletes the file, so one
 * run never sees another's output. The FTP tests start a fake server through startFtp and stop it
 * in finally. The class also checks the FTP driver's login cycle and its open file handles, and
 * tests summary editing directly through EditDefine.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import talvanor.EditDefine;
import talvanor.EditItemInfo;

// 出力ファイルはカレントディレクトリ（target）に作成される
class LogProcessorBatchTest {
	/**
	 * Uses the basedir property when set, otherwise the current directory.
	 */
	static final File example = new File(System.getProperty("basedir", "."), "example");

	static List<String> read(String fileName) throws Exception {
		List<String> lines = Files.readAllLines(Path.of(fileName));
		// Because the file is deleted after reading, each output can be read only once per run.
		Files.delete(Path.of(fileName));
		return lines;
	}

	// ポート21のFTPサーバ（loguser/logpass）にファイル（パス、内容の順）を置いて起動
	static FakeFtpServer startFtp(String... files) {
		FakeFtpServer server = new FakeFtpServer();
		server.setServerControlPort(21);
		server.addUserAccount(new UserAccount("loguser", "logpass", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		// Arguments alternate between path and content, two per file.
		for (int i = 0; i < files.length; i += 2) {
			fs.add(new FileEntry(files[i], files[i + 1]));
		}
		server.setFileSystem(fs);
		server.start();
		return server;
	}

	static void assertOutputs() throws Exception {
		List<String> req = read("app_req.txt");
		// Each layer's output gives a Head line of item names, then a Data line of values followed
		// by the matching log line.
		assertEquals("<LogProcessor:Head>,req_start,user", req.get(0));
		assertEquals("<LogProcessor:Data>,A1,alice", req.get(1));
		assertEquals("REQ A1 user=alice", req.get(2));
		assertEquals(14, req.size());
		List<String> sql = read("app_sql.txt");
		assertEquals("<LogProcessor:Head>,req_start,user,ms", sql.get(0));
		assertEquals(Arrays.asList("<LogProcessor:Data>,A2,bob,5", "SQL select time=5ms"), sql.subList(5, 7));
		// The summary counts 3 rows for alice with a total of 49, and 1 row for bob with 5.
		assertEquals(Arrays.asList("user,count,total", "alice,3,49", "bob,1,5"), read("app_sum.csv"));
	}

	@Test
	void batchWritesEachLayersOutput() throws Exception {
		new LogProcessorBatch(new String[] { "TalvanorFile=" + new File(example, "recipe.xml"),
				"LogFile=" + new File(example, "app.log"), "CharCode=UTF-8" });
		assertOutputs();
	}

	@Test
	void batchFetchesTheLogOverFtp() throws Exception {
		FakeFtpServer server = startFtp("/logs/app.log", Files.readString(new File(example, "app.log").toPath()));
		try {
			// The parameter file lines are host, user, password and the passive-mode flag.
			Path parm = Files.writeString(Path.of("ftp.txt"), "localhost\nloguser\nlogpass\nsetPassiveMode\n");
			new LogProcessorBatch(new String[] { "TalvanorFile=" + new File(example, "recipe.xml"),
					"LogFile=/logs/app.log", "CharCode=UTF-8", "FtpParm=" + parm });
			assertOutputs();

			// 受信できないログは報告して異常終了し、前回受信したログを処理しない
			Files.deleteIfExists(Path.of("missing_req.txt"));
			// The failing run ends its process with an exit code, so it runs in a separate JVM
			// with the same classpath; stdout is discarded and stderr is read for the message.
			Process batch = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"main.LogProcessorBatch", "TalvanorFile=" + new File(example, "recipe.xml"), "LogFile=/logs/missing.log",
					"CharCode=UTF-8", "FtpParm=" + parm).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			assertTrue(batch.waitFor(60, TimeUnit.SECONDS));
			assertEquals(255, batch.exitValue());
			assertTrue(new String(batch.getErrorStream().readAllBytes()).contains("指定ログファイルが見つからない"));
			assertFalse(Files.exists(Path.of("missing_req.txt")));
		} finally {
			server.stop();
		}
	}

	// 受信・送信したローカルファイルを開いたままにしない
	static boolean isOpen(Path file) throws Exception {
		// Lists this process's open descriptors under /proc/self/fd, so this works only on Linux,
		// and compares each link target with the file's absolute path.
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> file.toAbsolutePath().toString().equals(readLink(fd)));
		}
	}

	static String readLink(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception e) {
			// A descriptor that vanishes or cannot be read counts as no match.
			return "";
		}
	}

	// 同じドライバで再ログインでき、受信・送信のファイルは閉じる
	@Test
	void ftpDriverLogsInAgainAndClosesItsFiles() throws Exception {
		FakeFtpServer server = startFtp("/logs/app.log", "REQ A1\n");
		try {
			Path parm = Files.writeString(Path.of("ftp2.txt"), "localhost\nloguser\nlogpass\nsetPassiveMode\n");
			common.FtpDriver driver = new common.FtpDriver(parm.toString());
			// 0 is the expected result of a successful login.
			assertEquals(0, driver.login());
			Path local = Path.of("received.log");
			assertTrue(driver.receive("/logs/app.log", local.toString()));
			assertFalse(isOpen(local));
			assertTrue(driver.send("/logs/up.log", local.toFile()));
			assertFalse(isOpen(local));
			assertEquals("app.log", driver.getFileInfo("/logs/app.log").getName());
			driver.close();

			// A second login on the same driver after close must succeed, and it sees the file
			// uploaded earlier.
			assertEquals(0, driver.login());
			assertTrue(driver.getFileInfo("/logs/up.log") != null);
			driver.close();
		} finally {
			server.stop();
		}
	}

	@Test
	void summaryCountsOnlyTheRowsOfTheLayersItemFilter() throws Exception {
		Path recipe = Files.writeString(Path.of("filtered.xml"), Files.readString(new File(example, "recipe.xml").toPath())
				.replace("<edit>", "<edit><itemFilter name=\"ms\" compare=\">=\"><value>10</value></itemFilter>"));
		new LogProcessorBatch(new String[] { "TalvanorFile=" + recipe, "LogFile=" + new File(example, "app.log"), "CharCode=UTF-8" });
		assertEquals(Arrays.asList("user,count,total", "alice,2,42"), read("app_sum.csv"));
	}

	// サマリー編集：属性なし項目、負数のMax、一部非数値のSum
	@Test
	void summaryEditKeepsValuesOfEveryItem() {
		EditDefine edit = new EditDefine("sum", null);
		edit.addEditItemInfo(new EditItemInfo("user", "Key1", ""));
		edit.addEditItemInfo(new EditItemInfo("v", "", ""));
		edit.addEditItemInfo(new EditItemInfo("max", "Max", "v"));
		edit.addEditItemInfo(new EditItemInfo("sum", "Sum", "v"));
		ArrayList<LogData> logDatas = new ArrayList<LogData>();
		for (int i = 1; i <= 11; i++) {
			LogData data = new LogData(new ArrayList<String>(), 0, 0);
			data.addExtractItem("user", "u");
			// Rows 1 to 10 hold -1 to -10, and the eleventh row holds the non-numeric "x".
			data.addExtractItem("v", i == 11 ? "x" : String.format("%d", -i));
			logDatas.add(data);
		}

		LogData result = edit.createAppliedLogDatas(logDatas).get(0);

		// An item with no attribute ends up holding the text "null".
		assertEquals("null", result.extractMap.get("v").getValue());
		// The maximum of all-negative values is -1, so the maximum must not start from 0.
		assertEquals("-1", result.extractMap.get("max").getValue());
		// Sum skips the non-numeric "x": -(1 + 2 + … + 10) = -55.
		assertEquals("-55", result.extractMap.get("sum").getValue());
	}
}
