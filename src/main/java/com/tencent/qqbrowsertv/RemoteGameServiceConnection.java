/*
 * Handles the binding to the remote input service that BrowserActivity starts in onCreate. On
 * connect, it resets the input dispatcher, starts the service's server, and adds the activity to
 * the dispatcher's listeners. On disconnect, it hands cleanup to disconnectGameService.
 */
package com.tencent.qqbrowsertv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qqbrowsertv.game.service.RemoteRequest;

final class RemoteGameServiceConnection implements ServiceConnection {
    final BrowserActivity activity;

    RemoteGameServiceConnection(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.disconnectGameService();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("NIOTcpServer", "RemoteService Connected !!!");
        activity.gameService = RemoteRequest.RemoteRequestStub.asInterface(service);
        
        if(TvBrowser.INSTANCE.getInputDispatcher() != null)
        {
            //重置状态
            TvBrowser.INSTANCE.getInputDispatcher().clear();
        }
        
        try {
            // If any call here throws, the error is only logged, and gameConnected is still set so
            // disconnect cleanup runs later.
            activity.gameService.startServer(Long.getLong("qqbrowsertv.remote.port", 24802L));
            activity.gameService.setEventCallback(TvBrowser.INSTANCE.getInputDispatcher());
            // Adding the activity as a KeyEventListener lets its onKeyEvent replay each received
            // key through Instrumentation.sendKeySync.
            TvBrowser.INSTANCE.getInputDispatcher().addListener(activity);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Setting this flag lets onDestroy unbind the service and lets disconnectGameService do
        // its cleanup.
        activity.gameConnected = true;
    }
}
