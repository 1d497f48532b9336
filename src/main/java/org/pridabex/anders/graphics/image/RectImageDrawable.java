/*
 * An image that uses one sub-rectangle of its source bitmap. In loadBitmap the rectangle comes
 * from "rect" as left, top, right and bottom, or from "pos" as x, y, width and height. Each value
 * is passed through UnitParser before it is parsed, with 0 as the fallback. The result is stored
 * with setBitmap as the image bounds.
 */
package org.pridabex.anders.graphics.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.pridabex.anders.inflate.DrawableInflater;
import org.pridabex.anders.render.BitmapCache;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;
import org.pridabex.util.Numbers;
import org.pridabex.node.util.UnitParser;

public final class RectImageDrawable extends ImageDrawable {
    public RectImageDrawable() {}

    @Override
    protected final void loadBitmap(Node node, BitmapCache cache) {
        String path = DocumentUtil.getString(node, "src", null);
        Bitmap bitmap = cache.getBitmap(path);
        String[] values;
        String rect = DocumentUtil.getString(node, "rect", null);
        String pos = DocumentUtil.getString(node, "pos", null);
        // When both attributes are present, "rect" wins; one of them must be present, and it needs
        // at least four comma-separated parts.
        values = rect != null ? rect.split(",") : pos.split(",");
        int x = Numbers.parseInt(UnitParser.parse(values[0]), 0);
        int y = Numbers.parseInt(UnitParser.parse(values[1]), 0);
        // When "pos" is given, the last two values are a size relative to x and y.
        int w = Numbers.parseInt(UnitParser.parse(values[2]), 0) + (rect == null ? x : 0);
        int h = Numbers.parseInt(UnitParser.parse(values[3]), 0) + (rect == null ? y : 0);
        // A pos of "10,20,30,40" gives Rect(10,20,40,60), while a rect with the same values gives
        // Rect(10,20,30,40).
        setBitmap(bitmap, new Rect(x, y, w, h));
    }

    private RectImageDrawable(BitmapCache bitmapCache, Node element, DrawableInflater.BaseInflater inflateHint) {
        super(bitmapCache, element, inflateHint);
    }

    public final static class RectImageFactory extends DrawableInflater.BaseInflater {
        @Override
        public final Object create(Node node) {
            return new RectImageDrawable(resources, node, this);
        }

        public RectImageFactory(BitmapCache resources1) {
            super(resources1);
        }
    }
}
