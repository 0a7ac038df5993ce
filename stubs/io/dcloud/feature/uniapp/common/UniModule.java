package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime's module base class: the runtime creates the module and sets
 * mUniSDKInstance before it calls a @UniJSMethod method.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
