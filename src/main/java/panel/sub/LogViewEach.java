/*
 * Shows one log excerpt, read-only, in a styled text pane with a line-number row header, and above
 * it an optional one-row table of extracted values. The constructor builds the table, sizes the
 * panel, sets up the pane and fills the document. While filling, it records each line's start
 * offset in logFirstPosList, and that list is later used to turn (line, column) pairs into
 * document offsets. setHighLight asks the layer's segment or line definition for matches and
 * collects (line, col, length, kind) tuples. It applies them through invokeLater tasks, which the
 * event thread runs in queue order: reset to gray first, then colors, then bold. Caret moves
 * update an external label, and findProcess selects matches found by ScanPattern.
 */
package panel.sub;

import common.ScanPattern;

import function.Environment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.TextUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import main.Const;
import main.Linkage;
import main.LogData;

import panel.LineNumber;

import talvanor.LineDefine;
import talvanor.TalvanorDefine;
import talvanor.Segment;
import talvanor.SegmentDefine;
import talvanor.TextPosition;

/**
 * ログファイル表示タブ
 * ログ内容専用
 */
public class LogViewEach extends JPanel implements CaretListener {

	/**
	 * Supplies the environment, the pane name, the tab type and the segment or line definition
	 * read by setHighLight.
	 */
	private TalvanorDefine layer;
	private Linkage linkage;
	private Environment env;
	private StyledDocument document;
	private JTextPane log;
	private Highlighter hilite;
	/**
	 * Stays null when the log data has no extracted values.
	 */
	private JTable extractTable = null;

	private LineNumber lineNumber;

	/**
	 * Owned by the caller; its text is replaced on every caret move.
	 */
	private JLabel caretIndicatorLbl;

	/** 内容を色分けして表示する文字列 */
	private ArrayList<String> logSegmentStrings = new ArrayList<String>();

	/** 内容を色分けなし属性 */
	private SimpleAttributeSet attributeNull = new SimpleAttributeSet();

	/** ドキュメント上のログ開始位置(絶対位置) */
	private ArrayList<Integer> logFirstPosList = new ArrayList<Integer>();

	/** このパネルの幅 */
	private int dispX = 0;

	/** このパネルの高さ */
	private int dispY = 0;


