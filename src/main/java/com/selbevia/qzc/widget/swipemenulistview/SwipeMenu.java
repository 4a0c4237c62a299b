/*
 * Holds the ordered items for one row's menu. getMenuItems returns the live list, so RowLayout
 * reads exactly what was added.
 */
package com.selbevia.qzc.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items a SwipeMenuCreator puts behind one row, in order from the row's edge outwards. */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
