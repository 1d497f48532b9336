/*
 * Declares the callbacks a cross-device observer implements; CrossDeviceManager registers Listener
 * instances and calls onRefresh, onMbResponse or onTransportResponse as each server reply arrives.
 */
package com.tencent.qqbrowsertv.crossdevice;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.MessageBindChange;
import MTT.TransportResponse;

import android.content.Context;

public interface CrossDeviceEvents {
    interface Listener {
        //设备列表更新返回
        void onMbResponse(GetMbResponse rsp);

        //传输返回
        void onTransportResponse(TransportResponse rsp);

        //绑定变更消息
        void onBindChange(MessageBindChange bind);

        //刷新
        void onRefresh();

        //收到跨设备消息
        void onMessage(Context context, CommMsg msg);
    }
}
