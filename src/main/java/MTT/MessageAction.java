/*
 * Wraps a list of MessageSingleAction entries as one Jce struct under tag 0. readFrom decodes the
 * list, writeTo encodes it, and display prints it as vAction.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageAction extends JceStruct implements Cloneable
{
	/**
	 * Static, so one template list serves every instance; it is built and filled on the first
	 * readFrom call.
	 */
	static java.util.ArrayList defaultActions;
    public java.util.ArrayList actions = null;
    public MessageAction()
    {
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageAction t =(MessageAction) o;
        return 
        JceUtil.equals(this.actions, t.actions)  ;
    }

    public int hashCode()
    {
        try
        {
                throw new Exception("Need define key first!");
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
        return 0;
    }
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException  e)
        {
                assert(false);
        }
        return o;
    }
    public void readFrom(JceInputStream _is)
    {
        // element prototype for decoding the list
        if (null == defaultActions)
        {
            defaultActions = new java.util.ArrayList();
            MessageSingleAction action = new MessageSingleAction();
            defaultActions.add(action);
        }
        // The decoded list is cast to ArrayList and replaces whatever list the field held before.
        actions = (java.util.ArrayList) _is.read(defaultActions, 0, false);
    }
    
    public void writeTo(JceOutputStream _os)
    {
        // A null list writes nothing, so the encoded struct then has no tag 0 at all.
        if (null != actions)
        {
            _os.write(actions, 0);
        }
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(actions, "vAction");
    }

}
