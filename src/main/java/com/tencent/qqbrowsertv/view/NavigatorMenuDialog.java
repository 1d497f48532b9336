/*
 * Builds the browser's navigation menu at the bottom of the window and forwards each press to the
 * caller's listener before closing.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.tencent.qqbrowsertv.R;

/**
 * The web browser's menu (MENU key): back, forward, home, refresh and address. A button hands
 * its view id to the listener as which, then the menu closes.
 */
public final class NavigatorMenuDialog extends Dialog implements View.OnClickListener {
	/**
	 * Each of these buttons gets this dialog as its click listener, and its id is what the
	 * listener receives.
	 */
	private static final int[] BUTTONS = { R.id.browser_navigator_back,
			R.id.browser_navigator_forward, R.id.browser_navigator_home,
			R.id.browser_navigator_refresh, R.id.browser_navigator_addr_bar };

	private final WebView webView;
	private final DialogInterface.OnClickListener listener;

	public NavigatorMenuDialog(Context context, WebView webView,
			DialogInterface.OnClickListener listener) {
		super(context, R.style.browser_dialog_style);
		this.webView = webView;
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_navigator_menu);
		getWindow().setGravity(Gravity.BOTTOM);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		// Focus starts on Back when the page has history, otherwise on the address button.
		findViewById(webView.canGoBack() ? R.id.browser_navigator_back
				: R.id.browser_navigator_addr_bar).requestFocus();
	}

	@Override
	public final void onClick(View v) {
		// The listener runs before dismiss, so it is called while the menu is still showing.
		listener.onClick(this, v.getId());
		dismiss();
	}
}
