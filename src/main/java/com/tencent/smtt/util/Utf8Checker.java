/*
 * Scans bytes by UTF-8 lead-byte masks, skipping whole multi-byte sequences, and stops at the
 * first broken one.
 */
package com.tencent.smtt.util;

public final class Utf8Checker {
    /**
     * Returns 0 for plain ASCII, 1 for other input and 2 when a multi-byte
     * sequence is broken.
     */
    public static byte checkUtf8(byte[] bytes) {
        byte result = 0;
        int index = 0;
        int asciiCount = 0;
        while (index < bytes.length) {
            // For example, "A" followed by 0xC3 0xA9 is one ASCII byte and then a two-byte
            // sequence; asciiCount ends at 1, not 3, so the result is 1.
            if ((bytes[index] & 128) == 0) {
                asciiCount++;
                index++;
            } else if ((bytes[index] & 224) == 192) {
                if (hasContinuationBytes(bytes, index + 1, 1)) {
                    index += 2;
                } else {
                    result = 2;
                }
            } else if ((bytes[index] & 240) == 224) {
                if (hasContinuationBytes(bytes, index + 1, 2)) {
                    index += 3;
                } else {
                    result = 2;
                }
            } else if ((bytes[index] & 248) == 240) {
                if (hasContinuationBytes(bytes, index + 1, 3)) {
                    index += 4;
                } else {
                    result = 2;
                }
            } else if ((bytes[index] & 252) == 248) {
                if (hasContinuationBytes(bytes, index + 1, 4)) {
                    index += 5;
                } else {
                    result = 2;
                }
            } else if ((bytes[index] & 192) == 128) {
                index++;
            } else {
                result = 2;
            }
            if (result != 0) {
                return result;
            }
        }
        // Empty input keeps asciiCount equal to the length and returns 0.
        if (asciiCount != bytes.length) {
            result = 1;
        }
        return result;
    }

    /**
     * Checks that up to length bytes starting at index each have the 10xxxxxx form; it returns
     * true once the array end is reached.
     */
    private static boolean hasContinuationBytes(byte[] bytes, int index, int length) {
        int i = 0;
        while (i < length) {
            if (index + i >= bytes.length) {
                return true;
            }
            if ((bytes[index + i] & 192) != 128) {
                return false;
            }
            i++;
        }
        return true;
    }
}
