/*
 * Lists HotItem words using the same row layout as the hot-item list, but with the bg_hot_item
 * drawable always on the left of the text and no hot-word selection.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.HotItem;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HotSearchAdapter extends BaseAdapter<HotItem> {

    public HotSearchAdapter(Context context, List<HotItem> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_hot_item, null);
            FinalActivity.initInjectedView(viewHolder, convertView);
            convertView.setTag(viewHolder);
            // The left drawable is set only when a row is first inflated; recycled rows keep it,
            // so it need not be set again.
            viewHolder.txt_hot.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.bg_hot_item), null, null, null);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HotItem hotItem = data.get(position);
        // A null word leaves the recycled row's previous text in place.
        if(hotItem.getWord() != null){
            viewHolder.txt_hot.setText(hotItem.getWord());
        }
        return convertView;
    }

    /**
     * 列表项的ViewHolder
     *
     */
    private class ViewHolder {
        @ViewInject(id = R.id.txt_hot)
        TextView txt_hot;
    }
}
