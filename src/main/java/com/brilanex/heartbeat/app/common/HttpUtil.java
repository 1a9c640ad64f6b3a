/*
 * Performs a GET on a new background thread for each call. It posts the outcome through a Handler
 * bound to the main Looper, so the listener's onFinish or onError runs on the UI thread.
 */
package com.brilanex.heartbeat.app.common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程里GET一个网址，结果在主线程交给listener
 */
public class HttpUtil {
    public static void sendHttpRequest(final String address, final HttpCallBackListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting and reading each time out after 8 seconds, and a timeout reaches
                    // the listener through onError.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // HttpURLConnection throws here for status 400 and above, so error responses
                    // go to onError instead of onFinish.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    final String response = out.toString("UTF-8");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    // Runs after the result has been posted, releasing the connection on both
                    // paths.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
