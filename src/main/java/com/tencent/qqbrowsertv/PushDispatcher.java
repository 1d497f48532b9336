/*
 * Handles push messages routed to it by type. Only entries with appId 211 are read. Each one is
 * decoded into a CommMsg, and its appMsgData is decoded again into a Message whose type chooses
 * the action. Types 0 and 2 pass the CommMsg and the stored Context to each listener's onMessage.
 * Type 1 decodes the packet data as a MessageBindChange and passes it to each listener's
 * onBindChange. Other types and other appIds are ignored. Listeners are called only while the
 * CrossDeviceManager's Context reference is still set, and null entries in its listener list are
 * skipped.
 */
package com.tencent.qqbrowsertv;

import MTT.CommMsg;
import MTT.Message;
import MTT.MessageBindChange;
import MTT.PushData;

import android.content.Context;

import com.tencent.core.push.socket.PushListener;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceManager;
import com.tencent.qqbrowsertv.network.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher implements PushListener {

    private static final String TAG = PushDispatcher.class.getName();

    @Override
    public final void onMessages(List dataList) {
        for (Object object : dataList) {
            PushData data = (PushData) object;

            if (data.appId == 211) {

                byte[] dataBytes = data.getVbData();
                CommMsg commMsg = new CommMsg();
                RequestBuilder.decodeInto(dataBytes, commMsg);

                Message packet = new Message();
                RequestBuilder.decodeInto(commMsg.appMsgData, packet);

                switch (packet.type) {
                    case 0:
                    case 2:
                        CrossDeviceManager crossDeviceManager = TvBrowser.INSTANCE.getCrossDeviceManager();
                        Context context = (Context) crossDeviceManager.contextRef.get();

                        if (context != null) {
                            // The list is iterated directly, so a listener that changes it during
                            // the loop could make iteration fail.
                            for (CrossDeviceEvents.Listener listener : (ArrayList<CrossDeviceEvents.Listener>) crossDeviceManager.listeners) {
                                if (null != listener) {
                                    listener.onMessage(context, commMsg);
                                }
                            }
                        }

                        break;
                    case 1:
                        byte[] bytes = packet.data;
                        MessageBindChange messageBindChange = new MessageBindChange();
                        RequestBuilder.decodeInto(bytes, messageBindChange);

                        CrossDeviceManager manager = TvBrowser.INSTANCE.getCrossDeviceManager();
                        if (manager.contextRef.get() != null) {
                            for (CrossDeviceEvents.Listener listener1 : (ArrayList<CrossDeviceEvents.Listener>) manager.listeners) {
                                if (listener1 != null) {
                                    listener1.onBindChange(messageBindChange);
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
