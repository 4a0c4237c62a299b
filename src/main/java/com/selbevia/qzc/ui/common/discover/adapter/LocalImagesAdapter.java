/*
 * Shows picked image paths as tiles, plus a trailing add tile while the count is below the limit.
 * getCount decides whether the add tile exists, and getView tests the same condition for the last
 * position. Tapping the add tile calls SelectImagesCallBack with the clicked view and the id of
 * the parent captured on the first getView.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LocalImagesAdapter extends BaseAdapter<String> {

	private RelativeLayout.LayoutParams lp = null;
	
	/**
	 * A negative limit means no cap, so the add tile always shows.
	 */
	private int limit = -1;

	private View parentView = null;

	private SelectImagesCallBack selImgCallBack = null;

	public LocalImagesAdapter(Context context) {
		this(context, new ArrayList());
	}

	public LocalImagesAdapter(Context context, List data) {
		this(context, data, -1);
	}

	public LocalImagesAdapter(Context context, List data, int limit) {
		super(context, data);
		this.limit = limit;
		// One fifth of the screen width after subtracting 28dp, applied to every tile.
		int height = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context, 28)) / 5;
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public int getCount() {
		// With limit 9 and 3 images this gives 4 cells, the last being the add tile; with 9 images
		// it gives 9 cells and no add tile.
		return data != null ? (limit < 0 || data.size() < limit ? data.size() + 1 : limit) : 0;
	}

	public void setSelectImagesCallBack(SelectImagesCallBack selImgCallBack) {
		this.selImgCallBack = selImgCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Keeps the first parent seen so the add listener can report its id.
		if (parentView == null) {
			parentView = parent;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_localimage_item, parent, false);
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imgView.setLayoutParams(lp);

		// 最后一张
		if (position == getCount() - 1 && (limit < 0 || data.size() < limit)) {
			ImageUtils.getInstance().displayLocalImage(viewHolder.imgView, R.mipmap.album_photo_add);
			viewHolder.imgView.setOnClickListener(new AddImagesListener());
		} else {
			ImageUtils.getInstance().displayImage(viewHolder.imgView, data.get(position));
			// Clears the listener so a recycled former add tile no longer fires the add callback.
			viewHolder.imgView.setOnClickListener(null);
		}

		return convertView;
	}

	public class AddImagesListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (selImgCallBack != null) {
				selImgCallBack.selectImages(v, parentView.getId());
			}
		}
	}

	public class ViewHolder {
		@ViewInject(id = R.id.img_local)
		ImageView imgView;
	}

	public interface SelectImagesCallBack {
		public void selectImages(View clickedView, int parentId);
	}
}
