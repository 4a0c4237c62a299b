/*
 * Binds NearbyC entries to rows that show a rounded avatar, the name, a distance or city label,
 * the main business and the category names. Rows are recycled through a ViewHolder whose fields
 * FinalActivity.initInjectedView fills.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.ImageUtils;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FacilitiesAdapter extends BaseAdapter<NearbyC> {

	public FacilitiesAdapter(Context context, List<NearbyC> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_c, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every view is set again on each bind, so recycled rows don't keep old values.
		NearbyC nearby = data.get(position);
		ImageUtils.getInstance().displayFilletImage(holder.avater,
				nearby.getPic());
		// A picture value that is blank after trimming shows the default_avatar drawable. Any
		// other value, null included, goes to the rounded image loader.
		if (nearby.getPic() != null && nearby.getPic().trim().length() == 0) {
			holder.avater.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(holder.avater,
					nearby.getPic());
		}
		holder.name.setText(nearby.getName());
		// With no city name, the label is the distance divided by 1000, truncated with ROUND_DOWN
		// to one decimal place and followed by "km". Otherwise the city name replaces the
		// distance.
		if (nearby.getCityName() == null || nearby.getCityName().length() == 0) {
			BigDecimal bd = new BigDecimal((nearby.getDist() / 1000));
			holder.dist.setText(bd.setScale(1,BigDecimal.ROUND_DOWN).toString() + "km");
		} else {
			holder.dist.setText(nearby.getCityName());
		}
		holder.mainBusiness.setText(nearby.getMainBusiness());
		holder.title.setText(nearby.getCategoryNames());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.avater)
		ImageView avater;
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.dist)
		TextView dist;
		@ViewInject(id = R.id.mainBusiness)
		TextView mainBusiness;
		@ViewInject(id = R.id.title)
		TextView title;
	}

}
