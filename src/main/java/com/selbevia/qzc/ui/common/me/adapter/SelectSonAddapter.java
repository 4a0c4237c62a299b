/*
 * Lists the values of an attribute with checkboxes whose checked state is stored on each SonBean
 * rather than in the views. In multiple mode each value toggles on its own, while in single mode
 * checking a value first clears all the others. Every change refreshes the list so the other rows
 * redraw from their beans.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAttr;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSonAddapter extends BaseAdapter {
	private final ArrayList<CAttr.AttrBean.SonBean> sons;
	private final Context contex;
	private final boolean isMultiple;
	public SelectSonAddapter(Context context, ArrayList<CAttr.AttrBean.SonBean> sons,boolean isMultiple) {
		this.contex = context;
		this.sons = sons;
		this.isMultiple = isMultiple;
	}
	@Override
	public int getCount() {
		// A null list shows as empty.
		return sons==null?0:sons.size();
	}

	@Override
	public Object getItem(int position) {
		return sons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(contex).inflate(R.layout.item_selectson,null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CAttr.AttrBean.SonBean item = sons.get(position);
		holder.name.setText(item.getVal());
		// Checked state lives in the SonBean, so a recycled row shows the state of the bean it is
		// bound to; the previous row's listener is dropped first so that it does not fire.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(item.getChecked());
		// Effectively final copy of the holder for the row click listener below.
		ViewHolder h = holder;
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(isMultiple){
						item.setChecked(isChecked);
					}else{
						// Single choice: e.g. with A checked, checking B clears A and every other
						// bean and then sets B, leaving at most one checked.
						for(CAttr.AttrBean.SonBean bean:sons){
							bean.setChecked(false);
						}
						item.setChecked(isChecked);
					}
				}else{
					// Unchecking clears only this bean in either mode, so single mode can end with
					// nothing checked.
					item.setChecked(isChecked);
				}
				notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row flips the checkbox and so runs the listener above.
				h.checkbox.setChecked(!h.checkbox.isChecked());
			}
		});
		return convertView;
	}

	class ViewHolder{
		@ViewInject(id = R.id.name)
		private TextView name;
		@ViewInject(id = R.id.checkbox)
		private CheckBox checkbox;
	}
}
