/*
 * Network helpers: one reports whether an active network is connected, the other fetches a URL
 * over HTTP and returns the whole body as text.
 */
package com.symevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** GETs scheme://host:port/path and returns the body as UTF-8 text. */
    public static String getString(String scheme, String host, int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(scheme, host, port, path).openConnection();
        try {
            // HttpURLConnection throws IOException here for an HTTP error status such as 404, so
            // only successful bodies are read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
