/*
 * Callback implemented by the player's owner. PlayerMessageHandler reports failures through
 * onPlayError as a (what, extra) code pair.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.view.ViewGroup;

public abstract interface VideoViewControl {
    public abstract void refreshSurface();
    public abstract void clearSurface();
    public abstract void onPlayError(int what, int extra);
    public abstract void hideCover();
    public abstract void showCover();
    public abstract void attachContainer(ViewGroup containerView);
}
