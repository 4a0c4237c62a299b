/*
 * Shows a grid whose first tile adds photos, whose second tile toggles delete mode, and whose
 * remaining tiles show each photo in data from position 2 onward. Delete mode is one flag shared
 * by every tile. The toggle tile flips it and redraws, which shows or hides the small delete
 * button on every photo tile together. A photo's delete button reports that photo's index in data,
 * which is position minus 2, to the delete listener. The tile height is computed once in the
 * constructor and applied to every item on each bind.
 */
package com.selbevia.qzc.ui.company.me.adapter;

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

import galleryfinal.model.PhotoInfo;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewAlbumAdapter extends BaseAdapter<PhotoInfo>
{

	/**
	 * One set of layout params is shared by all tiles: the width fills the parent and the height
	 * is a quarter of the screen width after 32dp is taken off.
	 */
	private RelativeLayout.LayoutParams	lp						= null;

	private OnAddImageListener			onAddImageListener		= null;

	private OnDelImageListener			onDelImageListener		= null;

	/**
	 * Delete-mode flag read on every bind; the toggle tile flips it and the add tile clears it.
	 */
	private boolean						isShowDel				= false;

	public NewAlbumAdapter(Context context, List<PhotoInfo> data, OnAddImageListener onAddImageListener,
							OnDelImageListener onDelImageListener)
	{
		super(context, data);
		this.onAddImageListener = onAddImageListener;
		this.onDelImageListener = onDelImageListener;

		// Example: on a 1080px screen at density 3, 32dp is 96px, so (1080 - 96) / 4 gives a tile
		// height of 246px.
		int width = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context, 32)) / 4;
		int height = width;
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
	}

	/**
	 * With no data and no listeners, getCount still returns 2, so the add and toggle tiles show,
	 * but tapping add does nothing.
	 */
	public NewAlbumAdapter(Context context)
	{
		this(context, null, null, null);
	}

	@Override
	public int getCount()
	{
		// Two extra slots hold the add and toggle tiles: null or empty data gives 2, and 3 photos
		// give 5.
		return data == null || data.size() == 0 ? 2 : data.size() + 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_localimage_item, parent, false);

			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The params are set again on every bind, including recycled views.
		viewHolder.imgView.setLayoutParams(lp);
		if (isShowDel)
		{
			viewHolder.img_del.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.img_del.setVisibility(View.GONE);
		}
		// Tiles 0 and 1 get indexes -2 and -1 here, but their delete button is hidden again below.
		viewHolder.img_del.setOnClickListener(new DelImageListener(position - 2));
		if (position == 0)
		{
			viewHolder.imgView.setImageResource(R.mipmap.add_imge);
			viewHolder.imgView.setOnClickListener(new AddImageListener());
			// This runs after the isShowDel branch, so the control tiles never show a delete
			// button, even in delete mode.
			viewHolder.img_del.setVisibility(View.GONE);
		}
		else if (position == 1)
		{
			viewHolder.imgView.setImageResource(R.mipmap.del_imge);
			viewHolder.imgView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Redrawing rebinds every visible tile, so all photo delete buttons change
					// state at once.
					isShowDel = !isShowDel;
					notifyDataSetChanged();
				}
			});
			viewHolder.img_del.setVisibility(View.GONE);
		}
		else
		{
			ImageUtils.getInstance().displayImage(viewHolder.imgView, data.get(position - 2).getPhotoPath());
			// A recycled view may have been a control tile, so its click listener is cleared here.
			viewHolder.imgView.setOnClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder
	{
		@ViewInject(id = R.id.img_local)
		ImageView	imgView;

		@ViewInject(id = R.id.img_del)
		ImageView	img_del;
	}

	private class DelImageListener implements View.OnClickListener
	{
		/**
		 * Photo index fixed when the tile is bound; it is forwarded only if a delete listener was
		 * given.
		 */
		private int	curPos	= 0;

		public DelImageListener(int curPos)
		{
			this.curPos = curPos;
		}

		@Override
		public void onClick(View v)
		{
			if (onDelImageListener != null)
			{
				onDelImageListener.delImage(curPos);
			}
		}
	}

	private class AddImageListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (onAddImageListener != null)
			{
				// Delete mode is left before the add callback runs; with no add listener, the flag
				// is not reset either.
				isShowDel = false;
				notifyDataSetChanged();
				onAddImageListener.addImages();
			}
		}
	}

	public interface OnAddImageListener
	{

		void addImages();
	}

	public interface OnDelImageListener
	{

		void delImage(int position);
	}
}
