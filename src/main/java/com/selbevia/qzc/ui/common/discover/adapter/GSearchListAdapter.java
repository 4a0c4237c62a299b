/*
 * Binds SearchFriend search results into activity_contacts_item rows that show an avatar, a name
 * and the main business text. Recycled rows are reused through a tag-held ViewHolder whose views
 * are injected by id.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.SearchFriend;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.ImageUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GSearchListAdapter extends BaseAdapter<SearchFriend> {
	public GSearchListAdapter(Context context, List<SearchFriend> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its holder injected only when no recycled view is offered;
		// otherwise the holder is read back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_contacts_item,
					null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchFriend item = data.get(position);
		// A null or empty picture path shows the default avatar instead, so every bind replaces
		// whatever image a recycled row held.
		if (item.getPic() != null && item.getPic().length() > 0) {
			ImageUtils.getInstance().displayFilletImage(holder.friend_Avatar,
					item.getPic());
		} else {
			holder.friend_Avatar.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.default_avatar));
		}

		holder.friend_Name.setText(item.getName());
		holder.friend_Signer.setText(item.getMainBusiness());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.friend_Avatar)
		ImageView friend_Avatar;
		@ViewInject(id = R.id.friend_Name)
		TextView friend_Name;
		@ViewInject(id = R.id.friend_Signer)
		TextView friend_Signer;
	}
}
