/*
 * Shows a paged feed of friend-circle posts in a pull-to-refresh list, under a header with the
 * current account's avatar, name and sign line. onCreate builds the views and then calls getData,
 * which asks FriendCircleService for one page. The response handler either replaces or extends the
 * shared fcList and then tells the adapter to redraw. Pull-down, publish events and delete events
 * set isLoadMore to false before calling getData, and pull-up sets it to true, so that flag
 * decides how each response is merged. A hidden full-screen image pager sits on top of the
 * content, and the back key closes it or the comment box before leaving the screen.
 */
package com.selbevia.qzc.ui.common.discover.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.bean.FriendCircleItem;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.FriendCircleAdapter;
import com.selbevia.qzc.ui.company.discover.publish.CPublishActivity;
import com.selbevia.qzc.ui.person.discover.publish.PPublishActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.KeyBoardUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.othersview.BoderImageView;
import com.selbevia.qzc.widget.othersview.FTViewPager;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's callback for taps on a poster and on comments, and as the dismiss
 * listener of the delete-comment sheet.
 */
public class FriendCircleActivity extends BaseActivity implements FriendCircleAdapter.PFCCallBack, PopupWindow.OnDismissListener, FriendCircleAdapter.PopDeOrCloseComCoCallBack {
    @ViewInject(id = R.id.pfc_lv)
    private PullToRefreshListView pfcLV;

    private FriendCircleAdapter pFriendCircleAdapter;
    @ViewInject(id = R.id.container)
    private LinearLayout container;
    @ViewInject(id = R.id.ll_bottom_comment)
    private RelativeLayout ll_bottom_comment;

    @ViewInject(click = "goHome",id = R.id.img_avatar)
    private BoderImageView img_avatar;
    @ViewInject(id = R.id.txt_name)
    private TextView txt_name;

    private int keyboardHeight = 550;

    private int screenHeight = 1280;
    private int statusBarHeight = 50;
    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();
    // 上拉的时候是true,下拉的时候是false
    private boolean isLoadMore = false;

