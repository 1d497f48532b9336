package com.tencent.qqbrowsertv;

/**
 * Build-time switches.
 */
public final class FeatureSwitch {

    /** Player errors pick their dialog by the error code the player reports. */
    public static boolean useErrorCodeMapping() {
        return true;
    }
}
