/*
 * Each doGetRequest call starts its own named thread. That thread opens the URL with ten-second
 * time-outs, reads the body and reduces the outcome to one code: the HTTP status, ERR_TIME_OUT, or
 * -1. Only a 2xx code reaches onRes with the body; every other code reaches onConnectError with
 * the exception text or the body. read turns a stream into UTF-8 text.
 */
package com.gensee.net;

import android.os.Handler;

import com.gensee.utils.GenseeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends HTTP GET requests on a worker thread. The answer goes to the StringRes on that thread, or
 * through the handler given at construction when there is one.
 */
public abstract class AbsHttpAction {
    /** errorType of a request that the site did not answer in time. */
    public static final int ERR_TIME_OUT = -2;
    private static final String TAG = "AbsHttpAction";
    /**
     * 10,000 ms, used for both the connect time-out and the read time-out.
     */
    private static final int TIMEOUT = 10 * 1000;
    private final Handler handler;

    public AbsHttpAction(Handler handler) {
        this.handler = handler;
    }

    public void doGetRequest(final String url, final StringRes res) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when opening or reading fails without a time-out, so a failure never
                // passes the 2xx check.
                int code = -1;
                String body = null;
                String err = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    try {
                        code = conn.getResponseCode();
                        // From status 400 up, the error stream is read instead; it can be null,
                        // and then the body is "" rather than null.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? "" : read(in);
                    } finally {
                        // Runs even when reading throws, and the IOException still reaches the
                        // catch below.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // For example, a read stalled past 10 s gives -2 to onConnectError, and a
                    // refused connection gives -1.
                    code = e instanceof SocketTimeoutException ? ERR_TIME_OUT : -1;
                    err = e.toString();
                    GenseeLog.w(TAG, "doGetRequest " + url + " " + err);
                }
                final int errorType = code;
                final String text = body;
                // After an exception, body stays null and the error text is passed on; after an
                // HTTP error status such as 404, the reply body is passed instead.
                final String msg = err != null ? err : text;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (errorType >= 200 && errorType < 300) {
                            res.onRes(text);
                        } else {
                            res.onConnectError(errorType, msg);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(answer);
                } else {
                    // With no handler, the callback runs on this worker thread, so it must not
                    // touch views.
                    answer.run();
                }
            }
        }, TAG).start();
    }

    /** The whole stream as UTF-8 text; closes the stream when it has read it. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoding only after the whole body is buffered keeps a multi-byte UTF-8 character that
        // is split across two reads intact.
        return out.toString("UTF-8");
    }
}
