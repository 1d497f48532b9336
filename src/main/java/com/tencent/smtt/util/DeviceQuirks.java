/*
 * Detects the running device once, when the class loads. The static block lowercases Build.MODEL
 * and sets the flag of the first model in a fixed match chain; the s5830 branch can set up to
 * three flags. It then probes for a smart bar. Callers read the public flags directly, while
 * getSdkVersion and getDeviceModelTag read Build on demand, and getSdkVersion caches the parsed
 * SDK level in cachedSdk.
 */
package com.tencent.smtt.util;

import android.os.Build;

public final class DeviceQuirks {
    public static boolean isWildfire = false;
    public static boolean isChacha = false;
    private static boolean isLoaded = false;
    private static boolean isChecked = false;
    public static boolean isM9 = false;
    public static boolean isZteN882e = false;
    public static boolean isGtI9000 = false;
    public static boolean isXt800 = false;
    public static boolean isS5360 = false;
    public static boolean isS5830 = false;
    public static boolean hasSmartBar = false;
    public static boolean isU2 = false;
    public static boolean isW719 = false;
    public static boolean isW619 = false;
    public static boolean isU8500 = false;
    public static boolean isVivo = false;
    public static boolean isGtS5830 = false;
    public static boolean isE15i = false;
    public static boolean isU20i = false;
    public static boolean isHtcHero = false;
    public static boolean isZteUV880 = false;
    public static boolean isW9913 = false;
    public static boolean isZteV889d = false;
    public static boolean isS5830i = false;
    public static boolean isC8500 = false;
    public static boolean isK860i = false;
    public static boolean isGtI9300 = false;
    /**
     * Reads the SDK level once at class load.
     */
    public static boolean isLegacySdk = (Integer.parseInt(Build.VERSION.SDK) < 4);
    private static int cachedSdk = -1;
    private static boolean isSet = false;
    private static boolean isReady = false;
    private static int count = 0;
    private static int index = 0;
    public static int defaultSdk = -1;
    private static int lastIndex = -1;
    private static boolean isPending = false;

    static {
        // The raw model is logged under the tag "DeviceUtils" before any matching, so the logs
        // show the name as the device reports it.
        Logger.log("DeviceUtils", Build.MODEL);
        // Only the first matching model in this chain sets a flag; some entries need an exact
        // name, others only a substring.
        String lowerCaseModel = Build.MODEL.trim().toLowerCase();
        if (lowerCaseModel.contains("wildfire")) {
            isWildfire = true;
        } else if (lowerCaseModel.contains("chacha")) {
            isChacha = true;
        } else if (lowerCaseModel.contains("e15i")) {
            isE15i = true;
        } else if (lowerCaseModel.contains("u20i")) {
            isU20i = true;
        } else if (lowerCaseModel.equals("m9")) {
            isM9 = true;
        } else if (lowerCaseModel.equals("htc hero")) {
            isHtcHero = true;
        } else if (lowerCaseModel.equals("zte-u v880")) {
            isZteUV880 = true;
        } else if (lowerCaseModel.contains("zte n882e")) {
            isZteN882e = true;
        } else if (lowerCaseModel.contains("gt-i9000")) {
            isGtI9000 = true;
        } else if (lowerCaseModel.contains("xt800")) {
            isXt800 = true;
        } else if (lowerCaseModel.contains("s5360")) {
            isS5360 = true;
        } else if (lowerCaseModel.contains("s5830")) {
            isS5830 = true;
            // isS5830i is only set together with isS5830.
            if (lowerCaseModel.contains("s5830i")) {
                isS5830i = true;
            }
            if (lowerCaseModel.contains("gt-s5830")) {
                isGtS5830 = true;
            }
        } else if (lowerCaseModel.contains("w9913")) {
            isW9913 = true;
        } else if (lowerCaseModel.equals("u2")) {
            isU2 = true;
        } else if (lowerCaseModel.contains("w719")) {
            isW719 = true;
        } else if (lowerCaseModel.equalsIgnoreCase("zte v889d")) {
            isZteV889d = true;
        } else if (lowerCaseModel.contains("w619")) {
            isW619 = true;
        } else if (lowerCaseModel.contains("c8500")) {
            isC8500 = true;
        } else if (lowerCaseModel.contains("u8500")) {
            isU8500 = true;
        } else if (lowerCaseModel.contains("vivo")) {
            isVivo = true;
        } else if (lowerCaseModel.contains("k860i")) {
            isK860i = true;
        } else if (lowerCaseModel.contains("gt-i9300")) {
            isGtI9300 = true;
        }
        // Runs after the model flags so that class loading sets every flag.
        hasSmartBar = detectSmartBar();
    }

    public static int getSdkVersion() {
        // -1 marks that the value has not been read yet.
        if (-1 == cachedSdk) {
            // Build.VERSION.SDK is a string, so after the first parse each later call is only a
            // field read.
            cachedSdk = Integer.parseInt(Build.VERSION.SDK);
        }
        return cachedSdk;
    }

    /**
     * Uses the raw Build.MODEL rather than a lowercased copy, so the letters keep their case.
     */
    public static String getDeviceModelTag() {
        // Strips spaces, '|', '/', '_' and '&' and pads both ends with a space, e.g. "HTC Hero"
        // becomes " HTCHero ".
        return " " + Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "") + " ";
    }

    private static boolean detectSmartBar() {
        // Class.forName and getMethod throw when the method is absent, and invoke(null) calls it
        // as a static method. Any exception, including one from unboxing a null result, leads to
        // the catch block.
        try {
            // Build.hasSmartBar exists only on some builds; when the reflective call fails, the
            // device name decides.
            return ((Boolean) Class.forName("android.os.Build").getMethod("hasSmartBar").invoke(null)).booleanValue();
        } catch (Exception e) {
            // Only "mx2" counts as having the bar in the fallback.
            if (Build.DEVICE.equalsIgnoreCase("mx2")) {
                return true;
            }
            // Apart from "mx2", every device name in the fallback yields false, including "mx" and
            // "m9".
            if (Build.DEVICE.equalsIgnoreCase("mx") || Build.DEVICE.equalsIgnoreCase("m9")) {
                return false;
            }
            return false;
        }
    }
}
