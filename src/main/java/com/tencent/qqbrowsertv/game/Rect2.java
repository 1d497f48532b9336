package com.tencent.qqbrowsertv.game;

public class Rect2 {
    public int type;
    public int x;
    public int y;
    public int flags;
}
