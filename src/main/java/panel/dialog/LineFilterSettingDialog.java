/*
 * Non-modal dialog for adding, changing or deleting a LineFilter, made of a column range given by
 * start and end fields, an include flag and a list of values edited in a one-column table. For 変更
 * and 削除 the constructor loads the given filter into the form, and for 削除 every input is disabled
 * so only cancel or confirm remain. Because show() does not block here, a successful 設定 is
 * reported through the listener passed to setListener, after which the caller can read
 * getLineFilter, getCommand and isApplied. Button events are handled only while linkage marks this
 * dialog as active, and both closing paths clear that mark.
 */
package panel.dialog;

import common.ContainerDesign;

import function.Environment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import main.Const;
import main.Linkage;
import main.TalvanorChangedListener;

import talvanor.LineFilter;

/** 行フィルター設定用ダイアログ
 *   レシピ定義層と行レンジの範囲に有効な行フィルター条件を設定する
 */
public class LineFilterSettingDialog extends JDialog implements ActionListener
{
  private JFrame  owner;
  private JTextField startText, endText;
  private JCheckBox  includedCheck;
  private final JTable valuesTable;
  private final DefaultTableModel  valuesModel;
  private JButton addBtn, insertBtn, deleteBtn;
  private JLabel  messageLbl;

  private LineFilter filter;
  private Linkage     linkage;
  private Environment env;
  private String command;       // 追加/変更/削除のどれか
  private TalvanorChangedListener talvanorChangedListener;
  
  private static final int dispX = 500;
  private static final int dispY = 400;
  private boolean applyed = false;   // 適用されたかどうか
  
