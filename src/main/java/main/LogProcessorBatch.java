/*
 * Runs the log processing without a GUI: parses key=value arguments, loads the recipe file,
 * optionally downloads the log over FTP, reads every line in the chosen charset, then applies each
 * recipe layer in definition order to its parent's results. A second pass writes files for layers
 * whose output is enabled. Any failure prints a message and exits with -1.
 */
package main;

import common.FtpDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPFile;

import talvanor.TalvanorDefine;
import talvanor.TalvanorManager;

// バッチ処理ツール
public class LogProcessorBatch {
	private TalvanorManager rm;
	private ArrayList<String> datas = new ArrayList<>();
	/**
	 * Filled in definition order, so a layer's parent must be defined earlier or the lookup below
	 * returns null and the run exits.
	 */
	private HashMap<String,ArrayList<LogData>> logDatasMap = new HashMap<String,ArrayList<LogData>>(); // 各レシピ層の出力用データMap
	private String charCode = "SJIS"; // 入力データ文字コード
	private String talvanorFileName = "";
	private String logFileName = "";
	private String ftpParmFile = "";
	
	public static void main(String[] args) {
		// The constructor does all the work and exits on error, so reaching the next line means
		// success.
		new LogProcessorBatch(args);
		System.out.println("<LogProcessorBatch> 処理正常終了");
		System.exit(0);
	}

	public LogProcessorBatch(String[] args) {
		System.out.printf("<LogProcessorBatch> LogProcessorBatch Start Ver%s \n",Const.versionId);

		acceptArgs(args);
		
		rm = new TalvanorManager(talvanorFileName,false);
		String msg = rm.getMessage();
		if(!msg.equals("")) {
			System.err.println("<LogProcessorBatch> レシピファイル解読エラー!!  " + msg);
			System.exit(-1);
		}
		
		String lfName = "";
		if(ftpParmFile.equals("")) {
			lfName = logFileName;
		} else {
			msg = "";
			// The remote log is saved to the temporary path and the rest of the run reads that
			// local copy.
			lfName = Const.tempFileName;
			FtpDriver driver = new FtpDriver(ftpParmFile);
			try {
				// Login failure, a missing remote file, a failed receive or an exception each
				// leave a message in msg; the finally block closes the driver in every case.
				if(driver.login() < 0) {
					msg = "FTPログイン失敗 " + driver.getMessage();
					System.err.println(msg);
				} else {
					FTPFile file = driver.getFileInfo(logFileName);
					if (file == null) {
						msg = "指定ログファイルが見つからない";
					} else {
						if (!driver.receive(logFileName,lfName)) {
							msg = driver.getMessage();
							System.err.println(msg);
						}
					}
				}
			} catch (Exception e) {
				msg = e.toString();
				System.err.println(msg);
			} finally {
				driver.close();
			}
			if(!msg.equals("")) {
				System.err.println("<LogProcessorBatch> ログファイル受信エラー!! " + msg);
				System.exit(-1);
			}
		}
		
		try {
			File file = new File(lfName);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis,charCode);
			BufferedReader br = new BufferedReader(isr);
			String buff = "";
			while((buff = br.readLine()) != null) {
				datas.add(buff);
			}
			br.close();
		} catch (IOException  e) {
			System.err.println("ログファイル読込エラー!! " + e);
			System.exit(-1);
		} 
		
		LogData logData = new LogData(datas,0,datas.size()-1);
		ArrayList<LogData> rootLogDatas = new ArrayList<LogData>(); // データ構造は頭からパラントレシピ層
		rootLogDatas.add(logData);
		
		for(int i=0; i< rm.getSize(); i++) {
			TalvanorDefine rd = rm.getTalvanor(i);
			ArrayList<LogData> parentLogDatas = null;
			if(rd.getParentName().equals("")) {
				parentLogDatas = rootLogDatas;
			} else {
				parentLogDatas = logDatasMap.get(rd.getParentName());
				if(parentLogDatas == null) {
					System.err.printf("<LogProcessorBatch> 親レシピ名異常(レシピ層名=%s 親レシピ層名=%s) \n",
							rd.getName(), rd.getParentName());
					System.exit(-1);
				}
			}
			
			// 画面のDialog不要（Recipi層毎のパラメータ設定・Log加工実行）
			ArrayList<LogData> logDatas = null;
			// A type other than the three cases leaves logDatas null, which is stored and later
			// makes the output pass exit if that layer's output is enabled.
			switch(rd.getType()) {
			case TalvanorDefine.typeSegment: // セグメント
				logDatas = rd.getSegment().createAppliedLogDatas(parentLogDatas);
				break;
			case TalvanorDefine.typeLine: // ライン
				logDatas = rd.getLine().createAppliedLogDatas(parentLogDatas);
				break;
			case TalvanorDefine.typeEdit: // エディット
				logDatas = rd.getEdit().createAppliedLogDatas(parentLogDatas);
				break;
			}
			
			logDatasMap.put(rd.getName(), logDatas);
		}

