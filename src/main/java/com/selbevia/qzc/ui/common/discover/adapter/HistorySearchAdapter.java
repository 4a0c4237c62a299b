/*
 * Shows each stored search string in txt_history and reuses the recycled row view when the list
 * passes one.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

/**
 * Earlier search words, one a row.
 */
public class HistorySearchAdapter extends BaseAdapter<String> {

	/**
	 * The list is held, not copied, so changes the caller makes show after notifyDataSetChanged.
	 */
	public HistorySearchAdapter(Context context, ArrayList<String> historys) {
		super(context, historys);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_history_search, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_history)).setText(data.get(position));
		return convertView;
	}
}
