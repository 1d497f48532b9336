/*
 * Starts a playlist on a remote player service held by BrowserActivity. play checks the network
 * and whether the browser is ready, stores the list and start index, and then either loads at once
 * or binds the service and waits for onHostReady. PlaylistSource is registered as the remote
 * callback and pulls later windows using lastIndex, which loadWindow sets to the last item it
 * sent.
 */
package com.tencent.qqbrowsertv.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.widget.Toast;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.service.PlayerCallback;
import com.tencent.qqbrowsertv.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlaylistController implements BrowserActivity.ContextCallback {

    public interface PlaybackListener {
        void onPlayComplete();
    }

    private PlayerCallback.Stub remoteCallback = new PlaylistSource(this);

    public PlaybackListener listener;

    public boolean active = false;
    public int startIndex;
    public String title = "";
    public String url = "";
    /**
     * playlist and lastIndex are read and advanced by PlaylistSource while playback runs.
     */
    public List playlist = null;
    public int lastIndex = 0;

	public final void play(Context c, List list, int startIndex) {
	    // Only Wi-Fi or Ethernet qualify; otherwise a toast is shown and nothing else happens.
	    if (!isWifiConnected(c)) {
	        ToastUtils.showToast(c, R.string.video_cant_be_launched_in_3g_2g_mode, Toast.LENGTH_LONG);
            return;
	    }
		// A non-Activity context returns silently; any Activity passed in must be a
		// BrowserActivity, or the cast on the next line throws.
		if (!(c instanceof Activity)) {
			return;
		}
		BrowserActivity activity = (BrowserActivity) c;
        if (!TvBrowser.INSTANCE.isReady()) {
            return;
        }
		this.playlist = list;
		this.startIndex = startIndex;
		// startIndex must be a valid index into list; the title and url come from that item.
		PlayListItem currentPlaylistItem = (PlayListItem) list.get(startIndex);
		this.title = currentPlaylistItem.getDisplayTitle(c);
		this.url = currentPlaylistItem.getUrl();
		if (activity.getRemoteService() != null) {
			loadWindow(c);
		} else {
			// When the service is not yet bound, the activity calls onHostReady after binding, and
			// that finishes the load.
			activity.setCallback(this);
			activity.bindVideoService();
		}
	}

    public static boolean isWifiConnected(final Context c) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            int netType = netInfo.getType();
            // With no active network, the result stays false.
            if (netType == ConnectivityManager.TYPE_WIFI ||
                    netType == ConnectivityManager.TYPE_ETHERNET) {
                result = true;
            }
        }
        return result;
    }


    @Override
	public final void onHostReady(Context c) {
		loadWindow(c);
	}

	// Hands the playlist to the remote player in windows of at most 40 items
	private void loadWindow(Context c) {
		if (!(c instanceof Activity)) {
			return;
		}
		BrowserActivity activity = (BrowserActivity) c;
		int curIndex = startIndex;
		int count = playlist.size();
		if (playlist != null && count > 0) {
			try {
				int maxWindoSize = 40;
				// First case: more than 40 items from the start index on. For count 100 and start
				// 10, items 10..49 are sent, lastIndex becomes 49, and totalSize is 90, so the
				// player knows more items follow.
				if (count > curIndex + maxWindoSize) {
					List prePlayList = new ArrayList();
					for (int i = 0; i < maxWindoSize; i++) {
						if (curIndex + i < count) {
							prePlayList.add(playlist.get(curIndex + i));
						}
					}

					this.lastIndex = curIndex + prePlayList.size() - 1;
					// The callback is registered before play so the player can ask for later
					// windows.
					activity.getRemoteService().registerCallback(remoteCallback);
					int totalSize = count - curIndex;
					activity.getRemoteService().play(prePlayList, 0, totalSize);
				} else if (curIndex > maxWindoSize && count - curIndex < maxWindoSize) {
					List prePlayList = new ArrayList();
					int lastPlayCount = count - curIndex;
					for (int i = 0; i < lastPlayCount; i++) {
						prePlayList.add(playlist.get(curIndex + i));
					}

					this.lastIndex = curIndex + lastPlayCount - 1;
					int totalSize = count - curIndex;
					activity.getRemoteService().registerCallback(remoteCallback);
					activity.getRemoteService().play(prePlayList, 0, totalSize);
				} else {
					this.lastIndex = playlist.size() - 1;
					activity.getRemoteService().registerCallback(remoteCallback);
					activity.getRemoteService().play(playlist, curIndex, count);
				}

				// active becomes true only after the remote calls succeed; a RemoteException
				// leaves it unchanged.
				active = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
