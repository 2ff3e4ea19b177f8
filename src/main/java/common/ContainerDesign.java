/*
 * Static Swing helpers for dialogs and FlowLayout panels. closeAsCancel routes a dialog's close
 * box to a listener as a cancel action. setPreferredSize sizes a child as a percentage of its
 * parent's preferred size minus the gaps. fillInFiller appends a blank label that pads the current
 * row, and monitorChildContainer prints the component tree. Both layout helpers do nothing unless
 * the parent's layout class name is exactly java.awt.FlowLayout, so subclasses are skipped.
 */
package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ContainerDesign {

	//------------------------------------------
	// ダイアログのウィンドウの×をキャンセルボタンと同じ処理にする
	//------------------------------------------
	public static void closeAsCancel(JDialog dialog, ActionListener listener) {
		// DO_NOTHING_ON_CLOSE keeps the dialog open so the listener alone decides; it receives the
		// action command "キャンセル", which it must treat as cancel.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) {
			listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "キャンセル"));
		}});
	}

	//------------------------------------------
	// コンテナの設計サイズ設定
	// 親がFlowLayoutと仮定し
	// 親サイズによりpreferedSizeを算出して設定する
	// (widthPercent, heightPercent)に親サイズの割合を指定する
	//------------------------------------------
	public static void setPreferredSize(Container container, int widthPercent, int heightPercent) {
		// 親オブジェクトのdimension情報を取得
		Container parentContainer = container.getParent();
		// Uses the parent's preferred size, not its current size, and lm.getClass() below requires
		// the parent to have a layout manager.
		Dimension dim = parentContainer.getPreferredSize();
		// 親オブジェクトのレイアウトを取得
		LayoutManager lm = parentContainer.getLayout();
		Class<?> layoutClass = lm.getClass();
		// 親オブジェクトがFlowLayoutのときのみ処理を実行
		if(! layoutClass.getName().equals("java.awt.FlowLayout")) return;
		// FlowLayoutの情報を取得
		FlowLayout flowLayout = (FlowLayout)lm;
		int hGap = flowLayout.getHgap();
		int vGap = flowLayout.getVgap();
		// dimensionから「設計dimension」を計算
		int width = dim.width - hGap * 2;
		int height = dim.height - vGap * 2;
		// 設計dimensionから「レイアウトdimension」を計算
		int width2 = (int)(width * widthPercent * 0.01f);
		// Example: a parent preferred size of 400x300 with gaps of 5 leaves 390x290, so 50% and
		// 20% give a preferred size of 195x58.
		int height2 = (int)(height * heightPercent * 0.01f);
		// 「レイアウトdimension」を設定する
		container.setPreferredSize(new Dimension(width2, height2));
	}


	//------------------------------------------
	// 親コンテナに空欄があるときは充填用ラベルを貼り付ける。
	// 空欄には親コンテナの背景色が表示される。
	//------------------------------------------
	public static void fillInFiller(Container parent) {
		// 親オブジェクトのレイアウトを取得
		LayoutManager lm = parent.getLayout();
		Class<?> layoutClass = lm.getClass();
		// 親オブジェクトがFlowLayoutのときのみ処理を実行
		if(! layoutClass.getName().equals("java.awt.FlowLayout")) return;
		// FlowLayoutの情報を取得
		FlowLayout flowLayout = (FlowLayout)lm;
		int hGap = flowLayout.getHgap();
		int vGap = flowLayout.getVgap();
		// 配置済みのコンポーネントの幅合計と最大の高さを取得(充填用ラベルは除外)
		int pointX = 0;
		int maxComponentY = 0;
		Dimension parentDim = parent.getPreferredSize();
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component compo = parent.getComponent(i);
			Dimension size = compo.getPreferredSize();
			int width = size.width;
			int height = size.height;
			if (width == 0) return;		// サイズが未確定のときは処理しない
			String compoName = compo.getName();
			// An earlier filler label restarts the row at hGap, so only components after it count
			// toward the width being padded.
			if (compoName != null && compoName.equals("fillerLbl")) {
				// 充填用ラベルは除外
				pointX = hGap;
			} else {
				// 親の幅を超えているときは改行と看做す
				if (pointX > parentDim.width) {
					// 改行相当として処理
					pointX = hGap + width;
					// A row counts as wrapped only once the running width already exceeds the
					// parent width before this component; the new row then starts from this
					// component.
					maxComponentY = vGap + height;
				} else {
					// 同一行に配置
					pointX += hGap + width;
					if (height > maxComponentY) {
						maxComponentY = height;
					}
				}
			}
		}
		// 充填用ラベルのサイズを計算
		int width = parentDim.width - hGap * 2 - pointX;
		// Example: parent width 400, gaps 5, and components 100x20 and 150x30 give pointX 260 and
		// height 30, so the filler is 130x30.
		if (width <= 0) return;	// 充填する領域が無い
		int height = maxComponentY;
		if (height <= 0) height = 10;
		// 充填用ラベルを親コンテナに貼り付ける
		JLabel fillerLbl = new JLabel(" ");
		fillerLbl.setPreferredSize(new Dimension(width, height));
		parent.add(fillerLbl);
		// A later call recognises this label by its name.
		fillerLbl.setName("fillerLbl");

	}


	//------------------------------------------
	// コンテナ階層情報表示
	//------------------------------------------
	public static void monitorChildContainer(Container parent) {
		System.out.printf("<ContainerDesign:monitorChildContainer> name=%s \n", parent.getName());
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component compo = parent.getComponent(i);
			// Only containers among the direct children are descended into, and their own children
			// are listed, not those containers themselves.
			if (compo instanceof Container) monitorChildContainerSub((Container)compo, 1);
		}
	}
	private static void monitorChildContainerSub(Container parent, int level) {
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component compo = parent.getComponent(i);
			// 各属性取得
			String className = compo.getClass().getName();
			Dimension dim = compo.getPreferredSize();
			int width = dim.width;
			int height = dim.height;
			Point point = compo.getLocation();
			int x = point.x;
			int y = point.y;
			String name = compo.getName();
			// 階層のインデントを用意
			String filler = "";
			// Level n is indented by n+1 groups of four spaces, so the first nested level starts
			// with eight spaces.
			for (int j = 0; j <= level; j++) {
				filler = filler + "    ";
			}
			System.out.printf("%s name=%s class=%s x=%d y=%d width=%d height=%d \n", 
					filler, name, className, x, y, width, height);
			// 子階層を再帰呼び出しで表示
			if (compo instanceof Container) monitorChildContainerSub((Container)compo, level + 1);
		}
	}


}
