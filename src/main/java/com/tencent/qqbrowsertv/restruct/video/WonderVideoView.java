/*
 * A FrameLayout that stacks a black backing view, the video SurfaceView and a black cover view,
 * and configures the surface for the decode type the player picks. displayVideo adds the surface
 * between the two black views, sets its holder type and pixel format, and registers
 * VideoSurfaceCallback, and hideVideo removes it again. videoShown, holderType, listener and the
 * video size are package fields shared with VideoSurfaceCallback and the inner VideoSurface.
 * VideoSurface measures itself to the video's aspect ratio and forces a window update on each
 * layout.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.video.IMediaPlayer;

import java.lang.reflect.Method;

public final class WonderVideoView extends FrameLayout {
    private int maxHolderSize = 20;
    VideoSurfaceListener listener = null;
    SurfaceHolder.Callback surfaceCallback = null;
    int videoWidth = 0;
    int videoHeight = 0;
    private VideoSurface surfaceView = null;
    private View coverView = null;
    private View blackView = null;
    private boolean coverShown = true;
    /**
     * videoShown keeps displayVideo from adding the surface twice and gates the listener calls in
     * VideoSurfaceCallback.
     */
    boolean videoShown = false;
    public boolean moving = false;
    public boolean rooming;
    /**
     * -1 means no surface is shown; 0 and 3 are the SurfaceHolder types (normal and push buffers)
     * that displayVideo chooses.
     */
    int holderType = -1;
    /**
     * These cache the reflective handles for SurfaceView.updateWindow, which updateSurfaceWindow
     * looks up once.
     */
    public Method updateWindowMethod;
    public Method updateWindowLegacyMethod;
    private boolean canDownloadVideo;
    H5VideoIsolatePlayer player;

    public WonderVideoView(Context context, VideoSurfaceListener eventListener, H5VideoIsolatePlayer player) {
        super(context);
        this.listener = eventListener;

        // Constructing the VideoSurface also creates surfaceCallback, which displayVideo registers
        // later.
        this.surfaceView = new VideoSurface(context);
        this.surfaceView.setBackgroundColor(16777215);
        this.coverView = new View(context);
        this.blackView = new View(context);
        this.videoShown = false;
        this.player = player;
        setBackgroundColor(-16777216);
        this.blackView.setBackgroundColor(-16777216);
        // blackView is added first and coverView second, so the cover draws above it.
        addView(this.blackView);
        this.coverView.setBackgroundColor(-16777216);
        addView(this.coverView);
    }

    public final void setWonderVideoViewCallBack(VideoSurfaceListener eventListener) {
        this.listener = eventListener;
    }

    public final void hideVideo() {
        if (this.surfaceView != null) {
            removeView(this.surfaceView);
        }
        // Setting the type back to -1 also shows the cover again.
        setHolderType(-1);
        this.videoShown = false;
    }

    private void setHolderType(int holderType) {
        this.holderType = holderType;
        // Only a normal surface (type 0) uncovers the video; types 3 and -1 keep the cover
        // visible.
        if (holderType == 0) {
            hideCover();
        } else {
            showCover();
        }
    }

    public final void displayVideo(IMediaPlayer.DecodeType type) {
        Log.i("WonderVideoView", "WonderVideoView::showVideo(): videotype=" + type + ", mShowVideo = " + this.videoShown);

        // Calls made while the video is already shown do nothing, so hideVideo must run before the
        // surface can be reconfigured.
        if (!this.videoShown) {
            // SOFTWARE and QVOD use a normal surface with formats 2 (RGBX_8888) and 1 (RGBA_8888).
            // HARDWARE and any other type use push buffers with format -1 (OPAQUE). getHolder and
            // surfaceView.getHolder return the same holder.
            if (type == IMediaPlayer.DecodeType.SOFTWARE) {
                setHolderType(0);
                this.surfaceView.getHolder().setFormat(2);
            } else if (type == IMediaPlayer.DecodeType.HARDWARE) {
                setHolderType(3);
                getHolder().setFormat(-1);
            } else if (type == IMediaPlayer.DecodeType.QVOD) {
                setHolderType(0);
                this.surfaceView.getHolder().setFormat(1);
            } else {
                setHolderType(3);
                getHolder().setFormat(-1);
            }

            getHolder().setType(this.holderType);
            this.videoShown = true;
            Log.i("WonderVideoView", "WonderVideoView::showVideo(): addCallback !!!");
            // The callback is added before the surface is attached, so a surfaceCreated that
            // follows sees videoShown already true and reaches the listener.
            getHolder().addCallback(this.surfaceCallback);
            // -2, -2 and 17 are WRAP_CONTENT and Gravity.CENTER, and VideoSurface.onMeasure then
            // sizes the surface to the video ratio.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(-2, -2, 17);

            // Index 1 puts the surface above blackView at index 0 and pushes coverView on top.
            addView(this.surfaceView, 1, layout);
        }
    }

    public final boolean isCoverShown() {
        return this.coverShown;
    }

    public final void hideCover() {
        // 8 is View.GONE, while showCover uses 0, View.VISIBLE.
        this.coverView.setVisibility(8);
        this.coverShown = false;
    }

    public final void showCover() {
        this.coverView.setVisibility(0);
        this.coverShown = true;
    }

    public final void refreshVideo() {
        // This only acts when the video is already shown. The surface is made INVISIBLE, switched
        // to a normal holder with format 2 (RGBX_8888), then made VISIBLE, and videoShown is false
        // only during the switch.
        if (this.videoShown) {
            this.videoShown = false;
            this.surfaceView.setVisibility(4);

            setHolderType(0);
            getHolder().setType(this.holderType);
            getHolder().setFormat(2);

            this.surfaceView.setVisibility(0);
            this.videoShown = true;
        }
    }

    public final boolean isVideoShown() {
        return this.videoShown;
    }

    public final void setCanDownloadVideo(boolean canDownload) {
        this.canDownloadVideo = canDownload;
    }

    @Override
    public final void setKeepScreenOn(boolean z) {
        if (this.surfaceView != null) {
            this.surfaceView.setKeepScreenOn(z);
        }
    }

    public final SurfaceView getVideoSurface() {
        return this.surfaceView;
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        // Below API level 14, once the surface has a width, its visibility follows the window: it
        // is invalidated and made VISIBLE for 0, and made INVISIBLE otherwise.
        if ((Integer.parseInt(Build.VERSION.SDK) < 14) && (this.surfaceView.surfaceWidth > 0)) {
            if (visibility == 0) {
                this.surfaceView.invalidate();
                this.surfaceView.setVisibility(0);
            } else {
                this.surfaceView.setVisibility(4);
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public final float getVideoRatio() {
        // Returns width over height, so 1280x720 gives about 1.78, or 0 while either dimension is
        // unknown.
        if ((this.videoWidth != 0) && (this.videoHeight != 0)) {
            return (float) this.videoWidth / this.videoHeight;
        }
        return 0.0F;
    }

    public final void setVideoSize(int width, int height) {
        // setFixedSize runs only on an actual change and fixes the surface buffer to the video's
        // pixel size.
        if ((this.videoWidth != width) || (this.videoHeight != height)) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.surfaceView.getHolder().setFixedSize(this.videoWidth, this.videoHeight);
        }
    }

    public final void setIsRooming(boolean rooming) {
        this.rooming = rooming;
    }

    public final SurfaceHolder getHolder() {
        return this.surfaceView.getHolder();
    }

    public final int getVideoWidth() {
        return this.videoWidth;
    }

    public final int getVideoHeight() {
        return this.videoHeight;
    }

    public final void setIsMoving(boolean moving) {
        this.moving = moving;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
    }

    // Forces the hidden SurfaceView.updateWindow via reflection, trying the two-argument form first.
    public final void updateSurfaceWindow() {
        boolean updated = false;
        try {
            // A failed lookup throws and leaves the field null, which sends control to the
            // one-argument form below.
            if (this.updateWindowMethod == null) {
                this.updateWindowMethod = SurfaceView.class.getDeclaredMethod("updateWindow", new Class[] {
                        Boolean.TYPE,
                        Boolean.TYPE
                });
            }

            if (this.updateWindowMethod != null) {
                this.updateWindowMethod.setAccessible(true);
                this.updateWindowMethod.invoke(this.surfaceView, new Object[] {
                        Boolean.valueOf(true), Boolean.valueOf(false)
                    }
                );
                updated = true;
            }
        } catch (Exception e) {
            updated = false;
        }

        // The one-argument form is tried only when the two-argument call failed, and its own
        // failure is ignored.
        if (!updated) {
            try {
                if (this.updateWindowLegacyMethod == null) {
                    this.updateWindowLegacyMethod = SurfaceView.class.getDeclaredMethod("updateWindow", new Class[] {
                            Boolean.TYPE
                    });
                }
                if (this.updateWindowLegacyMethod != null) {
                    this.updateWindowLegacyMethod.setAccessible(true);
                    this.updateWindowLegacyMethod.invoke(this.surfaceView, new Object[] {
                            Boolean.valueOf(true)
                        }
                    );
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final int getHolderType() {
        return this.holderType;
    }

    public final class VideoSurface extends SurfaceView {
        /**
         * Written by VideoSurfaceCallback.surfaceChanged, this stays 0 until the surface is first
         * sized.
         */
        int surfaceWidth = 0;

        public VideoSurface(Context context) {
            super(context);
            // Creating the surface installs the container's surfaceCallback, bound to this surface
            // and its container.
            WonderVideoView.this.surfaceCallback = new VideoSurfaceCallback(this, WonderVideoView.this);
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            Log.d("WonderVideoView", "updateRect onLayout,left    =" + l + ",top=" + t + ",right= " + r + ",bottom= " + b);
            // Each layout pass ends by forcing updateSurfaceWindow on this surface.
            WonderVideoView.this.updateSurfaceWindow();
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize takes the parent's spec size and uses the video size only when the
            // spec is UNSPECIFIED.
            int w = getDefaultSize(WonderVideoView.this.videoWidth, widthMeasureSpec);
            int h = getDefaultSize(WonderVideoView.this.videoHeight, heightMeasureSpec);

            Log.d("WonderVideoView", "onMeasure,w=" + w + ",h=" + h);
            if ((WonderVideoView.this.videoWidth > 0) && (WonderVideoView.this.videoHeight > 0)) {
                // keep the video's aspect ratio inside the available space
                if ((float) w / h >= (float) WonderVideoView.this.videoWidth / WonderVideoView.this.videoHeight) {
                    w = WonderVideoView.this.videoWidth * h / WonderVideoView.this.videoHeight;
                } else {
                    h = w * WonderVideoView.this.videoHeight / WonderVideoView.this.videoWidth;
                }
            }

            // Zero results are replaced by 1 and 3, so the surface is never measured with a zero
            // dimension.
            if (w == 0) {
                w = 1;
            }
            if (h == 0) {
                h = 3;
            }

            setMeasuredDimension(w, h);
            Log.d("WonderVideoView", "onMeasure2,w=" + w + ",h=" + h);
        }
    }
}
