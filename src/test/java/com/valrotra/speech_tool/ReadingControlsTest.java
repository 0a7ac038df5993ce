/*
 * Robolectric tests that drive the reading overlay's controls by clicks, drags and simulated time,
 * then check scrolling, toolbar visibility, and the window's position, size and rotation. Each
 * test opens long text for a member, and some tests first set fields on that member's server
 * record. A future validDate unlocks resize, hide and rotate; a high scrollSpeed makes the text
 * reach its end quickly; a future tryTime stands in for a trial. Two helpers read the window's
 * layout params and check that both toolbars share one visibility.
 */
package com.valrotra.speech_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingControlsTest extends OverlayTestSupport {
    /**
     * Reaches the overlay window's params through the root view of any view inside it. Callers
     * keep this object and read it again after drags, so the assertions rely on the overlay
     * updating this same instance.
     */
    private WindowManager.LayoutParams windowParams(int id) {
        return (WindowManager.LayoutParams) view(id).getRootView().getLayoutParams();
    }

    /**
     * The top and bottom bars are always expected to show or hide together.
     */
    private void assertToolbars(int visibility) {
        assertEquals(visibility, view(R.id.top_linear).getVisibility());
        assertEquals(visibility, view(R.id.bottom_linear).getVisibility());
    }

    @Test
    public void playCountsDownScrollsAndPauses() throws Exception {
        openLongText("7");
        ScrollView scroll = view(R.id.scrollView);
        view(R.id.linear_start).performClick();
        // Ten milliseconds after play, the countdown shows "3", both toolbars are hidden and the
        // button shows the suspend icon.
        idleFor(10);
        TextView countdown = view(R.id.time_text);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        assertToolbars(View.GONE);
        assertEquals(R.mipmap.icon_suspend, backgroundRes(view(R.id.button_start)));
        // At 2900 ms the text still has not moved, and by about 4000 ms it has, so scrolling
        // starts only after the roughly three-second countdown.
        idleFor(2890);
        assertEquals(0, scroll.getScrollY());
        idleFor(1100);
        assertTrue(scroll.getScrollY() > 0);
        assertEquals(View.GONE, countdown.getVisibility());

        // A second tap pauses: the toolbars and the play icon come back, and the scroll position
        // holds for two seconds.
        view(R.id.linear_start).performClick();
        assertToolbars(View.VISIBLE);
        assertEquals(R.mipmap.icon_play, backgroundRes(view(R.id.button_start)));
        int pausedAt = scroll.getScrollY();
        idleFor(2000);
        assertEquals(pausedAt, scroll.getScrollY());
    }

    @Test
    public void reachingTheEndShowsToolbarsAndPlayRewinds() throws Exception {
        // Speed 99 is set so the text reaches its end within the 30 seconds allowed after the
        // countdown.
        server.member("7").put("scrollSpeed", 99);
        openLongText("7");
        ScrollView scroll = view(R.id.scrollView);
        view(R.id.linear_start).performClick();
        idleFor(3000 + 30000);
        int end = scroll.getScrollY();
        // One more second with no movement shows that scrolling stopped at the end and did not
        // just slow down.
        idleFor(1000);
        assertEquals(end, scroll.getScrollY());
        assertTrue(end > 0);
        assertToolbars(View.VISIBLE);
        assertEquals(R.mipmap.icon_play, backgroundRes(view(R.id.button_start)));

        // Play after the end jumps back to the top at once and scrolls again after a fresh
        // countdown.
        view(R.id.linear_start).performClick();
        assertEquals(0, scroll.getScrollY());
        idleFor(3100);
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void rollSpeedBarStopsOrSetsTheSpeed() throws Exception {
        openLongText("7");
        ScrollView scroll = view(R.id.scrollView);
        view(R.id.linear_start).performClick();
        view(R.id.linear_set).performClick();
        SeekBar speed = view(R.id.roll_speed);
        idleFor(3000);
        // Going through 50 first makes the move to 0 a real change, whatever the bar's starting
        // value, because a SeekBar only reports progress that changes.
        speed.setProgress(50);
        speed.setProgress(0);
        int stoppedAt = scroll.getScrollY();
        idleFor(1000);
        assertEquals(stoppedAt, scroll.getScrollY());

        // Progress 90 must move the text more than 40 px in one second from where it stopped.
        speed.setProgress(90);
        idleFor(1000);
        assertTrue(scroll.getScrollY() - stoppedAt > 40);
    }

    @Test
    public void tappingTextTogglesToolbarsAndTouchingTheScrollViewShowsThem() throws Exception {
        openLongText("7");
        view(R.id.text_display_textview).performClick();
        assertToolbars(View.GONE);
        view(R.id.text_display_textview).performClick();
        assertToolbars(View.VISIBLE);
        view(R.id.text_display_textview).performClick();
        // After a third tap hides the bars, dragging inside the scroll view brings them back
        // rather than toggling them.
        dragInside(view(R.id.scrollView), 50, 100, 0, -60);
        assertToolbars(View.VISIBLE);
    }

    /** Drags each bar from just inside its top edge, beside its controls, and checks the window follows. */
    private void assertEitherToolbarDragsTheWindow() {
        WindowManager.LayoutParams params = windowParams(R.id.scrollView);
        int x = params.x;
        int y = params.y;
        // Worked numbers: the top drag moves the window by (+30, +60), then the bottom drag by
        // (−10, −20), which leaves a net (+20, +40).
        dragInside(view(R.id.top_linear), 100, 2, 30, 60);
        assertEquals(x + 30, params.x);
        assertEquals(y + 60, params.y);
        dragInside(view(R.id.bottom_linear), 100, 2, -10, -20);
        assertEquals(x + 20, params.x);
        assertEquals(y + 40, params.y);
    }

    @Test
    public void draggingEitherToolbarMovesTheWindow() throws Exception {
        server.member("7").put("validDate", "2099-12-31");
        openLongText("7");
        assertEitherToolbarDragsTheWindow();
        view(R.id.linear_turn).performClick();
        // The rotated case repeats the same drags, so moving the window must still follow the
        // finger once the view is turned 90°.
        idleFor(100);
        assertEquals(90f, view(R.id.scrollView).getRotation(), 0);
        assertEitherToolbarDragsTheWindow();
    }

    @Test
    public void memberResizesTheWindow() throws Exception {
        server.member("7").put("validDate", "2099-12-31");
        openLongText("7");
        WindowManager.LayoutParams params = windowParams(R.id.scrollView);
        dragInside(view(R.id.linear_size), 20, 20, 40, 60);
        // The default window is 320 × 288 dp. A drag of (40, 60) on the size handle adds exactly
        // those pixels to the width and height.
        assertEquals(px(320) + 40, params.width);
        assertEquals(px(288) + 60, params.height);
    }

    @Test
    public void memberRotatesTheWindowAndBack() throws Exception {
        server.member("7").put("validDate", "2099-12-31");
        openLongText("7");
        view(R.id.linear_turn).performClick();
        // Turning makes the window square at 320 dp on both sides; turning again restores 0° and
        // 320 × 288.
        assertEquals(90f, view(R.id.scrollView).getRotation(), 0);
        assertEquals(px(320), windowParams(R.id.scrollView).width);
        assertEquals(px(320), windowParams(R.id.scrollView).height);

        view(R.id.linear_turn).performClick();
        assertEquals(0f, view(R.id.scrollView).getRotation(), 0);
        assertEquals(px(320), windowParams(R.id.scrollView).width);
        assertEquals(px(288), windowParams(R.id.scrollView).height);
    }

    @Test
    public void memberHidesToTheFloatingButtonWhichDragsSnapsAndRestores() throws Exception {
        server.member("7").put("validDate", "2099-12-31");
        openLongText("7");
        // Hiding removes the overlay and adds a floating button as the newest window.
        view(R.id.linear_hide).performClick();
        assertNull(view(R.id.scrollView));
        View button = windows().get(windows().size() - 1);
        assertEquals("提词", ((TextView) button).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int y = params.y;
        // Dragging the button from (300,100) to (250,150) leaves x at 0 while y follows the +50.
        drag(button, 300, 100, 250, 150);
        assertEquals(0, params.x);
        assertEquals(y + 50, params.y);
        drag(button, 250, 150, 60, 150);
        // After the second drag the button's x equals the screen width.
        assertEquals(page.getResources().getDisplayMetrics().widthPixels, params.x);

        // Tapping the button brings the overlay back and removes the button's own window.
        button.performClick();
        assertNotNull(view(R.id.scrollView));
        assertTrue(!windows().contains(button));
    }

    @Test
    public void resizeHideAndRotateNeedMembershipOrTrial() throws Exception {
        // An expired validDate with no trial means each gated control opens a prompt instead of
        // acting.
        server.member("7").put("validDate", "2000-01-01");
        openLongText("7");
        dragInside(view(R.id.linear_size), 20, 20, 40, 60);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.alert_cancel).performClick();
        assertEquals(px(320), windowParams(R.id.scrollView).width);
        for (int id : new int[]{R.id.linear_hide, R.id.linear_turn}) {
            view(id).performClick();
            // Each control must open a new dialog, not the one left from the control before.
            assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
            prompt = ShadowDialog.getLatestDialog();
            prompt.findViewById(R.id.alert_cancel).performClick();
        }
        assertEquals(0f, view(R.id.scrollView).getRotation(), 0);

        // A future tryTime with no membership is enough to rotate.
        server.member("8").put("tryTime", "2099-12-31 23:59:59");
        openLongText("8");
        view(R.id.linear_turn).performClick();
        assertEquals(90f, view(R.id.scrollView).getRotation(), 0);
    }
}
