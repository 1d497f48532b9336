/*
 * Background service that turns cross-device events into UI on the main thread: each listener
 * callback wraps its payload in a Message with a code (1000 device groups, 1001 refresh, 1002
 * transport result, 2000 incoming message, 2001 bind change) and handleMessage acts on it. A
 * ShowDeviceList start command requests the device list, and the next group response becomes a
 * device-list dialog, or a QR-code dialog when there are no devices. Picking a device sends the
 * video stored in the video manager to it through startPlayback. An incoming URL opens
 * BrowserActivity or shows a tips dialog, and an incoming video starts local playback. At most one
 * dialog of each kind is kept, and dismissDialogs closes all of them.
 */
package com.tencent.qqbrowsertv;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;
import MTT.MessageUrl;
import MTT.MessageVideo;
import MTT.TransportResponse;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceListDialog;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceManager;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceTipsDialog;
import com.tencent.qqbrowsertv.crossdevice.QrCodeDialog;
import com.tencent.qqbrowsertv.network.RequestBuilder;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.util.UrlUtil;
import com.tencent.qqbrowsertv.video.VideoBasic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class BrowserPushService extends Service implements
        Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener,
        CrossDeviceEvents.Listener {
    private CrossDeviceTipsDialog urlShareDialog;
    private CrossDeviceListDialog deviceListDialog;
    //没有设备输出的对话框
    private QrCodeDialog noDeviceDialog;
    /**
     * Rows of the device-list dialog; onItemClick and handleBindChange look entries up here by
     * position and by id.
     */
    private final ArrayList items;
    /**
     * Last message from code 2000; openBrowserActivity decodes its URL, so it must be set before
     * that method runs.
     */
    private CommMsg pendingMsg;
    /**
     * Holds the ShowDeviceList action only between onStartCommand and the next group response,
     * which resets it to "".
     */
    private String pendingAction;
    public Handler handler;
    PushClient pushClient;
    private final BroadcastReceiver connectivityReceiver = new BrowserPushReceiver(this);

    {
        items = new ArrayList();
        pendingAction = "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every listener callback posts here, so all dialog and list work runs on the main looper
        // whatever thread calls the callbacks.
        handler = new Handler(getMainLooper(), this);
        pushClient = new PushClient();
        pushClient.start();
        TvBrowser.INSTANCE.getCrossDeviceManager().addListener(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // Only this action is acted on; the device list arrives later through onMbResponse as
        // message 1000.
        if (intent != null && "com.tencent.qqbrowsertv.action.ShowDeviceList".equals(intent.getAction())) {
            pendingAction = "com.tencent.qqbrowsertv.action.ShowDeviceList";
            TvBrowser.INSTANCE.getCrossDeviceManager().requestDeviceList();
        }
        return super.onStartCommand(intent, flags, id);
    }

    @Override
    public void onDestroy() {
        // The listener is removed first so no new events are posted while the client, receiver and
        // dialogs are torn down.
        TvBrowser.INSTANCE.getCrossDeviceManager().removeListener(this);
        pushClient.stop();
        unregisterReceiver(connectivityReceiver);
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    public final void onBindChange(MessageBindChange msg) {
        Message.obtain(handler, 2001, msg).sendToTarget();
    }

    @Override
    public final void onMessage(Context context, CommMsg msg) {
        Message.obtain(handler, 2000, new PendingMessage(context, msg)).sendToTarget();
    }

    @Override
    public final void onMbResponse(GetMbResponse response) {
        Message.obtain(handler, 1000, response.getGroups()).sendToTarget();
    }

    @Override
    public final void onTransportResponse(TransportResponse response) {
        Message.obtain(handler, 1002, response).sendToTarget();
    }

    @Override
    public final void onRefresh() {
        // Code 1001 has no case in handleMessage and falls to the default branch, so refreshes
        // have no effect.
        Message.obtain(handler, 1001, null).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_cross_open: {
                openBrowserActivity();
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A row with a null or empty id, such as the add-device row whose id is cleared, shows the
        // QR-code dialog; a real device gets the current video.
        final byte[] first = ((MbItem) items.get(position)).getMbId();
        dismissDialogs();
        if (first != null && first.length > 0) {
            startPlayback(((MbItem) items.get(position)).getMbId());
        } else {
            noDeviceDialog = new QrCodeDialog(this);
            noDeviceDialog.show();
        }
    }

    private final class PendingMessage {
        public Context context;
        public CommMsg msg;

        public PendingMessage(Context context, CommMsg msg) {
            this.context = context;
            this.msg = msg;
        }
    }

    /**
     * Each dialog is closed and its reference dropped only if it is showing; a dialog that is not
     * showing keeps its reference.
     */
    private void dismissDialogs() {
        if (this.deviceListDialog != null && this.deviceListDialog.isShowing()) {
            this.deviceListDialog.dismiss();
            this.deviceListDialog = null;
        }
        if(this.noDeviceDialog != null && this.noDeviceDialog.isShowing()) {
            this.noDeviceDialog.dismiss();
            this.noDeviceDialog = null;
        }
        if (this.urlShareDialog != null && this.urlShareDialog.isShowing()) {
            this.urlShareDialog.dismiss();
            this.urlShareDialog = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: {
                final ArrayList groups = (ArrayList) msg.obj;
                // Groups are turned into rows only when a ShowDeviceList request is pending. Each
                // non-empty group's list is reversed in place and followed by one add-device row;
                // e.g. groups [A,B] and [C] give rows B, A, add, C, add. Empty groups add nothing,
                // and if every group is empty the QR-code dialog is shown instead.
                if ("com.tencent.qqbrowsertv.action.ShowDeviceList".equals(this.pendingAction)) {
                    items.clear();
                    dismissDialogs();
                    for (final Iterator mbItems = groups.iterator(); mbItems.hasNext();) {
                        final Group group = (Group) mbItems.next();
                        final ArrayList mbList = group.mbItems;
                        if (mbList != null && mbList.size() > 0) {
                            Collections.reverse(mbList);
                            items.addAll(mbList);
                            final MbItem mbItem = new MbItem();
                            mbItem.setDeviceName(getString(R.string.screen_cross_add_device_text));
                            mbItem.clearMbId();
                            items.add(mbItem);
                        }
                    }
                    if (this.items.size() > 0) {
                        this.deviceListDialog = new CrossDeviceListDialog(this, this.items, this);
                        this.deviceListDialog.show();
                    } else {
                        this.noDeviceDialog = new QrCodeDialog(this);
                        this.noDeviceDialog.show();
                    }
                    this.pendingAction = "";
                }
                break;
            }
            
            case 1002: {
                final TransportResponse response = (TransportResponse) msg.obj;
                final Map errorCodes = response.errorCodes;
                // One toast per device in the map: a result of 0 shows the done text and any other
                // value shows the fail text.
                if (errorCodes != null && errorCodes.size() > 0) {
                    for (final Iterator ids = errorCodes.keySet().iterator(); ids.hasNext();) {
                        final byte[] id = (byte[]) ids.next();
                        final Integer result = (Integer) errorCodes.get(id);
                        if (result.intValue() == 0) {
                            ToastUtils.showToast(this, R.string.screen_cross_done_text, Toast.LENGTH_SHORT);
                            continue;
                        }
                        ToastUtils.showToast(this, R.string.screen_cross_fail_text, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }

            default: {
                return true;
            }

            case 2000: {
                final PendingMessage packet = (PendingMessage) msg.obj;
                dismissDialogs();
                pendingMsg = packet.msg;
                final Context context = packet.context;
                final BrowserActivity activity = BrowserActivity.fromContext(context);
                // Messages for a missing or destroyed activity are dropped after closing the
                // dialogs.
                if (activity != null && !activity.wasDestroyed()) {
                    final MTT.Message message = new MTT.Message();
                    RequestBuilder.decodeInto(pendingMsg.appMsgData, message);
                    String url = "";
                    String title = "";
                    int duration = 0;
                    // Type 0 carries a URL: if the player binding exists and the video manager is
                    // active the tips dialog is offered, otherwise the URL opens in
                    // BrowserActivity. Type 2 carries a video. Any other type is ignored.
                    switch (message.type) {
                        case 0: {
                            final MessageUrl data = new MessageUrl();
                            RequestBuilder.decodeInto(message.data, data);
                            url = UrlUtil.normalizeUrl(data.getUrl());
                            // getRemoteService may wait up to 50 ms on this thread when no binder
                            // is present yet.
                            if (activity.getRemoteService() != null && TvBrowser.INSTANCE.getVideoManager().active) {
                                this.urlShareDialog = new CrossDeviceTipsDialog(this, pendingMsg, this);
                                this.urlShareDialog.show();
                                return true;
                            }
                            openBrowserActivity();
                            return true;
                        }

                        case 2: {
                            final MessageVideo info = new MessageVideo();
                            RequestBuilder.decodeInto(message.data, info);
                            title = info.getTitle();
                            url = info.getDestUrl();
                            // The cast applies before multiplying, so 90 seconds become 90000 ms.
                            duration = (int) info.getSeconds() * 1000;
                            break;
                        }

                        default: {
                            return true;
                        }
                    }
                    VideoBasic vb = new VideoBasic();
                    vb.setName(title);
                    PlayListItem item = new PlayListItem(vb, url, 0);
                    item.markPlayed();
                    ArrayList videos = new ArrayList();
                    item.setState(duration);
                    videos.add(item);
                    // The title and URL are stored in the video manager so startPlayback can later
                    // send this same video to another device.
                    TvBrowser.INSTANCE.getVideoManager().play(context, videos, 0);
                    TvBrowser.INSTANCE.getVideoManager().title = title;
                    TvBrowser.INSTANCE.getVideoManager().url = url;
                    this.dismissDialogs();
                }
                break;
            }

            case 2001: {
                this.handleBindChange((MessageBindChange) msg.obj);
                break;
            }
        }
        return true;
    }

    /**
     * The values go into a Bundle and are read straight back, with type 2 so both second counts
     * are read (both 0). An empty or missing title becomes "", and the transport request is posted
     * asynchronously under the cross-device manager's requestId.
     */
    private static void startPlayback(byte[] guid) {
        final Bundle info = new Bundle();
        info.putString("url", TvBrowser.INSTANCE.getVideoManager().url);
        info.putString("title", TvBrowser.INSTANCE.getVideoManager().title);
        info.putInt("type", 2);
        info.putInt("mode", 2);
        info.putByteArray("guid", guid);
        info.putLong("iSeconds", 0L);
        info.putLong("iTotalSeconds", 0L);
        final CrossDeviceManager stats = TvBrowser.INSTANCE.getCrossDeviceManager();
        final String url = info.getString("url");
        String title = info.getString("title");
        if (title == null || title.length() <= 0) {
            title = "";
        }
        final int mode = info.getInt("mode");
        final byte[] id = info.getByteArray("guid");
        final int type = info.getInt("type");
        long duration = 0L;
        long total = 0L;
        if (type == 2) {
            if (info.containsKey("iSeconds")) {
                duration = info.getLong("iSeconds");
            }
            if (info.containsKey("iTotalSeconds")) {
                total = info.getLong("iTotalSeconds");
            }
        }
        TvBrowser.INSTANCE.getHost().postCallback(stats.requestId, 2, AppConfig.ExecutionMode.ASYNC,
                RequestBuilder.transport(id, url, title, type, mode, duration, total));
    }

    private void handleBindChange(MessageBindChange change) {
        boolean match = false;
        // Rows without an id are skipped. For a matching id, type 0 marks it as already known, and
        // type 1 removes it from the device-list dialog if that dialog is showing, then returns.
        for (Iterator it = items.iterator(); it.hasNext();) {
            MbItem current = (MbItem) it.next();
            if (current.getMbId() == null) {
                continue;
            }
            if (Arrays.equals(current.getMbId(), change.item.getMbId())) {
                switch (change.changeType) {
                    case 0: {
                        match = true;
                        break;
                    }
                    
                    case 1: {
                        if (deviceListDialog != null && deviceListDialog.isShowing()) {
                            deviceListDialog.removeDevice(current);
                            return;
                        }
                        break;
                    }
                    
                    default:{
                        break;
                    }
                }
            }
        }

        // A type-0 change for an id not already among the rows, while the QR-code dialog is up,
        // closes the dialogs and sends the current video to that device.
        if (change.changeType == 0 && !match && noDeviceDialog != null
                && noDeviceDialog.isShowing()) {
            dismissDialogs();
            startPlayback(change.item.getMbId());
        }
    }

    private void openBrowserActivity() {
        dismissDialogs();
        final Intent intent = new Intent(this, BrowserActivity.class);
        intent.addFlags(268435456);
        intent.setAction("OPEN_URL");
        final MTT.Message message = new MTT.Message();
        RequestBuilder.decodeInto(pendingMsg.appMsgData, message);
        String webUrl = "";
        // Only type 0 yields a URL; other types send an empty WEB_URL, which
        // BrowserActivity.onNewIntent ignores.
        switch (message.type) {
            case 0: {
                final MessageUrl data = new MessageUrl();
                RequestBuilder.decodeInto(message.data, data);
                webUrl = UrlUtil.normalizeUrl(data.getUrl());
                break;
            }

            default: {
                break;
            }
        }
        intent.putExtra("WEB_URL", webUrl);
        startActivity(intent);
    }
}
