package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback into the page script; the runtime hands one in
 * with each call. invokeAndKeepAlive delivers a value and keeps the callback usable for more.
 */
public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
