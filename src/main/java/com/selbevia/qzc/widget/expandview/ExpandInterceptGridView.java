/*
 * Expanded grid that hands every touch back to its parent, so a tap on a cell acts as a tap on the
 * enclosing row.
 */
package com.selbevia.qzc.widget.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 展开的GridView，且不处理触摸：格子里的图片收不到点击，触摸交给外层（所在的行）处理，
 * 点图片等同于点整行。
 */
public class ExpandInterceptGridView extends ExpandGridView {

	public ExpandInterceptGridView(Context context) {
		super(context);
	}

	public ExpandInterceptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Taking every event here means the cells never see a touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Returning false on the down drops the rest of the gesture from this grid, and the parent
	 * handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
