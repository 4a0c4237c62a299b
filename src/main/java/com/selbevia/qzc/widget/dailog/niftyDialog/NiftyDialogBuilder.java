/*
 * Builds a message-and-buttons dialog in code and configures it through chained with/set calls
 * that each return this. The layout is a white rounded vertical box: the message, a thin line,
 * then a row of two equally weighted buttons with a divider between them. Every change to a
 * button's text runs updateButtons, which derives all visibility from whether each button has
 * text. Showing or hiding a button therefore needs nothing more than setting its text.
 */
package com.selbevia.qzc.widget.dailog.niftyDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;

/**
 * 确认对话框：一段提示文字，下面一排按钮（按钮1在左，按钮2在右）。
 * Only a button given a text is shown. The buttons run their click listeners and do not close the
 * dialog themselves; the listeners call dismiss.
 */
public class NiftyDialogBuilder extends Dialog {
	private final TextView messageView;
	/**
	 * Horizontal line separating the message from the button row.
	 */
	private final View buttonLine;
	private final TextView button1;
	private final TextView button2;
	/**
	 * Vertical line between the two buttons, shown only when both are.
	 */
	private final View buttonDivider;

	/**
	 * @param canceledOnTouchOutside whether a tap outside the dialog closes it
	 */
	public NiftyDialogBuilder(Context context, int theme, boolean canceledOnTouchOutside) {
		super(context, theme);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		float density = context.getResources().getDisplayMetrics().density;
		// The message padding is twice this dimension on every side.
		int margin = (int) context.getResources().getDimension(R.dimen.currency_margin);
		int lineHeight = (int) context.getResources().getDimension(R.dimen.height_dp1);
		int lineColor = context.getResources().getColor(R.color.gray_dd);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// At least 80% of the screen width, e.g. 864 px on a screen 1080 px wide.
		content.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(6 * density);
		content.setBackgroundDrawable(bg);

		messageView = new TextView(context);
		messageView.setTextSize(16);
		messageView.setTextColor(context.getResources().getColor(R.color.gray_33));
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		content.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonLine = new View(context);
		buttonLine.setBackgroundColor(lineColor);
		content.addView(buttonLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(R.dimen.option_height)));
		button1 = newButton(context, context.getResources().getColor(R.color.gray_99));
		// Width 0 with weight 1: the visible buttons share the row equally, and when one is hidden
		// the other fills it.
		buttons.addView(button1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(lineColor);
		buttons.addView(buttonDivider, new LinearLayout.LayoutParams(lineHeight, LinearLayout.LayoutParams.MATCH_PARENT));
		button2 = newButton(context, context.getResources().getColor(R.color.blue_normal));
		buttons.addView(button2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		setContentView(content);
		// Run once with both texts empty, so a dialog given no button text shows neither the
		// button row nor the line above it.
		updateButtons();
	}

	/**
	 * Plain centred text used as a button; only the colour differs, gray_99 for button 1 and
	 * blue_normal for button 2.
	 */
	private static TextView newButton(Context context, int color) {
		TextView button = new TextView(context);
		button.setTextSize(16);
		button.setTextColor(color);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	/**
	 * Changing the message does not affect the buttons, so updateButtons is not called here.
	 */
	public NiftyDialogBuilder withMessage(CharSequence message) {
		messageView.setText(message);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		button1.setText(text);
		updateButtons();
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		button2.setText(text);
		updateButtons();
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}

	/** Hides a button without text, the divider unless both show, and the row when none does. */
	private void updateButtons() {
		// Example: only button 2 has text, so show1 is false and show2 is true; button 1 and the
		// divider are hidden, the row and the line show, and button 2 spans the row.
		boolean show1 = button1.getText().length() > 0;
		boolean show2 = button2.getText().length() > 0;
		button1.setVisibility(show1 ? View.VISIBLE : View.GONE);
		button2.setVisibility(show2 ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(show1 && show2 ? View.VISIBLE : View.GONE);
		((View) button1.getParent()).setVisibility(show1 || show2 ? View.VISIBLE : View.GONE);
		buttonLine.setVisibility(show1 || show2 ? View.VISIBLE : View.GONE);
	}
}
