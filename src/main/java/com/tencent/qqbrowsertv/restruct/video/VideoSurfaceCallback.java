/*
 * Surface lifecycle callback for WonderVideoView's VideoSurface. It records the surface width on
 * each change and paints a newly created normal-type surface black. It forwards creation and
 * destruction to the container's VideoSurfaceListener only while the container's videoShown flag
 * is set. The recorded width is what WonderVideoView.onWindowVisibilityChanged checks before
 * toggling the surface's visibility.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final WonderVideoView.VideoSurface surfaceView;
    final WonderVideoView container;

    VideoSurfaceCallback(WonderVideoView.VideoSurface surface, WonderVideoView view) {
        this.surfaceView = surface;
        this.container = view;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d("WonderVideoView", "VideoView,surfaceChanged");
        // Only the width is stored, and a positive value marks the surface as sized for
        // onWindowVisibilityChanged.
        this.surfaceView.surfaceWidth = w;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.d("WonderVideoView", "VideoView,surfaceCreated --> mShowVideo = " + this.container.videoShown);
        Log.d("WonderVideoView", "VideoView,surfaceCreated --> mCallBack = " + this.container.listener.toString());

        if (holder != null) {
            try {
                // paint a fresh software surface black
                if (this.container.holderType == 0) {
                    Canvas canvas = holder.lockCanvas();
                    Rect rect = holder.getSurfaceFrame();
                    if ((canvas != null) && (rect != null) && (!rect.isEmpty())) {
                        Paint openPaint = new Paint();
                        openPaint.setColor(-16777216);
                        canvas.drawRect(rect, openPaint);
                        holder.unlockCanvasAndPost(canvas);
                    } else if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (this.container.videoShown) {
            this.container.listener.onSurfaceCreated();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("WonderVideoView", "VideoView,surfaceDestroyed");
        // Because hideVideo clears videoShown, a surface destroyed after hideVideo is not reported
        // to the listener.
        if (this.container.videoShown) {
            if (this.container.listener != null) {
                this.container.listener.onSurfaceDestroyed();
            }
        }
    }
}
