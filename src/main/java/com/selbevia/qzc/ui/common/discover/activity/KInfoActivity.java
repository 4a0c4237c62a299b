/*
 * Shows an office account together with its company, and offers chat, contacts, settings,
 * navigation and web actions. onCreate reads uid, isFromNotifi and intercept_msgId from the
 * intent, shows a loading panel and calls getKDetail. A 200 reply fills kDetails and cDetails from
 * info.office and info.company, after which initView draws both and decides button visibility from
 * friendship and the signed-in account. Other replies and network failures show the no-network
 * panel, and reLoad retries. Most click handlers read kDetails or cDetails, and addToContacts
 * chains a server request, a chat-contact add and a contacts-list refresh. onActivityResult
 * forwards an image picked with a contact.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.bean.KDetails;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 客服信息
 *
 */
public class KInfoActivity extends BaseActivity {
    /**
     * Office uid from the intent, sent as toUid when loading details.
     */
    private String uid;
    /** 加入通讯录按钮*/
    @ViewInject(click = "addToContacts", id = R.id.addToContactsBtn)
    private Button addToContactsBtn;
    /** 客服头像*/
    @ViewInject(click = "kzoom", id = R.id.kDetailsAvatar)
    private ImageView kdetailsAvatar;
    /** 客服名称*/
    @ViewInject(id = R.id.kDetailsName)
    private TextView kdetailsName;
    /** 客服仟城号*/
    @ViewInject(id = R.id.kDetailsQianNum)
    private TextView kdetailsQianNum;
    /** 企业头像*/
    @ViewInject(click = "czoom", id = R.id.cDetailsAvatar)
    private ImageView detailsAvatar;
    /** 企业名称*/
    @ViewInject(id = R.id.cDetailsName)
    private TextView detailsName;
    /** 企业仟城号*/
    @ViewInject(id = R.id.cDetailsQianNum)
    private TextView detailsQianNum;
    /** 所在区域*/
    @ViewInject(id = R.id.cDetailsRegion)
    private TextView detailsRegion;
    /** 执照号*/
    @ViewInject(id = R.id.businesslicense_num)
    private TextView businesslicense_num;
    /**
     * Up to three company promo images fill photo_one, photo_two and photo_three in order.
     */
    @ViewInject(id = R.id.cphoto_one)
    private ImageView photo_one;
    @ViewInject(id = R.id.cphoto_two)
    private ImageView photo_two;
    @ViewInject(id = R.id.photo_three)
    private ImageView photo_three;
    /** 主要业务范围*/
    @ViewInject(id = R.id.cDetailMainBiz)
    private TextView detailMainBiz;
    //给客服发送消息
    @ViewInject(click = "cSendMsgBtnClick", id = R.id.cSendMsgBtn)
    private Button sendMsgBtn;
    /** 查看更多按钮*/
    @ViewInject(click = "goDetailsMoreClick", id = R.id.goCDetailsMore)
    private TextView goDetailsMore;
    /** 企业详情*/
    protected CDetails cDetails;
    /** 客服详情*/
    private KDetails kDetails;
    /** 标题栏*/
    private HeaderBar bar;
    /**
     * Right side of the header holding the settings button; it starts hidden and initView decides
     * whether to show it.
     */
    private LinearLayout rightView;

    /** 好友关系参数*/
    private int friendRelation = 3;
    protected ArrayList<Dept> dept;
    /**
     * Time in milliseconds of the last accepted navigation tap, used for a one-second debounce.
     */
    private long lastTime;

