/*
 * Shows a full-width drop-down PopupWindow that lists plain strings and reports the picked string
 * with its index. It is built like the category window: inflate, inject background and lv, then
 * fill a TextAdapter. setData replaces the contents in place, with a fixed "all" entry first.
 * Picking an item stores its position, calls the listener and dismisses the window.
 */
package com.selbevia.qzc.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter.OnItemickListener;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SimpleWindow {
	private final View rootView;
	private ArrayList<String> strList;
	@ViewInject(click = "dismiss",id = R.id.background)
	private View background;
	@ViewInject(id = R.id.lv,itemClick = "click")
	private ListView lv;
	private PopupWindow window;
	public SimpleWindow(ArrayList<String> strList){
		// The list is kept by reference, so setData also changes the caller's list.
		this.strList=strList;
		window = new PopupWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		rootView = LayoutInflater.from(QzcApplication.appContext).inflate(R.layout.select_screen_window, null);
		window.setContentView(rootView);
		// Binds background and lv; initList needs lv, so injection comes first.
		FinalActivity.initInjectedView(this, rootView);
		initList();
	}
	public void dismiss(View view){
		window.dismiss();
	}
	public void setSelectItem(int index){
		selectIndex=index;
	}
	private TextAdapter adapter;
	
	private int selectIndex=-1;
	private void initList(){
		adapter=new TextAdapter(QzcApplication.appContext, strList);
		adapter.setNoPadding();
		adapter.setSelectTextColorRes(R.color.blue_normal, R.color.gray_33);
		adapter.setTextGravity(Gravity.CENTER);
		lv.setAdapter(adapter);	
		adapter.setOnItemickListener(itemClick);
		}
	private OnItemickListener itemClick=new OnItemickListener() {
		
		@Override
		public void onItemClick(int position) {
			// The stored index is shown as highlighted the next time show runs.
			selectIndex=position;
			if(onSelectScreenLinstener!=null){
				onSelectScreenLinstener.onSelectItem(strList.get(position),position);
			}
			dismiss(null);
		}
	};
	/**
	 * Clears and refills the same list; setData(["a","b"]) gives ["全部","a","b"], so item i of the
	 * input ends up at index i+1. Null or empty input leaves only the first entry.
	 */
	public void setData(ArrayList<String> strListTemp){
		strList.clear();
		strList.add("全部");
		if (strListTemp != null&&strListTemp.size()>0) {
			strList.addAll(strListTemp);
		}
		adapter.notifyDataSetChanged();
	}
	public void show(View v){
		// Applies the remembered selection just before opening under v.
		adapter.setSelectIndex(selectIndex);
		window.showAsDropDown(v);
	}
	public void setOnDismissListener(OnDismissListener dismissListener){
		window.setOnDismissListener(dismissListener);
	}
	private OnSelectScreenLinstener onSelectScreenLinstener;
	public void SetOnSelectScreenLinstener(OnSelectScreenLinstener onSelectScreenLinstener){
		this.onSelectScreenLinstener=onSelectScreenLinstener;
	}
	
	public interface OnSelectScreenLinstener{
		void onSelectItem(String str,int index);
	}
}
