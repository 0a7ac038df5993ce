/*
 * Robolectric test of the two WeChat callback activities. For each one it resolves the class name
 * through the package manager, checks that the entry is exported, and loads the resolved class and
 * launches it. The launched activity must be finishing right after setup, and the pay callback
 * must also have set RESULT_CANCELED.
 */
package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackActivitiesTest {
    @Test
    public void callbacksResolveByNameStartAndFinishUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"com.cynelor.speech.wxapi.WXEntryActivity", "com.cynelor.speech.wxapi.WXPayEntryActivity"}) {
            Intent intent = new Intent().setClassName("com.cynelor.speech", name);
            // A null result means the manifest has no entry for that name.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            assertNotNull(name, info);
            assertTrue(info.activityInfo.exported);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(activity.isFinishing());
            // Only the pay callback sets a result, so the result code is checked for that one
            // alone.
            if (name.endsWith("PayEntryActivity")) {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            }
        }
    }
}
