/*
 * Holds seven message fields, six strings or bytes plus one flag byte, as a JCE struct on tags 0
 * through 6. writeTo and readFrom walk the fields in the same tag order, so a field moved to a new
 * tag must change in both, and in equals and display too. Null strings and a null payload are left
 * out on write, while the needShow byte is always written.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommMsg extends JceStruct
    implements Cloneable
{
    static byte[] defaultBytes;
    public String alertText = "";
    public byte[] appMsgData = null;
    public String apnsExtraData = "";
    public String iconText = "";
    public String openUrl = "";
    /**
     * Starts at 1; readFrom passes the current value as the default, so it stays 1 when tag 5 is
     * absent.
     */
    public byte needShow = 1;
    public String title = "";

    /**
     * Compares all seven fields through JceUtil; obj must be a CommMsg or the unchecked cast
     * throws.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            CommMsg other = (CommMsg)obj;
            if ((JceUtil.equals(this.alertText, other.alertText)) && (JceUtil.equals(this.openUrl, other.openUrl)) && (JceUtil.equals(this.iconText, other.iconText)) && (JceUtil.equals(this.appMsgData, other.appMsgData)) && (JceUtil.equals(this.title, other.title)) && (JceUtil.equals(this.needShow, other.needShow)) && (JceUtil.equals(this.apnsExtraData, other.apnsExtraData)))
                result = true;
        }
        return result;
    }

    /**
     * Always 0, after printing the stack trace of an exception it throws itself, so every instance
     * gets the same hash code whatever its fields hold.
     */
    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The copy comes from super.clone, and the catch only asserts because the class is Cloneable;
     * with assertions disabled, that branch would yield null.
     */
    public final Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final void writeTo(JceOutputStream out)
    {
        if (this.alertText != null)
            out.write(this.alertText, 0);
        if (this.openUrl != null)
            out.write(this.openUrl, 1);
        if (this.iconText != null)
            out.write(this.iconText, 2);
        if (this.appMsgData != null)
            out.write(this.appMsgData, 3);
        if (this.title != null)
            out.write(this.title, 4);
        out.write(this.needShow, 5);
        if (this.apnsExtraData != null)
            out.write(this.apnsExtraData, 6);
    }

    public final void readFrom(JceInputStream in)
    {
        this.alertText = in.readString(0, false);
        this.openUrl = in.readString(1, false);
        this.iconText = in.readString(2, false);
        if (defaultBytes == null)
        {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        this.appMsgData = in.readBytes(3, false);
        this.title = in.readString(4, false);
        this.needShow = in.read(this.needShow, 5, false);
        this.apnsExtraData = in.readString(6, false);
    }

    /**
     * These labels are used only in the text output; the wire format depends on the tags, not on
     * these names.
     */
    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.alertText, "sAlertText");
        displayer.display(this.openUrl, "sOpenUrl");
        displayer.display(this.iconText, "sIconText");
        displayer.display(this.appMsgData, "vAppMsgData");
        displayer.display(this.title, "sTitle");
        displayer.display(this.needShow, "cIsNeedShow");
        displayer.display(this.apnsExtraData, "sApnsExtrData");
    }
}
