/*
 * Adds nothing to SelectProvinceAdapter: the same row layout and name binding serve the city list.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;

import com.selbevia.qzc.bean.Area;

import java.util.ArrayList;

/**
 * Area names, one a row, in the order given, as SelectProvinceAdapter shows them.
 */
public class SelectCityAdapter extends SelectProvinceAdapter {

	public SelectCityAdapter(Context context, ArrayList<Area> areas) {
		super(context, areas);
	}
}
