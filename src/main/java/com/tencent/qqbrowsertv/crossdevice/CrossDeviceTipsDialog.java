/*
 * Shows a full-screen translucent alert announcing a message pushed from another device. onCreate
 * decodes the outer Message from the CommMsg's appMsgData, then decodes its payload as a URL or a
 * video according to message.type, and fills a formatted text with the sender's device name, the
 * content kind and its title. Cancel dismisses; the open button is wired to the caller's listener,
 * which does the opening.
 */
package com.tencent.qqbrowsertv.crossdevice;

import MTT.CommMsg;
import MTT.Message;
import MTT.MessageUrl;
import MTT.MessageVideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.network.RequestBuilder;

public final class CrossDeviceTipsDialog extends Dialog implements View.OnClickListener {
    private CommMsg msg;

    private View.OnClickListener openListener;

    public CrossDeviceTipsDialog(Context context, CommMsg msg, View.OnClickListener onClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.msg = msg;
        openListener = onClickListener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_cross_tips_dialog);

        Message message = new Message();
        RequestBuilder.decodeInto(msg.appMsgData, message);

        String deviceName = message.getDeviceName();
        // Names over 14 characters are cut to 14 plus an ellipsis; a 20-character name shows as 17
        // characters.
        if (deviceName.length() > 14) {
            deviceName = deviceName.substring(0, 14) + "...";
        }

        // Message types other than 0 and 2 leave both empty, so the text names only the device.
        String type = "";
        String title = "";

        switch (message.type) {
            case 0:
                MessageUrl url = new MessageUrl();
                RequestBuilder.decodeInto(message.data, url);
                title = url.getTitle();
                type = getContext().getString(R.string.screen_cross_tips_type_url);
                break;
            case 2:
                MessageVideo video = new MessageVideo();
                RequestBuilder.decodeInto(message.data, video);
                title = video.getTitle();
                type = getContext().getString(R.string.screen_cross_tips_type_video);
                break;
        }

        // Titles over 6 characters keep 6 plus an ellipsis, so a 10-character title shows as 9.
        if (title.length() > 6) {
            title = title.substring(0, 6) + "...";
        }

        ((TextView)findViewById(R.id.screen_cross)).setText(
                String.format(getContext().getString(R.string.screen_cross_tips_text), deviceName, type, title));

        findViewById(R.id.screen_cross_cancel).setOnClickListener(this);
        // Open does not dismiss the dialog; that is left to openListener.
        findViewById(R.id.screen_cross_open).setOnClickListener(openListener);
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }
}
