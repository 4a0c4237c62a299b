/*
 * Builds a city picker with a fixed first row. The constructor copies the cities, computes each
 * pinyin once, sorts the copy by it and records each city's letter. getView uses those letters to
 * place headers, and every list position is one more than its data index.
 */
package com.selbevia.qzc.ui.common.tehui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Row 0 is the located city; rows 1.. are the cities sorted by pinyin, each letter group headed by
 * its letter ("#" for names not starting with A-Z, last). getDatas() indexes the cities without
 * the located row.
 */
public class SelectCurrentCityAdapter extends BaseAdapter<Area> {
	private Area currentCity;
	/** First letter of each city, by data index. */
	private final List<String> letters = new ArrayList<String>();

	public SelectCurrentCityAdapter(Context context, List<Area> citys) {
		// Copying leaves the caller's list unsorted.
		super(context, new ArrayList<Area>(citys));
		// Identity keys give each object its own entry whatever Area's equals does, and the
		// comparator then only looks up precomputed strings.
		final Map<Area, String> pinyins = new IdentityHashMap<Area, String>();
		for (Area city : data) {
			pinyins.put(city, pinyin(city.getName()));
		}
		Collections.sort(data, new Comparator<Area>() {
			@Override
			public int compare(Area a, Area b) {
				return pinyins.get(a).compareTo(pinyins.get(b));
			}
		});
		for (Area city : data) {
			char c = pinyins.get(city).charAt(0);
			letters.add(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
		}
	}

	/** Upper-case pinyin; names that do not start with a letter sort after Z. */
	private static String pinyin(String name) {
		String s = "";
		try {
			s = PinyinUtils.getPinyinOfHanyu(name == null ? "" : name).toUpperCase();
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s : "\uffff" + s;
	}

	public void setCurrentCity(Area city) {
		currentCity = city;
		notifyDataSetChanged();
	}

	public Area getCurrentCity() {
		return currentCity;
	}

	public List<Area> getDatas() {
		return data;
	}

	/** Data index of the first city under this letter, or -1. */
	public int getPositionForSection(String letter) {
		// The result is a data index, so add one for the list position because row 0 is the
		// located city.
		return letters.indexOf(letter);
	}

	@Override
	public int getCount() {
		// One extra row for the located city, present even while currentCity is null.
		return data.size() + 1;
	}

	@Override
	public Area getItem(int position) {
		return position == 0 ? currentCity : data.get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_select_current_city, parent, false);
		}
		TextView txt_letter = (TextView) convertView.findViewById(R.id.txt_letter);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		if (position == 0) {
			txt_letter.setVisibility(View.VISIBLE);
			txt_letter.setText("当前定位城市");
			// Before setCurrentCity, the first row shows its header with an empty name.
			txt_name.setText(currentCity == null ? "" : currentCity.getName());
		} else {
			int i = position - 1;
			// A header only above the first city of each letter.
			boolean first = i == 0 || !letters.get(i).equals(letters.get(i - 1));
			txt_letter.setVisibility(first ? View.VISIBLE : View.GONE);
			txt_letter.setText(letters.get(i));
			txt_name.setText(data.get(i).getName());
		}
		return convertView;
	}
}
