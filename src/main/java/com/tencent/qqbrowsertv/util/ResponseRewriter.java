/*
 * Receives a page's HTML as a callback value and posts an HtmlRewriteTask through AppConfig.post;
 * that task reads these three fields to apply the rules and reload the WebView.
 */
package com.tencent.qqbrowsertv.util;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.qqbrowsertv.a.AppConfig;

import java.util.List;

public final class ResponseRewriter implements ValueCallback {
	final WebView webView;
	final String baseUrl;
	final List rules;

	public ResponseRewriter(String baseUrl, List rules, WebView webView) {
		this.baseUrl = baseUrl;
		this.rules = rules;
		this.webView = webView;
	}

	@Override
	public final void onReceiveValue(final Object value) {
        // The value is cast to String, so a non-string value throws ClassCastException here.
        AppConfig.post(new HtmlRewriteTask(this, (String) value));
	}
}
