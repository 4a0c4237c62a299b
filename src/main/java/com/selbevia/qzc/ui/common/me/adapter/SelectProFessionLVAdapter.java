/*
 * Drives the left-hand list of top-level categories in profession selection. The row at
 * currentSelectItem is drawn highlighted with a checked checkbox, and every other row is plain and
 * unchecked. The checkbox is disabled, so only binding changes it. Checking it during getView is
 * what reports the highlighted category to the OnSelectItem callback, unless it matches the
 * category already held in selectData. setCurrentSelectItem only stores the index, so the list has
 * to be refreshed before the change shows.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.ui.common.me.activity.SelectProfessionActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择职业
 */

@SuppressLint("InflateParams")
public class SelectProFessionLVAdapter extends BaseAdapter {
    private ArrayList<CCategory> list;
    private Context context;
    private SelectProfessionActivity.OnSelectItem onSelectItem;
    /**
     * Defaults to 0, so the first row is highlighted until another index is set.
     */
    private int currentSelectItem = 0;
    /**
     * May be null, meaning nothing was chosen before; it is compared by category id only.
     */
    private final CCategory selectData;

    public SelectProFessionLVAdapter(ArrayList<CCategory> list,
                                     Context context, CCategory selectData) {
        this.list = list;
        this.context = context;
        this.selectData = selectData;
    }

    public int getCurrentSelectItem() {
        return currentSelectItem;
    }

    public void setCurrentSelectItem(int currentSelectItem) {
        this.currentSelectItem = currentSelectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_select_profession_l, null);
            ((ViewGroup) convertView)
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            h = new Holder();
            FinalActivity.initInjectedView(h, convertView);
            // Disabled so taps cannot toggle it; with descendant focus blocked above, clicks reach
            // the list row instead.
            h.checkbox.setEnabled(false);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final Holder holder = h;
        final CCategory item = list.get(position);
        holder.name.setText(item.getName());
        holder.checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // CompoundButton only calls this when the state actually flips, so
                        // rebinding an already-checked highlighted row reports nothing;
                        // onSelectItem must be set before the first bind or the call below throws
                        // a NullPointerException.
                        if (isChecked) {
                            if (selectData == null || selectData.getCategoryId() != item.getCategoryId()) {
                                // The callback gets a fresh copy holding only the id and name,
                                // without the source item's children.
                                CCategory cCategory = new CCategory();
                                cCategory.setCategoryId(item.getCategoryId());
                                cCategory.setName(item.getName());
                                onSelectItem.onSelectItem(isChecked, cCategory);
                            }
                        }
                    }
                });
        if (position == currentSelectItem) {
            holder.bg.setVisibility(View.VISIBLE);
            holder.name.setTextColor(context.getResources().getColor(
                    R.color.blue_normal));
            holder.r_line.setVisibility(View.INVISIBLE);
            // Setting this after the listener above is what triggers the selection report for a
            // row that was unchecked.
            holder.checkbox.setChecked(true);
        } else {
            holder.r_line.setVisibility(View.VISIBLE);
            holder.bg.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(Color.BLACK);
            holder.checkbox.setChecked(false);
        }
        return convertView;
    }

    class Holder {
        @ViewInject(id = R.id.name)
        TextView name;
        @ViewInject(id = R.id.bg)
        TextView bg;
        @ViewInject(id = R.id.checkbox)
        CheckBox checkbox;
        @ViewInject(id = R.id.r_line)
        TextView r_line;
    }

    public void setOnSelectItem(SelectProfessionActivity.OnSelectItem onSelectItem) {
        this.onSelectItem = onSelectItem;
    }

}
