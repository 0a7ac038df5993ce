package com.valrotra.speech_tool;

import java.io.File;
import java.util.Iterator;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous requests on one shared client; the callback runs on OkHttp's own threads.
 */
public class HttpUtils {
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final OkHttpClient client = new OkHttpClient();

    public static void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void doPost(String url, String json, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build()).enqueue(callback);
    }

    /**
     * Uploads the file as the multipart part "file", with each field of the JSON as a part of its
     * own.
     */
    public static void doFile(String url, String filePath, String json, Callback callback) throws JSONException {
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        JSONObject fields = new JSONObject(json);
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.addFormDataPart(key, fields.getString(key));
        }
        client.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(callback);
    }
}
