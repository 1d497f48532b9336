/*
 * Shows the browser_splash layout as a full-screen dialog that cannot be cancelled. show posts the
 * dialog itself to the main handler, and run dismisses it, so it closes on its own 2000 ms after
 * being shown.
 */
package com.tencent.qqbrowsertv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qqbrowsertv.a.AppConfig;

public final class SplashDialog extends Dialog implements Runnable {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_splash);
    }

    @Override
    public final void show() {
        super.show();
        AppConfig.getMainHandler().postDelayed(this, 2000L);
    }

    @Override
    public final void run() {
        dismiss();
    }
}
