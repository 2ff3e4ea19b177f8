/*
 * Wraps an Apache Commons Net FTPClient using settings read from a parameter file. The constructor
 * parses the server, user, password, an optional control-encoding line and a list of server
 * commands. login connects, authenticates, replays those commands and starts a keep-alive thread.
 * Every public method except isConnected, getMessage and the two getParm getters is synchronized
 * on the driver, and the keep-alive thread sends its NOOP under the same lock, so commands never
 * interleave on the single control connection. Methods that use the client need login first, and
 * close logs out and stops the keep-alive.
 */
package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 *   ＦＴＰドライバ
 */
public class FtpDriver {

    /**
     * Replaced by a fresh client on every login and null until the first one, which most methods
     * check before use.
     */
    private FTPClient  ftpClient = null;
    /**
     * Created at construction so close can call stopThread even if login never succeeded; login
     * replaces it because a Thread that has run cannot be started again.
     */
    private ConnectKeepThread connectKeepThread = new ConnectKeepThread() ;
    private String     serverURL = "" ;                        // FTPサーバURL
    private String     userId = "" ;                           // ユーザID
    private String     passWord = "" ;                         // パスワード
    /**
     * Taken from a parameter line starting with setControlEncoding; login uses its second
     * space-separated word as the control encoding.
     */
    private String     beforeCommand = "" ;                    // 前置きコマンド
    /**
     * Meaningful lines after the third, which login sends through commandProc in file order.
     */
    private ArrayList<String> cmnds = new ArrayList<String> () ;  // サーバコマンドList

    /**
     * Empty after a successful parse, otherwise the parse error; later it holds the login encoding
     * error or the latest reply text captured by commandProc and the transfer methods.
     */
    private String     message = "" ;

    /**
     * Parse problems are not thrown, so callers must check getMessage for non-empty text after
     * construction.
     */
    public FtpDriver(String paramFilePath)
    {
      message = interpretationFtpParam(paramFilePath) ;
      if (message.length() > 0)
      {
        return ;
      }
    }

    // ＦＴＰパラメータ解釈
    private String interpretationFtpParam(String paramFileName)
    {
      File file = new File(paramFileName) ;
      try (FileInputStream fis = new FileInputStream(file))
      {
        // The file is read as MS932 (Windows Japanese), so any non-ASCII text in it must use that
        // encoding.
        InputStreamReader isr = new InputStreamReader(fis,"MS932") ;
        BufferedReader br = new BufferedReader(isr) ;

        int    cnt = 0 ;
        String text = "" ;
        // Blank lines and lines starting with '*' or '#' are skipped without counting, so cnt
        // indexes only meaningful lines.
        while ((text=br.readLine()) != null)
        {
          if (text.length() == 0)
            continue ;
          if (text.charAt(0) == '*')
            continue ;
          if (text.charAt(0) == '#')
            continue ;
          switch (cnt)
          {
            case 0 : serverURL = text ;
            case 1 : userId    = text ;
                     break ;
            case 2 : passWord  = text ;
                     break ;
            default :
                     // More than 18 characters are needed so that "setControlEncoding" (18
                     // characters) is followed by something. "setControlEncoding UTF-8" becomes
                     // beforeCommand, a later such line replaces it, and the bare keyword is
                     // queued as a server command.
                     if (text.length() > 18 && text.substring(0,18).equals("setControlEncoding"))
                       beforeCommand = text ;
                     else
                       cmnds.add(text) ;
                     break ;
          }
          cnt ++ ;
        }
        br.close() ;

        // Fewer than three meaningful lines leaves no password line, which is reported as text
        // rather than an exception.
        if (cnt < 3)
          return "FTPパラメータ内容が不足" ;
        return "" ;
      }
      catch(IOException e)
      {
        // Read failures, including a missing file, come back as message text.
        return "FTPパラメータ読込エラー " + e.toString() ;
      }
    }


