package org.pridabex.anders.scene;

import android.graphics.Canvas;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.common.api.Factory;
import org.pridabex.core.api.Getter;
import org.pridabex.model.Node;

public final class EmptyNode implements Runnable, Factory, Getter, Sprite, MovieClipHost, Dimensions{
	private static EmptyNode instance;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static EmptyNode getInstance(){
		return instance != null ? instance : (instance = new EmptyNode());
	}

	/**
	 * A null sprite is what AnimatedNode reads as expiry.
	 */
	public final Sprite getSprite() {
		return null;
	}

	public final Object get() {
		return null;
	}

	public final Dimensions getDimensions() {
		return this;
	}

	public final void draw(Canvas canvas, float sx, float sy) {
	}

	public final void run() {
	}

	public final float getWidth() {
		return 0;
	}

	public final float getHeight() {
		return 0;
	}

	public final Object create(Node scope) {
		return null;
	}
}
