package com.tencent.qqbrowsertv;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.qqbrowsertv.game.KeyEventListener;
import com.tencent.qqbrowsertv.game.KeyMessage;
import com.tencent.qqbrowsertv.game.MotionEventListener;
import com.tencent.qqbrowsertv.game.RemotePoint;
import com.tencent.qqbrowsertv.game.TouchMessage;
import com.tencent.qqbrowsertv.game.service.RemoteEventCallback.RemoteEventCallbackStub;

import org.pridabex.anders.callback.Dimensions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes remote key and touch packets in the device's native byte order. The first byte selects
 * the type.
 */
public final class InputDispatcher extends RemoteEventCallbackStub {

    private ArrayList listeners = new ArrayList();

    private Map pointerTargets = new HashMap();

    public final synchronized void addListener(KeyEventListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(KeyEventListener listener) {
        listeners.remove(listener);
    }

    public final synchronized void bindTarget(MotionEventListener target, Dimensions dimensions) {
        pointerTargets.put(target, dimensions);
    }

    public final synchronized void unbindTarget(MotionEventListener target) {
        pointerTargets.remove(target);
    }

    public final synchronized void clear() {
        listeners.clear();
        pointerTargets.clear();
    }

    @Override
    public final void onDataReceived(byte[] data) {
        // Null or empty packets are ignored.
        if (data == null || data.length < 1) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.nativeOrder());

        byte messageType = buffer.get();
        // 1: key message, 2: touch message
        if (messageType == 1) {
            // Key layout after the type byte: short width, short height, int action, int keyCode,
            // byte repeat count, which is 2+2+4+4+1 = 13 bytes. action and keyCode come from the top
            // byte of their int, for example 0x13000000 gives 19.
            if (buffer.remaining() < 13) {
                return;
            }
            KeyMessage keyMessage = new KeyMessage();
            keyMessage.type = messageType;
            keyMessage.sourceWidth = buffer.getShort();
            keyMessage.sourceHeight = buffer.getShort();
            keyMessage.action = buffer.getInt() >> 24;
            keyMessage.keyCode = buffer.getInt() >> 24;
            keyMessage.repeatCount = buffer.get();

            KeyEvent keyEvent = new KeyEvent(0, System.currentTimeMillis(), keyMessage.action, keyMessage.keyCode, keyMessage.repeatCount);
            Object[] listenerSnapshot;
            synchronized (this) {
                listenerSnapshot = listeners.toArray();
            }
            int numListeners = listenerSnapshot.length;
            for (int i = 0; i < numListeners; ++i) {
                KeyEventListener listener = (KeyEventListener) listenerSnapshot[i];
                listener.onKeyEvent(keyEvent);
            }
        } else if (messageType == 2) {
            // Touch header after the type byte: short width, short height, int action, byte count,
            // which is 9 bytes. It is followed by count float pairs of 8 bytes each. A negative
            // count or a shorter packet is dropped.
            if (buffer.remaining() < 9) {
                return;
            }
            TouchMessage touchMessage = new TouchMessage();
            touchMessage.type = messageType;
            touchMessage.sourceWidth = buffer.getShort();
            touchMessage.sourceHeight = buffer.getShort();
            touchMessage.action = buffer.getInt() >> 24;
            touchMessage.pointCount = buffer.get();
            if (touchMessage.pointCount < 0 || buffer.remaining() < touchMessage.pointCount * 8) {
                return;
            }

            RemotePoint[] remotePoints = new RemotePoint[touchMessage.pointCount];
            for (int i = 0; i < touchMessage.pointCount; ++i) {
                float pointX = buffer.getFloat();
                float pointY = buffer.getFloat();

                RemotePoint remotePoint = new RemotePoint();
                // Pointer ids are positional, from 0 to count-1.
                remotePoint.setPointerId(i);
                remotePoint.setX(pointX);
                remotePoint.setY(pointY);
                remotePoints[i] = remotePoint;
            }
            touchMessage.points = remotePoints;
            // A touch with no points is dropped.
            if (remotePoints.length == 0) {
                return;
            }

            // Only the first point is forwarded. It is scaled from the sender's size to each
            // target's Dimensions: a point at 960 with width 1920 maps to 640 on a 1280-wide target.
            // The event is recycled after the call, so targets must not keep it.
            Object[] targetSnapshot;
            synchronized (this) {
                targetSnapshot = new HashMap(pointerTargets).entrySet().toArray();
            }
            for (Object obj : targetSnapshot) {
                Map.Entry<MotionEventListener, Dimensions> targetEntry = (Map.Entry) obj;
                Dimensions sourceSize = (Dimensions) targetEntry.getValue();
                MotionEventListener target = (MotionEventListener) targetEntry.getKey();
                float width = (float) sourceSize.getWidth();
                float height = (float) sourceSize.getHeight();

                long currentTime = SystemClock.uptimeMillis();
                float f = (float) touchMessage.points[0].getX() / (float) touchMessage.sourceWidth;
                float scaledX = f * width;
                f = (float) touchMessage.points[0].getY() / (float) touchMessage.sourceHeight;
                float scaledY = f * height;

                MotionEvent motionEvent = MotionEvent.obtain(currentTime, currentTime, touchMessage.action, scaledX, scaledY, 0);
                target.onMotionEvent(motionEvent);
                motionEvent.recycle();
            }
        }
    }
}
