/*
 * Stand-in for the device's web engine behind android.webkit.WebView (a Robolectric shadow,
 * extending Robolectric's own ShadowWebView; registered in robolectric.properties). It does the
 * engine's plain part only: an http(s) address is fetched with the WebView's user agent and kept
 * in the back/forward list, and the clients hear onPageStarted, onReceivedTitle (the page's
 * <title>), onProgressChanged 100 and onPageFinished on the main thread (onReceivedError first
 * when the address can't be reached); a response that is not text/html goes to the
 * DownloadListener. Scripts (javascript: addresses, evaluateJavascript) run with Rhino on the
 * main thread, in one scope per WebView whose global is also window, with each
 * addJavascriptInterface object bound under its name. The WebView takes its size, focus and keys
 * as any view does; ENTER on a page holding a <video> asks the WebChromeClient to show it full
 * screen. No page layout, rendering or DOM.
 */
package standin.web;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)", Pattern.CASE_INSENSITIVE);

    private static final Pattern VIDEO = Pattern.compile("<video\\b", Pattern.CASE_INSENSITIVE);

    /** The global's own names that the app's scripts use beside their bridge: window and URL. */
    private static final String WINDOW = "var window = this;"
            + "function URL(url, base) { this.href = String(base === undefined ? new java.net.URL(url)"
            + " : new java.net.URL(new java.net.URL(base), url)); }";

    @RealObject
    private WebView web;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Map<String, Object> bridges = new LinkedHashMap<>();

    /** The back/forward list: address, title and page of each entry. */
    private final List<String[]> pages = new ArrayList<>();

    private int index = -1;

    /** The number of the latest load; an earlier one that answers later is dropped. */
    private int load;

    private ScriptableObject scope;

    @Implementation
    @Override
    public void ensureProviderCreated() {
        super.ensureProviderCreated();
        web.setFocusable(true);
        web.setFocusableInTouchMode(true);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            main.post(() -> run(url.substring("javascript:".length()), null));
        } else {
            open(url, true);
        }
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        int id = ++load;
        main.post(() -> show(id, baseUrl, data, null, true));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> run(script, callback));
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    @Override
    protected boolean canGoForward() {
        return index < pages.size() - 1;
    }

    @Implementation
    @Override
    protected void goBack() {
        if (canGoBack()) {
            index--;
            open(getUrl(), false);
        }
    }

    @Implementation
    @Override
    protected void goForward() {
        if (canGoForward()) {
            index++;
            open(getUrl(), false);
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (index >= 0) {
            open(getUrl(), false);
        }
    }

    @Implementation
    protected void stopLoading() {
        load++;
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        load++;
    }

    @Implementation
    @Override
    protected String getUrl() {
        return index < 0 ? null : pages.get(index)[0];
    }

    @Implementation
    @Override
    protected String getTitle() {
        return index < 0 ? null : pages.get(index)[1];
    }

    /** Size, focus and keys: the WebView takes them as any view does (Robolectric's engine none). */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(SuperView.class, web).onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(SuperView.class, web).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(SuperViewGroup.class, web).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        return reflector(SuperView.class, web).dispatchKeyEvent(event);
    }

    @Implementation
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        WebChromeClient chrome = getWebChromeClient();
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && chrome != null && index >= 0 && VIDEO.matcher(pages.get(index)[2]).find()) {
            chrome.onShowCustomView(new FrameLayout(web.getContext()), () -> { });
            return true;
        }
        return false;
    }

    /**
     * Fetches an http(s) address on a thread of its own, then shows the page (as a new entry when
     * push) or hands the response to the download listener; any other address is an empty page.
     */
    private void open(String url, boolean push) {
        int id = ++load;
        String agent = getSettings().getUserAgentString();
        boolean blocked = getSettings().getBlockNetworkLoads();
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            main.post(() -> show(id, url, "", null, push));
            return;
        }
        Thread fetch = new Thread(() -> {
            String page = "";
            IOException error = null;
            try {
                if (blocked) {
                    throw new IOException("network loads are blocked");
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestProperty("User-Agent", agent);
                int status = c.getResponseCode();
                String type = c.getContentType();
                if (status < 300 && type != null && !type.startsWith("text/html")) {
                    String at = c.getURL().toString();
                    String disposition = c.getHeaderField("Content-Disposition");
                    long length = c.getContentLengthLong();
                    c.disconnect();
                    main.post(() -> {
                        if (id == load && getDownloadListener() != null) {
                            getDownloadListener().onDownloadStart(at, agent, disposition, type, length);
                        }
                    });
                    return;
                }
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                error = e;
            }
            String shown = page;
            IOException failed = error;
            main.post(() -> show(id, url, shown, failed, push));
        }, "web engine");
        fetch.setDaemon(true);
        fetch.start();
    }

    /** Makes the page the current entry (a new one when push) and tells the clients. */
    private void show(int id, String url, String page, IOException error, boolean push) {
        if (id != load) {
            return;
        }
        if (push) {
            pages.subList(index + 1, pages.size()).clear();
            pages.add(null);
            index++;
        }
        Matcher title = TITLE.matcher(page);
        pages.set(index, new String[] { url, title.find() ? title.group(1).trim() : url, page });
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (client != null) {
            client.onPageStarted(web, url, null);
            if (error != null) {
                client.onReceivedError(web, error instanceof UnknownHostException
                        ? WebViewClient.ERROR_HOST_LOOKUP : WebViewClient.ERROR_CONNECT, error.toString(), url);
            }
        }
        if (chrome != null) {
            if (error == null) {
                chrome.onReceivedTitle(web, getTitle());
            }
            chrome.onProgressChanged(web, 100);
        }
        if (client != null) {
            client.onPageFinished(web, url);
        }
    }

    /**
     * Runs a script in this WebView's scope; its value goes to the callback as JSON ("null" when
     * it has none or fails). A script error is printed.
     */
    private void run(String script, ValueCallback<String> callback) {
        Context cx = Context.enter();
        String result = "null";
        try {
            cx.setInterpretedMode(true);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
            if (scope == null) {
                scope = cx.initStandardObjects();
                cx.evaluateString(scope, WINDOW, "window", 1, null);
            }
            for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
                ScriptableObject.putProperty(scope, bridge.getKey(), Context.javaToJS(bridge.getValue(), scope));
            }
            Object value = cx.evaluateString(scope, script, String.valueOf(getUrl()), 1, null);
            Object json = NativeJSON.stringify(cx, scope, value, null, null);
            if (json instanceof String) {
                result = (String) json;
            }
        } catch (RhinoException e) {
            System.err.println("Script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }

    @ForType(ViewGroup.class)
    interface SuperViewGroup {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);
    }

    @ForType(View.class)
    interface SuperView {
        @Direct
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        boolean dispatchKeyEvent(KeyEvent event);
    }
}
