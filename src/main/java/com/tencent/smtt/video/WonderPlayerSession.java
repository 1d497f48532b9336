/*
 * Drives one video playback preparation and reports its outcome through the session listener.
 * prepare finds the real URL and video type, lets MediaPlayerSelector pick a player, and for the
 * WonderPlayer and QVOD players initializes the shared backend, sets the decode type and calls
 * loadSo. loadSo either loads native libraries or asks the listener to download them. Results
 * reach the listener as the integer codes declared here through onPrepareFinished, unless
 * setCancel(true) was called. The backend is assigned only in prepare, so the methods that use it
 * need a prepare that chose WonderPlayer or QVOD first.
 */
package com.tencent.smtt.video;

import com.tencent.smtt.util.Logger;

import java.util.Map;

public class WonderPlayerSession
{
    /**
     * Codes passed to onPrepareFinished; prepare itself sends 0, 2, 8 and 9, and loadSo and
     * loadLastSo forward whatever the backend's load call returns.
     */
    public static final int CPU_SUPPORT_ERROR = 3;
    public static final int DETECTOR_VIDEO_TYPE_NETWORK_ERROR = 9;
    public static final int DOWNLOAD_BACKEND_INFO_ERROR = 8;
    public static final int DOWNLOAD_BACKEND_VERSION_ERROR = 4;
    public static final int DOWNLOAD_SO_ERROR = 1;
    public static final int DOWNLOAD_SO_ERROR_NOT_SUPPORT = 16;
    public static final int DOWNLOAD_SO_ERROR_NO_NEED = 15;
    public static final int DOWNLOAD_SO_ERROR_USER_STOP = 12;
    public static final int DOWNLOAD_SO_NETWORK_ERROR = 7;
    public static final int DOWNLOAD_URL_ERROR = 2;
    public static final int DOWNLOAD_WHITE_BLACK_LIST_ERROR = 5;
    public static final int GET_BACKEND_INFO_NETWORK_ERROR = 10;
    public static final int NO_NETWORK_CONNECTION = 6;
    public static final int PREPARED_OK = 0;
    private static final String TAG = "WonderPlayerSession";
    private DecodeTypeSelector decodeTypeSelector;
    /**
     * Only gates notifyError; it does not stop detection, backend init or a load already under
     * way.
     */
    private boolean isCancel;
    private MediaPlayerSelector mediaPlayerSelector;
    /**
     * Request headers from prepare, which reads the "VIDEO_UA" entry from this map, so a null map
     * there throws.
     */
    private Map mHeaders = null;
    /**
     * Set only when detection succeeds; otherwise it keeps its earlier value.
     */
    private String realVideoUrl;
    private IWonderPlayerSessionListener sessionListener;
    private int startPosition = 0;
    private IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.UNKNOW;
    private String videoUrl;
    private IWonderPlayerBackend wonderPlayerBackend;

    public WonderPlayerSession()
    {
        this.mediaPlayerSelector = new MediaPlayerSelector();
        this.decodeTypeSelector = new DecodeTypeSelector(0);
    }

    public boolean canPlay()
    {
        return this.wonderPlayerBackend.canPlay();
    }

    public boolean canSwitchToWonderPlayerSW()
    {
        // True only when both selectors allow WonderPlayer with software decoding.
        return (this.mediaPlayerSelector.support(IMediaPlayer.PlayerType.WONDER_PLAYER)) && (this.decodeTypeSelector.support(IMediaPlayer.DecodeType.SOFTWARE));
    }

    public boolean forceUpdateLibs()
    {
        return this.wonderPlayerBackend.forceUpdateLibs();
    }

    public IMediaPlayer.DecodeType getAudioDecodeType()
    {
        // Audio follows the video decode type.
        return getVideoDecodeType();
    }

    public int getBlackWhiteType()
    {
        // Numeric value of the current decode type.
        return getVideoDecodeType().value();
    }

    public Map getHeaders()
    {
        return this.mHeaders;
    }

    public IMediaPlayer.PlayerType getPlayerType()
    {
        return this.mediaPlayerSelector.getPlayerType();
    }

    public String getRealVideoUrl()
    {
        return this.realVideoUrl;
    }

