package com.tencent.qqbrowsertv.mediaplayer;

import android.text.format.Time;
import android.view.View;

/**
 * Sets the clock text while the top layout is visible. Fields are not zero-padded, so 9:05:07
 * shows as 9:5:7. It then posts itself again (controllerView.clockUpdater) after 1000 ms.
 */
final class ClockUpdater implements Runnable {
    final TVVideoControllerView controllerView;
    ClockUpdater(TVVideoControllerView view) {
        this.controllerView = view;
    }
    
    @Override
    public final void run() {
        if (this.controllerView.topLayout.getVisibility() == View.VISIBLE) {
            Time t = new Time();
            t.setToNow();
            String sysTime = t.hour + ":" + t.minute + ":" + t.second;
            this.controllerView.systemTimeText.setText(sysTime);
            this.controllerView.handler.postDelayed(this.controllerView.clockUpdater, 1000);
        }
    }
}
