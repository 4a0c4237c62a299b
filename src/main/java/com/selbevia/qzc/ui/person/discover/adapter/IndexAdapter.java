/*
 * Adapts a list of BaseIndexBean items into rows grouped under letter headers, each row carrying a
 * checkbox whose state is kept by position. The constructor and notifyDataSetChanged(List) first
 * copy the input. generateContacts then reads the field named by sortFieldName through reflection,
 * converts it to pinyin, stores its first letter on the bean and sorts the list. getView places
 * the caller's row layout under a header and a divider, then fills the row's views by matching
 * each view to a bean field name. Those pairs come from the id-to-field map stored in the row's
 * tag. getPositionForSection maps a letter back to the first row that carries it.
 */
package com.selbevia.qzc.ui.person.discover.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.BaseIndexBean;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.PinyinUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Listview通用适配器
 *
 */
@SuppressLint("DefaultLocale")
public class IndexAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<BaseIndexBean> list;
	/**
	 * Maps a view id inside the row layout to the name of the bean field that view shows; initTag
	 * turns it into each new row's tag.
	 */
	private HashMap<Integer,String> map;
	private int layout;
	private String sortFieldName;
	private CheckBox selected;
	/**
	 * Holds one checked flag per position, all false at construction, read and written by position
	 * in getView, so the flags follow the sorted order.
	 */
	public List<Boolean> mChecked;

	public IndexAdapter(Context context,List list,String sortFildName,int layout,HashMap<Integer,String> map) {
		this.context = context;
		this.sortFieldName = sortFildName;
		this.layout = layout;
		this.map = map;
		// Copying into a new list lets the sort in generateContacts reorder rows without
		// reordering the caller's list, though the beans are shared and get their first letter
		// set.
		this.list = new ArrayList<BaseIndexBean>();
		this.list.addAll(list);
		generateContacts(this.list);
		mChecked = new ArrayList<Boolean>();
		for(int i=0;i<list.size();i++)
		{
			mChecked.add(false);
		}
		
		
	}
	public List<BaseIndexBean> getList() {
		return list;
	}

	public void notifyDataSetChanged(List<Contact> list) {
		this.list = new ArrayList<BaseIndexBean>();
		this.list.addAll(list);
		generateContacts(this.list);
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BaseIndexBean indexBean = list.get(position);
		if (convertView == null) {
			
			// A new row is a vertical LinearLayout with three children in fixed order: letter
			// header at index 0, a one-dp divider, then the inflated item layout. getView reads
			// the header by index 0, so this order must stay.
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			layout.setOrientation(LinearLayout.VERTICAL);
			
			TextView textView = new TextView(context);
			float density = context.getResources().getDisplayMetrics().density;  
		    // Converts 4 dp to pixels, rounded to nearest; for example, density 1.5 gives
		    // 4*1.5+0.5 = 6.5, cast to 6 px.
		    int padding = (int) (4.0f * density + 0.5f);  
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setPadding((int) context.getResources()
					.getDimension(R.dimen.currency_margin), padding, 0, padding);
			textView.setTextSize(15.0f);
			textView.setTextColor(context.getResources().getColor(R.color.gray_99));
			textView.getPaint().setFakeBoldText(true);
			
			TextView fengexian = new TextView(context);
			fengexian
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, (int) context
									.getResources().getDimension(
											R.dimen.height_dp1)));
			fengexian.setBackgroundColor((context.getResources()
					.getColor(R.color.gray_dd)));
			
			layout.addView(textView);
			layout.addView(fengexian);
			layout.addView(LayoutInflater.from(context).inflate(this.layout, null));
			
			convertView = layout;
			// The tag is built once per new row and reused whenever the row is recycled.
			initTag(convertView);
		}
		
		// 复用的行需重新绑定当前位置的复选框
		selected = (CheckBox) convertView.findViewById(R.id.item_cb);
		
		final int currposition = position;
		// The listener is replaced on every bind so that a recycled checkbox writes to the
		// position it now shows, not the one it was created for.
		selected.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				mChecked.set(currposition, box.isChecked());
			}
		});
		selected.setChecked(mChecked.get(position));
		
		TextView tv = (TextView)((ViewGroup)convertView).getChildAt(0);
		
		// 与上一行首字母相同时隐藏字母标题
		if (position != 0 && indexBean.getFirstLetter().equals(list.get(position - 1).getFirstLetter())) {
			// This relies on generateContacts having sorted the list so equal letters sit
			// together; letters A, A, B show headers only at positions 0 and 2.
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(indexBean.getFirstLetter());
		}

		@SuppressWarnings("unchecked")
		HashMap<String,View> tag = (HashMap<String, View>) convertView.getTag();
		Set<String> set = tag.keySet();
		// Each tag key is a bean field name whose value is read by reflection. TextViews get that
		// value as a string, or empty text when it is null, and ImageViews get a rounded image
		// loaded from it.
		for (String string : set) {
			View currView = tag.get(string);
			if (currView instanceof TextView) {
				if (getFieldValue(indexBean,string) != null) {
					((TextView) currView).setText(getFieldValue(indexBean,string)+"");
				}else
				{
					((TextView) currView).setText("");
				}

			}else if (currView instanceof ImageView) {
				String pic = getFieldValue(indexBean,string)+"";
				
				// A blank or whitespace-only picture string falls back to the default avatar.
				if(pic.trim().length()==0){
					((ImageView)currView).setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
				}else{
					ImageUtils.getInstance().displayFilletImage((ImageView)currView, pic);
				}
			}
		}
		return convertView;
	}

	/**
	 * holderView
	 * @param convertView
	 */
	private void initTag(View convertView) {
		
		// findViewById searches the whole row, so ids inside the inflated item layout are found
		// beneath the wrapper LinearLayout.
		Set<Integer> set = map.keySet();
		HashMap <String,View> tag = new HashMap<String, View>();
		for (Integer id : set) {
			String str = map.get(id);
			tag.put(str, convertView.findViewById(id));
		}
		convertView.setTag(tag);
	}

	/**
	 * 利用反射将object里的成员变量，得到其值
	 * @param obj
	 * @param fieldName
	 * @return
	 */
	private Object getFieldValue(Object obj,String fieldName){
		Object objValue = null;
        Field field;
		try {
			// getDeclaredField finds only fields declared on the object's own runtime class, not
			// inherited ones. A missing field, or any other caught error, prints a stack trace and
			// yields null.
			field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			objValue = field.get(obj);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return objValue;
	
	}

	/**
	 * 根据分类首字母获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(String string) {
		// Linear scan returning the first match, so with letters A, A, B the call for "B" returns
		// 2, and a letter with no rows returns -1.
		for (int i = 0 ; i < getCount() ; i++) {
			String sortStr = list.get(i).getFirstLetter();
			if (string.equals(sortStr))
			{
				return i;
			}
		}
		
		return -1;
	}
	/**
	 * 获取目标对象的名字，并提取它的首字母
	 * 
	 */
	private List<BaseIndexBean> generateContacts(List<BaseIndexBean> list) {
		//利用了反射
		if (list.size() == 0) return list;
		for (BaseIndexBean indexBean : list) {
			try {
				/*通过反射得到目标的指定字段,将此汉字转为拼音
				  获取拼音的第一个字符,  f5 = firstLetter
				*/
				String f5 = PinyinUtils.getPinyinOfHanyu(getFieldValue(indexBean, sortFieldName).toString()).substring(0, 1).toUpperCase();
				
				/*利用正则表达式，判断f5首字符是否为字母*/
				if (f5.matches("[A-Z]")) {
					// Only a single uppercase ASCII letter is kept; any other first character of
					// the pinyin output is grouped under "#".
					indexBean.setFirstLetter(f5);
				} else {
					indexBean.setFirstLetter("#");
				}
				/*例：
					传入  "列表内容"
					得到 Liebiao neirong
					取值 [0~1]
					f5 = L
				*/
				 
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The bean is skipped, keeping whatever first letter it had before, and the loop
				// moves on to the next one.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// Each BaseIndexBean serves as a Comparator, and the first element is the one passed to
		// compare all of them. The empty-list return above keeps get(0) from throwing.
		Collections.sort(list, list.get(0));
		return list;
	}
	
}
