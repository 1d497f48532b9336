package com.tencent.qqbrowsertv;

/**
 * Browser settings, loaded by TvBrowser.run and saved by TvBrowser.saveSettings.
 */
public final class BrowserSettings {

    /**
     * User agents by userAgentType, in the order of R.array.user_agents: Android, iPad (the
     * default, also used by the app's own page and image requests), PC.
     */
    private static final String[] USER_AGENTS = {
            "Mozilla/5.0 (Linux; U; Android 4.1.2; zh-cn) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30",
            "Mozilla/5.0 (iPad; U; CPU OS 5_0 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3",
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.46 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/534.46"
    };

    public int userAgentType = 1;

    public boolean saveCookies = true;

    public boolean videoFullScreen = true;

    /**
     * The user agent of the chosen type, for web pages and, as VIDEO_UA, for video requests.
     */
    public final String getUserAgent() {
        return USER_AGENTS[userAgentType];
    }
}
