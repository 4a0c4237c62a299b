/*
 * Binds CommentItem rows to a list item whose single text view shows the comment as one styled
 * string. For a reply, getView builds "name回复toName:content", colors both names and attaches click
 * spans that open HomeActivity1 for the author or the replied-to user through goPersonHome.
 * Otherwise it builds "name:content" and colors only the name. A tap on the text view goes to the
 * listener set with setCommentCallBackListener, if there is one.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CommentItem;
import com.selbevia.qzc.common.ClickTextView;
import com.selbevia.qzc.common.TextClickSpan;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FCCommentAdapter extends BaseAdapter<CommentItem> {

	/**
	 * Receives the tapped row's CommentItem; while it is null, taps on the text do nothing.
	 */
	private OnCommentCallBackListener commentCallBack;

	public FCCommentAdapter(Context context) {
		super(context);
	}

	public FCCommentAdapter(Context context, List<CommentItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows get their @ViewInject fields filled from the inflated layout by
		// FinalActivity.initInjectedView; recycled rows reuse the holder stored in the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_fccomment, null);
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentItem item = data.get(position);

		
		
		String name = item.getName();
		String toName = item.getToName();
		String content = item.getContent();
		SpannableStringBuilder spannableString = null;
		/***
		 * 留着扩展，这里有对应的评论样式，小伙伴们可以自定义实现样式，主要是使用了setMovementMethod及其他对应的
		 * ClickSpan
		 */
		viewHolder.txt_ccontent
				.setMovementMethod(ClickTextView.LocalLinkMovementMethod.getInstance());
		
		// The reply form is used only when toUid is non-null, not empty and not "0", and toName is
		// non-null and not empty; every other item falls to the plain form.
		if (item.getToUid() != null && !item.getToUid().equals("")
				&& !item.getToUid().equals("0") && item.getToName() != null
				&& !item.getToName().equals("")) {

			String sourceStr = name + "回复" + toName + ":" + content;
			spannableString = new SpannableStringBuilder(sourceStr);
			// 设置前景色
			spannableString
					.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.color_576B95)), 0, name.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Span ranges are character offsets. For name "A", toName "B" and content "hi" the
			// text is "A回复B:hi": the name covers [0,1) and toName covers [1+2, 1+2+1) = [3,4).
			spannableString.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.color_576B95)),
					(name.length() + "回复".length()),
					(name.length() + "回复".length() + toName.length()),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// 设置点击事件
			spannableString.setSpan(new TextClickSpan(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the author's name opens that user's home page with the
							// author's uid.
							goPersonHome(item.getUid(), item.getName());
						}

					}), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString
					.setSpan(new TextClickSpan(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Tapping the replied-to name opens the home page for toUid
									// instead.
									goPersonHome(item.getToUid(),
											item.getToName());

								}
							}), (name.length() + "回复".length()),
							(name.length() + "回复".length() + toName.length()),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// Plain comments get color on the name only and no click spans.
			String sourceStr = name + ":" + content;
			spannableString = new SpannableStringBuilder(sourceStr);
			spannableString
					.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.color_576B95)), 0, name.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}
		// A new listener is set on every bind, so the closure refers to this row's item and not to
		// one from a recycled view.
		viewHolder.txt_ccontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentCallBack != null)
					commentCallBack.onCommentCallBack(item);
			}
		});
		if (spannableString != null)
			viewHolder.txt_ccontent.setText(spannableString);
		else
			viewHolder.txt_ccontent.setText("");

		/**
		 * 动态设置评论那部分的背景图
		 */
		if (position == 0) {
			// Only the first row gets the commentbg drawable. Every later row gets a flat color,
			// which also resets recycled views.
			viewHolder.ll_fccoment.setBackgroundResource(R.drawable.commentbg);
		} else {
			viewHolder.ll_fccoment.setBackgroundColor(context.getResources()
					.getColor(R.color.color_F2F2F2));
		}

		return convertView;
	}

	public void setCommentCallBackListener(
			OnCommentCallBackListener commentCallBack) {
		this.commentCallBack = commentCallBack;
	}

	public interface OnCommentCallBackListener {
		public void onCommentCallBack(CommentItem item);
	}

	/**
	 * A null uid or name becomes an empty string before it is put in the "toUid" and "name"
	 * extras, so neither extra is null.
	 */
	private void goPersonHome(String uid, String name) {
		// 跳转到对应的用户中心
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity1.class);
		name = name == null ? "" : name;
		uid = uid == null ? "" : uid;
		intent.putExtra("toUid", uid);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	private class ViewHolder {
		@ViewInject(id = R.id.txt_ccontent)
		TextView txt_ccontent;
		@ViewInject(id = R.id.ll_fccoment)
		LinearLayout ll_fccoment;
	}

}
