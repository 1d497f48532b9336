package org.pridabex.anders.impl.source.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import org.pridabex.anders.callback.tag.FrameTag;
import org.pridabex.anders.callback.tag.MovieClipTag;

public class TransformedBitmapFrame implements FrameTag {
	private Bitmap bitmap;
	private Bitmap sourceBitmap;
	private Rect region;
	public MovieClipTag matrixSource;
	private Matrix lastMatrix;

	public TransformedBitmapFrame(Bitmap b) {
		this(b, null);
	}

	public TransformedBitmapFrame(Bitmap b, Rect r) {
		sourceBitmap = b;
		matrixSource = null;
		// Without a region the whole source bitmap is used.
		this.region = r == null ? new Rect(0, 0, b.getWidth(), b.getHeight()) : r;
	}

	// The cached bitmap is rebuilt only when the matrix changes.
	@Override
	public final Object get() {
		Matrix matrix = matrixSource != null ? (Matrix) matrixSource.get() : null;
		if (bitmap != null) {
			Matrix last = lastMatrix;
			boolean modified;
			// Two null matrices count as unchanged.
			if (matrix == null && last == null)
				modified = false;
			else if (matrix == null || !matrix.equals(last))
				modified = true;
			else
				modified = false;
			if (modified) {
				// A bitmap returned earlier is recycled here (unless it is the source bitmap itself),
				// so callers must not keep using it once the matrix changes.
				if (bitmap != sourceBitmap)
					bitmap.recycle();
				bitmap = null;
			}
		}
		lastMatrix = matrix;
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(sourceBitmap, region.left, region.top, region.width(), region.height(), lastMatrix, true);
		return bitmap;
	}
}
