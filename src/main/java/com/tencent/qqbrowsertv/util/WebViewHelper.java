/*
 * Builds WebViews set up for scripted pages, with JavaScript on, network images blocked, a fixed
 * iPad user agent, and no zoom, multiple windows or password saving. It also posts scripts to them
 * through ScriptTask. ReplaceRule carries the rules that HtmlRewriteTask applies.
 */
package com.tencent.qqbrowsertv.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.qqbrowsertv.a.AppConfig;

public final class WebViewHelper {

	public static void runScript(WebView webView, String script, String[] params) {
        AppConfig.post(new ScriptTask(params, script, webView));
	}

	public static final class ReplaceRule {
		/**
		 * pattern is used as a partly escaped regex, plainText is matched literally, and both are
		 * swapped for replacement; a blank one is skipped.
		 */
		public String pattern, replacement, plainText;
		private ReplaceRule() {}

		/**
		 * The byte argument is ignored.
		 */
		public ReplaceRule(byte b) {
			this();
		}
	}
	
	public static WebView createWebView(Context con) {
		WebView wv = new WebView(con);
		wv.setWebChromeClient(new WebChromeClient());
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		// Images are not fetched automatically, and network images are blocked as well.
		ws.setLoadsImagesAutomatically(false);
		ws.setBlockNetworkImage(true);
		ws.setGeolocationEnabled(false);
		ws.setUserAgentString("Mozilla/5.0 (iPad; U; CPU OS 5_0 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setSupportZoom(false);
		ws.setSavePassword(false);
		ws.setSupportMultipleWindows(false);
		
		return wv;
	}
}