    public int getStartPosition()
    {
        return this.startPosition;
    }

    public IMediaPlayer.VideoType getVideoType()
    {
        return this.videoType;
    }

    public IMediaPlayer.DecodeType getVideoDecodeType()
    {
        return this.decodeTypeSelector.getDecodeType();
    }

    public String getVideoUrl()
    {
        return this.videoUrl;
    }

    public boolean ifResetTimeoutKillSelf()
    {
        return WonderPlayerManager.getInstance().ifResetTimeoutKillSelf();
    }

    public boolean isCancel()
    {
        return this.isCancel;
    }

    public void loadLastSo()
    {
        // Loads the libraries for the current player and decode type without asking whether a
        // download is needed. For WonderPlayer, HARDWARE loads the hardware set and any other
        // decode type the software set; a system player gets no load and no callback.
        IMediaPlayer.DecodeType decodeType = getVideoDecodeType();
        int i;
        if (getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER)
        {
            if (decodeType == IMediaPlayer.DecodeType.HARDWARE)
            {
                i = this.wonderPlayerBackend.loadHwLibs();
                Logger.log("WonderPlayerSession", "loadLastSo 1 callback type= " + i);
                notifyError(i);
            }
            else
            {
                i = this.wonderPlayerBackend.loadSwLibs();
                Logger.log("WonderPlayerSession", "loadLastSo 2 callback type= " + i);
                notifyError(i);
            }
        }
        else if (getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER)
        {
            i = this.wonderPlayerBackend.loadQVODLibs();
            Logger.log("WonderPlayerSession", "loadLastSo 3 callback type= " + i);
            notifyError(i);
        }
    }

    public void loadSo()
    {
        IMediaPlayer.DecodeType decodeType = getVideoDecodeType();
        // 0 means the libraries are already present; any other value is taken as the download size
        // and forwarded to onRequestDownloadSo.
        int i = this.wonderPlayerBackend.needDownloadLibs(decodeType);
        if (i == 0)
        {
            Logger.log("WonderPlayerSession", "WDP: need NOT download so");
            if (getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER)
            {
                if (decodeType == IMediaPlayer.DecodeType.HARDWARE)
                {
                    int k = this.wonderPlayerBackend.loadHwLibs();
                    Logger.log("WonderPlayerSession", "WDP: load HW so, return " + k);
                    notifyError(k);
                    return;
                }
                int j = this.wonderPlayerBackend.loadSwLibs();
                Logger.log("WonderPlayerSession", "WDP: load SW so, return " + j);
                notifyError(j);
                return;
            }
            // With no download needed and a player other than WonderPlayer or QVOD, nothing is
            // loaded and no callback is sent.
            if (getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER)
            {
                int m = this.wonderPlayerBackend.loadQVODLibs();
                Logger.log("WonderPlayerSession", "WDP: load QVOD so, return " + m);
                notifyError(m);
                return;
            }
        }
        else
        {
            Logger.log("WonderPlayerSession", "WDP: will download so, size=" + i);
            // Without a listener the request is dropped and nothing else happens.
            if (this.sessionListener != null)
                this.sessionListener.onRequestDownloadSo(0, i);
        }
    }

    private void notifyError(int code)
    {
        // Used for success (0) as well as for errors; suppressed when there is no listener or the
        // session is cancelled.
        if ((this.sessionListener != null) && (!this.isCancel))
            this.sessionListener.onPrepareFinished(code);
    }

