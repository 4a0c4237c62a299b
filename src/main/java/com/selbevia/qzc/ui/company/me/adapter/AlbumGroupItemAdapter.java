/*
 * Fills a group's preview grid with at most six tiles, as capped by getCount, and for the owner it
 * reserves the last tile as an add button. The cell height is computed once in the constructor and
 * shared by all tiles. Tapping any album tile starts CAlbumGroupGridActivity for the whole group,
 * while the add tile starts CAlbumCreateActivity. Both go through startActivityForResult, so the
 * context must be an Activity, and the request codes come from CAlbumGroupActivity.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.ui.company.me.activity.CAlbumCreateActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupGridActivity;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AlbumGroupItemAdapter extends BaseAdapter<Album>{
	private AlbumGroup albumGroup=null;
	private RelativeLayout.LayoutParams lp=null;
	private boolean isMySelf=true;
	private String type = "C";
	public AlbumGroupItemAdapter(Context context, List<Album> data,AlbumGroup albumGroup,boolean isMySelf, String type) {
		super(context, data);
		this.type = type;
		// Uses the same formula as the album grid: screen width less 28 dip, split into three
		// columns.
		int height=(Envs.screenWidth-DisplayUtils.convertDIP2PX(context, 28))/3;
		lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
		this.albumGroup=albumGroup;
		this.isMySelf=isMySelf;
	}

	public AlbumGroupItemAdapter(Context context) {
		this(context,null,null,true, "C");
	}

	@Override
	public int getCount() {
		// For the owner one slot is the add tile: 0 albums give 1, 3 give 4, and 5 or more give 6,
		// showing at most five albums; for others it is the album count capped at 6, or 0 when
		// empty.
		int i=6;
		if (isMySelf) {
			if (data==null||data.size()==0) {
				i=1;
			}else {
				i=data.size()>5?6:data.size()+1;
			}
		}else {
			if (data==null||data.size()==0) {
				i=0;
			}else {
				i=data.size()>6?6:data.size();
			}
		}
		
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_albumgroupitem, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		holder.img.setLayoutParams(lp);
		// Relies on getCount having placed the add tile last, so this position never indexes data.
		if (isMySelf&&position==getCount()-1) {
			holder.img.setImageResource(R.mipmap.add_imge);
			holder.rel_intro.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,CAlbumCreateActivity.class);
					intent.putExtra("albumGroup", albumGroup);
					((Activity)context).startActivityForResult(intent, CAlbumGroupActivity.REQUESTCREATEALBUM);					
				}
			});
		}else {
			holder.rel_intro.setVisibility(View.VISIBLE);
			if (data.get(position).getMainPic()!=null&&!data.get(position).getMainPic().equals("")) {
				// Preview images use a fixed 200 size suffix rather than the cell height.
				ImageUtils.getInstance().displayPrimaryImage(holder.img, data.get(position).getMainPic()+"@200w_200h_1e_1c.png");
			}else {
				holder.img.setImageDrawable(null);
			}
			if (data.get(position).getName()!=null&&!data.get(position).getName().equals("")) {
				holder.txt_title.setText(data.get(position).getName());
			}else {
				// Cleared explicitly so a recycled tile does not keep a previous album's title.
				holder.txt_title.setText("");
			}
			holder.txt_num.setText(""+data.get(position).getNum());
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,CAlbumGroupGridActivity.class);
					if(type != null){
						intent.putExtra("type", type);
					}
					intent.putExtra("isMySelf", isMySelf);
					// The group, not the tapped album, is passed, so every album tile opens the
					// same grid screen.
					intent.putExtra("albumGroup", albumGroup);
					((Activity)context).startActivityForResult(intent, CAlbumGroupActivity.REQUESTTOGRID);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(id=R.id.img) ImageView img;
		@ViewInject(id=R.id.rel_intro) RelativeLayout rel_intro;
		@ViewInject(id=R.id.txt_title) TextView txt_title;
		@ViewInject(id=R.id.txt_num) TextView txt_num;
	}
}
