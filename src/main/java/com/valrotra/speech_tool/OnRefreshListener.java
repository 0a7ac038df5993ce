package com.valrotra.speech_tool;

/**
 * Told by LoadListView when the user pulls down at the top or reaches the last row.
 */
public interface OnRefreshListener {
    void onDownPullRefresh();

    void onLoadingMore();
}
