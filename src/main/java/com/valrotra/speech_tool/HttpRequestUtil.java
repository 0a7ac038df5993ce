package com.valrotra.speech_tool;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking requests, for callers that run on a thread of their own.
 */
public class HttpRequestUtil {
    /**
     * Posts params as JSON and returns the reply's body, or null when the server can't be reached.
     */
    public static String postRequest(String url, JSONObject params) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(HttpUtils.JSON, params.toString())).build();
        try (Response response = HttpUtils.client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
