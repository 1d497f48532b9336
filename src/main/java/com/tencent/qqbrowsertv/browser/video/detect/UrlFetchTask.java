/*
 * Runs one video URL lookup for a UrlCachingProvider. It creates a WebView and keeps it on the
 * provider, so it stays referenced until the result arrives. It then registers a root JsTvHelper
 * as x5tv, loads a blank page and asks the helper to run the main script for the provider's page
 * URL and site index.
 */
package com.tencent.qqbrowsertv.browser.video.detect;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.qqbrowsertv.browser.jsextension.JsTvHelper;
import com.tencent.qqbrowsertv.util.WebViewHelper;

final class UrlFetchTask implements Runnable {
  final UrlCachingProvider owner;
  final Context context;
  final ValueCallback callback;
  UrlFetchTask(UrlCachingProvider owner, Context context, ValueCallback callback){
    this.owner = owner;
    this.context = context;
    this.callback = callback;
  }
  @Override
  public final void run() {
    owner.webView = WebViewHelper.createWebView(context);
    JsTvHelper helper = new JsTvHelper(owner.webView);
    owner.webView.addJavascriptInterface(helper, "x5tv");
    owner.webView.loadUrl("about:blank");
    // The CachingCallback becomes the helper's pending callback and fires when a script calls
    // x5tv.callback.
    helper.getVideoUrl(owner.pageUrl, owner.siteIndex, owner.new CachingCallback(callback));
  }

}
