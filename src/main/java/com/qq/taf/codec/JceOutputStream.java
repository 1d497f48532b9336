/*
 * Values are encoded into a ByteBuffer that reserve replaces with a larger one when it fills. Each
 * primitive write calls writeHead, then reserve, then puts the value big-endian, which is
 * ByteBuffer's default order. write(Object) dispatches on the runtime class, so list elements and
 * map entries recurse with their fixed tags. A struct writes its own fields through writeTo
 * between a STRUCT_BEGIN head and a STRUCT_END head. The type codes are package-private so that
 * JceInputStream decodes with the same values.
 */
package com.qq.taf.codec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Jce编码输出流<br>
 * 每个字段先写一个头（类型在高四位，tag在低四位，tag大于等于15时另起一字节），再写值；
 * 字符串、字节数组、列表和Map带长度，结构体以STRUCT_END结束，所以读方可以跳过未知的tag。
 */
public class JceOutputStream {

    /**
     * Each code must fit in four bits, because it shares the head byte with the tag. Changing a
     * code makes data encoded with the old value unreadable.
     */
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int STRING = 6;
    static final int MAP = 8;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int BYTES = 13;

    private ByteBuffer bs = ByteBuffer.allocate(128);

    private String encoding = "UTF-8";

    public JceOutputStream() {
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 返回已写入的内容
     */
    public byte[] toByteArray() {
        return ByteUtil.toBytes(bs);
    }

    private void reserve(int len) {
        if (bs.remaining() < len) {
            // The new capacity is twice the old capacity plus the needed length, which always
            // leaves room for len bytes. For example, a capacity of 128 and a need of 200 give
            // 656. Only the bytes written so far are copied, and the new position continues after
            // them.
            ByteBuffer nbs = ByteBuffer.allocate((bs.capacity() + len) * 2);
            nbs.put(bs.array(), 0, bs.position());
            bs = nbs;
        }
    }

    private void writeHead(int type, int tag) {
        // Tags above 255 cannot fit in the single extra tag byte.
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        // Two bytes covers the longest head, the escape byte plus the tag byte.
        reserve(2);
        // For example, STRING with tag 3 is the single byte 0x63, and STRING with tag 20 is 0x6F
        // followed by 0x14.
        if (tag < 15) {
            bs.put((byte) (type << 4 | tag));
        } else {
            bs.put((byte) (type << 4 | 15));
            bs.put((byte) tag);
        }
    }

    public void write(boolean b, int tag) {
        // Booleans go on the wire as BYTE, so the reader sees a BYTE field, and any non-zero value
        // reads back as true.
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        writeHead(BYTE, tag);
        reserve(1);
        bs.put(b);
    }

    public void write(short n, int tag) {
        writeHead(SHORT, tag);
        reserve(2);
        bs.putShort(n);
    }

    public void write(int n, int tag) {
        writeHead(INT, tag);
        reserve(4);
        bs.putInt(n);
    }

    public void write(long n, int tag) {
        writeHead(LONG, tag);
        reserve(8);
        bs.putLong(n);
    }

    public void write(float n, int tag) {
        writeHead(FLOAT, tag);
        reserve(4);
        bs.putFloat(n);
    }

    /**
     * null按空串写入
     */
    public void write(String s, int tag) {
        byte[] by;
        try {
            by = (s == null ? "" : s).getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        // Because null becomes "", the reader gets an empty string back, not null.
        writeBytes(STRING, by, tag);
    }

    /**
     * null按空数组写入
     */
    public void write(byte[] by, int tag) {
        writeBytes(BYTES, by == null ? new byte[0] : by, tag);
    }

    private void writeBytes(int type, byte[] by, int tag) {
        writeHead(type, tag);
        // Four bytes are reserved for the int length prefix, followed by the raw bytes.
        reserve(4 + by.length);
        bs.putInt(by.length);
        bs.put(by);
    }

    /**
     * 列表元素都用tag 0写入；null不写
     */
    public void write(Collection c, int tag) {
        if (c == null) {
            // Nothing is written, not even a head, so the reader treats the tag as missing:
            // optional reads give their default and required reads throw.
            return;
        }
        writeHead(LIST, tag);
        reserve(4);
        bs.putInt(c.size());
        for (Object o : c) {
            write(o, 0);
        }
    }

    /**
     * Map的键用tag 0、值用tag 1写入；null不写
     */
    public void write(Map m, int tag) {
        if (m == null) {
            return;
        }
        writeHead(MAP, tag);
        reserve(4);
        bs.putInt(m.size());
        // Entries are written in the map's iteration order; the reader rebuilds them into a
        // HashMap.
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            write(en.getKey(), 0);
            write(en.getValue(), 1);
        }
    }

    /**
     * null不写
     */
    public void write(JceStruct o, int tag) {
        if (o == null) {
            return;
        }
        writeHead(STRUCT_BEGIN, tag);
        o.writeTo(this);
        // The end marker always uses tag 0; the reader recognises it by its type alone.
        writeHead(STRUCT_END, 0);
    }

    /**
     * 按实际类型写入，用于列表元素、Map的键和值
     */
    public void write(Object o, int tag) {
        // Boolean is tested before the numeric wrappers, and unsupported types such as Character
        // and Double fall to the exception, as does null, since every instanceof test fails for
        // it.
        if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection) o, tag);
        } else if (o instanceof Map) {
            write((Map) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("write object error: unsupport type. " + o);
        }
    }
}
