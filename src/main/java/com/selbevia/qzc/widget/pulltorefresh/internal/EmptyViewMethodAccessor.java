package com.selbevia.qzc.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Callers use setEmptyView. setEmptyViewInternal is the direct call through to AdapterView.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls upto AdapterView.setEmptyView()
     * @param emptyView
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Should call PullToRefreshBase.setEmptyView() which will then
     * automatically call through to setEmptyViewInternal()
     * @param emptyView - View to set
     */
    public void setEmptyView(View emptyView);

}
