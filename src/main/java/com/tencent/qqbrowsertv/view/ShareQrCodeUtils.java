/*
 * Builds a QR code bitmap of a share link made from a base read from a system property, with a
 * built-in fallback, plus the host's guid as a query parameter.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.external.qrcode.ZxingUtils;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;

public final class ShareQrCodeUtils {
  public static Bitmap createShareQrBitmap(Context context) {
    final String url =
        System.getProperty("qqbrowsertv.share", "http://share.example") + "/qr/fx/?guid="
            + TvBrowser.INSTANCE.getHost().getGuid();
    // The dimension is truncated to whole pixels and used as the bitmap size.
    final int imageSize =
        (int) context.getResources()
            .getDimension(R.dimen.screen_cross_qr_code_image_size);
    return ZxingUtils.createQrBitmap(url, imageSize);
  }
}
