/*
 * Displays a list of BaseIndexBean items grouped under first-letter headers, filling each row's
 * views by reading bean fields through reflection. On construction and on
 * notifyDataSetChanged(List), generateContacts gives every bean a first letter from the pinyin of
 * its sort fields and sorts the list in place. getView relies on that order to show a header only
 * where the letter changes. The map passed in links view ids inside the item layout to arrays of
 * candidate field names, and initTag turns it into a per-row tag that getView walks to bind text
 * or images.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 
 * 功能：这个Adapter复用性很强，只要传入的JavaBean继承BaseIndexBean就可以调用这个Adapter
 * 只有一种类型的item布局，你可以根据传入item布局资源ID来进行修改
 * 由于里面是根据字段名字进行取值赋值的操作所以字段名字一定要与item布局中定义的一定要一致
 * 由于数据更新了所以只能调用带参的notifyDataSetChanged()方法
 *
 */
@SuppressLint("DefaultLocale") public class IndexAdapter extends BaseAdapter  {
	public CustomCallBackInterface customCallBackInterface;
	private Context context;
	/**
	 * Holds the caller's own list object rather than a copy, so the in-place sort in
	 * generateContacts also reorders the caller's list.
	 */
	private List<BaseIndexBean> list;
	private int layout;
	/**
	 * Field names tried in order for the sort key; the first non-empty value decides the item's
	 * letter.
	 */
	private String[] sortFieldNames;
	/**
	 * Maps a view id in the item layout to the field names whose first non-empty value fills that
	 * view.
	 */
	private HashMap<Integer, String[]> map;
	public IndexAdapter(Context context,List list,String[] sortFildNames,int layout,HashMap<Integer, String[]> map) {
		this.context = context;
		this.sortFieldNames=sortFildNames;
		this.layout = layout;
		this.map=map;
		this.list=new ArrayList<BaseIndexBean>();
		this.list=(List<BaseIndexBean>) list;
		generateContacts(this.list);
	}
	public List<BaseIndexBean> getList() {
		return list;
	}
	/**
	 * Replaces the data and recomputes letters and order before the list redraws; the no-argument
	 * notifyDataSetChanged alone skips that step. A null list becomes an empty one so getCount and
	 * getView keep working.
	 */
	public  void notifyDataSetChanged(List<Contact> list) {
		if(list!=null){
			this.list=(List<BaseIndexBean>) (List) list;
		}else{
			this.list=new ArrayList<BaseIndexBean>();
		}
		generateContacts(this.list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setCustomCallBack(CustomCallBackInterface customCallBack){
		this.customCallBackInterface=customCallBack; 
	}
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseIndexBean contact = list.get(position);
		// A new row is a vertical LinearLayout whose children are, in order, the letter header, a
		// thin divider and the inflated item layout; getView later reads the header and divider by
		// child index 0 and 1, so this order must stay.
		if (convertView == null) {
			LinearLayout line=new LinearLayout(context);
			line.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			line.setOrientation(LinearLayout.VERTICAL);
			TextView tv_catalog=new TextView(context);
			float sss = context.getResources().getDisplayMetrics().density;  
			// Converts 4dp to pixels, rounding to nearest: at density 3 this is 4*3+0.5 = 12.5,
			// cast to 12.
			int px = (int) (4 * sss + 0.5f);  
			tv_catalog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv_catalog.setPadding((int)context.getResources().getDimension(R.dimen.currency_margin), px, 0, px);
			tv_catalog.setTextSize(15);
			tv_catalog.setTextColor(context.getResources().getColor(R.color.gray_99));
			TextPaint tp=tv_catalog.getPaint();
			tp.setFakeBoldText(true);
			TextView tv=new TextView(context);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.height_dp1)));
			tv.setBackgroundColor(context.getResources().getColor(R.color.gray_dd));
			line.addView(tv_catalog);
			line.addView(tv);
			line.addView(LayoutInflater.from(context).inflate(layout, null));
			convertView=line;
			initTag(convertView);
		}
		TextView tv_catalog=(TextView) ((ViewGroup)convertView).getChildAt(0);
		TextView tv_line=(TextView) ((ViewGroup)convertView).getChildAt(1);
		// 设置联系人首字母
		if (position == 0) {
			tv_catalog.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
			tv_catalog.setText(contact.getFirstLetter());
		} else {
			if (contact.getFirstLetter().equals(
					list.get(position - 1).getFirstLetter())) {
				tv_catalog.setVisibility(View.GONE);
				tv_line.setVisibility(View.GONE);
			} else {
				tv_catalog.setVisibility(View.VISIBLE);
				tv_line.setVisibility(View.VISIBLE);
				tv_catalog.setText(contact.getFirstLetter());
			}
		}
		//取出tag内所含的
		HashMap<String[], View> hashMap = (HashMap<String[], View>) convertView.getTag();
		Set<String[]> keys = hashMap.keySet();
		for(String[] key:keys){
			View v=hashMap.get(key);
			if(v instanceof TextView){
				Object txt = getValue(contact,key);
				if(txt != null){
					((TextView)v).setText(txt.toString());
				}else{
					((TextView)v).setText("");
				}
			}else if(v instanceof ImageView){
				Object path = getValue(contact,key);
				if(path != null && path.toString().trim().length() != 0){
					ImageUtils.getInstance().displayFilletImage((ImageView)v, path.toString());
				}else{
					((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
				}
			}
		}
		// Runs after the built-in binding, so the callback can change or add to anything set
		// above.
		if(customCallBackInterface!=null){
			customCallBackInterface.customViewCallBack(position, convertView, parent);	
		}
		return convertView;
	}
	/**
	 * Builds the row's tag once per new row, so findViewById runs here rather than on every bind.
	 * Arrays compare by identity, so each entry is keyed by the exact array object taken from map.
	 */
	private void initTag(View convertView) {
		final Set<Integer> keys = map.keySet();
		final HashMap<String[],View> hashMap=new HashMap<String[],View>();
		for(Integer i:keys){
			final String[] value = map.get(i);
			hashMap.put(value,convertView.findViewById(i));
		}
		convertView.setTag(hashMap);
	}
	/**
	 * Reads a field declared directly on the bean's runtime class, as getDeclaredField does not
	 * see inherited fields; a missing field prints the exception and yields null. Non-null values
	 * of mainWork and mainBusiness get a label prefix, and that prefixed text is what every caller
	 * of getValue receives.
	 */
	private Object getFieldValue(Object obj, String field) {
		Field f;
		Object data = null;
		try {
			f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			data = f.get(obj);
			if(data!=null){
				if(field.equals("mainWork")){
					data="职能:"+data;
				}else if(field.equals("mainBusiness")){
					data="主营:"+data;
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 返回首字母为sectionLetter的第一项的位置，找不到时返回-1
	 */
	public int getPositionForSection(String sectionLetter) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getFirstLetter();
			if (sectionLetter.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Tries the field names in order and returns the first value whose string form is non-empty:
	 * for {"a","b"} where a is "" and b is "Li", the result is "Li". Returns null when none
	 * qualify.
	 */
	private Object getValue(Object obj,String[] fields){
		Object value = null;
		for(String field:fields){
			value = getFieldValue(obj,field);
			if(value != null && value.toString().length() != 0){
				return value;
			}
		}
		return null;
	}
	/**
	 * 拿到集合后给它每一个按照首字母排序
	 */
	private List<BaseIndexBean> generateContacts(List<BaseIndexBean> list) {
		if (list != null && list.size() != 0) {
			for (BaseIndexBean contact : list) {
				try {
					Object value = getValue(contact,this.sortFieldNames);
					if(value == null){
						contact.setFirstLetter("#");
						continue;
					}
					// Only the first character of the pinyin counts: a value whose pinyin begins
					// "zh" yields "Z".
					String firstLetterstr = PinyinUtils.getPinyinOfHanyu(value.toString()).substring(0, 1).toUpperCase();
					if (firstLetterstr.matches("[A-Z]")) {
						contact.setFirstLetter(firstLetterstr);
					} else {
						contact.setFirstLetter("#");
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// The first bean itself is passed as the comparator, so BaseIndexBean must implement
			// Comparator, and its compare decides the final order.
			Collections.sort(list,list.get(0));
		}
		return list;
	}
	/**
	 * Called at the end of every getView with the finished row, letting a screen adjust views that
	 * the reflection binding does not cover.
	 */
	public interface CustomCallBackInterface {
		public void customViewCallBack(final int position, View view, ViewGroup parent) ;
	}
}
