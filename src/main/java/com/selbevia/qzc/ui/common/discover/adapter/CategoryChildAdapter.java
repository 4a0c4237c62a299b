/*
 * Lists CategoryChild rows, each showing its value text and a checkbox. A row is checked only when
 * the bean's checked string equals "true". Rows reuse their views through a ViewHolder kept as the
 * view tag and filled by afinal injection. setMultiple stores a flag that defaults to true.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CategoryChild;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 标签
 * 
 */
public class CategoryChildAdapter extends BaseAdapter<CategoryChild> {

    private boolean isMultiple = true;//是否支持多选

    public CategoryChildAdapter(Context context) {
        super(context);
    }

    public CategoryChildAdapter(Context context, List<CategoryChild> data) {
        super(context, data);
    }

    /**
     * Only stores the flag; getView below does not change its output based on it.
     */
    public void setMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_categroychild, null);
            // 仅是初始化注解布局用。
            FinalActivity.initInjectedView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // data is the list held by BaseAdapter, set through either constructor.
        CategoryChild categoryChild = data.get(position);

        if (categoryChild.getVal() != null) {
            viewHolder.txt_child.setText(categoryChild.getVal());
        }

        // The checkbox is set in both branches, so a recycled row never keeps another row's state.
        // A null string, or any value other than exactly "true", unchecks it.
        if (categoryChild.getChecked() != null
                && categoryChild.getChecked().equals("true")) {
            viewHolder.cb_child.setChecked(true);
        } else {
            viewHolder.cb_child.setChecked(false);
        }

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(id = R.id.rel_child)
        RelativeLayout rel_child;

        @ViewInject(id = R.id.txt_child)
        TextView txt_child;

        @ViewInject(id = R.id.cb_child)
        CheckBox cb_child;
    }
}
