/*
 * Reuses YouLikeAdapter's offer rows unchanged and starts from a fresh ArrayList of its own that
 * no caller shares.
 */
package com.selbevia.qzc.ui.common.tehui.adapter;

import android.content.Context;

import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.ui.common.info.adapter.YouLikeAdapter;

import java.util.ArrayList;

/**
 * Offer rows of one tehui tab, shown as the info tab's 猜你喜欢 shows them. It starts with an
 * empty list that pages are added to.
 */
public class TehuiAdapter extends YouLikeAdapter {

    public TehuiAdapter(Context context) {
        super(context, new ArrayList<Adspromotion>());
    }
}
