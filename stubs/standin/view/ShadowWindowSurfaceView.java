/*
 * Stand-in for the window system's part of a SurfaceView (the compositor, which Robolectric leaves
 * out): a Robolectric shadow of SurfaceView. While the view is attached to a shown window, laid
 * out and visible, its holder has a surface of the view's size, or of the size set by
 * setFixedSize, and tells its callbacks so as the compositor does: surfaceCreated, then
 * surfaceChanged with the size, again surfaceChanged when the size changes, and surfaceDestroyed
 * when the view leaves the window or is hidden. lockCanvas gives a canvas on a bitmap of the
 * surface's size, which unlockCanvasAndPost takes back.
 */
package standin.view;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final Holder holder = new Holder();

    /** Whether the view has been laid out in its window since it was attached. */
    private boolean framed;

    /** As the real view, the surface follows the view on each frame before it is drawn. */
    private final ViewTreeObserver.OnPreDrawListener frame = () -> {
        framed = true;
        holder.update(view.isShown());
        return true;
    };

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnPreDrawListener(frame);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnPreDrawListener(frame);
        framed = false;
        holder.update(false);
        reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    /**
     * As the view did up to Android 4, whose apps count on it, the surface of a view laid out in
     * its window follows its visibility at once.
     */
    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, view).setVisibility(visibility);
        if (framed) {
            holder.update(view.isShown());
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();

        @Direct
        void setVisibility(int visibility);
    }

    private final class Holder extends FakeSurfaceHolder {
        private int fixedWidth = -1;
        private int fixedHeight = -1;
        private Surface surface;
        private int width;
        private int height;

        /** Creates, resizes or destroys the surface and tells the callbacks (on the main thread). */
        void update(boolean shown) {
            int w = fixedWidth > 0 ? fixedWidth : view.getWidth();
            int h = fixedHeight > 0 ? fixedHeight : view.getHeight();
            List<SurfaceHolder.Callback> callbacks = new ArrayList<>(getCallbacks());
            if (shown && w > 0 && h > 0) {
                boolean created = surface == null;
                if (!created && width == w && height == h) {
                    return;
                }
                synchronized (this) {
                    surface = created ? new Surface(new SurfaceTexture(false)) : surface;
                    width = w;
                    height = h;
                }
                for (int i = 0; created && i < callbacks.size(); i++) {
                    callbacks.get(i).surfaceCreated(this);
                }
                for (SurfaceHolder.Callback callback : callbacks) {
                    callback.surfaceChanged(this, getRequestedFormat(), w, h);
                }
            } else if (surface != null) {
                for (SurfaceHolder.Callback callback : callbacks) {
                    callback.surfaceDestroyed(this);
                }
                synchronized (this) {
                    surface.release();
                    surface = null;
                    width = 0;
                    height = 0;
                }
            }
        }

        @Override
        public void setFixedSize(int width, int height) {
            if (fixedWidth != width || fixedHeight != height) {
                fixedWidth = width;
                fixedHeight = height;
                view.requestLayout();
            }
        }

        @Override
        public void setSizeFromLayout() {
            setFixedSize(-1, -1);
        }

        /** A canvas on a new buffer of the surface's size, or null while there is no surface. */
        @Override
        public synchronized Canvas lockCanvas() {
            return surface == null ? null
                    : new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /** The buffer goes to the compositor: the canvas draws on it no more. */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            canvas.setBitmap(null);
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public synchronized Surface getSurface() {
            return surface;
        }
    }
}