    public void prepare(IWonderPlayerSessionListener sessionListener, String videoUrl, int startPosition, boolean forceWonderPlayerSoftware, Map mHeaders)
    {
        this.sessionListener = sessionListener;
        this.mHeaders = mHeaders;
        this.videoUrl = videoUrl;
        this.startPosition = startPosition;
        // The forced player and decode type are applied before detection and before the player
        // choice below.
        if (forceWonderPlayerSoftware)
        {
            this.mediaPlayerSelector.forcePlayerType(IMediaPlayer.PlayerType.WONDER_PLAYER);
            this.decodeTypeSelector.forceDecodeType(IMediaPlayer.DecodeType.SOFTWARE);
        }
        Logger.log("WonderPlayerSession", "WDP: before VideoTypeDetector, UA = [" + (String)this.mHeaders.get("VIDEO_UA") + "], original URL = [" + videoUrl + "]");
        VideoTypeDetector detector = new VideoTypeDetector(videoUrl, (String)this.mHeaders.get("VIDEO_UA"));
        int i = VideoTypeDetector.detect(detector);
        // Detector result 0 fills in the type and real URL; 1 and 2 end preparation with codes 9
        // and 2; any other value carries on with the video type and real URL unchanged.
        if (i == 0)
        {
            this.videoType = detector.getVideoType();
            this.mediaPlayerSelector.setVideoType(this.videoType);
            this.realVideoUrl = detector.getRealURL();
            Logger.log("WonderPlayerSession", "WDP: VideoTypeDetector OK, real URL = [" + this.realVideoUrl + "], videoType=" + this.videoType);
        }
        else if (i == 1)
        {
            Logger.log("WonderPlayerSession", "WDP: VideoTypeDetector return DETECTOR_VIDEO_TYPE_NETWORK_ERROR");
            notifyError(9);
            return;
        }
        else if (i == 2)
        {
            Logger.log("WonderPlayerSession", "WDP: VideoTypeDetector return VIDEO_SOURCE_ERROR");
            notifyError(2);
            return;
        }
        // Throws if the manager has no context; the native init library is loaded here on first
        // use.
        WonderPlayerManager.getInstance().init();
        Logger.log("WonderPlayerSession", "WDP: WonderPlayerManager inited");
        // The system player needs no native libraries, so preparation is reported finished at once
        // with code 0.
        if (getPlayerType() == IMediaPlayer.PlayerType.SYSTEM_PLAYER)
        {
            Logger.log("WonderPlayerSession", "WDP: at last, choice SystemMediaPlayer");
            notifyError(0);
            return;
        }
        if (getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER)
        {
            Logger.log("WonderPlayerSession", "WDP: at last, choice WonderPlayer");
            Logger.log("WonderPlayerSession", "after do check video so");
            this.wonderPlayerBackend = WonderPlayerManager.getInstance().getWonderPlayerBackend();
            int k = this.wonderPlayerBackend.init(0);
            if (k != 0)
            {
                Logger.log("WonderPlayerSession", "WDP: wonderPlayerBackend init failed");
                notifyError(8);
                return;
            }
            Logger.log("WonderPlayerSession", "after wonderplayerbackend init, will load so");
            // The decode type comes from the backend only after its init has succeeded.
            this.decodeTypeSelector.setRemoteDecodeType(this.wonderPlayerBackend.getDecodeType());
            loadSo();
            return;
        }
        if (getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER)
        {
            this.wonderPlayerBackend = WonderPlayerManager.getInstance().getWonderPlayerBackend();
            int j = this.wonderPlayerBackend.init(0);
            if (j != 0)
            {
                Logger.log("WonderPlayerSession", "WDP: wonderPlayerBackend init failed");
                notifyError(8);
                return;
            }
            Logger.log("WonderPlayerSession", "after wonderplayerbackend init, will load so");
            // QVOD uses its own fixed decode type instead of the backend's.
            this.decodeTypeSelector.setRemoteDecodeType(IMediaPlayer.DecodeType.QVOD);
            loadSo();
            return;
        }
        // No callback is sent in this case.
        Logger.log("WonderPlayerSession", "playertype is unknow!!!!!");
    }

    public void realDownloadLibs(IDownloadLibsListener listener)
    {
        // Needs a backend from prepare; the listener is attached before realLoadLibs is called.
        this.wonderPlayerBackend.setDownloadLibslistener(listener);
        this.wonderPlayerBackend.realLoadLibs();
    }

    public void setCancel(boolean isCancel)
    {
        this.isCancel = isCancel;
    }

    public boolean showDebugInfoOnUI()
    {
        return WonderPlayerManager.getInstance().showDebugInfoOnUI();
    }

    public void stopDownloadLibs()
    {
        // Does nothing when prepare has not assigned a backend.
        if (this.wonderPlayerBackend != null)
            this.wonderPlayerBackend.stopDownloadLibs();
    }
}
