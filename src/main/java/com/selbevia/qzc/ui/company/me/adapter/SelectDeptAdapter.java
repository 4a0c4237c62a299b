/*
 * Binds each Dept's name into the shared single-text row and reuses the recycled view when one is
 * passed.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

/**
 * Department names, one a row.
 */
public class SelectDeptAdapter extends BaseAdapter<Dept> {

	/**
	 * Holds the caller's list by reference; the base class's setData or addAll change what is
	 * shown.
	 */
	public SelectDeptAdapter(Context context, ArrayList<Dept> depts) {
		super(context, depts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_select_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_name)).setText(data.get(position).getName());
		return convertView;
	}
}
