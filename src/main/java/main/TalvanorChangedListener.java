/*
 * Callback contract: implementers receive a single boolean describing recipe change status.
 */
package main;

import java.util.EventListener;

public interface TalvanorChangedListener extends EventListener {
	public void talvanorChanged(final boolean avail); // 引数:true=レシピ変更あり false=レシピ変更無し
}
