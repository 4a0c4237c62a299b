/*
 * Lets the user pick attribute values for a category and returns them as a tagCodes string,
 * together with the on-site and discount flags. getBundleData reads the incoming category,
 * categoryIds, tagCodes and flags. It marks each child whose id matches an incoming code as
 * checked and flags its group. initData then shows the groups on the left and the first group's
 * children on the right. Toggling a child updates its checked string, and upGroupUI keeps the
 * group's hasChildSelected flag in step. commit builds the result from those flags and the
 * checkboxes and finishes with RESULT_OK.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Category;
import com.selbevia.qzc.bean.CategoryChild;
import com.selbevia.qzc.bean.CategoryGrop;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CategoryChildAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.CategoryGroupAdapter;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 分类筛选页面
 */
public class CategoryFilterActivity extends BaseActivity
{

	/**
	 * Both lists route item clicks by method name, to leftItemClick and rightItemClick.
	 */
	@ViewInject(id = R.id.left_lv, itemClick = "leftItemClick")
	private ListView left_lv;
	@ViewInject(id = R.id.right_lv, itemClick = "rightItemClick")
	private ListView right_lv;

	private CategoryGroupAdapter cateGroupAdapter;
	private CategoryChildAdapter cateChildAdapter;

	@ViewInject(id = R.id.cb_tehui)
	private CheckBox cb_tehui;
	@ViewInject(id = R.id.cb_call)
	private CheckBox cb_call;
	@ViewInject(click = "clickCall", id = R.id.rel_call)
	private RelativeLayout rel_call;
	@ViewInject(click = "clickDiscount", id = R.id.rel_tehui)
	private RelativeLayout rel_tehui;

	private Category category = null;// 三级分类内容
	private List<CategoryGrop> gropList = null; // 左边详细属性内容
	private List<CategoryChild> childList = null;// 右边父属性对应的子内容
	/**
	 * -1 means no group is shown, which stays true when gropList is empty; upGroupUI does nothing
	 * in that case.
	 */
	private int curGroupPositon = -1;// 左边属性列表当前点击素引

	private CategoryGrop curGrop = null;// 左边属性列表当前点击项

