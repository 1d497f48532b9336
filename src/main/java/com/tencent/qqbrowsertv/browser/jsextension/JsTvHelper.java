/*
 * Exposes browser and video functions to page scripts; an instance is registered on a WebView
 * under the name x5tv. Scripts and style sheets come from JsResourceLoader and run through
 * WebViewHelper.runScript. Network work goes to HttpFetchTask on AppConfig's executor, and results
 * return to the page by calling a named JavaScript function. runInBackground opens a hidden
 * WebView with a child helper whose parent is this one. A child forwards each callback up to the
 * root helper, which delivers it once to its single pending ValueCallback, and then the child's
 * WebView is torn down.
 */
package com.tencent.qqbrowsertv.browser.jsextension;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.browser.loader.tasks.HttpFetchTask;
import com.tencent.qqbrowsertv.browser.loader.tasks.PreloadTask;
import com.tencent.qqbrowsertv.provider.HistoryTable;
import com.tencent.qqbrowsertv.provider.VideoBasicTable;
import com.tencent.qqbrowsertv.provider.VideoBookmarkTable;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.ResponseRewriter;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.WebViewHelper;
import com.tencent.qqbrowsertv.video.VideoBasic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsTvHelper {
    WebView webView;
    /**
     * Null for a root helper. It is set for helpers created by runInBackground, and their callback
     * and setCallback calls are forwarded here.
     */
    private JsTvHelper parent;
    /**
     * Used only on the root helper. It holds one waiting callback, so a second getVideoUrl or
     * setCallback that arrives before a result replaces the first.
     */
    private ValueCallback pendingCallback;

    public JsTvHelper(WebView webView) {
        this(null, webView);
    }

    public JsTvHelper(JsTvHelper parent, WebView webView) {
        this.parent = parent;
        this.webView = webView;
    }

    public String help(String id) {
        return JsResourceLoader.getInstance().loadHelp(webView.getContext(), id);
    }

    /**
     * Keeps only the size bits of the configuration, for example 3 for
     * Configuration.SCREENLAYOUT_SIZE_LARGE, and drops the other screenLayout bits.
     */
    public int screenLayout() {
        return webView.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public void play(final String url) {
        AppConfig.post(new Runnable() {
            @Override
            public void run() {
                // Builds a one-item play list with an empty stored URL and the given URL set as
                // already resolved. Nothing happens if TvBrowser is not ready when the posted task
                // runs.
                if (TvBrowser.INSTANCE.isReady()) {
                    VideoBasic videoBasic = new VideoBasic();
                    PlayListItem item = new PlayListItem(videoBasic, "", 0);
                    item.setResolvedUrl(url);

                    ArrayList<PlayListItem> items = new ArrayList<PlayListItem>();
                    items.add(item);
                    TvBrowser.INSTANCE.getVideoManager().play(BrowserActivity.fromContext(webView.getContext()), items, 0);
                }
            }
        });
    }

    public void show(String webUrl, String optionsText) throws JSONException {
        // Records the video in history, builds a play list from the options and hands it to a
        // PreloadTask posted through AppConfig. When playList is given, webUrl is either a numeric
        // index or one of the list's URLs.
        final JSONObject options = parseOptions(optionsText);
        final Context context = webView.getContext();
        final JSONArray playListJson = options.optJSONArray("playList");
        final VideoBasic videoBasic = loadVideoBasic(context, options);
        // A vid of 0 means the options held no identified video, so no history row is written.
        if (videoBasic.getVid() != 0) {
            HistoryTable.recordVisit(context.getContentResolver(), videoBasic.getName(),
                    webUrl, videoBasic.getBrief(), videoBasic.getPicUrl());
        }
        if (playListJson != null) {
            List<PlayListItem> items = new ArrayList<PlayListItem>();
            int s = playListJson.length();
            int videoSrc = options.optInt("videoSrc", 0);
            for (int i = 0; i < s; i += 1) {
                PlayListItem item;
                JSONObject obj = playListJson.optJSONObject(i);
                // A plain string entry becomes an item with that URL and the shared videoSrc. An
                // object entry must carry webUrl, or the whole call fails with a JSONException.
                if (obj == null) {
                    String url = playListJson.getString(i);
                    item = new PlayListItem(videoBasic, url, videoSrc);
                } else {
                    if (obj.optString("webUrl", null) == null) {
                        throw new JSONException("webUrl is empty");
                    }
                    item = PlayListItem.fromJson(videoBasic, obj, options);
                }
                item.setPlayIndex(i);
                items.add(item);
            }
            // A numeric webUrl is used directly as the start index. A result of -1 starts a search
            // for the item whose URL equals webUrl; for example, items [a, b, c] with webUrl "b"
            // give index 1.
            int index = StringUtils.toInt(webUrl);
            if (index == -1) {
                index = 0;
                boolean lost = true;
                for (PlayListItem item : items) {
                    if (item.getUrl().equals(webUrl)) {
                        lost = false;
                        break;
                    }
                    index += 1;
                }
                if (lost) {
                    throw new JSONException("webUrl not in playList");
                }
            }
            if (TvBrowser.INSTANCE.isReady()) {
                AppConfig.post(new PreloadTask(BrowserActivity.fromContext(context), items, index));
            }
        } else {
            // Without a playList, the page itself is the single item, started at index 0.
            ArrayList<PlayListItem> items = new ArrayList<PlayListItem>();
            items.add(new PlayListItem(videoBasic, webUrl, options.optInt("videoSrc", 0)));
            if (TvBrowser.INSTANCE.isReady()) {
                AppConfig.post(new PreloadTask(BrowserActivity.fromContext(context), items, 0));
            }
        }
    }

    /**
     * Also used by Bookmarks. The parsed VideoBasic is saved only when it carries a nonzero vid.
     */
    private static VideoBasic loadVideoBasic(Context context, JSONObject options) {
        VideoBasic videoBasic = VideoBasic.fromJson(options,
                options.optJSONObject("videoBasic"));
        if (videoBasic.getVid() != 0) {
            VideoBasicTable.saveVideoBasic(context.getContentResolver(), videoBasic);
        }
        return videoBasic;
    }

    /**
     * A null or blank optionsText gives an empty object, so callers can use the opt* getters
     * freely; malformed JSON throws.
     */
    private static JSONObject parseOptions(String optionsText) throws JSONException {
        final JSONObject options;
        if (!StringUtils.isBlank(optionsText)) {
            options = new JSONObject(optionsText);
        } else {
            options = new JSONObject();
        }
        return options;
    }

    public Bookmarks getBookmarks() {
        return new Bookmarks(webView.getContext());
    }

    // Follows redirects by hand until a non-redirect response, a host containing trustedHost or a repeated URL.
    private static String resolveRedirects(String url, String trustedHost) throws IOException {
        HttpURLConnection conn = null;
        // Each URL is requested at most once. Meeting one again ends the loop and returns it, so a
        // cycle A→B→A returns A.
        Set<String> visited = new HashSet<String>();
        try {
            String redirect = url;
            while (true) {
                url = redirect;
                if (!visited.add(url)) {
                    break;
                }
                URL u = new URL(url);
                if (trustedHost != null) {
                    String host = u.getHost();
                    // This is a substring match, so trustedHost "example.com" also stops at
                    // "video.example.com". That URL is returned without any request being made.
                    if (host.contains(trustedHost)) {
                        break;
                    }
                }
                // Only the newest connection stays open; the one for the previous hop is closed
                // before the next is opened.
                if (conn != null) {
                    conn.disconnect();
                }
                conn = (HttpURLConnection) u.openConnection();
                // Redirects are followed here one hop at a time, so each hop can be checked for
                // repeats and for the trusted host.
                conn.setInstanceFollowRedirects(false);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                conn.connect();
                int status = conn.getResponseCode();
                // A 3xx reply with a Location header sends the loop round again with that target.
                // A 3xx reply without one, or any other status, ends the loop and returns the URL
                // just requested.
                if (status >= 300 && status < 400) {
                    redirect = conn.getHeaderField("Location");
                    if (redirect != null) {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            continue;
                        }
                        url = redirect;
                    }
                }
                break;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return url;
    }

    public void getVideoUrlFromSite(String siteUrl, String callback) {
        // Passes the result to the named page function through JavascriptValueCallback and always
        // uses site index 0.
        getVideoUrl(siteUrl, 0, new JavascriptValueCallback(webView, callback));
    }

    public void getVideoUrl(String siteUrl, int site, ValueCallback callback) {
        // the callback is kept on the root helper
        JsTvHelper owner = this;
        while (owner.parent != null) {
            owner = owner.parent;
        }
        // The callback is parked on the root, so a result reported by this helper or by any child
        // it spawns reaches it. The "main" script then receives the page URL and the site index as
        // string arguments, for example {url, "0"}.
        owner.pendingCallback = callback;
        runWithArguments("main", new String[]{siteUrl, String.valueOf(site)});
    }

    public void run(String scriptId) {
        runWithArguments(scriptId, null);
    }

    public void runWithArguments(String scriptId, String[] arguments) {
        final JsResourceLoader loader = JsResourceLoader.getInstance();
        final String script = loader.loadScript(webView.getContext(), scriptId, "js");
        // A missing or rejected script name loads as "", so nothing runs.
        if (!StringUtils.isBlank(script)) {
            WebViewHelper.runScript(webView, script, arguments);
        }
    }

    public void runInBackground(final String url, final String startupScriptName) throws JSONException {
        runInBackground(url, startupScriptName, null);
    }

    public void runInBackground(final String url, final String startupScriptNames, final String optionsText) throws JSONException {
        // startupScriptNames is a ';'-separated list such as "a;b". The options object may set
        // blockNetworkLoads, filters and userAgent for the hidden WebView.
        final JSONObject options = parseOptions(optionsText);
        AppConfig.post(new Runnable() {
            @Override
            public void run() {
                final WebView webView = WebViewHelper.createWebView(JsTvHelper.this.webView.getContext());
                // The child points back at this helper, so its callback results reach the root's
                // pending callback and its WebView is destroyed after it reports.
                final JsTvHelper helper = new JsTvHelper(JsTvHelper.this, webView);
                webView.addJavascriptInterface(helper, "x5tv");
                webView.setWebViewClient(new BackgroundWebViewClient(helper, startupScriptNames.split(";")));
                String targetUrl = url;
                WebSettings settings = webView.getSettings();
                boolean blockNetworkLoads = options.optBoolean("blockNetworkLoads", false);
                JSONArray filtersJson = options.optJSONArray("filters");
                final List<WebViewHelper.ReplaceRule> filters;
                if (filtersJson != null) {
                    final int count = filtersJson.length();
                    filters = new LinkedList<>();
                    for (int i = 0; i < count; i += 1) {
                        WebViewHelper.ReplaceRule rule = new WebViewHelper.ReplaceRule((byte) 0);
                        JSONObject obj = filtersJson.optJSONObject(i);
                        // Filter entries that are not objects, or that have neither target nor
                        // regexp, are skipped. replacement defaults to "".
                        if (obj == null) {
                            continue;
                        }
                        rule.plainText = obj.optString("target", null);
                        rule.pattern = obj.optString("regexp", null);
                        if (rule.pattern == null && rule.plainText == null) {
                            continue;
                        }
                        rule.replacement = obj.optString("replacement", "");
                        filters.add(rule);
                    }
                } else {
                    filters = null;
                }
                settings.setBlockNetworkLoads(blockNetworkLoads);
                String userAgent = options.optString("userAgent", null);
                if (userAgent != null) {
                    settings.setUserAgentString(userAgent);
                }
                // Either option makes HttpFetchTask fetch the page, and ResponseRewriter writes it
                // into the WebView with the filters applied. An empty filters array also counts,
                // because filters is then an empty list rather than null.
                if (blockNetworkLoads || filters != null) {
                    AppConfig.getExecutor().execute(
                            new HttpFetchTask(targetUrl, new ResponseRewriter(targetUrl, filters, webView), options));
                } else {
                    webView.loadUrl(targetUrl);
                }
            }
        });
    }

    public void injectStyleSheet(String name, String[] arguments) {
        // Loads name.css, fills its template with the arguments, escapes it for a JavaScript
        // string literal and passes it as the single argument to script m_01.
        final JsResourceLoader loader = JsResourceLoader.getInstance();
        String css = loader.loadScript(webView.getContext(), name, "css");
        css = StringUtils.formatTemplate(css, arguments);
        css = StringUtils.escapeJs(css);
        runWithArguments("m_01", new String[]{css});
    }

    public void sendHttpRequest(String url, String callback) throws JSONException {
        sendHttpRequest(url, callback, null);
    }

    public void sendHttpRequest(String url, String callback, String optionsText) throws JSONException {
        JSONObject options = parseOptions(optionsText);
        AppConfig.getExecutor().execute(new HttpFetchTask(url, new JavascriptValueCallback(webView,
                callback), options));
    }

    public void jsonp(final String url, final String callback) throws JSONException {
        jsonp(url, callback, null);
    }

    public void jsonp(final String url, final String callback, final String optionsText) throws JSONException {
        JSONObject options = parseOptions(optionsText);
        AppConfig.getExecutor().execute(new HttpFetchTask(url, new JavascriptValueCallback(webView,
                callback) {
            @Override
            public void onReceiveValue(String result) {
                // Strips the JSONP wrapper before the result reaches the page: "  cb( {"a":1} );"
                // becomes {"a":1}. The two patterns apply independently, so a reply with no
                // leading identifier is only trimmed at its end.
                result = result.trim();
                result = result.replaceFirst("^[\\w\\d_]+\\s*\\(\\s*", "");
                result = result.replaceFirst("\\s*\\);?$", "");
                result = result.trim();
                super.onReceiveValue(result);
            }
        }, options));
    }

    public void unwrapUrl(final String url, final String trustedHost, final String callback) {
        AppConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // If resolving fails, the page still gets its callback, with an empty string.
                String result = "";
                try {
                    result = resolveRedirects(url, trustedHost);
                } catch (IOException e) {
                }
                WebViewHelper.runScript(webView, String.format("%s('%s')", callback,
                        StringUtils.escapeJs(result)), null);
            }
        });
    }

    public void setCallback(String callback) {
        // Like callback, this always lands on the root helper and replaces any callback that is
        // waiting.
        if (parent != null) {
            parent.setCallback(callback);
        } else {
            pendingCallback = new JavascriptValueCallback(webView, callback);
        }
    }

    public void callback(String result) {
        // A child hands the result up first. Its own hidden WebView is then detached from its
        // client, stopped, blanked and destroyed in a posted task.
        if (parent != null) {
            parent.callback(result);
            AppConfig.post(new Runnable() {
                @Override
                public void run() {
                    webView.setWebViewClient(null);
                    webView.stopLoading();
                    webView.loadUrl("about:blank");
                    webView.destroy();
                }
            });
        } else {
            // The root delivers to the waiting callback once and clears it; later results with no
            // new callback are dropped.
            if (pendingCallback != null) {
                pendingCallback.onReceiveValue(result);
                pendingCallback = null;
            }
        }
    }

    /**
     * Bookmark operations keyed by page URL, stored in VideoBookmarkTable through the context's
     * ContentResolver.
     */
    private static class Bookmarks {
        private Context context;

        public Bookmarks(Context context) {
            this.context = context;
        }

        public void addBookmark(String webUrl) throws JSONException {
            addBookmark(webUrl, null);
        }

        public void addBookmark(String webUrl, String optionsText) throws JSONException {
            // Adding a bookmark also stores the video details from the options when they carry a
            // nonzero vid.
            JSONObject options = parseOptions(optionsText);
            VideoBookmarkTable.addBookmark(context.getContentResolver(), webUrl);

            loadVideoBasic(context, options);
        }

        public void removeBookmark(String webUrl) {
            VideoBookmarkTable.removeBookmark(context.getContentResolver(), webUrl);
        }

        public boolean hasBookmark(String webUrl) {
            return VideoBookmarkTable.isBookmarked(context.getContentResolver(), webUrl);
        }
    }

    /**
     * Calls a page function by name with one string argument. For callback "onUrl" and result x,
     * the script run is onUrl('x'), with the result escaped for a single-quoted literal.
     */
    private static class JavascriptValueCallback implements ValueCallback<String> {
        private WebView webView;
        private String callback;

        public JavascriptValueCallback(WebView webView, String callback) {
            this.webView = webView;
            this.callback = callback;
        }

        @Override
        public void onReceiveValue(String result) {
            result = StringUtils.escapeJs(result);
            WebViewHelper.runScript(webView, String.format("%s('%s')", callback, result), null);
        }
    }

    /**
     * Keeps navigation inside the hidden WebView. It runs the startup scripts, whose names are
     * held in urls, on both page start and page finish, so each named script runs at least twice
     * per loaded page.
     */
    static class BackgroundWebViewClient extends WebViewClient {
        private JsTvHelper helper;
        private String[] urls;

        public BackgroundWebViewClient(JsTvHelper helper, String[] urls) {
            this.helper = helper;
            this.urls = urls;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded again in this same view, and returning true tells the
            // WebView that the host has handled it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            runStartupScripts();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            runStartupScripts();
        }

        private void runStartupScripts() {
            for (final String url : urls) {
                helper.runWithArguments(url, null);
            }
        }
    }
}
