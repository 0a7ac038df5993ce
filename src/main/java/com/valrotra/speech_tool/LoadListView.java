/*
 * Turns touches and scroll stops into refresh and load-more requests on a ListView. The
 * constructor hides the header and footer behind a negative top padding equal to their measured
 * heights. onTouchEvent uncovers the header as the finger drags down and starts a refresh on
 * release. onScrollStateChanged starts a load-more when scrolling settles with the last position
 * on screen. The flags isRefreshing and isLoadingMore block repeat requests until hideHeaderView
 * or hideFooterView clears them, so each onDownPullRefresh or onLoadingMore must be answered by
 * the matching hide call.
 */
package com.valrotra.speech_tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with one header and one footer, so list positions run one ahead of the data.
 * Pulling down at the top past the header's height asks for a refresh and keeps the header shown
 * until hideHeaderView(); stopping on the last row asks once for more and shows the footer until
 * hideFooterView().
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private View headerView;
    private View footerView;
    private int headerViewHeight;
    private int footerViewHeight;
    /**
     * -1 means no press is being tracked; a MOVE or UP that this view saw no DOWN for never
     * uncovers the header or starts a refresh.
     */
    private int downY = -1;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private OnRefreshListener mOnRefreshListener;

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.load_list_header, null);
        // measure(0, 0) passes UNSPECIFIED for both axes, which gives the header's natural height
        // before any layout, so the padding below can pull it fully out of sight.
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        // The header is not selectable and carries no data, yet it takes list position 0.
        addHeaderView(headerView, null, false);
        footerView = inflater.inflate(R.layout.load_list_footer, null);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // Same hiding for the footer; it takes the last list position, and getCount() counts both
        // header and footer.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ev.getY() - downY;
                if (!isRefreshing && downY >= 0 && pulled > 0 && getFirstVisiblePosition() == 0) {
                    // Padding runs from -headerViewHeight (hidden) up to +headerViewHeight. With a
                    // height of 60, a pull of 30 gives -30 (half shown), and a pull of 200 is
                    // capped at 120, which gives 60: the header is fully shown with 60 px of extra
                    // space above it.
                    headerView.setPadding(0, Math.min(pulled, 2 * headerViewHeight) - headerViewHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release must land strictly more than one header height below the press; with
                // a height of 60, a pull of exactly 60 drops to the branch that hides the header
                // again.
                if (!isRefreshing && downY >= 0 && (int) ev.getY() - downY > headerViewHeight
                        && getFirstVisiblePosition() == 0) {
                    isRefreshing = true;
                    headerView.setPadding(0, 0, 0, 0);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onDownPullRefresh();
                    }
                } else if (!isRefreshing) {
                    // While a refresh runs, the header stays fully shown whatever the gesture
                    // does.
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // Every event still goes to ListView, so ordinary scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() - 1 is the footer's position, so the request fires when scrolling stops with
        // the footer's position on screen.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && getLastVisiblePosition() == getCount() - 1) {
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            // Moves to the footer so that the footer, now uncovered, is in view.
            setSelection(getCount() - 1);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void hideHeaderView() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        isRefreshing = false;
    }

    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }
}
