/*
 * Binds NearbyC entries into item_glist rows that show an avatar, a name, a distance label and one
 * line of work text. getView reuses recycled rows through a tag-held ViewHolder whose views are
 * injected by id. It passes the raw distance, as text, to getMStr, which turns it into a short
 * metre or kilometre label.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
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

public class GListAdapter extends BaseAdapter<NearbyC> {

	public GListAdapter(Context context, List<NearbyC> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_glist, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
			((ViewGroup) convertView).getChildAt(1).setVisibility(View.VISIBLE);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearbyC item = data.get(position);
		// A null or empty picture path falls back to the default avatar, so each bind sets an
		// image and a recycled row never keeps the previous entry's picture.
		if (item.getPic() != null && item.getPic().length() > 0) {
			ImageUtils.getInstance().displayFilletImage(holder.friend_Avatar,
					item.getPic());
		} else {
			holder.friend_Avatar.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.default_avatar));
		}
		holder.name.setText(item.getName());
		holder.dist.setText(getMStr(item.getDist()+""));
		// Prefers main work, then main business, and clears the text when both are empty, so
		// recycled rows hold no stale text.
		if(item.getMainWork()!=null&&item.getMainWork().length()!=0)
			holder.friend_Signer.setText(item.getMainWork());
		else if(item.getMainBusiness()!=null&&item.getMainBusiness().length()!=0)
			holder.friend_Signer.setText(item.getMainBusiness());
		else
			holder.friend_Signer.setText("");
		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.friend_Avatar)
		ImageView friend_Avatar;
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.friend_Signer)
		TextView friend_Signer;
		@ViewInject(id = R.id.dist)
		TextView dist;

	}

	/**
	 * Uses the character count of the distance text as its size. Fewer than three characters gives
	 * the within-100-metre label. Exactly three keeps only the first digit, so "456" gives
	 * "400米以内".
	 */
	private String getMStr(String m) {
		String s = "";
		if (m.length() < 3) {
			s = "100米以内";
		} else if (m.length() == 3) {
			s = (m.charAt(0)) + "00米以内";
		} else if (m.length() >= 4) {
			// With four or more characters the value is divided by 1000 and truncated to one
			// decimal. "2350" gives 2.3 and "2.3千米", while "3000" gives 3.0, which the
			// whole-number check prints as "3千米".
			BigDecimal bd = BigDecimal.valueOf(Double.valueOf(m) / 1000);
			double num = bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
			if (num % 1 == 0) {
				s = (int) num + "千米";
			} else {
				s = num + "千米";
			}
		} else {
			s = "未知";
		}

		return s;
	}

}
