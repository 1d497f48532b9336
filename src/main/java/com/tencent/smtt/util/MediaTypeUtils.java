/*
 * Decides whether a path names a video. It lowercases the path, takes its extension through
 * FileUtils and compares that against the fixed videoExtensions list. An empty path or an empty
 * extension gives false.
 */
package com.tencent.smtt.util;

import android.text.TextUtils;

import com.tencent.qqbrowsertv.util.StringUtils;

public final class MediaTypeUtils {
    private static String[] videoExtensions = new String[]{"mp4", "mkv", "avi", "asf", "f4v", "flv", "mpeg", "mpg", "mov", "m3u8", "rm", "rmvb", "ts", "webm", "wmv", "3gp", "3gpp", "ogv"};
    private static String[] audioExtensions = new String[]{"mp3", "wma", "ogg", "aac", "wav", "amr"};
    private static String[] imageExtensions = new String[]{"png", "jpg", "jpeg", "bmp", "gif", "x-icon", "webp"};

    /**
     * The extension is lowercased before comparison, so "CLIP.MKV" matches.
     */
    public static boolean isVideoFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String extName = FileUtils.getFileExtension(filePath.toLowerCase());
        if (StringUtils.isEmpty(extName)) {
            return false;
        }
        boolean matched = false;
        String[] extensions = videoExtensions;
        int length = extensions.length;
        // This linear scan stops at the first match. Because the path is already lowercased,
        // equalsIgnoreCase is a second guard, so "Movie.M3U8" matches "m3u8".
        for (int i = 0; i < length; i++) {
            if (extName.equalsIgnoreCase(extensions[i])) {
                matched = true;
                break;
            }
        }
        return matched;
    }
}
