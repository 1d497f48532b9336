/*
 * Static overloads exist one per primitive type and hand the comparison to ByteUtil. The Object
 * overload deals with null and byte arrays itself before delegating. The private constructor
 * prevents instances.
 */
package com.qq.taf.jce;

import com.qq.taf.codec.ByteUtil;

import java.util.Arrays;

/**
 * Jce结构体的equals助手，各类型的比较交给ByteUtil
 */
public final class JceUtil {

    public static boolean equals(boolean l, boolean r) {
        return ByteUtil.isEqualBoolean(l, r);
    }

    public static boolean equals(byte l, byte r) {
        return ByteUtil.isEqualByte(l, r);
    }

    public static boolean equals(short l, short r) {
        return ByteUtil.isEqualShort(l, r);
    }

    public static boolean equals(int l, int r) {
        return ByteUtil.isEqualInt(l, r);
    }

    public static boolean equals(long l, long r) {
        return ByteUtil.isEqualLong(l, r);
    }

    public static boolean equals(float l, float r) {
        return ByteUtil.isEqualFloat(l, r);
    }

    /**
     * 两边都为null时相等；字节数组比较内容
     */
    public static boolean equals(Object l, Object r) {
        // Two nulls are equal; a null and a non-null are never equal.
        if (l == null || r == null) {
            return l == r;
        }
        if (l instanceof byte[] && r instanceof byte[]) {
            // Arrays are compared by content, because array equals only checks identity.
            return Arrays.equals((byte[]) l, (byte[]) r);
        }
        return ByteUtil.isEqualObject(l, r);
    }

    private JceUtil() {
    }
}
