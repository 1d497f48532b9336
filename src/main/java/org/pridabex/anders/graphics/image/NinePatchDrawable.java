/*
 * An image that stretches a nine-patch bitmap to fill its declared size. loadBitmap runs inside
 * the ImageDrawable constructor, where it stores the bitmap and builds the NinePatch from the
 * bitmap's chunk. draw then fills a rectangle at the given origin with the current size.
 */
package org.pridabex.anders.graphics.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;

import org.pridabex.anders.inflate.DrawableInflater;
import org.pridabex.anders.render.BitmapCache;
import org.pridabex.error.WrappedRuntimeException;
import org.pridabex.model.Node;
import org.pridabex.util.Errors;
import org.pridabex.util.DocumentUtil;

public final class NinePatchDrawable extends ImageDrawable {
    private NinePatch ninePatch;

    public NinePatchDrawable() {}

    @Override
    public final void draw(Canvas canvas, float left, float top) {
        // Edges are truncated by the int casts: left 10.7 with width 20 gives a rect from 10 to
        // 30.
        Rect rect = new Rect((int) left, (int) top, (int) (left + size.getWidth()), (int) (top + size.getHeight()));
        ninePatch.draw(canvas, rect, getPaint());
    }

    @Override
    protected final void loadBitmap(Node node, BitmapCache cache) {
        String path = DocumentUtil.getString(node, "src", null);
        Bitmap bitmap = cache.getBitmap(path);
        setBitmap(bitmap, null);
        byte chunk[] = bitmap.getNinePatchChunk();
        // A chunk that is not a nine-patch chunk goes to Errors.handle; if that call returns, the
        // NinePatch is still built from the same chunk.
        if (!NinePatch.isNinePatchChunk(chunk))
            Errors.handle(new WrappedRuntimeException());
        ninePatch = new NinePatch(bitmap, chunk, null);
    }

    private NinePatchDrawable(BitmapCache resources, Node node1, DrawableInflater.BaseInflater inflateHint) {
        super(resources, node1, inflateHint);
    }

    public static final class NinePatchFactory extends DrawableInflater.BaseInflater {
        @Override
        public final Object create(Node node) {
            return new NinePatchDrawable(resources, node, this);
        }

        public NinePatchFactory(BitmapCache resources) {
            super(resources);
        }
    }
}
