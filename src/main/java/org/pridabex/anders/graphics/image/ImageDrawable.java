/*
 * A sprite that draws a bitmap taken from a cache, using an optional matrix and an optional paint.
 * The constructor first builds a provider chain, holding a paint slot and a matrix slot, and then
 * calls the overridable loadBitmap. After that it reads "width" and "height" into size and uses
 * "scale-type" to place a scaling provider into the matrix slot. The bitmap frame reads that chain
 * as its matrix source. The fit providers compute their scale from size and the bitmap bounds each
 * time they are asked.
 */
package org.pridabex.anders.graphics.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Locale;

import org.pridabex.anders.callback.ActionTarget;
import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.tag.FrameTag;
import org.pridabex.anders.callback.tag.MovieClipTag;
import org.pridabex.anders.callback.tag.Visitor;
import org.pridabex.anders.impl.position.MutablePoint;
import org.pridabex.anders.impl.source.SwitchableSource;
import org.pridabex.anders.impl.source.bitmap.TransformedBitmapFrame;
import org.pridabex.anders.impl.source.matrix.MatrixChain;
import org.pridabex.anders.inflate.DrawableInflater;
import org.pridabex.anders.render.BitmapCache;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;

public class ImageDrawable implements Sprite, ActionTarget {
    /**
     * Target size; it is filled from the node's width and height and used by the fit providers.
     */
    MutablePoint size;
    private android.graphics.Rect bounds;
    private MatrixChain providerChain;
    private Visitor paintProvider;
    private MovieClipTag matrixProvider;
    private FrameTag bitmapProvider;
    private SwitchableSource matrixSlot;
    private SwitchableSource paintSlot;

    public final MutablePoint getSize() {
        return size;
    }

    @Override
    public final Dimensions getDimensions() {
        return size;
    }

    public final Rect getBounds() {
        return bounds;
    }

    /**
     * With no bounds, the whole bitmap is used; a 64x32 bitmap gives Rect(0,0,64,32). The fit
     * providers divide size by these bounds.
     */
    public final void setBitmap(Bitmap bitmap, Rect bounds) {
        if (bounds == null)
            bitmapProvider = new CachedBitmap(this, bitmap);
        else
            bitmapProvider = new CachedBitmap(this, bitmap, bounds);
        if (bounds == null)
            this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        else
            this.bounds = bounds;
    }

    @Override
    public void draw(Canvas canvas, float left, float top) {
        Bitmap bitmap = (Bitmap)bitmapProvider.get();
        if (bitmap != null) {
            // The matrix is copied so that postTranslate does not change the provider's own
            // matrix.
            Matrix matrix = new Matrix(matrixProvider != null ? (Matrix) matrixProvider.get() : null);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(bitmap, matrix, getPaint());
        }
    }

    /**
     * When no visitor has been accepted, the paint is null.
     */
    protected final Paint getPaint() {
        return paintProvider != null ? (Paint) paintProvider.get() : null;
    }

    @Override
    public final void accept(Visitor paintProvider) {
        this.paintProvider = paintProvider;
    }

    /**
     * Builds an image with no bitmap; setBitmap must supply one before draw.
     */
    public ImageDrawable() {
        size = new MutablePoint();
        providerChain = initProviders();
    }

    /**
     * Converts, for example, "fit-in-shared" to FIT_IN_SHARED; an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private static ScaleType parseScaleType(String scaleType) {
        return ScaleType.valueOf(scaleType.toUpperCase(Locale.ROOT).replace('-', '_'));
    }

    protected ImageDrawable(BitmapCache bitmapCache, Node inflate, DrawableInflater.BaseInflater inflateHint) {
        size = new MutablePoint();
        // The chain must exist before loadBitmap, because CachedBitmap reads providerChain when it
        // is built.
        providerChain = initProviders();

        loadBitmap(inflate, bitmapCache);

        // Only positive values are applied; zero or negative leaves that side of size unchanged.
        int width = DocumentUtil.getInt(inflate, "width");
        if (width > 0)
            size.setWidth(width);

        int height = DocumentUtil.getInt(inflate, "height");
        if (height > 0)
            size.setHeight(height);

        String scaleTypeStr = DocumentUtil.getString(inflate, "scale-type", null);

        if (scaleTypeStr != null) {
            if (ScaleType.FIT_IN_SHARED.equals(parseScaleType(scaleTypeStr))) {
                // Images with the same source share one scaling matrix.
                String src = DocumentUtil.getString(inflate, "src", null);
                // The map belongs to the factory, so all images with the same src built by one
                // factory share one matrix.
                Matrix matrix = (Matrix) inflateHint.attributes.get(src);
                if (matrix == null)
                    inflateHint.attributes.put(src, matrix = new Matrix());
                setMatrixProvider(new SharedFitInProvider(matrix, this));
            }

            // The switch has no FIT_IN_SHARED case, so the shared provider set above stays in
            // place.
            switch (parseScaleType(scaleTypeStr)) {
                case FIT_NONE:
                    setMatrixProvider((MovieClipTag) null);
                    break;

                case FIT_IN:
                    setMatrixProvider(new FitInMatrixProvider(this));
                    break;

                case FIT_XY:
                    setMatrixProvider(new FitXyMatrixProvider(this));
                    break;
            }
        }
    }

    protected void loadBitmap(Node inflate, BitmapCache bitmapCache) {
        setBitmap(bitmapCache.getBitmap(DocumentUtil.getString(inflate, "src", null)), null);
    }

    private void setMatrixProvider(MovieClipTag movieClipProvider) {
        matrixSlot.setSource(movieClipProvider);
    }

    /**
     * The paint slot is added before the matrix slot, and both start empty; setMatrixProvider
     * fills only the matrix slot.
     */
    private MatrixChain initProviders() {
        providerChain = new MatrixChain();
        providerChain.addSource(paintSlot = new SwitchableSource());
        providerChain.addSource(matrixSlot = new SwitchableSource());
        return providerChain;
    }

