/*
 * Lists departments by name, each with a delete icon that is hidden for the default department.
 * Taps on the icon report the row position to a listener set through setOndetListener, and taps
 * are ignored until one is set.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Dept;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class EditDeptAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Dept> depts;
	public EditDeptAdapter(Context context,ArrayList<Dept> depts) {
		this.context=context;
		this.depts=depts;
	}
	@Override
	public int getCount() {
		// The list is used directly and must not be null.
		return depts.size();
	}

	@Override
	public Object getItem(int position) {
		return depts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dept_det, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Dept dept=depts.get(position);
		holder.deptName.setText(dept.getName());
		// Visibility is set in both branches because a recycled row may carry the other state.
		if(dept.getIsDefault()==1){
			holder.det.setVisibility(View.GONE);
		}else{
			holder.det.setVisibility(View.VISIBLE);
		}
		holder.det.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ondetListener!=null){
					// The position is final and captured per bind, so the listener gets this row's
					// index into depts.
					ondetListener.OnDetClick(position);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(id=R.id.deptName)TextView deptName;
		@ViewInject(id=R.id.det)ImageView det;
	}

	/**
	 * Read at click time, so a listener set after the rows are drawn still receives taps.
	 */
	private OnDetListener ondetListener;
	public void setOndetListener(OnDetListener ondetListener){
		this.ondetListener=ondetListener;
	}
	
	public interface OnDetListener{
		void OnDetClick(int position);
	}
}