  //**********************************************************************
  // Constracter
  //**********************************************************************
  public LineFilterSettingDialog(JFrame ownerFrame, Linkage linkage, String command, LineFilter filter, Environment env)
  {
    // The false argument makes the dialog non-modal, so the constructor returns as soon as the
    // dialog is shown.
    super(ownerFrame, "", false);
    this.owner = ownerFrame;
    this.filter = filter;
    this.linkage = linkage;
    this.env = env;
    this.command = command;
    
    setTitle("行フィルター設定（"+command+"）");
    setLayout(new FlowLayout(FlowLayout.LEFT));
    setBounds(900, 460, dispX, dispY);
    setBackground(Const.dialogBackground);
    
    // 行レンジパネル
    {
      JPanel  panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(panel1);
      panel1.setPreferredSize(new Dimension(490, 58));

      JLabel  startLbl = new JLabel("桁  開始");
      panel1.add(startLbl);
      startLbl.setForeground(Const.guidanceColor);
      startLbl.setFont(Const.guidanceLabelFont2);
      
      startText = new JTextField("");
      panel1.add(startText);
      startText.setFont(Const.textFont);
      startText.setPreferredSize(new Dimension(50, 24));
      
      JLabel  endLbl = new JLabel("  終了");
      panel1.add(endLbl);
      endLbl.setForeground(Const.guidanceColor);
      endLbl.setFont(Const.guidanceLabelFont2);
      
      endText = new JTextField("");
      panel1.add(endText);
      endText.setFont(Const.textFont);
      endText.setPreferredSize(new Dimension(50, 24));
      
      ContainerDesign.fillInFiller(panel1);
      
      JLabel  fillerLbl = new JLabel("    ");
      panel1.add(fillerLbl);
      
      includedCheck = new JCheckBox("含む");
      panel1.add(includedCheck);
      // A new filter defaults to including; editPanel overwrites this with the existing filter's
      // flag.
      includedCheck.setSelected(true);
      includedCheck.setFont(Const.guidanceLabelFont2);
    }
    
    // 値リストパネル
    {
      JPanel  panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(panel2);
      panel2.setPreferredSize(new Dimension(490, 150));

      JLabel  valuesLbl = new JLabel("値リスト");
      panel2.add(valuesLbl);
      valuesLbl.setForeground(Const.guidanceColor);
      valuesLbl.setFont(Const.guidanceLabelFont2);

      ContainerDesign.fillInFiller(panel2);

      String[] header = {"値"};
      valuesModel = new DefaultTableModel(header, 0);
      valuesTable = new  JTable(valuesModel);
      valuesTable.setFont(Const.textFont);
      // Commits an in-progress cell edit when focus leaves the table, e.g. when 設定 is clicked, so
      // the typed value is in the model that updateFilter reads.
      valuesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      valuesTable.getTableHeader().setBackground(Const.tableHeaderBackground);
      JScrollPane scrollPane = new JScrollPane(valuesTable);
      scrollPane.setPreferredSize(new Dimension(300, 110));
      panel2.add(scrollPane);
      valuesTable.getTableHeader().setFont(Const.textFont);
      
      JPanel  panel2b = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel2.add(panel2b);
      panel2b.setPreferredSize(new Dimension(100, 100));
      {
        addBtn = new JButton("追加");
        panel2b.add(addBtn);
        addBtn.setFont(Const.guidanceLabelFont2);
        addBtn.addActionListener(this);
        
        ContainerDesign.fillInFiller(panel2b);
        
        insertBtn = new JButton("挿入");
        panel2b.add(insertBtn);
        insertBtn.setFont(Const.guidanceLabelFont2);
        insertBtn.addActionListener(this);
        
        ContainerDesign.fillInFiller(panel2b);
        
        deleteBtn = new JButton("削除");
        panel2b.add(deleteBtn);
        deleteBtn.setFont(Const.guidanceLabelFont2);
        deleteBtn.addActionListener(this);
      }
    }
    
    {
      JPanel  btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      add(btnPanel);
      btnPanel.setPreferredSize(new Dimension(480, 32));
    
      {
        JButton btn = new JButton("キャンセル");
        btnPanel.add(btn);
        btn.setFont(Const.guidanceLabelFont2);
        btn.addActionListener(this);
      }
      
      {
        JButton btn = new JButton("設定");
        btnPanel.add(btn);
        btn.setFont(Const.guidanceLabelFont2);
        btn.addActionListener(this);
      }
      
    }
          
    {
      JPanel  msgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(msgPanel);
      msgPanel.setPreferredSize(new Dimension(dispX, 32));

      {
        messageLbl = new JLabel("");
        msgPanel.add(messageLbl);
        messageLbl.setPreferredSize(new Dimension(460, 24));
        messageLbl.setFont(Const.guidanceLabelFont2);
        messageLbl.setForeground(Const.errorColor);
      }
    }
    
    // For 追加 the fields stay empty and the passed filter is filled only by updateFilter.
    if (command.equals("変更") || command.equals("削除")) {
      editPanel();
    }
    
    ContainerDesign.closeAsCancel(this, this);	// ウィンドウの×はキャンセルと同じ処理
    show();
  }

  // 画面へのデータ表示処理
  private void editPanel()
  {
    startText.setText(String.format("%d", filter.getStart()));
    endText.setText(String.format("%d", filter.getEnd()));
    includedCheck.setSelected(filter.isIncluded());
    editValuesTable(valuesModel);
    
    if (command.equals("削除")) {
      startText.setEnabled(false);
      endText.setEnabled(false);
      includedCheck.setEnabled(false);
      valuesTable.setEnabled(false);
      addBtn.setEnabled(false);
      insertBtn.setEnabled(false);
      deleteBtn.setEnabled(false);
    }
  }

  // 指定の値編集用テーブルモデルに行フィルターの値リストを編集セットする
  private void  editValuesTable(DefaultTableModel valuesModel)
  {
    ArrayList<String>  values = filter.getValues();
    // Clears existing rows first so reloading never duplicates values.
    valuesModel.setRowCount(0);
    for (int i=0; i<values.size(); i++) {
      String[] rowData = {values.get(i)};
      valuesModel.addRow(rowData);
    }
  }