    public static final class ImageFactory extends DrawableInflater.BaseInflater {
        @Override
        public final Object create(Node inflate) {
            return new ImageDrawable(resources, inflate, this);
        }

        public ImageFactory(BitmapCache bitmapCache) {
            super(bitmapCache);
        }
    }

    private static final class FitInMatrixProvider implements MovieClipTag {
        private ImageDrawable owner;

        @Override
        public final Object get() {
            Matrix matrix = new Matrix();
            android.graphics.Rect bounds = owner.getBounds();
            Dimensions size = owner.getSize();
            // Uniform scale that fits the whole image: a size of 100x50 with bounds of 200x200
            // gives min(0.5, 0.25) = 0.25.
            float d = Math.min(size.getWidth() / (float) bounds.width(), size.getHeight() / (float) bounds.height());
            matrix.setScale(d, d);
            return matrix;
        }

        public FitInMatrixProvider(ImageDrawable owner) {
            this.owner = owner;
        }
    }

    private static final class FitXyMatrixProvider implements MovieClipTag {
        private ImageDrawable owner;

        @Override
        public final Object get() {
            Matrix matrix = new Matrix();
            android.graphics.Rect bounds = owner.getBounds();
            // Scales each axis on its own, so the aspect ratio can change: a size of 100x60 with
            // bounds of 50x20 gives 2 on x and 3 on y.
            matrix.setScale(owner.getSize().getWidth() / bounds.width(), owner.getSize().getHeight() / bounds.height());
            return matrix;
        }

        public FitXyMatrixProvider(ImageDrawable owner) {
            this.owner = owner;
        }
    }

    /**
     * The frame's matrix source is the owner's chain, so a provider placed into matrixSlot later
     * can be reached without rebuilding the frame.
     */
    public static final class CachedBitmap extends TransformedBitmapFrame {
        public CachedBitmap(ImageDrawable owner, Bitmap bitmap) {
            super(bitmap);
            matrixSource = owner.providerChain;
        }

        public CachedBitmap(ImageDrawable owner, Bitmap bitmap, android.graphics.Rect bounds) {
            super(bitmap, bounds);
            matrixSource = owner.providerChain;
        }
    }

    public enum ScaleType {
        FIT_NONE, FIT_IN, FIT_IN_SHARED, FIT_XY;
    }

    // Keeps the smallest positive fit-in scale seen so far on the shared matrix.
    private static final class SharedFitInProvider implements MovieClipTag {
        private ImageDrawable owner;
        /**
         * This initial matrix is replaced by the shared one in the constructor.
         */
        private Matrix matrix = new Matrix();
        private float bestScale = Float.MAX_VALUE;

        @Override
        public final Object get() {
            return computeMatrix();
        }

        public SharedFitInProvider(Matrix matrix, ImageDrawable owner) {
            this.owner = owner;
            this.matrix = matrix;
            // Computing once at construction folds this image's scale into the shared matrix
            // before anything is drawn.
            computeMatrix();
        }

        private Matrix computeMatrix() {
            Rect bounds = owner.getBounds();
            // If a first image needs 0.5 and a second needs 0.25, the shared matrix ends at 0.25;
            // a third needing 0.75 leaves it unchanged.
            float scale = Math.min(owner.getSize().getWidth() / bounds.width(), owner.getSize().getHeight() / bounds.height());
            // Only shrinks, so a larger scale is ignored; zero, negative and NaN (from empty
            // bounds) are skipped. bestScale also follows the scale already set on the shared matrix.
            if (!matrix.isIdentity()) {
                float[] values = new float[9];
                matrix.getValues(values);
                // Reading the matrix picks up a smaller scale set by another provider that shares
                // it.
                bestScale = Math.min(bestScale, values[Matrix.MSCALE_X]);
            }
            if (scale < bestScale && scale > 0.0F) {
                matrix.setScale(scale, scale);
                bestScale = scale;
            }
            return matrix;
        }
    }
}
