/*
 * Declares a listener with one callback, lineNumberClicked, which receives an int.
 */
package common;

import java.util.EventListener;

/**
 * 行番号イベントhandler
 */
public interface LineNumberInterface extends EventListener {
  public void lineNumberClicked(int i) ;
}
