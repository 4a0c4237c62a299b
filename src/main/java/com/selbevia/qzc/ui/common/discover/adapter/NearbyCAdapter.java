/*
 * Lists nearby entries with avatar, name, title, a main-business line, a followed marker and a
 * location label. The label shows the entry's city when that city differs from the current
 * location's city. Otherwise it shows a distance text that getMStr builds from the string form of
 * the distance.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.LocationManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NearbyCAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so the caller's later changes appear after notifyDataSetChanged.
	 */
	private final ArrayList<NearbyC> list;
	private final Context context;

	public NearbyCAdapter(Context context, ArrayList<NearbyC> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_c, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		NearbyC item = list.get(position);
		ImageUtils.getInstance().displayFilletImage(holder.avater,item.getPic());
		// A null or blank picture path shows the default avatar instead.
		if (item.getPic() != null && item.getPic().trim().length() != 0) {
			ImageUtils.getInstance().displayFilletImage(holder.avater, item.getPic());
		} else {
			ImageUtils.getInstance().displayLocalImage(holder.avater, R.drawable.default_avatar);
		}
		// Uses INVISIBLE rather than GONE so the marker keeps its space and the row layout does
		// not shift.
		if (item.getIsPayAtention() == 1) {
			holder.friend.setVisibility(View.VISIBLE);
		} else {
			holder.friend.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(item.getName());
		// The city name is used only when it is non-empty and differs from the current city;
		// otherwise the distance text is shown.
		if (!LocationManager.getInstance().location.getCity().equals(item.getCityName())
				&& item.getCityName() != null && item.getCityName().length() != 0) {
			holder.dist.setText(item.getCityName());
		} else {
			holder.dist.setText(getMStr(item.getDist() + ""));
		}
		holder.mainBusiness.setText("主营:" + item.getMainBusiness());
		holder.title.setText(item.getTitle());
		return convertView;
	}

	/**
	 * Works on the length of the string: under 3 characters gives the within-100-metres text,
	 * exactly 3 keeps the first digit followed by "00" (so "450" becomes "400米以内"), and 4 or more
	 * divides by 1000 and truncates to one decimal.
	 */
	private String getMStr(String m) {
		String s;
		if (m.length() < 3) {
			s = "100米以内";
		} else if (m.length() == 3) {
			s = m.charAt(0) + "00米以内";
		} else if (m.length() >= 4) {
			// "2580" gives 2.58, rounded down to 2.5 and shown as "2.5千米"; "3000" gives 3.0, whose
			// fraction is zero, so it shows "3千米".
			final BigDecimal bd = BigDecimal.valueOf(Double.valueOf(m) / 1000);
			final double num = bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
			if ((num % 1) == 0) {
				s = ((int) num + "千米");
			} else {
				s = ("" + num + "千米");
			}
		} else {
			s = "未知";
		}
		return s;

	}

	class ViewHolder {
		@ViewInject(id = R.id.title)
		TextView title;
		@ViewInject(id = R.id.avater)
		ImageView avater;
		@ViewInject(id = R.id.dist)
		TextView dist;
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.friend)
		TextView friend;
		@ViewInject(id = R.id.mainBusiness)
		TextView mainBusiness;// 主营

	}
}
