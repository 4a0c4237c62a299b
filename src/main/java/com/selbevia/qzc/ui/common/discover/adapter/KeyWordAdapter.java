/*
 * Lists search keywords in one of three styles chosen by setShowType: hot keywords, search
 * history, or typed-keyword suggestions. Each row is a single text view whose left icon, colour
 * and selected state come from the mode, using icons prepared once in the constructor. Clicking
 * anywhere on a row passes that item's word to the SearchItemLinstener, if one is set.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.HotItem;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class KeyWordAdapter extends BaseAdapter<HotItem> {

    public static int HOTITEM = 0;
    public static int HISTORYITEM = 1;
    public static int KEYITEM = 2;
    /**
     * Read on every bind, so a change made with setShowType shows once the list redraws its rows.
     */
    private int showType = HOTITEM;
    private Drawable leftHotDrawable;
    private Drawable leftHotDefaultDrawable;
    private Drawable leftSearchDrawable;
    private Drawable leftHistoryDrawable;

    private SearchItemLinstener searchListener;

    private Area area;
    private boolean isSale = false;

    public KeyWordAdapter(Context context) {
        this(context, null, null, false);
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public KeyWordAdapter(Context context, boolean isSale) {
        this(context, null, null, isSale);
    }

    /**
     * setBounds is needed because setCompoundDrawables draws a drawable at its own bounds, which
     * start empty; without them the icons would not show. Each icon is sized to its minimum width
     * and height.
     */
    public KeyWordAdapter(Context context, List<HotItem> data, Area area, boolean isSale) {
        super(context, data);

        leftHotDrawable = context.getResources().getDrawable(R.mipmap.hot_s_press);
        leftHotDrawable.setBounds(0, 0, leftHotDrawable.getMinimumWidth(), leftHotDrawable.getMinimumHeight());

        leftHotDefaultDrawable = context.getResources().getDrawable(R.mipmap.hot_s);
        leftHotDefaultDrawable.setBounds(0, 0, leftHotDefaultDrawable.getMinimumWidth(), leftHotDefaultDrawable.getMinimumHeight());

        leftSearchDrawable = context.getResources().getDrawable(R.drawable.search);
        leftSearchDrawable.setBounds(0, 0, leftSearchDrawable.getMinimumWidth(), leftSearchDrawable.getMinimumHeight());

        leftHistoryDrawable = context.getResources().getDrawable(R.mipmap.history_gray);
        leftHistoryDrawable.setBounds(0, 0, leftHistoryDrawable.getMinimumWidth(), leftHistoryDrawable.getMinimumHeight());
        this.area = area;
        this.isSale = isSale;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // afinal fills the @ViewInject field from the inflated layout once, and the holder rides
        // in the tag so recycled rows skip the lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_item, null);
            FinalActivity.initInjectedView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 取位置
        final HotItem hotItem = data.get(position);

        if (hotItem.getWord() != null) {
            viewHolder.txt_hot.setText(hotItem.getWord());
        }

        if (showType == HOTITEM) {
            // The first three hot items (positions 0, 1 and 2) get the highlighted icon, red text
            // and selected state; every later one gets the plain icon and dark text. Both branches
            // set all three properties because a recycled row may carry the other look.
            if (position < 3) {
                viewHolder.txt_hot.setCompoundDrawables(leftHotDrawable, null, null, null);
                viewHolder.txt_hot.setSelected(true);
                viewHolder.txt_hot.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                viewHolder.txt_hot.setCompoundDrawables(leftHotDefaultDrawable, null, null, null);
                viewHolder.txt_hot.setTextColor(context.getResources().getColor(R.color.gray_33));
                viewHolder.txt_hot.setSelected(false);
            }
        } else if (showType == HISTORYITEM) {
            viewHolder.txt_hot.setCompoundDrawables(leftHistoryDrawable, null, null, null);
            viewHolder.txt_hot.setSelected(false);
            viewHolder.txt_hot.setTextColor(context.getResources().getColor(R.color.gray_33));
        } else if (showType == KEYITEM) {
            viewHolder.txt_hot.setTextColor(context.getResources().getColor(R.color.gray_33));
            viewHolder.txt_hot.setCompoundDrawables(leftSearchDrawable, null, null, null);
            // Rows with no search result show the word behind a search prefix, but a click still
            // passes the bare word.
            if (hotItem.isNoFindResult()) {
                viewHolder.txt_hot.setText("搜索:" + hotItem.getWord());
            }
        }

        // A new listener is attached on every bind so a recycled row reports its current item's
        // word, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.search(hotItem.getWord());
                }

            }
        });

        return convertView;
    }

    public void setSearchListener(SearchItemLinstener listener) {
        this.searchListener = listener;
    }

    /**
     * Receives the plain keyword text of the tapped row.
     */
    public interface SearchItemLinstener {
        public void search(String word);
    }

    private class ViewHolder {

        @ViewInject(id = R.id.txt_hot)
        TextView txt_hot;
    }
}
