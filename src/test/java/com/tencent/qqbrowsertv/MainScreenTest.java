package com.tencent.qqbrowsertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqbrowsertv.view.CategoryVideosDialog;
import com.tencent.qqbrowsertv.view.PagerView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The main screen as the launcher starts it, driven by remote-control keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class MainScreenTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppHost.startServer();
  }

  @After
  public void closeApp() {
    AppHost.stop();
  }

  /**
   * Starts the app. The stand-in offers an upgrade, shown once the start's check is answered: the
   * user declines it with Back.
   */
  private static Activity startMainScreen() throws Exception {
    Activity activity = AppHost.start();
    View main = activity.getWindow().getDecorView();
    // The loop polls up to 100 times, settling 100 ms each round, until some window other than the
    // main decor view is on top.
    for (int i = 0; i < 100 && AppHost.topWindow() == main; ++i) {
      AppHost.settle(100);
    }
    // Back is pressed only when something covers the main window. If no offer came within the
    // rounds, the main screen is returned as it is.
    if (AppHost.topWindow() != main) {
      AppHost.press("BACK");
    }
    return activity;
  }

  @Test
  public void showsFourTabsAndTheCatalogueBannersOnceTheTokenArrives() throws Exception {
    Activity activity = startMainScreen();
    ViewGroup tabs = activity.findViewById(R.id.browser_page_title);
    assertEquals("Hot\nCategories\nNavigation\nSettings\n",
        AppHost.texts(tabs, new StringBuilder()).toString());

    List<String> expected = new ArrayList<>();
    // The expected titles are the third tab-separated field of each line that starts with
    // "banner", in file order. For example, "banner\tX\tTitle" yields "Title".
    for (String line : Files.readAllLines(new java.io.File(StandInServer.DATA_DIR, "catalogue.tsv").toPath())) {
      if (line.startsWith("banner\t")) {
        expected.add(line.split("\t")[2]);
      }
    }
    ViewGroup slots = activity.findViewById(R.id.hot_video_container);
    List<String> titles = new ArrayList<>();
    // Banners fill in after the token arrives, so the slots are read again, up to 50 times with
    // 200 ms settles, until the count of non-empty titles reaches the expected count.
    for (int wait = 0; wait < 50 && titles.size() < expected.size(); ++wait) {
      AppHost.settle(200);
      titles.clear();
      for (int i = 0; i < slots.getChildCount(); ++i) {
        // The second child of each slot is read as its title, and slots with empty text are left
        // out.
        CharSequence title = ((TextView) ((ViewGroup) slots.getChildAt(i)).getChildAt(1)).getText();
        if (title.length() > 0) {
          titles.add(title.toString());
        }
      }
    }
    assertEquals(expected, titles);
  }

  @Test
  public void dpadRightAtThePageEdgeMovesToTheNextPage() throws Exception {
    Activity activity = startMainScreen();
    PagerView pager = activity.findViewById(R.id.browser_page_content);
    // With focus on hot_video_url6, DPAD_RIGHT has to leave page 0 and select the Categories tab.
    activity.findViewById(R.id.hot_video_url6).requestFocus();
    AppHost.press("DPAD_RIGHT");
    assertEquals(1, pager.getScrollPage());
    assertTrue(activity.findViewById(R.id.classify_video_selected).isFocused());
    ViewGroup tabs = activity.findViewById(R.id.browser_page_title);
    assertTrue(tabs.getChildAt(1).isSelected());
    assertFalse(tabs.getChildAt(0).isSelected());

    // DPAD_LEFT goes back to page 0 and gives focus back to the same view it left.
    AppHost.press("DPAD_LEFT");
    assertEquals(0, pager.getScrollPage());
    assertTrue(activity.findViewById(R.id.hot_video_url6).isFocused());
  }

  @Test
  public void enterOnACategoryOpensItsGrid() throws Exception {
    Activity activity = startMainScreen();
    activity.findViewById(R.id.hot_video_url6).requestFocus();
    AppHost.press("DPAD_RIGHT");
    AppHost.press("DPAD_DOWN");
    assertTrue(activity.findViewById(R.id.classify_video_tv).isFocused());
    AppHost.press("ENTER");
    assertTrue(ShadowDialog.getLatestDialog() instanceof CategoryVideosDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void backTwiceFinishes() throws Exception {
    Activity activity = startMainScreen();
    // The first Back only shows the exit_confirm toast, which AppHost.screen prints after "toast:
    // ". Only the second Back finishes the activity.
    AppHost.press("BACK");
    assertFalse(activity.isFinishing());
    assertTrue(AppHost.screen().contains("toast: " + activity.getString(R.string.exit_confirm)));
    AppHost.press("BACK");
    assertTrue(activity.isFinishing());
  }
}
