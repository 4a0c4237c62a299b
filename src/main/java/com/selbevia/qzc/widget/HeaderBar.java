/*
 * Builds an app header bar as a RelativeLayout in code and fills it on demand with a back button,
 * left and right button groups, a centred title, a two-option tab or a search field. The
 * constructor creates the empty bar, and each setter adds its views to it; the caller must attach
 * getBar() to its own layout. Button groups take entries of display content (String or Drawable)
 * plus a method name, and a click calls that method by reflection on a target object, passing the
 * clicked View. setSeacherBar builds on setBackButton, because it places the search field using
 * the back button's measured width.
 */
package com.selbevia.qzc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.selbevia.qzc.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * InflateParams is suppressed because setTab inflates with a null parent and then gives the
 * inflated view its own layout params.
 */
@SuppressLint("InflateParams")
public class HeaderBar {
	private Context context;
	/**
	 * Each holds the group its setter last built; setSeacherBar reads backView right after
	 * creating it through setBackButton.
	 */
	private LinearLayout backView, leftView, rightView;
	private TextView title;

	/**
	 * Nothing here attaches the bar to a window, so the caller adds it through getBar().
	 */
	public RelativeLayout bar;

	public RelativeLayout getBar() {
		return bar;
	}

	public HeaderBar(Context context) {
		this.context = context;
		initBar();
	}

