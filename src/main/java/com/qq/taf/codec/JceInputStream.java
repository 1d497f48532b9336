/*
 * Decoding works on one ByteBuffer whose position is the only state shared by all reads. Each
 * public read calls find, which uses skipToTag to walk heads with readHead and to step over
 * unwanted fields through skipField. It then decodes the value according to the wire type and the
 * template or overload. Nested structs re-enter this stream: readValue builds the struct, calls
 * readFrom(this), and then skipToStructEnd leaves the position just after the struct. List
 * elements are read with tag 0, and map keys and values with tags 0 and 1.
 */
package com.qq.taf.codec;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jce解码输入流，读JceOutputStream写出的内容<br>
 * 字段按tag升序读取：读某个tag时向后跳过较小的tag，遇到较大的tag或结构体结束时退回并视为缺失。
 * 缺失的可选字段返回调用者给的默认值（字符串、字节数组和对象返回null），缺失的必选字段抛出异常。
 */
public final class JceInputStream {

    private final ByteBuffer bs;

    private String encoding = "UTF-8";

    public JceInputStream(byte[] bs) {
        this.bs = ByteBuffer.wrap(bs);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 读一个字段头，返回 类型 << 8 | tag
     */
    private int readHead() {
        // The high nibble is the type and the low nibble the tag, and 15 means the tag is in the
        // next byte. For example, bytes 0x2F 0x14 give type 2 (INT) and tag 20, and the method
        // returns 2 << 8 | 20 = 532.
        int head = bs.get() & 0xff;
        int tag = head & 15;
        if (tag == 15) {
            tag = bs.get() & 0xff;
        }
        return (head >> 4) << 8 | tag;
    }

    /**
     * 跳到指定tag的字段头之后，返回字段类型；字段不存在时位置不变，返回-1
     */
    private int skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                // The start position is saved so that a head belonging to a later tag can be put
                // back for the next read.
                int start = bs.position();
                int head = readHead();
                int type = head >> 8;
                int t = head & 0xff;
                // Stopping at STRUCT_END keeps a missing field inside a nested struct from
                // matching a field of the enclosing struct.
                if (type == JceOutputStream.STRUCT_END || t > tag) {
                    bs.position(start);
                    return -1;
                }
                if (t == tag) {
                    return type;
                }
                skipField(type);
            }
        } catch (BufferUnderflowException e) {
            // Truncated input surfaces as IllegalStateException with the tag being looked for, not
            // as the raw buffer exception.
            throw new IllegalStateException("read past end, tag: " + tag, e);
        }
        // Running out of bytes is treated like a missing field, and the position is left at the
        // end.
        return -1;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                bs.get();
                break;
            case JceOutputStream.SHORT:
                bs.getShort();
                break;
            case JceOutputStream.INT:
            case JceOutputStream.FLOAT:
                bs.getInt();
                break;
            case JceOutputStream.LONG:
                bs.getLong();
                break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
                int len = bs.getInt();
                bs.position(bs.position() + len);
                break;
            case JceOutputStream.LIST:
            case JceOutputStream.MAP:
                // Each map entry is written as a key head plus a value head, so the element count
                // doubles. Each element carries its own head, and its type is read before it is
                // skipped.
                int n = bs.getInt() * (type == JceOutputStream.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    skipField(readHead() >> 8);
                }
                break;
            case JceOutputStream.STRUCT_BEGIN:
                // Inner structs recurse through skipField back into skipToStructEnd, so nested
                // levels are skipped down to their own end markers.
                skipToStructEnd();
                break;
            default:
                throw new IllegalStateException("unknown type: " + type);
        }
    }

    /**
     * 跳过结构体中未读的字段和结束标记
     */
    private void skipToStructEnd() {
        int type;
        // The STRUCT_END head itself is consumed, so the position ends up after the struct.
        while ((type = readHead() >> 8) != JceOutputStream.STRUCT_END) {
            skipField(type);
        }
    }

    /**
     * 找到字段时返回其类型；缺失时必选抛异常，可选返回-1
     */
    private int find(int tag, boolean isRequire) {
        int type = skipToTag(tag);
        if (type < 0 && isRequire) {
            throw new IllegalStateException("require field not exist, tag: " + tag);
        }
        return type;
    }

    /**
     * Any integer wire width is accepted and the callers narrow it by a cast. For example, a LONG
     * of 4294967297 read through read(int) becomes 1.
     */
    private long readNumber(int type, int tag) {
        switch (type) {
            case JceOutputStream.BYTE:
                return bs.get();
            case JceOutputStream.SHORT:
                return bs.getShort();
            case JceOutputStream.INT:
                return bs.getInt();
            case JceOutputStream.LONG:
                return bs.getLong();
            default:
                throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + type);
        }
    }

    public boolean readBoolean(int tag, boolean isRequire) {
        // Any non-zero integer on the wire reads as true.
        return read((byte) 0, tag, isRequire) != 0;
    }

    public byte read(byte c, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? c : (byte) readNumber(type, tag);
    }

    public short read(short n, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? n : (short) readNumber(type, tag);
    }

    public int read(int n, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? n : (int) readNumber(type, tag);
    }

    public long read(long n, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? n : readNumber(type, tag);
    }

    public float read(float n, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        if (type < 0) {
            return n;
        }
        // A FLOAT field is read directly; integer types are accepted too and converted from their
        // long value.
        return type == JceOutputStream.FLOAT ? bs.getFloat() : readNumber(type, tag);
    }

    public String readString(int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        // A missing optional string gives null; there is no caller-supplied default.
        return type < 0 ? null : readString(type, tag);
    }

    private String readString(int type, int tag) {
        try {
            return new String(readBytes(type, JceOutputStream.STRING, tag), encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 读字节数组
     */
    public byte[] readBytes(int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? null : readBytes(type, JceOutputStream.BYTES, tag);
    }

    private byte[] readBytes(int type, int expected, int tag) {
        if (type != expected) {
            throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + type);
        }
        // The length prefix is trusted as it stands: a negative length makes the array allocation
        // throw, and one longer than the remaining bytes makes bs.get throw
        // BufferUnderflowException.
        byte[] by = new byte[bs.getInt()];
        bs.get(by);
        return by;
    }

    /**
     * 按模板读取：结构体模板给出类，列表模板的第0个元素给出元素类型，Map模板的唯一一项给出键和值的类型。
     * 模板本身不会被修改。
     */
    public Object read(Object template, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? null : readValue(template, type, tag);
    }

    private Object readValue(Object template, int type, int tag) {
        // The template matters only for its runtime class, which picks the branch. Boolean, like
        // the other numeric templates, reads the number whatever its integer width.
        if (template instanceof Boolean) {
            return Boolean.valueOf(readNumber(type, tag) != 0);
        } else if (template instanceof Byte) {
            return Byte.valueOf((byte) readNumber(type, tag));
        } else if (template instanceof Short) {
            return Short.valueOf((short) readNumber(type, tag));
        } else if (template instanceof Integer) {
            return Integer.valueOf((int) readNumber(type, tag));
        } else if (template instanceof Long) {
            return Long.valueOf(readNumber(type, tag));
        } else if (template instanceof Float) {
            return Float.valueOf(type == JceOutputStream.FLOAT ? bs.getFloat() : readNumber(type, tag));
        } else if (template instanceof String) {
            return readString(type, tag);
        } else if (template instanceof byte[]) {
            return readBytes(type, JceOutputStream.BYTES, tag);
        } else if (template instanceof JceStruct && type == JceOutputStream.STRUCT_BEGIN) {
            JceStruct st;
            try {
                st = (JceStruct) template.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + template.getClass().getName(), e);
            }
            st.readFrom(this);
            // Fields that readFrom did not ask for, together with the end marker, are consumed
            // here so the caller's next read starts after the struct.
            skipToStructEnd();
            return st;
        } else if (template instanceof List && type == JceOutputStream.LIST) {
            // The list template must hold at least one element; get(0) on an empty template throws
            // IndexOutOfBoundsException.
            Object elem = ((List) template).get(0);
            int n = bs.getInt();
            ArrayList list = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                list.add(read(elem, 0, true));
            }
            return list;
        } else if (template instanceof Map && type == JceOutputStream.MAP) {
            // Only the first template entry is used. ServantPacket, for example, passes a map of
            // "" to an empty byte array to get String keys and byte[] values.
            Map.Entry en = (Map.Entry) ((Map) template).entrySet().iterator().next();
            int n = bs.getInt();
            HashMap map = new HashMap();
            for (int i = 0; i < n; i++) {
                Object key = read(en.getKey(), 0, true);
                map.put(key, read(en.getValue(), 1, true));
            }
            return map;
        }
        // This is reached when the wire type and the template disagree, for example a List
        // template over a MAP field, or a template class that no branch handles.
        throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + type);
    }
}