    // ログイン
    public synchronized int login()
    {
      ftpClient = new FTPClient() ;
      int reply = 0 ;
      try
      {
        // The encoding is set before connect so it applies to the control connection from the
        // server's first reply.
        if (beforeCommand.length() > 0)
        {
          // For "setControlEncoding Shift_JIS", cmds[1] is "Shift_JIS" and any further words are
          // ignored.
          String[] cmds = beforeCommand.split(" ") ;
          // A line such as "setControlEncodingX" passes the parse check but has no space-separated
          // value, so login fails here.
          if (cmds.length < 2)
          {
            message = "setControlEncodingのサーバ側文字コード指定がない" ;
            return -1 ;
          }
          ftpClient.setControlEncoding(cmds[1]) ;
        }
        ftpClient.connect(serverURL) ;

        reply = ftpClient.getReplyCode() ;
        // A greeting that is not 2xx aborts with -1, and no keep-alive thread is started.
        if (!FTPReply.isPositiveCompletion(reply))
        {
          System.err.printf("%s FTPサーバへの接続失敗! reply=%d %s \n", ClassString.get(), reply, ftpClient.getReplyString()) ;
          return -1 ;
        }

        boolean loggedIn = ftpClient.login(userId,passWord) ;
        if (loggedIn == false)
        {
          System.err.printf("%s FTPサーバへのログイン失敗! \n", ClassString.get()) ;
          ftpClient.disconnect() ;
          return -1 ;
        }

        // Parameter commands run in file order after authentication; the first false result stops
        // login with -1, and commands already applied stay in effect.
        for (int i=0; i<cmnds.size(); i++)
        {
          boolean ok = commandProc(cmnds.get(i)) ;
          if (ok == false)
            return -1 ;
        }
      }
      catch(Exception e)
      {
        // Exceptions from connect, login or a parameter command all map to -1 without updating
        // message.
        System.err.printf("%s FTPログイン例外! %s \n", ClassString.get(), e.toString()) ;
        return -1 ;
      }

      // Reached only after a fully successful login; run returns at once if the client is not
      // connected.
      connectKeepThread = new ConnectKeepThread() ;   // 再ログイン時は新しいスレッド
      connectKeepThread.start() ;
      return 0 ;
    }

    // ＦＴＰコマンド処理
    public synchronized boolean commandProc(String command) throws Exception
    {
      // The first space-separated word picks the action, and the rest are rejoined with single
      // spaces as param, so "SITE QUOTE X" gives param "QUOTE X". Doubled spaces leave empty
      // words, so "CD  /a" gives param " /a".
      String[] cmds = command.split(" ") ;

      String param="" ;
      boolean result = true ;
      for (int i=1; i<cmds.length; i++)
      {
        param += cmds[i] ;
        if (i < cmds.length-1)
          param += " " ;
      }

      System.out.printf("%s command=%s \n", ClassString.get(), command) ;
      // The passive and active branches only change the local data-connection mode and leave
      // result true.
      if (cmds[0].equals("setPassiveMode"))
        ftpClient.enterLocalPassiveMode() ;
      else
      if (cmds[0].equals("setActiveMode"))
        ftpClient.enterLocalActiveMode() ;
      else
      if (cmds[0].equals("SITE") || cmds[0].equals("site"))
        result = ftpClient.sendSiteCommand(param) ;
      else
      if (cmds[0].equals("ASCII") || cmds[0].equals("ascii"))
        result = ftpClient.setFileType(FTPClient.ASCII_FILE_TYPE) ;
      else
      if (cmds[0].equals("BINARY") || cmds[0].equals("binary"))
        result = ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE) ;
      else
      if (cmds[0].equals("CD") || cmds[0].equals("cd"))
        result = ftpClient.changeWorkingDirectory(param) ;
      else
      if (cmds[0].equals("MKDIR") || cmds[0].equals("mkdir"))
        result = ftpClient.makeDirectory(cmds[1]) ;
      else
      if (cmds[0].equals("PWD") || cmds[0].equals("pwd"))
      {
        // PWD only prints the directory and leaves result true.
        String str = ftpClient.printWorkingDirectory() ;
        System.out.printf("%s current=%s \n", ClassString.get(), str) ;
      }
      else
        result = ftpClient.doCommand(cmds[0], param) ;
      // Any unrecognised first word is sent raw through doCommand with param as its argument (the
      // else branch above); the reply text of whatever ran is kept in message.
      message = ftpClient.getReplyString() ;
      System.out.printf("%s replyMessage=%s \n", ClassString.get(), message) ;

