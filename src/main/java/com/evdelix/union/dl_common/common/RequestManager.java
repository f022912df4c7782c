/*
 * Each call copies the caller's params, adds the game and channel ids and the device fields, and
 * writes them as one form body from a new thread. The callback then gets onSuccess with the parsed
 * body for HTTP 200 and onFail otherwise, with code -1 when there is no usable status. serverUrl
 * reads the property on every request, so setting or clearing it takes effect on the next call.
 */
package com.evdelix.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs form-encoded params to the union server off the main thread and answers on the main
 * thread. The system property union.server (e.g. http://127.0.0.1:8765) replaces the scheme and
 * host of the address.
 */
public class RequestManager {
    private static final String SERVER_PROPERTY = "union.server";
    /**
     * Used for both connect and read, so a server that never answers ends in onFail with code -1
     * once a phase passes 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void request(final String url, Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        // Copied so the caller's map never gains the added keys. The common fields are put after
        // the caller's, so a caller key with the same name is overwritten.
        final Map<String, Object> allParams = new HashMap<String, Object>(params);
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        allParams.put("game_id", info.getGameId());
        allParams.put("channel_id", info.getChannelId());
        allParams.put("game_channel_id", info.getGameChannelId());
        // Empty until DeviceInfo.init has run, so such a request carries only the ids. Ids still
        // null because initSdk has not run are later dropped by formEncode.
        allParams.putAll(DeviceInfo.getInstance().getDeviceParams());

        // Created on the calling thread but bound to the main looper, so the answer arrives on the
        // main thread whichever thread called request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless getResponseCode returns a real status.
                int code = -1;
                String error = null;
                JSONObject result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // The encoded form is written as UTF-8 and the stream closed before the
                    // response code is asked for.
                    out.write(formEncode(allParams).getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // A non-200 reply is read from the error stream, which can be null; read then
                    // gives an empty string.
                    String body = read(code == 200 ? connection.getInputStream() : connection.getErrorStream());
                    // Only 200 counts as success; any other status, 201 included, goes to onFail
                    // with serverMessage's text.
                    if (code == 200) {
                        // A 200 body that is not a JSON object throws JSONException and becomes a
                        // -1 failure.
                        result = new JSONObject(body);
                    } else {
                        error = serverMessage(body);
                    }
                } catch (IOException | JSONException e) {
                    // Resets code even if a status was already read: a 200 with a non-JSON body
                    // reports -1, not 200.
                    code = -1;
                    error = e.getMessage();
                }
                LogUtil.d("RequestManager " + url + " -> " + (result != null ? result : code + " " + error));
                // Copied into finals so the main-thread runnable can capture them.
                final int failCode = code;
                final String failError = error;
                final JSONObject success = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // success is set only for a parsed 200 reply, so a null here always means
                        // onFail.
                        if (success != null) {
                            callback.onSuccess(success);
                        } else {
                            callback.onFail(failCode, failError);
                        }
                    }
                });
            }
        }).start();
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        // Raw path and query keep their percent-escapes as they are instead of decoding them.
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    // Null values are left out.
    private static String formEncode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every written pair but the first, so skipping a null first
            // entry never leaves a leading ampersand.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values become text through String.valueOf, so the int 12 is sent as 12 and a Boolean
            // as true or false.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads to the end in 4 KB chunks and closes the stream. The bytes are decoded as UTF-8
     * whatever charset the server declared.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    // The server's {"msg": ...}, or the body as it came.
    private static String serverMessage(String body) {
        // Example: a 400 body {"msg":"user_id is required"} gives user_id is required. JSON
        // without msg falls back to the whole body through optString's default.
        try {
            return new JSONObject(body).optString("msg", body);
        } catch (JSONException e) {
            return body;
        }
    }
}
