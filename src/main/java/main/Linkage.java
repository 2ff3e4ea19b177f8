/*
 * Shared context passed between the main frame, its panels and dialogs: it holds the two managers,
 * the log file settings, the selected layer and tab, and a stack of open dialog names. The dialog
 * stack gates both setActiveDialog and changeTab, so a push that is never popped by
 * resetActiveDialog keeps blocking tab changes and most later pushes.
 */
package main;

import function.FunctionManager;

import java.util.ArrayList;

import talvanor.TalvanorManager;

// メインフレームと保有パネル、部品間の連携用
public class Linkage {
	private TalvanorManager rm;
	private FunctionManager fm;
	private int maxLogDispCount; // Logファイル表示件数最大値
	private String logFileName = "";
	private String codePage = "";
	private String layerName = ""; // レシピ層名
	/**
	 * Stays -1 until the first accepted changeTab.
	 */
	private int tabIndex = -1; // タブインデックス
	private boolean logFileRemoteFlag = false;
	
	// 表示中ダイアログネーム（構成定義でタブ移動抑止用。sizeの値はダイアログネストと同義）
	// 先頭=現在アクティブなダイアログ 
	private ArrayList<String> dialogNameStack = new ArrayList<String>(); 
	
	public Linkage(TalvanorManager rm, FunctionManager fm, int maxLogDispCount,
			String codePage) {
		this.rm = rm;
		this.fm = fm;
		this.maxLogDispCount = maxLogDispCount;
		this.codePage = codePage;
	}

	public TalvanorManager getTalvanorManager() {
		return rm;
	}

	public FunctionManager getFunctionManager() {
		return fm;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public int getMaxLogDispCount() {
		return maxLogDispCount;
	}

	public String getCodePage() {
		return codePage;
	}

	// DialogNameをStackにPush
	public boolean setActiveDialog(String name) {
		// Nesting rule: with ExtractSettingDialog on top, only LineFilterSettingDialog may be
		// pushed; e.g. after pushing ExtractSettingDialog then LineFilterSettingDialog, any
		// further push fails because the top is now LineFilterSettingDialog.
		if (dialogNameStack.size() > 0) {
			// 表示中ダイアログがあれば、Extract上のLineFilterのみアクティブにできる
			if(dialogNameStack.get(0).equals("ExtractSettingDialog") == false
					|| name.equals("LineFilterSettingDialog") == false) {
				return false;
			}
		}

		dialogNameStack.add(0,name);
		return true;
	}
	
	// DialogNameをStackからGetのみ（消し無し）
	public String getActiveDialog() {
		if(dialogNameStack.size() == 0) {
			return "";
		}

		return dialogNameStack.get(0);
	}

	// DialogNameをStackからPopする
	public void resetActiveDialog() {
		if(dialogNameStack.size() == 0) {
			System.err.println("<Linkage:resetActiveDialog> dialogNameStack異常 スタックが０件");
			return;
		}
		
		dialogNameStack.remove(0);
	}
	
	public boolean changeTab(String layerName, int tabIndex) {
		// 処理抑止
		if(dialogNameStack.size() > 0) {
			return false;
		}
		
		this.layerName = layerName;
		this.tabIndex = tabIndex;
		return true;
	}
	
	public String getActiveLayerName() {
		return this.layerName;
	}

	public int getActiveTabIndex() {
		return this.tabIndex;
	}

	// 現在のLog取込ファイルがリモートか否か
	public boolean getLogFileRemoteFlag() {
		return logFileRemoteFlag;
	}

	public void setLogFileRemoteFlag(boolean remoteFlag) {
		logFileRemoteFlag = remoteFlag;
	}

}