  // データ反映処理
  // 指定されたlineFilter情報を入力値で更新する
  // @return 更新時のメッセージ文字列、正常な場合は空文字が返る
  private String  updateFilter()
  {
    String  startStr = startText.getText();
    String  endStr = endText.getText();
    // The flag is passed as the text "true" or "false" because the LineFilter constructor used
    // below takes start, end and the flag as strings.
    String  includedStr = String.format("%b", includedCheck.isSelected());
    ArrayList<String>  values = new ArrayList<String>();
    // Blank rows, such as one added and left empty, are dropped.
    for (int i=0; i<valuesModel.getRowCount(); i++) {
      String  value = (String)valuesModel.getValueAt(i, 0);
      if (!value.equals("")) {
        values.add(value);
      }
    }
    
    // A temporary LineFilter parses the text input; its parsed values are copied into filter
    // before its message is read, so filter is updated even when a non-empty message is returned.
    LineFilter lineFilter = new LineFilter(startStr, endStr, includedStr, values, new ArrayList<LineFilter>(), env);
    filter.setStart(lineFilter.getStart());
    filter.setEnd(lineFilter.getEnd());
    filter.setIncluded(lineFilter.isIncluded());
    filter.setValues(lineFilter.getValues());
    
    String  msg = lineFilter.getMessage();
    return msg;
  }

  /*
   * 作成された行フィルターを返す
   */
  public  LineFilter  getLineFilter()
  {
    return filter;
  }
  
  
  // 指定されたコマンド（追加/変更/削除）を返す
  public String  getCommand()
  {
    return command;
  }

  // @return  ユーザの操作により設定が実施されかどうか．
  //   キャンセルを押下したなど設定が実施されなかった場合はfalseが返る．
  public boolean  isApplied()
  {
    return applyed;
  }
  
  
  
  //**********************************************************************
  // アクションリスナインターフェース用メソッド群
  //**********************************************************************
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Events are ignored unless linkage names this dialog as the active one.
    if (!linkage.getActiveDialog().equals("LineFilterSettingDialog"))  return;
    
    String cmnd = e.getActionCommand(); 
    if (cmnd.equals("挿入") || cmnd.equals("追加")) {
      String[] rowData = {""};
      // Prefers the row being edited, then the selected row; e.g. with rows 0 to 2 and row 1
      // selected, 挿入 puts an empty row at 1 and shifts the old rows 1 and 2 down, while 追加 always
      // appends at index 3.
      int r = valuesTable.getEditingRow(); // 編集中セル優先
      if (r<0) {
        r = valuesTable.getSelectedRow();
      }
      if (r < 0 || cmnd.equals("追加")) {   // 未選択/追加の場合は最終行に追加
        // The row count read before addRow equals the index the new row receives.
        int rr = valuesModel.getRowCount();
        valuesModel.addRow(rowData);
        // Opening the cell editor and focusing the table lets the user type the value straight
        // away.
        valuesTable.editCellAt(rr, 0);
        valuesTable.requestFocus();
      } else {
        valuesModel.insertRow(r, rowData);
        valuesTable.editCellAt(r, 0);
        valuesTable.requestFocus();
      }
    } else if (cmnd.equals("削除")) {
      // Removes only the selected row and does nothing when none is selected; this 削除 is the
      // value-list button, which editPanel disables in delete mode.
      int r = valuesTable.getSelectedRow();
      if (r >= 0) {
        valuesModel.removeRow(r);
      }
    } else if (cmnd.equals("キャンセル")) {
      linkage.resetActiveDialog();
      applyed = false;
      setVisible(false);
    } else if (cmnd.equals("設定")) {
      String  msg = updateFilter();
      if (msg.equals("")) {
        linkage.resetActiveDialog();
        applyed = true;
        // setListener must have been called before a successful 設定, since the listener is invoked
        // here.
        talvanorChangedListener.talvanorChanged(true);
        setVisible(false);
      } else {
        // On error the dialog stays open and remains the active dialog, showing the message from
        // LineFilter.
        messageLbl.setText(msg);
        applyed = false;
      }
    } else {
      System.err.println("<LineFilterSettingDialog:actionPerformed>"
                  +" システム異常 ボタン文字列="+cmnd);
    }
  }

  // @param listener 設定実施時に通知するRecipiChangedListener
  public void setListener(TalvanorChangedListener listener) {
    talvanorChangedListener = listener;
  }

}
