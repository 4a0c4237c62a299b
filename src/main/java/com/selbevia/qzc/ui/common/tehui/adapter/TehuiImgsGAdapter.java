/*
 * Passes every constructor argument to CollectionGAdapter unchanged and overrides nothing, so the
 * photo grid behaves exactly like the collection grid.
 */
package com.selbevia.qzc.ui.common.tehui.adapter;

import android.content.Context;
import android.widget.GridView;

import com.selbevia.qzc.ui.common.me.adapter.CollectionGAdapter;

import java.util.List;

/**
 * The offer's photo grid. It zooms a tapped photo into the host's vp_lp pager the same way the
 * collection grid does; TehuiImgsGAdapter.SamplePagerAdapter is the inherited pager adapter.
 */
public class TehuiImgsGAdapter extends CollectionGAdapter {

    public TehuiImgsGAdapter(Context context, List<String> data, int limit, GridView grid, int position) {
        super(context, data, limit, grid, position);
    }
}
