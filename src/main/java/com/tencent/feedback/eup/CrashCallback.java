package com.tencent.feedback.eup;

/**
 * What the app does on a crash: saveState, currentProcessName and endProcess.
 */
public interface CrashCallback {

    void saveState();

    String currentProcessName();

    boolean endProcess();
}
