/*
 * Each row is a String array: the first element is the label, and a second element equal to "true"
 * shows the check mark. Any other value, null included, hides the mark.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Rows of {label, "true"/"false"}: the label, and a mark when the row has a checked item.
 */
public class SelectCateOrAttrAdapter extends BaseAdapter<String[]> {

	public SelectCateOrAttrAdapter(Context context, ArrayList<String[]> data) {
		super(context, data);
	}

	/**
	 * Swaps in a new row list by reference and redraws; unlike setData, it accepts only an
	 * ArrayList.
	 */
	public void notifyDataSetChanged(ArrayList<String[]> rows) {
		this.data = rows;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_select_cate_attr, parent, false);
			// afinal fills the holder's annotated fields from the inflated row once; recycled rows
			// reuse the holder kept in the tag.
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] row = data.get(position);
		holder.txt_name.setText(row[0]);
		holder.txt_check.setVisibility("true".equals(row[1]) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.txt_name)
		TextView txt_name;
		@ViewInject(id = R.id.txt_check)
		TextView txt_check;
	}
}
