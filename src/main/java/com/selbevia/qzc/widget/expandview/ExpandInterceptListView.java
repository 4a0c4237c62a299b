/*
 * ListView that reports the height of all its rows and takes every touch away from its item views,
 * so that the list itself handles clicks.
 */
package com.selbevia.qzc.widget.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 展开全部行的ListView（用在另一个列表的行中），并拦截触摸：行内的子控件收不到触摸，
 * 点行内任何位置都作为该行的点击（onItemClick）。
 */
public class ExpandInterceptListView extends ListView {

	public ExpandInterceptListView(Context context) {
		super(context);
	}

	public ExpandInterceptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The same oversized AT_MOST height as ExpandGridView, kept within the 30 bits that
		// MeasureSpec leaves for the size.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Item views never get touches; ListView's own touch handling then reports a tap anywhere
		// in a row as an item click.
		return true;
	}
}
