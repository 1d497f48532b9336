/*
 * Holds three optional lists under tags 0, 1 and 2, one per record kind, with writeTo and readFrom
 * in the same tag order. On read each list is decoded against a one-element template list, so the
 * element classes come from IpBean, DnBean and HoBean, whose own readFrom then decodes each
 * record.
 */
package monitor;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

import java.util.ArrayList;

/**
 * The IP, DN and HO monitor records of one upload; an empty kind is left null.
 */
public final class PackageBean extends JceStruct {

    private static ArrayList defaultIpList;

    private static ArrayList defaultDnList;

    private static ArrayList defaultHoList;

    public ArrayList ipList = null;

    public ArrayList dnList = null;

    public ArrayList hoList = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(ipList, 0);
        os.write(dnList, 1);
        os.write(hoList, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // All three templates are built together on the first read, guarded by the IP one alone,
        // so they must stay created in this one block.
        if (defaultIpList == null) {
            defaultIpList = new ArrayList();
            defaultIpList.add(new IpBean());
            defaultDnList = new ArrayList();
            defaultDnList.add(new DnBean());
            defaultHoList = new ArrayList();
            defaultHoList.add(new HoBean());
        }
        ipList = (ArrayList) is.read(defaultIpList, 0, false);
        dnList = (ArrayList) is.read(defaultDnList, 1, false);
        hoList = (ArrayList) is.read(defaultHoList, 2, false);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(ipList, "ipList");
        ds.display(dnList, "dnList");
        ds.display(hoList, "hoList");
    }
}
