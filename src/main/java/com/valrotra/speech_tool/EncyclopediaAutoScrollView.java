package com.valrotra.speech_tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls itself: message 10 on mHandler moves the text up one step and, while
 * autoToScroll is true and the rate is not 0, sends 10 again after rate ms. Auto-scroll stops at
 * the end of the text.
 */
public class EncyclopediaAutoScrollView extends ScrollView {
    public boolean autoToScroll = false;
    /**
     * The offset auto-scroll has reached; it follows the view's own scroll position, so scrollTo
     * and scrolling by hand carry over to the next step.
     */
    public int scrollOffset = 0;
    private float scrollRate = 0;
    /**
     * Kept from the last scroll, so that the end still counts as reached after the toolbars come
     * back and shorten the view.
     */
    private boolean scrolledToBottom = false;
    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 10 || !autoToScroll || scrollRate == 0) {
                return;
            }
            scrollTo(0, scrollOffset + Math.max(1, (int) getResources().getDisplayMetrics().density));
            if (atBottom()) {
                scrolledToBottom = true;
                autoToScroll = false;
                if (mSmartScrollChangedListener != null) {
                    mSmartScrollChangedListener.onScrolledToBottom();
                }
            } else {
                sendEmptyMessageDelayed(10, (long) scrollRate);
            }
        }
    };

    public EncyclopediaAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollRate(float rate) {
        this.scrollRate = rate;
    }

    public float getScrollRate() {
        return scrollRate;
    }

    public boolean getScrolledToBottom() {
        return scrolledToBottom;
    }

    private boolean atBottom() {
        return getChildCount() > 0
                && getScrollY() + getHeight() >= getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom();
    }

    public void setSmartScrollChangedListener(ISmartScrollChangedListener listener) {
        this.mSmartScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollOffset = t;
        scrolledToBottom = atBottom();
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // Auto-scroll tells of the bottom itself when it stops there.
        if (t == 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (!autoToScroll && scrolledToBottom) {
            mSmartScrollChangedListener.onScrolledToBottom();
        }
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }
}
