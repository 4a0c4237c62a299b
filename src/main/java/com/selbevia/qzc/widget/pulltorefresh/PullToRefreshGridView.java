/*
 * Supplies PullToRefreshBase with a GridView as the view being refreshed; the grid is built once
 * in createRefreshableView, with its spacing and padding fixed in code.
 */
package com.selbevia.qzc.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh over a grid of three columns, 7dp apart and 7dp from the edges (the album grid
 * sizes its cells as (screen width - 28dp) / 3).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        GridView grid = new GridView(context);
        // Converts 7dp to pixels and truncates: at density 2.75 that is 19.25, so 19px for the
        // gaps and the padding alike.
        int gap = (int) (7 * context.getResources().getDisplayMetrics().density);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setPadding(gap, gap, gap, gap);
        return grid;
    }
}
