/*
 * Holds the name, parent path, modification time, size and directory flag of one directory entry,
 * joins path and name into a full name, and formats itself for debugging.
 */
package panel.dialog;

import java.text.SimpleDateFormat;

/** サブディレクトリ/ファイルの情報を管理するクラス．
  * ファイル名とディレクトリパス、最終更新日、サイズ情報を保持する．
  */
public class  Member
{
  String  name = "";        // ファイル（ディレクトリ）名
  String  path = "";        // ディレクトリパス
  long    lastModified = 0; // 最終更新日（ミリ秒）ファイルのみ，Javaの形式
  long    size = 0;         // サイズ（バイト）ファイルのみ
  boolean isDirectory = false;   // ディレクトリの場合はtrue
  SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm");

  /**
   * コンストラクタ
   */
  public Member(String name, String path, long lastModified, long size, boolean isDirectory)
  {
    this.name = name;
    this.path = path;
    this.lastModified = lastModified;
    this.size = size;
    this.isDirectory = isDirectory;
  }
    
  /**
   * 絶対パスの取得
   * @param  fileDelimiter パス区切り文字
   * @return 絶対パス
   */
  public String getAbsoluteFileName(char fileDelimiter)
  {
    // With an empty path the name alone is returned; otherwise e.g. path "/a", delimiter '/' and
    // name "b.txt" give "/a/b.txt".
    if (path.length() == 0) return name;
    return path + fileDelimiter + name;
  }
  
  /**
   * 表示（デバッグ用）
   */
  public  String toString()
  {
    // The time is shown as yy/MM/dd HH:mm and the size with grouping separators, e.g. 1234567 as
    // 1,234,567.
    String ans = String.format("name=%s lastModified=%s size=%,d ",
                 name, df.format(lastModified), size);
    return ans;
  }

}
