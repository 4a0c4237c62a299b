/*
 * Backs a ViewPager for full-size photo browsing by creating one zoomable PhotoView per Photo
 * ahead of time and keeping it in viewList. viewList has to stay index-aligned with dataList,
 * because getCount reads the data list while instantiateItem reads the view list. Pages are
 * attached to and detached from the container but not rebuilt. Reaching the second-to-last page
 * asks AlbumDtlActivity to load more photos into this adapter.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.ui.common.me.activity.AlbumDtlActivity;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;

import galleryfinal.widget.zoonview.PhotoView;

import java.util.ArrayList;

/**
 * 大图浏览的适配器
 */

public class PhotoPVAdapter extends PagerAdapter {
	private ArrayList<Photo> dataList;
	private ArrayList<PhotoView> viewList = new ArrayList<>();
	private ImageUtils imgUtil = ImageUtils.getInstance();
	private View.OnClickListener onClickListener;
	private Context context;
	private boolean change;
	private int width;
	private int height;

	public PhotoPVAdapter(Context context, ArrayList<Photo> dataList) {
		this.context = context;
		this.dataList = dataList;
		initView();
		initLayout();
	}

	public void setOnClickListener(
			View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private void initLayout() {
		width = UIManager.getInstance().getWindowWidth(context);
		int statusHeight = UIManager.getInstance().getStatusBarHeight(context);

		int barHeight = (int) context.getResources().getDimension(R.dimen.bar_height);
		int spacing = (int) context.getResources().getDimension(R.dimen.currency_margin)*2;
		// Page height is the window minus the status bar, bar_height and a currency_margin on each
		// side; e.g. 1920 - 60 - 144 - 2*24 = 1668.
		height = UIManager.getInstance().getWindowHeight(context) - statusHeight - barHeight - spacing;
	}

	private void initView() {
		// Starting at the current view count means repeated calls only create views for photos
		// appended to dataList since the last call.
		for (int i = viewList.size(); i < dataList.size(); i++) {
			viewList.add(getPhotoView(i));
		}
	}

	/**
	 * 删除指定的view
	 * 
	 * @param index
	 */
	public void deleteView(int index) {
		// Only the view is dropped here; the matching Photo has to be removed from the shared list
		// too, or later positions map to the wrong view.
		PhotoView img = viewList.remove(index);
		if (img.getParent() != null) {
			ViewGroup view = (ViewGroup) img.getParent();
			view.removeView(img);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return change ? POSITION_NONE : super.getItemPosition(object);
	}

	@Override
	public void notifyDataSetChanged() {
		// Once set, change is never reset, so every later refresh makes the pager discard and
		// re-instantiate all pages; initView then adds views for any new photos.
		change = true;
		super.notifyDataSetChanged();
		initView();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		if (position == getCount() - 2) {
			((AlbumDtlActivity)ActivityTaskManager.getInstance().getActivity(AlbumDtlActivity.class)).loadAlbums(this);
		}
		PhotoView imgView = viewList.get(position);
		view.addView(imgView);
		imgView.setOnClickListener(onClickListener);
		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView img = (ImageView) object;
		container.removeView(img);
	}

	private PhotoView getPhotoView(int position) {
		PhotoView view = new PhotoView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		imgUtil.displayPrimaryImage(view, dataList.get(position).getPic());
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return view;
	}
}
