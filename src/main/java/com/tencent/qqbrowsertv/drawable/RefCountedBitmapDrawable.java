package com.tencent.qqbrowsertv.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class RefCountedBitmapDrawable extends BitmapDrawable {

    final private AtomicInteger refCount;

    public RefCountedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        refCount = new AtomicInteger();
    }

    // Should never allow rendering of a recycled bitmap
    @Override
    public final void draw(Canvas canvas) {
        if (isBitmapValid()) {
            super.draw(canvas);
        }
    }

    // Increment ref count thread safely.
    public final void retain() {
        refCount.incrementAndGet();
    }

    // Decrement ref count, and recycle bitmap only
    // when there are no references thread safely.
    public final void release() {
        if (refCount.decrementAndGet() <= 0 && isBitmapValid()) {
            Log.d(getClass().getName(), "The ReferenceDrawable was released");
            this.getBitmap().recycle();
        }
    }

    public final int getRefCount() {
        return refCount.get();
    }

    // Checked while holding this drawable's lock.
    public final boolean isBitmapValid() {
        synchronized (this) {
            final Bitmap bitmap = this.getBitmap();
            return (bitmap != null && !bitmap.isRecycled());
        }
    }

    public final int getByteSize() {
        int byteCount = 0;
        if (isBitmapValid()) {
            //bitmap的像素data大小
            byteCount = this.getBitmap().getByteCount();
        }

        return byteCount;
    }
}
