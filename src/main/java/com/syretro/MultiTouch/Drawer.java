/*
 * Two repaint requests; History calls scheduleRedraw after restoring pixel data.
 */
package com.syretro.MultiTouch;

public interface Drawer {
	void scheduleRedraw();
	void scheduleUIRedraw();
}
