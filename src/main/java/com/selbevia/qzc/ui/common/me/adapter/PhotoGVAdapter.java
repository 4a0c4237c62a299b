/*
 * Shows album photos in a four-column grid of square ImageViews whose side is computed once from
 * the window width and the photo_spacing dimension. More photos are paged in by asking the owning
 * AlbumDtlActivity to load albums whenever the last cell is bound. getNum gives an estimate of how
 * many cells fill one screen height.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.ui.common.me.activity.AlbumDtlActivity;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;

import java.util.ArrayList;

/**
 * 相册适配器
 */

public class PhotoGVAdapter extends BaseAdapter {
	private ArrayList<Photo> list;
	private AbsListView.LayoutParams layout;
	private ImageUtils imgUtil = ImageUtils.getInstance();
	private AlbumDtlActivity context;
	private int width;
	private int spacing;
    private AlbumDtlActivity activity;
    private int num;
	public PhotoGVAdapter(AlbumDtlActivity context, ArrayList<Photo> list) {
		this.context = context;
        this.activity = context;
		this.list = list;
		init();
	}
	
	private void init() {
		spacing = (int) context.getResources().getDimension(R.dimen.photo_spacing);
		int windowWidth = UIManager.getInstance().getWindowWidth(context);
		// Four cells and their gaps share the window width; e.g. width 1080 and spacing 10 give
		// (1070 / 4) - 10 = 267 - 10 = 257 px per side.
		width = (windowWidth - spacing) / 4 - spacing;
		layout = new AbsListView.LayoutParams(width, width);
        // Rows that fit in the window height times four columns; with height 1920 and the 257/10
        // example, 1920 / 267 = 7 rows, so num is 28.
        num = 4* (UIManager.getInstance().getWindowHeight(context) / (width+spacing));
    }
	
	public int getNum() {
	    return num;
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
		if (convertView == null) {
			ImageView img = new ImageView(context);
			img.setLayoutParams(layout);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			convertView = img;
		}
		Photo item = list.get(position);
		ImageView img = (ImageView)convertView;
		imgUtil.displayImage(img, item.getPic());
        // Runs each time the last position is bound, including rebinds after scrolling back, and
        // passes a null argument.
        if(position == getCount() -1){
            activity.loadAlbums(null);
        }
		return convertView;
	}

}
