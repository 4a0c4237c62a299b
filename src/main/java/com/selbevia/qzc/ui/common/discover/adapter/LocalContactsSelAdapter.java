/*
 * Shows selected contacts as avatar tiles, each with a delete button that reports the tile's
 * position to an OnDelImageListener. Tile height is fixed once in the constructor from the screen
 * width, and each avatar comes from the contact's picture path or a default image.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LocalContactsSelAdapter extends BaseAdapter<Contact> {

	private RelativeLayout.LayoutParams lp = null;
	
	private OnDelImageListener onDelImageListener = null;
	
	private SelContactsCallBack selContactsCallBack = null;
	

	public LocalContactsSelAdapter(Context context) {
		this(context, new ArrayList());
	}
	
	public LocalContactsSelAdapter(Context context, List data) {
		this(context, data, null);
	}

	public LocalContactsSelAdapter(Context context, List data, OnDelImageListener onDelImageListener) {
		super(context, data);
		this.onDelImageListener = onDelImageListener;
		// One fifth of the screen width after subtracting 60dp: with a width of 1080 px and 60dp
		// converting to 180 px, this gives 900 / 5 = 180 px.
		int height = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context, 60)) / 5;
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public int getCount() {
		// A null data list counts as empty instead of failing.
		return data != null ? data.size() : 0;
	}

	public void setSelectImagesCallBack(SelContactsCallBack selContactsCallBack) {
		this.selContactsCallBack = selContactsCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_localimage_item, parent, false);
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind so each recycled tile gets the same height; the delete button is
		// forced visible for the same reason.
		viewHolder.imgView.setLayoutParams(lp);
		viewHolder.img_del.setVisibility(View.VISIBLE);
		// Both a null and an empty path fall back to the default avatar.
		if (data.get(position).getPic() != null && !data.get(position).getPic().equals("")) {
			ImageUtils.getInstance().displayImage(viewHolder.imgView, data.get(position).getPic());
		} else {
			viewHolder.imgView.setImageResource(R.drawable.default_avatar);
		}

		// Rebound each time so the position passed to onDelImg matches the tile's current item;
		// the adapter itself removes nothing, leaving that and the refresh to the listener.
		viewHolder.img_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDelImageListener != null) {
					onDelImageListener.onDelImg(position);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(id = R.id.img_local)
		ImageView imgView;
		@ViewInject(id = R.id.img_del)
		ImageView img_del;
	}

	public interface SelContactsCallBack {
		public void selectContacts(View clickedView);
	}
	public interface OnDelImageListener {
		public void onDelImg(int position);
	}
}
