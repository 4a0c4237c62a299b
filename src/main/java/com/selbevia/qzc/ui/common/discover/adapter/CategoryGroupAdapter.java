/*
 * Lists CategoryGrop rows as a single text view per row. Two separate bean flags style the text:
 * its colour shows whether any child of the group is selected, and its selected state mirrors
 * whether the group itself is selected. Rows reuse views through a ViewHolder stored as the view
 * tag and filled by afinal injection.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CategoryGrop;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**  
 * 标签组
 *
 */
public class CategoryGroupAdapter extends BaseAdapter<CategoryGrop> {
	public CategoryGroupAdapter(Context context) {
	super(context);
}

public CategoryGroupAdapter(Context context, List<CategoryGrop> data) {
	super(context, data);
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder = null;

	if (convertView == null) {
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.adapter_categroygroup, null);
		// 仅是初始化注解布局用。
		FinalActivity.initInjectedView(viewHolder, convertView);
		convertView.setTag(viewHolder);
	} else {
		viewHolder = (ViewHolder) convertView.getTag();
	}

	CategoryGrop categoryGrop = data.get(position);

	if (categoryGrop.getName() != null) {
		viewHolder.txt_group.setText(categoryGrop.getName());
	}
	
	// Blue when some child is selected, black otherwise; both branches set a colour so recycled
	// rows are reset.
	if(categoryGrop.isHasChildSelected()){
		viewHolder.txt_group.setTextColor(context.getResources().getColor(R.color.blue_normal));
	}else{
		viewHolder.txt_group.setTextColor(context.getResources().getColor(R.color.black));
	}

	// Drives the view's selected state, independent of the colour above, so a group can be
	// selected with no child selected, and the other way round.
	if (categoryGrop.isSelected()) {
		viewHolder.txt_group.setSelected(true);
	} else {
		viewHolder.txt_group.setSelected(false);
	}

	return convertView;
}

private class ViewHolder {
	
	@ViewInject(id = R.id.rel_group)
	private RelativeLayout rel_group;
	
	@ViewInject(id = R.id.txt_group)
	TextView txt_group;

}
}