    /**
     * Paging cursor: it holds the circleId of the last loaded item and is sent only when loading
     * more.
     */
    private String lastId = "";
    private List<FriendCircleItem> fcList;
    /**
     * A response with fewer items than this marks the end of the feed.
     */
    private int pageSize = 15;
    private Activity activity = null;
    /**
     * The first getData call leaves HttpUtil alone, while every later call passes false to
     * setNextNoShowLoading before its request.
     */
    private boolean isFirst = true;
    @ViewInject(id = R.id.txtSign)
    private TextView txtSign;
    private Account account;
    private FTViewPager vp_lp;
    private TextView txt_imgNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onEventMainThread; onDestroy unregisters it.
        BusProvider.getEventBusInstance().register(this);
        setContentView(R.layout.activity_pfriend_circle);
        // Must come before initBar, which dereferences account without a null check.
        account=AccountManager.getInstance().getCurrentAccount();
        activity=this;
        initBar();
        initViewPager();
        initDeleteCommentPop();
        // initData creates the adapter, so it must run before setListener, which wires callbacks
        // onto it.
        initData();
        setListener();
        setPersonInfo();
        // Runs last, once the list and adapter exist to receive the first page.
        getData();
    }
    /**
     * Fills the header from the account; a missing or empty picture falls back to the default
     * avatar.
     */
    private  void  setPersonInfo(){
        if(account!=null){
            if(account.getPic()!=null&&!account.getPic().equals("")){
                ImageUtils.getInstance().displayFilletImage(img_avatar, account.getPic(), R.drawable.default_avatar);
            }else{
                ImageUtils.getInstance().displayLocalImage(img_avatar,R.drawable.default_avatar);
            }
            // Type 4 accounts are cast to KAccount and show their department name, so any other
            // class with type 4 would throw ClassCastException.
            if (account.getType() == 4) {

                txtSign.setText(((KAccount) account).getDeptName());
            } else {
                if (account.getSigner() != null)
                    txtSign.setText(account.getSigner());
            }
            if(account.getName()!=null){
                txt_name.setText(account.getName());
            }

        }
    }
    public  void  goHome(View v){
        Intent intent=new Intent();
        intent.setClass(this,HomeActivity1.class);
        String uid=String.valueOf(account.getUid());
        String name=account.getName();
        if(uid==null)uid="";
        if(name==null)name="";
        intent.putExtra("toUid",uid);
        intent.putExtra("name",name);
        startActivity(intent);
    }
    private ActionSheet showPopSheet;
    /**
     * Builds the sheet once and reuses it for every comment; the second entry's value "delete"
     * matches the name of the public delete() method below.
     */
    private void initDeleteCommentPop(){
        ArrayList<String[]> list=new ArrayList<>();
        list.add(new String[]{"删除我的评论",""});
        list.add(new String[]{"删除","delete"});
        showPopSheet= ActionSheet.createPromptActionSheet(this, list);
        // Lets onDismiss close the backdrop that showPop opens.
        showPopSheet.setOnDismissListener(this);
    }
    public void  delete(){
        pFriendCircleAdapter.deleteComment();
    }
    /**
     * The backdrop goes up first, and it is taken down only when the sheet is dismissed.
     */
    public  void showPop(View v){
        UIManager.getInstance().showBackdrop(this,true);
        showPopSheet.show(v);
    }

    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }

    /**
     * After a publish or delete succeeds elsewhere, reloads from the first page; resetting
     * isLoadMore makes the response replace the list.
     */
    public void onEventMainThread(Message message) {
        if (message.what == Envs.DELETEPERSIONINFOSUCCESS || message.what == Envs.PUBLISHSUCCESS) {
            isLoadMore = false;
            getData();
        }
    }

    private void initData() {
        View headView = getLayoutInflater().inflate(R.layout.activity_pfriend_circle_header, null);
        FinalActivity.initInjectedView(this, headView);
        pfcLV.addHeaderView(headView);
        pfcLV.getRefreshableView().setDividerHeight(0);
        // BOTH enables pull-down refresh and pull-up loading, which map to the two listener
        // methods in setListener.
        pfcLV.setMode(PullToRefreshBase.Mode.BOTH);
        pfcLV.getRefreshableView().setCacheColorHint(0);
        pfcLV.getRefreshableView().setFastScrollEnabled(false);
        pfcLV.setTimeTag(getClass().getSimpleName());
        // The (false, true) proxy targets only the bottom loading layout, so only the pull-up
        // label changes.
        ILoadingLayout endLabels = pfcLV
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

        // The adapter keeps this exact list instance; getData changes it in place rather than
        // swapping it, and then notifies the adapter.
        fcList = new ArrayList<FriendCircleItem>();
        pFriendCircleAdapter = new FriendCircleAdapter(this, fcList,this);
        pfcLV.getRefreshableView().setAdapter(pFriendCircleAdapter);
    }

    private void setListener() {
        pFriendCircleAdapter.setDeleteCommentCallBack(this);
        pfcLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isLoadMore = false;
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isLoadMore = true;
                getData();
            }
        });
        // A finger-driven scroll closes any open comment input along with the keyboard.
        pfcLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_TOUCH_SCROLL:
                        hideCommentArea();
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Treats the keyboard as open when the visible frame is more than a third shorter than
        // Envs.screenHeight. Example: screen 1280, visible 700, difference 580 > 426, so bottom
        // padding becomes 15dp; otherwise it is 5dp. Top padding stays at 5dp either way.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 可见区域比屏幕少三分之一以上时视为键盘已弹出
                int heightDifference = Envs.screenHeight - (r.bottom - r.top);
                boolean isKeyboardShowing = heightDifference > Envs.screenHeight / 3;
                if (isKeyboardShowing) {
                    ll_bottom_comment.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()));
                } else {
                    ll_bottom_comment.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()));
                }
            }
        };
        // Attached to the decor view, so onDestroy must remove it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);


    }

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Starts the refresh animation from code, which in turn fires the pull-down listener.
     */
    public void performPulling() {
        pfcLV.setRefreshing();
    }

    /**
     * 异步刷新完成,收起箭头
     */
    public void stopPulling(boolean isSuccess) {
        if (isSuccess)
            pfcLV.onRefreshSuccessComplete();
        else
            pfcLV.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
        // removeOnGlobalLayoutListener exists from API 16 on; older devices need the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
    }

    @Override
    public void clickP(FriendCircleItem item) {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity1.class);
        String uid = item.getUid();
        String name = item.getName();
        if (uid == null)
            uid = "";
        if (name == null)
            name = "";
        intent.putExtra("toUid", uid);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /***
     * 设置头部信息
     */
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        bar.setTitle("朋友圈");
        if (account.getType() == 1 || account.getType() == 2) {
            ArrayList<Object[]> list = new ArrayList<>();
            list.add(new Object[]{getResources().getDrawable(R.drawable.camera), "publish"});
            bar.setRightButton(this, list);
        }
        setHeaderBar(bar.getBar());
    }

    /**
     * Builds the image pager and its counter in code, hidden, and stacks them in a RelativeLayout
     * added to android.R.id.content after setContentView, so they draw over the whole layout. Both
     * get fixed ids, so they can be looked up by id.
     */
    private void initViewPager(){
        vp_lp=new FTViewPager(this);
        vp_lp.setId(R.id.vp_lp);
        vp_lp.setVisibility(View.GONE);
        vp_lp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        txt_imgNum=new TextView(this);
        RelativeLayout.LayoutParams txt_imgNum_rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_imgNum.setTextColor(0xffffffff);
        txt_imgNum.setTextSize(18);
        txt_imgNum.setId(R.id.txt_imgNum);
        txt_imgNum_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The counter is white, 18sp, centred horizontally and 30dp from the top.
        txt_imgNum_rlp.setMargins(0, DisplayUtils.dip2px(this, 30.0f), 0, 0);
        txt_imgNum.setLayoutParams(txt_imgNum_rlp);
        ViewGroup view = (ViewGroup)findViewById(android.R.id.content);
        RelativeLayout layout=new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(vp_lp);
        layout.addView(txt_imgNum);
        view.addView(layout);
    }
    /**
     * Type 1 opens the person publish screen and type 2 the company one.
     */
    private  void  publish(View v){
        Intent intent = new Intent();
        if (account.getType() == 1) {
            intent.setClass(this, PPublishActivity.class);
        } else if (account.getType() == 2) {
            intent.setClass(this, CPublishActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 网络请求数据
     */
    private void getData() {
        if (isFirst) {
            isFirst = false;
        } else {
            HttpUtil.setNextNoShowLoading(false);
        }

        RequestParams rp=new RequestParams();
        rp.put("pageSize",pageSize);
        // Cursor paging: with 15 items loaded, pull-up sends the 15th item's circleId as lastId. A
        // refresh, or an empty list, sends only pageSize, so the server returns the first page.
        if (isLoadMore && fcList.size() > 0) {
            lastId = fcList.get(fcList.size() - 1).getCircleId();
            rp.put("lastId", lastId);
        }
        friendCircleService.getList(rp, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Posted on every successful HTTP response, before the code is checked.
                    Message message = Message.obtain();
                    message.what = Envs.VIEWFRIENDCIRCLE;
                    BusProvider.getEventBusInstance().post(message);
                    // Any other code ends the pull as a failure and leaves the list untouched.
                    if(response.getInt("code")==200){
                        stopPulling(true);
                        List<FriendCircleItem> tempList;
                        boolean flag=response.isNull("info");
                        if(!flag){
                            JSONArray info=response.getJSONArray("info");
                            if(info!=null&&info.length()>0){
                                tempList= JSON.parseArray(info.toString(), FriendCircleItem.class);
                                // Load-more appends; refresh clears first so that old items are
                                // dropped.
                                if (isLoadMore)
                                    fcList.addAll(tempList);
                                else {
                                    fcList.clear();
                                    fcList.addAll(tempList);
                                }
                                // A full page leaves pull-up loading on; for example, 9 items
                                // against a pageSize of 15 marks the end.
                                if (tempList.size() >= pageSize) {
                                    pfcLV.setNoMoreData(false);
                                } else {
                                    pfcLV.setNoMoreData(true);
                                }
                            }else{
                                if(isLoadMore){
                                    pfcLV.setNoMoreData(true);
                                }else{
                                    fcList.clear();
                                    pfcLV.setNoMoreData(true);
                                }
                            }
                        }else{
                            if(isLoadMore){
                                pfcLV.setNoMoreData(true);
                            }else{
                                fcList.clear();
                                pfcLV.setNoMoreData(true);
                            }
                        }
                        if (pFriendCircleAdapter != null) {
                            pFriendCircleAdapter.notifyDataSetChanged();
                        }
                    }else{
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
                stopPulling(false);
            }
        });
    }

    /**
     * Acts only while the box is visible, closing the keyboard of edt_comment before hiding the
     * box.
     */
    private  void hideCommentArea(){
        if (findViewById(R.id.ll_bottom_comment).getVisibility() == View.VISIBLE) {
            KeyBoardUtils.getInstance().closeKeybord((EditText) findViewById(R.id.edt_comment), this);
            findViewById(R.id.ll_bottom_comment).setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        if (vp_lp.getVisibility() == View.VISIBLE) {
            //点击返回按键按钮,关闭键盘和评论输入框
            if (findViewById(R.id.ll_bottom_comment).getVisibility() == View.VISIBLE) {
                hideCommentArea();
            }
            //关闭查看图片
            if(vp_lp.getTag()!=null&&vp_lp.getTag() instanceof Integer){
                pFriendCircleAdapter.closeViewVager((Integer)vp_lp.getTag());
            }
        }  else if (findViewById(R.id.ll_bottom_comment).getVisibility() == View.VISIBLE) {
            //点击返回按键按钮,关闭键盘和评论输入框
            hideCommentArea();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void deOrCloseComment(View v,boolean popDel) {
        if(popDel)
            showPop(v);
        hideCommentArea();
    }
    /**
     * Created while the activity is constructed on the main thread, so messages sent to it are
     * handled there; it toasts msg.obj, which must be non-null.
     */
    Handler h = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ToastUtils.showShort(msg.obj.toString());
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 选择联系人返回后,转发图片给第一个联系人
        if (requestCode == SendMessageUtil.REQUEST_CONTACT) {
            if(resultCode == Activity.RESULT_OK){
                List<Contact> contacts = (List<Contact>) data.getSerializableExtra("selContacts");
                String imageUrl = data.getStringExtra("imageUrl");
                if(contacts != null && contacts.size()>0  && imageUrl !=null && !imageUrl.equals("")){
                    Contact contact = contacts.get(0);

                    // The contact's uid is turned into a string for the SendMessageUtil
                    // constructor.
                    SendMessageUtil sendMessageUtil = new SendMessageUtil(contact.getUid()+"");
                    sendMessageUtil.forwardImage(imageUrl, new SendMessageUtil.OnSendCallBack() {

                        @Override
                        public void onSuccess() {
                            // The success toast goes through h, so it is shown on the main thread
                            // whatever thread runs this callback.
                            Message msg = new Message();
                            msg.obj = "发送成功";
                            h.sendMessage(msg);
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
            }
        }
    }
}
