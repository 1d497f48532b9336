package com.solletia.plugin.utils;

import com.solletia.player.utils.AppLog;
import com.solletia.plugin.core.api.HashConvertApi;

import java.net.URLEncoder;

public class HashConvertUtil {
    private static final String TAG = "ParseUtil";

    public HashConvertUtil() {

    }

    /** 
     * 将bdhd地址转为qvod，可直接用于播放
     */
    public static String bdhdToQvod(String bdhd) {
        AppLog.debug(TAG, "bdhdToQvod bdhd: " + bdhd);

        if ((bdhd != null) && (bdhd.startsWith("bdhd://"))) {
            String noNameHash = bdhd;
            // The deprecated single-argument encode uses the platform default charset.
            noNameHash = URLEncoder.encode(noNameHash);
            if ((noNameHash == null) || (noNameHash.equals(""))) {
                return null;
            }
            // 第一个转换
            String qvod = HashConvertApi.convertHash(noNameHash);

            AppLog.info(TAG, "转换1:" + qvod + " - hash:"
                    + bdhd + " - noNameHash:" + noNameHash);

            if (qvod == null) {
                return null;
            }
            // 第二个转换,将名字固定
            qvod = getQvodHash(bdhd, qvod);

            AppLog.info(TAG, "转换2:" + qvod);

            return qvod;
        } else {
            return null;
        }

    }

    private static String getQvodHash(String oldHash, String result) {
        String qvod = null;
        if ((oldHash != null) && (result != null)
                && (result.startsWith("qvod://"))) {
            String name = null;
            String[] array = oldHash.split("\\|");
            if (array.length >= 3) {
                name = array[2];
            }
            // If the input has fewer than three fields, the converted result is returned
            // unchanged.
            if (name != null) {
                StringBuilder builder = new StringBuilder();
                // The result needs at least two '|'-separated fields here.
                array = result.split("\\|");
                builder.append(array[0]).append("|");
                builder.append(array[1]).append("|");
                builder.append(name).append("|");
                qvod = builder.toString();
            } else {
                qvod = result;
            }
        }
        return qvod;
    }
}
