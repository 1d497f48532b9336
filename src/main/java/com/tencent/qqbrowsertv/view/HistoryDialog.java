/*
 * Shows browsing and video history in a dialog, backed by a cursor over the history provider
 * ordered by visit time, newest first. HistoryAdapter binds each row to a thumbnail from a network
 * image loader, title, info text and a date header decided by bindDateHeader. A row without a
 * picture URL reopens its URL through the owner activity's navigator dialog, a row with one starts
 * video playback, and in modify mode a click deletes the row instead. Day boundaries for the
 * headers are computed in onCreate and read on every bind; onStop releases the cursor and the
 * loader's work.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.NetworkImageLoader;
import com.tencent.qqbrowsertv.provider.HistoryTable;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.CalendarUtils;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.video.VideoBasic;

import java.util.ArrayList;

/**
 * 历史.
 */

public final class HistoryDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private CursorAdapter adapter;
	
	private BrowserListLayout listLayout;

	// 当天开始时间点毫秒
	private long todayStart = 0;

	// 当天结束时间点毫秒
	private long todayEnd = 0;

	// 昨天开始时间点毫秒
	private long yesterdayStart = 0;

	// 昨天结束时间点毫秒
	private long yesterdayEnd = 0;
	
	/**
	 * Built from the owner activity's image cache with the same default icon that bindView sets
	 * for rows without a picture URL.
	 */
	private NetworkImageLoader imageLoader;

	public HistoryDialog(BrowserActivity ownerActivity) {
        super(ownerActivity, R.style.browser_transparent_style);
        
		// Recorded so onItemClick can cast getOwnerActivity() back to BrowserActivity for
		// showDialog and video playback.
		setOwnerActivity(ownerActivity);
		
		imageLoader = new NetworkImageLoader(ownerActivity,
				ownerActivity.getImageCache(),
				R.drawable.history_item_default_icon);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser_list_layout);

		listLayout = (BrowserListLayout) findViewById(R.id.browser_list_layout);
		listLayout.setEmptyInfo(R.string.browser_history_title, R.string.browser_history_empty);
		listLayout.findViewById(R.id.browser_clear).setOnClickListener(this);
        
        Context context = getContext();
		// Ordering by 'visited' descending matters to bindDateHeader, which compares each row only
		// with the row above it, so rows from one day must be adjacent.
		Cursor cursor = context.getContentResolver().query(
				HistoryTable.contentUri, null, null, null,
				"visited DESC");
		
        adapter = new HistoryAdapter(context, cursor);
        
        ListView listView = (ListView) listLayout.findViewById(R.id.browser_list);
        listView.setOnItemClickListener(this);
        // The scroll listener pauses image loading during flings.
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
		
		// 昨天和今天的开始和结束点计算
		todayStart = CalendarUtils.computeTimeInMillis(0, 0, 0, 0);
		// Both ends are compared inclusively below. The bounds are fixed when onCreate runs, so
		// 'today' means the day the dialog was created.
		todayEnd = CalendarUtils.computeTimeInMillis(0, 23, 59, 59);

		yesterdayStart = CalendarUtils.computeTimeInMillis(-1, 0, 0, 0);
		yesterdayEnd = CalendarUtils.computeTimeInMillis(-1, 23, 59, 59);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem gives the adapter's cursor moved to this row, or null when the adapter has no
		// cursor.
		Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor == null) {
			return;
		}

		if (listLayout.isModifyMode()) {
			Context context = getContext();
			// Modify mode deletes at once, without confirmation, matching only this row's _id; the
			// adapter's observer can then refresh the list.
			context.getContentResolver().delete(HistoryTable.contentUri, "_id=" + id, null);
			return;
		}

		// Column 1 holds the URL, 2 the title, 4 the picture URL; a non-empty picture URL is what
		// routes a row to video playback.
		String originalUrl = cursor.getString(1);
		String title = cursor.getString(2);
		String picUrl = cursor.getString(4);
		if (TextUtils.isEmpty(picUrl)) {
			// Blank URLs are ignored rather than opening an empty navigator dialog.
			if (!StringUtils.isBlank(originalUrl)) {
				((BrowserActivity) getOwnerActivity()).showDialog(1, NavigatorDialog.createArguments(originalUrl));
			}
		} else {
		    // Until TvBrowser reports ready, a video click is dropped without feedback.
		    if (!TvBrowser.INSTANCE.isReady()) {
		        return;
		    }
		    
			// 播放视频
            VideoBasic basic = new VideoBasic();
            basic.setName(title);
            basic.setPicUrl(picUrl);
			// Plays a one-item playlist from index 0, with the chosen user agent as its session id.
			PlayListItem item = new PlayListItem(basic, originalUrl, 0);
			item.setTitle(title);
			item.setSessionId(TvBrowser.INSTANCE.getSettings().getUserAgent());
            ArrayList<PlayListItem> playlist = new ArrayList<PlayListItem>();
            playlist.add(item);
			TvBrowser.INSTANCE.getVideoManager().play(getOwnerActivity(), playlist, 0);
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();

		// Closes the history cursor through CursorAdapter's changeCursor.
		adapter.changeCursor(null);
		
		// Stops pending loads and trims the cache's memory, since thumbnails are not needed while
		// the dialog is hidden.
		imageLoader.stop();
		imageLoader.getCache().trimMemory();
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pausing during a fling avoids starting a load for every row that scrolls past; idle and
		// touch scrolling resume it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			imageLoader.pause();
		} else {
			imageLoader.resume();
		}
	}

	/**
	 * Left empty; only scroll state changes matter here.
	 */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

    @Override
    public final void onBackPressed() {
        if (listLayout.isModifyMode()) {
            listLayout.setModifyMode(false);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public final void onClick(View view) {
        Context context = getContext();
        Resources resources = context.getResources();
        MessageDialog dialog = new MessageDialog(context);
        // ClearHistoryListener deletes from the whole history URI when OK is pressed.
        dialog.setOnButtonClickListener(new ClearHistoryListener(this, context));
        dialog.setMessage(resources.getString(R.string.browser_history_clear_prompt));
        dialog.setOkText(resources.getString(R.string.browser_clear));
        dialog.setCancelText(resources.getString(R.string.browser_cancel));
        dialog.show();
    }

	/**
	 * 数据逻辑处理, 比较当前项时间与上一项时间, 如果是第一项, 或上一项属于今天/昨天且已经跨天, 显示日期头信息
	 */
	public final void bindDateHeader(Cursor cursor, HistoryViewHolder holder) {
		if (cursor == null || holder == null) {
			return;
		}

		// Column 5 holds the row's time in milliseconds, checked against the inclusive day bounds
		// from onCreate.
		long date = cursor.getLong(5);
		// 当前时间所属日期
		String curDate = DateFormat.format("yyyy-MM-dd", date).toString();

		// 获取当前时间所属类型
		String curDateTitle = date >= todayStart && date <= todayEnd ? getContext().getString(R.string.browser_history_today_prompt)
				+ DateFormat.format(getContext().getString(R.string.browser_history_date), date).toString()
				: (date >= yesterdayStart && date <= yesterdayEnd ?
						getContext().getString(R.string.browser_history_yestoday_prompt) + DateFormat.format(getContext()
										.getString(R.string.browser_history_date), date).toString()
						: getContext().getString(R.string.browser_history_longago_prompt));

		// 当前是第一位,直接显示当前日期
		if (cursor.getPosition() == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(curDateTitle);
		} else { 
		    // 不是第一位,需取得前一个日期, 和前一个时间做比较
			// 取得前一个日期
			cursor.moveToPrevious();
			date = cursor.getLong(5);
			String preDate = DateFormat.format("yyyy-MM-dd", date).toString();
			// The cursor is shared with the adapter, so it is moved back to the row being bound
			// before any further use.
			cursor.moveToNext();

			// 是否属于今天
			boolean todayItem = date >= todayStart && date <= todayEnd;
			// 是否属于昨天
			boolean yestodayItem = date >= yesterdayStart && date <= yesterdayEnd;

			// Example, newest first: today 10:00, today 09:00, yesterday 20:00, three days ago, a
			// week ago. Row 0 shows the today header; row 1 has the same date and hides it; row 2
			// has a new date with a today row above, so it shows the yesterday header; row 3 has a
			// new date with a yesterday row above, so it shows the long-ago header; row 4 has a
			// row above from neither day and hides. The long-ago header therefore appears only
			// once.
			if (curDate.equals(preDate)||(!todayItem && !yestodayItem)) {
                holder.dateView.setVisibility(View.GONE);
			} else {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(curDateTitle);
			}
		}

	}

    /**
     * Caches an item's child views, stored as the view tag in newView and read back in bindView.
     */
    private static final class HistoryViewHolder {
        
        public final TextView dateView;
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView infoView;
        public final View deleteView;

        public HistoryViewHolder(TextView dateView, ImageView iconView, TextView titleView, TextView infoView, View deleteView) {
            this.dateView = dateView;
            this.iconView = iconView;
            this.titleView = titleView;
            this.infoView = infoView;
            this.deleteView = deleteView;
        }

    }
    
    /**
     * The flags let the adapter requery and redraw when the history content changes, so deletes
     * can show without reopening the dialog.
     */
    private final class HistoryAdapter extends CursorAdapter {
        
        private final int imageWidth;
        
        private final int imageHeight;
        
        public HistoryAdapter(Context context, Cursor cursor) {
            super(context, cursor, FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER);
            
            Resources resources = context.getResources();
            // Target size in pixels handed to the image loader for each thumbnail.
            imageWidth = resources.getDimensionPixelSize(R.dimen.history_item_image_width);
            imageHeight = resources.getDimensionPixelSize(R.dimen.history_item_image_height);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.settings_history_video_item, null);
            
            view.setTag(new HistoryViewHolder(
                    (TextView) view.findViewById(R.id.txtDate),
                    (ImageView) view.findViewById(R.id.history_icon),
                    (TextView) view.findViewById(R.id.txtTitle),
                    (TextView) view.findViewById(R.id.txtInfo),
                    view.findViewById(R.id.history_delete)));
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
            
            String picUrl = cursor.getString(4);
            if (TextUtils.isEmpty(picUrl)) {
                holder.iconView.setImageResource(R.drawable.history_item_default_icon);
            } else {
                // RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory at
                // the cost of transparency.
                imageLoader.display(
                        picUrl,
                        holder.iconView,
                        imageWidth,
                        imageHeight,
                        Bitmap.Config.RGB_565);
            }
            
            holder.titleView.setText(cursor.getString(2));
            holder.infoView.setText(cursor.getString(3));
            // Read per bind, so only rows bound after a modify-mode change reflect it.
            holder.deleteView.setVisibility(listLayout.isModifyMode() ? View.VISIBLE : View.GONE);
            // Called last because it moves the shared cursor to the previous row and back.
            bindDateHeader(cursor, holder);
        }
    }
}
