/*
 * Lists HotItem words in a single-TextView row and marks the first three positions selected as hot
 * words, clearing selection on the rest so recycled views don't keep it. When
 * setOnlyShowHistroy(true) is set, the row's compound drawables are removed.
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

public class HotItemAdapter extends BaseAdapter<HotItem> {

    /**
     * 是否只显示搜索历史
     */
    private boolean isOnlyShowHistroy = false;

    public HotItemAdapter(Context context, List<HotItem> data) {
        super(context, data);
    }

    public HotItemAdapter(Context context) {
        this(context, null);
    }

    /**
     * Only affects rows bound after the call, so it should be set before the list is shown or
     * followed by a refresh.
     */
    public void setOnlyShowHistroy(boolean isOnlyShowHistroy) {
        this.isOnlyShowHistroy = isOnlyShowHistroy;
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
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(isOnlyShowHistroy){
            // Clearing is one-way: getView never puts the drawables back, so a recycled view keeps
            // them removed.
            viewHolder.txt_hot.setCompoundDrawables(null, null, null, null);
        }
        HotItem hotItem = data.get(position);
        if(hotItem.getWord() != null){
            viewHolder.txt_hot.setText(hotItem.getWord());
        }
        //位置小于3，设置为热点词
        if(position < 3){
            viewHolder.txt_hot.setSelected(true);
        } else {
            viewHolder.txt_hot.setSelected(false);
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
