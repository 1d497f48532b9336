/*
 * Describes one entry of a video play list and carries it between processes as a Parcelable. Items
 * are built either from JSON through fromJson or from a page URL through the public constructor.
 * Both paths give an empty extra and tag, state 0, and the user agent as sessionId. resolve turns
 * the page url into resolvedUrl through a TimedUrlDetector and keeps at most one lookup in flight;
 * TitleCallback stores the answer. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.tencent.qqbrowsertv.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.ValueCallback;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.browser.loader.UrlLoader;
import com.tencent.qqbrowsertv.browser.video.detect.TimedUrlDetector;
import com.tencent.qqbrowsertv.browser.video.detect.UrlCachingProvider;
import com.tencent.qqbrowsertv.video.VideoBasic;

import org.json.JSONObject;

/**
 * 视频播放项
 */
public class PlayListItem implements Parcelable {

    /** 当前播放项对应的视频信息 */
    private VideoBasic video;

    /** 用于获取视频真实地址的播放页面 URL */
    private String url;

    /** 提取出来的视频真实地址 */
    private String resolvedUrl;

    /** 播放标题 */
    private String title;

    /**
     * Set to an empty string by both creation paths. It is read back only through getExtra and the
     * parcel.
     */
    private String extra;

    /** 播放会话 ID */
    private String sessionId;

    private String tag;

    /** 当前状态 */
    private int state;

    /** 数据源 */
    private int source;

    /** 播放顺序下标 */
    private int playIndex = -1;

    /** 是否已经播放过 */
    private boolean played = false;

    public final VideoBasic getVideo() {
        return video;
    }

    public final String getUrl() {
        return url;
    }

    public final String getResolvedUrl() {
        return resolvedUrl;
    }

    public final String getTitle() {
        return title;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getTag() {
        return tag;
    }

    public final int getState() {
        return state;
    }

    /**
     * An explicit title wins. Without one, the video name is used, numbered when playIndex is set.
     * For playIndex 0 the format receives 1, so the first entry reads as number 1. Returns null
     * when both title and video are null.
     */
    public final String getDisplayTitle(Context ctx) {
        if (title != null || video == null) {
            return title;
        }

        if (playIndex == -1) {
            return video.getName();
        }

        return ctx.getString(R.string.play_item_title, video.getName(), playIndex + 1);
    }

    /**
     * Holds the pending lookup. It is non-null from the moment resolve starts a load until
     * TitleCallback receives the address. It is not written to the parcel, so a received copy
     * starts with no lookup.
     */
    private transient UrlLoader resolver;

    public final void setResolvedUrl(String resolvedUrl) {
        this.resolvedUrl = resolvedUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getSource() {
        return source;
    }

    public final int getPlayIndex() {
        return playIndex;
    }

    public final void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public final boolean isPlayed() {
        return played;
    }

    public final void markPlayed() {
        this.played = true;
    }

    /**
     * A non-empty resolvedUrl is reused, and onResolve is handed to AppConfig.post instead of
     * loading again. While a lookup is pending, a further call returns at once and its onResolve
     * is never run; only the first caller's runnable is kept in TitleCallback.
     */
    public final void resolve(Context ctx, final Runnable onResolve) {
        if (resolvedUrl != null && resolvedUrl.length() > 0) {
            AppConfig.post(onResolve);
            return;
        }

        if (resolver != null) {
            return;
        }

        resolver = new TimedUrlDetector(new UrlCachingProvider(url, source), url);
        resolver.load(ctx, new TitleCallback(this, onResolve));
    }

    public static PlayListItem fromJson(VideoBasic video, JSONObject json, JSONObject parent) {
        PlayListItem item = new PlayListItem(video);

        // url and source fall back to the parent object's values, but title does not. Example: a
        // json without videoSrc under a parent with videoSrc 3 gives source 3; with no parent it
        // gives 0.
        item.url = optStringOrFallback("webUrl", json, parent);
        item.title = optStringOrFallback("title", json, null);
        item.source = json.optInt("videoSrc", parent != null ? parent.optInt("videoSrc", 0) : 0);
        item.extra = "";
        // The session id field is filled with the user agent string from the browser settings.
        item.sessionId = TvBrowser.INSTANCE.getSettings().getUserAgent();
        item.tag = "";
        item.state = 0;

        return item;
    }

    /**
     * Returns obj's value for name, else alt's value, else null. A null alt is allowed.
     */
    private static String optStringOrFallback(String name, JSONObject obj, JSONObject alt) {
        return obj.optString(name, alt != null ? alt.optString(name, null) : null);
    }

    /**
     * Leaves every field except video at its default; fromJson fills in the rest.
     */
    private PlayListItem(VideoBasic video) {
        this.video = video;
    }

    public PlayListItem(VideoBasic video, String playUrl, int source) {
        this.video = video;
        this.url = playUrl;
        this.source = source;
        this.extra = "";
        this.sessionId = TvBrowser.INSTANCE.getSettings().getUserAgent();
        this.tag = "";
        this.state = 0;
    }

    /**
     * Receives the detector's answer as a String and stores it. It clears resolver before running
     * onDone, so a resolve called from onDone sees the new resolvedUrl, or can start a new load if
     * that value is empty. A value that is not a String throws ClassCastException.
     */
    private static final class TitleCallback implements ValueCallback {
        private PlayListItem item;
        private Runnable onDone;

        public TitleCallback(PlayListItem item, Runnable onDone) {
            this.item = item;
            this.onDone = onDone;
        }

        @Override
        public final void onReceiveValue(Object _url) {
            String url = (String) _url;

            item.resolvedUrl = url;
            item.resolver = null;

            onDone.run();
        }

    }

    // ------------------------------------------------------------------
    // Parcelable interface
    // ------------------------------------------------------------------

    public static final Creator CREATOR = new PlayListItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format. The Parcel constructor reads in exactly
        // this order, and any mismatch would shift every later field.
        dest.writeParcelable(video, flags);
        dest.writeString(url);
        dest.writeString(resolvedUrl);
        dest.writeString(title);
        dest.writeString(extra);
        dest.writeString(sessionId);
        dest.writeString(tag);
        dest.writeInt(state);
        dest.writeInt(source);
        dest.writeInt(playIndex);
        // played goes out as a one-element array, so the reader must pass an array of length 1.
        dest.writeBooleanArray(new boolean[]{played});
    }

    PlayListItem(Parcel src) {
        // Passing VideoBasic's class loader lets the nested parcelable be found on the receiving
        // side, where the default loader may not know app classes.
        video = src.readParcelable(VideoBasic.class.getClassLoader());
        url = src.readString();
        resolvedUrl = src.readString();
        title = src.readString();
        extra = src.readString();
        sessionId = src.readString();
        tag = src.readString();
        state = src.readInt();
        source = src.readInt();
        playIndex = src.readInt();

        boolean[] flag = new boolean[1];
        src.readBooleanArray(flag);
        played = flag[0];
    }

}