	/**
	 * Builds a left-aligned row of an optional icon and a label, and adds it to the bar. Each call
	 * adds a new row and keeps any earlier one in the bar.
	 */
	public void setBackButton(final Activity activity, Drawable img, String text) {
		backView = getLinearLayout();
		backView.setBackgroundResource(R.drawable.ease_common_tab_bg);
		int margin = (int) context.getResources().getDimension(
				R.dimen.currency_margin);

		if (img != null) {
			backView.addView(getView(img));
		}
		// A null or empty label becomes four spaces, so the row still holds a text child that
		// widens the tap area.
		if (text == null || text.length() <= 0) {
			backView.addView(getView("    "));
		} else {
			backView.addView(getView(text));
		}

		((LayoutParams) backView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// With currency_margin at 15px, the padding is 15px on the left and 5px on the right.
		backView.setPadding(margin, 0, margin / 3, 0);
		bar.addView(backView);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	public LinearLayout getBackView() {
		return backView;
	}

	/**
	 * Uses RelativeLayout params because every row is added to the bar; it fills the bar's height
	 * and centres its children vertically.
	 */
	private LinearLayout getLinearLayout() {
		LinearLayout view = new LinearLayout(context);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(viewParams);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

	/**
	 * 返回上下文中相对应控件
	 * 
	 * @param content
	 *            控件内容，接受String 和 Drawable
	 * @return View
	 */
	private View getView(Object content) {
		// Content that is neither a String nor a Drawable leaves view null, and null is returned.
		View view = null;
		if (content instanceof String) {
			TextView text = new TextView(context);
			text.setText((String) content);
			text.setTextColor(context.getResources().getColor(R.color.white));
			view = text;
		} else if (content instanceof Drawable) {
			ImageView img = new ImageView(context);
			img.setImageDrawable((Drawable) content);
			view = img;
		}
		if (view != null) {
			LayoutParams layoutParams;
			// Text gets half the margin as padding on the left, top and bottom and none on the
			// right; with a 16px margin that is 8, 8, 0, 8.
			if (view instanceof TextView) {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int margin = (int) context.getResources().getDimension(R.dimen.currency_margin);
				view.setPadding(margin/2, margin/2, 0, margin/2);
			} else {
				int i = (int) context.getResources().getDimension(R.dimen.dp20);
				// Icons fill the row's height and are centred without scaling.
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				((ImageView) view).setScaleType(ScaleType.CENTER);
			}
			view.setLayoutParams(layoutParams);
		}
		return view;
	}

	/**
	 * 初始化 bar
	 */
	private void initBar() {
		bar = new RelativeLayout(context);
		// Returning true consumes every touch, so taps on empty parts of the bar do not reach the
		// views behind it.
		bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Full width, with the height read from the bar_height dimension in pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) context.getResources()
						.getDimension(R.dimen.bar_height));
		bar.setLayoutParams(layoutParams);
		bar.setBackgroundResource(R.color.gray_33);
	}

	/**
	 * 返回一组控件
	 * 
	 * @param list
	 *            存储 控件内容和 该控件的事件名称
	 */
	private LinearLayout getButtonGroup(final Object target,
			ArrayList<Object[]> list) {
		// Builds one row from the list, in list order; an empty list gives an empty row.
		LinearLayout rootView = getLinearLayout();
		int margin = (int) context.getResources().getDimension(
				R.dimen.currency_margin) / 2;
		// Each entry holds the content in slot 0 and, in slot 1, a method name or null.
		for (final Object[] objects : list) {
			final View view = getView(objects[0]);
			rootView.addView(view);
			// The cast works only after addView, because the LinearLayout has swapped the view's
			// RelativeLayout params for its own type. indexOf finds the first entry equal to this
			// array, so only the first item gets no left margin.
			if (list.indexOf(objects) != 0) {
				((LinearLayout.LayoutParams) view.getLayoutParams())
						.setMargins(margin, 0, 0, 0);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null name leaves the item clickable but does nothing.
					if (objects[1] != null) {
						invoke(target, objects[1].toString(), view);
					}
				}
			});
		}
		return rootView;
	}

	/**
	 * 通过事件名称 反射调用
	 * 
	 * @param target
	 *            调用对象
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数
	 */
	private void invoke(Object target, String methodName, Object... args) {
		// getDeclaredMethod finds only methods declared on the target's own class, not inherited
		// ones, that take exactly one View. For example, the entry {"Save", "onSave"} calls
		// target.onSave(view).
		try {
			Method method = target.getClass().getDeclaredMethod(methodName,
					View.class);
			// Lets private handler methods in the target be called.
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (IllegalArgumentException e) {
			// Lookup and call failures, including exceptions thrown inside the handler, are
			// printed and swallowed, so a bad name fails silently.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置左边布局内容
	 * 
	 * @param target
	 *            响应对象
	 * @param arrayList
	 *            内容
	 */
	public void setLeftButton(Object target, ArrayList<Object[]> arrayList) {
		// Removing the previous group first means repeated calls replace the left buttons instead
		// of stacking them.
		if (leftView != null) {
			bar.removeView(leftView);
		}
		// The new group is aligned left with one currency_margin of left margin.
		leftView = getButtonGroup(target, arrayList);
		((LayoutParams) leftView.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((LayoutParams) leftView.getLayoutParams())
				.setMargins((int) context.getResources().getDimension(R.dimen.currency_margin),
						0, 0 , 0);
		bar.addView(leftView);
	}

	public LinearLayout getLeftViews() {
		return leftView;
	}

	public void setTitle(String text) {
		// Only the first call creates and styles the view; later calls change just the text.
		if (title != null) {
			title.setText(text);
		} else {
			title = (TextView) getView(text);
			((LayoutParams) title.getLayoutParams())
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((LayoutParams) title.getLayoutParams())
					.addRule(RelativeLayout.CENTER_VERTICAL);
			// getDimension already returns pixels, so the size is applied in PX units.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(R.dimen.title));
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
			// Converts 200dp to pixels; at density 2 this is 400px, and longer titles are cut with
			// an ellipsis.
			title.setMaxWidth((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 200, title.getContext()
							.getResources().getDisplayMetrics()));
			bar.addView(title);
		}
	}

	public TextView getTitle() {
		return title;
	}

	public void setTab(final Object target, String str1, String str2,
			final String methodName1, final String methodName2) {
		// The top_tab layout must contain radioGroup, radio1 and radio2.
		View v = LayoutInflater.from(context).inflate(R.layout.top_tab, null);
		final RadioGroup group = (RadioGroup) v.findViewById(R.id.radioGroup);
		LayoutParams layout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		v.setLayoutParams(layout);
		final RadioButton radio1 = (RadioButton) v.findViewById(R.id.radio1);
		radio1.setText(str1);
		final RadioButton radio2 = (RadioButton) v.findViewById(R.id.radio2);
		radio2.setText(str2);
		// The listener is set before radio1 is checked, so the first check below already calls
		// methodName1 and sets the colours.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Any id other than radio1's, including -1 when the check is cleared, is handled
				// as radio2.
				if (checkedId == radio1.getId()) {
					if (methodName1 != null)
						invoke(target, methodName1, radio1);
					radio1.setTextColor(context.getResources().getColor(R.color.gray_33));
					radio2.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					if (methodName2 != null)
						invoke(target, methodName2, radio2);
					radio2.setTextColor(context.getResources().getColor(R.color.gray_33));
					radio1.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
		});
		radio1.setChecked(true);
		bar.addView(v);
	}

	/**
	 * Same as setLeftButton, but aligned right with a right margin of twice currency_margin.
	 */
	public void setRightButton(Object target, ArrayList<Object[]> arrayList) {
		if (rightView != null) {
			bar.removeView(rightView);
		}
		rightView = getButtonGroup(target, arrayList);
		((LayoutParams) rightView.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((LayoutParams) rightView.getLayoutParams())
				.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.currency_margin)*2, 0);
		bar.addView(rightView);

	}

	public LinearLayout getRightLayout() {
		return rightView;
	}

	public LinearLayout getLeftLayout() {
		return leftView;
	}

	public void setSeacherBar(Activity activity, final TestChange searchChange) {
		// Creates a fresh backView with the back icon and the four-space label, which the field's
		// position depends on.
		setBackButton(activity, activity.getResources().getDrawable(R.drawable.back),null);
		final ContainsEmojiEditText edittext = new ContainsEmojiEditText(context);
		edittext.setSingleLine(true);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = (int) context.getResources().getDimension(R.dimen.currency_margin);
		edittext.setPadding(margin,margin/2,0,margin/2);
		edittext.setTextColor(0xFFFFFFFF);
		// Measuring with 0,0 (UNSPECIFIED) gives the back row's natural width before any layout
		// pass.
		backView.measure(0,0);
		// With a margin of 10px and a back row 60px wide, i is 90, so the field starts 90px plus
		// the row's own left margin from the edge.
		int i = margin*3 + backView.getMeasuredWidth();
		layoutParams.leftMargin = ((LayoutParams)backView.getLayoutParams()).leftMargin + i;
		layoutParams.rightMargin = margin;
		edittext.setLayoutParams(layoutParams);
		((LayoutParams) edittext.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((LayoutParams) edittext.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// In onTextChanged, s is the field's whole text after the edit, the same text
				// getText() returns here.
				searchChange.textChange(s.toString(), edittext.getText().toString()
						);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		bar.addView(edittext);
	}

	/**
	 * Receives the search field's text after every change.
	 */
	public interface TestChange {
		void textChange(String afterStr, String allStr);
	}
}
