/*
 * Remote message that carries a key code and its repeat count.
 */
package com.tencent.qqbrowsertv.game;

public final class KeyMessage extends RemoteMessage {
    public int repeatCount;
    public int keyCode;
}
