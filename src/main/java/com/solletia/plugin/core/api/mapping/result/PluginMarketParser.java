/*
 * Parses [channel-and-arch] sections into a map of UpdatePluginInfo keyed by the bracket text. It
 * works like FullVerParser, with an extra versionCode line that is read as an integer. The md5
 * line puts the current entry into the map. Any exception prints its trace and returns null.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.IDataParser;

import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

public class PluginMarketParser implements IDataParser, Serializable {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -4166605245959270579L;
  
  private static final String CONFIG_VERSIONCODE = "versionCode";

  /**
   * 配置文件中每个段的升级路径参数
   */
  private static final String CONFIG_UPGRADEURL = "upgradeURL";

  /**
   * 配置文件中每个段的MD5
   */
  private static final String CONFIG_MD5 = "md5";

  /**
   * 返回以channelAndArch为键的{@link UpdatePluginInfo}表
   */
  @Override
  public HashMap<String, UpdatePluginInfo> parseData(String str) {
    LineNumberReader lnr = new LineNumberReader(new StringReader(str));
    HashMap<String, UpdatePluginInfo> hashMap = new HashMap<String, UpdatePluginInfo>();
    
    String s = null;
    UpdatePluginInfo updateInfo = null;
    try {
      while ((s = lnr.readLine()) != null) {
        // 去掉前后的"[]"
        if (s.startsWith("[") && s.endsWith("]")) {
          updateInfo = new UpdatePluginInfo();
          updateInfo.channelAndArch = s.substring(1, s.length() - 1);
          continue;
        }
        if (updateInfo != null)
        {
          String[] strings = s.split("=");
          // 获取参数
          if (CONFIG_VERSIONCODE.equals(strings[0].trim()))
          {
            String versionCode = (strings != null && strings.length > 1) ? strings[1] : "";
            // Integer.parseInt throws on an empty or non-numeric value, such as versionCode= or
            // versionCode=abc, and the catch then turns the whole result into null.
            updateInfo.versionCode = Integer.parseInt(versionCode);
          }
          else if (CONFIG_UPGRADEURL.equals(strings[0].trim()))
          {
            String urlpath = (strings != null && strings.length > 1) ? strings[1] : "";
            updateInfo.url = urlpath;
          }
          else if (CONFIG_MD5.equals(strings[0].trim()))
          {
            String md5 = (strings != null && strings.length > 1) ? strings[1] : "";
            updateInfo.md5 = md5;
            // The stored object is shared, so lines after md5 in the same section still update it.
            // A section with no md5 line is left out of the map.
            hashMap.put(updateInfo.channelAndArch, updateInfo);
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
