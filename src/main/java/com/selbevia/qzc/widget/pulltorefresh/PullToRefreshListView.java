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
        return new SwipeMenuListView(context);
    }

    public void addHeaderView(View v) {
        getRefreshableView().addHeaderView(v);
    }
}
