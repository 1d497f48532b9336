/*
 * Declares drawing onto an Android Canvas at a given width and height; SpriteRenderer passes zero
 * for both.
 */
package org.pridabex.anders.callback;

import android.graphics.Canvas;

public interface Drawer {
	void draw(Canvas canvas, float width, float height);
}
