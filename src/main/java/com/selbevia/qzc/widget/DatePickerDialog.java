/*
 * Hosts a DatePicker built in code. Only the positive button is wired to this class's onClick; the
 * negative button has no listener and only closes the dialog.
 */
package com.selbevia.qzc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 日期选择对话框：只在点击“确定”时回调所选日期，取消或关闭对话框不回调。
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		/** monthOfYear is zero-based, as in Calendar. */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker datePicker;
	private final OnDateSetListener callBack;

	/**
	 * Opens on year, monthOfYear (zero-based) and dayOfMonth.
	 */
	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		this.callBack = callBack;
		datePicker = new DatePicker(context);
		// No change listener is set; the picked value is read only when the positive button is
		// pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(datePicker);
		setButton(BUTTON_POSITIVE, "确定", this);
		// The cast picks the OnClickListener overload of setButton, since a bare null would be
		// ambiguous with the Message overload.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callBack != null) {
			// Commits a value still being typed into the picker's fields.
			datePicker.clearFocus();
			// getMonth is zero-based, so March arrives as 2.
			callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth());
		}
	}
}
