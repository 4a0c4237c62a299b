/*
 * Shows a full-width drop-down PopupWindow that lists category names and reports which category
 * was picked. The constructor inflates the layout, binds background and lv through afinal's
 * injection and fills the list; show highlights the remembered index and opens the window under an
 * anchor view. Picking an item records its position, passes the matching CCategory to the listener
 * and closes the window.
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
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter.OnItemickListener;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ScreenWindow {
	private final View rootView;
	private ArrayList<CCategory> category;
	/**
	 * afinal calls this object's dismiss(View) when the background is tapped.
	 */
	@ViewInject(click = "dismiss",id = R.id.background)
	private View background;
	@ViewInject(id = R.id.lv,itemClick = "click")
	private ListView lv;
	private PopupWindow window;
	public ScreenWindow(ArrayList<CCategory> category){
		this.category=category;
		window = new PopupWindow();
		// A non-null transparent background together with outside touch lets taps outside the
		// window dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		rootView = LayoutInflater.from(QzcApplication.appContext).inflate(R.layout.select_screen_window, null);
		window.setContentView(rootView);
		// Must run before initList, because lv is null until injection binds it.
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
	
	/**
	 * -1 until an item is picked or setSelectItem is called; it reaches the adapter only in show.
	 */
	private int selectIndex=-1;
	private void initList(){
		// Names keep the category order, so a clicked position indexes straight back into
		// category.
		adapter=new TextAdapter(QzcApplication.appContext, getNames(category));
		adapter.setNoPadding();
		adapter.setSelectTextColorRes(R.color.blue_normal, R.color.gray_33);
		adapter.setTextGravity(Gravity.CENTER);
		lv.setAdapter(adapter);	
		adapter.setOnItemickListener(itemclick);
		}
	private OnItemickListener itemclick=new OnItemickListener() {
		
		@Override
		public void onItemClick(int position) {
			selectIndex=position;
			if(onSelectScreenLinstener!=null){
				onSelectScreenLinstener.onSelectArea(category.get(position));
			}
			// Passing null is allowed because dismiss ignores its View argument.
			dismiss(null);
		}
	};
	private ArrayList<String> getNames(ArrayList<CCategory> category2) {
		ArrayList<String> arrayList=new ArrayList<String>();
		// A null or empty category gives an empty list.
		if (category2==null||category2.size()==0)return arrayList;
		for (CCategory area : category2) {
			arrayList.add(area.getName());
		}
		return arrayList;
	}
	public void show(View v){
		// The selection is pushed to the adapter just before showing, so setSelectItem takes
		// effect on the next show.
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
		void onSelectArea(CCategory city);
	}
}
