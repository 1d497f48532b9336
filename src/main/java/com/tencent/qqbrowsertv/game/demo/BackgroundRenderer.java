/*
 * Paints the sprite view's background by filling the whole canvas with white on each draw call,
 * whatever its width and height.
 */
package com.tencent.qqbrowsertv.game.demo;

import android.graphics.Canvas;
import android.graphics.Color;

import org.pridabex.anders.callback.Drawer;

final class BackgroundRenderer implements Drawer {
    private final DemoActivity activity;

    BackgroundRenderer(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void draw(Canvas canvas, float canvasWidth, float canvasHeight) {
        canvas.drawColor(Color.WHITE);
    }
}
