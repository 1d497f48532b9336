/*
 * Shows the user's saved videos in a grid dialog, filled from the video bookmark content provider
 * with the newest entries first. onCreate attaches a cursor to a CursorAdapter, and bindView turns
 * each row into a VideoBasic through toVideoBasic to set the title and load the poster through the
 * shared NetworkImageLoader. Image loading pauses while the grid flings. Tapping an item with a
 * positive vid opens a VideoDetailDialog. onStop releases the cursor and stops the loader, and a
 * key listener reacts to quick Menu key presses by opening DemoActivity and showing a toast.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.game.demo.DemoActivity;
import com.tencent.qqbrowsertv.a.ImageCache;
import com.tencent.qqbrowsertv.a.NetworkImageLoader;
import com.tencent.qqbrowsertv.provider.VideoBookmarkTable;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.video.VideoBasic;

/**
 * 视频收藏.
 */

public final class FavoritesDialog extends Dialog implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * The column order here fixes the indices 0 to 3 that toVideoBasic reads, so reordering or
     * inserting columns must be mirrored there.
     */
    private static final String[] PROJECTION = {"vid",
            "type", "pic_url",
            "video_name"};

    private FavoritesAdapter adapter;
    
    private VideoGridView gridView;

    private NetworkImageLoader imageLoader;

    public FavoritesDialog(Context context, ImageCache imageCache) {
        super(context, R.style.browser_transparent_style);
        
        imageLoader = new NetworkImageLoader(context, imageCache,
                R.drawable.default_video_poster);
        
        // 设置菜单键监听
        setOnKeyListener(new MenuKeyListener(context));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites_view);

        gridView = (VideoGridView) findViewById(R.id.favorite_bookmark_container);
        View emptyView = findViewById(R.id.browser_empty);
        gridView.setEmptyView(emptyView);
        
        adapter = new FavoritesAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        Context context = getContext();
        // The sort string goes to the provider as given and names the date column through the
        // qualifier m, so the provider's query must expose that alias.
        adapter.changeCursor(context.getContentResolver().query(
                VideoBookmarkTable.contentUri, PROJECTION, null, null,
                "m.created_date DESC"));
    }

    @Override
    protected final void onStop() {
        super.onStop();

        // CursorAdapter.changeCursor closes the previous cursor, so this releases the query result
        // when the dialog leaves the screen.
        adapter.changeCursor(null);
        imageLoader.stop();
        imageLoader.getCache().trimMemory();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // For a CursorAdapter, getItem returns the shared cursor moved to this position, so it
        // must be read before anything else moves it.
        VideoBasic video = toVideoBasic((Cursor) adapter.getItem(position));
        // Rows whose vid is not positive are ignored and open no detail dialog.
        if (video.getVid() > 0) {
            // 显示视频详情
            Context context = getContext();
            // The poster already on screen is handed to the detail dialog.
            Bitmap bitmap = ToastUtils.getBitmap((ImageView) view
                    .findViewById(R.id.video_image));
            new VideoDetailDialog(context, video.getVid(), bitmap).show();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses loading; idle and touch scrolling both resume it, so posters load
        // once the grid slows down.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            imageLoader.pause();
        } else {
            imageLoader.resume();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    private final class FavoritesAdapter extends CursorAdapter {

        private final int imageWidth;

        private final int imageHeight;

        public FavoritesAdapter(Context context) {
            // With these flags the adapter watches the cursor's content, so changes to the
            // bookmarks can refresh the grid while it is shown.
            super(context, null, FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER);

            Resources resources = context.getResources();
            // The item's pixel size is passed to the loader as the target decode size.
            imageWidth = resources
                    .getDimensionPixelSize(R.dimen.favorite_item_image_width);
            imageHeight = resources
                    .getDimensionPixelSize(R.dimen.favorite_item_image_height);
        }

        @Override
        public final View newView(Context context, Cursor cursor,
                ViewGroup parent) {
            View view = View.inflate(context, R.layout.favorites_view_item,
                    null);

            view.setTag(new FavoriteViewHolder((ImageView) view
                    .findViewById(R.id.video_image), (TextView) view
                    .findViewById(R.id.video_name)));
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            VideoBasic video = toVideoBasic(cursor);
            FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();

            // The placeholder is set explicitly so a recycled item view does not keep the previous
            // row's poster.
            if (StringUtils.isBlank(video.getPicUrl())) {
                holder.thumbnail.setImageResource(R.drawable.default_video_poster);
            } else {
                // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
                imageLoader.display(video.getPicUrl(), holder.thumbnail,
                        imageWidth, imageHeight, Bitmap.Config.RGB_565);
            }

            holder.nameView.setText(video.getName());
        }
    }

    /**
     * A null cursor gives a VideoBasic with no fields set; otherwise the fields are read by
     * position, following PROJECTION.
     */
    public static VideoBasic toVideoBasic(Cursor cursor) {
        VideoBasic result = new VideoBasic();
        if (cursor != null) {
            result.setVid(cursor.getLong(0));
            result.setType(cursor.getInt(1));
            result.setPicUrl(cursor.getString(2));
            result.setName(cursor.getString(3));
        }
        return result;
    }

    private static final class FavoriteViewHolder {
        ImageView thumbnail;

        TextView nameView;

        private FavoriteViewHolder(ImageView thumbnail, TextView nameView) {
            this.thumbnail = thumbnail;
            this.nameView = nameView;
        }
    }

    /**
     * Counts Menu key releases and fires after three of them arrive within five seconds of the
     * first; the counter and start time persist between calls.
     */
    private static final class MenuKeyListener implements DialogInterface.OnKeyListener {

        /** 连续按菜单键的次数. */
        private int pressCount;

        /** 第一次按菜单键时间. */
        private long firstPressTime;
        
        private Context context;

        public MenuKeyListener(Context context) {
            this.context = context;
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // A new window starts on the first press or once five seconds have passed. For
                    // example, releases at 0, 3000 and 6000 ms: at 6000 the window has expired, so
                    // the count restarts at 1 with 6000 as the new start.
                    if (pressCount == 0
                            || SystemClock.uptimeMillis() - firstPressTime >= 5000) {
                        pressCount = 0;
                        firstPressTime = SystemClock.uptimeMillis();
                    }
                    pressCount++;
                    // Releases at 0, 2000 and 4000 ms reach a count of 3 within 4000 ms, which is
                    // under 5000, so this branch fires.
                    if (pressCount == 3
                            && SystemClock.uptimeMillis() - firstPressTime < 5000) {
                        Intent intent = new Intent(context,
                                DemoActivity.class);
                        context.startActivity(intent);
                        // Resetting the count makes the next trigger need three fresh presses.
                        pressCount = 0;
                        
                        // 获取本机WiFi IP地址
                        String ipString = "";
                        WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // Without connection info the address falls back to 0, shown as 0.0.0.0.
                        int ipAddress = wifiInfo == null ? 0 : wifiInfo
                                .getIpAddress();
                        // getIpAddress packs the lowest byte as the first octet, so the shifts
                        // read the bytes from lowest to highest.
                        ipString = String.format("%d.%d.%d.%d",
                                (0xff & ipAddress),
                                (0xff & (ipAddress >> 8)),
                                (0xff & (ipAddress >> 16)),
                                (0xff & (ipAddress >> 24)));
                        
                        ToastUtils.showToast(
                                context,
                                ipString,
                                Toast.LENGTH_LONG);
                        return true;
                    }
                }
            } else {
                // Any other key breaks the sequence; Menu key-down events are not counted and do
                // not reset it.
                pressCount = 0;
            }
            // Returning false leaves every other key event, and any Menu release that does not
            // trigger, to the dialog's normal handling.
            return false;
        }
    }
}
