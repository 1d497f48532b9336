/*
 * Declares a handler for Android touch events that returns a boolean for each MotionEvent.
 */
package org.pridabex.anders.callback;

import android.view.MotionEvent;

public interface TouchListener {
	boolean onTouch(MotionEvent me);
}
