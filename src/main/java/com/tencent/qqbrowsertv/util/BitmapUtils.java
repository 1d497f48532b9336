/*
 * Decodes an image file scaled down toward a requested size, and copies a bitmap into a new
 * ARGB_8888 bitmap with rounded corners. decodeSampledBitmap makes two passes over the file: one
 * reads only the dimensions, and the second decodes with a subsampling factor.
 * getRoundedCornerBitmap leaves the input bitmap to its caller.
 */
package com.tencent.qqbrowsertv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class BitmapUtils {
	public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth,
			int reqHeight, BitmapFactory.Options opts) {
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}

		// The bounds-only pass fills outWidth and outHeight without allocating pixels; a caller's
		// options object is changed in place.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Example: for a 1600x1200 image and a 400x400 request, the width ratio is 4 and the
		// height ratio is 3, so the sample size is 3 and the result is about 533x400.
		if (opts.outHeight > reqHeight || opts.outWidth > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int widthRatio = Math.round((float) opts.outWidth
					/ (float) reqWidth);
			final int heightRatio = Math.round((float) opts.outHeight
					/ (float) reqHeight);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.

			opts.inSampleSize = heightRatio >= widthRatio ? widthRatio
					: heightRatio;
		}

		return BitmapFactory.decodeFile(imagePath, opts);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float rx,
			float ry) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// With shadow at zero, the output matches the input size and the source and destination
		// rectangles line up exactly.
		int shadow = 0;

		Bitmap _bitmap = Bitmap.createBitmap(width + shadow, height + shadow,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_bitmap);

		final Rect rectSrc = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(0 + shadow, 0 + shadow, width + shadow,
				height + shadow);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(0xffffffff);
		// The opaque rounded shape is drawn first, and SRC_IN then keeps bitmap pixels only where
		// that shape has alpha, so the corners stay transparent.
		canvas.drawRoundRect(rectF, rx, ry, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rectSrc, rectF, paint);
		return _bitmap;
	}

	private BitmapUtils() {

	}
}
