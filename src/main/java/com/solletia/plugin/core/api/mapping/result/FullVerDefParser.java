/*
 * Reads properties-style text into one UpdateInfo for the default channel. channelID is always the
 * fixed default, and url and md5 come from the upgradeURL and md5 keys. A missing key leaves its
 * field null. Any exception prints its trace and returns null.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.IDataParser;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * 默认渠道升级模型
 */
public class FullVerDefParser implements IDataParser, Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -2145827833350587076L;

    /**
     * 配置文件中每个段的升级路径参数
     */
    private static final String CONFIG_UPGRADEURL = "upgradeURL";

    /**
     * 配置文件中每个段的MD5
     */
    private static final String CONFIG_MD5 = "md5";

    /**
     * 默认channelID
     */
    private static final String DEFAULT_CHANNEL_ID = "kbgw00001";

    /**
     * 返回含有全量更新路径的{@link UpdateInfo}对象
     */
    @Override
    public UpdateInfo parseData(String str) {
        UpdateInfo updateInfo = new UpdateInfo();

        try {
            // Properties.load applies the usual key=value syntax, so spaces around the separator
            // and comment lines starting with # are accepted.
            ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes());
            Properties p = new Properties();
            p.load(bis);

            updateInfo.channelID = DEFAULT_CHANNEL_ID;

            // 获取参数
            updateInfo.url = p.getProperty(CONFIG_UPGRADEURL);

            updateInfo.md5 = p.getProperty(CONFIG_MD5);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return updateInfo;
    }

}
