/*
 * Carries one list under tag 0, required on read, so a stream without it makes readFrom fail
 * rather than leave records null.
 */
package events;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

import java.util.ArrayList;

/**
 * The user-action records of one upload.
 */
public final class RecordListBean extends JceStruct {

    private static ArrayList defaultRecords;

    public ArrayList records = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(records, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Built on the first read; its single EventRecordBean tells the stream what type each list
        // element is decoded as.
        if (defaultRecords == null) {
            defaultRecords = new ArrayList();
            defaultRecords.add(new EventRecordBean());
        }
        records = (ArrayList) is.read(defaultRecords, 0, true);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        new JceDisplayer(sb, level).display(records, "records");
    }
}
