/*
 * Shows one social post in detail: its author, text, images, read count and like button at the
 * top, and a paged list of comments below. The post comes either with the Intent or, when only a
 * person record is passed, from getSingleInfo; getComment then loads the comments and draws the
 * header through showLayout. Comments are drawn as spannable TextViews in ll_comment rather than
 * as list rows. Sending, replying, liking and deleting all go through FriendCircleService. Each
 * successful change either reloads the first comment page or updates the like state locally and
 * posts a Message on the event bus.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CommentItem;
import com.selbevia.qzc.bean.FriendCircleItem;
import com.selbevia.qzc.bean.PersionInfo;
import com.selbevia.qzc.common.ClickTextView;
import com.selbevia.qzc.common.TextClickSpan;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.FCCommentAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.FriendCircleImagesAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.expandview.ExpandGridView;
import com.selbevia.qzc.widget.expandview.ExpandableTextView;
import com.selbevia.qzc.widget.othersview.FTViewPager;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the dismiss listener for both action sheets, and as the comment callback for taps
 * on a comment row built in bindDataToItemView.
 */
public class FCCommentActivity extends BaseActivity implements PopupWindow.OnDismissListener, FCCommentAdapter.OnCommentCallBackListener {
    @ViewInject(id = R.id.gv_imgs)
    ExpandGridView imgGV;
    @ViewInject(id = R.id.expand_text_view)
    ExpandableTextView expandableTextView;
    @ViewInject(id = R.id.txt_readnum)
    TextView readTV;
    /**
     * The click attribute routes taps on this label to zan(View), which toggles the like.
     */
    @ViewInject(id = R.id.txt_cancle, click = "zan")
    TextView cancleTV;
    @ViewInject(id = R.id.img_avatar)
    ImageView imgVatar;
    @ViewInject(id = R.id.txt_nickname)
    TextView nickName;
    @ViewInject(id = R.id.txt_comment)
    TextView commentTV;
    @ViewInject(id = R.id.ll_comment)
    LinearLayout llComment;
    /**
     * Confirmation sheet for deleting the whole post; its second entry names deleteInfo.
     */
    private ActionSheet showPopSheet;
    @ViewInject(click = "sendComment", id = R.id.txt_send)
    private TextView txt_send;
    private TextView txt_imgNum;
    /**
     * Hint restored on the comment box whenever the reply target is cleared in restUI.
     */
    private String editHint = "评论";
    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();
    @ViewInject(id = R.id.pfc_lv)
    private PullToRefreshListView pfc_lv;
    /**
     * Id of the post whose comments are paged; taken from the person record when present,
     * otherwise from the passed post.
     */
    private String circleId = "";
    /**
     * Next page to request, starting at 1; getComment raises it only after a non-empty page, and
     * refreshData resets it to 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Post shown in the header; null until the Intent supplies it or getSingleInfo parses it, and
     * showLayout and updateZan do nothing while it is null.
     */
    private FriendCircleItem friendCircleItem = null;
    private Account account;
    @ViewInject(id = R.id.ll_bottom_comment)
    private RelativeLayout ll_bottom_comment;
    @ViewInject(id = R.id.ll_comment)
    private LinearLayout ll_comment;
    /**
     * Person record from the Intent; when set, its circle id wins over the post's in
     * getBundleData, sendComment and deleteInfo.
     */
    private PersionInfo info = null;
    /**
     * Kept in a field so that onDestroy can unregister the same listener instance from the decor
     * view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Every comment loaded so far, in server order; resetCommentUI rebuilds all rows from it.
     */
    private List<CommentItem> commentList = new ArrayList<CommentItem>();
    /**
     * True while a pull-up load is running, so that getComment appends the page instead of
     * replacing the list.
     */
    private boolean isLoadMore = false;
    private Activity activity = null;
    private View headView = null;
    /**
     * Shared by getComment and getSingleInfo: the first request of either kind skips the
     * HttpUtil.setNextNoShowLoading(false) call, and every later one makes it.
     */
    private boolean isFirst = true;
    /**
     * Time of the last accepted post deletion, used to ignore repeats within 2000 ms.
     */
    private long lastDeleTime = 0;
    /**
     * Time of the last accepted comment send, used to ignore repeats within 2000 ms.
     */
    private long lastSendTime = 0;
    @ViewInject(id = R.id.edt_comment)
    private EditText edt_comment;
    /**
     * Comment being replied to or deleted; set by onCommentCallBack and cleared by restUI when the
     * list is dragged.
     */
    private CommentItem curCommentItem;
    /**
     * Confirmation sheet for deleting the user's own comment; its second entry names deleteCom.
     */
    private ActionSheet showPopSheet1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getBundleData must run before initBar and initData, because those read friendCircleItem,
        // info, circleId and isG. initViewPager must run before any back press, because
        // onBackPressed reads vp_lp. getData runs last, once the list and its listeners exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfriend_circle);
        activity = this;
        getBundleData();
        initBar();
        initViewPager();
        initDeleteList();
        initDeleteCommentPop();
        initData();
        setListener();
        getData();
    }

    private void initData() {
        ll_bottom_comment.setVisibility(View.VISIBLE);

        // The post details sit in a list header, so they scroll together with the list.
        headView = getLayoutInflater().inflate(R.layout.header_fccomment, null);
        // Binds the @ViewInject fields found in the inflated header view, which setContentView
        // alone does not cover.
        FinalActivity.initInjectedView(this, headView);
        // Kept invisible until showLayout has post data to fill in.
        headView.setVisibility(View.INVISIBLE);

        pfc_lv.addHeaderView(headView);
        pfc_lv.setMode(PullToRefreshBase.Mode.BOTH);
        pfc_lv.getRefreshableView().setDividerHeight(0);
        pfc_lv.getRefreshableView().setCacheColorHint(0x00000000);
        pfc_lv.getRefreshableView().setFastScrollEnabled(false);
        // Tag combines the class name with the post id, so each post has its own tag.
        pfc_lv.setTimeTag(getClass().getSimpleName() + circleId);

        // The list gets a one-item placeholder adapter holding "-". The real comments are drawn as
        // TextViews inside ll_comment, not as list rows.
        ArrayList<String> strs = new ArrayList<String>();
        strs.add("-");
        TextAdapter adapter = new TextAdapter(this, strs);
        adapter.setVisibility(true);
        pfc_lv.setAdapter(adapter);

        // isG is set in getBundleData when the role type is "3". In that case the comment label
        // and the bottom input bar are hidden.
        if (isG) {
            commentTV.setVisibility(View.GONE);
            ll_bottom_comment.setVisibility(View.GONE);
        }

    }

    /**
     * 点赞
     */
    public void zan(View view) {
        // Does nothing unless the user is logged in on the server and a post is loaded. The action
        // sent depends on the current state: 2 when isZan is not "1", -2 when it is. operate then
        // updates the count locally.
        if (AccountManager.getInstance().isServerLogin(this) && friendCircleItem != null) {
            view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_btn));
            if (friendCircleItem.getIsZan() != null && friendCircleItem.getIsZan().equals("1")) {
                operate(-2, friendCircleItem.getCircleId());
            } else {
                operate(2, friendCircleItem.getCircleId());
            }
        }
    }

    private void initBar() {
        // The right button is added unconditionally, then hidden below unless the logged-in
        // account owns the post.
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
        bar.setTitle("详情");
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        list.add(new Object[]{getResources().getDrawable(R.mipmap.del_small), "delete"});
        bar.setRightButton(this, list);
        setHeaderBar(bar.getBar());

        account = AccountManager.getInstance().getCurrentAccount();
        // Ownership test: the account uid, turned into a string, must equal the uid of the person
        // record or of the post. Either one matching shows the button.
        if (account != null && ((info != null &&
                info.getUid().equals(account.getUid() + "")) ||
                (friendCircleItem != null && friendCircleItem.getUid().equals(account.getUid() + "")))) {
            bar.getRightLayout().setVisibility(View.VISIBLE);
        } else {
            bar.getRightLayout().setVisibility(View.GONE);
        }
    }

    private void initViewPager() {
        // Builds a full-screen image pager plus a counter label, both added on top of the content
        // view in their own RelativeLayout. The pager starts hidden.
        vp_lp = new FTViewPager(this);
        vp_lp.setId(R.id.vp_lp);
        vp_lp.setVisibility(View.GONE);
        vp_lp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        txt_imgNum = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txt_imgNum.setTextColor(Color.WHITE);
        txt_imgNum.setTextSize(18);
        txt_imgNum.setId(R.id.txt_imgNum);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The counter is horizontally centred and 30dp below the top.
        layoutParams.setMargins(0, DisplayUtils.dip2px(this, 30), 0, 0);
        txt_imgNum.setLayoutParams(layoutParams);
        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(vp_lp);
        layout.addView(txt_imgNum);
        view.addView(layout);
    }

    /**
     * 发送评论
     */
    public void sendComment(View v) {
        // Needs a server login, non-blank text and at least 2000 ms since the last accepted send.
        // For example, a second tap 1500 ms after the first is dropped.
        if (AccountManager.getInstance().isServerLogin(this)) {
            if (edt_comment.getText() != null && !edt_comment.getText().toString().trim().equals("")
                    && (System.currentTimeMillis() - lastSendTime) >= 2000) {
                // The time is recorded before the request, so a slow or failed request still
                // blocks resends for 2000 ms.
                lastSendTime = System.currentTimeMillis();
                String commentId = "";
                // When a comment was tapped for reply, its id is sent as commentId, which makes
                // the new comment a reply; otherwise commentId is left out.
                if (curCommentItem != null) {
                    commentId = curCommentItem.getId();
                }

                if (edt_comment.getText() != null && !edt_comment.getText().toString().trim().equals("")) {
                    String content = edt_comment.getText().toString().trim();
                    RequestParams params = new RequestParams();
                    if (info != null) {
                        params.put("circleId", info.getCircleId());
                    } else if (friendCircleItem != null) {
                        params.put("circleId", friendCircleItem.getCircleId());
                    }
                    if (commentId != null && !commentId.equals("")) {
                        params.put("commentId", commentId);
                    }
                    params.put("content", content);
                    friendCircleService.putComment(params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Only code 200 in the JSON body counts as success. The input is
                                // then emptied, and refreshData reloads page 1 so the new comment
                                // shows up.
                                if (response.getInt("code") == 200) {
                                    clearCommentData();
                                    refreshData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private void clearCommentData() {
        edt_comment.setText("");
    }

    private void initDeleteList() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        // The first row of each sheet has an empty action; the second row's action string matches
        // the name of a public method in this class.
        list.add(new String[]{"删除动态", ""});
        list.add(new String[]{"删除", "deleteInfo"});
        showPopSheet = ActionSheet.createPromptActionSheet(this, list);
        showPopSheet.setOnDismissListener(this);
    }

    private void initDeleteCommentPop() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"删除我的评论", ""});
        list.add(new String[]{"删除", "deleteCom"});
        showPopSheet1 = ActionSheet.createPromptActionSheet(this, list);
        showPopSheet1.setOnDismissListener(this);
    }

    /**
     * Opens the post deletion sheet; the name matches the "delete" tag given to the header bar's
     * right button.
     */
    public void delete(View v) {
        showPop(v);
    }

    public void showPop(View v) {
        // A backdrop is shown with each sheet, and onDismiss closes it for both sheets.
        UIManager.getInstance().showBackdrop(this, true);
        showPopSheet.show(v);
    }

    public void showPop1(View v) {
        UIManager.getInstance().showBackdrop(this, true);
        showPopSheet1.show(v);
    }

    public void deleteCom() {
        // Deletes the comment last picked through onCommentCallBack with action -3. Success
        // reloads the comments.
        if (curCommentItem != null) {
            operate(-3, curCommentItem.getId());
        }
    }

    public void deleteInfo() {
        // Throttled to one request per 2000 ms. Action -4 targets the person record's circle id
        // first, otherwise the post's.
        if ((System.currentTimeMillis() - lastDeleTime) >= 2000) {
            lastDeleTime = System.currentTimeMillis();
            if (info != null) {
                operate(-4, info.getCircleId());
            } else if (friendCircleItem != null) {
                operate(-4, friendCircleItem.getCircleId());
            }
        }
    }

    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }

    /**
     * Sends one post or comment action as relateId plus an action code. The branches below define
     * what each code does locally after code 200: -4 closes the screen, -3 reloads comments, and 2
     * and -2 switch the like state.
     */
    private void operate(final int operate, String relateId) {
        FriendCircleService service = new FriendCircleServiceImpl();
        RequestParams params = new RequestParams();
        params.put("relateId", relateId);
        params.put("action", operate);
        service.msgOperat(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // After a deletion, the event bus Message and the result code tell other
                        // screens. finish() then leaves, because the post is gone.
                        if (operate == -4) {
                            Message message = Message.obtain();
                            message.what = Envs.DELETEPERSIONINFOSUCCESS;
                            BusProvider.getEventBusInstance().post(message);
                            setResult(Envs.DELETEPERSIONINFOSUCCESSBACK);
                            finish();
                        } else if (operate == -3) {
                            refreshData();
                        } else if (operate == 2) {
                            // The like count is changed by one locally instead of being fetched
                            // again; an empty or null count is left as is, while isZan still
                            // changes.
                            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("")) {
                                int num = Integer.valueOf(friendCircleItem.getZanNum());
                                friendCircleItem.setZanNum((num + 1) + "");
                            }
                            friendCircleItem.setIsZan("1");
                            updateZan();
                            Message message = Message.obtain();
                            message.what = Envs.ZAN_SUCCESS;
                            BusProvider.getEventBusInstance().post(message);
                        } else if (operate == -2) {
                            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("")) {
                                int num = Integer.valueOf(friendCircleItem.getZanNum());
                                friendCircleItem.setZanNum((num - 1) + "");
                            }
                            friendCircleItem.setIsZan("0");
                            updateZan();
                            Message message = Message.obtain();
                            message.what = Envs.ZAN_CANCLE;
                            BusProvider.getEventBusInstance().post(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新点赞
     */
    private void updateZan() {
        // Text and colour follow isZan: selected with one colour when it is "1", unselected with
        // the other colour otherwise.
        if (friendCircleItem != null) {
            if (friendCircleItem.getIsZan() != null && friendCircleItem.getIsZan().equals("1")) {
                cancleTV.setText("赞");
                cancleTV.setSelected(true);
                cancleTV.setTextColor(getResources().getColor(R.color.color_576B95));
            } else {
                cancleTV.setText("赞");
                cancleTV.setSelected(false);
                cancleTV.setTextColor(getResources().getColor(R.color.color_adadad));
            }
            // A count of "0", null or empty keeps the plain label. Counts above 10000 show in
            // units of 10000 with two decimals, e.g. 12345 becomes 1.2345 and is formatted as
            // "1.23". A count of exactly 10000 stays as "(10000)".
            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("")
                    && !friendCircleItem.getZanNum().equals("0")) {
                int num = Integer.valueOf(friendCircleItem.getZanNum());
                if (num > 10000) {
                    double dis = (num * 1.00) / 10000;
                    DecimalFormat df = new DecimalFormat(".00");//格式化小数，不足的补0
                    cancleTV.setText("赞(" + df.format(dis) + "万)");
                } else {
                    cancleTV.setText("赞(" + num + ")");
                }
            }
        }
    }

    private void showLayout() {
        if (friendCircleItem != null) {
            // Called from both the success and the failure handler of getComment, so the header
            // becomes visible after the first comment request ends. It fills in only when the post
            // is loaded.
            headView.setVisibility(View.VISIBLE);
            if (friendCircleItem.getPic() != null && !friendCircleItem.getPic().equals("")) {
                // A fixed suffix is appended to the avatar URL before it is loaded.
                ImageUtils.getInstance().displayPrimaryImage(imgVatar, friendCircleItem.getPic() +
                        "@200w_200h_1e_1c.png");
            } else {
                imgVatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            }

            if (friendCircleItem.getName() != null && !friendCircleItem.getName().equals("")) {
                nickName.setText(friendCircleItem.getName());
            } else {
                nickName.setText("");
            }
            String theme = null;
            StringBuffer themeSb = new StringBuffer();
            // Title and content are joined by a single space only when both are present. Title "A"
            // with content "B" gives "A B", and content alone gives "B". When the result is blank,
            // the text view is hidden.
            if (friendCircleItem.getTitle() != null && !friendCircleItem.getTitle().equals("")) {
                themeSb.append(friendCircleItem.getTitle());
                theme = themeSb.toString();
            }
            if (friendCircleItem.getContent() != null && !friendCircleItem.getContent().equals("")) {
                themeSb.append((theme == null ? "" : " ") + friendCircleItem.getContent());

            }

            theme = themeSb.toString();
            if (theme != null && !theme.trim().equals("")) {
                expandableTextView.setText(theme);

                expandableTextView.setVisibility(View.VISIBLE);
            } else {
                expandableTextView.setText("");
                expandableTextView.setVisibility(View.GONE);
            }

            List<String> imgList = friendCircleItem.getPhotoUrlList();
            // The image grid gets a new adapter on every call, so repeated refreshes rebuild it
            // from the post's current photo list.
            FriendCircleImagesAdapter pfCircleAdapter = new FriendCircleImagesAdapter(this, imgList, 9, imgGV, -1);
            imgGV.setAdapter(pfCircleAdapter);
            pfCircleAdapter.notifyDataSetChanged();

            // The read count uses the same 10000 rule as the like count. A missing count shows as
            // zero.
            if (friendCircleItem.getReadNum() != null && !friendCircleItem.getReadNum().equals("")) {
                int num = Integer.valueOf(friendCircleItem.getReadNum());
                if (num > 10000) {
                    double dis = (num * 1.00) / 10000;
                    DecimalFormat df = new DecimalFormat(".00");//格式化小数，不足的补0
                    readTV.setText("已阅(" + df.format(dis) + "万)");
                } else {
                    readTV.setText("已阅:" + "(" + num + ")");
                }
            } else {
                readTV.setText("已阅(0)");
            }

            updateZan();
        }

    }

    private void getBundleData() {
        // Both extras are read, and the person record is read second, so its circle id and role
        // type overwrite those taken from the post. isG is only ever set to true, never back to
        // false.
        if (getIntent() != null && getIntent().getSerializableExtra("friendCircleItem") != null) {
            friendCircleItem = (FriendCircleItem) getIntent().getSerializableExtra("friendCircleItem");
            if (friendCircleItem != null) {
                circleId = friendCircleItem.getCircleId();

                if (friendCircleItem.getRoleType() != null && friendCircleItem.getRoleType().equals("3")) {
                    isG = true;
                }
            }
        }

        if (getIntent() != null && getIntent().getSerializableExtra("personinfo") != null) {
            info = (PersionInfo) getIntent().getSerializableExtra("personinfo");
            if (info != null) {
                circleId = info.getCircleId();

                if (info.getRoleType() != null && info.getRoleType().equals("3")) {
                    isG = true;
                }
            }

        }
    }

    private boolean isG = false;

    private void getData() {
        // Without a post in the Intent, the post is fetched first and getSingleInfo then starts
        // the comment load. Otherwise comments are loaded at once.
        if (friendCircleItem == null) {
            getSingleInfo();
        } else {
            getComment();
        }

    }

    private void refreshData() {
        // Resets to page 1 in replace mode. getComment then clears and refills commentList when
        // data arrives.
        isLoadMore = false;
        pageNum = 1;
        getComment();
    }

    private void setListener() {
        pfc_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps pageNum where the last non-empty page left it and appends the result.
                isLoadMore = true;
                getComment();
            }
        });

        pfc_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // Dragging the list cancels any pending reply target and restores the default
                    // hint.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        restUI();
                    }
                    break;
                    // 开始飞滑
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {

                    }
                    break;
                    // Idle状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard test: the keyboard counts as shown when the visible frame is shorter
                // than the screen by more than a third. For example, with a 1920 px screen and
                // 1000 px visible, 920 > 640. The bottom bar then gets 15dp bottom padding instead
                // of 5dp.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = Envs.screenHeight - (r.bottom - r.top);
                boolean isKeyboardShowing = (heightDifference > Envs.screenHeight / 3);

                if (isKeyboardShowing) {
                    ll_bottom_comment.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, activity.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            15, activity.getResources().getDisplayMetrics()));
                } else {
                    ll_bottom_comment.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, activity.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, activity.getResources().getDisplayMetrics()));
                }
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }


    private void restUI() {
        // Clears the reply target, so that sendComment posts a top-level comment.
        curCommentItem = null;
        edt_comment.setHint(editHint);
    }

    private void getComment() {
        // The first request skips setNextNoShowLoading(false); each later one calls it before the
        // request.
        if (isFirst) {
            isFirst = false;
        } else {
            HttpUtil.setNextNoShowLoading(false);
        }
        RequestParams params = new RequestParams();
        params.put("circleId", circleId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        friendCircleService.getComment(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // showLayout runs before the body is checked, so the header shows even when the
                // code is not 200.
                showLayout();
                try {
                    if (response.getInt("code") == 200) {
                        stopPulling(true);
                        boolean flag = response.isNull("info");
                        if (!flag) {
                            JSONArray info = response.getJSONArray("info");
                            // For a non-empty page, pageNum advances and the list is appended or
                            // replaced. A page shorter than pageSize marks the end, e.g. 7 items
                            // with pageSize 10 means no more data.
                            if (info != null && info.length() > 0) {
                                List<CommentItem> tempList = JSON.parseArray(info.toString(), CommentItem.class);
                                pageNum++;
                                if (isLoadMore) {
                                    commentList.addAll(tempList);
                                } else {
                                    commentList.clear();
                                    commentList.addAll(tempList);
                                }
                                if (tempList.size() >= pageSize) {
                                    pfc_lv.setNoMoreData(false);
                                } else {
                                    pfc_lv.setNoMoreData(true);
                                }

                                resetCommentUI();
                            } else {

                                // An empty or null page ends paging. On a refresh it also empties
                                // the list, so old comments disappear.
                                if (isLoadMore) {
                                    pfc_lv.setNoMoreData(true);
                                } else {
                                    commentList.clear();
                                    pfc_lv.setNoMoreData(true);
                                }

                                resetCommentUI();
                            }
                        } else {

                            if (isLoadMore) {
                                pfc_lv.setNoMoreData(true);
                            } else {
                                commentList.clear();
                                pfc_lv.setNoMoreData(true);
                            }

                            resetCommentUI();
                        }
                    } else {
                        // A non-200 code or a JSON parse error ends the pull without the success
                        // variant.
                        stopPulling(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopPulling(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showLayout();
                stopPulling(false);
            }
        });
    }

    private void resetCommentUI() {
        // All rows are rebuilt from commentList on each call, and the container is hidden when the
        // list is empty.
        ll_comment.removeAllViews();
        if (commentList == null || commentList.size() == 0) {
            ll_comment.setVisibility(View.GONE);
        } else {
            ll_comment.setVisibility(View.VISIBLE);
        }
        if (commentList != null) {
            for (int i = 0; i < commentList.size(); i++) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        5, getResources().getDisplayMetrics()), 0, 0);
                bindDataToItemView(textView, commentList.get(i));
                ll_comment.addView(textView, params);
            }
        }
    }

    private void bindDataToItemView(TextView textView, final CommentItem item) {
        String name = item.getName();
        String toName = item.getToName();
        String content = item.getContent();
        String sourceStr;
        SpannableStringBuilder ssb;
        textView.setMovementMethod(ClickTextView.LocalLinkMovementMethod.getInstance());
        // A toUid that is null, empty or "0", or a toName that is null or empty, gives the
        // "name:content" form. Only the name is coloured and clickable there.
        if (item.getToUid() == null || item.getToUid().equals("") || item.getToUid().equals("0") ||
                item.getToName() == null || item.getToName().equals("")) {
            sourceStr = name + ":" + content;
            ssb = new SpannableStringBuilder(sourceStr);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_576B95)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPersonHome(item.getUid(), item.getName());
                }
            }), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Reply form: for name "Ann" and toName "Bo", the text is "Ann回复Bo:hi". The spans
            // cover [0,3) for Ann and [5,7) for Bo, because the joining word has length 2. Each
            // span opens that person's home screen.
            sourceStr = name + "回复" + toName + ":" + content;
            ssb = new SpannableStringBuilder(sourceStr);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_576B95)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_576B95)), name.length() + "回复".length(),
                    name.length() + "回复".length() + toName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPersonHome(item.getUid(), item.getName());
                }
            }), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new TextClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPersonHome(item.getToUid(), item.getToName());
                }
            }), name.length() + "回复".length(), name.length() + "回复".length() + toName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        // Tapping outside the name spans passes the comment to onCommentCallBack, which chooses
        // between deleting and replying.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentCallBack(item);
            }
        });
        if (ssb != null) {
            textView.setText(ssb);
        } else {
            textView.setText("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the comment deletion sheet is dismissed here.
        showPopSheet1.dismiss();
    }

    private void goPersonHome(String uid, String name) {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity1.class);
        // Null uid and name are passed as empty strings.
        name = name == null ? "" : name;
        intent.putExtra("toUid", uid == null ? "" : uid);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void stopPulling(boolean isSuccess) {
        // Success uses the list's success completion; any failure uses the plain completion.
        if (isSuccess) {
            pfc_lv.onRefreshSuccessComplete();
        } else {
            pfc_lv.onRefreshComplete();
        }
    }

    private void getSingleInfo() {
        if (isFirst) {
            isFirst = false;
        } else {
            HttpUtil.setNextNoShowLoading(false);
        }
        RequestParams params = new RequestParams();
        // Asks for the post without comments; the comments come from the getComment call made
        // after parsing.
        params.put("getComment", "false");
        if (info != null) {
            String circleId = info.getCircleId();
            circleId = circleId == null ? "" : circleId;
            params.put("circleId", circleId);
        }

        friendCircleService.getSingleInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        boolean flag = response.isNull("info");
                        if (!flag) {
                            // The parsed post replaces friendCircleItem before getComment, so
                            // showLayout and later likes use the fetched data. A null info or a
                            // non-200 code stops the chain, and no comments are loaded.
                            JSONObject info = response.getJSONObject("info");
                            if (info != null) {
                                friendCircleItem = JSON.parseObject(info.toString(), FriendCircleItem.class);
                                getComment();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onCommentCallBack(CommentItem item) {
        // The item is stored before branching, so both a delete and a following send use it.
        curCommentItem = item;

        // The user's own comment opens the delete sheet; anyone else's comment sets the input hint
        // to reply to that author by name.
        if (account != null && item.getUid().equals(account.getUid() + "")) {
            showPop1(ll_comment);
        } else {
            String hint = "回复" + item.getName() + ":";
            edt_comment.setHint(hint);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // API level 16 added removeOnGlobalLayoutListener; older levels use the older
        // removeGlobalOnLayoutListener name for the same listener.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
    }

    /**
     * Full-screen image pager built in initViewPager, shown over the content view.
     */
    private FTViewPager vp_lp;

    @Override
    public void onBackPressed() {
        // While the image pager is visible, back does not leave the screen. When the pager's tag
        // is an Integer, the grid adapter is asked to close the pager.
        if (vp_lp.getVisibility() == View.VISIBLE) {
            if (vp_lp.getTag() != null && vp_lp.getTag() instanceof Integer) {
                ((FriendCircleImagesAdapter) imgGV.getAdapter()).closeViewPager();
            }
        } else {
            super.onBackPressed();
        }
    }
}
