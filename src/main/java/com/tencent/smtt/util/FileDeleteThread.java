/*
 * Deletes a single file on its own thread, so the caller does not wait for the removal.
 */
package com.tencent.smtt.util;

import java.io.File;

final class FileDeleteThread extends Thread {
    private final File file;

    FileDeleteThread(File file) {
        this.file = file;
    }

    @Override
    public final void run() {
        this.file.delete();
    }
}
