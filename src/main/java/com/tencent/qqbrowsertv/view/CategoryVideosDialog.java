/*
 * Shows one video channel's titles in a poster grid and loads them from the server page by page.
 * onCreate builds the grid and asks for the first 30 items. Scrolling to the bottom asks for more
 * while fewer items are held than the total the server reported. A response's videos become
 * VideoItem entries, and a task posted to the main handler appends them, advances page and clears
 * loading before run() refreshes the grid. Clicking a poster opens VideoDetailDialog with the
 * video's id and its current bitmap; onStop cancels the request task and stops the image loader.
 */
package com.tencent.qqbrowsertv.view;

import MTT.TVGroupListVRsp;
import MTT.VideoU;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.a.ImageCache;
import com.tencent.qqbrowsertv.a.NetworkImageLoader;
import com.tencent.qqbrowsertv.network.Packet;
import com.tencent.qqbrowsertv.network.RequestBuilder;
import com.tencent.qqbrowsertv.network.ServerClient;
import com.tencent.qqbrowsertv.util.ArrayUtils;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;

import java.util.ArrayList;

public final class CategoryVideosDialog extends Dialog implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Runnable {
	/**
	 * Loaded entries in server order. The adapter and onItemClick index it by grid position, and
	 * it grows only inside the task posted from onEvent.
	 */
	private final ArrayList items;
	private final int channelId;
	private final NetworkImageLoader imageLoader;
	private final String title;
	/**
	 * Id from TvBrowser.findTask, used to post each page request and to cancel it in onStop.
	 */
	private int requestId;
	/**
	 * Page index sent with the next request. It starts at 0 and goes up by one for each response
	 * that carried videos.
	 */
	private int page;
	/**
	 * Holds the total the server reported with the last non-empty response. onScroll compares the
	 * item count with it, so it stays 0 until a page arrives.
	 */
	private int totalPages;
	/**
	 * True from requestPage until the posted response task runs, so onScroll sends no second
	 * request meanwhile.
	 */
	private volatile boolean loading;
	private VideoAdapter adapter;
	private GridView gridView;

