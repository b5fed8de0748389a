/*
 * Posts a JSON body of the form {key: item serialized by Gson} to url. It sets the JSON content
 * type, any caller headers and 15-second connect and read timeouts, then reads the whole answer as
 * UTF-8 text. Any exception is logged and yields null, and the connection is disconnected in every
 * case.
 */
package com.gardazo.xpos;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Posts a result as JSON and returns the answer body; null when the request fails. */
public class HttpUtil {

    public static String request(String url, String key, ItemBean item, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are applied after the JSON content type, so a Content-Type
                    // entry in headers replaces it.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            // Example: key "result" and an item that Gson writes as {"a":1} send
            // {"result":{"a":1}}.
            out.write(("{\"" + key + "\":" + new Gson().toJson(item) + "}").getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for error status codes (400 and up), so those also end
            // in null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            PosLog.logError("request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
