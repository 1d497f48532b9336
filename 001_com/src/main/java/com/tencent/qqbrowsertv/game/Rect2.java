package com.tencent.qqbrowsertv.game;

public class Rect2 {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
