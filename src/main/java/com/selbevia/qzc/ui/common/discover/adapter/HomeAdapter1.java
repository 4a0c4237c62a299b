/*
 * Renders each PersionInfo entry as one row of a dated feed. A day label appears only when an
 * entry's date string differs from the previous entry's. A fixed first entry shows only a "go
 * publish" button. Every other row shows where it was published, a title-plus-content text, a
 * photo grid and a photo count. Views are inflated once per recycled row and reached through a
 * ViewItemHolder stored in the view's tag. The date parser and Calendar are instance fields reused
 * by every getView call. Click listeners pick the next screen from the account type or from
 * whether the entry has photos.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import com.selbevia.qzc.widget.expandview.ExpandableTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 朋友圈，发布动态，首页适配器
 */
public class HomeAdapter1 extends BaseAdapter<PersionInfo> {

    /**
     * Parses each entry's date string and also formats the current day and the previous day, so
     * all three strings share this pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar = Calendar.getInstance();

    /**
     * 当前登录的用户的帐号
     */

    private Account account;

    public HomeAdapter1(Context context, List<PersionInfo> data) {
        super(context, data);
        // The account is read once here and used later by the publish click handler to choose
        // which publish screen to open.
        account = AccountManager.getInstance().getCurrentAccount();
    }

    public HomeAdapter1(Context context) {
        this(context, null);
    }

