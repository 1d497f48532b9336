/*
 * Draws a list of sprite drawers onto the surface each frame in a fixed design coordinate space,
 * which is then scaled to the actual surface size. Sprites are added to a list buffer, and the
 * base view's render thread calls drawFrame. drawFrame records the background and the sprites into
 * a Picture and replays it scaled. Optional callbacks run before and after each painted frame, and
 * a paused flag skips painting while the loop keeps running.
 */
package org.pridabex.anders.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.util.AttributeSet;

import java.util.List;

import org.pridabex.anders.base.ListBuffer;
import org.pridabex.anders.impl.position.MutablePoint;
import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.tag.Visitor;
import org.pridabex.anders.render.SpriteRenderer;

public class SpriteView extends SurfaceRenderView {
	private Runnable beginPaintCallback;
	private Runnable endPaintCallback;
	private Dimensions designResolution;
	/**
	 * Set by stopRenderLoop and resume, and read on each frame by renderFrame and drawFrame.
	 */
	private boolean paused = false;
	private ListBuffer spriteList = new ListBuffer();
	private Visitor paintProvider;
	private Drawer background;

	public SpriteView(Context context, int backgroundColor) {
		super(context, backgroundColor);
	}

	public void setOnBeginPaint(Runnable callback) {
		this.beginPaintCallback = callback;
	}

	public void setOnEndPaint(Runnable callback) {
		this.endPaintCallback = callback;
	}

	public void setDesignResolution(Dimensions size) {
		this.designResolution = size;
	}

	public SpriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	final public boolean isPaused() {
		return paused;
	}

	/**
	 * Only sets the paused flag, so the base class loop thread keeps running; each pass skips
	 * drawing and just sleeps until resume is called.
	 */
	final public void stopRenderLoop() {
		paused = true;
	}

	final public void resume() {
		paused = false;
	}

	// Records the sprites at design resolution, then scales the picture to the surface.
	@Override
	final protected void drawFrame(Canvas surfaceCanvas, int surfaceWidth, int surfaceHeight) {
		if (paused) {
			return;
		}
		final Canvas canvas;
		if (beginPaintCallback != null) {
			beginPaintCallback.run();
		}
		Picture picture = new Picture();
		List spriteList = this.spriteList.acquire();
		// Without a design resolution the surface size itself is used, so the scale applied below
		// is 1 on both axes.
		Dimensions designSize = designResolution == null ? new MutablePoint(surfaceWidth, surfaceHeight) : designResolution;
		try {
			canvas = picture.beginRecording((int) designSize.getWidth(), (int) designSize.getHeight());
			if (background != null) {
				background.draw(canvas, designSize.getWidth(), designSize.getHeight());
			}
			SpriteRenderer.drawAll(spriteList, paintProvider, canvas);
		} finally {
			// Released in finally, so the acquired list goes back to the buffer even if a drawer
			// throws.
			this.spriteList.release(spriteList);
			picture.endRecording();
			// Maps design units to pixels: a 480-wide design on a 960-wide surface gives an x
			// scale of 2, so the recorded picture fills the surface.
			surfaceCanvas.scale(surfaceWidth / designSize.getWidth(), surfaceHeight / designSize.getHeight());
			picture.draw(surfaceCanvas);
			// Runs in finally, so it follows every painted frame even when drawing threw; paused
			// frames skip both callbacks.
			if (endPaintCallback != null) {
				endPaintCallback.run();
			}
		}
	}

	final public void addSprite(Drawer sprite) {
		spriteList.add(sprite);
	}

	/**
	 * Drawn first in every frame, under the sprites, at design size.
	 */
	public void setDrawer(Drawer background) {
		this.background = background;
	}

	public void setPaintProvider(Visitor provider) {
		paintProvider = provider;
	}
}
