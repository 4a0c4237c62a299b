package com.selbevia.qzc.widget.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    /**
     * Whether the Item can swip menu
     * @param position
     * @return
     */
    public boolean getSwipEnableByPosition(int position) {
        // Every row may swipe by default. Override to lock given positions.
        return true;
    }
}