	public CategoryVideosDialog(Context context, ImageCache cache, String title,
			int channelId) {
		super(context, R.style.browser_transparent_style);
		this.channelId = channelId;
		this.title = title;
		items = new ArrayList();
		imageLoader = new NetworkImageLoader(context, cache,
				R.drawable.default_video_poster);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_view);
		TextView titleView = (TextView) findViewById(R.id.favorite_view_title);
		titleView.setText(title);
		gridView = (GridView) findViewById(R.id.favorite_bookmark_container);
		TextView emptyView = (TextView) findViewById(R.id.browser_empty);
		emptyView.setText(R.string.browser_video_classify_loading);
		// The empty view says loading until run() switches it to the empty message after a
		// response.
		gridView.setEmptyView(emptyView);
		adapter = new VideoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(this);
		requestId = TvBrowser.INSTANCE.findTask(this);
		// First request: page 0 with 30 items expected.
		requestPage(30);
	}

	@Override
	protected final void onStop() {
		super.onStop();
		TvBrowser.INSTANCE.cancelTask(requestId);
		imageLoader.stop();
		// Stopping the loader and trimming the cache's memory frees posters once the dialog stops.
		imageLoader.getCache().trimMemory();
	}

	@Override
	public final void run() {
		// A response can arrive after the dialog was dismissed; then the views are left alone.
		if (isShowing()) {
			TextView emptyView = (TextView) gridView.getEmptyView();
			// After any response the text becomes the empty message, which is visible only while
			// the list is still empty.
			emptyView.setText(R.string.browser_video_classify_empty);
			adapter.notifyDataSetChanged();
			gridView.requestFocus();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is paused while the grid flings and resumed for every other scroll state.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			imageLoader.pause();
		} else {
			imageLoader.resume();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when the last cell is visible and the grid cannot scroll further down. For
		// example, with 30 items and cells 24 to 29 on screen, 24 + 6 == 30.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !view.canScrollVertically(1)) {
			// No request while one is pending, or once the item count has reached the server's
			// total.
			if (items.size() < totalPages && !loading) {
				requestPage(30);
			}
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position indexes items directly, matching getItemId.
		VideoItem item = (VideoItem) items.get(position);
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		// The cell's current poster is passed to the detail dialog together with the video id.
		Bitmap bitmap = ToastUtils.getBitmap(holder.imageView);
		Dialog dialog = new VideoDetailDialog(getContext(), item.id, bitmap);
		dialog.show();
	}

	private void requestPage(int expectCount) {
		// Set before posting so that a scroll during the request cannot start another.
		loading = true;
		ServerClient client = TvBrowser.INSTANCE.getHost();
		// Asks for this channel's page with the user's token, posted under requestId in SINGLE
		// mode.
		client.postCallback(requestId, 0, AppConfig.ExecutionMode.SINGLE,
				RequestBuilder.getTVGroupList(client.getUserToken(), channelId, page, expectCount));
	}

	// Receives the response of the request sent in requestPage.
	private void onEvent(int requestId, Object[] msgParams) {
		Packet packet = (Packet) msgParams[0];
		final ArrayList newItems = new ArrayList();
		boolean received = false;
		int total = 0;
		// received stays false when there is no data, no rsp struct or an empty video list; then
		// page and totalPages are not touched.
		if (packet.hasData()) {
			TVGroupListVRsp response = (TVGroupListVRsp) packet.getStruct("rsp");
			if (response != null && !ArrayUtils.isEmpty(response.vVideoData)) {
				received = true;
				total = response.total;
				for (int i = 0, len = response.vVideoData.size(); i < len; ++i) {
					VideoU videoU = (VideoU) response.vVideoData.get(i);
					// Entries without basic info are skipped, so a page can add fewer items than
					// the server sent.
					if (videoU != null && videoU.basicInfo != null) {
						newItems.add(new VideoItem(videoU.basicInfo.videoId,
								videoU.basicInfo.videoName, videoU.basicInfo.picUrl));
					}
				}
			}
		}
		final boolean hasPage = received;
		final int newTotal = total;
		// The fields the adapter reads change only inside this task on the main handler.
		AppConfig.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (hasPage) {
					page++;
					totalPages = newTotal;
					items.addAll(newItems);
				}
				// Cleared for every response, failed or not, so the pending state never sticks.
				loading = false;
				// Refreshes the grid and the empty text through run().
				CategoryVideosDialog.this.run();
			}
		});
	}

	private final class VideoAdapter extends BaseAdapter {
		private final int imageWidth;
		private final int imageHeight;

		public VideoAdapter() {
			Resources resources = getContext().getResources();
			// Target size handed to the image loader for each poster.
			imageWidth = resources
					.getDimensionPixelSize(R.dimen.favorite_item_image_width);
			imageHeight = resources
					.getDimensionPixelSize(R.dimen.favorite_item_image_height);
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			VideoViewHolder holder = null;
			// A new cell is inflated and keeps its views in a holder tag; recycled cells reuse
			// that holder.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.favorites_view_item, null);
				holder = new VideoViewHolder((ImageView) convertView
						.findViewById(R.id.video_image), (TextView) convertView
						.findViewById(R.id.video_name));
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			VideoItem item = (VideoItem) items.get(position);
			// A blank URL shows the default poster directly. Otherwise the loader fills the view
			// at cell size in RGB_565, two bytes a pixel.
			if (StringUtils.isBlank(item.imageUrl)) {
				holder.imageView.setImageResource(R.drawable.default_video_poster);
			} else {
				imageLoader.display(item.imageUrl, holder.imageView,
						imageWidth, imageHeight, Bitmap.Config.RGB_565);
			}
			holder.titleView.setText(item.title);
			return convertView;
		}
	}

	/**
	 * Views of one grid cell, kept as its tag; onItemClick reads the image view from it.
	 */
	private static final class VideoViewHolder {
		public final ImageView imageView;
		public final TextView titleView;

		public VideoViewHolder(ImageView imageView, TextView titleView) {
			this.titleView = titleView;
			this.imageView = imageView;
		}
	}

	/**
	 * One video of the channel: its id for the detail dialog, its name and its poster URL.
	 */
	private static final class VideoItem {
		public final long id;
		public final String title;
		public final String imageUrl;

		public VideoItem(long id, String title, String imageUrl) {
			this.id = id;
			this.title = title;
			this.imageUrl = imageUrl;
		}
	}

}
