/*
 * Receives creation and destruction of the video surface from VideoSurfaceCallback, which calls it
 * only while the video is shown.
 */
package com.tencent.qqbrowsertv.restruct.video;

public abstract interface VideoSurfaceListener {
    public abstract void onSurfaceCreated();
    public abstract void onSurfaceDestroyed();
}