    //进入导航
    @ViewInject(click = "cNavigationClick", id = R.id.cNavigation)
    private Button cNavigation;
    @ViewInject(click = "goHomeClick", id = R.id.goHome)
    private RelativeLayout goHome;
    @ViewInject(click = "goBaiduClick", id = R.id.goBaidu)
    private RelativeLayout goBaidu;
    //环信服务类
    private HuanXinService huanxinService = new HuanXinServiceImpl();
    //通讯录服务类
    private ContactsServiceImpl contactsService = new ContactsServiceImpl();
    /**
     * Optional id from the intent, added to the detail request only when non-empty.
     */
    private String intercept_msgId = "";
    /**
     * When true and the viewer is a KAccount, initView hides the add-to-contacts button.
     */
    private boolean isFromNotifi = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinfo);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        get_Intent();
        // The loading panel covers the page until getKDetail's reply closes it or swaps it for the
        // no-network panel.
        showErrePanle(bar.getBar(), null, LOADING);
        getKDetail();
    }

    /**
     * 客服图片查看
     * @param v
     */
    public void kzoom(View v) {
        // Opens the zoomed viewer only when the office has a non-empty picture URL.
        if (kDetails.getPic() != null && kDetails.getPic().length() > 0) {
            ZoomUtil.getInstance().zoomImageFromThumb(this, v, kDetails.getPic());
        }
    }

    /**
     * 公司图片查看
     * @param v
     */
    public void czoom(View v) {
        if (cDetails.getPic() != null && cDetails.getPic().length() > 0) {
            ZoomUtil.getInstance().zoomImageFromThumb(this, v, cDetails.getPic());
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open zoomed image and only leaves the screen when none is showing.
        if (ZoomUtil.getInstance().isShowing()) {
            ZoomUtil.getInstance().closeViewPager();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void reLoad() {
        // Retries the load with the loading panel shown again.
        showErrePanle(bar.getBar(), null, LOADING);
        getKDetail();
    }

    /**
     * 获取客服详情
     */
    private void getKDetail() {
        HttpUtil.setNextNoShowLoading(false);
        RoleService roleService = new RoleServiceImpl();

        RequestParams params = new RequestParams();
        params.put("toUid", uid);
        params.put("isFriend", true);
        // TYPE office asks for the office record alongside the company, and both are read on
        // success.
        params.put("TYPE", "office");
        params.put("friendRelation", friendRelation);
        // getStringExtra returns null when the extra is absent, hence the null check before the
        // empty check.
        if(intercept_msgId!=null && !intercept_msgId.equals("")){
            params.put("intercept_msgId", intercept_msgId);
        }
        roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    if (response.getInt("code") == 200) {
                        // Both objects are parsed before initView because it reads fields from
                        // each.
                        kDetails = JSON.parseObject(response.getJSONObject("info").getString("office"), KDetails.class);
                        cDetails = JSON.parseObject(response.getJSONObject("info").getString("company"), CDetails.class);
                        initView();
                        closeErrePanle();
                    } else {
                        // A non-200 code shows the same panel as a network failure.
                        showErrePanle(bar.getBar(), null, NO_NETWORK);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showErrePanle(bar.getBar(), null, NO_NETWORK);
            }

        });
    }
    public void goDetailsMoreClick(View v) {
        Intent in = new Intent(this, CMoreActivity.class);
        in.putExtra("cDetails", cDetails);
        startActivityRightTranslation(in);
    }
    public void cSendMsgBtnClick(View v) {
        // Chat opens only for a fully signed-in viewer, with type "K" and the office's picture,
        // name and uid.
        if (AccountManager.getInstance().isAllLogin(this)) {
            Intent in = new Intent(this, ConversationActivity.class);
            in.putExtra("type", "K");
            in.putExtra("avatar", kDetails.getPic());
            in.putExtra("name", kDetails.getName());
            in.putExtra("uid", "" + kDetails.getUid());
            startActivityRightTranslation(in);        }
    }

    /**
     * 获取Intent传递过来的值
     */
    private void get_Intent() {
        // The uid extra must be present, since toString is called on it directly.
        uid = getIntent().getExtras().get("uid").toString();
        isFromNotifi = getIntent().getBooleanExtra("isFromNotifi", false);
        intercept_msgId = getIntent().getStringExtra("intercept_msgId");
    }

    /**
     * 标题栏初始化
     */
    private void initBar() {
        bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        bar.setTitle("详细资料");
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        // Each entry pairs a button label with the name of the method it calls, so "setting" must
        // match setting below.
        list.add(new Object[] { "设置", "setting" });
        bar.setRightButton(this, list);
        rightView = bar.getRightLayout();
        rightView.setVisibility(View.GONE);
        setHeaderBar(bar.getBar());
    }

    /** 设置页面 */
    public void setting(View v) {
        // Settings require a server login and receive the loaded kDetails.
        if (AccountManager.getInstance().isServerLogin(this)) {
            Intent intent = new Intent(this, DetailSetActivity.class);
            intent.putExtra("details", kDetails);
            startActivityRightTranslation(intent);
        }
    }

    /**
     *加入通讯录 */
    public void addToContacts(View v) {
        if (AccountManager.getInstance().isServerLogin(this)) {
            RequestParams params = new RequestParams();
            // Adds the office by its uid, with panelType person.
            params.put("toUid", kDetails.getUid());
            params.put("panelType", "person");
            contactsService.addFriend(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if(response.getInt("code")==200){
                            // Marks the office as a friend locally and reruns initView, so the add
                            // button hides and settings appear without reloading.
                            kDetails.setFriend(true);
                            initView();
                            // The chat contact is "qzc" plus the office uid, the id it chats under.
                            huanxinService.addContact("qzc" + kDetails.getUid(), "", new HuanXinService.CallBack() {
                                @Override
                                public void callBack(boolean flag, Bundle bundle) {
                                    if (flag) {
                                        // Refreshes the first open contacts screen found, checked
                                        // in the order PContactsActivity, CContactsActivity,
                                        // KContactsActivity, so at most one is refreshed.
                                        Activity activity = ActivityTaskManager.getInstance().getActivity(PContactsActivity.class);
                                        if (activity != null) {
                                            ((PContactsActivity) activity).refreshPData();
                                        } else {
                                            activity = ActivityTaskManager.getInstance().getActivity(CContactsActivity.class);
                                            if (activity != null) {
                                                ((CContactsActivity) activity).refreshPData();
                                            }else{
                                                activity = ActivityTaskManager.getInstance().getActivity(KContactsActivity.class);
                                                if (activity != null) {
                                                    ((KContactsActivity) activity).refreshPData();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
    /**
     * 初始化界面
     * */
    private void initView() {
        //显示企业名称
        detailsName.setText("企业名称:"+cDetails.getName());
        // The company uid is shown as plain text, with no prefix.
        detailsQianNum.setText( "" + cDetails.getUid());
        //显示企业头像
        if (cDetails.getPic() != null && !cDetails.getPic().equals("")) {
            ImageUtils.getInstance().displayFilletImage(detailsAvatar, cDetails.getPic());
        } else {
            detailsAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        }

        //显示客服名称
        kdetailsName.setText("客服:"+kDetails.getName());
        //显示客服仟城号
        kdetailsQianNum.setText( "" + kDetails.getUid());

        showLog(JSON.toJSONString("KID:"+kDetails.getAccid()));
        showLog(JSON.toJSONString("KID:"+kDetails.accid));
        showLog(JSON.toJSONString(kDetails));
        //显示客服头像
        if (kDetails.getPic() == null || kDetails.getPic().equals("")) {
            kdetailsAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        } else {
            ImageUtils.getInstance().displayFilletImage(kdetailsAvatar, kDetails.getPic());
        }

        //显示所在区域
        if (("" + cDetails.getProvinceName()).equals("null") || ("" + cDetails.getProvinceName()).trim().length() == 0) {
            detailsRegion.setText("未知");
        } else {
            detailsRegion.setText(cDetails.getProvinceName()+cDetails.getCityName()+cDetails.getAddress());
        }
        //执照号显示
        businesslicense_num.setText(cDetails.getLicenseNum());
        //显示主要业务范围
        detailMainBiz.setText(cDetails.getMainBusiness());
        //企业宣传图
        if (cDetails.getQuanImgs() != null && cDetails.getQuanImgs().trim().length() != 0) {
            // All three views are hidden first, then one is shown per path: "a,b" shows photo_one
            // and photo_two and leaves photo_three hidden.
            String paths[] = cDetails.getQuanImgs().split(",");
            photo_one.setVisibility(View.INVISIBLE);
            photo_two.setVisibility(View.INVISIBLE);
            photo_three.setVisibility(View.INVISIBLE);
            if (paths.length > 0) {
                ImageUtils.getInstance().displayImage(photo_one, paths[0]);
                photo_one.setVisibility(View.VISIBLE);
            }
            if (paths.length > 1) {
                ImageUtils.getInstance().displayImage(photo_two, paths[1]);
                photo_two.setVisibility(View.VISIBLE);
            }
            if (paths.length > 2) {
                ImageUtils.getInstance().displayImage(photo_three, paths[2]);
                photo_three.setVisibility(View.VISIBLE);
            }
        }

        //添加至通讯录按钮
        if (kDetails.isFriend()) {
            addToContactsBtn.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        }
        if(AccountManager.getInstance().getCurrentAccount()==null){
            rightView.setVisibility(View.GONE);
        }
        // A viewer looking at their own office account gets no add button and no settings, and the
        // message button is shown.
        if(AccountManager.getInstance().getCurrentAccount()!=null && kDetails.getUid()==AccountManager.getInstance().getCurrentAccount().getUid()){
            addToContactsBtn.setVisibility(View.GONE);
            sendMsgBtn.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
        }
        if(AccountManager.getInstance().getCurrentAccount() instanceof KAccount && isFromNotifi){
            addToContactsBtn.setVisibility(View.GONE);

        }
        // A GAccount viewer gets neither the add button nor the message button, whatever the rules
        // above set.
        if(AccountManager.getInstance().getCurrentAccount()!=null){
            if(AccountManager.getInstance().getCurrentAccount() instanceof GAccount){
                addToContactsBtn.setVisibility(View.GONE);
                sendMsgBtn.setVisibility(View.GONE);
            }
        }
    }
    public void goBaiduClick(View view){
        Account account = AccountManager.getInstance().getCurrentAccount();
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title","企业工商信息");
        in.putExtra("backText","返回");
        // The page gets the company uid, and a signed-in viewer's uid and token are appended as
        // further query parameters.
        String url = "https://www.company-portal.example/app/help/license?companyUid="+cDetails.getUid();
        if(account!=null){
            url = url+"&uid="+account.getUid()+"&token="+account.getToken();
        }
        in.putExtra("url",url);
        startActivityRightTranslation(in);
    }
    /**
     * 进入导航
     * */
    public void cNavigationClick(View view){
        // Taps within 1000 ms of the last accepted one are ignored: after a tap at 5000, 5600 is
        // dropped and 6100 passes; lastTime starts at 0, so the first tap always opens.
        if(System.currentTimeMillis()-lastTime>1000){
            lastTime = System.currentTimeMillis();
            Intent in = new Intent(this, NaviActivity.class);
            in.putExtra("lat",cDetails.getLat());
            in.putExtra("lng",cDetails.getLng());
            startActivityRightTranslation(in);
        }
    }
    /**
     * 进入企业主页
     * @param v
     */
    public void goHomeClick(View v) {
        Intent in = new Intent(this, HomeActivity1.class);
        in.putExtra("toUid", "" + cDetails.getUid());
        in.putExtra("name", cDetails.getName());
        in.putExtra("type", "C");
        startActivityRightTranslation(in);
    }
    /**
     * A handler created with the activity runs on its thread and shows each message's obj as a
     * short toast.
     */
    Handler h = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ToastUtils.showShort(msg.obj.toString());
        }
    };
    //转发消息到指定的人
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contact picker is handled.
        if(requestCode==SendMessageUtil.REQUEST_CONTACT && resultCode==Activity.RESULT_OK){
            List<Contact> selContacts = (List<Contact>) data.getSerializableExtra("selContacts");
            String imageUrl = data.getStringExtra("imageUrl");
            if(selContacts!=null&&selContacts.size()>0){
                if(imageUrl!=null && !imageUrl.equals("")){
                    // The image goes only to the first selected contact, and nothing is sent when
                    // imageUrl is null or empty.
                    Contact contact = selContacts.get(0);
                    SendMessageUtil sendMessageUtil = new SendMessageUtil(""+contact.getUid());
                    sendMessageUtil.forwardImage(imageUrl,new SendMessageUtil.OnSendCallBack() {
                        @Override
                        public void onSuccess() {
                            // Success is reported through the handler, which shows the toast on
                            // the activity's thread.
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
