/*
 * Folds a TextView to six lines, with a toggle button below it. setText resets the view to folded
 * and sets relayout. The next onMeasure then measures the full text and counts its lines. Only
 * when there are more than six does it cap the lines (if folded) and show the button. After that,
 * onClick flips the state by changing maxLines directly, without counting lines again.
 */
package com.selbevia.qzc.widget.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;

/**
 * 可折叠的文字：超过MAX_COLLAPSED_LINES行时只显示前几行，并显示展开/收起按钮。
 * Its children in the layout are the TextView R.id.expandable_text and the button
 * R.id.expand_collapse (turned upside down while expanded).
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_COLLAPSED_LINES = 6;

	public interface OnExpandStateChangeListener {
		void onExpandStateChanged(TextView textView, boolean isExpanded);
	}

	private TextView textView;
	private View button;
	/**
	 * True means folded; button rotation 0 goes with this state.
	 */
	private boolean collapsed = true;
	/** Set when the text changed, so the next measure decides again whether folding is needed. */
	private boolean relayout;
	private OnExpandStateChangeListener listener;

	public ExpandableTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must be among the inflated children; onFinishInflate runs only when the view
		// comes from a layout file.
		textView = (TextView) findViewById(R.id.expandable_text);
		button = findViewById(R.id.expand_collapse);
		button.setOnClickListener(this);
	}

	/**
	 * Shows text folded; a recycled row does not keep the previous text's expanded state.
	 */
	public void setText(CharSequence text) {
		relayout = true;
		collapsed = true;
		button.setRotation(0);
		textView.setText(text);
		requestLayout();
	}

	public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		button.setRotation(collapsed ? 0 : 180);
		// setMaxLines makes the TextView request a new layout itself, so no requestLayout call is
		// needed here.
		textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
		if (listener != null) {
			listener.onExpandStateChanged(textView, !collapsed);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A GONE view keeps relayout set, so the line count runs the next time it is measured
		// visibly.
		if (!relayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		// Measure the whole text first to count its lines.
		button.setVisibility(View.GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a 4-line text stays whole with the button hidden; a 10-line text, while folded,
		// is cut to 6 lines and the button shows.
		if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
			return;
		}
		if (collapsed) {
			textView.setMaxLines(MAX_COLLAPSED_LINES);
		}
		button.setVisibility(View.VISIBLE);
		// A second pass is needed because the first measured with the button gone and every line
		// shown.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
