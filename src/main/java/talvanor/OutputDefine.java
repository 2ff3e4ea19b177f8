/*
 * Holds one layer's output settings (whether the output is created, whether a header row is
 * written, and the column separator) and writes extracted log data as delimited rows to a file.
 * The settings come from defaults, an `output` XML element or another instance, and `addOutputXml`
 * writes them back in the form the XML constructor reads. `outputData` formats each row from a
 * record's extract map and, for segment and line layers, adds a row marker and then the record's
 * raw lines. Each setter raises the applied flag, which `resetApplied` clears.
 */
package talvanor;

import function.Environment;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import main.LogData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//--------------------------------------------------------------------------------
// データ出力定義
//--------------------------------------------------------------------------------
public class OutputDefine {
    // コントロール変数
    private Environment env;                 // 環境設定
    /**
     * Compared against the TalvanorDefine type constants; it decides whether rows get the
     * LogProcessor markers and whether raw lines follow each data row.
     */
    private int         type  = 0;           // レシピ種別(Segment/Line/Edit)
    private boolean     isCreate = false;       // create属性の値
    private boolean     isHeader = false;       // カラム名をヘッダに出すか
    private char        tabChar = '\t';      // 区切り文字
    /**
     * Empty means the XML parse succeeded; callers must check it, because a failed parse leaves
     * the later attributes at their defaults.
     */
    private String      message = "";        // エラーメッセージ
    /**
     * Set by every setter, even when the new value equals the old one.
     */
    private boolean applied = false;         // 内部データが変更されたか

    // 構築子
    public OutputDefine(int type, Environment env){
        this.type = type;
        this.env = env;
    }
    
    // 構築子（XMLを解析してインスタンスを作る）
    public OutputDefine(Element outputElm, int type, Environment env){
        String str;       // 読み出し作業領域

        this.type = type;
        this.env = env;
        // The three attributes are read up front, but they are validated in order (create, then
        // tabChar, then header), and the first error stops the parse.
        str = outputElm.getAttribute("create");
        String header = outputElm.getAttribute("header");
        String tabChr = outputElm.getAttribute("tabChar");

        // Create属性の設定
        if(str == null){
            isCreate = false;
        }else{
            // The comparison ignores case, so "TRUE" and "True" both enable create, and an empty
            // value counts as false.
            str = str.toLowerCase();
            if(str.equals("true")){
                isCreate = true;
            }else if(str.equals("false") || str.equals("")){
                isCreate = false;
            }else{
                message = "create属性の値が異常（true/falseのみ）";
                return;
            }
        }
        
        // The separator must be at least one character long, and only the first is kept: a value
        // of "\t;" gives a tab.
        if(tabChr == null){
            message = "tavChar属性の指定が無い";
            return;
        }else if(tabChr.length() < 1){
            message = "tabChar属性の指定が異常";
            return;
        }else{
            tabChar = tabChr.charAt(0);
        }

        if(header == null){
            isHeader = false;
        }else{
            str = header.toLowerCase();
            if(str.equals("true")){
                isHeader = true;
            }else if(str.equals("false") || str.equals("")){
                isHeader = false;
            }else{
                message = "header属性が異常（true/falseのみ）";
                return;
            }

        }

    }
    
    //-------------------------------------------------------
    // コピーコンストラクタ
    //-------------------------------------------------------
    public OutputDefine(OutputDefine out){
        // The message is not copied, so a copy always starts with an empty message.
        this.type = out.type;
        this.env = out.env;
        this.isCreate = out.isCreate();
        this.isHeader = out.isHeader();
        this.tabChar = out.getTabChar();
        this.applied = out.isApplied();
        
    }
    
