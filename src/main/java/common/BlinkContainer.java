package common;

import java.awt.Color;
import java.awt.Container;

public class BlinkContainer extends Thread {
	private Container container = null;
	private Color color1 = null;
	private Color color2 = null;
	private boolean sw = false;
	private volatile boolean mainSw = true;
	
	public BlinkContainer(Container container, Color normalColor, Color blinkColor){
		this.container = container;
		color1 = normalColor;
		color2 = blinkColor;
	}
	
	// スレッド処理
	public void run() {
		while (mainSw) {
			// 背景色を設定
			if (sw) {
				container.setBackground(color1);
				sw = false;
			} else {
				container.setBackground(color2);
				sw = true;
			}
		
			// 0.5秒間待機
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				System.err.println("<BlinkContainer:run> " + e);
			}
		}
	}
	
	public void blinkOff() {
		mainSw = false;
		container.setBackground(color1);
	}

}
