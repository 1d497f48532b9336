package com.tencent.qqbrowsertv;

import android.app.Activity;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README, "Run"): starts the stand-in server, then the app from its manifest under
 * Robolectric (BrowserApplication, then BrowserActivity), prints the top window, and then reads
 * lines from standard input: key names (DPAD_LEFT, ENTER, MENU, BACK, ...), each sent to the top
 * window, and TEXT followed by characters, committed to the focused field. While it waits for a
 * line the app runs on in real time, and the top window is printed again whenever it or its focus
 * changes. End of input, or BrowserActivity finishing, ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class Launcher {

  /** A line of standard input (null text: its end) and when it arrived (System.nanoTime). */
  private record Line(String text, long arrived) {}

  private View shown;
  private View focus;

  public static void main(String[] args) throws Exception {
    // Standard input is read from now on, while the app starts, and handed to the run with the
    // time each line came, "NANOTIME LINE", so that the pauses between lines pass in the app.
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    PipedOutputStream timed = new PipedOutputStream();
    System.setIn(new PipedInputStream(timed));
    Thread reader = new Thread(() -> {
      try (PrintStream out = new PrintStream(timed, true, "UTF-8")) {
        for (String line; (line = in.readLine()) != null; ) {
          out.println(System.nanoTime() + " " + line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    });
    reader.setDaemon(true);
    reader.start();
    System.out.println("Stand-in server on " + AppHost.startServer().getUrl());
    Result result = new JUnitCore().run(Launcher.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // Each line is handled after the pause that preceded it, even when it came while the app
    // was starting.
    Queue<Line> lines = new ConcurrentLinkedQueue<>();
    Thread reader = new Thread(() -> {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      try {
        for (String line; (line = in.readLine()) != null; ) {
          int space = line.indexOf(' ');
          lines.add(new Line(line.substring(space + 1), Long.parseLong(line.substring(0, space))));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      lines.add(new Line(null, System.nanoTime()));
    });
    reader.setDaemon(true);
    reader.start();
    AppHost.goLive();
    Activity activity = AppHost.start();
    print();
    long late = 0;
    while (!activity.isFinishing()) {
      Line next = lines.peek();
      if (next == null || System.nanoTime() < next.arrived() + late) {
        Thread.sleep(20);
        AppHost.followRealTime();
        View top = AppHost.topWindow();
        if (top != shown || (top != null && top.findFocus() != focus)) {
          print();
        }
        continue;
      }
      lines.remove();
      late = System.nanoTime() - next.arrived();
      String line = next.text();
      if (line == null) {
        break;
      }
      if (line.trim().isEmpty()) {
        continue;
      }
      System.out.println("> " + line.trim());
      if (line.startsWith("TEXT ")) {
        if (!AppHost.type(line.substring(5))) {
          System.out.println("no text field has the focus");
        }
      } else if (!AppHost.press(line)) {
        System.out.println("unknown key: " + line.trim());
        continue;
      }
      print();
    }
    if (activity.isFinishing()) {
      System.out.println("finished");
    }
    AppHost.stop();
  }

  private void print() {
    System.out.print(AppHost.screen());
    shown = AppHost.topWindow();
    focus = shown == null ? null : shown.findFocus();
  }
}
