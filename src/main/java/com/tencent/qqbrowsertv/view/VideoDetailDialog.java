/*
 * Shows the details of one video in a dialog and lets the user pick a source, an episode tab and
 * an episode to play. onCreate first fills the view from the locally stored VideoBasic row and
 * then sends an asynchronous info request. onEvent takes the response and passes it to
 * VideoListUpdater through AppConfig.post. Choosing a source runs setSourceGroup,
 * switchSourceGroup and restoreCurrentEpisode in that order, which fill the shared fields that
 * showEpisodeGroup, playEpisode and EpisodeAdapter read. The last played episode for each source
 * and the last source are kept in preferences, so the play button can offer to resume, and
 * onPlayComplete advances that saved episode while the dialog is the playback listener.
 */
package com.tencent.qqbrowsertv.view;

import MTT.VideoBasicU;
import MTT.VideoInfoOuterRsp;
import MTT.VideoUrlU;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.feedback.d.ActionReporter;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.a.ImageLoader;
import com.tencent.qqbrowsertv.network.Packet;
import com.tencent.qqbrowsertv.network.RequestBuilder;
import com.tencent.qqbrowsertv.network.ServerClient;
import com.tencent.qqbrowsertv.provider.VideoBasicTable;
import com.tencent.qqbrowsertv.provider.VideoBookmarkTable;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.ArrayUtils;
import com.tencent.qqbrowsertv.util.ImageLoadTask;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.video.VideoBasic;
import com.tencent.qqbrowsertv.video.VideoPlaylistController;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 视频详情页
 */
