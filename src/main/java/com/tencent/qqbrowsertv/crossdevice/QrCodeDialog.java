/*
 * Shows a system-alert dialog holding a QR code bitmap that ShareQrCodeUtils builds from the
 * context when the dialog is created, with a cancel button that dismisses it.
 */
package com.tencent.qqbrowsertv.crossdevice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.view.ShareQrCodeUtils;

public final class QrCodeDialog extends Dialog implements View.OnClickListener {
    public QrCodeDialog(Context context) {
        super(context, R.style.browser_dialog_style);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_cross_qr_code_dialog);
        // System alert window type, so the dialog can appear from a context that is not an
        // activity.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        findViewById(R.id.screen_cross_cancel).setOnClickListener(this);

        ((ImageView)findViewById(R.id.qr_code)).setImageBitmap(ShareQrCodeUtils.createShareQrBitmap(getContext()));
    }

    @Override
    public final void onClick(View v) {
        this.dismiss();
    }
}