	private boolean isCall = false; // 上门服务
	private boolean isSale = false; // 特惠
	/**
	 * Comma-separated entries; on entry only the part after each entry's last colon is matched
	 * against child ids, and commit rebuilds it from scratch.
	 */
	private String tagCodes = ""; // 筛选编号，多个以逗号分隔
	private String categoryIds; // 分类的id
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_filter);
		initBar();
		// getBundleData must run first because it builds gropList, which initData hands to the
		// group adapter.
		getBundleData();
		initData();
	}

	/**
	 * 取得前页传递过来的内容包括 分类的分类属性内容，
	 */
	private void getBundleData()
	{
		if (getIntent().getSerializableExtra("category") != null)
		{
			category = (Category) getIntent().getSerializableExtra("category");
		}
		if (getIntent().getStringExtra("categoryIds") != null)
		{
			categoryIds = getIntent().getStringExtra("categoryIds");
		}
		// 获得筛选属性（基本上是父类属性）
		if (category != null)
		{
			gropList = category.getAttr();
		}
		// Falls back to an empty list so the later loops and the adapter never receive null.
		if (gropList == null)// 没有属性就使用空列表
		{
			gropList = new ArrayList<CategoryGrop>();
		}

		// 如果有筛选已经选中的就标记上
		if (getIntent().getStringExtra("tagCodes") != null)
		{
			tagCodes = getIntent().getStringExtra("tagCodes");
		}
		// Each flag keeps its current value, false, when the extra is absent.
		isCall = getIntent().getBooleanExtra("isCall", isCall);
		isSale = getIntent().getBooleanExtra("isSale", isSale);

		// 根据编号和属性值判断此分类和属性值已经被选中
		// 一共3层，编号:属性id:属性项id实现
		if (tagCodes != null && !tagCodes.equals("") && gropList != null)
		{
			// 遍历左边筛选项的每一个父项
			for (int m = 0; m < gropList.size(); m++)
			{
				// 取得左边父项
				CategoryGrop grouItem = gropList.get(m);
				if (grouItem.getSon() != null)// 如果有子选项
				{
					// 编号:属性id:属性项id，编号:属性id:属性项id   取得属性项的id
					String[] ids = tagCodes.split(",");
					if (ids != null && ids.length > 0)
					{
						// 取出属性项
						List<CategoryChild> childList = grouItem.getSon();
						// 遍历属性项
						for (int i = 0; i < childList.size(); i++)
						{
							// 取出这个属性项的每一项
							CategoryChild chidlItem = childList.get(i);
							if (chidlItem != null && chidlItem.getId() != null)
							{
								String itemId = chidlItem.getId();

								for (int j = 0; j < ids.length; j++)
								{
									// 取出当前属性项id
									String id = ids[j].substring(ids[j].lastIndexOf(":") + 1);
									// A match marks the child checked and flags its group, which
									// commit requires before it scans that group's children.
									if (itemId != null && itemId.equals(id))
									{
										// 选中状态
										chidlItem.setChecked("true");
										// 标记父项有子项被选中
										grouItem.setHasChildSelected(true);
									}
								}
							}
						}
					}
				}

			}
		}
		// Restores the checkboxes from the incoming flags.
		if (isSale)
		{
			cb_tehui.setChecked(true);
		}
		if (isCall)
		{
			cb_call.setChecked(true);
		}

	}

	/**
	 * 点击上门服务
	 * 
	 * @param v
	 */
	public void clickCall(View v)
	{
		// Tapping the row toggles its checkbox, so the whole row acts as the switch.
		cb_call.setChecked(!cb_call.isChecked());
	}

	/**
	 * 点击特惠
	 * 
	 * @param v
	 */
	public void clickDiscount(View v)
	{
		cb_tehui.setChecked(!cb_tehui.isChecked());
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar()
	{
		// 标题栏
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		bar.setTitle("筛选");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// Adds the header button labelled "确定", bound by name to commit.
		list.add(new Object[] { "确定", "commit" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	/**
	 * 初始化列表 adapter，默认显示第一组
	 */
	private void initData()
	{
		cateGroupAdapter = new CategoryGroupAdapter(this, gropList);
		left_lv.setAdapter(cateGroupAdapter);

		cateChildAdapter = new CategoryChildAdapter(this);
		right_lv.setAdapter(cateChildAdapter);
		// 初始化默认 子属性（默认显示第一个）
		if (gropList != null && gropList.size() > 0)
		{
			// Shows the first group by default, marks it selected and sets curGroupPositon to 0,
			// so toggles update its flag.
			childList = gropList.get(0).getSon();
			curGrop = gropList.get(0);
			curGrop.setSelected(true);
			curGroupPositon = 0;
			cateChildAdapter.setData(childList);
			cateChildAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 确定按钮，返回筛选结果并关闭本页面
	 * 
	 * @param v
	 */
	private void commit(View v)
	{

		// The flags take the checkbox states at commit time, not the values received on entry.
		if (cb_call.isChecked())
		{
			isCall = true;
		}
		else
		{
			isCall = false;
		}

		if (cb_tehui.isChecked())
		{
			isSale = true;
		}
		else
		{
			isSale = false;
		}

		StringBuilder sb = new StringBuilder();
		// 遍历左边父列表
		for (int i = 0; i < gropList.size(); i++)
		{
			CategoryGrop grouItem = gropList.get(i);
			// 当hasChildSelected为真时表示有子项被选择了
			if (grouItem.isHasChildSelected())
			{

				List<CategoryChild> childList = grouItem.getSon();
				// 遍历子项
				for (int j = 0; j < childList.size(); j++)
				{
					CategoryChild childItem = childList.get(j);
					if (childItem.getChecked() != null && childItem.getChecked().equals("true"))
					{
						// Example: with categoryIds "7" and children "a" and "b" checked, this
						// gives "7:a,7:b,".
						sb.append(categoryIds + ":" + childItem.getId() + ",");// id:属性id:属性项id
					}

				}
			}
		}
		if (sb.toString() != null && !sb.toString().equals(""))
		{
			// Drops the trailing comma, so "7:a,7:b," becomes "7:a,7:b"; with no checked child the
			// result is "".
			sb.deleteCharAt(sb.length() - 1);// 去掉末尾的逗号
			tagCodes = sb.toString();
		}
		else
		{
			tagCodes = "";
		}
		Intent intent = new Intent();
		intent.putExtra("tagCodes", tagCodes);
		intent.putExtra("isCall", isCall);
		intent.putExtra("isSale", isSale);
		// The caller receives tagCodes, isCall and isSale under RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 左边筛选项点击
	 */
	public void leftItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clears every group highlight and marks the tapped group, so only one group appears
		// selected.
		if (gropList != null && gropList.size() > position)
		{
			for (int i = 0; i < gropList.size(); i++)
			{
				gropList.get(i).setSelected(false);
			}
			gropList.get(position).setSelected(true);
			cateGroupAdapter.notifyDataSetChanged();
		}
		// Remembers the shown group so upGroupUI knows which flag to recompute.
		curGroupPositon = position;
		curGrop = gropList.get(position);
		// 现在给右子分类内容赋值
		childList = gropList.get(position).getSon();
		cateChildAdapter.setData(childList);
		cateChildAdapter.notifyDataSetChanged();
	}

	/**
	 * 右边筛选项点击
	 */
	public void rightItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 点击cb设置或取消
		try
		{
			// Reads the tapped row's checkbox and flips it together with the child's checked
			// string, kept as "true" or "false"; any failure is only printed.
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_child);
			if (cb.isChecked())// 已经选择就取消选择
			{
				cb.setChecked(false);
				childList.get(position).setChecked("false");
			}
			else
			{
				cb.setChecked(true);
				childList.get(position).setChecked("true");
			}
			upGroupUI();
			cateChildAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 当右边子分类被勾选时更新左边父项的选中状态（左边父项关联的右边子项有一个选中就表示本父项有选中）
	 */
	private void upGroupUI()
	{
		if (curGroupPositon != -1)
		{
			// The group's flag is set if any shown child is checked and cleared if none is, then
			// the left list is redrawn.
			boolean findChildHasSel = false;
			// 循环遍历右边子分类的Item
			for (int i = 0; i < childList.size(); i++)
			{
				CategoryChild item = childList.get(i);
				if (item != null && "true".equals(item.getChecked()))
				{
					findChildHasSel = true;
					break;
				}
			}
			// 更新父项的子项选中状态
			if (findChildHasSel)
			{
				gropList.get(curGroupPositon).setHasChildSelected(true);
			}
			else
			{
				gropList.get(curGroupPositon).setHasChildSelected(false);
			}
			cateGroupAdapter.notifyDataSetChanged();
		}
	}
}
