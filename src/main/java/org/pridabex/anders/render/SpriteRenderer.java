/*
 * Draws each Drawer of a collection onto a canvas in order. A non-null Visitor is dispatched to
 * each one first, and drawers that report expiry after drawing are removed.
 */
package org.pridabex.anders.render;

import android.graphics.Canvas;

import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.tag.Visitor;
import org.pridabex.common.api.Expirable;
import org.pridabex.util.Adapters;

import java.util.Iterator;

public final class SpriteRenderer {
	public static void drawAll(Iterable it, Visitor callback, Canvas canvas){
		Expirable e;
		for(Iterator<Drawer> iter = it.iterator();iter.hasNext();){
			Drawer d = iter.next();
			if(callback != null)
				Dispatcher.dispatch(d, callback);
			d.draw(canvas, 0, 0);
			e = (Expirable)Adapters.adapt(Expirable.class, d);
			// Removal goes through the iterator, so the iterable must support iterator removal
			// whenever an item expires.
			if(e != null ? e.isExpired() : false) iter.remove();
		}
	}
	
}
