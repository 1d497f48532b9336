/*
 * Joins a drawer and a separate size source into one sprite: draw calls go to the drawer and
 * getDimensions goes to the Transformable, so painting and sizing can come from different objects.
 */
package org.pridabex.anders.graphics.common;

import android.graphics.Canvas;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.Transformable;

public final class DrawableWrapper implements Sprite {
    private Drawer drawable;
    private Transformable sizeProvider;

    @Override
    public final void draw(Canvas canvas, float f, float f1) {
        drawable.draw(canvas, f, f1);
    }

    @Override
    public final Dimensions getDimensions() {
        return sizeProvider.getDimensions();
    }

    public DrawableWrapper(Drawer drawable, Transformable sizeProvider) {
        this.drawable = drawable;
        this.sizeProvider = sizeProvider;
    }
}
