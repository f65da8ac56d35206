/*
 * The SDK's HTTP transport. Each Hashtable in the request's list becomes one JSON object of the
 * array that is posted. The reply body, read in full, goes to handler.onResponse, and the caller
 * then calls fillResponse. Failures are logged, rethrown, and shown as a toast unless quiet is
 * set.
 */
package com.lorvetor.sdk.net;

import com.lorvetor.sdk.base.BaseRequest;
import com.lorvetor.sdk.util.ConfigReader;
import com.lorvetor.sdk.util.Logger;
import com.lorvetor.sdk.util.ToastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a request's command list as a JSON array (UTF-8) to its url and hands the reply body to
 * the handler. Any failure is thrown; unless quiet, it is also shown to the player.
 */
public class HttpClient {
    /**
     * Applied to the connect and the read separately, so one call can take up to about 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The non-quiet form: failures also show a toast.
     */
    public static void execute(BaseRequest req, ResponseHandler handler) throws Exception {
        execute(req, handler, false);
    }

    public static void execute(BaseRequest req, ResponseHandler handler, boolean quiet) throws Exception {
        try {
            JSONArray commands = new JSONArray();
            // Two entries in the list, such as a role report and a message query, are posted
            // together as [{...},{...}].
            for (Hashtable<String, Object> params : req.getRequestList()) {
                commands.put(new JSONObject(params));
            }
            handler.onResponse(post(req.getUrl(), commands.toString()));
        } catch (Exception e) {
            Logger.log("HttpClient.execute->" + e);
            if (!quiet) {
                ToastUtil.show("网络请求失败，请稍后再试.");
            }
            // Rethrown after the log and the toast, so the caller still sees the failure.
            throw e;
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an IOException and takes the same failure path as
            // a network error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            return ConfigReader.readStream(conn.getInputStream());
        } finally {
            // Runs after the body has been read or an error thrown, so the connection is released
            // on every path.
            conn.disconnect();
        }
    }
}
