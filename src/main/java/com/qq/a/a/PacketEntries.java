package com.qq.a.a;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;

import java.util.HashMap;

/**
 * Named entries of a request packet. Each entry is stored encoded, together with the class name
 * of its value, so that get needs no template: a JceStruct, an Integer or a String.
 */
public class PacketEntries {

    protected HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

    protected String encoding = "UTF-8";

    /**
     * Sets the string encoding of the entries.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Puts an entry: the value's class name at tag 0, the value at tag 1.
     */
    public void put(String name, Object value) {
        JceOutputStream os = new JceOutputStream();
        os.setEncoding(encoding);
        os.write(value.getClass().getName(), 0);
        os.write(value, 1);
        entries.put(name, os.toByteArray());
    }

    /**
     * Gets an entry, or null when there is none.
     */
    public Object get(String name) {
        byte[] data = entries.get(name);
        if (data == null) {
            return null;
        }
        JceInputStream is = new JceInputStream(data);
        is.setEncoding(encoding);
        String className = is.readString(0, true);
        Object template;
        if (Integer.class.getName().equals(className)) {
            template = Integer.valueOf(0);
        } else if (String.class.getName().equals(className)) {
            template = "";
        } else {
            try {
                template = Class.forName(className).asSubclass(JceStruct.class)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + className, e);
            }
        }
        return is.read(template, 1, true);
    }
}
