/*
 * Posts a flat parameter map as one JSON object to the JSDK server on a worker thread and reports
 * the answer on the main thread: success with the body of a 2xx answer, fail with what went wrong,
 * then complete.
 */
package com.zalsaro.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络请求
 */
public class JSDKHttpUtil {
    /**
     * Applied separately to connecting and to reading, so a request can take up to about 30 s
     * before it fails.
     */
    private static final int TIMEOUT = 15 * 1000;

    public interface HttpRequestCallback {
        void success(String response);

        void fail(String error);

        void complete();
    }

    /**
     * Returns at once. For each request the callback later gets either success or fail on the main
     * thread, then complete.
     */
    public static void basePostJson(final String url, final HashMap<String, String> params, final HttpRequestCallback callback) {
        // The handler is bound to the main looper rather than the caller's, so callers need not be
        // on the main thread themselves.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // Every value is sent as a JSON string, since the map only holds strings.
                    out.write(new JSONObject(params).toString().getBytes("utf-8"));
                    out.close();
                    // On a non-2xx answer the body is not read. The failure text becomes "HTTP "
                    // plus the code, for example "HTTP 500".
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        body = read(connection.getInputStream());
                    } else {
                        error = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, including a timeout, an unreachable host or a bad URL, is
                    // reported with the exception's text.
                    error = e.toString();
                }
                final String result = body;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null error decides between success and fail, since error is only set
                        // on failing paths.
                        if (failure == null) {
                            callback.success(result);
                        } else {
                            callback.fail(failure);
                        }
                        // Runs after either outcome, so cleanup such as closing a dialog belongs
                        // here.
                        callback.complete();
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Collects every chunk before decoding. Decoding once at the end keeps a multi-byte UTF-8
        // character that straddles two 4096-byte chunks intact.
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("utf-8");
    }
}
