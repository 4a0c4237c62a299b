/*
 * Lists groups by name with their count, drawing a divider under every row except the last.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class KFGroupAdapter extends BaseAdapter<Dept>{

	public KFGroupAdapter(Context context, List<Dept> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_manager_kf_group, null);
			holder = new Holder();
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else{
			holder = (Holder) convertView.getTag();
		}
		final Dept item = data.get(position);
		holder.name.setText(item.getName());
		// Appending an empty string makes the count a String before setText.
		holder.num.setText(item.getNum() + "");
		// Only the final row hides the line, and both branches are set because rows are recycled.
		if(position == data.size() - 1){
			holder.line.setVisibility(View.GONE);
		} else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class Holder{
		@ViewInject(id=R.id.name)TextView name;
		@ViewInject(id=R.id.num)TextView num;
		@ViewInject(id=R.id.line)View line;
	}
	
}
