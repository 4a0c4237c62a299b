/*
 * Builds a bottom action sheet as a popup. Each entry of datas is a label plus an optional method
 * name, shown as a centred text row. Clicking a row that has a method name calls that no-argument
 * method on the owning Activity or Fragment by reflection, then dismisses the sheet. A red cancel
 * row comes after the entries, and show sets the popup's bottom at the screen's bottom and closes
 * the soft keyboard.
 */
package com.selbevia.qzc.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.KeyBoardUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 底部显示提示窗口
 */
public class ActionSheet {
	
	private Context context;
	private PopupWindow window;
	
	private Activity activity;
	
	private LinearLayout contentView;
	
	/**
	 * prompt is the index of the row styled as a small gray header, and -1 styles none. Each entry
	 * needs at least two elements, and a null second element leaves that row with no click
	 * listener. obj must be an Activity or a Fragment, or context stays null.
	 */
	private ActionSheet(final Object obj,ArrayList<String[]> datas,int prompt){
		initValue(obj);
		
		contentView = new LinearLayout(context);
		contentView.setBackgroundColor(Color.WHITE);
		LayoutParams contentViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(contentViewLayout);
	
		LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.option_height));
		LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.height_dp1));

		for (int i = 0; i < datas.size(); i++) {
			final String[] arr = datas.get(i);
			TextView text = new TextView(context);
			text.setLayoutParams(textLayout);
			text.setText(arr[0]);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(0xff000000);
			if (prompt == i) {
				text.setTextSize(13f);
				text.setTextColor(context.getResources().getColor(R.color.gray_99));
			}
			if (arr[1] != null) {
				text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// invoke runs before dismiss and catches its own failures, so the sheet
						// closes even when the method is missing.
						invoke(obj, arr[1]);
						dismiss();
					}
				});
			}
			contentView.addView(text);
			// Separators go between rows only; the last row is followed by the thicker separator
			// that setBottomView adds.
			if (i != datas.size() - 1) {
				TextView line = new TextView(context);
				line.setBackgroundResource(R.color.gray_dd);
				line.setLayoutParams(lineLayout);
				contentView.addView(line);
			}
		}
		
		setBottomView(contentView);
		
		initWindow(contentView);
	}
	
	private void setBottomView(LinearLayout contentView) {

		LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.option_height));
		LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.height_dp13));
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(context.getResources().getColor(R.color.red));
		cancel.setGravity(Gravity.CENTER);
		cancel.setLayoutParams(textLayout);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		TextView line = new TextView(context);
		line.setBackgroundResource(R.color.gray_ee);
		line.setLayoutParams(lineLayout);
		contentView.addView(line);
		contentView.addView(cancel);
	}
	
	private void initWindow(View contentView) {

		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
	/**
	 * Sets no fields, so only sheets built by createListActionSheet or createPromptActionSheet
	 * have a window and content.
	 */
	public ActionSheet(Context context,View activity) {
	}
	public static ActionSheet createListActionSheet(Object activity,ArrayList<String[]> datas){
		return new ActionSheet(activity, datas, -1);
	}
	/**
	 * Index 0 makes the first entry the header, which is still clickable if it has a method name.
	 */
	public static ActionSheet createPromptActionSheet(Object activity,ArrayList<String[]> datas){
		return new ActionSheet(activity, datas, 0);
	}
	
	public static ActionSheet createCanleActionSheet(Context context,View activity){
		return new ActionSheet(context, activity);
	}
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		window.setOnDismissListener(onDismissListener);
	}
	
	
	
	private void initValue(Object values){
		
		if(values instanceof Activity){
			context = ((Activity)values).getApplicationContext();
			activity = (Activity)values;
		}else if(values instanceof Fragment){
			activity = ((Fragment)values).getActivity();
			context = ((Fragment)values).getActivity().getApplicationContext();
		}		
	}

	
	public void show(View tagview){
		int[] location=new int[2];
		tagview.getLocationInWindow(location);
		// measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural height. The y
		// offset counts from the anchor's bottom, so the popup's top lands at screenHeight minus
		// that height. For a 1920 screen, an anchor at top 300 with height 100, and content 500
		// high, the offset is 1020 and the top is 1420.
		contentView.measure(0, 0 );
		int pop_bar_height = Envs.screenHeight-location[1]-tagview.getHeight() -contentView.getMeasuredHeight();
		Log.e("height", "message"+contentView.getMeasuredHeight());
		window.showAsDropDown(tagview,0,pop_bar_height);
		KeyBoardUtils.getInstance().closeKeybord(activity);
	}
	
	public void dismiss(){
		if (window.isShowing()) {
			window.dismiss();
		}
	}
	
	private void invoke(Object obj, String methodName) {
		try {
			// getDeclaredMethod finds only methods declared on the object's own class, not
			// inherited ones, and setAccessible allows private ones. Exceptions are printed and
			// not rethrown.
			Method method = obj.getClass().getDeclaredMethod(methodName);
			method.setAccessible(true);
			method.invoke(obj);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}
}
