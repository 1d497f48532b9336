package com.tencent.qqbrowsertv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import server.PushServer;
import server.StandInServer;

/**
 * The Android host's part of a run under Robolectric, shared by the launcher and the tests: it
 * creates and binds the services the app starts, starts BrowserActivity, lets time pass on the
 * main looper, sends remote-control keys and typed text to the top window and prints that window
 * as text. In the launcher's live run it also opens the activities the app starts, and time
 * follows real time.
 */
public final class AppHost {

  /** A 720p landscape TV screen (Robolectric qualifiers). */
  public static final String SCREEN = "w1280dp-h720dp-land";

  /** The duration (ms) the system media player gives each source. */
  public static final int SYSTEM_PLAYER_DURATION = 30000;

  private static final Map<String, Service> services = new HashMap<>();
  private static StandInServer server;
  private static PushServer push;
  private static Toast lastToast;
  /** The running activities, bottom to top, each with the request code it was started with. */
  private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
  private static final Map<Activity, Integer> requestCodes = new HashMap<>();
  private static boolean live;
  /** From start() to stop(): the services the app binds are created and bound by the host. */
  private static boolean hosting;
  /** The real time (ms) up to which the clock has followed it. */
  private static long synced;
  /** The minute of the app's clock at the live run's last step, for ACTION_TIME_TICK. */
  private static long minute;

  private AppHost() {}

  /**
   * Starts the stand-in server program once (request server, files, share page, stats, P2P hosts,
   * and the push listener) and points the app's settings at it (again on each call). The app talks to its server as
   * soon as the application starts, so call this before: in main, or in a test's BeforeClass.
   */
  public static synchronized StandInServer startServer() throws IOException {
    if (server == null) {
      push = new PushServer(0, 5).start();
      server = new StandInServer(0, StandInServer.DATA_DIR, push);
    }
    System.setProperty("qqbrowsertv.server", server.getUrl() + "/");
    System.setProperty("qqbrowsertv.push", push.getAddress());
    System.setProperty("qqbrowsertv.share", server.getUrl());
    System.setProperty("feedback.upload.url", server.getUrl() + "/stats");
    System.setProperty("videoapp.server", server.getUrl());
    System.setProperty("player.whitelist.url", server.getUrl() + "/media/whitelist.txt");
    return server;
  }

  public static PushServer getPushServer() {
    return push;
  }

  /**
   * Starts the app's launcher activity from its manifest, on Wi-Fi (address 127.0.0.1), runs the
   * main looper through the splash and returns the activity.
   */
  public static Activity start() throws ClassNotFoundException {
    // An app a test left running belongs to an environment Robolectric has reset since.
    activities.clear();
    requestCodes.clear();
    services.clear();
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
    shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
    shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    mountStorage();
    playSystemPlayerSources();
    hosting = true;
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    activities.add(Robolectric.buildActivity(type, launch).setup());
    Activity activity = activities.get(0).get();
    settle(2500);
    return activity;
  }

