/*
 * Supplies the video URL for one page and remembers it after the first lookup. load answers at
 * once from cachedUrl when it is set; otherwise it posts a UrlFetchTask that runs the lookup in a
 * new WebView held in webView. CachingCallback stores the answer, drops the WebView reference and
 * passes the answer on.
 */
package com.tencent.qqbrowsertv.browser.video.detect;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.browser.loader.UrlLoader;

public final class UrlCachingProvider implements UrlLoader {
  String cachedUrl;
  transient WebView webView;
  String pageUrl;
  int siteIndex;

  public UrlCachingProvider(String pageUrl, int siteIndex){
    this.pageUrl = pageUrl;
    this.siteIndex = siteIndex;
  }

  @Override
  public final void load(Context context, ValueCallback callback) {
    if (TextUtils.isEmpty(cachedUrl)) {
      AppConfig.post(new UrlFetchTask(this, context, callback));
    } else {
      callback.onReceiveValue(cachedUrl);
    }
  }

  final class CachingCallback implements ValueCallback {
    private ValueCallback callback;
    public CachingCallback(ValueCallback callback) {
      this.callback = callback;
    }
    @Override
    public final void onReceiveValue(Object o) {
      String value = (String) o;
      // An empty or null result is stored too, but TextUtils.isEmpty treats it as a miss, so the
      // next load fetches again.
      cachedUrl = value;
      webView = null;
      callback.onReceiveValue(value);
    }

  }
}
