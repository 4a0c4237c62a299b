/*
 * Builds a loading dialog in code: a vertical, rounded, semi-transparent box holding a ProgressBar
 * above a message TextView. Instances come only from createDialog, which applies the
 * R.style.dialog_untran theme. setMessage sets the text and also decides whether it is shown.
 */
package com.selbevia.qzc.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbevia.qzc.R;

/**
 * 加载框：半透明深色圆角框中一个转动的进度圈，下面是提示文字。
 */
public class CustomProgressDialog extends Dialog {
	private final TextView messageView;

	/**
	 * Private, so every dialog goes through createDialog and gets its theme.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		float density = context.getResources().getDisplayMetrics().density;
		// 16dp in pixels: the padding around the box, and half of it above the text.
		int padding = (int) (16 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		// Keeps the box from shrinking to the spinner's width when there is no text.
		content.setMinimumWidth((int) (110 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		content.setBackgroundDrawable(bg);

		content.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(14);
		messageView.setPadding(0, padding / 2, 0, 0);
		// Hidden until setMessage receives a non-empty string.
		messageView.setVisibility(TextView.GONE);
		content.addView(messageView);

		setContentView(content);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context, R.style.dialog_untran);
	}

	/**
	 * Shows message under the spinner; null or "" hides the text.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
	}
}
