/*
 * Drives the overlay's lines list and settings panel against the local BackendServer. It covers
 * paging through LoadListView 10 rows at a time, pull-to-refresh, switching the shown text by
 * tapping a row or its label, and the pay prompt a non-member gets. It also checks that settings
 * are saved to the member record and applied again on reopening. Rows are addressed by list
 * position, which runs one ahead of the data index because of the header.
 */
package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest extends OverlayTestSupport {
    /**
     * Id of the first line openWithLines added; the overlay opens on that line.
     */
    private String firstLine;

    private void openWithLines(String memberId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Titles and contents are numbered from 1; the server assigns and returns each id.
            String id = server.addLine(memberId, "台词" + i, "<p>内容" + i + "</p>").getString("id");
            firstLine = firstLine == null ? id : firstLine;
        }
        open(memberId, "lines", firstLine);
    }

    private List<String> titles(LoadListView list) throws Exception {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Skips the header and footer positions, so only data rows are read, in list order.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((JSONObject) adapter.getItem(i)).getString("title"));
        }
        return titles;
    }

    private static List<String> numbered(int from, int to) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            titles.add("台词" + i);
        }
        return titles;
    }

    private static View row(LoadListView list, int position) {
        // getChildAt counts only rows on screen, hence the offset; a row scrolled out of view
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the list row at that list position, as a finger would. */
    private static void tapRow(LoadListView list, int position) {
        View row = row(list, position);
        // Taps the vertical middle of the row at x = 20 in the list's own coordinates; the
        // half-second idle lets the click and any delayed work run.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        idleFor(500);
    }

    @Test
    public void linesPanelPagesRefreshesAndSwitchesTheText() throws Exception {
        // With validDate set, member 7's row taps switch the text, unlike in the non-member test
        // below, where validDate is not set.
        server.member("7").put("validDate", "2099-12-31");
        openWithLines("7", 12);
        view(R.id.linear_text).performClick();
        assertEquals(View.VISIBLE, view(R.id.linear_text_list).getVisibility());
        assertEquals(View.GONE, view(R.id.linear_settings).getVisibility());
        LoadListView list = view(R.id.id_list_view);
        // Only the first page of 10 arrives out of 12 lines.
        waitFor(() -> titles(list).size() == 10);
        idleFor(100);
        assertEquals(numbered(1, 10), titles(list));
        // Position 1 is the first data row, highlighted because it is the line shown when the
        // overlay opened.
        assertEquals(R.drawable.button_choose_blue, backgroundRes(row(list, 1)));

        loadMore(list);
        assertEquals(numbered(1, 12), titles(list));
        // linear_turn reloads the list from page 1: the wait ends once the count leaves 12 and the
        // text is back.
        view(R.id.linear_turn).performClick();
        waitFor(() -> titles(list).size() != 12 && text().length() > 0);
        idleFor(100);
        assertEquals(numbered(1, 10), titles(list));
        loadMore(list);

        // Puts the first data row at the top, then drags 395 px down from 5 px inside the list so
        // that the release counts as a pull-to-refresh.
        list.setSelection(1);
        idleFor(100);
        dragInside(list, 20, 5, 0, 395);
        // The refresh reloads page 1; the longer idle afterwards checks that nothing else changes
        // the list back.
        waitFor(() -> titles(list).size() == 10);
        idleFor(1500);
        assertEquals(numbered(1, 10), titles(list));

        // Starts auto-scroll, with time for it to run before a row is tapped.
        view(R.id.linear_start).performClick();
        idleFor(3500);
        tapRow(list, 3);
        assertEquals("内容3", text().trim());
        assertEquals(R.drawable.button_choose_blue, backgroundRes(row(list, 3)));
        // Switching text resets the scroll to 0, and it is still 0 a second later, so auto-scroll
        // does not carry on into the new text.
        assertEquals(0, view(R.id.scrollView).getScrollY());
        idleFor(1000);
        assertEquals(0, view(R.id.scrollView).getScrollY());
        view(R.id.linear_start).performClick();
        // Pressing start again is expected to show icon_suspend on the button.
        assertEquals(R.mipmap.icon_suspend, backgroundRes(view(R.id.button_start)));

        // Tapping only the row's label also switches the text, because LoadAdapter passes label
        // clicks on as item clicks.
        row(list, 4).findViewById(R.id.item_button).performClick();
        assertEquals("内容4", text().trim());
    }

    /** Scrolls to the end of the list and waits for the two rows of page 2. */
    private void loadMore(LoadListView list) throws Exception {
        // getCount() - 2 is the last data row, since the footer is last. The IDLE state is sent by
        // hand because no real fling happens, and the wait covers the two rows of page 2 arriving.
        list.setSelection(list.getCount() - 2);
        idleFor(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> titles(list).size() == 12);
    }

    @Test
    public void nonMemberTappingARowGetsThePayPrompt() throws Exception {
        // No validDate is set here, so member 7 counts as a non-member.
        openWithLines("7", 3);
        view(R.id.linear_set).performClick();
        view(R.id.linear_line).performClick();
        LoadListView list = view(R.id.id_list_view);
        idleFor(100);
        // Tapping the second line brings up the pay prompt and leaves the first line's text on
        // screen.
        tapRow(list, 2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("内容1", text().trim());
        // Confirming sends "pay" to the page's callback and removes the overlay windows, so
        // neither the text nor the list can be found.
        prompt.findViewById(R.id.alert_confirm).performClick();
        assertEquals(Arrays.asList("pay"), received);
        assertNull(view(R.id.scrollView));
        assertNull(view(R.id.id_list_view));
    }

    @Test
    public void settingsPanelChangesSavesAndReopens() throws Exception {
        // The stored values come back as the slider positions. fontColor is kept as the drawable
        // id of the swatch.
        server.member("7").put("colorSize", 20).put("scrollSpeed", 30).put("transparency", 10)
                .put("readAreaHeight", 40).put("fontColor", R.drawable.disc_red1);
        server.putTutorial("c1", "教程");
        open("7", "tutorial", "c1");
        view(R.id.linear_set).performClick();
        assertEquals(View.VISIBLE, view(R.id.linear_settings).getVisibility());
        assertEquals(20, ((SeekBar) view(R.id.font_size)).getProgress());
        assertEquals(30, ((SeekBar) view(R.id.roll_speed)).getProgress());
        assertEquals(10, ((SeekBar) view(R.id.background_transparency)).getProgress());
        assertEquals(40, ((SeekBar) view(R.id.mark_seek)).getProgress());
        assertEquals(R.drawable.disc_red1, backgroundRes(view(R.id.choose_text_color)));

        TextView text = view(R.id.text_display_textview);
        View scroll = view(R.id.scrollView);
        ((SeekBar) view(R.id.font_size)).setProgress(36);
        // The font size in sp equals the slider's progress, here 36.
        assertEquals(36f, textSizeSp(), 0.01);
        ((SeekBar) view(R.id.background_transparency)).setProgress(25);
        // A transparency of 25 gives an alpha of 0.75 on the scroll view.
        assertEquals(0.75f, scroll.getAlpha(), 0.001);
        ((SeekBar) view(R.id.mark_seek)).setProgress(50);
        // A reading area of 50 makes the mask half the scroll view's height with the plain mask
        // drawable; at 100 the mask switches to the four-corner drawable.
        assertEquals(scroll.getHeight() / 2, view(R.id.mask_background).getLayoutParams().height);
        assertEquals(R.drawable.mask_background, backgroundRes(view(R.id.mask_background)));
        ((SeekBar) view(R.id.mark_seek)).setProgress(100);
        assertEquals(R.drawable.mask_background_four_corner, backgroundRes(view(R.id.mask_background)));
        ((SeekBar) view(R.id.roll_speed)).setProgress(70);
        // A speed of 70 is expected to give a scrollRate of 30, the delay in ms between
        // auto-scroll steps.
        assertEquals(30f, ((EncyclopediaAutoScrollView) scroll).getScrollRate(), 0);

        // Each entry holds the option's view id, the text colour it should apply and the swatch
        // drawable shown on choose_text_color. The loop ends on yellow, which the save below
        // checks.
        int[][] textColours = {
                {R.id.text_color_white, R.color.text_color_white, R.drawable.background_color},
                {R.id.text_color_black, R.color.text_color_black, R.drawable.disc_black},
                {R.id.text_color_blue1, R.color.text_color_blue1, R.drawable.disc_blue1},
                {R.id.text_color_blue2, R.color.text_color_blue2, R.drawable.disc_blue2},
                {R.id.text_color_green, R.color.text_color_green, R.drawable.disc_green},
                {R.id.text_color_purple, R.color.text_color_purple, R.drawable.disc_purple},
                {R.id.text_color_red1, R.color.text_color_red1, R.drawable.disc_red1},
                {R.id.text_color_red2, R.color.text_color_red2, R.drawable.disc_red2},
                {R.id.text_color_red3, R.color.text_color_red3, R.drawable.disc_red3},
                {R.id.text_color_yellow, R.color.text_color_yellow, R.drawable.disc_yellow}};
        for (int[] colour : textColours) {
            view(colour[0]).performClick();
            assertEquals(page.getColor(colour[1]), text.getCurrentTextColor());
            assertEquals(colour[2], backgroundRes(view(R.id.choose_text_color)));
        }
        // Each entry holds the option's view id, the scroll view's background and the indicator
        // drawable. The loop ends on black, which the save and reopen below check.
        int[][] backgrounds = {
                {R.id.background_color, R.drawable.scroller_background, R.drawable.background_color},
                {R.id.background_color_blue, R.drawable.scroller_background_blue, R.drawable.background_color_blue},
                {R.id.background_color_blue2, R.drawable.scroller_background_blue2, R.drawable.background_color_blue2},
                {R.id.background_color_gray, R.drawable.scroller_background_gray, R.drawable.background_color_gray},
                {R.id.background_color_blue3, R.drawable.scroller_background_blue3, R.drawable.background_color_blue3},
                {R.id.background_color_purple, R.drawable.scroller_background_purple, R.drawable.background_color_purple},
                {R.id.background_color_purple2, R.drawable.scroller_background_purple2, R.drawable.background_color_purple2},
                {R.id.background_color_green, R.drawable.scroller_background_green, R.drawable.background_color_green},
                {R.id.background_color_pink, R.drawable.scroller_background_pink, R.drawable.background_color_pink},
                {R.id.background_color_black, R.drawable.scroller_background_black, R.drawable.background_color_black}};
        for (int[] background : backgrounds) {
            view(background[0]).performClick();
            assertEquals(background[1], backgroundRes(scroll));
            assertEquals(background[2], backgroundRes(view(R.id.background_choose_list)));
        }

        // linear_line and linear_setting switch between the two panels, each hiding the other.
        view(R.id.linear_line).performClick();
        assertEquals(View.VISIBLE, view(R.id.linear_text_list).getVisibility());
        assertEquals(View.GONE, view(R.id.linear_settings).getVisibility());
        view(R.id.linear_setting).performClick();
        assertEquals(View.VISIBLE, view(R.id.linear_settings).getVisibility());
        assertEquals(View.GONE, view(R.id.linear_text_list).getVisibility());

        // complete closes the panel and posts the settings. The wait keys on colorSize because the
        // save arrives asynchronously.
        view(R.id.complete).performClick();
        assertNull(view(R.id.complete));
        waitFor(() -> server.member("7").getInt("colorSize") == 36);
        JSONObject saved = server.member("7");
        assertEquals(70, saved.getInt("scrollSpeed"));
        assertEquals(25, saved.getInt("transparency"));
        assertEquals(100, saved.getInt("readAreaHeight"));
        assertEquals(R.drawable.disc_yellow, saved.getInt("fontColor"));
        // The text colour is saved twice, as the swatch's drawable id and as the colour resource
        // id.
        assertEquals(R.color.text_color_yellow, saved.getInt("fontColorText"));

        // Reopening must apply everything saved, including the background left on black by the
        // loop above.
        open("7", "tutorial", "c1");
        text = view(R.id.text_display_textview);
        assertEquals(36f, textSizeSp(), 0.01);
        assertEquals(0.75f, view(R.id.scrollView).getAlpha(), 0.001);
        assertEquals(page.getColor(R.color.text_color_yellow), text.getCurrentTextColor());
        assertEquals(R.drawable.scroller_background_black, backgroundRes(view(R.id.scrollView)));
        view(R.id.linear_set).performClick();
        assertEquals(36, ((SeekBar) view(R.id.font_size)).getProgress());
        assertEquals(R.drawable.disc_yellow, backgroundRes(view(R.id.choose_text_color)));
        assertEquals(R.drawable.background_color_black, backgroundRes(view(R.id.background_choose_list)));

        ((SeekBar) view(R.id.font_size)).setProgress(30);
        view(R.id.complete).performClick();
        waitFor(() -> server.member("7").getInt("colorSize") == 30);
        saved = server.member("7");
        assertEquals(R.drawable.disc_yellow, saved.getInt("fontColor"));
        assertEquals(R.drawable.background_color_black, saved.getInt("backgroundColor"));
        assertEquals(R.color.text_color_yellow, saved.getInt("fontColorText"));
        assertEquals(R.drawable.scroller_background_black, saved.getInt("backgroundColorText"));
    }
}
