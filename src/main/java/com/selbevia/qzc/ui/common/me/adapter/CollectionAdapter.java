/*
 * Binds collected posts into list rows showing avatar, nickname, text, an embedded picture grid,
 * the collection date and a cancel button. Each row's grid keeps its own CollectionGAdapter,
 * created on the first bind and pointed at the new row's pictures and position when the row is
 * recycled. Tapping cancel plays a zoom animation and hands the row's item to the registered
 * callback; with no callback set, the tap does nothing.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Collect;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.expandview.ExpandGridView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CollectionAdapter extends BaseAdapter<Collect> {
	private CollectionItemCallBack listener;
	public CollectionAdapter(Context context, List data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Collect item = this.data.get(position);
		// A null or empty icon falls back to the default avatar drawable.
		if (item.getIcon() != null && item.getIcon().length() > 0) {
			ImageUtils.getInstance().displayFilletImage(holder.img_avatar, item.getIcon());
		} else {
			holder.img_avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
		}
		holder.txt_nickname.setText(item.getName());
		holder.txt_content.setText(item.getContent());
		// A null or empty picture list hides the grid; the grid adapter is still updated below,
		// and its getCount returns 0 for null data.
		if (data.get(position).getPicUrls() != null && data.get(position).getPicUrls().size() > 0) {
			// 有图片时显示GridView
			holder.imgs.setVisibility(View.VISIBLE);
		} else {
			// 不显示GridView
			holder.imgs.setVisibility(View.GONE);
		}
		ListAdapter adapter = holder.imgs.getAdapter();
		List<String> imgList = data.get(position).getPicUrls();
		CollectionGAdapter gAdapter = null;
		if (adapter == null) {
			// Caps the grid at nine thumbnails and records this row's position, which the grid
			// adapter later tags onto the preview pager.
			gAdapter = new CollectionGAdapter(context, imgList, 9, holder.imgs, position);
			holder.imgs.setAdapter(gAdapter);
		} else {
			// On a recycled row the existing grid adapter is switched to this row's picture list
			// and position.
			gAdapter = (CollectionGAdapter) adapter;
			gAdapter.notifyDataSetChanged(imgList, position);
		}
		gAdapter.notifyDataSetChanged();

		// Long.valueOf throws NumberFormatException if the stored time is not a plain integer
		// string.
		holder.collect_date.setText("收藏于" + DateUtil.DateToString(DateUtil.timeStampToDate(Long.valueOf(item.getTime())), "yyyy-MM-dd"));

		// A fresh listener each bind makes the captured item match the row currently shown, not
		// the one the view was first bound to.
		holder.txt_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_btn));
					listener.onCancelCollection(item);
				}
			}
		});

		return convertView;
	}

	public void setCollectionItemCallBack(CollectionItemCallBack listener) {
		this.listener = listener;
	}

	public interface CollectionItemCallBack {
		public void onCancelCollection(Collect item);
	}

	class ViewHolder {
		/** 头像 */
		@ViewInject(id = R.id.img_avatar)
		ImageView img_avatar;
		/** 昵称 */
		@ViewInject(id = R.id.txt_nickname)
		TextView txt_nickname;
		/** 内容 */
		@ViewInject(id = R.id.txt_content)
		TextView txt_content;
		/** 图片组列表 */
		@ViewInject(id = R.id.imgs)
		ExpandGridView imgs;
		/** 收藏时间 */
		@ViewInject(id = R.id.collect_date)
		TextView collect_date;
		/** 取消收藏 */
		@ViewInject(id = R.id.txt_collect)
		TextView txt_collect;
	}
}
