/*
 * Robolectric tests for opening and closing the overlay. They cover which content endpoint a type
 * reads from, how saved member settings or their fallbacks style the text, the pay prompt a
 * non-member gets, and how closing posts the try count back to the server. Tests seed the server's
 * member records, templates, tutorials and lines, then open the overlay and read its views or the
 * messages the page received.
 */
package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeechToolModuleTest extends OverlayTestSupport {
    @Test
    public void opensWithTheTextOfItsType() throws Exception {
        String line = server.addLine("7", "开场白", "<p>大家好</p>").getString("id");
        server.putTemplate("t1", "<p>模板内容</p>");
        server.putTutorial("c1", "<p>教程内容</p>");
        open("7", "lines", line);
        assertEquals("大家好", text().trim());
        open("7", "template", "t1");
        assertEquals("模板内容", text().trim());
        open("7", "anything", "c1");
        assertEquals("教程内容", text().trim());
    }

    @Test
    public void appliesSavedSettingsOrTheFallbacks() throws Exception {
        server.member("7").put("colorSize", 30).put("transparency", 20)
                .put("fontColorText", R.color.text_color_yellow)
                .put("backgroundColorText", R.drawable.scroller_background_blue);
        server.putTutorial("c1", "教程");
        open("7", "tutorial", "c1");
        TextView text = view(R.id.text_display_textview);
        assertEquals(30f, textSizeSp(), 0.01);
        // Transparency 20 gives alpha 1 − 20/100 = 0.8.
        assertEquals(0.8f, view(R.id.scrollView).getAlpha(), 0.001);
        assertEquals(page.getColor(R.color.text_color_yellow), text.getCurrentTextColor());
        Drawable background = view(R.id.scrollView).getBackground();
        assertEquals(R.drawable.scroller_background_blue, shadowOf(background).getCreatedFromResId());

        // Member 8 keeps every setting at 0 and colours unset, so it gets the fallbacks: 14 sp,
        // alpha 0.6 and white text.
        open("8", "tutorial", "c1");
        text = view(R.id.text_display_textview);
        assertEquals(14f, textSizeSp(), 0.01);
        assertEquals(0.6f, view(R.id.scrollView).getAlpha(), 0.001);
        assertEquals(page.getColor(R.color.text_color_white), text.getCurrentTextColor());
    }

    @Test
    public void nonMemberGetsThePayPrompt() throws Exception {
        server.putTutorial("c1", "教程");
        open("7", "tutorial", "c1");
        view(R.id.linear_text).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.alert_cancel).performClick();
        assertFalse(prompt.isShowing());
        // Cancelling the prompt sends nothing to the page.
        assertTrue(received.isEmpty());

        view(R.id.linear_text).performClick();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.alert_confirm).performClick();
        assertFalse(prompt.isShowing());
        // Confirming sends "pay" to the page and closes the overlay.
        assertEquals(Arrays.asList("pay"), received);
        assertNull(view(R.id.scrollView));
    }

    @Test
    public void closeRemovesTheWindowAndPostsTryCount() throws Exception {
        server.member("7").put("tryCount", 3);
        server.putTutorial("c1", "教程");
        open("7", "tutorial", "c1");
        // The record is reset to 0 after opening, so the wait below passes only when closing posts
        // back the count of 3 read when the overlay opened.
        server.member("7").put("tryCount", 0);
        view(R.id.linear_cancel).performClick();
        assertNull(view(R.id.scrollView));
        waitFor(() -> server.member("7").getInt("tryCount") == 3);

        // Even with the server out of reach, the settings panel's complete button closes the panel
        // and cancel still removes the window.
        unreachableServer();
        start("7", "tutorial", "c1");
        view(R.id.linear_set).performClick();
        view(R.id.complete).performClick();
        assertNull(view(R.id.complete));
        view(R.id.linear_cancel).performClick();
        assertNull(view(R.id.scrollView));
    }
}
