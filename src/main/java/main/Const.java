/*
 * Holds fixed values shared by the GUI and the batch tool: colors, borders, fonts, layout sizes,
 * menu captions, a temporary file path and the version string. Every member is public static
 * final, so callers read them directly by class name and no instance is ever needed.
 */
package main;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.LineBorder;

public class Const {
	public static final Color mainBackground = new Color(234, 255, 255); // 薄い水色
	public static final Color panelBackground = new Color(234, 255, 234); // 薄い緑
	public static final Color dialogBackground = new Color(204, 255, 204); // 中緑
	public static final Color textPaneBackground = Color.WHITE;
	public static final Color lineNumberBackground0 = Color.LIGHT_GRAY;
	public static final Color lineNumberBackground1 = new Color(213, 213, 234);
	public static final Color lineNumberBackground2 = new Color(204, 255, 204);
	public static final Color tableHeaderBackground = new Color(204, 255, 204);
	public static final Color guidanceColor = Color.BLUE;
	public static final Color guidanceColor2 = new Color(0, 102, 51);
	public static final Color errorColor = Color.RED;
	public static final Color textColor = Color.BLACK;
	public static final Color textColorGray = Color.GRAY;
	public static final Color labelColor = new Color(0, 152, 0); // 濃緑
	public static final Color segmentTextColor = Color.BLUE;
	public static final Color extractTextColor = new Color(0, 152, 0); // 濃緑
	public static final Color blinkColor = Color.GREEN;

	public static final LineBorder borderLine1 = new LineBorder(Color.GRAY, 1);
	public static final LineBorder borderLine2 = new LineBorder(Color.LIGHT_GRAY, 1);
	public static final LineBorder borderLineGreen = new LineBorder(Color.GREEN, 2);
	
	/**
	 * All four fonts name the same Japanese font family; if that family is not installed, AWT
	 * substitutes its default logical font, so the sizes and styles still apply.
	 */
	public static final Font guidanceLabelFont = new Font("ＭＳ ゴシック", Font.BOLD, 16);
	public static final Font guidanceLabelFont2 = new Font("ＭＳ ゴシック", Font.PLAIN, 14);
	public static final Font textFont= new Font("ＭＳ ゴシック", Font.PLAIN, 14);
	public static final Font smallFont= new Font("ＭＳ ゴシック", Font.PLAIN, 12);

	public static final int margin = 10;
	public static final int textTabWidth = 4;

	public static final int rowHeight = 24;
	public static final int rowHeight2 = 32;
	
	/**
	 * The two rates add up to 1.0 (0.25 plus 0.75), so changing one without the other leaves them
	 * no longer summing to the whole.
	 */
	public static final float talvanorPanelRate = 0.25f;
	public static final float logPanelRate = 0.75f;
	
	public static final String menuFileString = "ﾌｧｲﾙ";
	public static final String menuEditString = "編集";
	public static final String menuHelpString = "ﾍﾙﾌﾟ";
	
	public static final String menuNewString = "新規レシピ";
	public static final String menuSettingString = "基本情報設定";
	public static final String menuNewLayerString = "新規レシピ層";
	
	public static final String menuReadString = "レシピ読込..";
	public static final String menuSaveString = "レシピ保存";
	public static final String menuSaveAsNewString = "レシピ別名保存..";
	public static final String menuLogReadString = "Logﾌｧｲﾙ読込";
	public static final String menuCloseString = "終了";
	
	public static final String menuFindString = "検索..";
	public static final String menuUndoString = "元に戻す";
	public static final String menuTalvanorUpdateString = "レシピ層変更..";
	public static final String menuTalvanorDeleteString = "レシピ層削除..";
	
	public static final String menuBrowserString = "解説サイトへ";
	public static final String menuVersionString = "バージョン情報";


	/**
	 * Relative path with a backslash separator, resolved against the working directory;
	 * LogProcessorBatch saves an FTP-downloaded log here and then reads it from this location.
	 */
	public static final String tempFileName = "temp\\LogFile.txt";

	/**
	 * Printed in the batch tool's start banner.
	 */
	public static final String versionId = "2.0";
	public static final String siteURL = "http://www.logtool.example/logprocessor/logprocessor.php"; // 解説サイト
}
