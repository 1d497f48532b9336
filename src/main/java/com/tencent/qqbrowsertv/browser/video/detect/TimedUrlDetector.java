/*
 * Wraps another UrlLoader to time each video URL lookup and report its outcome. load starts the
 * clock with SystemClock.uptimeMillis and gives the delegate a DetectionCallback. When the result
 * arrives, the caller receives it first. Then an event named VideoUrlDetector is reported with the
 * elapsed milliseconds and the website URL, marked as a success when the result is not blank.
 */
package com.tencent.qqbrowsertv.browser.video.detect;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.ValueCallback;

import com.tencent.qqbrowsertv.browser.loader.UrlLoader;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class TimedUrlDetector implements UrlLoader {
  private UrlLoader delegate;
  private String websiteUrl;
  public TimedUrlDetector(UrlLoader delegate, String websiteUrl){
    this.delegate = delegate;
    this.websiteUrl = websiteUrl;
  }
  @Override
  public final void load(Context context, ValueCallback callback) {
    delegate.load(context, new DetectionCallback(
      websiteUrl,
      SystemClock.uptimeMillis(),
      callback
    ));
  }
  private static final class DetectionCallback implements ValueCallback {
    private String websiteUrl;
    private long startTime;
    private ValueCallback callback;
    public DetectionCallback(String websiteUrl, long startTime, ValueCallback callback){
      this.websiteUrl = websiteUrl;
      this.startTime = startTime;
      this.callback = callback;
    }
    @Override
    public final void onReceiveValue(Object o) {
      String value = (String) o;
      callback.onReceiveValue(value);
      // Timing counts from the call to load; for example, a start at 1000 ms and a result at 3500
      // ms give 2500.
      long time = SystemClock.uptimeMillis() - startTime;
      Map attr = new HashMap();
      attr.put("WebsiteUrl", websiteUrl);
      if (StringUtils.isBlank(value)) {
        com.tencent.feedback.d.ActionReporter.report("VideoUrlDetector", false, time, attr, true);
      } else {
        com.tencent.feedback.d.ActionReporter.report("VideoUrlDetector", true, time, attr, false);
      }
    }
  }
}
