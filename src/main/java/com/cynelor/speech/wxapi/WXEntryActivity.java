/*
 * Empty activity; WeChat sign-in callback handling comes entirely from its base class.
 */
package com.cynelor.speech.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
