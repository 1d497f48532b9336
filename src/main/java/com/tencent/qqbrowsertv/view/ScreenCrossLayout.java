package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqbrowsertv.R;

/**
 * Root of the screen-cross settings: shows this TV's share QR code and opens the bound-device list
 * from its manage button.
 */
public final class ScreenCrossLayout extends LinearLayout {

  public ScreenCrossLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ((ImageView) findViewById(R.id.screen_cross_qr)).setImageBitmap(
        ShareQrCodeUtils.createShareQrBitmap(getContext()));
    findViewById(R.id.screen_cross_manage).setOnClickListener(new OpenDeviceListListener(this));
  }
}
