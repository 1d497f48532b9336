/*
 * Static helpers for typed equality checks and byte conversion. toHexString encodes through two
 * 256-entry lookup tables, which the static initializer builds once. toBytes copies only the bytes
 * of a ByteBuffer's backing array that lie before its position.
 */
package com.qq.taf.codec;

import java.nio.ByteBuffer;

/**
 * 字节数组助手类，有以下功能：<br>
 * 比较判断、数组拷贝
 * 
 */
public final class ByteUtil {


    /**
     * 判断布尔是否相等
     */
    public static boolean isEqualBoolean(boolean a, boolean b) {
        return a == b;
    }

    /**
     * 判断byte是否相等
     */
    public static boolean isEqualByte(byte a, byte b) {
        return a == b;
    }

    /**
     * 判断short是否相等
     */
    public static boolean isEqualShort(short a, short b) {
        return a == b;
    }

    /**
     * 判断int是否相等
     */
    public static boolean isEqualInt(int a, int b) {
        return a == b;
    }

    /**
     * 判断long是否相等
     */
    public static boolean isEqualLong(long a, long b) {
        return a == b;
    }

    /**
     * 判断float是否相等
     */
    public static boolean isEqualFloat(float a, float b) {
        // Uses primitive float comparison, so a NaN argument is never equal to anything, including
        // itself, while 0.0f and -0.0f compare equal.
        return a == b;
    }

    /**
     * 判断Object是否相等
     */
    public static boolean isEqualObject(Object a, Object b) {
        // Throws NullPointerException when a is null.
        return a.equals(b);
    }

    /**
     * 十六进制字符表，按字节值索引：高四位和低四位对应的字符
     */
    private static final byte[] hexHigh;
    private static final byte[] hexLow;

    static {
		final byte[] hex = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};    
		byte[] tmpHex = new byte[256];
		byte[] tmpLow = new byte[256];
 	
		for (int i = 0; i < 256; i++) {    
			// The high table is indexed by the upper four bits and the low table by the lower
			// four. For example, i = 0xA7 (167) stores hex[10] in the high table and hex[7] in the
			// low table.
			tmpHex[i] = hex[i >>> 4];    
			tmpLow[i] = hex[i & 0xf];    
		}
		
		hexHigh = tmpHex;
		hexLow = tmpLow;
	}

    /**
     * 转成十六进制字符串，每字节两个字符
     */
    public static String toHexString(byte[] bytes) {
        byte[] hex = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a signed byte into 0..255, so -1 becomes index 255 instead of
            // an out-of-range negative index.
            hex[i * 2] = hexHigh[bytes[i] & 0xff];
            hex[i * 2 + 1] = hexLow[bytes[i] & 0xff];
        }
        return new String(hex, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * 拷贝buf中position之前的内容
     */
    public static byte[] toBytes(ByteBuffer buf) {
    	byte[] bytes = new byte[buf.position()];
    	// Requires an accessible backing array: direct or read-only buffers make array() throw.
    	System.arraycopy(buf.array(), 0, bytes, 0, bytes.length);
    	
    	return bytes;
    }

}
