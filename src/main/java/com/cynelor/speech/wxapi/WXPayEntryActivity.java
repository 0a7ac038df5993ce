/*
 * Empty activity; WeChat payment callback handling comes entirely from its base class.
 */
package com.cynelor.speech.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
