/*
 * Shows picked photos in a four-column grid behind a fixed add tile at position 0, so each
 * position is one more than its index in the photo list. The add tile is a single ImageView built
 * once and returned for every position 0, and other positions reuse any convertView except that
 * tile. height() gives the total height of the grid from its row count and cell size.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;

import galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class CreateAlbumGAdapter extends BaseAdapter{
private List<PhotoInfo> PhotoInfos;
private Context context;
private AbsListView.LayoutParams layout;
private ImageUtils img = ImageUtils.getInstance();
private ImageView firstView;
	public CreateAlbumGAdapter(Context context, ArrayList<PhotoInfo> PhotoInfos) {
		//默认显示一张空白图
		this.context = context;
		this.PhotoInfos = PhotoInfos;
		init();
		initfirstView();
	}
	private void init(){
		int spacing = (int)context.getResources().getDimension(R.dimen.photo_spacing);
		int windowWidth = UIManager.getInstance().getWindowWidth(context);
		// Four cells share the width with three gaps: a 1080-px window and 12-px spacing give
		// (1080-36)/4 = 261-px squares.
		int width=(windowWidth-spacing*3)/4;
		layout = new AbsListView.LayoutParams(width,width);
	}
	//获取相片墙高度
	public int height(){
		int spacing = (int)context.getResources().getDimension(R.dimen.photo_spacing);
		int topspacing = (int)context.getResources().getDimension(R.dimen.currency_margin);
		// Rows round up: 5 items (4 photos plus the add tile) make 2 rows, so the result is
		// 2*(cell+spacing) plus the top margin.
		int i = getCount()%4==0?getCount()/4:getCount()/4+1;
		return i*(layout.height+spacing)+topspacing;
	}
	private void initfirstView() {
		firstView= new ImageView(context);
		firstView.setLayoutParams(layout);
		firstView.setBackgroundResource(R.drawable.border_graydd_w);
		int spacing = (int)context.getResources().getDimension(R.dimen.album_spacing);
		firstView.setPadding(spacing, spacing, spacing, spacing);
		firstView.setImageResource(R.drawable.add_crude);
	}
	@Override
	public int getCount() {
		return PhotoInfos.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position==0?null:PhotoInfos.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position+1;
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position==0){
			return firstView;
		}
		// Reusing firstView for a photo would put a picture into the shared add tile, so it is
		// replaced with a new view.
		if(convertView==null||convertView==firstView){
			convertView = new ImageView(context);
			convertView.setLayoutParams(layout);
			((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		img.displayImage(convertView,PhotoInfos.get(position-1).getPhotoPath());
		return convertView;
	}

}
