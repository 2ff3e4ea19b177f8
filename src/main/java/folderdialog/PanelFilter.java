/*
 * Filter bar with a text field whose wildcard pattern is checked by FileWildcard. Pressing Enter
 * or moving focus away calls confirmed with the text, and only when the check passes. While
 * typing, the text turns red whenever the pattern is invalid.
 */
package folderdialog;

import common.FileWildcard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class PanelFilter extends JPanel
{
	private JTextField textFilter = null;
	private boolean error = false;
	
	public PanelFilter(final int dispW, final int dispH)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.setPreferredSize(new Dimension(dispW,dispH));
		this.setBackground(FolderDialog.dialogBackground);

		JLabel filterLbl = new JLabel("フィルター");
		add(filterLbl);
		
		// フィルター文字列の入力欄
		textFilter = new JTextField();
		add(textFilter);
		textFilter.setPreferredSize(new Dimension(360, 24));
		textFilter.setMargin(new Insets(2,2,2,2));
		textFilter.addKeyListener(new KeyHandling()
		{
			// エンターキー入力を受けた所の処理
			@Override
			public void enterKeyPressed()
			{
				// An invalid pattern sets the error flag and does not call confirmed, so the table
				// keeps its previous list.
				error = !FileWildcard.checkWildcard(textFilter.getText());
				if( !error ) confirmed(textFilter.getText());
			}
			@Override
			public void keyInputed(int keyCode, Object obj)
			{
				// keyTyped fires before the field's text changes, so the check is deferred until
				// the typed character has been inserted.
				SwingUtilities.invokeLater(() -> {	// 入力文字が反映されてから判定
				error = !FileWildcard.checkWildcard(textFilter.getText());
				if( error ) textFilter.setForeground(Color.RED);
				else textFilter.setForeground(Color.BLACK);
				});
			}
		});
		textFilter.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
			}
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the field confirms a valid pattern the same way Enter does, so one edit
				// can trigger confirmed twice.
				error = !FileWildcard.checkWildcard(textFilter.getText());
				if( !error ) confirmed(textFilter.getText());
			}
		});
	}

	public void requestFocusFilter()
	{
		textFilter.requestFocusInWindow();
	}
	
	public String getFilter()
	{
		return textFilter.getText();
	}
	
	/**
	 * リターンキー入力後のフィルター文字列表示バーの処理
	 * @param filter
	 */
	public void confirmed(String filter)
	{}

}
