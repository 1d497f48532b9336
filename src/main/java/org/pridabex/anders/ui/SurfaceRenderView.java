/*
 * Runs a background render loop over a SurfaceView. On each pass it locks the surface canvas,
 * optionally fills it with the background colour, lets a subclass draw through drawFrame, posts
 * the canvas and then sleeps to pace the frames. The surface callbacks start a new loop thread
 * when the surface is created and stop it when the surface is destroyed; they also record the
 * holder and the size passed on to drawFrame. Subclasses supply drawFrame and isPaused, and may
 * change the pacing through getIdleInterval.
 */
package org.pridabex.anders.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class SurfaceRenderView extends SurfaceView implements
		SurfaceHolder.Callback {
	protected SurfaceHolder holder;
	private RenderLoop renderLoop;
	protected int backgroundColor;
	/**
	 * Both stay 0 until surfaceChanged runs, and they are passed to drawFrame as they stand.
	 */
	private int width, height;

	protected final void renderFrame() {
		long startTime = System.currentTimeMillis();
		if (!isPaused() && holder != null) {
			final Canvas canvas = holder.lockCanvas(null);
			if (canvas != null) {
				try {
					// A colour value of 0 is fully transparent, so the fill is skipped.
					if (backgroundColor != 0) {
						canvas.drawColor(backgroundColor);
					}
					this.drawFrame(canvas, width, height);
				} finally {
					// In finally, so the locked canvas is posted and released even if drawFrame
					// throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		// Sleep out the rest of the frame interval, but at least 5 ms.
		long idleTime = startTime + (getIdleInterval() - System.currentTimeMillis());
		// With the default 25 ms interval, a 10 ms frame sleeps 15 ms, while a 22 ms frame leaves
		// 3 ms and is raised to 5.
		SystemClock.sleep(Math.max(5, idleTime));
	}

	public SurfaceRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(Color.BLACK);
	}

	public SurfaceRenderView(Context context, int backgroundColor) {
		super(context);
		initialize(backgroundColor);
	}

	private void initialize(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.holder = holder;
		this.width = width;
		this.height = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		// Ends any loop left over from an earlier surface before a new thread starts.
		stopRenderLoop();
		renderLoop = new RenderLoop();
		(new Thread(renderLoop)).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRenderLoop();
	}

	/**
	 * Frame interval in milliseconds; 25 holds the loop to about 40 frames per second.
	 */
	protected long getIdleInterval() {
		return 25;
	}

	private void stopRenderLoop() {
		if (renderLoop != null) {
			renderLoop.stop();
		}
	}

	abstract protected void drawFrame(Canvas canvas, int width, int height);

	abstract public boolean isPaused();

	private final class RenderLoop implements Runnable {
		/**
		 * Volatile so that a stop from another thread is seen by the loop's while check.
		 */
		private volatile boolean running = true;

		public final void stop() {
			running = false;
		}

		@Override
		public final void run() {
			while (running) {
				renderFrame();
			}
		}
	}
}
