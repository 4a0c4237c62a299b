/*
 * Renders a feed grouped by day: each outer entry is a map whose first key is a yyyy-MM-dd string
 * and whose value is that day's PersionInfo posts. getView sets a date header, showing "今天" or
 * "昨天" for today and yesterday, and fills a nested list through PHomeItemAdapter. That inner
 * adapter shows a publish prompt for a fixed first entry, and otherwise the text, target and photo
 * grid of each post. A tap on a nested item opens a publish screen, a photo preview or a comment
 * screen. The date format, calendar and account fields are shared by every bind.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.PersionInfo;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.ui.common.discover.activity.FCCommentActivity;
import com.selbevia.qzc.ui.common.discover.activity.PhotoPreViewActivity;
import com.selbevia.qzc.ui.company.discover.publish.CPublishActivity;
import com.selbevia.qzc.ui.gov.me.activity.GpublishActivity;
import com.selbevia.qzc.ui.person.discover.publish.PPublishActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.expandview.ExpandInterceptGridView;
import com.selbevia.qzc.widget.expandview.ExpandInterceptListView;
import com.selbevia.qzc.widget.expandview.ExpandableTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@Deprecated
public class HomeAdapter extends BaseAdapter<Map<String, List<PersionInfo>>> {
	/**
	 * One pattern both parses the map keys and formats today and yesterday, so the header check
	 * can compare plain strings.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reused across binds; setTime overwrites it each time, so no state carries between rows.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Read once when the adapter is built, so click routing uses the account type current at that
	 * moment.
	 */
	private Account account = AccountManager.getInstance().getCurrentAccount();

	public HomeAdapter(Context context, List data) {
		super(context, data);
	}

	public HomeAdapter(Context context) {
		this(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// The row is inflated against the parent without attaching it, so the layout's own
			// size parameters apply.
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_pfchome_group,
					parent, false);
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, List<PersionInfo>> map = null;
		String time = "";
		final List<PersionInfo> finalPersionInfoList;
		List<PersionInfo> persionInfoList = null;
		// Only the first key the map's iterator yields is used; any further keys in the same map
		// are ignored, and an empty map leaves time empty.
		if (data.get(position) != null) {
			map = data.get(position);
			Set<String> keys = map.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				if (iterator.hasNext()) {
					String tempS = iterator.next();
					time = tempS;
				}
			}
		}
		// persionInfoList stays null when no key was found, and the nested adapter then receives
		// null.
		if (map != null && time != null && !time.equals("")) {
			persionInfoList = map.get(time);
		}
		if (time != null && !time.equals("")) {
			try {
				// On a ParseException the stack trace is printed and the header text is not set in
				// this bind.
				calendar.setTime(format.parse(time));
				// Calendar months start at 0, hence the +1. For month index 2 and day 7 the text
				// becomes "07" + "3月" = "073月", and the span enlarges only the two day digits.
				int mm = calendar.get(Calendar.MONTH);
				String mmS = (mm + 1) + "月";
				int dd = calendar.get(Calendar.DAY_OF_MONTH);
				String dds = dd + "";
				if (dd < 10) {
					dds = "0" + dd;
				}
				SpannableStringBuilder ssb = new SpannableStringBuilder(dds
						+ mmS);
				// AbsoluteSizeSpan(60) with no dip flag is measured in pixels.
				ssb.setSpan(new AbsoluteSizeSpan(60), 0, dds.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// Today and yesterday are formatted with the same pattern as the keys, so equal
				// strings mean the same calendar day.
				String today = format.format(new Date());
				Calendar yesterCal = Calendar.getInstance();
				yesterCal.add(Calendar.DAY_OF_MONTH, -1);
				String yesterday = format.format(yesterCal.getTime());
				// A key matching today or yesterday replaces the day-and-month text with a single
				// enlarged word.
				if (today != null && !today.equals("") && time.equals(today)) {
					String todayTemp = "今天";
					SpannableStringBuilder ssbTemp = new SpannableStringBuilder(
							todayTemp);
					ssbTemp.setSpan(new AbsoluteSizeSpan(60), 0,
							todayTemp.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					viewHolder.txt_time.setText(ssbTemp);
				} else if (yesterday != null && !yesterday.equals("")
						&& time.equals(yesterday)) {
					String yesterDay = "昨天";
					SpannableStringBuilder ssbTemp = new SpannableStringBuilder(
							yesterDay);
					ssbTemp.setSpan(new AbsoluteSizeSpan(60), 0,
							yesterDay.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					viewHolder.txt_time.setText(ssbTemp);
				} else {
					viewHolder.txt_time.setText(ssb);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			viewHolder.txt_time.setText("");
		}

		// Copied into a final local so the anonymous click listener below can capture this row's
		// list.
		finalPersionInfoList = persionInfoList;
		ListAdapter adapter = viewHolder.expandListView.getAdapter();
		// The nested adapter is created once per outer row view; a recycled row reuses it and
		// swaps in this day's list through notifyDataSetChanged(list).
		if (adapter == null) {
			final PHomeItemAdapter pHomeItemAdapter = new PHomeItemAdapter(
					context, persionInfoList);
			viewHolder.expandListView.setAdapter(pHomeItemAdapter);
			pHomeItemAdapter.notifyDataSetChanged();
		} else {
			PHomeItemAdapter tempAdapter = (PHomeItemAdapter) adapter;
			tempAdapter.notifyDataSetChanged(finalPersionInfoList);
		}

		// The listener is set again on every bind so it captures the list of the day now shown,
		// not the one shown when the view was first inflated.
		viewHolder.expandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The size check skips taps on a null list or a position past its end.
						if (finalPersionInfoList != null
								&& finalPersionInfoList.size() > position) {
							PersionInfo info = finalPersionInfoList.get(position);
							String pathUrls = info.getPhotoUrls();
							// A fixed entry opens the publish screen for the account type: 1
							// person, 2 company, 3 government.
							if (info.isFixed()) {
								Intent intent = new Intent();
								if (account.getType() == 1) {
									intent.setClass(context,
											PPublishActivity.class);
								} else if (account.getType() == 2) {
									intent.setClass(context,
											CPublishActivity.class);
								} else if (account.getType() == 3) {
									intent.setClass(context,
											GpublishActivity.class);
								}
								context.startActivity(intent);
							} else if (pathUrls != null && !pathUrls.equals("")) {
								Intent intent = new Intent(context,
										PhotoPreViewActivity.class);
								intent.putExtra("personinfo", info);
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										FCCommentActivity.class);
								intent.putExtra("personinfo", info);
								context.startActivity(intent);
							}
						}
					}
				});

		return convertView;
	}

	/**
	 * Renders one day's posts. Its data list is replaced in place by the outer adapter when a row
	 * view is recycled.
	 */
	private class PHomeItemAdapter extends BaseAdapter<PersionInfo> {
		public PHomeItemAdapter(Context context) {
			super(context);
		}

		public PHomeItemAdapter(Context context, List<PersionInfo> data) {
			super(context, data);
		}

		/**
		 * Swaps the backing list and then refreshes, so the nested list redraws with the new day's
		 * posts.
		 */
		public void notifyDataSetChanged(List<PersionInfo> imgList) {
			this.data = imgList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewItemHolder viewItemHolder;
			if (convertView == null) {
				viewItemHolder = new ViewItemHolder();
				convertView = inflater.inflate(R.layout.adapter_pfchome_item,
						parent, false);
				FinalActivity.initInjectedView(viewItemHolder, convertView);
				convertView.setTag(viewItemHolder);
			} else {
				viewItemHolder = (ViewItemHolder) convertView.getTag();
			}

			// 判断是否是假数据
			if (position == 0 && data.get(0).isFixed()) {
				// Only index 0 is checked for the fixed flag, so a fixed entry at any other
				// position renders as a normal post. The prompt row wraps its content and shows
				// just the publish image.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				viewItemHolder.rel_root.setLayoutParams(lp);
				viewItemHolder.expandableTextView.setVisibility(View.GONE);
				viewItemHolder.ll_hint.setVisibility(View.GONE);
				viewItemHolder.imgGV.setVisibility(View.GONE);
				viewItemHolder.img_gopublish.setVisibility(View.VISIBLE);
			} else {
				// Hidden first and shown again only when a promotion type name exists, because a
				// recycled view may still show it.
				viewItemHolder.txt_sendto.setVisibility(View.GONE);
				if (data.get(position).getAdsPromotionTypeName() != null
						&& !data.get(position).getAdsPromotionTypeName()
								.equals("")) {
					viewItemHolder.txt_sendto.setVisibility(View.VISIBLE);
					viewItemHolder.txt_sendto.setText("已发布到: "
							+ data.get(position).getAdsPromotionTypeName());
				}

				// Restores full width, since a recycled view may last have been laid out as the
				// wrap-content prompt row.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				viewItemHolder.rel_root.setLayoutParams(lp);
				viewItemHolder.expandableTextView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewItemHolder.expandableTextView
						.getLayoutParams();
				// The top gap is 5dp on the first post and 20dp on later ones. It goes on the
				// "已发布到" line when that line shows, and otherwise on the text. At density 2.0 this
				// is 10 or 40 pixels.
				if (position == 0) {
					if (data.get(position).getAdsPromotionTypeName() != null
							&& !data.get(position).getAdsPromotionTypeName()
									.equals("")) {
						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewItemHolder.txt_sendto
								.getLayoutParams();
						layoutParams1.setMargins(
								0,
								(int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												5,
												context.getResources()
														.getDisplayMetrics()),
								0, 0);
						layoutParams.setMargins(0, 0, 0, 0);
					} else {
						layoutParams
								.setMargins(
										0,
										(int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														5,
														context.getResources()
																.getDisplayMetrics()),
										0, 0);
					}
				} else {
					if (data.get(position).getAdsPromotionTypeName() != null
							&& !data.get(position).getAdsPromotionTypeName()
									.equals("")) {
						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewItemHolder.txt_sendto
								.getLayoutParams();
						layoutParams1
								.setMargins(
										0,
										(int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														20,
														context.getResources()
																.getDisplayMetrics()),
										0, 0);
						layoutParams.setMargins(0, 0, 0, 0);
					} else {
						layoutParams
								.setMargins(
										0,
										(int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														20,
														context.getResources()
																.getDisplayMetrics()),
										0, 0);
					}
				}
				viewItemHolder.ll_hint.setVisibility(View.VISIBLE);
				viewItemHolder.imgGV.setVisibility(View.VISIBLE);
				viewItemHolder.img_gopublish.setVisibility(View.GONE);

				// The title is wrapped as "【主题: title】" and the content is appended after a space
				// only when a title came first. Title "A" with content "B" gives "【主题: A】 B";
				// content alone gives just "B".
				String theme = null;
				StringBuffer themeSb = new StringBuffer();
				if (data.get(position).getTitle() != null
						&& !data.get(position).getTitle().equals("")) {
					themeSb.append("【主题: " + data.get(position).getTitle() + "】");
					theme = themeSb.toString();
				}
				if (data.get(position).getContent() != null
						&& !data.get(position).getContent().equals("")) {
					themeSb.append((theme == null ? "" : " ")
							+ data.get(position).getContent());
				}
				theme = themeSb.toString();
				// An all-blank result hides the text view rather than leaving an empty block.
				if (theme != null && !theme.trim().equals("")) {
					viewItemHolder.expandableTextView.setText(theme);
					viewItemHolder.expandableTextView.setVisibility(View.VISIBLE);
				} else {
					viewItemHolder.expandableTextView.setText("");
					viewItemHolder.expandableTextView.setVisibility(View.GONE);
				}

				List<String> imgList = new ArrayList<String>();
				if (data.get(position).getPhotoUrls() != null
						&& !data.get(position).getPhotoUrls().equals("")) {
					// Splitting on commas turns "a.jpg,b.jpg" into two entries. "," alone splits
					// into no entries, because trailing empty strings are dropped, so the size
					// check below then hides the grid.
					String[] photoUrls = data.get(position).getPhotoUrls()
							.split(",");
					for (int i = 0; i < photoUrls.length; i++) {
						imgList.add(photoUrls[i]);
					}
					if (imgList.size() > 0) {
						viewItemHolder.imgGV.setVisibility(View.VISIBLE);
					} else {
						viewItemHolder.imgGV.setVisibility(View.GONE);
					}
				} else {
					imgList.clear();
					viewItemHolder.imgGV.setVisibility(View.GONE);
				}

				ListAdapter adapter = viewItemHolder.imgGV.getAdapter();
				// As with the nested list, the image adapter is built once per item view and
				// afterwards given the new list, grid and position.
				if (adapter == null) {
					final FriendCircleImagesAdapter pfCircleAdapter = new FriendCircleImagesAdapter(
							context, imgList, 9, viewItemHolder.imgGV,
							position);
					viewItemHolder.imgGV.setAdapter(pfCircleAdapter);
					pfCircleAdapter.notifyDataSetChanged();
				} else {
					FriendCircleImagesAdapter pfCircleAdapter = (FriendCircleImagesAdapter) adapter;
					pfCircleAdapter.notifyDataSetChanged(imgList,
							viewItemHolder.imgGV, position);
				}

				// The count label appears only for four or more images; for five it reads "共5张".
				if (imgList.size() < 4) {
					viewItemHolder.totalTV.setVisibility(View.GONE);
				} else {
					viewItemHolder.totalTV.setText("共" + imgList.size() + "张");
					viewItemHolder.totalTV.setVisibility(View.VISIBLE);
				}

			}

			return convertView;
		}
	}

	/**
	 * Views of one post row, injected by id through FinalActivity.initInjectedView and kept in the
	 * row's tag.
	 */
	private class ViewItemHolder {
		@ViewInject(id = R.id.expand_text_view)
		ExpandableTextView expandableTextView;
		@ViewInject(id = R.id.ll_hint)
		LinearLayout ll_hint;
		@ViewInject(id = R.id.rel_root)
		RelativeLayout rel_root;
		@ViewInject(id = R.id.txt_total)
		TextView totalTV;
		@ViewInject(id = R.id.gv_imgs)
		ExpandInterceptGridView imgGV;
		@ViewInject(id = R.id.img_gopublish)
		private ImageView img_gopublish;
		@ViewInject(id = R.id.txt_sendto)
		TextView txt_sendto;
	}

	/**
	 * Views of one day row: the date header and the nested post list.
	 */
	private class ViewHolder {
		@ViewInject(id = R.id.txt_time)
		TextView txt_time;
		@ViewInject(id = R.id.expand_lv)
		ExpandInterceptListView expandListView;
	}
}
