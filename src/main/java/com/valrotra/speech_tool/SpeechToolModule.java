package com.valrotra.speech_tool;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONObject;

public class SpeechToolModule extends UniModule {
    /**
     * Opens the teleprompter overlay with the page's {"memberId", "type", "linesId"}; the page's
     * callback later hears "pay" from the pay prompt.
     */
    @UniJSMethod(uiThread = true)
    public void openSpeechTool(String params, final UniJSCallback uniJSCallback) {
        try {
            new SpeechTool(this.mUniSDKInstance.getContext(), new JSONObject(params), uniJSCallback).onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
