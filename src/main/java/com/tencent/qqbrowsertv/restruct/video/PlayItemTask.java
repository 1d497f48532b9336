/*
 * Checks that a play-list item has a resolved URL, then prepares the activity and posts message 2
 * with the item in obj and its index in arg1 to the activity handler, where ActivityMessageHandler
 * starts it. A null or empty URL is reported as error (206, -101), and nothing is posted.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqbrowsertv.service.PlayListItem;

final class PlayItemTask implements Runnable {
    final H5VideoPlayerActivity activity;
    final PlayListItem item;
    final int index;

    PlayItemTask(H5VideoPlayerActivity activity, PlayListItem item, int idx) {
        this.activity = activity;
        this.item = item;
        this.index = idx;
    }

    @Override
    public final void run() {
        String url = this.item.getResolvedUrl();
        if ((url == null) || (TextUtils.isEmpty(url))) {
            this.activity.onPlayError(206, -101);
            return;
        }
        this.activity.prepareToPlay();
        Message msg = new Message();
        msg.what = 2;
        msg.obj = this.item;
        msg.arg1 = this.index;
        this.activity.handler.sendMessage(msg);
    }
}
