/*
 * Runs JavaScript in a WebView by loading a "javascript:" URL, filling the script template from
 * params first; WebViewHelper.runScript posts it through AppConfig.post.
 */
package com.tencent.qqbrowsertv.util;

import android.webkit.WebView;

final class ScriptTask implements Runnable {
	final String[] params;
    final String script;
    final WebView webView;

	ScriptTask(final String[] params, final String script, final WebView webView) {
		this.params = params;
		this.script = script;
		this.webView = webView;
	}

	@Override
	public final void run() {
		// Null params skips formatting and runs the script exactly as given.
		final String impl = params == null ? script : StringUtils.formatTemplate(script, params);
		webView.loadUrl(new StringBuilder("javascript:").append(impl).toString());
	}
}
