/*
 * Row of hot-video banner slots that fetches banner data from the server once a user token exists
 * and fills each slot with a title and an image. onFinishInflate gets a task id for this view and
 * listens for a local token broadcast; requestData sends the request at most once, either when
 * called directly or when the token broadcast arrives. onEvent receives the reply, cancels the
 * task and posts a BannerRunnable with the response, and showBanners fills the slots. Detaching
 * drops the receiver and cancels the task.
 */
package com.tencent.qqbrowsertv.view;

import MTT.VideoBannerOuterRsp;
import MTT.VideoBannerOuterU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.a.ImageLoader;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.network.Packet;
import com.tencent.qqbrowsertv.network.RequestBuilder;
import com.tencent.qqbrowsertv.network.ServerClient;
import com.tencent.qqbrowsertv.util.ImageLoadTask;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.util.UrlUtil;

import java.net.URL;
import java.util.List;

public final class HotVideoView extends HorizontalScrollView implements
    View.OnClickListener, View.OnFocusChangeListener {

  /**
   * Non-null only while registered; it is set to null once unregistered, so unregistering twice is
   * harmless.
   */
  private BroadcastReceiver tokenReceiver;

  /**
   * Set before the request is posted and never cleared, so each view requests banners once.
   */
  private boolean requested;

  /**
   * Task id from findTask, used both to post the request and to cancel it.
   */
  private int requestType;

  /**
   * Fills the banner slots with titles and asynchronously loaded images.
   */
  @SuppressWarnings("unchecked")
  static void showBanners(HotVideoView view, List list) {
    BrowserActivity activity = (BrowserActivity) view.getContext();
    if (activity.wasDestroyed()) {
      return;
    }
    int radius = view.getResources().getDimensionPixelSize(R.dimen.browser_round_rect_radius);
    ViewGroup parent = (ViewGroup) view.findViewById(R.id.hot_video_container);
    int size = parent.getChildCount();
    int i = 0;
    // Banners beyond the slot count are ignored, and with fewer banners the remaining slots keep
    // their previous content.
    for (VideoBannerOuterU banner : (List<VideoBannerOuterU>) list) {
      if (i >= size) {
        return;
      }
      ViewGroup child = (ViewGroup) parent.getChildAt(i);
      ImageView imageView = (ImageView) child.getChildAt(0);
      TextView titleView = (TextView) child.getChildAt(1);
      ViewGroup.LayoutParams params = child.getLayoutParams();
      // A fixed layout size is used as the target image size; MATCH_PARENT and WRAP_CONTENT are
      // negative, so they fall back to the measured size. For example, a width of 300 stays 300,
      // while WRAP_CONTENT uses getWidth().
      int width = params.width >= 0 ? params.width : child.getWidth();
      int height = params.height >= 0 ? params.height : child.getHeight();
      URL url = UrlUtil.parseUrl(banner.picUrl);
      // A banner whose picUrl does not parse still gets its title and tag, just no image.
      if (url != null) {
        ImageLoadTask task = new ImageLoadTask(activity);
        ImageLoadTask.ImageRequest request = new ImageLoadTask.ImageRequest(imageView,
            url.toString(), width, height, Bitmap.Config.RGB_565, radius);
        task.executeOnExecutor(ImageLoader.getDefaultExecutor(),
            new ImageLoadTask.ImageRequest[] { request });
      }
      titleView.setText(banner.title);
      // onClick reads this tag to find the video id.
      child.setTag(banner);
      ++i;
    }
  }

  public HotVideoView(Context context) {
    super(context);
  }

  public HotVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HotVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    requestType = TvBrowser.INSTANCE.findTask(this);
    tokenReceiver = new TokenReceiver();
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(
        tokenReceiver, new IntentFilter("com.tencent.qqbrowsertv.action.USER_TOKEN"));

    ViewGroup parent = (ViewGroup) findViewById(R.id.hot_video_container);
    for (int i = 0, size = parent.getChildCount(); i < size; ++i) {
      View child = parent.getChildAt(i);
      child.setOnClickListener(this);
      child.setOnFocusChangeListener(this);
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unregisterTokenReceiver();
    TvBrowser.INSTANCE.cancelTask(requestType);
  }

  @Override
  public final void onClick(View view) {
    final BrowserActivity activity = (BrowserActivity) getContext();
    if (activity.wasDestroyed()) {
      return;
    }
    VideoBannerOuterU banner = (VideoBannerOuterU) view.getTag();
    // An empty slot has no tag, so it gives 0 and the failure toast, as does any banner whose url
    // converts to 0.
    long videoId = banner != null ? StringUtils.toLong(banner.url) : 0;
    if (videoId != 0) {
      new VideoDetailDialog(activity, videoId, null).show();
    } else {
      ToastUtils.showToast(getContext(), R.string.video_hot_view_failed_toast, 0);
    }
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      switch (view.getId()) {
        case R.id.hot_video_url1:
        case R.id.hot_video_url7:
          smoothScrollTo(0, 0);
          break;
        case R.id.hot_video_url6:
        case R.id.hot_video_url10:
          smoothScrollTo(getRight(), 0);
          break;
      }
    }
    ViewGroup parent = (ViewGroup) view;
    // The second child is the title text that showBanners fills; it is shown only while its slot
    // has focus.
    View counter = parent.getChildAt(1);
    counter.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    counter.setSelected(hasFocus);
    ((BrowserActivity) getContext()).startZoomAnimation(view, hasFocus);
  }

  public final void requestData() {
    ServerClient host = TvBrowser.INSTANCE.getHost();
    // Without a token nothing is sent, and the token receiver calls back here once a token is
    // broadcast.
    if (host.hasUserToken() && !requested) {
      requested = true;
      host.postCallback(requestType, 0, AppConfig.ExecutionMode.ASYNC,
          RequestBuilder.getVideoBannerOuter(host.getUserToken()));
    }
  }

  private void unregisterTokenReceiver() {
    if (tokenReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tokenReceiver);
      tokenReceiver = null;
    }
  }

  private final class TokenReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (intent == null
          || !"com.tencent.qqbrowsertv.action.USER_TOKEN".equals(intent.getAction())) {
        return;
      }
      BrowserActivity activity = (BrowserActivity) getContext();
      // The receiver removes itself before requesting, so a later token broadcast does not trigger
      // another request.
      if (!activity.wasDestroyed()) {
        unregisterTokenReceiver();
        requestData();
      }
    }
  }

  @SuppressWarnings("unused")
  private void onEvent(int type, Object[] args) {
    // The task is cancelled as soon as a reply arrives, whether or not the reply holds data.
    TvBrowser.INSTANCE.cancelTask(requestType);
    Packet packet = (Packet) args[0];
    // A reply without data, without a rsp struct or without a banner list leaves the slots
    // unchanged.
    if (packet.hasData()) {
      VideoBannerOuterRsp rsp = (VideoBannerOuterRsp) packet.getStruct("rsp");
      if (rsp != null && rsp.banners != null) {
        AppConfig.post(new BannerRunnable(this, rsp));
      }
    }
  }
}