    //-------------------------------------------------------
    // データ出力(error = -1 ,正常 = 処理したデータ行数)
    //-------------------------------------------------------
    public int outputData(ArrayList<LogData> logDatas, String fileName, String codePage){
        LogData logData;             // 処理ログデータ
        String row;                  // 出力行データ
        LogData headLog;             // 先頭ログデータ
        int i,j;                     // 添え字
        int cnt;                     // 処理件数
       
        // An empty list returns 0 at once, so no file is created or truncated.
        if(logDatas.size() == 0) return 0;
        cnt = 0;
        // The stream opens in overwrite mode, so any existing file is replaced. An unknown
        // codePage raises UnsupportedEncodingException, an IOException, and returns -1 after the
        // file has already been truncated.
        try(FileOutputStream fos = new FileOutputStream(fileName)){
            // The header's column names come from the first record only, so every record is
            // expected to have the same keys in the same iteration order.
            headLog = logDatas.get(0);
            OutputStreamWriter osw = new OutputStreamWriter(fos, codePage);
            BufferedWriter br = new BufferedWriter(osw);

            // ヘッダ行の出力
            if(isHeader){
                row = "";
                // For a segment layer with a tab separator and keys a,b, the header is
                // "<LogProcessor:Head>\ta\tb".
                if(type == TalvanorDefine.typeSegment || type == TalvanorDefine.typeLine)
                        row = "<LogProcessor:Head>" + tabChar; 
                boolean first = true;
                for(String name:headLog.extractMap.keySet()){
                    if(first){
                        first = false;
                    }else{
                        row = row + tabChar;
                    }
                    row = row + name;
                }
                // The header row is not added to the returned count.
                br.write(row);
                br.newLine();
            }

            // データ行の出力
            for(i = 0; i < logDatas.size(); i++){
                logData = logDatas.get(i);
                row = "";
                if(type == TalvanorDefine.typeSegment || type == TalvanorDefine.typeLine)
                        row = "<LogProcessor:Data>" + tabChar; 
                boolean first = true;
                for(String name:logData.extractMap.keySet()){
                    if(first){
                        first = false;
                    }else{
                        row = row + tabChar;
                    }
                    // Values follow the same key iteration order as the header, so the columns
                    // line up only when the maps iterate alike.
                    row = row + logData.extractMap.get(name).getValue();
                }
                br.write(row);
                br.newLine();
                cnt++;
                // セグメントか行定義だったなら原文も出力
                if(type == TalvanorDefine.typeSegment || type == TalvanorDefine.typeLine){
                    for(j = 0; j < logData.logs.size(); j++){
                        br.write(logData.logs.get(j));
                        br.newLine();
                        // Each raw line counts as a processed line, so 2 segment records with 3
                        // raw lines each return 2 + 6 = 8.
                        cnt++;
                    }
                }
            }
            
            // Closing the BufferedWriter flushes its buffer. Closing only the FileOutputStream in
            // the try-with-resources would lose any unflushed text.
            br.close();

        }catch(IOException e){
            System.err.println("<OutputDefine:outputData>" + e);
            return -1;
        }
        return cnt;
    }
    
    //-------------------------------------------------------
    // XMLの登録
    //-------------------------------------------------------
    public void addOutputXml(Element parentElm, Document doc){
        Element outputElm = doc.createElement("output");
        // `%b` gives "true" or "false" and `%c` gives the raw separator character, the same forms
        // the XML constructor accepts.
        outputElm.setAttribute("create", String.format("%b", isCreate));
        outputElm.setAttribute("header", String.format("%b", isHeader));
        outputElm.setAttribute("tabChar", String.format("%c", tabChar));
        
        parentElm.appendChild(outputElm);
    }
    
    //-------------------------------------------------------
    // 等価性の確認
    //-------------------------------------------------------
    public boolean isEquals(OutputDefine output){
        // Only the three user-facing settings are compared; type and the applied flag are ignored.
        if(this.isCreate != output.isCreate) return false;
        if(this.isHeader != output.isHeader) return false;
        if(this.tabChar != output.tabChar) return false;

        return true;
    }
    
    //-------------------------------------------------------
    // get/set
    //-------------------------------------------------------
    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        this.isCreate = create;
        applied = true;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
        applied = true;
    }

    public char getTabChar() {
        return tabChar;
    }

    public void setTabChar(char tabChar) {
        this.tabChar = tabChar;
        applied = true;
    }
    
    public void resetApplied(){
        applied = false;
    }
    
    public boolean isApplied(){
        return applied;
    }
    
    public String getMessage(){
        return message;
    }

    @Override
    public String toString(){
        String ans = "OutputDefine \n";
        ans = ans + String.format("isCreat=%b isHeader=%b tabChar=%c \n",
                isCreate, isHeader, tabChar);
        
        return ans;
    }
    
}
