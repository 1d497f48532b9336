package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class MessageAction extends f_2 implements Cloneable
{
	/**
	 * Shared by every instance and built only once, on the first read. The null check is not
	 * synchronized.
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
        g_2.a(this.actions, t.actions)  ;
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
    public void a(d_2 _is)
    {
        // element prototype for decoding the list
        if (null == defaultActions)
        {
            defaultActions = new java.util.ArrayList();
            MessageSingleAction action = new MessageSingleAction();
            defaultActions.add(action);
        }
        // The list is read under number 0, the same number the writer uses.
        actions = (java.util.ArrayList) _is.a(defaultActions, 0, false);
    }
    
    /**
     * When actions is null nothing is written, so the output has no entries at all.
     */
    public void a(e_2 _os)
    {
        if (null != actions)
        {
            _os.a(actions, 0);
        }
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(actions, "vAction");
    }

}
