/*
 * Thread that swaps a container's background between two colors every 500 ms, starting with the
 * blink color, until blinkOff() clears the volatile mainSw flag and restores the normal color.
 */
package common;

import java.awt.Color;
import java.awt.Container;

public class BlinkContainer extends Thread {
	private Container container = null;
	private Color normalColor = null;
	private Color blinkColor = null;
	private boolean sw = false;
	private volatile boolean mainSw = true;
	
	public BlinkContainer(Container container, Color normalColor, Color blinkColor){
		this.container = container;
		this.normalColor = normalColor;
		this.blinkColor = blinkColor;
	}
	
	// スレッド処理
	public void run() {
		while (mainSw) {
			// 背景色を設定
			if (sw) {
				container.setBackground(normalColor);
				sw = false;
			} else {
				container.setBackground(blinkColor);
				sw = true;
			}
		
			// 0.5秒間待機
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt is only logged and does not end the loop; only mainSw does.
				System.err.println("<BlinkContainer:run> " + e);
			}
		}
	}
	
	public void blinkOff() {
		mainSw = false;
		container.setBackground(normalColor);
	}

}
