/*
 * Shows images in ImageViews, serving a valid cached drawable at once and otherwise decoding on a
 * shared executor through the subclass's decode. While a load runs, the view holds a placeholder
 * wrapped in an AsyncDrawable that weakly points to its task. That link lets display skip a repeat
 * request for the same key, cancel a request for a different key, and lets the finished task check
 * that it still owns the view. Results go into the ImageCache before being shown; pause suppresses
 * showing them, and stop halts everything.
 */
package com.tencent.qqbrowsertv.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tencent.qqbrowsertv.drawable.RefCountedBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

@SuppressWarnings("unchecked")
public abstract class ImageLoader
{
	private final Context context;
	private final Executor executor;
	private final ImageCache cache;
	private final Drawable placeholder;
	// bit 1: paused, bit 2: stopped
	private volatile int flags;

	protected abstract Bitmap decode(AsyncTask task, Object key, Object[] config);

	public ImageLoader(Context context, ImageCache imageCache, Drawable placeholder)
	{
		this.context = context.getApplicationContext();
		this.executor = getDefaultExecutor();
		this.cache = imageCache;
		this.placeholder = placeholder;
	}

	public final void display(Object key, ImageView imageView, Object ... config)
	{
		if (isStopped())
		{
			return;
		}

		RefCountedBitmapDrawable drawable = (RefCountedBitmapDrawable)cache.lruCache.get(key);
		// Stale entries are dropped so the image is decoded again rather than showing a bitmap
		// that is no longer valid.
		if (drawable != null && !drawable.isBitmapValid())
		{
			cache.remove(key);
			drawable = null;
		}

		if (drawable != null)
		{
			imageView.setImageDrawable(drawable);
		}
		else
		{
			boolean duplicate = false;
			BitmapLoadTask task = getBitmapTask(imageView);
			// A cancelled task, or one for another key, is replaced; a live task for the same key
			// is left running.
			if (task != null && !task.isCancelled())
			{
				duplicate = task.key.equals(key);
				if (!duplicate)
					task.cancel(true);
			}
			if (!duplicate)
			{
				task = new BitmapLoadTask(key, imageView);
				imageView.setImageDrawable(new AsyncDrawable(placeholder, task));
				task.executeOnExecutor(executor, config);
			}
		}
	}

	public final void stop()
	{
		flags |= 2;
	}

	public final void pause()
	{
		flags |= 1;
	}

	public final void resume()
	{
		// -2 is ~1, so only the paused bit clears: flags 3 becomes 2 and the loader stays stopped,
		// since nothing shown clears bit 2.
		flags &= -2;
	}

	public final boolean isPaused()
	{
		return (flags & 1) == 1;
	}
	
	/**
	 * Decode code such as NetworkImageLoader.download polls this between steps to give up early.
	 */
	public final boolean isTaskStopped(AsyncTask task)
	{
		return isStopped() || task.isCancelled();
	}

	private boolean isStopped()
	{
		return (flags & 2) == 2;
	}

	private static BitmapLoadTask getBitmapTask(ImageView imageView)
	{
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawable)
		{
			return (BitmapLoadTask)((AsyncDrawable)drawable).taskRef.get();
		}
		return null;
	}

	public final ImageCache getCache()
	{
		return cache;
	}
	
	private static Executor sDefaultExecutor;
	
	public static Executor getDefaultExecutor() {
        if (sDefaultExecutor == null) {
            synchronized (ImageLoader.class) {
                if (sDefaultExecutor == null) {
                	sDefaultExecutor = new PriorityThreadPool(AppConfig.getExecutorConfig());
                }
            }
        }
        return sDefaultExecutor;
    }

	public interface Callback
	{
	}

	private final class BitmapLoadTask extends AsyncTask
	{
		private final WeakReference imageViewRef;
		private final WeakReference callbackRef;
		private final Object key;

		public BitmapLoadTask(Object key, ImageView imageView)
		{
			this.key = key;
			this.imageViewRef = new WeakReference(imageView);
			this.callbackRef = null;
		}

		@Override
		protected final Object doInBackground(Object[] config)
		{
			RefCountedBitmapDrawable drawable = null;

			if (!isTaskStopped(this)) {
				Bitmap bitmap = decode(this, key, config);
				if (bitmap != null && !isStopped()) {
					drawable = new RefCountedBitmapDrawable(context.getResources(), bitmap);
					// This count belongs to the cache and is released by entryRemoved when the
					// entry leaves it.
					drawable.retain();
					cache.lruCache.put(key, drawable);
				}
			}

			return drawable;
		}
		
		@Override
		protected final void onPostExecute(Object result)
		{
			Drawable drawable = (Drawable)result;
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null && imageView.getParent() != null && !isStopped()) {
				// The view must be attached, the loader not paused, and the view still showing
				// this task's AsyncDrawable; a view rebound to another key fails the last check. A
				// result that isn't shown here stays cached, so a later display finds it.
				if (drawable != null && !isPaused() && getBitmapTask(imageView) == this) {
					imageView.setImageDrawable(drawable);
				}
				if (callbackRef != null && callbackRef.get() != null) {
					Object haResult = key;
				}
			}
		}
	}

	private static final class AsyncDrawable extends InsetDrawable
	{
		private final WeakReference taskRef;

		public AsyncDrawable(Drawable res, Object task)
		{
			super(res, 0);
			this.taskRef = new WeakReference(task);
		}
	}
}
