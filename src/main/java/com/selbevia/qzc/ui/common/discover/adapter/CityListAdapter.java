/*
 * Lists Area entries for picking a region, reusing the item_select_simple row. A right arrow marks
 * entries that show one, decided by level and name. The text is a fixed nationwide label for the
 * entry named "中国", the alias when one is set, or else the short name.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CityListAdapter extends BaseAdapter<Area> {
	private Drawable rightDrawable;

	public CityListAdapter(Context context, ArrayList<Area> area) {
		super(context, area);

		// Bounds are set once so setCompoundDrawables can draw the arrow at its natural size.
		rightDrawable = context.getResources().getDrawable(R.drawable.arrow_r);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_simple, parent,
					false);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int level = data.get(position).getLevel();
		String name = data.get(position).getName();
		// No arrow for levels 1, 3 and 4, or for any name containing one of the five listed
		// substrings; all other entries, such as level 2 with an ordinary name, get the arrow.
		// getName must be non-null here, since contains is called on it.
		if (level == 1 || level == 3 || level == 4 || name.contains("北京")
				|| name.contains("天津") || name.contains("上海")
				|| name.contains("重庆") || name.contains("全省")) {
			holder.province.setCompoundDrawables(null, null, null, null);
		} else {
			holder.province.setCompoundDrawables(null, null, rightDrawable,
					null);
		}

		if (data.get(position).getName().equals("中国")) {
			holder.province.setText("全国");
		} else {
			// 将别名单独处理
			if (null != data.get(position).getAlias()
					&& !data.get(position).getAlias().equals("")) {
				holder.province.setCompoundDrawables(null, null, null, null);
				holder.province.setText(data.get(position).getAlias());
			} else {
				holder.province.setText(data.get(position).getShortname());
			}
		}

		return convertView;
	}

	public final class ViewHolder {
		@ViewInject(id = R.id.txt_simple)
		public TextView province;
	}
}
