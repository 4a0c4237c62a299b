/*
 * Feeds an ExpandableListView with two levels of CCategory: the groups are the list entries and
 * the children are each entry's getSon list. Group rows show the name, plus a right arrow when the
 * entry has children. Child rows show the name and a count label, and push the label down by whole
 * lines when name plus label would wrap past titleViewLength. Data comes in through the
 * constructor or setData, which also refreshes the list. Both row kinds reuse their views through
 * holder objects kept as view tags and filled by afinal's injection.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CategoryAdapter extends BaseExpandableListAdapter {
	private List<CCategory> categoryList = null;
	private Context context;
	private Drawable rightDrawable;
	/**
	 * Usable title width in pixels, 70% of the screen width minus 28dp; for example, a 1080px
	 * screen at density 3 gives 756 - 84 = 672. getChildView divides measured text width by it to
	 * count lines.
	 */
	private int titleViewLength = 0;//标题View的长度

	public CategoryAdapter(Context context) {
		this.context = context;

		// setCompoundDrawables draws nothing sized unless the drawable has bounds, so they are set
		// once here to the drawable's own minimum size.
		rightDrawable = context.getResources().getDrawable(R.drawable.arrow_r);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());

		titleViewLength = (int)(Envs.screenWidth*0.7) - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 28.0F, context.getResources().getDisplayMetrics());
	}

	public CategoryAdapter(Context context, List<CCategory> categoryList) {
		this(context);
		this.categoryList = categoryList;
	}

	/**
	 * Swaps in the new list by reference and tells the view to rebuild its rows.
	 */
	public void setData(List<CCategory> elem) {
		categoryList = elem;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list reports zero groups, and a null son list reports zero children, so the list
		// can be shown before data arrives.
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categoryList == null ? 0
				: (categoryList.get(groupPosition).getSon() == null ? 0
						: categoryList.get(groupPosition).getSon().size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).getSon().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions and change when the data changes, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;

		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_simple, null);
			// 仅是初始化注解布局用。
			FinalActivity.initInjectedView(groupHolder, convertView);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// item_select_simple is also used by CityListAdapter; here the border is hidden on every
		// group row.
		groupHolder.border.setVisibility(View.GONE);

		CCategory category = categoryList.get(groupPosition);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupHolder.txt_group
				.getLayoutParams();
		// Margins and padding are reset on every bind, so a reused row always gets zero margins
		// and 10dp horizontal padding.
		params.setMargins(0, 0, 0, 0);
		groupHolder.txt_group.setPadding(DisplayUtils.dip2px(context, 10.0f), 0,
				DisplayUtils.dip2px(context, 10.0f), 0);

		if (category.getName() != null) {
			groupHolder.txt_group.setText(category.getName());
		}

		// The arrow appears only when the group has at least one child; otherwise any arrow from a
		// reused row is cleared.
		if (category.getSon() != null && category.getSon().size() > 0) {
			groupHolder.txt_group.setCompoundDrawables(null, null,
					rightDrawable, null);
		} else {
			groupHolder.txt_group.setCompoundDrawables(null, null, null, null);
		}

		groupHolder.txt_group.setBackgroundColor(context.getResources()
				.getColor(R.color.white));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ItemHolder itemHolder = null;

		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_categroy_simple, null);
			// 仅是初始化注解布局用。
			FinalActivity.initInjectedView(itemHolder, convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		CCategory category = categoryList.get(groupPosition).getSon()
				.get(childPosition);

		if (category.getName() != null) {
			itemHolder.txt_child.setText(category.getName());
		}

		// The count's top margin is reset to zero before it is worked out again below, so a
		// recycled row doesn't keep the push-down from an earlier long name.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) itemHolder.txt_num
				.getLayoutParams();
		params1.setMargins(0, 0, 0, 0);
		itemHolder.txt_num.setLayoutParams(params1);

		// The count is a numeric string; a null or empty value leaves the label untouched.
		if (category.getNum() != null && !category.getNum().equals("")) {
			int total = Integer.valueOf(category.getNum());
			String numHint = null;
			// At 10000 or more the count is shown in units of ten thousand with two decimals:
			// "25000" gives 2.5, formatted as "2.50" plus the unit suffix. Smaller counts keep the
			// original string plus the suffix.
			if (total >= 10000) {
				double dis = total * 1.0 / 10000.0;
				DecimalFormat df = new DecimalFormat(".00");
				numHint = df.format(dis) + "万条";
			} else {
				numHint = category.getNum() + "条";
			}
			itemHolder.txt_num.setText(numHint);

			//如果数目在一行装不下，数字部分会自动转到下一行
			int n = (int) (Math
					.ceil(getStrLength(
							itemHolder.txt_child,
							category.getName() + "  " + numHint) * 1.0
							/ titleViewLength * 1.0));

			// n is the line count of name plus two spaces plus label, from ceil(measured width /
			// titleViewLength); a 900px string against 672 gives ceil(1.34) = 2. The label then
			// gets a top margin of n - 1 line heights, converted from pixels to dip and back to
			// pixels through applyDimension.
			if (n > 1) {

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.txt_num
						.getLayoutParams();
				params.setMargins(
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								(n - 1)
										* DisplayUtils.convertPX2DIP(
												context,
												getViewHeight(
														itemHolder.txt_child,
														category.getName())),
								context.getResources().getDisplayMetrics()), 0,
						0);
				itemHolder.txt_num.setLayoutParams(params);
			}
		}

		return convertView;
	}

	private class ItemHolder {
		@ViewInject(id = R.id.txt_simple)
		TextView txt_child;
		@ViewInject(id = R.id.txt_num)
		TextView txt_num;
	}

	private class GroupHolder {
		@ViewInject(id = R.id.txt_simple)
		TextView txt_group;
		@ViewInject(id = R.id.border)
		View border;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Measures str in pixels with the view's own paint, so the font size matches what is drawn,
	 * and truncates the result to an int.
	 */
	public int getStrLength(TextView txtView, String str) {
		TextPaint paint = txtView.getPaint();
		float textLength = paint.measureText(str);
		return (int) textLength;
	}

	/**
	 * The str argument is not used; the result is the view's line height in pixels.
	 */
	private int getViewHeight(TextView txtView, String str) {
		return txtView.getLineHeight();
	}
}
