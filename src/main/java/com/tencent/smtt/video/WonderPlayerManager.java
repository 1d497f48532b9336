/*
 * Process-wide singleton that holds the application context and the video player's shared state:
 * the "video" preferences, the library cache path, the current page's cookie, title and URL, the
 * latest update parameters and a lazily built backend. setContext must be called first, because
 * init, getSharedPreferences and getCachePath all go through the stored context. Update parameters
 * are persisted on set only when their result code is 0, and restored from preferences on read
 * when the held result code is 2. Decode-type settings are kept as enum names in the same
 * preferences.
 */
package com.tencent.smtt.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.smtt.util.Logger;

public class WonderPlayerManager
{
    public static final String BACKEND_FILE_NAME = "backend_version_2.4.1.txt";
    /**
     * Read from the JVM system property of the same key when set; the default string is used
     * otherwise.
     */
    public static final String BACKEND_URL = System.getProperty("player.backend.url", "http://backend.example/upfile/backend_version_2.4.1.txt");
    public static final String HW_WHITE_LIST_WEB_URL = System.getProperty("player.hw.whitelist.url", "http://whitelist.example:8090/unlimit/000so/whitelist_test.txt");
    private static final String TAG = "WonderPlayerManager";
    /**
     * Constant; ifResetTimeoutKillSelf returns the literal false rather than reading this field.
     */
    public static final boolean resetTimeoutKillSelf = false;
    public static final boolean showDebugInfoOnUI = true;
    public static final boolean usingTestBackend = true;
    private Context context;
    private String mCookie = "";
    private String mPageTitle = "";
    private String mWebURL = "";
    private boolean inited = false;

    private WonderPlayerUpdateParams updateParams = null;
    private IWonderPlayerBackend wonderPlayerBackend = null;

    private WonderPlayerManager()
    {
    }

    public static WonderPlayerManager getInstance()
    {
        return instance;
    }

    private void getLastUpdateParams()
    {
        // Only a held result code of 2 triggers the restore, and every field, the result code
        // included, is overwritten. Example: params saved earlier with code 0, new params set with
        // code 2; getUpdateParams then returns the held object filled with the saved values and
        // code 0. With nothing saved, the defaults 0 and "" are used.
        if (this.updateParams != null && this.updateParams.getResultCode() == 2)
        {
            SharedPreferences sharedPreferences = getSharedPreferences();
            this.updateParams.setUpdateType(sharedPreferences.getInt("update_type_last", 0));
            this.updateParams.setDecodeType(sharedPreferences.getInt("decode_type_last", 0));
            this.updateParams.setSoVersionCode(sharedPreferences.getInt("so_version_code_last", 0));
            this.updateParams.setResultCode(sharedPreferences.getInt("result_code_last", 0));
            this.updateParams.setLinkByCpu(sharedPreferences.getString("link_by_cpu_last", ""));
            this.updateParams.setLinkByOS(sharedPreferences.getString("link_by_os_last", ""));
            this.updateParams.setLinkSizeByCpu(sharedPreferences.getInt("link_size_by_cpu_last", 0));
            this.updateParams.setLinkSizeByOS(sharedPreferences.getInt("link_size_by_os_last", 0));
            this.updateParams.setTipText(sharedPreferences.getString("tip_text_last", ""));
        }
    }

    private void saveLastUpdateParams(WonderPlayerUpdateParams params)
    {
        // Only result code 0 is persisted, together with the current time under "update_time";
        // other codes leave the earlier saved set in place.
        if (params.getResultCode() == 0)
        {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt("update_type_last", params.getUpdateType());
            editor.putInt("decode_type_last", params.getDecodeType());
            editor.putInt("so_version_code_last", params.getSoVersionCode());
            editor.putInt("result_code_last", params.getResultCode());
            editor.putString("link_by_cpu_last", params.getLinkByCpu());
            editor.putString("link_by_os_last", params.getLinkByOS());
            editor.putInt("link_size_by_cpu_last", params.getLinkSizeByCpu());
            editor.putInt("link_size_by_os_last", params.getLinkSizeByOS());
            editor.putString("tip_text_last", params.getTipText());
            editor.putLong("update_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    public String GetCookie()
    {
        return this.mCookie;
    }

    public void SetCookie(String mCookie)
    {
        this.mCookie = mCookie;
    }

    public String getCachePath()
    {
        // The "lib" directory beside the app's cache directory, with a trailing slash; with no
        // context set this call throws.
        return this.context.getCacheDir().getParentFile().getAbsolutePath() + "/" + "lib" + "/";
    }

    public Context getContext()
    {
        return this.context;
    }

    public String getPageTitle()
    {
        return this.mPageTitle;
    }

    public SharedPreferences getSharedPreferences()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return this.context.getSharedPreferences("video", 0);
    }

    public WonderPlayerUpdateParams getUpdateParams()
    {
        // Changes the held object in place before returning it, so callers see any restored
        // values.
        getLastUpdateParams();
        return this.updateParams;
    }

    public String getWebURL()
    {
        return this.mWebURL;
    }

    public IWonderPlayerBackend getWonderPlayerBackend()
    {
        // Built on the first request and reused on every later one.
        if (this.wonderPlayerBackend == null)
            this.wonderPlayerBackend = new WonderPlayerBackend_Test();
        return this.wonderPlayerBackend;
    }

    public int init()
    {
        if (this.context == null)
            throw new RuntimeException("Please set context!!");
        // The native library is loaded at most once per manager; later calls only return 0.
        if (!this.inited)
        {
            System.loadLibrary("wonderplayer_init");
            this.inited = true;
        }
        return 0;
    }

    public IMediaPlayer.DecodeType getVideoDecodeTypeSetting()
    {
        // Stored as the enum constant's name, defaulting to UNKNOW's name; valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        return IMediaPlayer.DecodeType.valueOf(getSharedPreferences().getString("videoDecodeType", "" + IMediaPlayer.DecodeType.UNKNOW));
    }

    public void setVideoDecodeTypeSetting(IMediaPlayer.DecodeType type)
    {
        Logger.log("WonderPlayerManager", "setVideoDecodeTypeSetting videoType=" + type);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("videoDecodeType", type.toString());
        editor.commit();
    }

    public IMediaPlayer.DecodeType getAudioDecodeTypeSetting()
    {
        return IMediaPlayer.DecodeType.valueOf(getSharedPreferences().getString("audioDecodeType", "" + IMediaPlayer.DecodeType.UNKNOW));
    }

    public void setAudioDecodeTypeSetting(IMediaPlayer.DecodeType type)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("audioDecodeType", type.toString());
        editor.commit();
    }

    public boolean ifResetTimeoutKillSelf()
    {
        return false;
    }

    public boolean showDebugInfoOnUI()
    {
        return true;
    }

    public void setContext(Context context)
    {
        // Only the first context is kept, converted to its application context; later calls are
        // ignored.
        if (this.context == null)
            this.context = context.getApplicationContext();
    }

    public void setPageTitle(String mPageTitle)
    {
        this.mPageTitle = mPageTitle;
    }

    public void setUpdateParams(WonderPlayerUpdateParams updateParams)
    {
        // Saves first so the preferences hold this set when its code is 0; the reference is kept
        // whatever the code.
        saveLastUpdateParams(updateParams);
        this.updateParams = updateParams;
    }

    public void setWebURL(String mWebURL)
    {
        this.mWebURL = mWebURL;
    }

    /**
     * Created during class initialization, after the static fields above it, so getInstance needs
     * no locking.
     */
    private static final WonderPlayerManager instance = new WonderPlayerManager();
}
