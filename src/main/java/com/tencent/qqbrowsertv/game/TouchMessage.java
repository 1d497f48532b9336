package com.tencent.qqbrowsertv.game;

public final class TouchMessage extends Rect2 {
    public RemotePoint[] points;
    public int pointCount;
}
