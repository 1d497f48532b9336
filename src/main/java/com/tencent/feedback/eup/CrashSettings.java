package com.tencent.feedback.eup;

/**
 * Settings of the crash report; the defaults hold.
 */
public final class CrashSettings {

    public CrashSettings() {
    }
}
