/*
 * Callback contract for receiving Android motion events one at a time.
 */
package com.tencent.qqbrowsertv.game;

import android.view.MotionEvent;

public interface MotionEventListener {
    void onMotionEvent(MotionEvent event);
}
