/*
 * Lists album groups, each row showing the group name, a count summary and a nested grid of that
 * group's albums. Each bind builds a fresh AlbumGroupItemAdapter for the row's sub-list and passes
 * on isMySelf and type, so the inner grid shows its add tile and launches detail screens with the
 * same owner flag. The modify and delete links show only when isMySelf is true. They report the
 * row position to their listeners, which may be null.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.widget.expandview.ExpandGridView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AlbumGroupAdapter extends BaseAdapter<AlbumGroup>{
	private OnModifyGroupNameListener onModifyGroupNameListener=null;
	private OnDeleteGroupListener onDeleteGroupListener=null;
	/**
	 * These defaults apply only to the one-argument constructor; the full constructor overwrites
	 * type, possibly with null.
	 */
	private boolean isMySelf=true;
	private String type = "C";
	public AlbumGroupAdapter(Context context) {
		super(context);
	}
	
	public AlbumGroupAdapter(Context context, List<AlbumGroup> data,
			OnModifyGroupNameListener onModifyGroupNameListener,
			OnDeleteGroupListener onDeleteGroupListener,boolean isMySelf, String type) {
		super(context, data);
		this.isMySelf=isMySelf;
		this.type = type;
		this.onModifyGroupNameListener=onModifyGroupNameListener;
		this.onDeleteGroupListener=onDeleteGroupListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_albumgroup, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		if (isMySelf) {
			holder.txt_delete.setVisibility(View.VISIBLE);
			holder.txt_modify.setVisibility(View.VISIBLE);
		}else {
			holder.txt_delete.setVisibility(View.GONE);
			holder.txt_modify.setVisibility(View.GONE);
		}
		AlbumGroup item=data.get(position);
		if (item.getName()!=null) {
			holder.txt_grouname.setText(item.getName());
		}
		// The summary joins album and photo counts with a slash only when both are non-blank: "3"
		// and "20" give 共3组/20张, a blank album count gives just 20张, and both blank leave the text
		// empty.
		StringBuilder sb=new StringBuilder();
		if (item.getAlbumNum()!=null&&!item.getAlbumNum().trim().equals("")) {
			sb.append("共"+item.getAlbumNum()+"组");
		}
		if (item.getPhotoNum()!=null&&!item.getPhotoNum().trim().equals("")) {
			if (!sb.toString().trim().equals("")) {
				sb.append("/"+item.getPhotoNum()+"张");
			}else {
				sb.append(item.getPhotoNum()+"张");
			}
		}
		holder.txt_num.setText(sb.toString());
		// A new inner adapter per bind means the nested grid always reflects the current item,
		// even when the row view is recycled.
		AlbumGroupItemAdapter itemAdapter=new AlbumGroupItemAdapter(context, item.getSon(), item, isMySelf, type);
		holder.gv_group.setAdapter(itemAdapter);
		holder.txt_modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is captured from this bind, so the listener receives the index into
				// data.
				if (onModifyGroupNameListener!=null) {
					onModifyGroupNameListener.onModifyName(position);
				}
			}
		});
		holder.txt_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onDeleteGroupListener!=null) {
					onDeleteGroupListener.onDeleteGroup(position);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(id=R.id.txt_grouname) TextView txt_grouname;
		@ViewInject(id=R.id.txt_num) TextView txt_num;
		@ViewInject(id=R.id.gv_group) ExpandGridView gv_group;
		@ViewInject(id=R.id.txt_modify) TextView txt_modify;
		@ViewInject(id=R.id.txt_delete) TextView txt_delete;
	}
	
	public interface OnModifyGroupNameListener{
		void onModifyName(int position);
	}
	
	public interface OnDeleteGroupListener{
		void onDeleteGroup(int position);
	}
}
