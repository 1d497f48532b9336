package com.tencent.qqbrowsertv;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README, "Run"): starts the stand-in server, then the app from its manifest under
 * Robolectric (BrowserApplication, then BrowserActivity), prints the top window, and then reads
 * key names from standard input (DPAD_LEFT, ENTER, MENU, BACK, ...), sends each to the top window
 * and prints it again. End of input ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class Launcher {

  public static void main(String[] args) throws Exception {
    System.out.println("Stand-in server on " + AppHost.startServer().getUrl());
    Result result = new JUnitCore().run(Launcher.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    Activity activity = AppHost.start();
    System.out.print(AppHost.screen());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null && !activity.isFinishing()) {
      if (line.trim().isEmpty()) {
        continue;
      }
      System.out.println("> " + line.trim());
      if (!AppHost.press(line)) {
        System.out.println("unknown key: " + line.trim());
        continue;
      }
      System.out.print(AppHost.screen());
    }
    if (activity.isFinishing()) {
      System.out.println("finished");
    }
    AppHost.stop();
  }
}