      return result ;
    }

    // カレントディレクトリにフォルダを作成する
    public synchronized boolean makeDirectory(String path)
    {
      boolean result = false ;
      try
      {
        // A relative path is created under the current remote directory; the result is false on a
        // negative reply or an exception.
        result = ftpClient.makeDirectory(path) ;
      }
      catch(Exception e)
      {
        System.err.printf("%s makeDirectory Error %s \n", ClassString.get(), e.toString()) ;
      }
      return result ;
    }

    // ディレクトリの移動
    public synchronized int changeDirectory(String path)
    {
      try
      {
        // Returns 0 or -1, the same convention as login.
        boolean ok = ftpClient.changeWorkingDirectory(path) ;
        if (ok)
          return 0 ;
        else
        {
          System.err.printf("%s ChangeDirectory Error path=%s \n", ClassString.get(), path) ;
          return -1 ;
        }
      }
      catch(Exception e)
      {
        System.err.printf("%s ChangeDirectory Error %s \n", ClassString.get(), e.toString()) ;
        return -1 ;
      }
    }

    // カレントディレクトリの取得
    public synchronized String getCurrentDirectory()
    {
      // null covers never logged in, disconnected and read failures alike.
      if (ftpClient == null)
        return null ;
      if (!ftpClient.isConnected())
        return null ;

      try
      {
        return ftpClient.printWorkingDirectory() ;
      }
      catch(IOException e)
      {
        System.out.printf("%s PWD取得エラー \n", ClassString.get()) ;
        return null ;
      }
    }


    // カレントディレクトリ内ファイルリスト
    public synchronized FTPFile[] listFiles()
    {
      if (ftpClient == null)
        return null ;
      if (!ftpClient.isConnected())
        return null ;

      try
      {
        // ディレクトリ名を昇順にソートする
        FTPFile[] list = ftpClient.listFiles() ;
        // Directories come first, then files, each group in ascending name order.
        return sortFiles(list) ;
      }
      catch(IOException e)
      {
        System.out.printf("%s ファイル情報取得エラー \n", ClassString.get()) ;
        return null ;
      }
    }
    
    // 選択ディレクトリ内ファイルリスト
    public synchronized FTPFile[] listFiles(String path)
    {
      if (ftpClient == null)
        return null ;
      if (!ftpClient.isConnected())
        return null ;

      try
      {
        FTPFile[] list = ftpClient.listFiles(path) ;
        return sortFiles(list) ;
      }
      catch(IOException e)
      {
        System.out.printf("%s ファイル情報取得エラー \n", ClassString.get()) ;
        return null ;
      }
    }
    
    // ディレクトリ名、ファイル名の昇順にソートする
    private FTPFile[] sortFiles(FTPFile[] list)
    {
      // Two insertion passes: each directory is placed before the first entry with a greater name,
      // then each file before the first file with a greater name. For example, [b.txt, dirB,
      // a.txt, dirA] becomes [dirA, dirB, a.txt, b.txt].
      ArrayList<FTPFile> sortedList = new ArrayList<FTPFile>() ;     // 戻り値用
      //     ディレクトリ
      for (int i=0; i<list.length; i++)
      {
        FTPFile item = list[i] ;
        if (item.isDirectory())
        {
          String name = item.getName() ;
          boolean inserted = false ;
          int j = 0 ;
          while (j < sortedList.size())
          {
            // compareTo is case-sensitive, so "Z" sorts before "a"; an equal name goes after the
            // existing one, keeping input order.
            if (sortedList.get(j).getName().compareTo(name) > 0)
            {
            sortedList.add(j, item) ;
              inserted = true ;
              break ;
            }
            j ++ ;
          }
          if (!inserted)
            sortedList.add(item) ;
        }
      }
      for (int i=0; i<list.length; i++)
      {
        FTPFile item = list[i] ;
        if (!item.isDirectory())
        {
          String name = item.getName() ;
          boolean inserted = false ;
          int j = 0 ;
          while (j < sortedList.size())
          {
            // Directories are skipped in this comparison, so a file is never inserted ahead of any
            // directory.
            if (!sortedList.get(j).isDirectory())
            if (sortedList.get(j).getName().compareTo(name) > 0)
            {
              sortedList.add(j, item) ;
              inserted = true ;
              break ;
            }
            j ++ ;
          }
          if (!inserted)
            sortedList.add(item) ;
        }
      }
      
      FTPFile[] sorted = new FTPFile[sortedList.size()] ;
      for (int i=0; i<sortedList.size(); i++)
          sorted[i] = sortedList.get(i) ;
      return sorted ;
    }
	
    // ファイル情報の取得
    public synchronized FTPFile getFileInfo(String path)
    {
      if (ftpClient == null)
        return null ;
      if (!ftpClient.isConnected())
        return null ;

      String dir  = "" ;
      String name ;
      
      // "/in/a.csv" gives dir "/in" and name "a.csv"; "/a.csv" has pt 0, so dir is "/"; "a.csv"
      // has no slash and is looked up in the current directory without changing it.
      int pt = path.lastIndexOf('/') ;
      if (pt >= 0)
      {
        dir  = pt > 0 ? path.substring(0, pt) : "/" ;
        name = path.substring(pt+1) ;
      }
      else
        name = path ;

      FTPFile file = null ;
      try
      {
        // Saved so the working directory can be restored after listing another directory.
        String currentPath = ftpClient.printWorkingDirectory() ;
        if (!dir.equals(""))
        {
          boolean ok = ftpClient.changeWorkingDirectory(dir) ;
          // Returning here needs no restore, because the directory did not change.
          if (!ok)
            return null ;
        }

        // Names must match exactly, case-sensitively; if none matches, file stays null.
        FTPFile[] list = ftpClient.listFiles() ;
        for (FTPFile fl : list)
        {
          if (fl.getName().equals(name) )
          {
            file = fl ;
            break ;
          }
        }

        // Restores only when a change was made, and the result of this call is not checked.
        if (!dir.equals(""))
          ftpClient.changeWorkingDirectory(currentPath) ;
      }
      catch(IOException e)
      {
        System.out.printf("%s ftp操作エラー \n", ClassString.get()) ;
        return null ;
      }
      return file  ;
    }

    // ＦＴＰ受信
    public synchronized boolean receive(String remoteName, String localName) throws Exception
    {
      System.out.printf("%s remoteName=%s localName=%s \n", ClassString.get(), remoteName, localName) ;
      boolean ok ;
      // FileOutputStream creates or truncates the local file before the transfer starts, so a
      // failed retrieve leaves it empty or partial.
      try (FileOutputStream os = new FileOutputStream(localName))
      {
        // Uses whatever file type and mode the parameter commands or commandProc last set.
        ok = ftpClient.retrieveFile(remoteName,os) ;
      }
      message = ftpClient.getReplyString() ;
      System.out.printf("%s replyMessage=%s \n", ClassString.get(), message) ;

      return ok ;
    }
	
    // ＦＴＰ送信
    public synchronized boolean send(String remoteFilePath, File localFile) throws Exception
    {
      if (ftpClient == null)
        return false ;
      if (!ftpClient.isConnected())
        return false ;

      System.out.printf("%s localPath=%s remotePath=%s \n", ClassString.get(), localFile.getPath(), remoteFilePath) ;

      boolean ok = false ;
      try (FileInputStream fis = new FileInputStream(localFile))
      {
        // A relative remote path resolves against the current remote directory; the stream is
        // closed by the try before the reply is read.
        ok = ftpClient.storeFile(remoteFilePath, fis) ;
      }
      message = ftpClient.getReplyString() ;
      System.out.printf("%s replyMessage=%s \n", ClassString.get(), message) ;

      return ok ;
    }

    // ＦＴＰファイル削除
    public synchronized boolean deleteFile(String remoteFilePath) throws Exception
    {
      if (ftpClient == null)
        return false ;
      if (!ftpClient.isConnected())
        return false ;

      System.out.printf("%s remotePath=%s \n", ClassString.get(), remoteFilePath) ;
      // Returns false on a negative reply, and exceptions propagate to the caller.
      boolean ok = ftpClient.deleteFile(remoteFilePath) ;
      message = ftpClient.getReplyString() ;
      System.out.printf("%s replyMessage=%s \n", ClassString.get(), message) ;

      return ok ;
    }

    // ＦＴＰフォルダ削除
    public synchronized boolean deleteDirectory(String remotePath) throws Exception
    {
      if (ftpClient == null)
        return false ;
      if (!ftpClient.isConnected())
        return false ;

      System.out.printf("%s remotePath=%s \n", ClassString.get(), remotePath) ;
      // Returns false on a negative reply, and exceptions propagate to the caller.
      boolean ok = ftpClient.removeDirectory(remotePath) ;
      message = ftpClient.getReplyString() ;
      System.out.printf("%s replyMessage=%s \n", ClassString.get(), message) ;

      return ok ;
    }

    // ファイル名変更
    public synchronized boolean renameFile(String oldName, String newName) throws Exception
    {
      if (ftpClient == null)
        return false ;
      if (!ftpClient.isConnected())
        return false ;

      boolean ok = ftpClient.rename(oldName,newName) ;
      message = ftpClient.getReplyString() ;

      System.out.printf("%s old=%s new=%s reply=%s \n", ClassString.get(), oldName, newName, message) ;

      return ok ;
    }

    // 接続状況調査
    public boolean isConnected()
    {
      // Not synchronized, so it answers without waiting for a transfer holding the lock, and it
      // reports only the local socket state.
      if (ftpClient == null)
        return false ;

      return ftpClient.isConnected() ;
    }

    // ＦＴＰクローズ
    public synchronized void close()
    {
      try
      {
        if (ftpClient != null)
        if (ftpClient.isConnected())
        {
          // logout sends QUIT before disconnect closes the socket.
          ftpClient.logout() ;
          ftpClient.disconnect() ;
        }
      }
      catch(Exception e)
      {
        // A failure in logout or disconnect is only logged, together with the last reply code.
        System.out.printf("%s Close Error ReplayCode=%d \n", ClassString.get(), ftpClient.getReplyCode()) ;
      }
      // Runs even when not connected; the thread sees the flag only after its current sleep, so it
      // may live up to 60 seconds longer.
      connectKeepThread.stopThread() ;
    }
	
    public synchronized String getReplyString()
    {
      if (ftpClient == null)
        return "" ;
      if (!ftpClient.isConnected())
        return "" ;
      // Refreshes message only while connected; otherwise it returns "" and leaves message
      // unchanged.
      message = ftpClient.getReplyString() ;
      return message ;
    }

    /**
     * Returns the stored text without contacting the server.
     */
    public String getMessage()
    {
      return message ;
    }


    public String getParmServerURL()
    {
      return serverURL ;
    }
    
    /**
     * Returns the second word of the first "cd" or "CD" parameter command, or "" if there is none.
     * "cd /data" gives "/data", but "cd /my dir" gives only "/my", unlike commandProc, which
     * rejoins all the words.
     */
    public String getParmInitialDirectory()
    {
      for (int i=0; i<cmnds.size(); i++)
      {
        String cmnd = cmnds.get(i) ;
        String[] array = cmnd.split(" ") ;
        if (array.length >= 2)
        if (array[0].equals("cd") || array[0].equals("CD"))
          return array[1] ;
      }
  
      return "" ;
    }

    //　接続状態維持スレッド(60秒毎にNOOP送信、送受信中は終了を待つ)
    class ConnectKeepThread extends Thread
    {
      /**
       * volatile so a stopThread write from another thread is seen by the loop.
       */
      volatile boolean running ;

      public ConnectKeepThread()
      {
        running = true ;
      }

      @Override
      public void run()
      {
        // If login has not connected, run ends without looping.
        if (ftpClient == null)
          return ;
        if (!ftpClient.isConnected())
          return ;
        
        running = true ;
        while (running)
        {
          try
          {
            // A sleep of 60000 ms gives one NOOP per minute.
            Thread.sleep(60000) ;
          }
          catch(InterruptedException e)
          {
            // An interrupt ends the thread for good.
            System.err.println("<FtpDriver:ConnectKeepThread> " + e.toString()) ;
            return ;
          }

          // Checked again after the sleep so a stop requested during it sends no NOOP.
          if (!running)
            break ;
          try
          {
            // Taking the driver's lock waits out any synchronized transfer, so the NOOP never goes
            // out in the middle of another command.
            synchronized (FtpDriver.this)
            {
              ftpClient.sendNoOp() ;
            }
          }
          catch(IOException e)
          {
            // IO errors are only logged and the loop continues; it ends only on stop or interrupt.
            System.err.println("<FtpDriver:ConnectKeepThread> " + e.toString()) ;
          }
        }
      }

      public void stopThread()
      {
        running = false ;
      }
    }
}
