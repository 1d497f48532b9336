/*
 * Remote message that carries an array of pointer positions and a separate count.
 */
package com.tencent.qqbrowsertv.game;

public final class TouchMessage extends RemoteMessage {
    public RemotePoint[] points;
    public int pointCount;
}
