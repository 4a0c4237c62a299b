/*
 * ViewPager whose touch handling catches an IllegalArgumentException thrown by the superclass and
 * drops only that event instead of crashing.
 */
package com.selbevia.qzc.widget.othersview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：页面里的可缩放图片在多点触控时，ViewPager的手势处理会因手指序号
 * 越界抛出IllegalArgumentException（pointerIndex out of range）；这里捕获它并忽略这一次事件。
 */
public class FTViewPager extends ViewPager {

	public FTViewPager(Context context) {
		super(context);
	}

	public FTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event to the view inside the current page.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The event is reported as not handled.
			return false;
		}
	}
}