public final class VideoDetailDialog extends Dialog implements View.OnClickListener,
        View.OnFocusChangeListener, VideoPlaylistController.PlaybackListener, AdapterView.OnItemClickListener {

    /**
     * Types listed here are rejected by isTypeSupported; it holds one value, set in the static
     * block below.
     */
    static final int[] excludedTypes;

    /**
     * One request id is shared by every instance of this dialog. onCreate cancels any task
     * registered under it before posting a new one, so only one info request is pending at a time.
     */
    private static final int requestId = AppConfig.nextRequestId();

    static {
        // 不需要显示的视频类型
        excludedTypes = new int[]{14};
    }

    /**
     * Selector drawables for the source buttons: 21 entries, with the default selector first.
     */
    static int[] sourceSelectors;

    static {
        sourceSelectors = new int[] {
                R.drawable.default_selector,
                R.drawable.sohu_selector,
                R.drawable.iqiyi_selector,
                R.drawable.tencent_selector,
                R.drawable.leshi_selector,
                R.drawable.youku_selector,
                R.drawable.tudou_selector,
                R.drawable.fengxing_selector,
                R.drawable.movie_selector,
                R.drawable.pptv_selector,
                R.drawable.xunlei_selector,
                R.drawable.pps_selector,
                R.drawable.ku6_selector,
                R.drawable.sina_selector,
                R.drawable.qvod_selector,
                R.drawable.cntv_selector,
                R.drawable.wuliu_selector,
                R.drawable.baofeng_selector,
                R.drawable.huashu_selector,
                R.drawable.taomi_selector,
                R.drawable.kumi_selector,
        };
    }

    /**
     * Holds the resource id of the chosen source button, set by switchSourceGroup, not a position
     * in any list.
     */
    private int currentSourceIndex;
    /**
     * Sizes of the four episode tabs, written by setSourceGroup. Their sum equals the size of
     * currentSourceList, which showEpisodeGroup and getCurrentSourceIndex rely on.
     */
    private int[] episodeCounts;
    private TextView playButton;
    private boolean isFavorite;
    private String lastPosterUrl;
    private Bitmap posterBitmap;
    /**
     * Preference key "<videoId>_<src>_CURRENT_EPISODE", built by restoreCurrentEpisode and used to
     * read and write the saved episode number.
     */
    private String currentEpisodeKey;
    /**
     * When true, episodes run from first to last. When false, the tab labels and playList are
     * reversed and the next episode after playback is the previous entry.
     */
    boolean isAscending;
    /**
     * The slice of currentSourceList shown in the grid or list; positions from onItemClick index
     * into it.
     */
    private List visibleEpisodes;
    /**
     * PlayListItem entries handed to the video manager. switchSourceGroup rebuilds them and
     * reverses them when the order is descending.
     */
    private List playList;
    /**
     * Points at one of the four source lists, not a copy, so sorting it in switchSourceGroup
     * reorders that source list itself.
     */
    ArrayList currentSourceList;
    private VideoUrlU currentEpisode;
    /**
     * Starts as the raw video type and is remapped by bindVideoDetails. After that, 1 shows no
     * episodes, 2 shows the grid with tabs and 3 shows the list.
     */
    int layoutMode;
    /**
     * Key "<videoId>_CURRENT_SOURCE", assigned only in isCurrentSource; playEpisode writes the
     * chosen source's src under it.
     */
    String currentSourceKey;
    /**
     * Base for every PlayListItem that switchSourceGroup builds.
     */
    VideoBasicU videoInfo;
    long videoId;
    /**
     * Episodes for each of the four source buttons. They start empty and are read whenever a
     * source is chosen.
     */
    ArrayList source1Episodes;
    ArrayList source2Episodes;
    ArrayList source3Episodes;
    ArrayList source4Episodes;
    private Typeface scoreTypeface;

    /**
     * The score typeface is loaded from assets once per dialog. The poster bitmap may be null, in
     * which case bindPosterAndSources loads the poster from its URL instead.
     */
    public VideoDetailDialog(Context context, long videoId, Bitmap posterBitmap) {
        super(context, R.style.browser_transparent_style);
        this.layoutMode = 0;
        this.isFavorite = false;
        this.isAscending = true;
        this.source1Episodes = new ArrayList();
        this.source2Episodes = new ArrayList();
        this.source3Episodes = new ArrayList();
        this.source4Episodes = new ArrayList();
        this.playList = new ArrayList();
        this.scoreTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/videoscore.ttf");
        this.videoId = videoId;
        this.posterBitmap = posterBitmap;
    }

    /**
     * Parses an eight-digit yyyyMMdd string. The ParsePosition overload returns null instead of
     * throwing when the text does not match.
     */
    static Date parseDate(String text) {
        ParsePosition position = new ParsePosition(0);
        return new SimpleDateFormat("yyyyMMdd").parse(text, position);
    }

    // 类型大于0且不在排除列表中时才显示
    static boolean isTypeSupported(int type) {
        // Zero and negative types stay false. The one excluded type returns false from the loop,
        // and any other positive type reaches the assignment to true.
        boolean supported = false;
        if (type > 0) {
            for (int excluded : excludedTypes) {
                if (excluded == type) {
                    return supported;
                }
            }
            supported = true;
        }
        return supported;
    }

    // 判断列表是否属于上次保存的播放源
    boolean isCurrentSource(ArrayList list) {
        // As a side effect this also stores the key in currentSourceKey, which playEpisode later
        // needs to save the source.
        this.currentSourceKey = String.valueOf(this.videoId) + "_CURRENT_SOURCE";
        Context context = getContext();
        String key = this.currentSourceKey;
        int saved = context.getSharedPreferences("video_current_source", Context.MODE_PRIVATE).getInt(key, -1);
        // -1 is the default when nothing was saved. Otherwise the list matches when its first
        // entry's src equals the saved src, so one list is taken to share a single src.
        return saved != -1 && !ArrayUtils.isEmpty(list) && ((VideoUrlU) list.get(0)).getSrc() == saved;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_video_detail_view);

        // The locally cached row lets the dialog show name, brief and poster before the network
        // answer arrives. With no row, the view stays empty until then.
        final VideoBasic video = VideoBasicTable.loadVideoBasic(getContext().getContentResolver(), videoId);
        if (video != null) {
            // This must be set before bindVideoDetails, which chooses its labels by this raw type
            // and then remaps it.
            layoutMode = video.getType();

            // 展现视频详情
            bindVideoDetails(video.getName(), "", "", "", video.getBrief());

            // 展现海报和源切换控件
            bindPosterAndSources(video.getPicUrl(), -1, -1, -1, -1);
        }

        // 获取视频详情
        TvBrowser.INSTANCE.cancelTask(requestId);
        // Registers this dialog under requestId after cancelling the earlier registration. The
        // host client then sends the VideoInfoOuter request asynchronously with the user token,
        // and the answer reaches onEvent.
        TvBrowser.INSTANCE.postTask(requestId, this);
        ServerClient client = TvBrowser.INSTANCE.getHost();
        client.postCallback(requestId, 0, AppConfig.ExecutionMode.ASYNC, RequestBuilder
                .getVideoInfoOuter(client.getUserToken(), videoId));

        // 播放/继续播放按钮
        playButton = (TextView)findViewById(R.id.browser_video_detail_play_btn);
        // Its text, play or continue, is set later by updatePlayButtonText.
        playButton.setOnClickListener(this);

        // 收藏/取消收藏按钮
        findViewById(R.id.browser_video_detail_fav_btn).setOnClickListener(this);

        // 源切换控件
        findViewById(R.id.browser_video_detail_source_btn).setOnClickListener(this);

        // 剧集分组按钮
        View view0 = findViewById(R.id.browser_video_detail_episode_cell1);
        View view1 = findViewById(R.id.browser_video_detail_episode_cell2);
        View view2 = findViewById(R.id.browser_video_detail_episode_cell3);
        View view3 = findViewById(R.id.browser_video_detail_episode_cell4);
        // Focusing a tab switches the episode slice just as clicking does, so moving through the
        // tabs with the remote updates the grid without a click.
        view0.setOnFocusChangeListener(this);
        view1.setOnFocusChangeListener(this);
        view2.setOnFocusChangeListener(this);
        view3.setOnFocusChangeListener(this);
        view0.setOnClickListener(this);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        view3.setOnClickListener(this);

        // 五个源切换按钮
        findViewById(R.id.btn_source).setOnClickListener(this);
        findViewById(R.id.btn_source1).setOnClickListener(this);
        findViewById(R.id.btn_source2).setOnClickListener(this);
        findViewById(R.id.btn_source3).setOnClickListener(this);
        findViewById(R.id.btn_source4).setOnClickListener(this);

        // 检查是否已经收藏
        isFavorite = VideoBookmarkTable.isBookmarked(getContext().getContentResolver(),
                String.valueOf(videoId));
        // Sets the button's icon and text from the bookmark state read just above.
        updateFavButton();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The video manager calls onPlayComplete on this listener. Clearing it in onStop stops
        // callbacks once the dialog is hidden.
        TvBrowser.INSTANCE.getVideoManager().listener = this;
    }

    @Override
    protected final void onStop() {
        super.onStop();
        TvBrowser.INSTANCE.getVideoManager().listener = null;
    }

    @Override
    public final void onClick(View view) {
        final int id = view.getId();

        switch (id) {
            case R.id.browser_video_detail_play_btn: {
                // When the current source has no episodes, playback is refused and a failed start
                // is reported.
                if (!ArrayUtils.isEmpty(this.currentSourceList)) {
                    // 播放当前集数
                    this.playEpisode(-1);
                } else {
                    // 如果没有资源则显示Toast
                    ToastUtils.showToast(getContext(), R.string.video_detail_no_source,
                            Toast.LENGTH_SHORT);
                    ActionReporter.report("VideoDetailDialog$startPlay", false, -1L, null, false);
                }

                break;
            }
            case R.id.browser_video_detail_fav_btn: {
                if (!ArrayUtils.isEmpty(this.currentSourceList)) {
                    // Bookmarks can only change once a source has episodes. The flag flips first,
                    // and the table is then updated to match.
                    isFavorite = !isFavorite;
                    if (isFavorite) {
                        VideoBookmarkTable.addBookmark(getContext().getContentResolver(),
                                String.valueOf(this.videoId));
                    } else {
                        VideoBookmarkTable.removeBookmark(getContext().getContentResolver(),
                                String.valueOf(this.videoId));
                    }
                    updateFavButton();

                    ActionReporter.report("VideoDetailDialog$changeFavStatus", true, -1L, null, false);
                } else {
                    // 如果没有资源则显示Toast
                    ToastUtils.showToast(getContext(), R.string.video_detail_no_source,
                            Toast.LENGTH_SHORT);
                    ActionReporter.report("VideoDetailDialog$changeFavStatus", false, -1L, null, false);
                }

                break;
            }
            case R.id.browser_video_detail_episode_cell1:
            case R.id.browser_video_detail_episode_cell2:
            case R.id.browser_video_detail_episode_cell3:
            case R.id.browser_video_detail_episode_cell4: {
                // Turns the tab id into 0 to 3, which requires the four cell ids to be consecutive
                // in R.
                showEpisodeGroup(id - R.id.browser_video_detail_episode_cell1);
                break;
            }
            case R.id.btn_source: {
                // btn_source_next is visible only when bindPosterAndSources was given more than
                // one source icon, so with one source this click does nothing.
                if (findViewById(R.id.btn_source_next).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.browser_video_detail_source_btn).setVisibility(View.GONE);

                    View selector = findViewById(R.id.browser_video_detail_selector);
                    selector.setVisibility(View.VISIBLE);
                    selector.requestFocus();
                }
                break;
            }
            case R.id.btn_source1:
            case R.id.btn_source2:
            case R.id.btn_source3:
            case R.id.btn_source4: {
                // 隐藏选择器
                findViewById(R.id.browser_video_detail_selector).setVisibility(View.GONE);

                // 切换源图标
                ImageView icon = (ImageView)findViewById(R.id.btn_source);
                ImageView to = (ImageView)view;
                // The chosen button's drawable is copied onto btn_source, so the collapsed control
                // shows the source just picked.
                icon.setImageDrawable(to.getDrawable());

                // 显示源切换按钮
                View sourceBtn = findViewById(R.id.browser_video_detail_source_btn);
                sourceBtn.setVisibility(View.VISIBLE);
                // Focus returns to the collapsed control once the selector is hidden.
                sourceBtn.requestFocus();

                // 切换源
                resetCurrentSource(id);
                ActionReporter.report("VideoDetailDialog$resetCurrentSource", true, -1L, null, false);
                break;
            }
        }
    }

    private void resetCurrentSource(int srcId) {

        // Order matters here. setSourceGroup fills episodeCounts and the tab labels,
        // switchSourceGroup sorts and builds playList, and restoreCurrentEpisode picks
        // currentEpisode. Only then can getCurrentSourceIndex find the tab that holds that episode
        // for showEpisodeGroup.
        setSourceGroup(srcId);
        switchSourceGroup(srcId);
        restoreCurrentEpisode();

        // 切换选集按钮
        showEpisodeGroup(this.getCurrentSourceIndex());

        // 更新播放按钮文本
        updatePlayButtonText();
    }

    /**
     * 展现海报和源切换控件
     * 
     * @param poster 海报图片URL
     * @param iconId1 源1图标Id
     * @param iconId2 源2图标Id
     * @param iconId3 源3图标Id
     * @param iconId4 源4图标Id
     */
    void bindPosterAndSources(String poster, int iconId1, int iconId2, int iconId3,
            int iconId4) {
        // 设置海报图片
        ImageView imageView = (ImageView) findViewById(R.id.browser_video_detail_image);
        // A bitmap passed to the constructor wins. Otherwise a URL is loaded only when it differs
        // from the last one, so binding again with the same URL starts no second load.
        if (this.posterBitmap != null) {
            imageView.setImageBitmap(this.posterBitmap);
        } else if (poster != null && !poster.equals(lastPosterUrl)) {
            lastPosterUrl = poster;
            // The placeholder stays until the task fills the view; the image is decoded at the
            // favorite item size in RGB_565.
            imageView.setImageResource(R.drawable.default_video_poster);
            Context context = getContext();
            Resources resources = context.getResources();
            int width = resources
                    .getDimensionPixelSize(R.dimen.favorite_item_image_width);
            int height = resources
                    .getDimensionPixelSize(R.dimen.favorite_item_image_height);
            new ImageLoadTask(context).executeOnExecutor(ImageLoader.getDefaultExecutor(),
                    new ImageLoadTask.ImageRequest(imageView, poster, width, height, Bitmap.Config.RGB_565,
                            0));
        }

        // btn_source and btn_source1 both get the first icon. An id of -1 hides the numbered
        // buttons but leaves btn_source showing its previous image.
        setSourceButtonImage(iconId1, R.id.btn_source);
        setSourceButtonImage(iconId1, R.id.btn_source1);
        setSourceButtonImage(iconId2, R.id.btn_source2);
        setSourceButtonImage(iconId3, R.id.btn_source3);
        setSourceButtonImage(iconId4, R.id.btn_source4);

        // 设置按钮是否获得焦点
        View next = findViewById(R.id.btn_source_next);
        View src = findViewById(R.id.btn_source);
        // When only the first icon is given, btn_source cannot take focus and the arrow is hidden,
        // which also turns off the selector in onClick.
        if (iconId2 == -1 && iconId3 == -1 && iconId4 == -1) {
            // 一个源的情况下，源图标无焦点
            src.setFocusable(false);
            next.setVisibility(View.GONE);
        } else {
            src.setFocusable(true);
            next.setVisibility(View.VISIBLE);
        }
    }

    final void setSourceGroup(int srcId) {

        int length;
        // Same mapping as switchSourceGroup; any other id, such as btn_source, falls back to the
        // first source.
        switch (srcId) {
            case R.id.btn_source1: {
                currentSourceList = source1Episodes;
                break;
            }
            case R.id.btn_source2: {
                currentSourceList = source2Episodes;
                break;
            }
            case R.id.btn_source3: {
                currentSourceList = source3Episodes;
                break;
            }
            case R.id.btn_source4: {
                currentSourceList = source4Episodes;
                break;
            }
            default: {
                currentSourceList = source1Episodes;
                break;
            }
        }

        length = currentSourceList.size();

        // Outside mode 2 every episode goes into the first group, so no tabs are shown.
        int[] subcounts = {
                length, 0, 0, 0
        };
        if (this.layoutMode == 2) {
            int group0, group1, group2, group3;
            // Above 80 episodes the list is split into four near-equal parts: 83 gives 21, 21, 21
            // and 20, and 100 gives 25 each.
            if (length > 80) {
                group0 = length / 4 + ((length % 4 > 0) ? 1 : 0);
                group1 = group0;
                group2 = group0;
                group3 = length - group0 - group1 - group2;
            } else {
                // Up to 80 episodes, tabs fill 20 at a time: 50 gives 20, 20, 10 and 0, and 80
                // gives four tabs of 20.
                group0 = capEpisodeCount(length);
                group1 = capEpisodeCount(length - group0);
                group2 = capEpisodeCount(length - group0 - group1);
                group3 = length - group0 - group1 - group2;
            }

            // Keeps every count non-negative before it is stored.
            if (group0 < 0) {
                group0 = 0;
            }
            if (group1 < 0) {
                group1 = 0;
            }
            if (group2 < 0) {
                group2 = 0;
            }
            if (group3 < 0) {
                group3 = 0;
            }

            subcounts[0] = group0;
            subcounts[1] = group1;
            subcounts[2] = group2;
            subcounts[3] = group3;
        }
        this.episodeCounts = subcounts;

        Context context = getContext();
        // Tabs appear only in mode 2 when a second group exists, so 20 or fewer episodes show a
        // single grid without tabs.
        if (subcounts[1] > 0 && layoutMode == 2) {
            findViewById(R.id.browser_video_detail_episode_cells).setVisibility(View.VISIBLE);

            // Descending labels count down from the total: with 50 episodes the tabs read 50 to
            // 31, 30 to 11 and 10 to 1. Ascending, they read 1 to 20, 21 to 40 and 41 to 50.
            int value = this.isAscending ? 0
                    : subcounts[0] + subcounts[1] + subcounts[2] + subcounts[3];

            // i runs from 4 down to 1, so index visits groups 0 to 3 in order, and value carries
            // the running episode number from one tab to the next.
            for (int i = 4; i > 0; --i) {
                int index = 4 - i;
                int group = subcounts[index];

                int id = (index == 0) ? R.id.browser_video_detail_episode_cell1 :
                        (index == 1) ? R.id.browser_video_detail_episode_cell2 :
                                (index == 2) ? R.id.browser_video_detail_episode_cell3
                                        : (index == 3) ? R.id.browser_video_detail_episode_cell4
                                                : 0;

                TextView tab = (TextView)findViewById(id);
                if (group > 0) {
                    String label;
                    int first;
                    int last;
                    int nextValue;

                    if (this.isAscending) {
                        first = value + 1;
                        last = value + group;
                        nextValue = value + group;
                    } else {
                        first = value;
                        last = value - group + 1;
                        nextValue = value - group;
                    }
                    label = String.format(context.getString(R.string.video_detail_tv_tabs),
                            first, last);
                    tab.setText(label);
                    tab.setVisibility(View.VISIBLE);
                    value = nextValue;
                } else {
                    // A tab whose group is empty is hidden.
                    tab.setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.browser_video_detail_episode_cells).setVisibility(View.GONE);
        }
    }

    /**
     * Caps a tab at 20 episodes; smaller counts pass through unchanged.
     */
    private static int capEpisodeCount(int count) {
        return count < 20 ? count : 20;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // position is relative to visibleEpisodes, the slice for the current tab.
        playEpisode(position);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showEpisodeGroup(view.getId() - R.id.browser_video_detail_episode_cell1);
        }
    }

    final void showEpisodeGroup(int groupIndex) {
        
        // 生成新数据
        int offset = 0;
        // offset is the number of episodes in earlier tabs. With counts 20, 20 and 10, group 2
        // starts at 40 and ends at 50.
        for (int i = 0; i < groupIndex; ++i) {
            offset += this.episodeCounts[i];
        }
        int end = offset + this.episodeCounts[groupIndex];
        int size = this.currentSourceList.size();
        // The end is clamped to the list size. subList returns a view of currentSourceList, not a
        // copy.
        List newVideoUrlU = this.currentSourceList.subList(offset, end <= size ? end : size);
        this.visibleEpisodes = newVideoUrlU;

        // 设置数据
        GridView grid = (GridView)findViewById(R.id.browser_video_detail_episode_grid_view);
        ListView list = (ListView)findViewById(R.id.browser_video_detail_episode_list_view);
        EpisodeAdapter adapter = new EpisodeAdapter(getContext(), newVideoUrlU);
        
        // layoutMode here is the remapped value. Modes other than 1, 2 and 3 leave the episode
        // views as they are.
        switch (layoutMode) {
            case 2:
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(this);
                // indexOf returns -1 when the current episode lies in another tab.
                grid.setSelection(newVideoUrlU.indexOf(this.currentEpisode));
                adapter.notifyDataSetChanged();
                grid.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.browser_video_detail_episode_grid_view).setVisibility(View.GONE);
                findViewById(R.id.browser_video_detail_episode_list_view).setVisibility(View.GONE);
                findViewById(R.id.browser_video_detail_episode_cells).setVisibility(View.GONE);
                break;
            case 3:
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);
                list.setSelection(newVideoUrlU.indexOf(this.currentEpisode));
                adapter.notifyDataSetChanged();
                list.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                break;
        }
    }

    private void playEpisode(int position) {
        // Returns quietly when either list is empty.
        if(ArrayUtils.isEmpty(this.visibleEpisodes) || ArrayUtils.isEmpty(currentSourceList)) return;
        
        // -1, passed by the play button, keeps currentEpisode; any other position makes the tapped
        // item current.
        if (position >= 0) {
            this.currentEpisode = (VideoUrlU)visibleEpisodes.get(position);
        }

        int index = currentSourceList.indexOf(this.currentEpisode);
        // When descending, playList is reversed but currentSourceList is not, so the index is
        // mirrored: with 30 episodes, index 4 becomes 25.
        if (!this.isAscending) {
            index = currentSourceList.size() - index - 1;
        }
        TvBrowser.INSTANCE.getVideoManager().play(BrowserActivity.fromContext(getContext()),
                playList, index);

        ActionReporter.report("VideoDetailDialog$startPlay", true, -1L, null, false);

        // 保存播放集数
        PlayItemKeys.putEpisode(getContext(), this.currentEpisodeKey, this.currentEpisode.setNum);

        // 保存当前源
        Context context = getContext();
        // The episode number was saved under currentEpisodeKey just above. The episode's src goes
        // under currentSourceKey, so both can be found when the dialog opens again.
        String trueKey = this.currentSourceKey;
        int value = this.currentEpisode.src;
        SharedPreferences prefs = context.getSharedPreferences("video_current_source", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(trueKey, value);
        editor.apply();

        // Reloads currentEpisode from the value just saved and redraws the highlight.
        restoreCurrentEpisode();

        // 更新播放按钮文本
        updatePlayButtonText();
    }

    private void onEvent(int id, Object[] info) {
        // The request is finished once its answer arrives, so its task registration is dropped.
        TvBrowser.INSTANCE.cancelTask(requestId);

        Packet packet = (Packet)info[0];
        // A response without data or without a video is ignored. Otherwise VideoListUpdater
        // receives the video through AppConfig.post.
        if (packet.hasData()) {
            VideoInfoOuterRsp rsp = (VideoInfoOuterRsp)packet.getStruct("rsp");
            if (rsp != null && rsp.video != null) {
                AppConfig.post(new VideoListUpdater(this, rsp.video));
            }
        }
    }

    final void restoreCurrentEpisode() {
        // Picks currentEpisode for the current source from the saved episode number, or from the
        // first entry when nothing is saved.
        if (!ArrayUtils.isEmpty(this.currentSourceList)) {
            VideoUrlU url = (VideoUrlU)currentSourceList.get(0);
            if (url != null) {
                Context context = getContext();
                long videoId = this.videoId;
                int value = url.src;
                // The key uses the first entry's src, so each source keeps its own resume point
                // for each video.
                this.currentEpisodeKey = String.valueOf(videoId) + "_"
                        + String.valueOf(value) + "_CURRENT_EPISODE";
                String setNum = PlayItemKeys.getEpisode(context, this.currentEpisodeKey);
                // "0" is the same value that updatePlayButtonText treats as nothing saved.
                if (!setNum.equals("0")) {
                    // If the saved setNum is not in this list, currentEpisode falls back to the
                    // first entry.
                    this.currentEpisode = (VideoUrlU)currentSourceList.get(0);
                    Iterator iterator = this.currentSourceList.iterator();
                    while (iterator.hasNext()) {
                        VideoUrlU temp = (VideoUrlU)iterator.next();
                        if (temp.setNum.equals(setNum)) {
                            this.currentEpisode = temp;
                            break;
                        }
                    }
                } else {
                    this.currentEpisode = (VideoUrlU)currentSourceList.get(0);
                }

                // Only the grid (mode 2) or the list (mode 3) has an adapter to refresh. The
                // highlight drawn in EpisodeAdapter.getView depends on currentEpisode.
                BaseAdapter adapter = null;

                if (this.layoutMode == 2) {
                    GridView gridView = (GridView)findViewById(
                            R.id.browser_video_detail_episode_grid_view);
                    adapter = (BaseAdapter)gridView.getAdapter();
                } else if (this.layoutMode == 3) {
                    ListView listView = (ListView)findViewById(
                            R.id.browser_video_detail_episode_list_view);
                    adapter = (BaseAdapter)listView.getAdapter();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * 展现视频名称，评分，导演，主演，简介等信息
     * 
     * @param name 视频名称
     * @param score 视频评分
     * @param director 视频导演
     * @param actor 视频主演
     * @param brief 视频简介
     */
    void bindVideoDetails(String name, String score, String director, String actor,
            String brief) {
        Resources resources = getContext().getResources();

        // 设置视频名称
        ((TextView)findViewById(R.id.video_name)).setText(name);

        // 获取UI控件
        TextView videoScore = (TextView)findViewById(R.id.video_score);
        TextView text1 = (TextView)findViewById(R.id.video_text1);
        TextView text2 = (TextView)findViewById(R.id.video_text2);
        TextView videoBrief = (TextView)findViewById(R.id.video_text3);

        // The director and actor lines start hidden and are shown only for modes 1 and 2 below.
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);

        // 剧集的时候显示一条预留线条
        if (this.layoutMode == 2
                || this.layoutMode == 3
                || this.layoutMode == 4) {

            // The line is shown for raw types 2, 3 and 4 and is never hidden here.
            findViewById(R.id.browser_video_detail_epsiode_line).setVisibility(View.VISIBLE);
        }

        switch (layoutMode) {
            case 1: // 电影
            case 2: { // 电视剧
                // 显示评分
                if (layoutMode == 1) {
                    videoScore.setVisibility(View.VISIBLE);
                    videoScore.setTypeface(scoreTypeface);
                    videoScore.setText(score);
                }

                // Both must be non-empty; with only one of them, neither line is shown.
                boolean hasDirector = director != null && director.length() > 0;
                boolean hasActor = actor != null && actor.length() > 0;
                if (hasDirector && hasActor) {
                    // 显示导演信息
                    text1.setText(String.format(resources.getString(R.string.video_detail_director),
                            director));
                    text1.setVisibility(View.VISIBLE);

                    // 显示演员信息
                    text2.setText(String.format(resources.getString(R.string.video_detail_actor),
                            actor));
                    text2.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        // 如果是电影或者综艺，显示简介详情
        if (brief != null && brief.length() > 0
                && (layoutMode == 1 || layoutMode == 3)) {
            // 清空空白符(空格，换行)
            videoBrief.setText(brief.replaceAll("\\s", ""));
            videoBrief.setVisibility(View.VISIBLE);
        } else {
            // Any other mode hides the brief, even when text exists.
            videoBrief.setVisibility(View.GONE);
        }

        Context context = getContext();
        // The title stays empty for types not listed below.
        String tip = "";
        switch (this.layoutMode) {
            case 1: // 电影
                tip = context.getString(R.string.classify_video_movie);
                break;
            case 4: // 动漫
                tip = context.getString(R.string.classify_video_cartoon);
                break;
            case 9: // 娱乐
                tip = context.getString(R.string.classify_video_entertain);
                break;
            case 6: // 搞笑
                tip = context.getString(R.string.classify_video_funny);
                break;
            case 8: // 新闻
                tip = context.getString(R.string.classify_video_news);
                break;
            case 3: // 综艺
                tip = context.getString(R.string.classify_video_art);
                break;
            case 2: // 电视剧
                tip = context.getString(R.string.classify_video_tv);
                break;
            case 5: // 女性
                tip = context.getString(R.string.classify_video_woman);
                break;
        }
        ((TextView)findViewById(R.id.browser_video_detail_view_title)).setText(tip);

        // This runs after the title is chosen, so the title reflects the raw type while later code
        // sees only the remapped mode. Types 1, 9, 6, 8 and 5 become 1; types 4 and 2 become 2; 3
        // and any other value stay as they are.
        switch (this.layoutMode) {
            case 1: // 电影
            case 9: // 娱乐
            case 6: // 搞笑
            case 8: // 新闻
            case 5: // 女性
                this.layoutMode = 1;
                break;
            case 4: // 动漫
            case 2: // 电视剧
                this.layoutMode = 2;
                break;
        }
    }

    @Override
    public final void onPlayComplete() {
        if (!ArrayUtils.isEmpty(this.currentSourceList)) {
            // The next episode follows list direction: index + 1 when ascending, index - 1 when
            // descending. At either end, nothing is saved.
            int index = this.currentSourceList.indexOf(this.currentEpisode);

            if (index >= 0 && index < this.currentSourceList.size()) {
                int nextIndex = !this.isAscending ? index - 1 : index + 1;
                if (nextIndex >= 0 && nextIndex < this.currentSourceList.size()) {
                    // Only the saved resume point moves here; updating the view is left to
                    // EpisodeRefresher, posted through AppConfig.post.
                    PlayItemKeys.putEpisode(getContext(), this.currentEpisodeKey,
                            ((VideoUrlU)currentSourceList.get(nextIndex)).getSetNum());
                    AppConfig.post(new EpisodeRefresher(this));
                }
            }
        }
    }

    final void updatePlayButtonText() {
        // A saved episode other than "0" turns the button into continue; otherwise it reads play
        // now.
        boolean resume = !PlayItemKeys.getEpisode(getContext(),
                currentEpisodeKey).equals("0");

        Context context = getContext();
        playButton.setText(context.getResources().getString(
                resume ? R.string.video_detail_play_go_on_text : R.string.video_detail_play_now_text));
    }

    private void updateFavButton() {
        TextView favBtn = (TextView)findViewById(R.id.browser_video_detail_fav_btn);
        if (isFavorite) {
            int resId = R.drawable.browser_video_detail_fav_already_image_selector;
            favBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            favBtn.setText(R.string.video_detail_fav_already_text);
        } else {
            int resId = R.drawable.browser_video_detail_fav_image_selector;
            favBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            favBtn.setText(R.string.video_detail_fav_text);
        }
    }

    private void setSourceButtonImage(int imageId, int btnId) {
        ImageView btn = (ImageView)findViewById(btnId);
        // An id of 0 or -1 counts as no icon.
        if (imageId > 0) {
            btn.setImageResource(imageId);
            btn.setVisibility(View.VISIBLE);
        } else if (btnId != R.id.btn_source) {
            btn.setVisibility(View.GONE);
        }
    }

    final int getCurrentSourceIndex() {

        // Finds which tab, 0 to 3, holds currentEpisode by growing a prefix of currentSourceList
        // by each count. With counts 20, 20 and 10 and the episode at position 25, the prefix of
        // 20 misses and the prefix of 40 hits, giving 1. It returns 0 when the list is empty or
        // the episode is not found.
        if (currentSourceList != null && currentSourceList.size() > 0) {
            int value = 0;
            for (int i = 0; i < 4; ++i) {
                value += this.episodeCounts[i];
                List list = currentSourceList.subList(0, value);
                if (list.contains(this.currentEpisode)) {
                    return i;
                }
            }
        }
        return 0;
    }

    final void switchSourceGroup(int srcId) {

        // 选择当前源的剧集列表
        switch (srcId) {

            case R.id.btn_source1: {
                currentSourceList = source1Episodes;
                break;
            }
            case R.id.btn_source2: {
                currentSourceList = source2Episodes;
                break;
            }
            case R.id.btn_source3: {
                currentSourceList = source3Episodes;
                break;
            }
            case R.id.btn_source4: {
                currentSourceList = source4Episodes;
                break;
            }
            default: {
                currentSourceList = source1Episodes;
                break;
            }
        }

        // 综艺节目排序
        if (3 == layoutMode) {
            // EpisodeComparator sorts the source list in place, so the order stays for later
            // switches back to the same source.
            Collections.sort(currentSourceList, new EpisodeComparator(this));
        }

        // 将剧集信息进行转换，用于本地播放
        playList.clear();
        // Each entry becomes a PlayListItem built from videoInfo together with the entry's URL and
        // src.
        for (VideoUrlU item : (ArrayList<VideoUrlU>) currentSourceList) {
            PlayListItem playItem = new PlayListItem(VideoBasic.fromVideoBasicU(videoInfo),
                    item.url, item.src);
            if (layoutMode == 2) {
                // In mode 2, setNum must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException; episode "1" gets play index 0.
                int index = Integer.parseInt(item.setNum) - 1;
                playItem.setPlayIndex(index);
            } else if (layoutMode == 3) {
                // In mode 3, entries use their brief as the title.
                playItem.setTitle(item.brief);
            }
            playList.add(playItem);
        }

        if (!this.isAscending) {
            // Reversed so that playList matches descending order; playEpisode mirrors its index to
            // match.
            Collections.reverse(playList);
        }

        // 记录当前源
        this.currentSourceIndex = srcId;
    }

    /**
     * Builds the episode cells for one slice. It reads layoutMode and currentEpisode from the
     * dialog, so notifyDataSetChanged redraws the highlight after they change.
     */
    private final class EpisodeAdapter extends BaseAdapter {
        private List episodes;
        private LayoutInflater inflater;

        public EpisodeAdapter(Context context, List episodes) {
            this.episodes = episodes;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return episodes.size();
        }

        @Override
        public final Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            int layoutId;
            // Mode 3 uses list rows; every other mode uses the grid item.
            switch (layoutMode) {
                case 3:
                    layoutId = R.layout.browser_video_detail_episode_list_item;
                    break;
                default:
                    layoutId = R.layout.browser_video_detail_episode_item;
                    break;

            }

            // A recycled view is reused as it is; a new one is inflated without a parent.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
            }

            // 视频集数
            VideoUrlU url = (VideoUrlU)episodes.get(position);
            int textViewId;
            String setNum = url.getSetNum();
            String desc = setNum;
            // Mode 3 shows the brief text; the other modes show the episode number.
            if (layoutMode == 3) {
                textViewId = R.id.browser_video_detail_episode_list_item_text1;
                desc = url.getBrief();
            } else {
                textViewId = R.id.browser_video_detail_episode_item_text;
            }
            TextView textView = (TextView)convertView.findViewById(textViewId);
            textView.setText(desc);

            // 视频是否有更新
            View newImage = convertView.findViewById(R.id.browser_video_detail_episode_new_image);

            // Marks the current episode by equal setNum and moves focus to its text, so the remote
            // lands on it.
            if (currentEpisode != null && setNum.equals(currentEpisode.setNum)) {
                newImage.setVisibility(View.VISIBLE);
                textView.requestFocus();
            } else {
                newImage.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