		for(int i=0; i< rm.getSize(); i++) {
			TalvanorDefine rd = rm.getTalvanor(i);
			if(rd.getOutput().isCreate()) {
				ArrayList<LogData> logDatas = logDatasMap.get(rd.getName());
				if(logDatas == null) {
					System.err.printf("<LogProcessorBatch> レシピファイルのレシピ層名構成異常(レシピ層名=%s) \n",
							rd.getName());
					System.exit(-1);
				}
				
				String outFileName = editFileName(rd);
				int cnt = rd.getOutput().outputData(logDatas,outFileName,charCode);
				System.out.printf("<LogProcessorBatch> 結果ファイル出力(%s) %,d件 \n", outFileName ,cnt);
			}
		}
	}

	/**
	 * Builds the result name from the log's base name with its extension removed, e.g.
	 * LogFile=logs/app.log and a non-edit layer Err give app_Err.txt; a name with no dot is kept
	 * whole, and one with two or more dots, such as app.1.log, stops the run.
	 */
	private String editFileName(TalvanorDefine rd) {
		String lfName = "";
		if(ftpParmFile.equals("")) {
			Path logPath = new File(logFileName).toPath();
			lfName = logPath.getFileName().toString();
		} else {
			String[] array = logFileName.split("/");
			lfName = array[array.length - 1];
		}
		
		String ans = "";
		String fType = ".csv";
		if(rd.getType() != TalvanorDefine.typeEdit) { // エディット以外はテキスト出力
			fType = ".txt";
		}
		String wks[] = lfName.split("[.]"); // 拡張子で分離
		if(wks.length == 1 || wks.length == 2) {
			ans = wks[0] + "_" + rd.getName() + fType;
		} else {
			System.err.printf("<LogProcessorBatch:editFileName> ログファイル名拡張子除外時障害 ファイル名=%s \n", logFileName);
			System.exit(-1);
		}
		return ans;
	}

	// パラメータ引数の解析
	private void acceptArgs(String args[]) {
		for (int i = 0; i < args.length; i++) {
			// An argument without exactly one '=' is rejected, e.g. a=b=c splits into three parts
			// and Key= into one, because split drops trailing empty strings.
			String[] array = args[i].split("="); 
			if (array.length != 2) {
				System.err.printf("引数形式の誤り キーワード=値　の形式で指定(%s)\n",args[i]);
				System.exit(-1);
			}

			if (array[0].equals("CharCode")) {
				charCode = array[1];
				if (!charCode.equals("SJIS") && !charCode.equals("MS932") && !charCode.equals("UTF-8")) {
					System.err.printf("引数（文字コード）エラー 未対応の文字コード(%s)\n",args[i]);
					System.exit(-1);
				}
			} else if(array[0].equals("TalvanorFile")) {
				talvanorFileName = array[1];
			} else if (array[0].equals("LogFile")) {
				logFileName = array[1];
			} else if (array[0].equals("FtpParm")) {
				ftpParmFile = array[1];
			} else {
				System.out.printf("未定義の引数を発見 (%s)\n",args[i]);
			}
		}

		String msg = "";
		// Later checks overwrite msg, so only the last failing condition is reported, but any
		// failure exits.
		if(talvanorFileName.equals("")) {
			msg = "TalvanorFile引数未指定";
		}
		if(logFileName.equals("")) {
			msg = "LogFile引数未指定";
		}
		if(charCode.equals("SJIS") || charCode.equals("MS932") || charCode.equals("UTF-8")) {
		} else {
			msg = "未対応の文字コード(charCode)";
		}
		
		if(!msg.equals("")) {
			System.err.println(msg + " 異常終了");
			System.exit(-1);
		}
	}

}
