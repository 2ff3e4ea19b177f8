/*
 * Offers the same controls as Find2Dialog but sends each search to whichever tab is selected in a
 * JTabbedPane of LayerPanel instances. actionPerformed hides the window for the close button. For
 * any other button it validates the pattern with ScanPattern.checkPattern against the
 * Environment's mask characters, finds the selected tab, passes it the pattern, a direction word
 * and the case flag, and shows the returned text. The target is looked up at click time, so
 * switching tabs between clicks redirects the next search. dialogShow must be called first because
 * it alone sets env.
 */
package panel.dialog;

import common.ContainerDesign;
import common.ScanPattern;

import function.Environment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import main.Const;

import panel.LayerPanel;

public class FindDialog extends JDialog implements ActionListener {

    private JFrame owner;
    /**
     * Null until dialogShow runs, and every search click dereferences it.
     */
    private Environment env;
    /**
     * The selected tab is read on each click and cast to LayerPanel without a check, so every tab
     * component must be a LayerPanel.
     */
    private JTabbedPane layerPanels;

    private JTextField findText;
    private JButton prevBtn;
    private JButton nextBtn;
    private JButton firstBtn;
    private JButton lastBtn;
    private JButton closeBtn;
    private JCheckBox charRegulationCheck;
    private JLabel messageLbl;


    private int dispX = 500;
    private int dispY = 210;

    /**
     * Unlike Find2Dialog, this constructor does not set always-on-top, so the window can fall
     * behind other windows.
     */
    public FindDialog(JFrame owner, JTabbedPane layerPanels) {
        super(owner, "検索", false);

        this.owner = owner;
        this.layerPanels = layerPanels;

        setLayout(new FlowLayout());
        setBounds(900, 200, dispX, dispY);

        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel1);
        panel1.setPreferredSize(new Dimension(dispX - 20, 60));

        JPanel panel1a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(panel1a);
        // Same geometry as in Find2Dialog: a 240-pixel field plus two 5-pixel gaps fills the 250
        // width, so the field sits on a row below the label.
        panel1a.setPreferredSize(new Dimension(dispX - 250, 54));

        JLabel findLbl = new JLabel("検索パターン");
        panel1a.add(findLbl);
        findLbl.setForeground(Const.guidanceColor);
        findLbl.setFont(Const.guidanceLabelFont2);

        ContainerDesign.fillInFiller(panel1a);

        findText = new JTextField();
        panel1a.add(findText);
        findText.setPreferredSize(new Dimension(dispX - 260, 24));

        JPanel panel1b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(panel1b);
        // 80 + 110 plus three 5-pixel gaps fits once in 210 pixels, giving two rows of two
        // buttons.
        panel1b.setPreferredSize(new Dimension(210, 54));

        prevBtn = new JButton("前を検索");
        panel1b.add(prevBtn);
        prevBtn.setPreferredSize(new Dimension(80, 20));
        prevBtn.setEnabled(true);
        prevBtn.setFont(Const.smallFont);
        prevBtn.addActionListener(this);

        firstBtn = new JButton("先頭から検索");
        panel1b.add(firstBtn);
        firstBtn.setPreferredSize(new Dimension(110, 20));
        firstBtn.setEnabled(true);
        firstBtn.setFont(Const.smallFont);
        firstBtn.addActionListener(this);

        nextBtn = new JButton("次を検索");
        panel1b.add(nextBtn);
        nextBtn.setPreferredSize(new Dimension(80, 20));
        nextBtn.setEnabled(true);
        nextBtn.setFont(Const.smallFont);
        nextBtn.addActionListener(this);

        lastBtn = new JButton("最後から検索");
        panel1b.add(lastBtn);
        lastBtn.setPreferredSize(new Dimension(110, 20));
        lastBtn.setEnabled(true);
        lastBtn.setFont(Const.smallFont);
        lastBtn.addActionListener(this);


        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel2);
        panel2.setPreferredSize(new Dimension(dispX - 20, 24));

        charRegulationCheck = new JCheckBox("大文字と小文字を区別する");
        panel2.add(charRegulationCheck);
        charRegulationCheck.setFont(Const.smallFont);


        JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(panel3);
        panel3.setPreferredSize(new Dimension(dispX - 20, 28));

        closeBtn = new JButton("閉じる");
        panel3.add(closeBtn);
        closeBtn.setPreferredSize(new Dimension(100, 22));
        closeBtn.setEnabled(true);
        closeBtn.setFont(Const.smallFont);
        closeBtn.addActionListener(this);


        JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(panel4);
        panel4.setPreferredSize(new Dimension(dispX - 20, 24));

        messageLbl = new JLabel("");
        panel4.add(messageLbl);
        messageLbl.setPreferredSize(new Dimension(dispX - 20, 24));
        messageLbl.setForeground(Const.errorColor);
    }

    public void actionPerformed(ActionEvent e) {

        Object comp = e.getSource();

        if (comp.equals(closeBtn)) {
            // Only hides the window, so the pattern, check box and last message are still there
            // when it is shown again.
            this.hide();
        } else {
            String findStr = findText.getText();
            // An empty result means the pattern is valid. Any other text is shown as an error and
            // the search is skipped.
            String msg = ScanPattern.checkPattern(
                    findStr, env.maskChar1, env.maskChar2);

            if (!msg.equals("")) {
                messageLbl.setText(msg);
                return;
            }

            // When no tab is selected this is null. The method then returns early and leaves the
            // previous message in the label.
            LayerPanel lp = (LayerPanel) layerPanels.getSelectedComponent();
            if (lp == null) {
                return;
            }

            // The direction word is one of prev, next, first or last, and the LayerPanel's
            // returned text is displayed unchanged.
            if (comp.equals(prevBtn)) {
                msg = lp.findProcess(findStr, "prev", charRegulationCheck.isSelected());

            } else if (comp.equals(nextBtn)) {
                msg = lp.findProcess(findStr, "next", charRegulationCheck.isSelected());

            } else if (comp.equals(firstBtn)) {
                msg = lp.findProcess(findStr, "first", charRegulationCheck.isSelected());

            } else if (comp.equals(lastBtn)) {
                msg = lp.findProcess(findStr, "last", charRegulationCheck.isSelected());
            }

            // If the source matched no search button, msg is still the empty validation result, so
            // the label is cleared.
            messageLbl.setText(msg);
        }
    }

    /**
     * Replaces env on each call, so validation uses the mask characters of the latest Environment
     * before the dialog is shown.
     */
    public void dialogShow(Environment env) {
        this.env = env;
        super.show();
    }

}
