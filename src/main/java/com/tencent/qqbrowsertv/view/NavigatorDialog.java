/*
 * Hosts a browser inside a dialog. onCreate passes the starting URL to loadUrl, which builds the
 * WebView on first use and turns typed text into a URL or a search, and the view and chrome
 * clients then drive the progress bar, the title and the history. The menu opened by
 * NavigatorButtonListener and the UrlInputDialog both report back to NavigatorClickListener. A
 * download goes through a DownloadConfirmDialog whose dismissal queues the task, and the WebView
 * is destroyed when the dialog leaves the window.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.engine.video.H5VideoInfo;
import com.tencent.mtt.engine.video.H5VideoViewActivity;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.browser.jsextension.JsTvHelper;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.data.CacheManager.DownloadRecord;
import com.tencent.qqbrowsertv.mediaplayer.TVWonderVideoProvider;
import com.tencent.qqbrowsertv.provider.HistoryTable;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.util.UrlUtil;
import com.tencent.qqbrowsertv.util.KeyHandler;
import com.tencent.qqbrowsertv.util.WebViewHelper;

import java.net.URL;

public final class NavigatorDialog extends Dialog implements DialogInterface.OnDismissListener,
		DownloadListener {
	private TextView titleView;
	private ProgressBar progressBar;
	private ViewGroup webContainer;
	private String initialUrl;
	/**
	 * Package-visible so NavigatorButtonListener can hand it to the menu dialog. It is null until
	 * the first loadUrl and becomes null again after detachment.
	 */
	WebView webView;

	public NavigatorDialog(Context context, String initialUrl) {
		super(context, R.style.browser_transparent_style);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.initialUrl = initialUrl;
	}

	public static Bundle createArguments(String url) {
		Bundle extras = new Bundle();
		extras.putString("url", url);
		return extras;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_webview_navigator);
		progressBar = (ProgressBar) findViewById(R.id.browser_navigator_progress);
		titleView = (TextView) findViewById(R.id.browser_navigator_title);
		webContainer = (ViewGroup) findViewById(R.id.browser_navigator_webview_holder);
		loadUrl(initialUrl);
	}

	public final void loadUrl(String url) {
		// The WebView is built once and reused by later calls. After onDetachedFromWindow clears
		// it, the next call builds a new one.
		if (webView == null) {
			webView = new WebView(getContext());
			webContainer.addView(webView);
			webView.setDownloadListener(this);
			webView.setWebViewClient(new NavigatorViewClient());
			webView.setWebChromeClient(new NavigatorChromeClient());
			webView.setOnKeyListener(new KeyHandler(webView, new NavigatorButtonListener(this)));
			// config webview
			WebSettings webSettings = webView.getSettings();
			// config cookie
			CookieManager cookieManager = CookieManager.getInstance();
			boolean acceptCookies = TvBrowser.INSTANCE.getSettings().saveCookies;
			// CookieManager is one instance for the whole process, so acceptance is written only
			// when it differs from the browser setting.
			if (cookieManager.acceptCookie() != acceptCookies) {
				cookieManager.setAcceptCookie(acceptCookies);
			}
			// config webview
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setUserAgentString(TvBrowser.INSTANCE.getSettings().getUserAgent());
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSupportMultipleWindows(true);
			// Registered under the name x5tv so that the script run in onReceivedTitle can call
			// it.
			webView.addJavascriptInterface(new JsTvHelper(webView), "x5tv");
		}
		// Text that is not a URL becomes a search. The title bar shows the resolved URL until the
		// page reports its own title.
		url = resolveUrl(getContext(), url);
		webView.loadUrl(url);
		titleView.setText(url);
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The WebView is removed before it is destroyed, and the field is cleared so a later
		// loadUrl builds a new one instead of reusing the destroyed instance.
		webContainer.removeAllViews();
		webView.destroy();
		webView = null;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// The file name is guessed from the URL, the Content-Disposition header and the MIME type.
		// contentLength is passed as the second argument of ShowDownloadDialogTask, which stores
		// it in downloadId.
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		DownloadRecord item = new DownloadRecord(url, fileName);
		item.mimeType = mimetype;
		AppConfig.runOnUiThread(new ShowDownloadDialogTask(item, contentLength));
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Only a confirmed download is queued: a cancelled confirm dialog hands back no task.
		DownloadRecord task = ((DownloadConfirmDialog) dialog).getDownloadTask();
		if (task != null) {
			TvBrowser.INSTANCE.getCacheManager().addTask(task);
			ToastUtils.showToast(getContext(), R.string.browser_download_add_task,
					Toast.LENGTH_SHORT);
		}
	}

	// 地址解析逻辑
	private static String resolveUrl(Context context, String url) {
		// When normalizeUrl returns null, the input is treated as search text and formatted into
		// the search URL resource. If that result cannot be parsed either, the input is returned
		// unchanged.
		String realUrl = UrlUtil.normalizeUrl(url);
		if (realUrl != null) {
			url = realUrl;
		} else { // 进行搜索
			URL searchUrl = UrlUtil.parseUrl(context
					.getString(R.string.browser_sogou_search_url, url));
			if (searchUrl != null) {
				url = searchUrl.toString();
			}
		}
		return url;
	}

	/**
	 * Receives menu choices as view ids and UrlInputDialog results as which 1 (text submitted) or
	 * which 2 (Back pressed). Both results make the title visible again after the address-bar case
	 * hid it.
	 */
	final class NavigatorClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case R.id.browser_navigator_forward:
				webView.goForward();
				return;
			case R.id.browser_navigator_back:
				webView.goBack();
				return;
			case R.id.browser_navigator_home:
				dismiss();
				return;
			case R.id.browser_navigator_addr_bar: {
				UrlInputDialog inputDialog = new UrlInputDialog(getContext());
				inputDialog.setOnInputListener(this);
				titleView.setVisibility(View.INVISIBLE);
				inputDialog.show();
				return;
			}
			case R.id.browser_navigator_refresh:
				webView.reload();
				return;
			case 1:
				titleView.setVisibility(View.VISIBLE);
				// Typed text goes through the same resolution as loadUrl, but the title bar keeps
				// its previous text until the page reports a title.
				String url = ((UrlInputDialog) dialog).getInputText();
				String realUrl = resolveUrl(getContext(), url);
				if (realUrl != null) {
					webView.loadUrl(realUrl);
				}
				return;
			case 2:
				titleView.setVisibility(View.VISIBLE);
				return;
			}
		}
	}

	private final class NavigatorViewClient extends WebViewClient {
		private String lastLoadedUrl;

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every request is handled here and true is returned, so the WebView never navigates
			// on its own. A URL requested twice in a row steps back instead of loading: X loads
			// and is remembered, a second X calls goBack and forgets it, and a third X loads
			// again. Requests for about:blank are dropped.
			if (lastLoadedUrl != null && url != null
					&& url.equals(lastLoadedUrl)) {
				view.goBack();
				lastLoadedUrl = null;
			} else if (url != null && !url.startsWith("about:blank")) {
				view.loadUrl(url);
				lastLoadedUrl = url;
			}
			return true;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar is shown at each page start and hidden when the page finishes. In between,
			// onProgressChanged fills it with values from 0 to 100.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	private final class NavigatorChromeClient extends WebChromeClient {

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each title received records a visit in the history for the WebView's current URL.
			// The title then replaces the URL in the title bar, and the stylesheet is injected
			// through the x5tv interface.
			HistoryTable.recordVisit(view.getContext().getContentResolver(),
					title, view.getUrl(), null, null);
			titleView.setText(title);
			WebViewHelper.runScript(view, "x5tv.injectStyleSheet('m_01', [])", null);
		}

		// A page asks to show its video full screen: with the setting on, the app's player takes
		// it over (request 1; BrowserActivity keeps the position it returns).
		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			// With the setting off, nothing is done and the page's view is not shown.
			// onCustomViewHidden is called first so the WebView treats its own full-screen view as
			// closed before the player starts.
			if (TvBrowser.INSTANCE.getSettings().videoFullScreen) {
				callback.onCustomViewHidden();
				H5VideoInfo info = new H5VideoInfo();
				info.mWebUrl = webView.getUrl();
				info.mPageTitle = info.mVideoName = webView.getTitle();
				Intent intent = new Intent(getContext(), H5VideoViewActivity.class)
						.putExtra("VIDEO_INFO", info)
						.putExtra("VIDEO_UA", TvBrowser.INSTANCE.getSettings().getUserAgent())
						.putExtra("APP_STORAGE_DIR", "tencent/QQBrowserTV")
						.putExtra("VIDEO_CACHE_FOLDER_NAME", "Movie")
						.putExtra("WONDER_VIDEO_FACTORY_PROVIDER", TVWonderVideoProvider.class.getName());
				BrowserActivity.fromContext(getContext()).startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Shows the confirm dialog with NavigatorDialog as its dismiss listener, so onDismiss receives
	 * the result.
	 */
	private final class ShowDownloadDialogTask implements Runnable {
		private final DownloadRecord item;
		private final long downloadId;

		public ShowDownloadDialogTask(DownloadRecord item, long downloadId) {
			this.item = item;
			this.downloadId = downloadId;
		}

		@Override
		public final void run() {
			Dialog dialog = new DownloadConfirmDialog(getContext(), item, downloadId);
			dialog.setOnDismissListener(NavigatorDialog.this);
			dialog.show();
		}
	}
}
