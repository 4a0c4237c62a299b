/*
 * Supplies square album cells for a grid, sizing each cell from the window width and the requested
 * column count when the adapter is built. getView reuses inflated cells through a tag-held holder.
 * Binding the last position asks the owning activity to load more albums, so scrolling to the end
 * drives paging. An album whose main picture string is empty gets a plain white drawable instead
 * of a loaded image.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.ui.common.me.activity.AlbumActivity;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description：个人相册GridView适配器
 */
@SuppressLint("InflateParams")
public class AlbumAdapter extends BaseAdapter {
	private Context context;
	private ImageUtils img = ImageUtils.getInstance();
	/* 传入的资源路径与图片总数 */
	private List<Album> list;
	/* 格子的高度和宽度 */
	private int width;
	/* 格子间的间距 */
	private int spacing;

	/**
	 * 个人GridView适配器的构造方法
	 * 
	 * @param context
	 *            上下文环境
	 * @param list
	 *            传入的资源路径
	 */
	public AlbumAdapter(AlbumActivity context, List<Album> list, int line_num) {
		this.context = context;
		this.activity = context;
		this.list = list;
		init(line_num);
	}

	/** 自适应屏幕，计算格子宽度、高度、间距 */
	private void init(int line_num) {
		// 获取间距
		spacing = (int) context.getResources().getDimension(
				R.dimen.album_spacing);
		// 计算格子宽度、高度
		int w = UIManager.getInstance().getWindowWidth(context);
		// Splits the window into line_num columns with spacing on both sides of each cell; e.g.
		// width 1080, spacing 10, line_num 3 gives (1080-10)/3-10 = 356-10 = 346 px. A line_num of
		// zero throws ArithmeticException here.
		width = (w - spacing) / line_num - spacing;
		// One LayoutParams instance is shared by every inflated cell, keeping all cells the same
		// square size.
		layout = new AbsListView.LayoutParams(width, width);
		/** 当前界面最多显示的格子数目：(窗口高度/格子高度)取整*列数 */
		num = UIManager.getInstance().getWindowHeight(context)
				/ (width + spacing) * line_num;
	}

	/** 适配器需要显示的最多的格子数目 */
	private int num;
	/**
	 * Same object as context, kept with its concrete type so getView can call loadAlbums on it.
	 */
	private AlbumActivity activity;

	/**
	 * Estimated cells per screen, whole rows times columns; e.g. height 1920, cell 346 plus
	 * spacing 10: 1920/356 = 5 rows, times 3 = 15.
	 */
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

	private AbsListView.LayoutParams layout;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_album,
					null);
			// Inflating with a null parent leaves the cell without layout params, so the square
			// size has to be set here.
			view.setLayoutParams(layout);
			// Fills the holder's @ViewInject fields from the inflated cell.
			FinalActivity.initInjectedView(holder, view);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Runs on every bind of the last position, including rebinding after a scroll back, so
		// loadAlbums can be asked more than once.
		if (getCount() - 1 == position) {
			activity.loadAlbums();
		}
		Album image = list.get(position);
		if (image.getMainPic().length() == 0)
			holder.img.setImageDrawable(new ColorDrawable(Color.WHITE));
		else
			img.displayImage(holder.img, image.getMainPic());
		holder.name.setText(image.getName());
		// Appending "" turns the count into a String; passing the int alone would make setText
		// treat it as a string resource id.
		holder.number.setText(image.getNum()+"");
		return view;
	}

	class ViewHolder {
		@ViewInject(id = R.id.img)
		ImageView img;
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.number)
		TextView number;
	}

}
