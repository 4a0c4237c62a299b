/*
 * Binds friend-circle posts to list rows and handles the actions on each row: like, collect,
 * delete, commenting and replying, and opening a person's home page. getView fills a possibly
 * recycled row through its ViewHolder. It nests a FriendCircleImagesAdapter for the photo grid,
 * remembered per position in cirMap, and rebuilds the comment lines with clickable name spans.
 * Taps on a comment or on the comment button go to showCommentLayout, which wires the host
 * Activity's bottom input bar to sendComment. Tapping one's own comment instead records
 * curCliCommentId and curPosition, so a later deleteComment call can remove that comment. Like,
 * collect, delete and comment-delete requests all pass through operate; on a code-200 reply, the
 * callback edits the in-memory item and calls notifyDataSetChanged to redraw.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CommentItem;
import com.selbevia.qzc.bean.FriendCircleItem;
import com.selbevia.qzc.common.ClickTextView;
import com.selbevia.qzc.common.TextClickSpan;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.ui.common.discover.activity.FCCommentActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.KeyBoardUtils;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
import com.selbevia.qzc.widget.expandview.ExpandGridView;
import com.selbevia.qzc.widget.expandview.ExpandableTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the shared click listener for the delete, avatar, nickname, like and collect
 * views. Each of those views carries its row position or its post in the view tag, so onClick can
 * find the data.
 */