  /**
   * Mounts external storage and registers with StatFs, for it and the folders below it (the P2P
   * cache qvod/cache), the real total and free space of the machine's folder that stands for it.
   */
  public static void mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File storage = Environment.getExternalStorageDirectory();
    ShadowStatFs.registerStats(storage, blocks(storage.getTotalSpace()),
        blocks(storage.getFreeSpace()), blocks(storage.getUsableSpace()));
  }

  private static int blocks(long bytes) {
    return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
  }

  /**
   * The system media player takes every source the app hands it, with a nominal duration: the
   * device's decoder stands outside.
   */
  public static void playSystemPlayerSources() {
    ShadowMediaPlayer.setMediaInfoProvider(
        source -> new ShadowMediaPlayer.MediaInfo(SYSTEM_PLAYER_DURATION, 0));
  }

  /**
   * Makes this run live, as the launcher's: the activities the app starts open as the run goes
   * (see {@link #startActivities}), and SystemClock.sleep waits in real time.
   */
  public static void goLive() {
    live = true;
  }

  public static boolean isLive() {
    return live;
  }

  public static boolean isHosting() {
    return hosting;
  }

  /** Closes the app as the system does: the activities are destroyed, then the services started. */
  public static void stop() {
    for (int i = activities.size() - 1; i >= 0; --i) {
      ActivityController<? extends Activity> controller = activities.remove(i);
      if (controller.get().isResumed()) {
        controller.pause().stop();
      }
      controller.destroy();
    }
    settle(200);
    for (Service service : services.values()) {
      service.onDestroy();
    }
    services.clear();
    hosting = false;
  }

  /**
   * Lets time pass: the main looper runs its due messages while the clock moves on in small steps,
   * and the app's worker threads get real time to post their replies. Services the app started
   * meanwhile are created and started, as the host would.
   */
  public static void settle(long millis) {
    for (long t = 0; t < millis; t += 50) {
      step(50);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    synced = System.nanoTime() / 1000000;
  }

  /** Lets the real time since the last call (or settle) pass on the main looper, as on a device. */
  public static void followRealTime() {
    long now = System.nanoTime() / 1000000;
    step(now - synced);
    synced = now;
  }

  private static void step(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    startServices();
    if (live) {
      startActivities();
      // The system broadcasts ACTION_TIME_TICK at each turn of the minute.
      long now = System.currentTimeMillis() / 60000;
      if (minute != 0 && now != minute) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      }
      minute = now;
    }
  }

  /** Sends a key (a KeyEvent name without KEYCODE_, e.g. DPAD_LEFT) to the top window. */
  public static boolean press(String name) {
    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.trim().toUpperCase());
    if (code == KeyEvent.KEYCODE_UNKNOWN) {
      return false;
    }
    long now = SystemClock.uptimeMillis();
    for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
      dispatch(new KeyEvent(now, now, action, code, 0));
      settle(100);
    }
    settle(400);
    return true;
  }

  /** Hands an input event to the top window (which gets the window focus), as the system does. */
  public static void dispatch(InputEvent event) {
    View root = topWindow();
    if (root == null) {
      return;
    }
    Object viewRoot = root.getParent();
    if (!root.hasWindowFocus()) {
      ((ShadowViewRootImpl) Shadow.extract(viewRoot)).callWindowFocusChanged(true);
    }
    ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchInputEvent",
        ReflectionHelpers.ClassParameter.from(InputEvent.class, event));
  }

  /** Commits text to the top window's focused field, as the input method does; false if none. */
  public static boolean type(String text) {
    View focus = topWindow().findFocus();
    if (focus == null || !focus.onCheckIsTextEditor()) {
      return false;
    }
    focus.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    settle(400);
    return true;
  }

  /**
   * The root view of the window on top, as Android stacks windows: system windows (a service's
   * alerts) above the app's, the app's by the activity they belong to (the order its own window
   * was added), and an activity's dialogs above its own window.
   */
  public static View topWindow() {
    List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    List<WindowManager.LayoutParams> params =
        ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
    List<Integer> shown = new ArrayList<>();
    for (int i = 0; i < views.size(); ++i) {
      if (views.get(i).getVisibility() == View.VISIBLE && views.get(i).isAttachedToWindow()) {
        shown.add(i);
      }
    }
    return shown.stream().max(Comparator
        .comparing((Integer i) -> params.get(i).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)
        .thenComparingInt(i -> owner(params, i))
        .thenComparing(i -> params.get(i).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        .thenComparingInt(i -> i)).map(views::get).orElse(null);
  }

  /** Where the activity window of the i-th window's token was added; i if there is none. */
  private static int owner(List<WindowManager.LayoutParams> params, int i) {
    for (int j = 0; j < params.size(); ++j) {
      if (params.get(j).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
          && params.get(j).token != null && params.get(j).token == params.get(i).token) {
        return j;
      }
    }
    return i;
  }

  /**
   * Does what Android does with the activities the app starts and finishes: a finished activity is
   * destroyed, its result handed to the activity below, which is on top again; each started intent
   * that an activity of the manifest takes creates and resumes it on top (a running singleTask
   * activity gets it in onNewIntent, the activities above it finished), and any other is printed,
   * as Android hands it to another program. BrowserActivity, at the bottom, is left to stop().
   */
  public static void startActivities() {
    for (int i = activities.size() - 1; i > 0; --i) {
      if (activities.get(i).get().isFinishing()) {
        close(i);
      }
    }
    Application app = RuntimeEnvironment.getApplication();
    List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    ShadowActivity.IntentForResult next;
    while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
      started.add(0, next);
    }
    shadowOf(app).clearNextStartedActivities();
    for (ShadowActivity.IntentForResult intent : started) {
      ResolveInfo resolved = app.getPackageManager().resolveActivity(intent.intent, 0);
      if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
        System.out.println("started outside the app: " + intent.intent);
        continue;
      }
      open(resolved.activityInfo, intent.intent, intent.requestCode);
    }
  }

  private static void open(ActivityInfo info, Intent intent, int requestCode) {
    if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
      for (int i = 0; i < activities.size(); ++i) {
        if (activities.get(i).get().getClass().getName().equals(info.name)) {
          while (activities.size() > i + 1) {
            activities.get(i + 1).get().finish();
            close(activities.size() - 1);
          }
          activities.get(i).newIntent(intent);
          return;
        }
      }
    }
    ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
    below.pause();
    ActivityController<? extends Activity> opened;
    try {
      opened = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    activities.add(opened.setup());
    requestCodes.put(opened.get(), requestCode);
    below.stop();
  }

  /**
   * Destroys the finished i-th activity. On top, the one below it is started again, gets its
   * result if it asked for one, and is resumed.
   */
  private static void close(int i) {
    ActivityController<? extends Activity> finished = activities.remove(i);
    Activity activity = finished.get();
    if (activity.isResumed()) {
      finished.pause();
      ActivityController<? extends Activity> below = activities.get(i - 1).restart();
      if (requestCodes.get(activity) >= 0) {
        shadowOf(below.get()).receiveResult(activity.getIntent(),
            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
      }
      below.resume();
      finished.stop();
    }
    finished.destroy();
    requestCodes.remove(activity);
  }

  /** The top window's visible views, one a line: class, id name, text, focus and selection. */
  public static String screen() {
    StringBuilder out = new StringBuilder();
    View root = topWindow();
    if (root != null) {
      print(root, 0, out);
    }
    Toast toast = ShadowToast.getLatestToast();
    if (toast != null && toast != lastToast) {
      lastToast = toast;
      View view = toast.getView();
      out.append("toast: ").append(view instanceof TextView ? ((TextView) view).getText()
          : ShadowToast.getTextOfLatestToast()).append('\n');
    }
    return out.toString();
  }

  /** The visible TextView texts below the given view, in tree order. */
  public static StringBuilder texts(View view, StringBuilder out) {
    if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect())) {
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
        out.append(((TextView) view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
          texts(((ViewGroup) view).getChildAt(i), out);
        }
      }
    }
    return out;
  }

  private static void print(View view, int depth, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
    boolean image = view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    boolean shown = view.getId() != View.NO_ID || view.isFocusable() || image
        || (text != null && text.length() > 0);
    if (shown) {
      for (int i = 0; i < depth; ++i) {
        out.append("  ");
      }
      out.append(view.getClass().getSimpleName());
      if (view.getId() != View.NO_ID && view.getId() > 0) {
        try {
          out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        } catch (RuntimeException e) {
          out.append(" #").append(view.getId());
        }
      }
      if (text != null && text.length() > 0) {
        out.append(" \"").append(text).append('"');
      }
      if (image) {
        out.append(" [image]");
      }
      if (view.isFocused()) {
        out.append(" [focused]");
      }
      if (view.isSelected()) {
        out.append(" [selected]");
      }
      out.append('\n');
    }
    if (view instanceof ViewGroup) {
      // In screen order, top to bottom and left to right: focus may bring a child to the front.
      List<View> children = new ArrayList<>();
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        children.add(((ViewGroup) view).getChildAt(i));
      }
      children.sort(Comparator.comparingInt((View v) -> v.getTop()).thenComparingInt(View::getLeft));
      for (View child : children) {
        print(child, shown ? depth + 1 : depth, out);
      }
    }
  }

  private static Service service(String name, Intent intent) {
    Service service = services.get(name);
    if (service == null) {
      try {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
        service = Robolectric.buildService(type, intent).create().get();
      } catch (ClassNotFoundException e) {
        return null;
      }
      services.put(name, service);
    }
    return service;
  }

  /** Creates the app's service that the intent names and registers its binder for the intent. */
  public static void bind(Intent intent) {
    Application app = RuntimeEnvironment.getApplication();
    String name = intent.getComponent().getClassName();
    Service service = service(name, intent);
    if (service != null) {
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
          new ComponentName(app, name), service.onBind(intent));
    }
  }

  private static void startServices() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      Service service = service(intent.getComponent().getClassName(), intent);
      if (service != null) {
        service.onStartCommand(intent, 0, 1);
      }
    }
  }

}
