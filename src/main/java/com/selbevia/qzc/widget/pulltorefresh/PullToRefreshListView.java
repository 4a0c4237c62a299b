/*
 * Supplies PullToRefreshBase with a SwipeMenuListView as the refreshed list, and lets screens add
 * their own header views to it.
 */
package com.selbevia.qzc.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuListView;

/**
 * Pull-to-refresh over a list. The list is a SwipeMenuListView, whose row swiping stays off until
 * a screen calls setNeedSwipe(true) on it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new SwipeMenuListView(context);
        // As in the pull-to-refresh library, the list's first row is the (empty) pull frame, so
        // that tapped positions count from 1, as the screens read them.
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    /**
     * Headers added here come after the empty frame header, so a screen's first header sits at
     * position 1 and its data rows follow all the headers.
     */
    public void addHeaderView(View v) {
        getRefreshableView().addHeaderView(v);
    }
}
