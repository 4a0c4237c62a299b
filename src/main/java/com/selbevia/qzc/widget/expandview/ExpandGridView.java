/*
 * GridView that reports the full height of its content, so it can sit inside another scrolling
 * container without scrolling itself.
 */
package com.selbevia.qzc.widget.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 展开全部行的GridView：高度按全部内容测量，不自己滚动，用在ListView的行或ScrollView中。
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
	 * which leaves 30 bits for the size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size makes the grid measure every row.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST));
	}
}
