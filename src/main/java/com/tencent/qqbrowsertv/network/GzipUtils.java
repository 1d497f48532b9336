/*
 * Inflates a complete gzip byte array in memory, reading 2048-byte chunks into a growing output
 * buffer until the stream ends.
 */
package com.tencent.qqbrowsertv.network;

import android.util.Log;

import com.tencent.qqbrowsertv.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {
    public static byte[] decompress(byte[] bytes) {
        // A null array throws here, before the try, instead of returning null.
        return decompressBytes(bytes, bytes.length);
    }

    private static byte[] decompressBytes(byte[] bytes, int length) {
        byte[] ret = null;
        GZIPInputStream gis = null;

        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(bytes, 0, length));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];

            while (true) {
                int bytesReaded = gis.read(buffer, 0, buffer.length);
                // read returns -1 at end of stream; a 0-byte read also ends the loop.
                if (bytesReaded <= 0) {
                    ret = output.toByteArray();
                    break;
                }

                output.write(buffer, 0, bytesReaded);
            }
        } catch (Exception ex) {
            Log.e(GzipUtils.class.getName(), "Couldn't uncompress data.", ex);
        } finally {
            FileUtils.closeQuietly(gis);
        }

        return ret;
    }

    private GzipUtils() {
    }
}
