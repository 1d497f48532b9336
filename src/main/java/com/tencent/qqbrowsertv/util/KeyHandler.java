/*
 * Handles keys on a WebView: Back walks back through page history, and Menu forwards a click to a
 * listener. Returning false lets other handlers and the default behaviour see the key.
 */
package com.tencent.qqbrowsertv.util;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class KeyHandler implements View.OnKeyListener {
	final WebView webView;
	final View.OnClickListener clickListener;

	public KeyHandler(WebView webView, View.OnClickListener clickListener) {
		this.webView = webView;
		this.clickListener = clickListener;
	}

	@Override
	public final boolean onKey(View v, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// When there is no history, Back falls through to return false, so the host still
			// receives it.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && clickListener != null) {
			// Menu consumes both down and up events but clicks only on down, so one press fires
			// once.
			if (event.getAction()==KeyEvent.ACTION_DOWN) clickListener.onClick(webView);
			return true;
		}
		return false;
	}
}
