/*
 * Offers one touch event to the added listeners in the order they were added and reports whether
 * any of them consumed it. With no listeners it returns false, and listeners after the consuming
 * one never see the event.
 */
package org.pridabex.anders.impl.touch;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import org.pridabex.anders.callback.TouchListener;

public final class CompositeTouchListener implements TouchListener {
	private List listeners = new LinkedList();

	public final void addListener(TouchListener listener) {
		this.listeners.add(listener);
	}

	// Stops at the first listener that consumes the event.
	@Override
	public final boolean onTouch(MotionEvent event) {
		boolean r = false;
		for (TouchListener i : (List<TouchListener>) listeners)
			if (i.onTouch(event)) {
				r = true;
				break;
			}
		return r;
	}
}
