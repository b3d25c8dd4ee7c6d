/*
 * Receives a raw MotionEvent with one pointer's position, pressure and orientation.
 */
package com.syretro.MultiTouch;

import android.view.MotionEvent;

public interface MTCallback {
	void touchEvent(MotionEvent e, int action, float x, float y, float pressure, float orientation, float pressure2);
}
