/*
 * Each registered task is processed on TaskQueue's single thread: the task builds its request, the
 * encoded package is POSTed, the bytes sent and received are added to UsageTracker, and a 200
 * reply is decoded and passed to every response handler before the task gets the result through
 * onFinish. The URL is volatile so it can be set from another thread, and the handlers sit in a
 * copy-on-write list so they can be added while an upload is running.
 */
package com.tencent.feedback.upload;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.codec.JceInputStream;
import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.UsageTracker;

import payload.RequestPackage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each task's encoded RequestPackage by HTTP POST to the upload address and hands the
 * reply package to the response handlers. Without an address nothing is sent and the task is told
 * that its upload was not handled.
 */
public final class UploadHandler extends TaskQueue {

    private final Context context;

    /**
     * Null until setUrl; process reads it for each task, so a task already queued uses an address
     * that was set after it was queued.
     */
    private volatile String url = null;

    private final List<ResponseHandler> handlers = new CopyOnWriteArrayList<ResponseHandler>();

    UploadHandler(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addResponseHandler(ResponseHandler handler) {
        handlers.add(handler);
    }

    public void registerUploader(RequestTask task) {
        submit(task);
    }

    @Override
    protected void process(RequestTask task) {
        boolean handled = false;
        try {
            RequestPackage request = task.buildRequest();
            // A null request means nothing to send: both branches are skipped and the task still
            // gets onFinish(false).
            if (request != null && TextUtils.isEmpty(url)) {
                Logger.warn("rqdp{  no upload address}");
            } else if (request != null) {
                handled = post(request.encode());
            }
        } catch (Throwable e) {
            // Exceptions from buildRequest, the connection, decoding or a response handler end up
            // here and leave handled false.
            Logger.error("rqdp{  upload error} %s", e.toString());
        }
        // Reached after every outcome, since the catch above takes any Throwable, so each task
        // gets onFinish exactly once.
        task.onFinish(handled);
    }

    /**
     * True when the server answered with a reply package.
     */
    private boolean post(byte[] body) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        int code;
        byte[] reply;
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            code = conn.getResponseCode();
            // On a non-200 status the body comes from the error stream, which can be null; readAll
            // then returns an empty array, so reply is never null.
            reply = readAll(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
        } finally {
            conn.disconnect();
        }
        // Usage is counted before the status check, so failed statuses count too; an exception
        // earlier in post skips the count.
        UsageTracker.addUsage(context, body.length, reply.length);
        if (code != HttpURLConnection.HTTP_OK) {
            Logger.warn("rqdp{  upload failed} %d", code);
            return false;
        }
        RequestPackage response = new RequestPackage();
        response.readFrom(new JceInputStream(reply));
        for (ResponseHandler handler : handlers) {
            // Handlers receive the command id and body from the reply, not from the request, and
            // isSuccess is always true from this path.
            handler.onResponse(response.cmdId, response.body, true);
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop; 0 also stops it, and
            // a 4096-byte buffer only gets 0 at the end.
            for (int n; (n = in.read(buf)) > 0;) {
                bos.write(buf, 0, n);
            }
            in.close();
        }
        return bos.toByteArray();
    }
}
