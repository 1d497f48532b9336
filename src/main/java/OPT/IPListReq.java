/*
 * Builds a request for IP lists. It holds a raw byte identifier, a list of integer IP types, an
 * APN type number, an APN name and a boolean flag, encoded as JCE tags 0 to 4. writeTo skips the
 * three reference fields when they are null but always writes the number and the flag. readFrom
 * reads the same tags back, using a static one-element Integer list as the prototype for the tag 1
 * list. Equality checks all five fields, and every instance hashes to 0.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class IPListReq extends JceStruct implements Cloneable
{
    public IPListReq()
    {
        // The no-argument form leaves guid and ipTypes null, so they are left out on encoding, and
        // it sets apnType to 0.
        this.guid = null;
        this.ipTypes = null;
        this.apnType = 0;
        this.apn = "";
        this.all = false;
    }

    /**
     * This form sets apnType to 1 instead of the no-argument default of 0, and it keeps the passed
     * array and list by reference.
     */
    public IPListReq(byte[] paramArrayOfByte, ArrayList paramArrayList, String paramString)
    {
        this.guid = paramArrayOfByte;
        this.ipTypes = paramArrayList;
        this.apnType = 1;
        this.apn = paramString;
        this.all = false;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            IPListReq localIPListReq = (IPListReq)paramObject;
            // All five fields must match through JceUtil.equals; a null argument yields false.
            if (JceUtil.equals(this.guid, localIPListReq.guid) && JceUtil.equals(this.ipTypes, localIPListReq.ipTypes) && JceUtil.equals(this.apnType, localIPListReq.apnType) && JceUtil.equals(this.apn, localIPListReq.apn) && JceUtil.equals(this.all, localIPListReq.all))
                bool = true;
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // Prints a stack trace for an exception thrown and caught here, then returns 0 for
            // every instance.
            Exception localException = new Exception("Need define key first!");
            throw localException;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object localObject = null;
        try
        {
            Object localObject2 = super.clone();
            localObject = localObject2;
            return localObject;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert false;
        }
        return localObject;
    }

    @Override
    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        // Only guid, ipTypes and apn can be left out; apnType at tag 2 and all at tag 4 are always
        // written.
        if (this.guid != null)
            paramJceOutputStream.write(this.guid, 0);
        if (this.ipTypes != null)
            paramJceOutputStream.write(this.ipTypes, 1);
        paramJceOutputStream.write(this.apnType, 2);
        if (this.apn != null)
            paramJceOutputStream.write(this.apn, 3);
        paramJceOutputStream.write(this.all, 4);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        if (guidTemplate == null)
        {
            guidTemplate = new byte[1];
            byte[] arrayOfByte = guidTemplate;
            arrayOfByte[0] = 0;
        }
        // The identifier is read directly as a byte array at tag 0, as an optional field.
        this.guid = paramJceInputStream.readBytes(0, false);
        if (ipTypeTemplate == null)
        {
            // A one-element list holding Integer 0 tells the stream that the tag 1 list decodes as
            // integers.
            ipTypeTemplate = new ArrayList();
            Integer localInteger = Integer.valueOf(0);
            ipTypeTemplate.add(localInteger);
        }
        this.ipTypes = ((ArrayList)paramJceInputStream.read(ipTypeTemplate, 1, false));
        // The current apnType is handed in as the default for the optional tag 2.
        this.apnType = paramJceInputStream.read(this.apnType, 2, false);
        this.apn = paramJceInputStream.readString(3, false);
        this.all = paramJceInputStream.readBoolean(4, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        // Labels follow the wire names, so guid prints as vGUID and ipTypes as vIPType.
        localJceDisplayer.display(this.guid, "vGUID");
        localJceDisplayer.display(this.ipTypes, "vIPType");
        localJceDisplayer.display(this.apnType, "eApnType");
        localJceDisplayer.display(this.apn, "sApn");
        localJceDisplayer.display(this.all, "bAll");
    }

    static byte[] guidTemplate = null;
    public int apnType;
    public ArrayList ipTypes;
    public byte[] guid;
    public String apn;
    public boolean all;
    static ArrayList ipTypeTemplate = null;
}
