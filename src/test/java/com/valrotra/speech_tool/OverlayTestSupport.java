package com.valrotra.speech_tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrotra.speech_tool.backend.BackendServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays the uni-app runtime for the tests: the backend's stand-in on this machine, a page
 * Activity with the overlay permission granted, and the modules called as the runtime calls them.
 */
public abstract class OverlayTestSupport {
    protected BackendServer server;
    protected Activity page;
    protected final List<Object> received = new ArrayList<>();
    protected final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invokeAndKeepAlive(Object data) {
            synchronized (received) {
                received.add(data);
            }
        }
    };

    @Before
    public void startBackendAndPage() throws Exception {
        server = new BackendServer(0);
        server.start();
        Constants.REQUEST_URL = server.url();
        ShadowSettings.setCanDrawOverlays(true);
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Opens the overlay through the start module, past onCreate's 2 s delay, and waits until the
     * text and the member's settings (which always lower the text's alpha) have arrived.
     */
    protected void open(String memberId, String type, String linesId) throws Exception {
        start(memberId, type, linesId);
        waitFor(() -> text().length() > 0 && view(R.id.scrollView).getAlpha() < 1);
    }

    /** Opens the overlay through the start module, past onCreate's 2 s delay, waiting for no reply. */
    protected void start(String memberId, String type, String linesId) throws Exception {
        SpeechToolModule module = new SpeechToolModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.openSpeechTool(new JSONObject().put("memberId", memberId).put("type", type)
                .put("linesId", linesId).toString(), callback);
        idleFor(2000);
    }

    /** Points the app at a port that nothing listens on. */
    protected static void unreachableServer() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.REQUEST_URL = "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** The overlay windows now on the page's window manager, last added last. */
    protected List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The view with that id in the newest window that holds one, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        T found = null;
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                found = (T) window.findViewById(id);
            }
        }
        return found;
    }

    /** A text that is far taller than the window, so that it scrolls. */
    protected void openLongText(String memberId) throws Exception {
        StringBuilder html = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            html.append("<p>第").append(i).append("段</p>");
        }
        server.putTutorial("long", html.toString());
        open(memberId, "tutorial", "long");
        idleFor(100);
    }

    /** Presses at (x0, y0), moves to (x1, y1) and lets go there, in screen coordinates. */
    protected static void drag(View target, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Drags by (dx, dy) from the point (x, y) of target, sent to its window's root as a screen sends it. */
    protected static void dragInside(View target, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        drag(target.getRootView(), at[0] + x, at[1] + y, at[0] + x + dx, at[1] + y + dy);
    }

    protected static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static int px(int dp) {
        return dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi / 160;
    }

    /** The text's size in sp. */
    protected float textSizeSp() {
        TextView text = view(R.id.text_display_textview);
        return text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity;
    }

    protected String text() {
        return ((TextView) view(R.id.text_display_textview)).getText().toString();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while replies arrive on OkHttp's threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
