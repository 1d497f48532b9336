/*
 * Returns the MD5 digest of the string's default-charset bytes as 32 lower-case hex characters, or
 * null if any exception occurs.
 */
package com.tencent.smtt.util;

import java.security.MessageDigest;

public final class Md5Util {
    public static String md5(String str) {
        String rt = null;
        try {
            byte[] input = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] output = digest.digest();
            if (output != null && output.length > 0) {
                StringBuffer out = new StringBuffer(output.length * 2);
                for (int i = 0; i < output.length; i++) {
                    // Masking with 255 turns signed bytes into 0–255; values below 16 get a
                    // leading zero, so 0x0a becomes "0a".
                    if ((output[i] & 255) < 16) {
                        out.append("0");
                    }
                    out.append(Long.toString((long) (output[i] & 255), 16));
                }
                rt = out.toString();
            }
        } catch (Exception e) {
            rt = null;
        }
        return rt;
    }
}