	/**
	 * dispX is the available width and parentDispY caps the panel height. The steps run in a fixed
	 * order because editLogViewPane needs both the text pane and the line-number view to exist
	 * already.
	 */
	public LogViewEach( int dispX, int parentDispY, LogData logData, TalvanorDefine layer, Linkage linkage, JLabel caretIndicatorLbl ) {
		super( new FlowLayout(FlowLayout.LEFT) );
		this.layer = layer;
		this.env = layer.getEnvironment();
		this.linkage = linkage;
		this.caretIndicatorLbl = caretIndicatorLbl;
		setName("logViewEach");

		// エクストラクト値表の表示
		int extractTableHeight = 0;
		// The table has exactly one row, with one column per extract key in the map's iteration
		// order.
		if( logData.extractMap.size() > 0 ) {
			String[] header = new String[logData.extractMap.size()];
			String[][] data = new String[1][logData.extractMap.size()];
			int p=0;
			for( String key: logData.extractMap.keySet() ) {
				header[p] = key;
				// Header and value are filled in the same pass, so column p of the data always
				// matches header p.
				data[0][p] = logData.extractMap.get(key).getValue();
				p++;
			}
			// Overriding isCellEditable to return false makes every cell read-only, independent of
			// setEnabled.
			extractTable = new JTable(data,header) {
				// セルは無効
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			extractTable.setFont( Const.smallFont );
			extractTable.setEnabled( false );
			extractTable.setName("extractTable");
			extractTable.getTableHeader().setFont(Const.smallFont);
			extractTable.getTableHeader().setBackground(Const.tableHeaderBackground);
			JScrollPane extractScroll = new JScrollPane( extractTable );
			add( extractScroll );

			// テーブルサイズの調整
			FontMetrics fm = extractTable.getFontMetrics( extractTable.getFont() );
			// The table height counted in the panel is a fixed 50 pixels, while the scroll pane
			// below is given 34.
			extractTableHeight = 50;
			DefaultTableColumnModel cModel = (DefaultTableColumnModel)extractTable.getColumnModel();
			ArrayList<Integer> ws = new ArrayList<Integer>();
			int totalW = 0;
			// Each column takes the wider of value and header plus 15 pixels, capped at 800. For
			// example, a value 40 wide and a header 60 wide give 75, and totalW grows by 77.
			for( int pp=0; pp<cModel.getColumnCount(); pp++ ) {
				int w = fm.stringWidth(data[0][pp]);
				int w2 = fm.stringWidth( header[pp] );
				int pad = 15;
				if( w<w2 ) w = w2;
				w += pad;
				if( w > 800 ) w = 800;
				ws.add( w );
				totalW += w + 2;
			}
			extractScroll.setPreferredSize( new Dimension(totalW + 100, 34) );

			// セルサイズの設定
			for( int pp=0; pp<cModel.getColumnCount(); pp++ ) {
				cModel.getColumn(pp).setPreferredWidth( ws.get(pp) );
			}
		}

		// パネルの幅・高さを設定
		int logPaneHeight = calculateLogPaneHeight( logData.endIdx - logData.startIdx + 1 );
		this.dispX = dispX - 10;
		this.dispY = logPaneHeight + 10 + extractTableHeight;
		// For example, a 160-pixel pane with no table gives dispY 170; with parentDispY 150 it
		// becomes 140.
		if( this.dispY > parentDispY ) {
			this.dispY = parentDispY - 10;
		}
		setPreferredSize( new Dimension(this.dispX, this.dispY) );

		// ログテキストペインを作成
		document = new DefaultStyledDocument();
		// Tracks the viewport width only when the text's preferred width is narrower than the
		// viewport. Short text then fills the view, and long lines scroll horizontally instead of
		// wrapping.
		log = new JTextPane(document) {
			public boolean getScrollableTracksViewportWidth() {
				// JScrollPane内に置いたときに、JTextPaneが折り返さないようにするための処置
				Object parent = getParent();
				if (parent instanceof JViewport) {
					JViewport port = (JViewport)parent;
					int w = port.getWidth();
					TextUI ui = getUI();
					Dimension sz = ui.getPreferredSize(this);
					if( sz.width < w ) {
						return true;
					}
				}
				return false;
			}
		};
		log.setEditable( false );
		log.setFont( Const.smallFont );
		log.setBackground( Const.textPaneBackground );
		log.setName( layer.getName() + "#log");
		log.setDragEnabled( true );
		log.addCaretListener( this );

		// 擬似キャレットの作成
		Caret c = log.getCaret();
		// Swaps in another caret class, keeping the blink rate of the pane's default caret.
		Caret nc = new VisibleCaret( c.getBlinkRate() );
		log.setCaret( nc );

		// TAB幅を4にする
		setTabToEditor( Const.textTabWidth );

		// スクロールペイン内のペインにセット
		JScrollPane logScroll = new JScrollPane( log );
		// Leaves 20 pixels of width and subtracts the table height, so table and log together fit
		// in dispY.
		logScroll.setPreferredSize( new Dimension( this.dispX-20, this.dispY-extractTableHeight) );
		
		// ログの行番号ペインを作成
		lineNumber = new LineNumber( log );
		lineNumber.setEditorDocument( document );
		lineNumber.setName("lineNumber");
		logScroll.setRowHeaderView( lineNumber );
		logScroll.setName("logScroll");

		add( logScroll );

		// ログ表示ペインに内容をセット
		editLogViewPane( logData );
	}

	/**
	 * タブ幅をスペース4文字分に設定
	 */
	private void setTabToEditor( int sp ) {
		// The tab width is sp times the width of 'm', with 50 stops. For example, a 7-pixel 'm'
		// and sp 4 put stops at 28, 56, and so on up to 1400.
		FontMetrics fm = log.getFontMetrics( log.getFont() );		// テキストペインのフォントメトリックス
		int charWidth = fm.charWidth( 'm' );
		int tabLength = charWidth * sp;

		TabStop[] tabs = new TabStop[50];							// タブストップを50個設定

		for ( int j = 0; j < tabs.length; j += 1 ) {
			int tab = j + 1;
			tabs[j] = new TabStop( tab * tabLength );
		}

		TabSet tabSet = new TabSet( tabs );

		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setTabSet( attrs, tabSet );

		int l = log.getDocument().getLength();
		// Covers the document's length at call time; during construction this runs before any text
		// is inserted.
		log.getStyledDocument().setParagraphAttributes( 0, l, attrs, false );
	}

	/**
	 * ログ表示ペインを編集する
	 * ドキュメントに表示する文字列用バッファを作成し、ドキュメントに挿入する
	 */
	private void editLogViewPane( LogData logData ) {
		// pt is the offset before the line is appended, so it is that line's start. Lines "ab" and
		// "cde" give offsets 0 and 3.
		logSegmentStrings.clear();
		String buff = "";
		for( int i=0; i<logData.logs.size(); i++ ) {
			logSegmentStrings.add( logData.logs.get(i) );
			int pt = buff.length();
			buff = buff + logData.logs.get(i) + "\n";
			logFirstPosList.add( pt );
		}

		try {
			// The whole text goes in with a single insert, using the empty attribute set.
			document.insertString( 0, buff, attributeNull );

		} catch( BadLocationException e ) {
			System.err.println("<LogViewEach:editLogViewPane> " + e );
			// An insert failure here ends the whole process.
			System.exit(-1);
		}
		// A final end offset is added so that line i+1's entry exists even for the last line. For
		// "ab" and "cde" it is 7.
		logFirstPosList.add( document.getLength() );

		// カーソル位置を先頭にセット
		log.setCaretPosition( 0 );

		log.repaint();
		lineNumber.repaint();
	}

	/**
	 * セグメント別・文字列別の色分け
	 * セグメント定義に基づき、セグメント及びマークの色変更と、エクストラクト区間の色変更を行う
	 */
	public void setHighLight() {
		// Tuples are applied in list order without replacing other attributes. A later entry's
		// foreground overrides an earlier one, so marks (kind 2) recolor over whole lines (kind
		// 1).
		ArrayList<Integer[]> colorPositions = new ArrayList<Integer[]>();		// 色を変更するテキスト位置の集合 [0]line [1]col [2]length [3]color(1:line 2:segment&marks 3:extract) 
		ArrayList<Integer[]> boldPositions = new ArrayList<Integer[]>();		// 文字を太字にするテキストの位置の集合 [0]line [1]col [2]length

		// セグメント定義タブの場合
		if( layer.getType() == TalvanorDefine.typeSegment ) {
			SegmentDefine segment = layer.getSegment();
			// Returns before the reset when no definition exists, so the previous coloring stays.
			if( segment == null ) {
				return;
			}
			
			resetHighLight();

			// セグメントの色分け
			ArrayList<Segment> segList = segment.getSegmentList( logSegmentStrings );
			for( int i=0; i<segList.size(); i++ ) {
				Segment seg = segList.get(i);
				// セグメント行を登録 
				for( int j=seg.startLine; j<=seg.endLine; j++ ) {
					// Subtracts the newline from the span. Offsets 0 and 3 give a length of 2.
					int len = logFirstPosList.get(j+1)-logFirstPosList.get(j) - 1;
					Integer[] pos = { j, 0, len, 1 };
					colorPositions.add( pos );
				}
				// マーク位置を登録
				for( int j=0; j<seg.getMarksSize(); j++ ) {
					Integer[] pos = { seg.getMarkLine(j), seg.getMarkCol(j), seg.getMarkLength(j), 2 };
					colorPositions.add( pos );
					// 太字の位置を登録
					if( seg.getMarkColBold(j) >= 0 ) {
						Integer[] pos2 = { seg.getMarkLine(j), seg.getMarkColBold(j), seg.getMarkLengthBold(j) };
						boldPositions.add( pos2 );
					}
				}

				// エクストラクト部分を登録
				HashMap<String, ArrayList<TextPosition>> highLightsMap = segment.getHighLightsMap( logSegmentStrings );
				setExtractHighLight( highLightsMap, colorPositions, boldPositions );
			}

			lineNumber.setSegmentList( segList );

		// 行定義タブの場合
		} else if( layer.getType() == TalvanorDefine.typeLine ) {
			LineDefine lineDefine = layer.getLine();
			if( lineDefine == null ) {
				return;
			}
			resetHighLight();

			// 行定義の取得
			ArrayList<Segment> segList = lineDefine.getLineList(logSegmentStrings);
			for( int i=0; i<segList.size(); i++ ) {
				Segment seg = segList.get(i);
				// 行を登録
				int ln = seg.startLine;
				int len = logFirstPosList.get(ln+1)-logFirstPosList.get(ln) - 1;
				Integer[] pos = { ln, 0, len, 1 };
				colorPositions.add( pos );

				// マークを登録
				for( int j=0; j<seg.scanPoints.size(); j++ ) {
					Point p = seg.scanPoints.get(j);
					Integer[] pos2 = { ln, p.x, p.y, 2 };
					colorPositions.add( pos2 );
				}
			}

			// エクストラクト部分を登録
			HashMap<String, ArrayList<TextPosition>> highLightsMap = lineDefine.getHighLightsMap( logSegmentStrings );
			setExtractHighLight( highLightsMap, colorPositions, boldPositions );

			lineNumber.setSegmentList( segList );
		}

		// セグメントの色を変更
		setTextColor( colorPositions );

		// 太字の変更
		setTextBold( boldPositions );
	}

	/**
	 * 取得したエクストラクト値の色変更
	 */
	private void setExtractHighLight( HashMap<String, ArrayList<TextPosition>> highLightsMap, ArrayList<Integer[]> colorPositions, ArrayList<Integer[]> boldPositions ) {
		// Null entries are skipped. A negative colBold means the extract has no bold part.
		for( String name: highLightsMap.keySet() ) {
			ArrayList<TextPosition> highLights = highLightsMap.get( name );
			for( int i=0; i<highLights.size(); i++ ) {
				TextPosition pos=highLights.get(i);
				if( pos != null ) {
					Integer[] pos2 = { pos.line, pos.col, pos.length, 3 };
					colorPositions.add( pos2 );

					// 太字の位置を登録
					if( pos.colBold >= 0 ) {
						Integer[] pos3 = { pos.line, pos.colBold, pos.lengthBold };
						boldPositions.add( pos3 );
					}
				}
			}
		}
	}

	/**
	 * テキストの色を変更する
	 * @param positions 色を変更するテキスト位置
	 */
	public void setTextColor( ArrayList<Integer[]> positions ) {
		// Runs later on the event thread and reads positions at that time, so the list must not
		// change after the call. Kinds other than 1 to 3 keep Const.textColor.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for( int i=0; i<positions.size(); i++ ) {
					Integer[] pos = positions.get(i);
					int start = logFirstPosList.get(pos[0]) + pos[1];				// 絶対位置
					Color clr = Const.textColor;
					switch( pos[3] ) {
					case 1:
						clr = Const.textColor;
						break;
					case 2:
						clr = Const.segmentTextColor;
						break;
					case 3:
						clr = Const.extractTextColor;
						break;
					}
					SimpleAttributeSet attribute = new SimpleAttributeSet();
					attribute.addAttribute( StyleConstants.Foreground, clr );

					// Passing false changes only the foreground, so bold set elsewhere survives.
					document.setCharacterAttributes( start, pos[2], attribute, false );
				}
			}
		} );
	}

	/**
	 * テキストの太字設定を変更する
	 * @param boldPositions 太字にするテキスト位置
	 */
	public void setTextBold( ArrayList<Integer[]> boldPositions ) {
		// Also deferred, so it is queued behind the color task from setHighLight and applies the
		// same offset conversion.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for( int i=0; i<boldPositions.size(); i++ ) {
					Integer[] pos = boldPositions.get(i);
					int start = logFirstPosList.get(pos[0]) + pos[1];				// 絶対位置

					SimpleAttributeSet attribute = new SimpleAttributeSet();
					attribute.addAttribute( StyleConstants.Bold, true );

					document.setCharacterAttributes( start, pos[2], attribute, false );
				}
			}
		} );
	}

	/**
	 * ハイライトをリセットする
	 *
	 */
	private void resetHighLight() {
		// Passing true replaces all character attributes, clearing earlier bold as well as colors,
		// before the gray is applied.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// デフォルトの色読み込み
				SimpleAttributeSet attributeInitial = new SimpleAttributeSet();
				attributeInitial.addAttribute( StyleConstants.Foreground, Const.textColorGray );

				// 全面デフォルト色に戻す
				document.setCharacterAttributes( 0, document.getLength(), attributeInitial, true );
			}
		});
	}

	/**
	 * キャレットが移動した
	 * 表示インジケータを更新する
	 */
	public void caretUpdate( CaretEvent e ) {
		Point pos1 = getLineColOfDocument( e.getMark() );
		Point pos2 = getLineColOfDocument( e.getDot() );

		String indicator = "";
		// 移動
		if( e.getMark() == e.getDot() ) {
			indicator = String.format("%d:%d", pos1.y, pos1.x);
		// 選択
		} else if( pos1.y == pos2.y ) {
			// 行は同じ時
			indicator = String.format("%d:%d - %d", pos1.y, pos1.x, pos2.x);
		} else {
			// 行違いの選択
			indicator = String.format("%d:%d %d:%d", pos1.y, pos1.x, pos2.y, pos2.x);
		}

		caretIndicatorLbl.setText(indicator);
	}

	/**
	 * 指定した絶対位置から、行・列を算定する
	 * @param pos 絶対位置
	 * @return (col, line) 列・行
	 */
	private Point getLineColOfDocument( int pos ) {
		try {
			String str = document.getText( 0, document.getLength() );
			int line = 1, col = 0;
			int lineStart = 0;

			// 絶対位置を算定
			for( int pt=0; pt<str.length(); pt++ ) {
				if( pt == pos ) {
					// ポイントが見つかった時、行と列を算定して返す
					col = pos - lineStart;
					break;
				}
				if( str.charAt(pt) == '\n' ) {
					line++;
					lineStart = pt + 1;
				}
			}
			return new Point( col, line );

		} catch( BadLocationException e ) {
			System.err.println("<LogViewEach:getLineColOfDocument> " + e );
			// On failure the caller gets (-1, -1) rather than an exception.
			return new Point(-1,-1);
		}
	}

	/**
	 * ログ行数とフォントサイズから、ログ表示パネルの高さ（ピクセル）を計算
	 * @param logLines ログの行数
	 * @return パネルの高さ（ピクセル）
	 */
	public int calculateLogPaneHeight( int logLines ) {
		// The throwaway pane exists only to obtain FontMetrics for Const.smallFont.
		JTextPane dummyText = new JTextPane();

		// ロードした文書から必要なサイズを行数から割り出す（テーブル・スクロールペインの作成）
		FontMetrics textMetrics = dummyText.getFontMetrics( Const.smallFont );
		int sp = 1;		// 1行間の幅
		// A 15-pixel font height plus 1 pixel spacing gives 16 per line, so 10 lines give 160.
		int logPaneHeight = ( textMetrics.getHeight() + sp ) * logLines;
		return logPaneHeight;
	}

	/**
	 * 「次を探す」「前を探す」処理
	 * 現在の選択中のテキストを起点に、次または前に同じキーワードのテキストを選択する
	 */
	public boolean findProcess( String findPattern, String param, boolean charRegulation ) {
		// Collects every match as (line index, column, length), scanning lines in order, and
		// returns true only when a match gets selected.
		ArrayList<Integer[]> points = new ArrayList<Integer[]>();		// 該当する位置 [ 0行 1列 2len]
		for( int i=0; i<logSegmentStrings.size(); i++ ) {
			ScanPattern sp = new ScanPattern( logSegmentStrings.get(i), findPattern, (Character)env.maskChar1, (Character)env.maskChar2, charRegulation );
			for( int j=0; j<sp.getScanningSize(); j++ ) {
				Integer[] pts = { i, sp.getScanningCol(j), sp.getScanningLen(j) };
				points.add( pts );
			}
		}
		// Starts from the lower end of any selection, so the search counts from the selected
		// text's beginning.
		int caretPos = 0;
		if( log.getSelectionStart() != log.getSelectionEnd() ) {
			// 選択済の時
			if( log.getSelectionStart() < log.getSelectionEnd() ) {
				caretPos = log.getSelectionStart();
			} else {
				caretPos = log.getSelectionEnd();
			}
		} else {
			// 未選択の時
			caretPos = log.getCaretPosition();		// 絶対位置
		}
		int caretLen = log.getCaretPosition();
		Point point = getLineColOfDocument( caretPos );
		// Converts the 1-based line to the 0-based index used in points.
		int caretLine = point.y - 1;
		int caretCol = point.x;
		int idx = -1;

		// Walks backward to the last match strictly before the caret. If none exists, the caret
		// moves to 0 and nothing is selected.
		if( param.equals("prev")) {					// 前を探す
			for( int i=points.size()-1; i>=0; i-- ) {
				int line = points.get(i)[0];
				int col = points.get(i)[1];
				if( ( line==caretLine && col<caretCol ) || (line<caretLine) ) {
					idx = i;
					break;
				}
			}
			if( idx < 0 ) {
				// 期待した前が見つからない時は、カレットを先頭にセットする
				log.setCaretPosition( 0 );
			}

		} else if( param.equals("next")) {			// 次を探す
			// Requires a column strictly greater than the caret's. A match starting at the
			// selection start is therefore passed over, and repeated calls step forward.
			for( int i=0; i<points.size(); i++ ) {
				int line = points.get(i)[0];
				int col = points.get(i)[1];
				if( (line==caretLine && col>caretCol) || (line>caretLine) ) {
					idx = i;
					break;
				}
			}
			if( idx < 0 ) {
				// 期待した次が見つからない時は、カレットを最後にセットする
				log.setCaretPosition( document.getLength() );
			}

		} else if( param.equals("first")) {			// 初出を選択
			// The "first" and "last" cases ignore the caret. Any other param value selects nothing
			// and returns false.
			if( points.size()>0 ) {
				idx = 0;
			}

		} else if( param.equals("last")) {			// 最終を選択
			if( points.size()>0 ) {
				idx = points.size()-1;
			}
		}

		// 選択する
		if( idx >= 0 ) {
			int line = points.get(idx)[0];
			int col = points.get(idx)[1];
			int len = points.get(idx)[2];
			// The stored line start plus the column gives the document offset for select.
			int pos = logFirstPosList.get( line ) + col;
			log.select( pos, pos+len );
			log.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * アクティブパネルの枠を表示する
	 */
	public void setActiveViewPanelBorder( boolean flag ) {
		// A green line border marks the active panel; null removes the border.
		if( flag ) {
			setBorder( Const.borderLineGreen );
		} else {
			setBorder( null );
		}
	}

	/**
	 * ライン番号コンポーネントを取得
	 */
	public JComponent getLineNumberComponent() {
		return lineNumber;
	}


	/**
	 * マイハイライター
	 */
	class MyHighlighter extends DefaultHighlighter {
		private JTextComponent component;
		public final void install(final JTextComponent c) {
			super.install(c);
			component = c;
		}
		public final void deinstall(final JTextComponent c) {
			super.deinstall(c);
			component = null;
		}
		public final void paint( final Graphics g ) {
			final Highlighter.Highlight[] highlights = getHighlights();
			final int len = highlights.length;
			for( int i = 0; i < len; i++ ) {
				Highlighter.Highlight info = highlights[i];
				if( info.getClass().getName().indexOf("LayeredHighlightInfo") > -1 ) {
					// Only x, y and height are adjusted for insets; the width keeps the full
					// component width.
					final Rectangle a = component.getBounds();
					final Insets insets = component.getInsets();
					a.x = insets.left;
					a.y = insets.top;
					a.height -= insets.top + insets.bottom;
					for( ; i < len; i++ ) {
						info = highlights[i];
						final int startOffset = info.getStartOffset();
						final int endOffset = info.getEndOffset();
						if( info.getClass().getName().indexOf("LayeredHighlightInfo") > -1 ) {
							final Highlighter.HighlightPainter p = info.getPainter();
							p.paint(g, startOffset, endOffset, a, component);
						}
					}
				}
			}
		}
	}
}
