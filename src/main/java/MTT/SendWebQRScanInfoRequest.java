/*
 * Carries a CommUserBase header, a byte identifier, localServerUrl, deviceName and a version
 * number, encoded with the Jce codec under tags 0 to 4. writeTo skips any null reference field,
 * and readFrom treats every tag as optional. The header is decoded by handing the codec an empty
 * CommUserBase template kept in a static field.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class SendWebQRScanInfoRequest extends JceStruct implements Cloneable
{
    /**
     * Template for decoding tag 0. It is created on the first readFrom and shared by all instances
     * after that.
     */
    static CommUserBase defaultUb;
    static byte[] defaultUuid;
    public CommUserBase stUb;
    public byte[] vUuid;
    public String localServerUrl;
    public String deviceName;
    public int version;

    public SendWebQRScanInfoRequest()
    {
        // stUb and vUuid start null, so writeTo omits tags 0 and 1 until they are set. The two
        // strings start empty and are written.
        stUb = null;
        vUuid = null;
        localServerUrl = "";
        deviceName = "";
        version = 0;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            SendWebQRScanInfoRequest sendwebqrscaninforequest = (SendWebQRScanInfoRequest)obj;
            return JceUtil.equals(stUb, sendwebqrscaninforequest.stUb) && JceUtil.equals(vUuid, sendwebqrscaninforequest.vUuid) && JceUtil.equals(localServerUrl, sendwebqrscaninforequest.localServerUrl) && JceUtil.equals(deviceName, sendwebqrscaninforequest.deviceName) && JceUtil.equals(version, sendwebqrscaninforequest.version);
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object obj = null;
        try
        {
            // The copy is shallow: stUb and vUuid are shared with the original.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream out)
    {
        if(stUb != null)
            out.write(stUb, 0);
        if(vUuid != null)
            out.write(vUuid, 1);
        if(localServerUrl != null)
            out.write(localServerUrl, 2);
        if(deviceName != null)
            out.write(deviceName, 3);
        // version is always written, even when 0.
        out.write(version, 4);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        if(defaultUb == null)
            defaultUb = new CommUserBase();
        // The cast to CommUserBase matches the class of the template passed in.
        stUb = (CommUserBase)in.read(defaultUb, 0, false);
        if(defaultUuid == null)
        {
            defaultUuid = new byte[1];
            defaultUuid[0] = 0;
        }
        vUuid = in.readBytes(1, false);
        localServerUrl = in.readString(2, false);
        deviceName = in.readString(3, false);
        version = in.read(version, 4, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels sLocalServerUrl, sDeviceName and iVersion differ from the field names.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(stUb, "stUb");
        displayer.display(vUuid, "vUuid");
        displayer.display(localServerUrl, "sLocalServerUrl");
        displayer.display(deviceName, "sDeviceName");
        displayer.display(version, "iVersion");
    }
}
