package com.tencent.qqbrowsertv.game;

public final class KeyMessage extends Rect2 {
    public int action;
    public int keyCode;
}
