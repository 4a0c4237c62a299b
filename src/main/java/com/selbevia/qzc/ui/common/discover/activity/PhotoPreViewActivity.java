/*
 * Shows the photos of one friend-circle post in a swipeable pager, with the post text, read count,
 * comment count and a like button, and lets the user like, comment on, forward or save the photo
 * on screen. The PersionInfo passed in the intent under "personinfo" supplies the photo URLs,
 * title, text and counts, so getBundleData must run before the other setup steps that read it. A
 * later server fetch fills friendCircleItem, which drives the like label and the like requests.
 * curPos follows the pager and picks the photo that save and forward act on. Like results also
 * arrive through the event bus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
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
import com.selbevia.qzc.bean.PersionInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.PhotoPreViewAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.SelectContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.othersview.FTViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPreViewActivity extends BaseActivity implements PopupWindow.OnDismissListener, PhotoPreViewAdapter.OnClickViewListener {

    /**
     * Request code for the contact picker; onActivityResult matches it to forward the current
     * photo to the chosen contact.
     */
    private static final int REQUEST_CONTACT = 2;

    private HeaderBar bar;

    private ActionSheet showPopSheet;

    /**
     * Count of comma-separated URLs in the photo string, set in initBar and used in the "n of
     * total" title; it stays 0 when there are no photos.
     */
    private int totalPhotos;

    /**
     * Photo URLs in display order; the pager position indexes this list, so curPos always refers
     * into it.
     */
    private List<String> photoList = new ArrayList<>();

    /**
     * Maps each photo URL to a loaded flag; initLoadMap starts every entry at false and saveLocal
     * refuses to save while the flag is false. The same map is handed to PhotoPreViewAdapter.
     */
    private Map<String, Boolean> loadPhotoMap = new HashMap<String, Boolean>();

    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

    private PhotoPreViewAdapter photoPreViewAdapter;

    @ViewInject(id = R.id.viewpager)
    private FTViewPager viewPager;

    @ViewInject(id = R.id.txt_content)
    private TextView txt_content;

    @ViewInject(id = R.id.txt_read)
    private TextView txt_read;

    @ViewInject(id = R.id.txt_comment, click = "goComment")
    private TextView txt_comment;

    @ViewInject(id = R.id.txt_zan, click = "zan")
    private TextView txt_zan;

    /**
     * Stays null until getData's request succeeds, so the like and comment actions check it before
     * use.
     */
    private FriendCircleItem friendCircleItem = null;
    private PersionInfo info;
    /**
     * Index of the page shown; starts at 0 and is updated in onPageSelected.
     */
    private int curPos = 0;

    private Account account = null;

    @ViewInject(id = R.id.rel_root)
    private RelativeLayout rel_root;

    @ViewInject(id = R.id.ll_bottom)
    private LinearLayout ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getEventBusInstance().register(this);
        setContentView(R.layout.activity_photopre);
        // getBundleData comes first because initBar, initMoreList and initData all read info;
        // initData must also precede any paging so photoList is filled.
        getBundleData();
        initBar();
        initMoreList();
        initData();
        getData();
        setListener();
    }


    private void initBar() {
        account = AccountManager.getInstance().getCurrentAccount();
        bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "个人动态");
        // Example: "a.jpg,b.jpg,c.jpg" splits into 3 URLs, so the title starts as "1 of 3"; a null
        // or empty string leaves no title and totalPhotos at 0.
        if (info != null && info.getPhotoUrls() != null && !info.getPhotoUrls().equals("")) {
            totalPhotos = info.getPhotoUrls().split(",").length;
            bar.setTitle("1 of " + totalPhotos);
        }
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        // The right button is given as a drawable paired with the tag "more".
        list.add(new Object[]{getResources().getDrawable(R.mipmap.more), "more"});
        bar.setRightButton(this, list);
        setHeaderBar(bar.getBar());
    }

    private void showPartUI() {
        bar.getBar().setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
    }

    private void hidePartUI() {
        bar.getBar().setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
    }

    private void initMoreList() {

        ArrayList<String[]> list = new ArrayList<String[]>();
        // Each entry pairs a label with a string matching a method name in this class; the
        // send-to-friend entry is left out when the role type is "3", so a non-null info must have
        // a non-null role type here.
        if (info == null || !info.getRoleType().equals("3")) {
            list.add(new String[]{"发送给朋友", "sendFriend"});
        }
        list.add(new String[]{"保存到手机", "saveLocal"});
        showPopSheet = ActionSheet.createListActionSheet(this, list);
        // Dismissing the sheet closes the backdrop that showPop opened.
        showPopSheet.setOnDismissListener(this);
    }


    /**
     * 删除朋友圈，两秒内的重复点击被忽略
     */
    public void deleteInfo() {
        // Only one delete per 2000 ms passes: taps at 0 ms and 1500 ms send one request, a third
        // at 2100 ms sends another. The circle id from info is preferred over the one from
        // friendCircleItem, and action -4 is sent.
        if (System.currentTimeMillis() - lastDeleTime >= 2000) {
            lastDeleTime = System.currentTimeMillis();
            if (info != null) {
                operate(-4, info.getCircleId());
            } else if (friendCircleItem != null) {
                operate(-4, friendCircleItem.getCircleId());
            }
        }
    }

    /**
     * Time of the last accepted delete; starting at 0 lets the first tap through.
     */
    private long lastDeleTime = 0;


    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }

    private void more(View v) {
        showPop(v);
    }

    /**
     * 发送给朋友
     */
    private void sendFriend() {
        if (AccountManager.getInstance().isServerLogin(this)) {
            Intent intent = new Intent(this, SelectContactsActivity.class);
            intent.putExtra("isOnlySingleSel", true);
            startActivityForResult(intent, REQUEST_CONTACT);
        }
    }

    /**
     * 保存当前图片到本地
     */
    private void saveLocal() {
        // Requires curPos to index photoList and that URL to be a key in loadPhotoMap; a false
        // flag only shows a wait message.
        if (!loadPhotoMap.get(photoList.get(curPos))) {
            ToastUtils.show("图片加载中,请稍后再试...", 0);
        } else {
            ImageUtils.getInstance().saveImage(photoList.get(curPos), new ImageUtils.SaveImageListener() {
                @Override
                public void onSuccess(String filePathName) {
                    ToastUtils.show("保存成功!", 0);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void showPop(View v) {
        // The backdrop goes up before the sheet, and onDismiss takes it down again.
        UIManager.getInstance().showBackdrop(this, true);
        showPopSheet.show(v);
    }


    private void getBundleData() {
        if (getIntent() != null) {
            // info stays null when the extra is absent, and every later reader checks for that.
            info = (PersionInfo) getIntent().getSerializableExtra("personinfo");
        }
    }


    /**
     * 获取朋友圈详情
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // Comments are not requested; only the post detail is needed here.
        params.put("getComment", "false");
        if (info != null) {
            String circleId = info.getCircleId();
            // A missing circle id is sent as an empty string; with no info at all the circleId
            // parameter is not sent.
            if (circleId == null) {
                circleId = "";
            }
            params.put("circleId", circleId);
        }
        friendCircleService.getSingleInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a code of 200 with a non-null "info" object updates the screen; that
                    // object is parsed into a FriendCircleItem before updateUI runs, so other
                    // responses leave friendCircleItem unchanged.
                    if (response.getInt("code") == 200) {
                        boolean flag = response.isNull("info");
                        if (!flag) {
                            JSONObject info = response.getJSONObject("info");
                            if (null != info) {
                                friendCircleItem = JSON.parseObject(info.toString(), FriendCircleItem.class);
                                updateUI();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures only reach the base handler; the screen keeps its current state.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 赞、取消赞成功后的回调
     */
    public void onEventMainThread(Message message) {
        // Event-bus handler for like results: a null or empty count counts as 0, ZAN_SUCCESS marks
        // the post liked and adds one, ZAN_CANCLE unmarks it and subtracts one, so "5" becomes "6"
        // or "4"; any other message only refreshes the labels.
        if (friendCircleItem != null) {
            int zanNum = 0;
            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("")) {
                zanNum = Integer.valueOf(friendCircleItem.getZanNum());
            }
            if (message.what == Envs.ZAN_SUCCESS) {
                friendCircleItem.setIsZan("1");
                friendCircleItem.setZanNum(zanNum + 1 + "");
            } else if (message.what == Envs.ZAN_CANCLE) {
                friendCircleItem.setIsZan("0");
                friendCircleItem.setZanNum(zanNum - 1 + "");
            }
            updateUI();
        }
    }

    /**
     * 更新数据
     */
    private void updateUI() {
        if (friendCircleItem != null) {
            // A post already liked (isZan "1") shows the cancel label, otherwise the like label.
            if (friendCircleItem.getIsZan() != null && friendCircleItem.getIsZan().equals("1")) {
                txt_zan.setText("取消");
            } else {
                txt_zan.setText("赞");
            }
            // A null, empty or "0" count keeps the plain label set just above; other counts
            // replace it.
            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("") && !friendCircleItem.getZanNum().equals("0")) {
                  int zanNum  = Integer.valueOf(friendCircleItem.getZanNum());
                // Counts above 10000 are shown in units of ten thousand with two decimals: 12345
                // gives 1.2345, formatted as "1.23", so the label reads "赞(1.23万)"; exactly 10000
                // still shows "赞(10000)".
                if(zanNum>10000){
                    double dis =zanNum*1.0/10000d;
                    DecimalFormat df = new DecimalFormat(".00");
                    txt_zan.setText("赞(" + df.format(dis) + "万)");
                }else {
                    txt_zan.setText("赞(" + zanNum + ")");
                }
            }
        }
    }


    /**
     * 赞和取消赞
     */
    public void zan(View view) {
        if (AccountManager.getInstance().isServerLogin(this)) {
            if(friendCircleItem!=null) {
                // Plays the zoom animation on the tapped view before the request goes out.
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_btn));
                // A liked post sends action -2 to unlike; anything else sends action 2 to like.
                if (friendCircleItem.getIsZan() != null && friendCircleItem.getIsZan().equals("1")) {
                    operate(-2, friendCircleItem.getCircleId());
                } else {
                    operate(2, friendCircleItem.getCircleId());
                }
            }
        }
    }

    /**
     * 处理动态的点赞 和删除
     */
    private void operate(final int operate, String relateId) {
        FriendCircleService service = new FriendCircleServiceImpl();
        RequestParams params = new RequestParams();
        // relateId is the circle id; the callers send 2 to like, -2 to unlike and -4 to delete.
        params.put("relateId", relateId);
        params.put("action", operate);
        service.msgOperat(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On code 200 the count is adjusted locally instead of being fetched again:
                    // action 2 marks the post liked and adds one, any other action clears the mark
                    // and subtracts one.
                    if (response.getInt("code") == 200) {
                        int zanNum = 0;
                            if (friendCircleItem.getZanNum() != null && !friendCircleItem.getZanNum().equals("")) {
                                zanNum = Integer.valueOf(friendCircleItem.getZanNum());
                            }
                        if (operate == 2) {
                            friendCircleItem.setIsZan("1");
                            friendCircleItem.setZanNum(zanNum + 1 + "");
                        } else {
                            friendCircleItem.setIsZan("0");
                            friendCircleItem.setZanNum(zanNum - 1 + "");
                        }
                        updateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has no body; listeners are wired through the ViewInject annotations and in initData.
     */
    private void setListener() {
    }

    private void initData() {
        StringBuilder contentSb = new StringBuilder();
        // With title "A" and content "B" the text reads "【主题: A】B"; either part is skipped when
        // null or empty.
        if (info != null && info.getTitle() != null && !info.getTitle().equals("")) {
            contentSb.append("【主题: " + info.getTitle() + "】");
        }
        if (info != null && info.getContent() != null && !info.getContent().equals("")) {
            contentSb.append(info.getContent());
        }
        txt_content.setText(contentSb.toString());
        if (info != null && info.getReadNum() != null && !info.getReadNum().equals("")) {
            int readNum  = Integer.valueOf(info.getReadNum());
            // Same ten-thousand formatting as the like count: 25000 reads give "已阅(2.50万)".
            if (readNum > 10000) {
                double dis = readNum * 1.0 / 10000d;
                DecimalFormat df = new DecimalFormat(".00");
                txt_read.setText("已阅(" + df.format(dis) + "万)");
            }else {
                txt_read.setText("已阅:(" + readNum + ")");
            }
        }
        // For role type "3" the comment button shows "..." with its icon removed; otherwise it
        // shows the comment count from info.
        if(info!=null&&info.getRoleType().equals("3")){
            txt_comment.setText("...");
            txt_comment.setCompoundDrawables(null,null,null,null);
        }else if(info!=null){
            txt_comment.setText("评论(" + info.getCommentNum() + ")");
        }

        if(info!=null&&info.getPhotoUrls()!=null&&!info.getPhotoUrls().equals("")){
            String[] photos = info.getPhotoUrls().split(",");
            // URLs are appended in order and each is marked as not yet loaded before the adapter
            // is built.
            if (photos != null && photos.length > 0) {
                Collections.addAll(photoList, photos);
                initLoadMap(photos);
            }
        }


        //将图片的列表传入适配器
        photoPreViewAdapter = new PhotoPreViewAdapter(this, photoList, loadPhotoMap, this);
        viewPager.setAdapter(photoPreViewAdapter);
        // The page listener keeps curPos and the title in step with the pager and hides the bars
        // while the user drags.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 2 of 5 photos sets curPos to 2 and the title to "3
                // of 5".
                curPos = position;
                if (bar != null) {
                    bar.setTitle((position + 1) + " of " + totalPhotos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging hides the header and bottom bar; a tap on a photo through onClickView
                // brings them back.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    hidePartUI();
                }
            }
        });
    }

    private void initLoadMap(String[] photos) {
        // Duplicate URLs share one key, so the map can hold fewer entries than photoList.
        for (int i = 0; i < photos.length; i++) {
            loadPhotoMap.put(photos[i], false);
        }
    }

    /**
     * 跳转到评论列表
     */
    public void goComment(View v) {
        Intent intent = new Intent(this, FCCommentActivity.class);
        // Each extra is added only when present, so the comment screen may receive either, both or
        // neither.
        if (friendCircleItem != null) {
            intent.putExtra("friendCircleItem", friendCircleItem);
        }
        if (info != null) {
            intent.putExtra("personinfo", info);
        }
        startActivityForResult(intent, Envs.GOINTOFCCOMMENTACTIVITY);
    }

    /**
     * 接收返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the comment screen reports that the post was deleted, this screen closes as well.
        if (requestCode == Envs.GOINTOFCCOMMENTACTIVITY && resultCode == Envs.DELETEPERSIONINFOSUCCESSBACK) {
            finish();
        }
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
            // The picker was opened for a single selection, so only the first contact is used; the
            // photo at curPos at the time of the result is forwarded.
            List<Contact> conList = (List<Contact>) data
                    .getSerializableExtra("selContacts");
            if (conList != null && conList.size() > 0) {
                Contact con = conList.get(0);
                SendMessageUtil sendMessageUtil = new SendMessageUtil(con.getUid() + "");
                sendMessageUtil.forwardImage(photoList.get(curPos), new SendMessageUtil.OnSendCallBack() {
                    @Override
                    public void onSuccess() {
                        // Success is posted to the handler with the message text in obj, and the
                        // handler shows it as a toast; a failure is silent.
                        android.os.Message message = new android.os.Message();
                        message.obj = "发送成功";
                        h.sendMessage(message);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        }

    }

    /**
     * Shows every message it receives as a toast of msg.obj, so any message sent here must carry a
     * non-null obj.
     */
    Handler h = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            ToastUtils.showShort(msg.obj.toString());
        }
    };

    @Override
    public void onClickView(View v) {
        // The bottom bar's visibility decides the toggle, and the header follows it.
        if (ll_bottom.getVisibility() == View.VISIBLE) {
            hidePartUI();
        } else {
            showPartUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        BusProvider.getEventBusInstance().unregister(this);
    }
}
