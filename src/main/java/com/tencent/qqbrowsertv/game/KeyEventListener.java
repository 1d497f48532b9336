/*
 * Callback contract for receiving Android key events one at a time.
 */
package com.tencent.qqbrowsertv.game;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent event);
}
