package org.pridabex.anders.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws one frame of a SpriteView on a bitmap, as its render thread does once a surface exists
 * (Robolectric never creates the surface).
 */
public final class Frames {
    public static void draw(SpriteView view, int width, int height) {
        view.drawFrame(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)), width, height);
    }
}
