/*
 * Binds each Area's name into the shared single-text row and reuses recycled rows;
 * SelectCityAdapter inherits this unchanged.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

/**
 * Area names, one a row, in the order given.
 */
public class SelectProvinceAdapter extends BaseAdapter<Area> {

	/**
	 * The list is held by reference, so later edits by the caller show after a refresh.
	 */
	public SelectProvinceAdapter(Context context, ArrayList<Area> areas) {
		super(context, areas);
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
