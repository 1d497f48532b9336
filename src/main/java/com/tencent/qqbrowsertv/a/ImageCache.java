/*
 * Keeps decoded, reference-counted bitmap drawables in an LRU cache sized in bytes, limited to 40%
 * of the app's heap class. Eviction, explicit removal and replacement by a different drawable all
 * release the drawable that leaves the cache. trimMemory drops entries whose count is exactly one
 * or whose bitmap is no longer valid.
 */
package com.tencent.qqbrowsertv.a;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.tencent.qqbrowsertv.drawable.RefCountedBitmapDrawable;

import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class ImageCache
{
	public final BitmapLruCache lruCache;

	public ImageCache(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
		int memoryClass = activityManager.getMemoryClass();
		// getMemoryClass is in megabytes, so a 64 MB class gives 1024*1024*64*0.4 = 26843545
		// bytes, the same unit sizeOf reports.
		lruCache = new BitmapLruCache((int)(1024 * 1024 * memoryClass * 0.4F));
	}

	public final void trimMemory()
	{
		// Iterating a snapshot copy lets remove change the live cache during the loop.
		Iterator iterator = lruCache.snapshot().entrySet().iterator();

		do {
			if (!iterator.hasNext()) {
				return;
			}

			Map.Entry entry = (Map.Entry)iterator.next();
			RefCountedBitmapDrawable drawable = (RefCountedBitmapDrawable)entry.getValue();
			if (drawable.getRefCount() != 1 && drawable.isBitmapValid()) {
				continue;
			}
			remove(entry.getKey());
		} while (true);
	}

	public final void remove(Object key)
	{
		lruCache.remove(key);
	}

	public static final class BitmapLruCache extends LruCache
	{
		public BitmapLruCache(int maxSize)
		{
			super(maxSize);
		}

		@Override
		protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue)
		{
			RefCountedBitmapDrawable oldDrawable = (RefCountedBitmapDrawable)oldValue;
			RefCountedBitmapDrawable newDrawable = (RefCountedBitmapDrawable)newValue;
			
			// Putting the same drawable again under its key must not release it.
			if (oldDrawable != newDrawable) {
				oldDrawable.release();
			}
		}

		@Override
		protected final int sizeOf(Object key, Object value)
		{
			return ((RefCountedBitmapDrawable)value).getByteSize();
		}
	}
}
