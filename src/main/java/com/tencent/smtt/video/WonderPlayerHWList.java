/*
 * Keeps two device-model lists, a white list and a black list, as text files in the player's cache
 * directory and tells whether the running device's Build.MODEL appears in either. Callers set the
 * remote URLs and then call downloadWhiteBlackList, whose download step fetches the white list
 * only when its file is missing or the remote URL differs from the URL last stored in the "video"
 * preferences. getBlackList applies the same rule to the black list. isInWhiteList and
 * isInBlackList then scan the saved files line by line.
 */
package com.tencent.smtt.video;

import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.downloader.SmttSyncDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class WonderPlayerHWList
{
    private static final String BLACK_LIST_FILE_NAME = "black_list.txt";
    /**
     * Lines whose trimmed text starts with this prefix are skipped as comments by checkInList,
     * which uses the same literal.
     */
    private static final String IGNORE_STRING = "###";
    private static final String TAG = "WonderPlayerHWList";
    private static final String WHITE_LIST_FILE_NAME = "white_list.txt";
    /**
     * Set once a download pass returns 0, so later downloadWhiteBlackList calls skip the network;
     * a failed pass leaves it false so the next call tries again.
     */
    private boolean loaded;
    private String localBlackUrl;
    /**
     * URL of the last successfully fetched white list, read from preferences once when the object
     * is built; setLocalWhiteUrl writes only the preference, so this field keeps the
     * construction-time value.
     */
    private String localWhiteUrl = WonderPlayerManager.getInstance().getSharedPreferences().getString("whiteUrl", "");
    /**
     * Empty until setRemoteBlackListUrl is called; an empty remote URL means no newer list is
     * offered.
     */
    private String remoteBlackUrl = "";
    private String remoteWhiteUrl = "";

    public WonderPlayerHWList()
    {
        this.loaded = false;
        this.localBlackUrl = WonderPlayerManager.getInstance().getSharedPreferences().getString("blackUrl", "");
        Logger.log("WonderPlayerHWList", "DownloadBlackWhiteListStaticServerStrategy localWhiteUrl=" + this.localWhiteUrl + "localBlackUrl=" + this.localBlackUrl);
    }

    // listType 0 checks the white list, anything else the black list
    private boolean checkInList(int listType)
    {
        // Returns true only when a non-comment line, trimmed, equals the trimmed model ignoring
        // case; a missing or unopenable file, an I/O error or no match all give false. Example:
        // the line "  ABC-100 " matches the model "abc-100".
        File file;
        if (listType == 0)
            file = new File(getWhiteListSavedPath());
        else
            file = new File(getBlackListSavedPath());
        Logger.log("WonderPlayerHWList", "checkInList file path:" + file.getAbsolutePath());
        if (!file.exists())
        {
            Logger.log("WonderPlayerHWList", "checkInList file not exist!!!!!!!!!!!");
            return false;
        }
        BufferedReader reader;
        try
        {
            reader = new BufferedReader(new FileReader(file));
        }
        catch (Exception e)
        {
            Logger.logException("WonderPlayerHWList", e);
            return false;
        }
        String model = Build.MODEL;
        Logger.log("WonderPlayerHWList", "myModel:" + model);
        try
        {
            String line = reader.readLine();
            while (line != null)
            {
                String trimmed = line.trim();
                if (trimmed.startsWith("###"))
                {
                    line = reader.readLine();
                    continue;
                }
                if (model.trim().equalsIgnoreCase(trimmed))
                {
                    Logger.log("WonderPlayerHWList", "find phoneModel return true!!");
                    return true;
                }
                line = reader.readLine();
            }
        }
        catch (IOException e)
        {
            Logger.logException("WonderPlayerHWList", e);
        }
        finally
        {
            // Runs on every exit, including the early return true, so the reader is closed; errors
            // from close are ignored.
            try
            {
                reader.close();
            }
            catch (Exception ignored)
            {
            }
        }
        return false;
    }

    private String getBlackListSavedPath()
    {
        return WonderPlayerManager.getInstance().getCachePath() + "/" + "black_list.txt";
    }

    private String getWhiteListSavedPath()
    {
        return WonderPlayerManager.getInstance().getCachePath() + "/" + "white_list.txt";
    }

    private void setLocalBlackUrl(String blackUrl)
    {
        SharedPreferences.Editor editor = WonderPlayerManager.getInstance().getSharedPreferences().edit();
        editor.putString("blackUrl", blackUrl);
        editor.commit();
    }

    private void setLocalWhiteUrl(String whiteUrl)
    {
        SharedPreferences.Editor editor = WonderPlayerManager.getInstance().getSharedPreferences().edit();
        editor.putString("whiteUrl", whiteUrl);
        editor.commit();
    }

    protected int download()
    {
        // Only the white list is fetched here, so its 0 or 1 code is the whole result.
        return getWhiteList() + 0;
    }

    public int downloadWhiteBlackList()
    {
        int i = 0;
        if (!this.loaded)
        {
            Logger.log("WonderPlayerHWList", "will download whiteblack list file");
            i = download();
            if (i == 0)
                this.loaded = true;
            else
                this.loaded = false;
        }
        return i;
    }

    protected int getBlackList()
    {
        int i = 0;
        boolean exists = new File(getBlackListSavedPath()).exists();
        // Fetch when no file is saved yet, or when a non-empty remote URL differs from the one
        // last stored. Example: file present, local "a", remote "" gives no fetch and a result of
        // 0.
        if ((!exists) || ((!this.remoteBlackUrl.equals("")) && (!this.remoteBlackUrl.equals(this.localBlackUrl))))
        {
            if ((this.remoteBlackUrl != null) && (!this.remoteBlackUrl.equals("")))
            {
                SmttSyncDownloader downloader = new SmttSyncDownloader(this.remoteBlackUrl);
                downloader.setFilePath(WonderPlayerManager.getInstance().getCachePath());
                downloader.setFileName("black_list.txt");
                if (downloader.download(5000, 20000, 1) == 0)
                {
                    Logger.log("WonderPlayerHWList", "WDP: download BlackList success.URL=" + this.remoteBlackUrl);
                    // Storing the URL makes the next call with the same remote URL skip the
                    // download.
                    setLocalBlackUrl(this.remoteBlackUrl);
                }
                else
                {
                    Logger.log("WonderPlayerHWList", "WDP: downlaod BlackList fail.URL=" + this.remoteBlackUrl);
                    // A failed fetch counts as an error only when there is no usable old list;
                    // with a saved file and a stored URL the old file is kept and 0 is returned.
                    if ((!exists) || (this.localBlackUrl.equals("")))
                        i = 1;
                }
            }
            else
            {
                // No saved file and no remote URL to fetch from.
                i = 1;
            }
        }
        return i;
    }

    protected int getWhiteList()
    {
        int i = 0;
        boolean exists = new File(getWhiteListSavedPath()).exists();
        Logger.log("WonderPlayerHWList", "remoteWhiteUrl=" + this.remoteWhiteUrl);
        Logger.log("WonderPlayerHWList", "localWhiteUrl=" + this.localWhiteUrl);
        Logger.log("WonderPlayerHWList", "getWhiteListSavedPath=" + getWhiteListSavedPath());
        // Same fetch rule as getBlackList; here the remote URL is handed to the downloader as it
        // stands.
        if ((!exists) || ((!this.remoteWhiteUrl.equals("")) && (!this.remoteWhiteUrl.equals(this.localWhiteUrl))))
        {
            SmttSyncDownloader downloader = new SmttSyncDownloader(this.remoteWhiteUrl);
            downloader.setFilePath(WonderPlayerManager.getInstance().getCachePath());
            downloader.setFileName("white_list.txt");
            if (downloader.download(5000, 20000, 1) == 0)
            {
                Logger.log("WonderPlayerHWList", "WDP: download WhiteList success.URL=" + this.remoteWhiteUrl);
                setLocalWhiteUrl(this.remoteWhiteUrl);
            }
            else
            {
                Logger.log("WonderPlayerHWList", "WDP: downlaod WhiteList fail.URL=" + this.remoteWhiteUrl);
                if ((!exists) || (this.localWhiteUrl.equals("")))
                    i = 1;
            }
        }
        return i;
    }

    public boolean isInBlackList()
    {
        return checkInList(1);
    }

    public boolean isInWhiteList()
    {
        return checkInList(0);
    }

    public void setRemoteBlackListUrl(String remoteBlackUrl)
    {
        this.remoteBlackUrl = remoteBlackUrl;
    }

    public void setRemoteWhiteListUrl(String remoteWhiteUrl)
    {
        this.remoteWhiteUrl = remoteWhiteUrl;
    }
}
