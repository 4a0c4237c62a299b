/*
 * Feeds an AutoCompleteTextView: each row shows one option string in txt_name. The filter reports
 * the current list unchanged, so the drop-down shows whatever options the caller set.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

/**
 * Drop-down of an AutoCompleteTextView. The options are already the suggestions for the typed
 * text, so the filter keeps them all.
 */
public class SelectOptionAdapter extends BaseAdapter<String> implements Filterable {

	public SelectOptionAdapter(Context context, ArrayList<String> options) {
		super(context, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_select_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_name)).setText(data.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The constraint is ignored and the results point at the same list, so filtering
				// never narrows it; this runs on the filter's worker thread.
				results.values = data;
				results.count = data.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Results are not copied back, because the rows already are data, so a redraw is
				// enough.
				notifyDataSetChanged();
			}
		};
	}
}
