package com.valrotra.speech_tool;

import android.app.Activity;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class FileImportByFilePathModule extends UniModule {
    @UniJSMethod(uiThread = true)
    public void transFile(String params, final UniJSCallback uniJSCallback) {
        // Without an Activity context nothing runs and the callback is never invoked.
        if (this.mUniSDKInstance.getContext() instanceof Activity) {
            // Keep-alive lets the script get "open" now and "fail" or "success" later. It goes
            // before the upload, whose reply may come back on OkHttp's thread at once.
            uniJSCallback.invokeAndKeepAlive("open");
            try {
                JSONObject paramsJson = new JSONObject(params);
                // A missing path or memberId throws here, and the catch reports "fail".
                String filePath = paramsJson.getString("path");
                String memberId = paramsJson.getString("memberId");
                JSONObject body = new JSONObject();
                body.put("memberId", memberId);
                HttpUtils.doFile(Constants.REQUEST_URL + "/client/linesContentInfo/importContentApp", filePath, body.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        Log.i("1", exception.getMessage());
                        uniJSCallback.invokeAndKeepAlive("fail");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status lands here; only a 2xx reply means the import worked.
                        Log.i("2", response.toString());
                        response.close();
                        uniJSCallback.invokeAndKeepAlive(response.isSuccessful() ? "success" : "fail");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                uniJSCallback.invokeAndKeepAlive("fail");
            }
        }
    }
}
