/*
 * Parses INI-like text made of [channel] sections into a map from channel ID to UpdateInfo. A
 * bracketed line starts a new UpdateInfo named by the text inside the brackets. The upgradeURL and
 * md5 lines that follow fill it in, and the md5 line is what puts it into the map. Lines before
 * the first section are ignored, and any exception returns null.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.IDataParser;

import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

/**
 * 所有渠道升级模型
 */
public class FullVerParser implements IDataParser, Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3699187426614800804L;

    /**
     * 配置文件中每个段的升级路径参数
     */
    private static final String CONFIG_UPGRADEURL = "upgradeURL";

    /**
     * 配置文件中每个段的MD5
     */
    private static final String CONFIG_MD5 = "md5";

    /**
     * 返回以channelID为键的{@link UpdateInfo}表
     */
    @Override
    public HashMap<String, UpdateInfo> parseData(String str) {
        LineNumberReader lnr = new LineNumberReader(new StringReader(str));
        HashMap<String, UpdateInfo> hashMap = new HashMap<String, UpdateInfo>();

        String s = null;
        UpdateInfo updateInfo = null;
        try {
            while ((s = lnr.readLine()) != null) {
                // 去掉前后的"[]"
                if (s.startsWith("[") && s.endsWith("]")) {
                    updateInfo = new UpdateInfo();
                    // For example, [abc] yields channelID abc. A repeated channel ID replaces the
                    // earlier map entry.
                    updateInfo.channelID = s.substring(1, s.length() - 1);
                    continue;
                }
                if (updateInfo != null) {
                    // Only the key part is trimmed, so upgradeURL = x still matches. A line such
                    // as md5= splits to one element and yields an empty value.
                    String[] strings = s.split("=");
                    // 获取参数
                    if (CONFIG_UPGRADEURL.equals(strings[0].trim())) {
                        String urlpath = (strings != null && strings.length > 1) ? strings[1] : "";
                        updateInfo.url = urlpath;
                    } else if (CONFIG_MD5.equals(strings[0].trim())) {
                        String md5 = (strings != null && strings.length > 1) ? strings[1] : "";
                        updateInfo.md5 = md5;
                        // The map holds the same object, so a later upgradeURL line in this
                        // section still changes the stored url.
                        hashMap.put(updateInfo.channelID, updateInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return hashMap;
    }

}
