package com.tencent.feedback.proto;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

/**
 * The server's strategy for user-action events (command 301): how many stored records go in one
 * upload, how many real-time events are buffered, and the buffer's flush interval in minutes.
 */
public final class EventStrategy extends JceStruct {

    public int comNumUp = 0;

    public int realNumUp = 0;

    public int realDelay = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(comNumUp, 0);
        os.write(realNumUp, 1);
        os.write(realDelay, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        comNumUp = is.read(comNumUp, 0, true);
        realNumUp = is.read(realNumUp, 1, true);
        realDelay = is.read(realDelay, 2, true);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(comNumUp, "comNumUp");
        ds.display(realNumUp, "realNumUp");
        ds.display(realDelay, "realDelay");
    }
}