public class FriendCircleAdapter extends BaseAdapter<FriendCircleItem> implements
        View.OnClickListener {

    /**
     * Used only for posting comments; operate builds its own service instance for each request.
     */
    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

    /**
     * Images adapter most recently bound for each row position, so closeViewVager can reach the
     * photo pager of a given row.
     */
    private Map<Integer, FriendCircleImagesAdapter> cirMap = new HashMap<>();
    /**
     * Receives avatar and nickname taps; onClick checks it for null before use.
     */
    private PFCCallBack callBack;
    /**
     * Per-position expand state, written from the expandable text listener in getView.
     */
    private SparseBooleanArray booleanArray;
    /**
     * Current account, captured once in the three-argument constructor; getView compares its uid
     * with each post's uid to decide whether the delete link shows.
     */
    private Account account = null;
    /**
     * Time in milliseconds of the last send attempt that passed the throttle in sendComment.
     */
    private long lastPublishTime = 0;
    /**
     * Id of the user's own comment that was last tapped; an empty value makes deleteComment return
     * at once.
     */
    private String curCliCommentId = "";
    /**
     * Row position of the post whose comment bar was last opened; deleteComment reads the comment
     * list from this row.
     */
    private int curPosition = -1;
    /**
     * Owner's hook, used to show the delete prompt for an own comment or to close the comment bar
     * after sending.
     */
    private PopDeOrCloseComCoCallBack popDeOrCloseComCoCallBack;

    /**
     * Leaves callBack, booleanArray and account unset; only the three-argument constructor assigns
     * them.
     */
    public FriendCircleAdapter(Context context) {
        super(context);
    }

    /**
     * data is the post list held by BaseAdapter, and callBack may be null.
     */
    public FriendCircleAdapter(Context context, List data,
            PFCCallBack callBack) {
        super(context, data);
        this.callBack = callBack;
        booleanArray = new SparseBooleanArray();
        account = AccountManager.getInstance().getCurrentAccount();
    }

    /**
     * Every part of the row is set again on each call, because convertView may be a recycled row
     * that still shows another post.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated once and its holder fields are filled by FinalActivity's
        // @ViewInject injection; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_pfc_item, parent,
                    false);
            FinalActivity.initInjectedView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置删除
        if (data.get(position).getUid() != null
                && (data.get(position).getUid()).equals("" + account.getUid())) {
            // The post's uid is a string, so the account uid is turned into a string before
            // comparing; only the author's own posts show the delete link.
            viewHolder.txt_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_delete.setVisibility(View.GONE);
        }
        // The row position in the tag is how onClick finds which post to delete.
        viewHolder.txt_delete.setTag(position);
        viewHolder.txt_delete.setOnClickListener(this);
        // 时间
        if (data.get(position).getTime() != null
                && !data.get(position).getTime().equals("")) {
            // The stored time is a numeric timestamp string, which is parsed to a long and
            // formatted by DateUtil.
            viewHolder.txt_time.setText(DateUtil.timeStampString(Long
                    .parseLong(data.get(position).getTime())));
        } else {
            viewHolder.txt_time.setText("");
        }
        // 头像
        if (data.get(position).getPic() != null
                && !data.get(position).getPic().equals("")) {
            // A non-empty picture URL is drawn with rounded corners and default_avatar as the
            // placeholder; without one, the default is shown from local resources.
            ImageUtils.getInstance().displayFilletImage(viewHolder.imgVatar,
                    data.get(position).getPic(), R.drawable.default_avatar);
        } else {
            ImageUtils.getInstance().displayLocalImage(viewHolder.imgVatar,
                    R.drawable.default_avatar);
        }
        viewHolder.imgVatar.setOnClickListener(this);
        // tag 设为当前动态，点击头像时由回调取得对方信息
        viewHolder.imgVatar.setTag(data.get(position));

        if (data.get(position).getName() != null
                && !data.get(position).getName().equals("")) {
            viewHolder.nickName.setText(data.get(position).getName());
        } else {
            viewHolder.nickName.setText("");
        }
        //人名
        viewHolder.nickName.setOnClickListener(this);
        // Carries the same post tag as the avatar, so both views share one branch in onClick.
        viewHolder.nickName.setTag(data.get(position));

        // The text is the bracketed title followed by the content, with a separating space only
        // when a title came first. For title A and content B this gives 【主题: A】 B; content alone
        // is shown with no leading space.
        String theme = null;
        StringBuffer themeSb = new StringBuffer();
        if (data.get(position).getTitle() != null && !data.get(position).getTitle().equals("")) {
            themeSb.append("【主题: " + data.get(position).getTitle() + "】");
            theme = themeSb.toString();
        }
        if (data.get(position).getContent() != null
                && !data.get(position).getContent().equals("")) {
            themeSb.append((theme == null ? "" : " ") + data.get(position).getContent());
        }
        // From here theme is never null, so the next check hides the view only when both parts are
        // empty or blank.
        theme = themeSb.toString();
        if (theme != null && !theme.trim().equals("")) {
            viewHolder.expandableTextView.setText(theme);
            viewHolder.expandableTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.expandableTextView.setText("");
            viewHolder.expandableTextView.setVisibility(View.GONE);
        }
        viewHolder.expandableTextView.setOnExpandStateChangeListener(new
                ExpandableTextView.OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean
                            isExpanded) {
                        booleanArray.put(position, !isExpanded);
                    }
                });
        // A recycled grid keeps its images adapter, which is rebound with this post's photo list
        // instead of being replaced.
        ListAdapter adapter = viewHolder.imgGV.getAdapter();
        List<String> imgList = data.get(position).getPhotoUrlList();
        // Posts with no photos hide the grid, but its adapter is still rebound below.
        if (imgList.size() > 0) {
            viewHolder.imgGV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgGV.setVisibility(View.GONE);
        }
        FriendCircleImagesAdapter pfCircleAdapter;
        if (adapter == null) {
            pfCircleAdapter = new FriendCircleImagesAdapter(context,
                    imgList, 9, viewHolder.imgGV, position);
            viewHolder.imgGV.setAdapter(pfCircleAdapter);
            pfCircleAdapter.notifyDataSetChanged();
        } else {
            pfCircleAdapter = (FriendCircleImagesAdapter) adapter;
            pfCircleAdapter.notifyDataSetChanged(imgList, viewHolder.imgGV, position);
        }
        // Overwrites any earlier entry for this position, so cirMap holds the adapter most
        // recently bound to it.
        cirMap.put(position, pfCircleAdapter);
        // The 8dp top gap goes on the promotion line when that line shows, and on the text view
        // otherwise, so exactly one of the two views carries it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                .LayoutParams) viewHolder.expandableTextView.getLayoutParams();
        // Hidden first so a recycled row does not keep another post's promotion line.
        viewHolder.txt_sendto.setVisibility(View.GONE);
        if (data.get(position).getAdsPromotionTypeName() != null
                && !data.get(position).getAdsPromotionTypeName().equals("")) {
            viewHolder.txt_sendto.setVisibility(View.VISIBLE);
            viewHolder.txt_sendto.setText("已发布到: " + data.get(position).getAdsPromotionTypeName());
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout
                    .LayoutParams) viewHolder.txt_sendto.getLayoutParams();
            layoutParams1.setMargins(0, (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP,
                    8, context.getResources().getDisplayMetrics()), 0, 0);
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics()), 0, 0);
        }
        //阅读
        if (data.get(position).getReadNum() != null
                && !data.get(position).getReadNum().equals("")) {
            // Counts above 10000 are shown in units of ten thousand with two decimals. For
            // example, 12345 becomes 1.2345 and prints as 1.23 followed by the unit character.
            // Exactly 10000 is printed as a plain number.
            int readNum = Integer.valueOf(data.get(position).getReadNum());
            if (readNum > 10000) {
                double dis = readNum * 1.0 / 10000.00;
                DecimalFormat df = new DecimalFormat(".00");
                viewHolder.readTV.setText("已阅:" + df.format(dis) + "万");
            } else {
                viewHolder.readTV.setText("已阅:" + readNum);
            }
        } else {
            viewHolder.readTV.setText("");
        }
        //收藏
        if (data.get(position).getIsCollect() != null
                && !data.get(position).getIsCollect().equals("")) {
            // Both states show the same label; only the selected flag and the text colour differ.
            if (data.get(position).getIsCollect().equals("1")) {
                viewHolder.collectTV.setText("收藏");
                viewHolder.collectTV.setSelected(true);
                viewHolder.collectTV.setTextColor(context.getResources().getColor(R.color.color_576B95));
            } else {
                viewHolder.collectTV.setText("收藏");
                viewHolder.collectTV.setSelected(false);
                viewHolder.collectTV.setTextColor(context.getResources().getColor(R.color
                        .color_adadad));
            }
        }
        viewHolder.collectTV.setTag(position);
        viewHolder.collectTV.setOnClickListener(this);
        //赞
        if (data.get(position).getIsZan() != null
                && !data.get(position).getIsZan().equals("")) {
            // As with collect, the liked state changes only the colour and the selected flag, not
            // the label.
            if (data.get(position).getIsZan().equals("1")) {
                viewHolder.cancleTV.setText("赞");
                viewHolder.cancleTV.setTextColor(context.getResources().getColor(R
                        .color.color_576B95));
                viewHolder.cancleTV.setSelected(true);
            } else {
                viewHolder.cancleTV.setText("赞");
                viewHolder.cancleTV.setTextColor(context.getResources().getColor(R
                        .color.color_adadad));
                viewHolder.cancleTV.setSelected(false);
            }
        } else {
            viewHolder.cancleTV.setText("赞");
        }
        // A count is appended only when present and not "0": 25 shows as 赞(25), and counts above
        // 10000 use the same ten-thousand format as the read count.
        if (data.get(position).getZanNum() != null
                && !data.get(position).getZanNum().equals("")
                && !data.get(position).getZanNum().equals("0")) {
            int zanNum = Integer.valueOf(data.get(position).getZanNum());
            if (zanNum > 10000) {
                double dis = zanNum * 1.0 / 10000.00;
                DecimalFormat df = new DecimalFormat(".00");
                viewHolder.cancleTV.setText("赞(" + df.format(dis) + "万)");
            } else {
                viewHolder.cancleTV.setText("赞(" + zanNum + ")");
            }
        }
        viewHolder.cancleTV.setTag(position);
        viewHolder.cancleTV.setOnClickListener(this);
        //评论
        final List<CommentItem> commentList = data.get(position).getComments();
        if (commentList != null && commentList.size() > 0) {
            viewHolder.llComment.removeAllViews();
            viewHolder.llComment.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentList.size(); i++) {
                final CommentItem item = commentList.get(i);
                TextView commentTxt = new TextView(context);
                // LocalLinkMovementMethod lets the TextClickSpan name spans receive taps inside
                // the comment text.
                commentTxt.setMovementMethod(ClickTextView
                        .LocalLinkMovementMethod.getInstance());
                LinearLayout.LayoutParams params = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                // Margins of 5dp on the left, right and bottom, with no top margin.
                params.setMargins((int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP,
                        5, context.getResources().getDisplayMetrics()),
                        0,
                        (int) TypedValue.applyDimension(TypedValue
                                        .COMPLEX_UNIT_DIP,
                                5, context.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue
                                        .COMPLEX_UNIT_DIP,
                                5, context.getResources().getDisplayMetrics())
                );
                commentTxt.setLayoutParams(params);
                SpannableStringBuilder ssb = null;
                String name = item.getName();
                String toName = item.getToName();
                String content = item.getContent();
                // A comment is shown in reply form only when toUid is non-empty and not "0" and a
                // toName exists; otherwise the plain name:content form is used.
                if (item.getToUid() != null && !item.getToUid().equals("") && !
                        item.getToUid
                                ().equals("0") && item.getToName() != null && !item.getToName()
                        .equals("")) {
                    // The span offsets follow this layout. For name Li, toName Wang and content
                    // hi, the text is Li回复Wang:hi. The name span covers 0 to 2 and the target span
                    // covers 4 to 8, since 回复 is two characters.
                    String sourceStr = name + "回复" + toName + ":" + content;
                    ssb = new SpannableStringBuilder(sourceStr);
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(context
                            .getResources().getColor(R.color.color_576B95));
                    ssb.setSpan(foregroundSpan, 0, name.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(context
                            .getResources().getColor(R.color.color_576B95));
                    ssb.setSpan(foregroundSpan2, name.length() + "回复".length(),
                            name.length() + "回复".length() + toName.length(), Spanned
                                    .SPAN_INCLUSIVE_EXCLUSIVE);
                    // Each name span opens that person's home page; the reply-target span uses
                    // toUid and toName instead.
                    ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goPersonHome(item.getUid(), item.getName());
                        }
                    }), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goPersonHome(item.getToUid(), item.getToName());
                        }
                    }), name.length() + "回复".length(), name.length() + "回复".length() +
                            toName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    String sourceStr = name + ":" + content;
                    ssb = new SpannableStringBuilder(sourceStr);
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(context
                            .getResources().getColor(R.color.color_576B95));
                    ssb.setSpan(foregroundSpan, 0, name.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goPersonHome(item.getUid(), item.getName());
                        }
                    }), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                //item 单击事件
                commentTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap outside the name spans opens the input bar as a reply to this
                        // comment, or the delete prompt when the comment is the user's own.
                        showCommentLayout(data.get(position), item, position);
                    }
                });
                commentTxt.setText(ssb);
                viewHolder.llComment.addView(commentTxt);
            }
        } else {
            viewHolder.llComment.removeAllViews();
            viewHolder.llComment.setVisibility(View.GONE);
        }
        viewHolder.commentTV.setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Role types 2 and 4 open FCCommentActivity with the whole post as the
                        // friendCircleItem extra; any other role type opens the inline bar for a
                        // top-level comment.
                        FriendCircleItem item = data.get(position);
                        String roleTye = item.getRoleType();
                        if (roleTye != null && (roleTye.equals("2") || roleTye.equals("4"))) {
                            Intent intent = new Intent(context, FCCommentActivity.class);
                            if (item != null) {
                                intent.putExtra("friendCircleItem", item);
                            }
                            context.startActivity(intent);
                        }else{
                            showCommentLayout(data.get(position), null, position);
                        }
                    }
                });
        // Posts with role type 3 get no comment button at all.
        if (data.get(position).getRoleType() != null && data.get(position).getRoleType().equals
                ("3")) {
            viewHolder.commentTV.setVisibility(View.GONE);
        } else {
            viewHolder.commentTV.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Closes the photo pager of the images adapter last bound to this position; does nothing if
     * that position was never bound.
     */
    public void closeViewVager(int position) {
        if (cirMap != null && cirMap.get(position) != null) {
            FriendCircleImagesAdapter pFriendCircleImagesAdapter = cirMap.get(position);
            pFriendCircleImagesAdapter.closeViewPager();
        }
    }

    /**
     * A null uid or name is sent as an empty string, so HomeActivity1 receives both extras either
     * way.
     */
    private void goPersonHome(String uid, String name) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity1.class);
        name = (name == null) ? "" : name;
        intent.putExtra("toUid", uid == null ? "" : uid);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * 显示评论
     *
     * @param circleItem  朋友圈动态
     * @param commentItem 朋友圈评论
     * @param position    选中的项
     */
    private void showCommentLayout(final FriendCircleItem circleItem, final CommentItem
            commentItem, final int position) {
        // context must be the Activity that hosts the bottom bar, edit box and send button; the
        // casts and findViewById calls depend on that.
        final RelativeLayout ll_bottom_comment = (RelativeLayout) ((Activity) context)
                .findViewById(R.id.ll_bottom_comment);
        final EditText edt_comment = (EditText) ((Activity) context)
                .findViewById(R.id.edt_comment);
        // Clearing the text, the hint and the pending own-comment id keeps a previous reply target
        // from carrying over.
        edt_comment.setText("");
        edt_comment.setHint("");
        curCliCommentId = "";
        curPosition = position;
        TextView txt_send = (TextView) ((Activity) context)
                .findViewById(R.id.txt_send);
        // The send button's listener is replaced on each call, so it posts for the post and
        // comment chosen now.
        txt_send.setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendComment(edt_comment, circleItem, commentItem, position);
                    }
                });

        edt_comment.setFocusable(true);
        edt_comment.requestFocus();
        // Tapping one's own comment does not open the bar. The comment id is kept for
        // deleteComment, and the owner is asked to show its delete prompt with isDelete true. The
        // method returns here even when no callback is set.
        if (commentItem != null && circleItem != null) {
            String uid = commentItem.getUid();
            uid = uid == null ? "" : uid;
            String mUid = AccountManager.getInstance().getCurrentAccount().getUid() + "";
            if (mUid.equals(uid)) {
                if (popDeOrCloseComCoCallBack != null) {
                    curCliCommentId = commentItem.getId();
                    popDeOrCloseComCoCallBack.deOrCloseComment(ll_bottom_comment, true);
                }
                return;
            } else if (!mUid.equals(commentItem.getUid())) {
                // Replying to someone else puts their name in the hint; a top-level comment leaves
                // the hint empty.
                edt_comment.setHint("回复" + commentItem.getName() + ":");
            }
        }
        ll_bottom_comment.setVisibility(View.VISIBLE);
        KeyBoardUtils.getInstance().openKeybord(edt_comment, context);
    }

    /**
     * 发表评论
     *
     * @param contentText 内容
     * @param circleItem  朋友圈信息
     * @param commentItem 评论信息
     */
    private void sendComment(final EditText contentText, final FriendCircleItem circleItem, final
    CommentItem commentItem, final int
                                     position) {
        // Accepts at most one send per two seconds; a tap within 2000 ms of the last accepted one
        // is dropped. The stamp is taken before the empty-text check, so an empty tap at 0 ms also
        // blocks a real one at 1500 ms.
        if ((System.currentTimeMillis() - lastPublishTime) < (2 * 1000)) {
            return;
        }
        lastPublishTime = System.currentTimeMillis();
        // commentId is set only for replies, and the request carries it only when it is non-empty.
        String commentId = "";
        if (commentItem != null) {
            commentId = commentItem.getId();
        }
        if (contentText.getText() == null || contentText.getText().toString().trim().equals("")) {
            return;
        }
        String content = contentText.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("circleId", circleItem.getCircleId());
        if (commentId != null && !commentId.equals("")) {
            params.put("commentId", commentId);
        }
        params.put("content", content);
        friendCircleService.putComment(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 200 changes anything; other codes and failed requests leave the
                    // list as it was.
                    if (code == 200) {
                        if (popDeOrCloseComCoCallBack != null) {
                            // Passing false with the edit box asks the owner to close the bar
                            // after a successful send.
                            popDeOrCloseComCoCallBack.deOrCloseComment(contentText, false);
                        }
                        // The new comment's id comes from info when the reply has it; otherwise -1
                        // is stored.
                        int newId = -1;
                        if (response.has("info")) {
                            newId = response.getInt("info");
                        }
                        Account account = AccountManager.getInstance().getCurrentAccount();
                        String uid = String.valueOf(account.getUid());
                        String name = account.getName();
                        // The local list is updated in place instead of being fetched again.
                        List<CommentItem> commentList = data.get(position).getComments();
                        CommentItem newItem = new CommentItem();
                        // A top-level comment may be the post's first, so the list is created and
                        // attached if needed. A reply always starts from a rendered comment row,
                        // so its list already exists.
                        if (commentItem == null) {
                            if (commentList == null) {
                                commentList = new ArrayList<>();
                                data.get(position).setComments(commentList);
                            }
                            newItem.setUid(uid);
                            newItem.setName(name);
                            newItem.setCircleId(circleItem.getCircleId());
                            newItem.setContent(contentText.getText().toString().trim());
                            newItem.setId(newId + "");
                            // Index 0 puts the new comment at the top of the shown list.
                            commentList.add(0, newItem);
                        } else {
                            newItem.setUid(uid);
                            // The reply fields point at the tapped comment's author and id, which
                            // makes getView render the new comment in reply form.
                            newItem.setToUid(commentItem.getUid());
                            newItem.setToCommentId(commentItem.getId());
                            newItem.setName(name);
                            newItem.setToName(commentItem.getName());
                            newItem.setCircleId(circleItem.getCircleId());
                            newItem.setContent(contentText.getText().toString().trim());
                            newItem.setId(newId + "");
                            commentList.add(0, newItem);
                        }
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 操作方法（点击事件）
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the like, collect and delete views carry their row position
        // as the tag.
        switch (v.getId()) {
            //赞或取消
            case R.id.txt_cancle:
                v.setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_btn));
                final FriendCircleItem item = data.get((int) v.getTag());
                final String relateId = item.getCircleId();
                // When already liked, sends action -2 and on success sets the flag to 0 and lowers
                // the count by one. When not liked, sends 2 and raises the count, so 7 becomes 6
                // or 8. Any other flag value sends nothing.
                if (item.getIsZan().equals("1")) {
                    operate(v, -2, relateId, new
                            OperateCallBack() {

                                @Override
                                public void onSucess() {
                                    item.setIsZan("0");
                                    if (item.getZanNum() != null
                                            && !item.getZanNum().equals("")) {
                                        int zanNum = Integer.valueOf(item
                                                .getZanNum());
                                        item.setZanNum("" + (zanNum - 1));
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                } else if (item.getIsZan().equals("0")) {
                    operate(v, 2, relateId, new
                            OperateCallBack() {

                                @Override
                                public void onSucess() {
                                    item.setIsZan("1");
                                    if (item.getZanNum() != null
                                            && !item.getZanNum().equals("")) {
                                        int zanNum = Integer.valueOf(item
                                                .getZanNum());
                                        item.setZanNum("" + (zanNum + 1));
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                }
                break;
            //点击头像
            case R.id.img_avatar:
            // Avatar and nickname share this branch; the tag must be the post, as set in getView.
            case R.id.txt_nickname:
                if (callBack != null && v.getTag() instanceof FriendCircleItem) {
                    FriendCircleItem curItem = (FriendCircleItem) v.getTag();
                    callBack.clickP(curItem);
                }
                break;
            //删除
            case R.id.txt_delete:
                final int curP = (int) v.getTag();
                final FriendCircleItem circleItem = data.get(curP);
                confirmIsDelete(v, curP, circleItem);
                break;
            //收藏
            case R.id.txt_collect:
                v.setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_btn));
                final FriendCircleItem item1 = data.get((int) v.getTag());
                final String relateId1 = item1.getCircleId();
                // Collect mirrors like, with actions -1 and 1, and moves collectNum by one.
                if (item1.getIsCollect().equals("1")) {
                    operate(v, -1, relateId1, new
                            OperateCallBack() {

                                @Override
                                public void onSucess() {
                                    item1.setIsCollect("0");
                                    if (item1.getCollectNum() != null
                                            && !item1.getCollectNum().equals("")) {
                                        int colNum = Integer.valueOf(item1.getCollectNum());
                                        item1.setCollectNum("" + (colNum - 1));
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                } else if (item1.getIsCollect().equals("0")) {
                    operate(v, 1, relateId1, new
                            OperateCallBack() {

                                @Override
                                public void onSucess() {
                                    item1.setIsCollect("1");
                                    if (item1.getCollectNum() != null
                                            && !item1.getCollectNum().equals("")) {
                                        int colNum = Integer.valueOf(item1.getCollectNum());
                                        item1.setCollectNum("" + (colNum + 1));
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                }
                break;
        }

    }

    /**
     * 确认删除
     *
     * @param v
     * @param curP
     * @param circleItem
     */
    private void confirmIsDelete(View v, final int curP, final FriendCircleItem circleItem) {
        // Button 1 only dismisses the dialog. Button 2 dismisses it and sends action -4 for the
        // post's circleId, then removes the post and redraws.
        final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(context, R.style
                .dialog_untran, false);
        mDialog.withMessage("确认删除？").withButton1Text(context.getString(R.string.cancle))
                .withButton2Text
                        (context.getString(R.string.confirm)).setButton1Click(new
                                                                                      View
                                                                                              .OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                operate(v, -4, circleItem.getCircleId(), new
                        OperateCallBack() {

                            @Override
                            public void onSucess() {
                                // curP is the row position captured when the delete link was
                                // tapped.
                                data.remove(curP);
                                notifyDataSetChanged();
                            }
                        });
            }
        }).show();
    }

    /**
     * 删除我自己的评论
     */
    public void deleteComment() {
        // Acts only after showCommentLayout has recorded one of the user's own comments.
        if (curCliCommentId == null || curCliCommentId.equals("")) {
            return;
        }
        // Sends action -3 with the comment id. On success, the first comment in row curPosition
        // whose id matches is removed and the list is redrawn.
        operate(null, -3, curCliCommentId, new
                OperateCallBack() {
                    @Override
                    public void onSucess() {
                        int lineTag = -1;
                        List<CommentItem> commentList = data.get(curPosition)
                                .getComments();
                        if (commentList == null || commentList.size() == 0) {
                            return;
                        }
                        for (int i = 0; i < commentList.size(); i++) {
                            CommentItem item = commentList.get(i);
                            if (item.getId().equals(curCliCommentId)) {
                                lineTag = i;
                                break;
                            }
                        }
                        if (lineTag != -1) {
                            commentList.remove(lineTag);
                            notifyDataSetChanged();
                        }

                    }
                });
    }

    public void setDeleteCommentCallBack(PopDeOrCloseComCoCallBack
                                                 popDeOrCloseComCoCallBack) {
        this.popDeOrCloseComCoCallBack = popDeOrCloseComCoCallBack;
    }

    /**
     * isDelete is true when the user tapped their own comment, with the bottom bar as the view. It
     * is false after a successful send, with the edit box as the view.
     */
    public interface PopDeOrCloseComCoCallBack {
        public void deOrCloseComment(View view, boolean isDelete);
    }

    /**
     * @param v
     * @param operate  操作类型
     * @param callBack
     */
    private void operate(View v, int operate, String relateId, final
    OperateCallBack callBack) {
        // Posts relateId and action to msgOperat. The callback runs only for a reply whose code is
        // 200, and a JSON error is printed and dropped.
        FriendCircleService service = new FriendCircleServiceImpl();
        RequestParams params = new RequestParams();
        params.put("relateId", relateId);
        params.put("action", operate);
        service.msgOperat(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        if (callBack != null) {
                            callBack.onSucess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Called from operate's response handler once the server reports code 200.
     */
    private interface OperateCallBack {
        public void onSucess();
    }

    /**
     * Receives the post whose avatar or nickname was tapped.
     */
    public interface PFCCallBack {
        public void clickP(FriendCircleItem item);
    }

    private class ViewHolder {
        @ViewInject(id = R.id.img_avatar)
        private ImageView imgVatar;
        @ViewInject(id = R.id.txt_nickname)
        private TextView nickName;
        @ViewInject(id = R.id.expand_collapse)
        private ImageButton imbCollapse;
        @ViewInject(id = R.id.expandable_text)
        private TextView expandableTxt;
        @ViewInject(id = R.id.expand_text_view)
        private ExpandableTextView expandableTextView;
        @ViewInject(id = R.id.gv_imgs)
        private ExpandGridView imgGV;
        @ViewInject(id = R.id.ll_comment)
        private LinearLayout llComment;
        @ViewInject(id = R.id.txt_comment)
        private TextView commentTV;
        @ViewInject(id = R.id.txt_collect)
        private TextView collectTV;
        @ViewInject(id = R.id.txt_cancle)
        private TextView cancleTV;
        @ViewInject(id = R.id.txt_time)
        private TextView txt_time;
        @ViewInject(id = R.id.txt_delete)
        private TextView txt_delete;
        @ViewInject(id = R.id.txt_sendto)
        private TextView txt_sendto;
        @ViewInject(id = R.id.txt_readnum)
        private TextView readTV;
    }
}
