package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the WeChat Pay callback activity of the uni-app runtime. The billing service is
 * not rebuilt: nothing is ever paid, so the activity answers unpaid (RESULT_CANCELED) and
 * finishes at once.
 */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
