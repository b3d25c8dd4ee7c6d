/*
 * Callbacks for touch down, move, up and all-up, each given its Cursor.
 */
package com.syretro.MultiTouch;

public interface TouchListener {
	void touchDown(Cursor c);
	void touchUp(Cursor c);
	void touchAllUp(Cursor c);
	void touchMoved(Cursor c);
}
