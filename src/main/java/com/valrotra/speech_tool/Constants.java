/*
 * Holds the shared base URL that endpoint paths are appended to.
 */
package com.valrotra.speech_tool;

public class Constants {
    public static String REQUEST_URL = "https://api.speech-tool.example/speech-client-uat-api";
}