    /**
     * 更新当前组件内容
     *
     * @param imgList
     */
    public void notifyDataSetChanged(List<PersionInfo> imgList) {
        // Stores the caller's list reference itself, so later changes to that list are read by
        // getView without another call here.
        this.data = imgList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewItemHolder;

        if (convertView == null) {
            viewItemHolder = new ViewItemHolder();

            // Inflation, view injection and setTag happen only for a new row; recycled rows reuse
            // the holder from the tag.
            convertView = inflater.inflate(R.layout.adapter_pfchome_item1, parent, false);

            FinalActivity.initInjectedView(viewItemHolder, convertView);

            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }

        //处理月份时间
        String preTime = "";
        // Compares with the previous entry's date so a run of entries from the same day shows the
        // label only on the first; position 0 compares against an empty string and so always shows
        // its label when it has a date.
        String time = data.get(position).getDateTime();
        if (position > 0) {
            preTime = data.get(position - 1).getDateTime();
            if (preTime == null) {
                preTime = "";
            }
        }

        //避免重复时间显示
        if (time != null && !time.equals("") && !time.equals(preTime)) {
            viewItemHolder.txt_time.setVisibility(View.VISIBLE);

            try {
                // Calendar.MONTH is zero-based, hence the +1 below; the day is zero-padded to two
                // digits, so day 7 with month index 10 becomes "07" + "11月", and the digit part
                // "07" is later enlarged to 30dp.
                calendar.setTime(format.parse(time));

                int m = calendar.get(Calendar.MONTH);
                String mmS = ((m + 1) + "月");
                int d = calendar.get(Calendar.DATE);
                String dds = "" + d;
                if (d < 10) {
                    dds = "0" + d;
                }

                //显示时间格式
                SpannableStringBuilder ssb = new SpannableStringBuilder(dds + mmS);
                //放大日期数字部分的字体
                ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()), false), 0, dds.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


                //当前日期时间
                String today = format.format(new Date());
                //昨天日期
                Calendar yesterCal = Calendar.getInstance();
                // Subtracting one day from the current calendar rolls back across month and year
                // ends, giving the previous day in the same pattern as the stored strings.
                yesterCal.add(Calendar.DAY_OF_MONTH, -1);
                String yesterday = format.format(yesterCal.getTime());

                // Matching is by exact string equality, so only a stored value exactly in
                // "yyyy-MM-dd" form can become "今天" or "昨天"; the whole word is set to 30dp, where
                // the fallback enlarges only the day digits.
                if (today != null && !today.equals("") && time.equals(today)) {
                    String todayTemp = "今天";
                    SpannableStringBuilder ssbTemp = new SpannableStringBuilder(todayTemp);
                    ssbTemp.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()), false), 0, todayTemp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewItemHolder.txt_time.setText(ssbTemp);
                } else if (yesterday != null && !yesterday.equals("") && time.equals(yesterday)) {
                    String yesterDay = "昨天";
                    SpannableStringBuilder ssbTemp = new SpannableStringBuilder(yesterDay);
                    ssbTemp.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()), false), 0, yesterDay.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewItemHolder.txt_time.setText(ssbTemp);
                } else {
                    viewItemHolder.txt_time.setText(ssb);
                }


            } catch (ParseException e) {
                // On a parse failure the label stays visible but no new text is set for this row.
                e.printStackTrace();
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without a day
            // label stay aligned.
            viewItemHolder.txt_time.setVisibility(View.INVISIBLE);
        }

        //首条为固定项时只显示前往发布按钮
        if (position == 0 && data.get(0).isFixed()) {
            // The fixed first entry hides every content view and shows only the publish icon; the
            // day label above is still handled for it.
            viewItemHolder.txt_sendto.setVisibility(View.GONE);
            viewItemHolder.expandableTextView.setVisibility(View.GONE);
            viewItemHolder.ll_hint.setVisibility(View.GONE);
            viewItemHolder.imgGV.setVisibility(View.GONE);
            viewItemHolder.img_gopublish.setVisibility(View.VISIBLE);
        } else {
            // Reset to GONE first because a recycled view may still show the send-to line from an
            // earlier row.
            viewItemHolder.txt_sendto.setVisibility(View.GONE);
            //发布到哪里
            if (data.get(position).getAdsPromotionTypeName() != null && !data.get(position).getAdsPromotionTypeName().equals("")) {
                viewItemHolder.txt_sendto.setVisibility(View.VISIBLE);
                viewItemHolder.txt_sendto.setText("已发布到: " + data.get(position).getAdsPromotionTypeName());
            }

            viewItemHolder.expandableTextView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewItemHolder.expandableTextView.getLayoutParams();
            // The 5dp top gap goes to the send-to line when it is shown, and the text gets zero
            // top margin; otherwise the text itself gets the 5dp gap.
            if (data.get(position).getAdsPromotionTypeName() != null && !data.get(position).getAdsPromotionTypeName().equals("")) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewItemHolder.txt_sendto.getLayoutParams();
                layoutParams1.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0, 0);
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0, 0);
            }
            viewItemHolder.ll_hint.setVisibility(View.VISIBLE);
            viewItemHolder.imgGV.setVisibility(View.VISIBLE);
            viewItemHolder.img_gopublish.setVisibility(View.GONE);
            //主题标题(若标题不为空，则在内容前面添加标题)
            String theme = null;
            // Builds "【主题: T】 C" from title T and content C; with no title the text is just C with
            // no leading space, and with neither the text view is cleared and hidden.
            StringBuffer themeSb = new StringBuffer();
            if (data.get(position).getTitle() != null && !data.get(position).getTitle().equals("")) {
                themeSb.append("【主题: " + data.get(position).getTitle() + "】");
                theme = themeSb.toString();
            }
            //文字内容
            if (data.get(position).getContent() != null && !data.get(position).getContent().equals("")) {
                //二次判断添加空格
                themeSb.append((theme == null ? "" : " ") + data.get(position).getContent());
            }
            theme = themeSb.toString();
            if (theme != null && !theme.trim().equals("")) {
                viewItemHolder.expandableTextView.setText(theme);
                viewItemHolder.expandableTextView.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.expandableTextView.setText("");
                viewItemHolder.expandableTextView.setVisibility(View.GONE);
            }

            //图片（若图片为空，则不要显示Gridview）
            List<String> imgList = new ArrayList<>();
            if (data.get(position).getPhotoUrls() != null && !data.get(position).getPhotoUrls().equals("")) {
                // Even a non-empty string can split into nothing, for example "," gives an empty
                // array, which is why the size is checked again below.
                String[] photoUrls = data.get(position).getPhotoUrls().split(",");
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

            // Each recycled grid keeps its FriendCircleImagesAdapter; the first time one is
            // created with the photo list, 3 and the row position, and later it is refreshed with
            // the new list, grid and position.
            ListAdapter adapter = viewItemHolder.imgGV.getAdapter();

            if (adapter == null) {
                FriendCircleImagesAdapter pfCircleAdapter = new FriendCircleImagesAdapter(context, imgList, 3, viewItemHolder.imgGV,
                        position);
                viewItemHolder.imgGV.setAdapter(pfCircleAdapter);
                pfCircleAdapter.notifyDataSetChanged();
            } else {
                FriendCircleImagesAdapter pfCircleAdapter = (FriendCircleImagesAdapter) adapter;
                pfCircleAdapter.notifyDataSetChanged(imgList, viewItemHolder.imgGV, position);
            }


            // The count label appears only for four or more photos, for example five photos give
            // "共5张".
            if (imgList.size() < 4) {
                viewItemHolder.totalTV.setVisibility(View.GONE);
            } else {
                viewItemHolder.totalTV.setText("共" + imgList.size() + "张");
                viewItemHolder.totalTV.setVisibility(View.VISIBLE);
            }
        }


        //注册前往发布监听器
        viewItemHolder.img_gopublish.setOnClickListener(new View.OnClickListener() {

            // Listeners are set again on every getView so they use this row's position; the entry
            // is read from data at click time.
            @Override
            public void onClick(View v) {
                PersionInfo info = data.get(position);
                if (info.isFixed()) {
                    Intent intent = new Intent();
                    // Account types 1, 2 and 3 map to the person, company and government publish
                    // screens.
                    if (account.getType() == 1) {
                        intent.setClass(context, PPublishActivity.class);
                    } else if (account.getType() == 2) {
                        intent.setClass(context, CPublishActivity.class);
                    } else if (account.getType() == 3) {
                        intent.setClass(context, GpublishActivity.class);
                    }
                    context.startActivity(intent);
                }
            }
        });


        viewItemHolder.rel_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersionInfo info = data.get(position);
                String pathUrls = info.getPhotoUrls();


                // Taps on the fixed entry do nothing; an entry with photo URLs opens the photo
                // preview, otherwise the comment screen, and both get the entry under the
                // "personinfo" extra.
                if (!info.isFixed()) {
                    //判断是否是图文，点击跳转到不同的界面
                    if (pathUrls != null && !pathUrls.equals("")) {
                        Intent intent = new Intent(context, PhotoPreViewActivity.class);
                        intent.putExtra("personinfo", info);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, FCCommentActivity.class);
                        intent.putExtra("personinfo", info);
                        context.startActivity(intent);
                    }

                }
            }
        });

        return convertView;
    }

    /**
     * 列表项的ViewHolder
     */
    private class ViewItemHolder {

        @ViewInject(id = R.id.rel_root)
        RelativeLayout rel_root;
        //显示已发布到的位置
        @ViewInject(id = R.id.txt_sendto)
        TextView txt_sendto;
        @ViewInject(id = R.id.txt_time)
        public TextView txt_time;
        @ViewInject(id = R.id.expand_text_view)
        ExpandableTextView expandableTextView;
        @ViewInject(id = R.id.gv_imgs)
        ExpandInterceptGridView imgGV;
        @ViewInject(id = R.id.txt_total)
        TextView totalTV;

        @ViewInject(id = R.id.ll_hint)
        LinearLayout ll_hint;

        @ViewInject(id = R.id.img_gopublish)
        private ImageView img_gopublish;
    }
}
