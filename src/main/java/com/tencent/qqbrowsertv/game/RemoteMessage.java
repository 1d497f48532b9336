/*
 * A plain mutable holder of four public int fields, with no logic.
 */
package com.tencent.qqbrowsertv.game;

public class RemoteMessage {
    public int type;
    public int sourceWidth;
    public int sourceHeight;
    public int action;
}
