/*
 * Drives the video catalogue screens end to end under Robolectric. Each test starts the app
 * through AppHost, moves focus with simulated D-pad, ENTER and BACK presses, and reads views from
 * whichever window is on top. The catalogue server is started once for the class, before any app
 * start, and the app is stopped after every test. The helpers build on each other: openTile
 * focuses a tab and then a tile, openCategory adds a settle and returns the poster grid, and
 * openDetail presses ENTER on that grid's first poster. The play tests read the Intent that
 * Robolectric records instead of running a player.
 */
package com.tencent.qqbrowsertv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.service.PlayListItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * The video catalogue as the launcher starts it, against the stand-in catalogue: the category grid
 * (TV series), the detail page of its first video (Family Kitchen: two sources, two episodes on
 * the first), favourites and play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class CatalogueTest {

  /**
   * Set in start() and used only by openTile to reach the main screen's tab row; find() looks in
   * the top window instead, which may be a page or dialog over this activity.
   */
  private Activity activity;

  /** The stand-in runs before the application starts, so that its start reaches it. */
  @BeforeClass
  public static void startServer() throws Exception {
    AppHost.startServer();
  }

  /** Starts the app with its user token; the user declines the stand-in's upgrade offer with Back. */
  @Before
  public void start() throws Exception {
    // Settles in 100 ms steps, at most 100 times (10 s of settled time), until a window other than
    // the main decor view is on top and the host holds a user token; if the limit runs out, the
    // test goes on in whatever state was reached.
    activity = AppHost.start();
    View main = activity.getWindow().getDecorView();
    for (int i = 0; i < 100 && (AppHost.topWindow() == main
        || !TvBrowser.INSTANCE.getHost().hasUserToken()); ++i) {
      AppHost.settle(100);
    }
    // Back is pressed only when something covers the main window, so a run with no offer on top
    // does not send Back to the main screen.
    if (AppHost.topWindow() != main) {
      AppHost.press("BACK");
    }
  }

  @After
  public void stop() {
    AppHost.stop();
  }

  @Test
  public void categoryGridLoadsTheNextPageAtTheEndWithoutSkipping() throws Exception {
    View grid = openCategory(R.id.classify_video_tv);
    assertEquals("TV series", text(R.id.favorite_view_title));
    // The expected names are read from the data file for category "2", the category the TV series
    // tile opens, so the test follows the data rather than a fixed list.
    List<String> all = catalogueNames("2");
    // More than 30 entries means a second page must exist; the grid starts with exactly the first
    // 30 titles, in file order.
    assertTrue(all.size() > 30);
    assertEquals(all.subList(0, 30), gridTitles(grid));

    // Eight DOWN presses move focus far enough to reach the end of the loaded page, which triggers
    // the next page; after the settle, the full list in file order shows that no title was skipped
    // or repeated.
    for (int i = 0; i < 8; ++i) {
      AppHost.press("DPAD_DOWN");
    }
    AppHost.settle(1500);
    assertEquals(all, gridTitles(grid));
  }

  @Test
  public void posterOpensTheDetailPageWithItsSourcesAndEpisodes() throws Exception {
    openDetail(R.id.classify_video_tv);
    assertEquals("Family Kitchen", text(R.id.video_name));
    assertEquals("TV series", text(R.id.browser_video_detail_view_title));
    assertEquals("Director: He Tao", text(R.id.video_text1));
    assertEquals("Starring: Li Na", text(R.id.video_text2));
    // A second source: the source button shows its arrow, and the selector holds both.
    assertEquals(View.VISIBLE, find(R.id.btn_source_next).getVisibility());
    assertEquals(View.VISIBLE, find(R.id.btn_source2).getVisibility());
    assertEquals(View.GONE, find(R.id.btn_source3).getVisibility());
    // Series episodes appear in the grid view; each item is an MTT.VideoUrlU whose setNum holds
    // the episode number as text.
    AdapterView<?> episodes = (AdapterView<?>) find(R.id.browser_video_detail_episode_grid_view);
    assertEquals(View.VISIBLE, episodes.getVisibility());
    assertEquals(2, episodes.getCount());
    assertEquals("1", ((MTT.VideoUrlU) episodes.getItemAtPosition(0)).setNum);
    assertEquals("2", ((MTT.VideoUrlU) episodes.getItemAtPosition(1)).setNum);

    // From Play, right twice to the source button; its selector switches to the second source.
    AppHost.press("DPAD_RIGHT");
    AppHost.press("DPAD_RIGHT");
    // The first ENTER opens the source selector, RIGHT moves to the second source, and ENTER picks
    // it; the same adapter then holds that source's single episode.
    AppHost.press("ENTER");
    AppHost.press("DPAD_RIGHT");
    AppHost.press("ENTER");
    assertEquals(1, episodes.getCount());
  }

  @Test
  public void moreThanTwentyEpisodesAreSplitIntoTabs() throws Exception {
    // Focusing the grid puts focus on its first poster; RIGHT moves to the second video, the one
    // with 25 episodes.
    openCategory(R.id.classify_video_tv).requestFocus();
    AppHost.press("DPAD_RIGHT");
    AppHost.press("ENTER");
    AppHost.settle(1500);
    assertEquals("Morning Market", text(R.id.video_name));
    // Episodes are split into tabs of 20, so 25 episodes give the tabs 1-20 and 21-25, and the
    // third tab cell is hidden.
    assertEquals("1-20", text(R.id.browser_video_detail_episode_cell1));
    assertEquals("21-25", text(R.id.browser_video_detail_episode_cell2));
    assertEquals(View.GONE, find(R.id.browser_video_detail_episode_cell3).getVisibility());
    AdapterView<?> episodes = (AdapterView<?>) find(R.id.browser_video_detail_episode_grid_view);
    assertEquals(20, episodes.getCount());

    // Focusing the second tab cell is enough, with no ENTER: the grid switches to that tab's five
    // episodes, starting at 21.
    find(R.id.browser_video_detail_episode_cell2).requestFocus();
    AppHost.settle(100);
    assertEquals(5, episodes.getCount());
    assertEquals("21", ((MTT.VideoUrlU) episodes.getItemAtPosition(0)).setNum);
  }

  @Test
  public void favouriteButtonAddsTheVideoToFavouritesAndASecondPressRemovesIt() throws Exception {
    openDetail(R.id.classify_video_tv);
    find(R.id.browser_video_detail_fav_btn).requestFocus();
    AppHost.press("ENTER");
    assertEquals("In favourites", text(R.id.browser_video_detail_fav_btn));
    // Two BACKs leave the detail page and then the category grid, returning to the main screen.
    AppHost.press("BACK");
    AppHost.press("BACK");

    // Page 3 of the tab row holds the favourites tile; its grid uses the same
    // favorite_bookmark_container id as the poster grid.
    openTile(3, R.id.browser_settings_favorite);
    assertEquals(List.of("Family Kitchen"), favourites());

    // Its poster opens the detail page, where the button removes it again.
    find(R.id.favorite_bookmark_container).requestFocus();
    AppHost.press("ENTER");
    AppHost.settle(1000);
    find(R.id.browser_video_detail_fav_btn).requestFocus();
    AppHost.press("ENTER");
    assertEquals("Add to favourites", text(R.id.browser_video_detail_fav_btn));
    AppHost.press("BACK");
    // After BACK from the detail page, the favourites grid on top has been refreshed and is empty.
    assertEquals(List.of(), favourites());
  }

  @Test
  public void playHandsThePlaylistFromTheChosenEpisodeToThePlayer() throws Exception {
    openDetail(R.id.classify_video_tv);
    // Focus on the episode grid lands on episode 1; RIGHT moves to episode 2, and ENTER plays it.
    find(R.id.browser_video_detail_episode_grid_view).requestFocus();
    AppHost.press("DPAD_RIGHT");
    AppHost.press("ENTER");

    // Robolectric records started activities instead of running them; the player gets the whole
    // playlist plus the index of the chosen item, and the item at that index is checked.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.tencent.qqbrowsertv.restruct.video.H5VideoPlayerActivity",
        intent.getComponent().getClassName());
    List<PlayListItem> list = intent.getParcelableArrayListExtra("PLAY_LIST");
    PlayListItem first = list.get(intent.getIntExtra("PLAY_INDEX", -1));
    assertTrue(first.getUrl(), first.getUrl().endsWith("?2001-2"));
    // The chosen episode is remembered: the page offers to continue.
    assertEquals("Continue", text(R.id.browser_video_detail_play_btn));
  }

  @Test
  public void playStartsTheFirstEpisodeWhenTheSavedOneIsNoLongerListed() throws Exception {
    // Stores episode 9 under the key this test expects the page to read for its first video; that
    // video lists only episodes 1 and 2, so Play must fall back to the first one, ?2001-1.
    PlayItemKeys.putEpisode(RuntimeEnvironment.getApplication(), "2001_1_CURRENT_EPISODE", "9");
    openDetail(R.id.classify_video_tv);
    find(R.id.browser_video_detail_play_btn).requestFocus();
    AppHost.press("ENTER");

    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    List<PlayListItem> list = intent.getParcelableArrayListExtra("PLAY_LIST");
    PlayListItem item = list.get(intent.getIntExtra("PLAY_INDEX", -1));
    assertTrue(item.getUrl(), item.getUrl().endsWith("?2001-1"));
  }

  @Test
  public void varietyShowListsItsEpisodesNewestFirstAndPlaysTheChosenOne() throws Exception {
    openDetail(R.id.classify_video_art);
    assertEquals("Variety", text(R.id.browser_video_detail_view_title));
    assertEquals("Saturday Stage", text(R.id.video_name));
    // Variety shows use the list view instead of the grid, with the newest episode first.
    AdapterView<?> episodes = (AdapterView<?>) find(R.id.browser_video_detail_episode_list_view);
    assertEquals(View.VISIBLE, episodes.getVisibility());
    assertEquals(View.GONE, find(R.id.browser_video_detail_episode_grid_view).getVisibility());
    assertEquals("The final\nThe semi-finals\nThe auditions\n",
        AppHost.texts(episodes, new StringBuilder()).toString());

    // Focus lands on the top item, the final; DOWN moves to the second item, the semi-finals,
    // whose URL and title must both reach the player.
    episodes.requestFocus();
    AppHost.press("DPAD_DOWN");
    AppHost.press("ENTER");
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    List<PlayListItem> list = intent.getParcelableArrayListExtra("PLAY_LIST");
    PlayListItem item = list.get(intent.getIntExtra("PLAY_INDEX", -1));
    assertTrue(item.getUrl(), item.getUrl().endsWith("?3001-2"));
    assertEquals("The semi-finals", item.getTitle());
  }

  /** ENTER on a tile of the categories page; returns the poster grid. */
  private View openCategory(int tile) {
    // Page 1 of the tab row is the categories page.
    openTile(1, tile);
    AppHost.settle(1500);
    return find(R.id.favorite_bookmark_container);
  }

  /** Focus moves along the tab row to a page of the main screen, then to its tile: ENTER. */
  private void openTile(int page, int tile) {
    ((ViewGroup) activity.findViewById(R.id.browser_page_title)).getChildAt(page).requestFocus();
    // The settle lets the page switch before its tile is looked up in the activity.
    AppHost.settle(500);
    activity.findViewById(tile).requestFocus();
    AppHost.press("ENTER");
  }

  /** ENTER on the first poster of a category's grid. */
  private void openDetail(int tile) {
    openCategory(tile).requestFocus();
    AppHost.press("ENTER");
    AppHost.settle(1500);
  }

  /** The titles of the favourites grid on top. */
  private static List<String> favourites() {
    // Each favourites item is a Cursor row; FavoritesDialog.toVideoBasic turns it into an object
    // that carries the name.
    AdapterView<?> grid = (AdapterView<?>) find(R.id.favorite_bookmark_container);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < grid.getCount(); ++i) {
      titles.add(FavoritesDialog.toVideoBasic((Cursor) grid.getItemAtPosition(i)).getName());
    }
    return titles;
  }

  /**
   * Reads the title field of each adapter item by reflection, so the check follows the adapter's
   * data rather than the drawn views.
   */
  private static List<String> gridTitles(View grid) {
    AdapterView<?> view = (AdapterView<?>) grid;
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < view.getCount(); ++i) {
      titles.add(ReflectionHelpers.getField(view.getItemAtPosition(i), "title"));
    }
    return titles;
  }

  /** The names of a category's videos, in the order of the stand-in's data file. */
  private static List<String> catalogueNames(String category) throws Exception {
    List<String> names = new ArrayList<>();
    for (String line : Files.readAllLines(
        new java.io.File(StandInServer.DATA_DIR, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
      // Rows are tab separated: column 0 is the record kind, column 2 the category and column 3
      // the name, and only video rows of the given category are counted.
      String[] f = line.split("\t");
      if (f[0].equals("video") && f[2].equals(category)) {
        names.add(f[3]);
      }
    }
    return names;
  }

  private static View find(int id) {
    // Looks in the top window so that pages and dialogs opened over the main activity are found;
    // an id absent there gives null.
    return AppHost.topWindow().findViewById(id);
  }

  private static String text(int id) {
    // Throws ClassCastException when the id is not a TextView.
    return ((TextView) find(id)).getText().toString();
  }
}
