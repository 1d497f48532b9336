/*
 * Routes debug messages to logcat, to a file, or to both, depending on the static logLevel. File
 * lines are queued as Messages and appended by FileLogHandler to FileUtils.getLogFile.
 * logException reports where it was called from and prints the exception's stack trace.
 */
package com.tencent.smtt.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Logger {
    /**
     * 0 drops every message, 1 writes to logcat, 2 writes to the file, and 3 writes to both.
     */
    private static byte logLevel = 0;
    private static boolean enabled = true;
    private static FileLogHandler handler;

    static {
        // The handler is created only for levels above 1, which are the only levels whose path in
        // log reaches writeLine.
        if (logLevel > 1) {
            handler = new FileLogHandler();
        }
    }

    public static void log(String tag, String msg) {
        byte level = logLevel;
        // A null message is logged as "NULL MSG" rather than skipped.
        if (msg == null) {
            msg = "NULL MSG";
        }
        switch (level) {
            case (byte) 1:
                Log.d(tag, msg);
                return;
            case (byte) 2:
                writeLine(tag + "\t" + msg);
                return;
            case (byte) 3:
                Log.d(tag, msg);
                writeLine(tag + "\t" + msg);
                return;
            default:
                return;
        }
    }

    public static void logException(String tag, Throwable t) {
        if (t != null) {
            // Element 0 of a new Throwable's trace is logException itself, so element 1 is its
            // caller.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace.length > 1) {
                StringBuilder sb = new StringBuilder();
                sb.append("class : ").append(stackTrace[1].getClassName());
                sb.append("; line : ").append(stackTrace[1].getLineNumber());
                Log.d(tag, sb.toString());
            }
            t.printStackTrace();
        }
    }

    private static void writeLine(String str) {
        // The line travels in msg.obj, and handleMessage writes it later on the handler's Looper
        // thread.
        Message msg = handler.obtainMessage();
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread running the static
     * initializer.
     */
    private static final class FileLogHandler extends Handler {
        private boolean enabled = true;
        private File logFile;
        private FileOutputStream outputStream;

        FileLogHandler() {
            // If storage is not mounted, enabled stays false and every later message is ignored.
            this.enabled = FileUtils.isExternalStorageMounted();
            if (this.enabled) {
                try {
                    this.logFile = FileUtils.getLogFile();
                    if (!this.logFile.exists()) {
                        this.logFile.createNewFile();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        public final void handleMessage(Message message) {
            if (this.enabled) {
                try {
                    String content = (String) message.obj + "\n";
                    if (content != null) {
                        try {
                            byte[] bytes = content.getBytes();
                            // The stream is opened in append mode on the first message and reused
                            // for later ones; write errors are dropped silently.
                            if (this.outputStream == null) {
                                this.outputStream = new FileOutputStream(this.logFile, true);
                            }
                            this.outputStream.write(bytes, 0, bytes.length);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e2) {
                }
            }
        }
    }
}
