/*
 * Posts cross-device requests (verify binding, device list, unbind) to the host under one
 * requestId and fans reply packets out to registered listeners. In onEvent the packet's cmd picks
 * the listener method: 3 calls onRefresh, 1 passes a GetMbResponse and 2 a TransportResponse.
 * Nothing is dispatched when the packet is empty or contextRef no longer holds its referent.
 */
package com.tencent.qqbrowsertv.crossdevice;

import MTT.GetMbResponse;
import MTT.TransportResponse;


import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.network.Packet;
import com.tencent.qqbrowsertv.network.RequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CrossDeviceManager implements CrossDeviceEvents {
    /**
     * Replaced, never changed, by addListener and removeListener: replies and pushes iterate it on
     * worker threads while the main thread adds and removes listeners.
     */
    public volatile ArrayList listeners = new ArrayList();
    /**
     * Must be set before any reply is dispatched, since onEvent dereferences it without a null
     * check.
     */
    public WeakReference contextRef;
    /**
     * Passed with every postCallback call; 0 unless assigned.
     */
    public int requestId;

    /**
     * Synchronized so two writers cannot both copy the old list and lose one addition; a listener
     * already present is not added twice.
     */
    public final synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            ArrayList copy = new ArrayList(listeners);
            copy.add(listener);
            listeners = copy;
        }
    }

    /**
     * Removing an absent listener allocates nothing and changes nothing.
     */
    public final synchronized void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            ArrayList copy = new ArrayList(listeners);
            copy.remove(listener);
            listeners = copy;
        }
    }

    public final void unbindDevice(String message) {
        // A null or empty message sends nothing.
        if (message != null && message.length() > 0) {
            TvBrowser.INSTANCE.getHost().postCallback(requestId, 3,
                    AppConfig.ExecutionMode.ASYNC, RequestBuilder.setBindInfo(message));
        }
    }

    private void onEvent(int id, Object[] args) {
        Packet packet = (Packet) args[0];
        if (packet.hasData() && contextRef.get() != null) {
            // Other cmd values are ignored.
            switch (packet.cmd) {
                case 3:
                    // Reads the list reference once, so a listener added or removed mid-dispatch
                    // takes effect from the next packet; null entries are skipped.
                    for (Listener listener : (ArrayList<Listener>) listeners) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    break;
                case 1:
                    // Decoded once; every listener receives the same response object.
                    GetMbResponse rsp = (GetMbResponse) packet.getStruct("stRsp");

                    for (Listener listener : (ArrayList<Listener>) listeners) {
                        if (listener != null) {
                            listener.onMbResponse(rsp);
                        }
                    }
                    break;
                case 2:
                    TransportResponse transport = (TransportResponse) packet.getStruct("stRsp");
                    for (Listener listener : (ArrayList<Listener>) listeners) {
                        if (listener != null) {
                            listener.onTransportResponse(transport);
                        }
                    }

                    break;
            }
        }
    }

    public final void verifyBinding() {
        TvBrowser.INSTANCE.getHost()
                          .postCallback(requestId, 0, AppConfig.ExecutionMode.ASYNC, RequestBuilder.verifyBindInfo());
    }

    public final void requestDeviceList() {
        TvBrowser.INSTANCE.getHost().postCallback(requestId, 1, AppConfig.ExecutionMode.ASYNC, RequestBuilder.getMbItems());
    }
}
