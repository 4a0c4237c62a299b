/*
 * Shows albums as a three-column grid of tiles, each with a cover, a title, a count and,
 * optionally, a delete badge. The cell height is worked out once in the constructor and shared by
 * every tile through one LayoutParams. setShowDel toggles the badges, and the change appears on
 * the next getView. Tapping a badge opens a confirmation dialog, and only its confirm button
 * reports the row's position to the OnDelAlbumListener.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AlbumGridItemAdapter extends BaseAdapter<Album>{
	private RelativeLayout.LayoutParams lp=null;
	private boolean isShowDel=false;
	private OnDelAlbumListener onDelImageListener=null;
	private int height=0;
	public AlbumGridItemAdapter(Context context, List<Album> data,OnDelAlbumListener onDelImageListener) {
		super(context, data);
		this.onDelImageListener=onDelImageListener;
		// Tile height is a third of the screen width after 28 dip of margins; for example, if 28
		// dip is 84 px on a 1080-px screen, height is (1080-84)/3 = 332.
		height=(Envs.screenWidth-DisplayUtils.convertDIP2PX(context, 28))/3;
		lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
	}

	public AlbumGridItemAdapter(Context context) {
		this(context,null,null);
	}

	public void setShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
	}
	
	public boolean isShowDel() {
		return isShowDel;
	}

	@Override
	public int getCount() {
		// A null list, as from the one-argument constructor, yields an empty grid instead of
		// failing.
		return data==null?0:data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_albumgroupitem, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Reapplied on every bind so recycled views also get the computed height.
		holder.img.setLayoutParams(lp);
		if (isShowDel) {
			holder.img_del.setVisibility(View.VISIBLE);
		}else {
			holder.img_del.setVisibility(View.GONE);
		}
		holder.rel_intro.setVisibility(View.VISIBLE);
		if (data.get(position).getMainPic()!=null&&!data.get(position).getMainPic().equals("")) {
			// The cover URL gets a suffix carrying height as both width and height, so 332 gives
			// "@332w_332h_1e_1c.png"; a null or empty cover clears the image so a recycled tile
			// shows no old picture.
			ImageUtils.getInstance().displayPrimaryImage(holder.img, data.get(position).getMainPic()+"@"+height+"w_"+height+"h_1e_1c.png");
		}else {
			holder.img.setImageDrawable(null);
		}
		if (data.get(position).getName()!=null&&!data.get(position).getName().equals("")) {
			holder.txt_title.setText(data.get(position).getName());
		}
		holder.txt_num.setText(""+data.get(position).getNum());
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the badge does nothing and no dialog appears.
				if (onDelImageListener!=null) {
					comfirmDelAlbum(position);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(id=R.id.img) ImageView img;
		@ViewInject(id=R.id.rel_intro) RelativeLayout rel_intro;
		@ViewInject(id=R.id.txt_title) TextView txt_title;
		@ViewInject(id=R.id.txt_num) TextView txt_num;
		@ViewInject(id=R.id.img_del) ImageView img_del;
	}
	
	public interface OnDelAlbumListener{
		void delAlbum(int position, Photo p);
	}
	
	private void comfirmDelAlbum(final int position){
		final NiftyDialogBuilder mDialog=new NiftyDialogBuilder(context, R.style.dialog_untran, false);
		mDialog.withMessage("您真的要删除吗？").withButton1Text(context.getString(R.string.cancle))
		.withButton2Text(context.getString(R.string.confirm))
		.setButton1Click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		})
		.setButton2Click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The Photo argument is always null from this adapter, so only position identifies
				// the album.
				onDelImageListener.delAlbum(position, null);
			}
		})
		.show();
	}
}
