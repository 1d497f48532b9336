package com.tencent.qqbrowsertv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.BrowserSettings;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.data.DownloadsContract;
import com.tencent.qqbrowsertv.provider.HistoryTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * The web browser dialog with its menu and address entry, history, downloads and browser settings,
 * opened from the main screen's tiles, with the remote's keys where a user presses keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class BrowserDialogsTest {

  private StandInServer server;
  private BrowserActivity activity;

  /** Starts the app and closes the dialogs over the main screen (the stand-in offers an upgrade). */
  @Before
  public void start() throws Exception {
    server = AppHost.startServer();
    activity = (BrowserActivity) AppHost.start();
    for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
      AppHost.settle(100);
    }
    for (int i = 0; i < 3 && AppHost.topWindow() != activity.getWindow().getDecorView(); ++i) {
      AppHost.press("BACK");
    }
  }

  @After
  public void closeApp() {
    AppHost.stop();
  }

  /** ENTER on a tile of the main screen; returns the dialog it opens. */
  private Dialog enter(int tile) {
    // The tile's page is shown first, as the D-pad does at a page's edge: only it takes focus.
    View view = activity.findViewById(tile);
    PagerView pager = (PagerView) activity.findViewById(R.id.browser_page_content);
    View page = view;
    while (page.getParent() != pager) {
      page = (View) page.getParent();
    }
    pager.setCurrentPage(pager.indexOfChild(page));
    view.requestFocus();
    AppHost.press("ENTER");
    return ShadowDialog.getLatestDialog();
  }

  /** The navigation page's address tile: the typed text and ENTER open the browser. */
  private NavigatorDialog openAddress(String text) {
    Dialog input = enter(R.id.navigation_url);
    ((EditText) input.findViewById(R.id.browser_url_input)).setText(text);
    AppHost.press("ENTER");
    assertFalse(input.isShowing());
    return (NavigatorDialog) ShadowDialog.getLatestDialog();
  }

  /** MENU on the page, then the menu's address button, then the text typed and ENTER. */
  private void typeAddress(String text) {
    AppHost.press("MENU");
    assertTrue(ShadowDialog.getLatestDialog() instanceof NavigatorMenuDialog);
    ShadowDialog.getLatestDialog().findViewById(R.id.browser_navigator_addr_bar).requestFocus();
    AppHost.press("ENTER");
    Dialog input = ShadowDialog.getLatestDialog();
    ((EditText) input.findViewById(R.id.browser_url_input)).setText(text);
    AppHost.press("ENTER");
    assertFalse(input.isShowing());
  }

  private Cursor query(Uri uri) {
    return activity.getContentResolver().query(uri, null, null, null, null);
  }

  private int count(Uri uri) {
    Cursor cursor = query(uri);
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  @Test
  public void typedAddressIsLoadedAndRecordedWordsAreSearched() {
    String page = server.getUrl() + "/media/web/first.html";
    NavigatorDialog browser = openAddress(page.substring("http://".length()));
    WebView web = browser.webView;
    // The page's title arrives: it is shown and the visit is recorded.
    TextView title = (TextView) browser.findViewById(R.id.browser_navigator_title);
    for (int i = 0; i < 50 && !title.getText().toString().equals("First page"); i++) {
      AppHost.settle(100);
    }
    assertEquals("First page", title.getText().toString());
    assertEquals(page, web.getUrl());

    // The search page is outside: the engine is kept from loading it.
    web.getSettings().setBlockNetworkLoads(true);
    typeAddress("tv shows");
    assertEquals(activity.getString(R.string.browser_sogou_search_url, "tv shows"),
        shadowOf(web).getLastLoadedUrl());

    browser.dismiss();
    Dialog history = enter(R.id.browser_settings_history);
    assertTrue(history instanceof HistoryDialog);
    assertTrue(AppHost.texts(history.getWindow().getDecorView(), new StringBuilder())
        .toString().contains("First page"));
  }

  @Test
  public void historyRowsOpenAreDeletedInModifyModeAndCleared() {
    ContentResolver resolver = activity.getContentResolver();
    long now = System.currentTimeMillis();
    String[] titles = { "One", "Two", "Three" };
    for (int i = 0; i < titles.length; i++) {
      ContentValues values = new ContentValues();
      values.put(HistoryTable.COLUMN_TITLE, titles[i]);
      values.put(HistoryTable.COLUMN_URL, "http://127.0.0.1/" + titles[i]);
      values.put(HistoryTable.COLUMN_VISITED, now - 1000 * i);
      resolver.insert(HistoryTable.contentUri, values);
    }
    Dialog history = enter(R.id.browser_settings_history);
    ListView list = (ListView) history.findViewById(R.id.browser_list);
    assertEquals(3, list.getCount());

    // A web row opens its page in the browser.
    shadowOf(list).performItemClick(1);
    AppHost.settle(200);
    NavigatorDialog browser = (NavigatorDialog) ShadowDialog.getLatestDialog();
    assertEquals("http://127.0.0.1/Two", shadowOf(browser.webView).getLastLoadedUrl());
    browser.dismiss();

    // In modify mode a click deletes the row.
    history.findViewById(R.id.browser_modify).performClick();
    shadowOf(list).performItemClick(1);
    AppHost.settle(200);
    assertEquals(2, count(HistoryTable.contentUri));
    assertEquals(2, list.getCount());

    // Back leaves modify mode; clear asks first and deletes every row on OK.
    AppHost.press("BACK");
    assertTrue(history.isShowing());
    history.findViewById(R.id.browser_clear).performClick();
    Dialog prompt = ShadowDialog.getLatestDialog();
    prompt.findViewById(R.id.ok).performClick();
    AppHost.settle(200);
    assertFalse(prompt.isShowing());
    assertEquals(0, count(HistoryTable.contentUri));
    assertEquals(View.VISIBLE, history.findViewById(R.id.browser_empty).getVisibility());
  }

  @Test
  public void confirmedDownloadIsListedAndCompletesCancelledOneIsNotQueued() {
    NavigatorDialog browser = openAddress(server.getUrl() + "/files/");
    String url = server.getUrl() + "/files/poster1.png";

    shadowOf(browser.webView).getDownloadListener().onDownloadStart(url, null, null,
        "image/png", 100);
    AppHost.settle(200);
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue(confirm instanceof DownloadConfirmDialog);
    AppHost.press("DPAD_RIGHT");
    AppHost.press("ENTER");
    assertFalse(confirm.isShowing());
    assertEquals(0, count(DownloadsContract.CONTENT_URI));

    shadowOf(browser.webView).getDownloadListener().onDownloadStart(url, null, null,
        "image/png", 100);
    AppHost.settle(200);
    AppHost.press("ENTER");
    assertEquals(1, count(DownloadsContract.CONTENT_URI));

    // The list shows the download; it reaches done (status 4) and then shows no progress bar.
    browser.dismiss();
    Dialog downloads = enter(R.id.browser_settings_download);
    int status = -1;
    for (int i = 0; i < 100 && status != 4; i++) {
      AppHost.settle(100);
      Cursor cursor = query(DownloadsContract.CONTENT_URI);
      cursor.moveToFirst();
      status = cursor.getInt(6);
      cursor.close();
    }
    assertEquals(4, status);
    AppHost.settle(200);
    View row = ((ListView) downloads.findViewById(R.id.browser_list)).getChildAt(0);
    assertEquals("poster1.png",
        ((TextView) row.findViewById(R.id.download_name)).getText().toString());
    assertEquals(View.GONE, row.findViewById(R.id.download_progress).getVisibility());
  }

  @Test
  public void userAgentAndCookieChoicesAreSavedOnBackAndReadAtTheNextStart() throws Exception {
    Dialog settings = enter(R.id.browser_settings_setting);
    assertTrue(settings instanceof BrowserSettingsDialog);
    // The first row (cookies) has the focus; two rows down is the user agent, whose list starts
    // on its first entry.
    for (String key : new String[] { "ENTER", "DPAD_DOWN", "DPAD_DOWN", "ENTER", "DPAD_DOWN",
        "DPAD_DOWN", "ENTER", "BACK" }) {
      AppHost.press(key);
    }
    assertEquals("PC", ((TextView) settings.findViewById(R.id.browser_setting_useragent))
        .getText().toString());
    assertTrue(settings.isShowing());
    AppHost.press("BACK");
    assertFalse(settings.isShowing());

    // The next start reads the saved settings again.
    BrowserSettings read = TvBrowser.INSTANCE.getSettings();
    read.userAgentType = 1;
    read.saveCookies = true;
    TvBrowser.INSTANCE.init(activity.getApplication());
    for (int i = 0; i < 50 && read.userAgentType != 2; i++) {
      AppHost.settle(100);
    }
    assertEquals(2, read.userAgentType);
    assertFalse(read.saveCookies);
    NavigatorDialog browser = openAddress("127.0.0.1/start");
    assertEquals(read.getUserAgent(), browser.webView.getSettings().getUserAgentString());
    assertFalse(CookieManager.getInstance().acceptCookie());
  }

  @Test
  public void upgradeOfferIsShownAndOkQueuesThePackage() {
    Dialog startOffer = ShadowDialog.getLatestDialog();
    enter(R.id.browser_settings_setting);
    // The last row checks for an upgrade.
    for (int i = 0; i < 5; i++) {
      AppHost.press("DPAD_DOWN");
    }
    AppHost.press("ENTER");
    Dialog offer = null;
    for (int i = 0; i < 100 && !(offer instanceof MessageDialog && offer != startOffer); i++) {
      AppHost.settle(100);
      offer = ShadowDialog.getLatestDialog();
    }
    assertNotSame(startOffer, offer);
    // The check showed its progress dialog first.
    assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpgradeDialog));
    assertEquals("QQBrowserTV 2.0 is out",
        ((TextView) offer.findViewById(R.id.browser_dialog_content)).getText().toString());
    AppHost.press("ENTER");
    Cursor cursor = query(DownloadsContract.CONTENT_URI);
    assertTrue(cursor.moveToFirst());
    assertTrue(cursor.getString(1).endsWith("/files/qqbrowsertv-2.0.apk"));
    cursor.close();
  }
}
