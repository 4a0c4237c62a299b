/*
 * Shows a company's profile for the uid passed in the launching intent. onCreate builds the header
 * bar, reads the intent extras, shows a loading panel and asks the role service for the profile.
 * On a code-200 reply it parses the company and office objects, copies the office uid into the
 * boss uid, and initView fills the views and picks which buttons to show from the friend flag and
 * the current account type. The click handlers pass the loaded cDetails on to other screens.
 * Adding a contact calls the contacts service, then the HuanXin service, then refreshes the first
 * open contacts-list activity it finds.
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
 * 企业
 */
public class CInfoActivity extends BaseActivity {
    /**
     * The click attribute names the handler method, here zoom below, which receives the tapped
     * view.
     */
    @ViewInject(id = R.id.cDetailsAvatar, click = "zoom")
    private ImageView detailsAvatar;
    @ViewInject(id = R.id.cDetailsName)
    private TextView detailsName;
    @ViewInject(id = R.id.cDetailsQianNum)
    private TextView detailsQianNum;
    @ViewInject(id = R.id.cDetailsRegion)
    private TextView detailsRegion;
    @ViewInject(id = R.id.businesslicense_num)
    private TextView businesslicense_num;//工商码
    @ViewInject(id = R.id.cphoto_one)
    private ImageView photo_one;//工商码照片
    @ViewInject(id = R.id.cphoto_two)
    private ImageView photo_two;//工商码照片
    @ViewInject(id = R.id.photo_three)
    private ImageView photo_three;//工商码照片
    @ViewInject(id = R.id.cDetailMainBiz)
    private TextView detailMainBiz;
    @ViewInject(id = R.id.addToContactsBtn, click = "addToContacts")
    private Button addToContactsBtn;
    @ViewInject(id = R.id.goCDetailsMore, click = "goDetailsMoreClick")
    private TextView goDetailsMore;
    @ViewInject(id = R.id.goHome, click = "goHomeClick")
    private RelativeLayout goHome;
    @ViewInject(id = R.id.goBaidu, click = "goBaiduClick")
    private RelativeLayout goBaidu;
    @ViewInject(id = R.id.cSendMsgBtn, click = "cSendMsgBtnClick")
    private Button sendMsgBtn;

    /**
     * Used only after addFriend returns code 200, to register the same company with the messaging
     * service.
     */
    private HuanXinService huanxinService = new HuanXinServiceImpl();

    /**
     * Stays null until getDetail's success callback parses it. Every click handler and initView
     * dereference it, so they depend on a successful load.
     */
    protected CDetails cDetails;
    protected ArrayList<Dept> dept;
    private String uid;
    private HeaderBar bar;
    private LinearLayout rightView;
    @ViewInject(id = R.id.cNavigation, click = "cNavigationClick")
    private Button navigation;
    private ContactsServiceImpl contactsService = new ContactsServiceImpl();
    private boolean fromPush = false;
    private String event = "";
    /**
     * Sent unchanged in every detail request. Nothing in this class changes it from 3.
     */
    private int friendRelation = 3;
    /**
     * Read from the intent and added to the detail request only when non-null and non-empty.
     */
    private String intercept_msgId = "";
    /**
     * Only has an effect in initView: with a KAccount logged in, it hides the add-to-contacts
     * button.
     */
    private boolean isFromNotifi = false;
    /**
     * Time of the last navigation launch, used by cNavigationClick to ignore taps less than 1000
     * ms apart.
     */
    private long lastTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinfo);
        setFinishAnim(TRANSLATION_LEFT);
        // initBar must run first, because the loading panel is attached to bar.getBar() and
        // initView later toggles rightView.
        initBar();
        // get_Intent must come before getDetail, because the request sends uid and
        // intercept_msgId.
        get_Intent();
        showErrePanle(bar.getBar(), null, LOADING);
        getDetail();
    }

    public void zoom(View v) {
        // Tapping the avatar does nothing when the company has no picture URL.
        if (cDetails.getPic() != null && cDetails.getPic().length() > 0) {
            ZoomUtil.getInstance().zoomImageFromThumb(this, v, cDetails.getPic());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a zoomed image if one is open. Only when none is showing does it leave
        // the activity.
        if (ZoomUtil.getInstance().isShowing()) {
            ZoomUtil.getInstance().closeViewPager();
        } else {
            super.onBackPressed();
        }
    }

    private void getDetail() {

        HttpUtil.setNextNoShowLoading(false);
        RoleService roleService = new RoleServiceImpl();
        RequestParams params = new RequestParams();
        params.put("toUid", uid);
        // The isFriend parameter is always sent as true, whatever the real relation.
        params.put("isFriend", Boolean.valueOf(true));
        params.put("friendRelation", friendRelation);
        if(intercept_msgId != null && !intercept_msgId.equals("")){
            params.put("intercept_msgId", intercept_msgId);
        }
        roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("code");
                    // Any code other than 200 shows the NO_NETWORK panel, even though the HTTP
                    // request itself succeeded.
                    if (code == 200) {
                        // Both objects come from the same info node. The office uid is stored as
                        // the company's bossUid before initView runs.
                        cDetails = JSON.parseObject(response.getJSONObject("info").getString("company"), CDetails.class);
                        KDetails kDetails = JSON.parseObject(response.getJSONObject("info").getString("office"), KDetails.class);
                        cDetails.setBossUid(kDetails.getUid());
                        initView();
                        // The loading panel is closed only after the views are filled, so the user
                        // never sees empty fields.
                        closeErrePanle();
                    } else {
                        showErrePanle(bar.getBar(), null, NO_NETWORK);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure shows the same NO_NETWORK panel. reLoad, below, restarts the
                // request.
                showErrePanle(bar.getBar(), null, NO_NETWORK);
            }
        });
    }

    @Override
    public void reLoad() {
        showErrePanle(bar.getBar(), null, LOADING);
        getDetail();
    }

    public void goDetailsMoreClick(View v) {
        Intent in = new Intent(this, CMoreActivity.class);
        in.putExtra("cDetails", cDetails);
        startActivityRightTranslation(in);
    }

    public void cSendMsgBtnClick(View v) {
        // The conversation opens only when isAllLogin passes. The uid is turned into a string by
        // concatenation.
        if (AccountManager.getInstance().isAllLogin(this)) {
            Intent in = new Intent(this, ConversationActivity.class);
            in.putExtra("type", "C");
            in.putExtra("avatar", cDetails.getPic());
            in.putExtra("name", cDetails.getName());
            in.putExtra("uid", cDetails.getUid() + "");
            startActivityRightTranslation(in);
        }
    }

    public void goBaiduClick(View view) {
        // With no current account, the page URL carries only companyUid.
        Account account = AccountManager.getInstance().getCurrentAccount();
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title", "企业工商信息");
        in.putExtra("backText", "返回");
        String url = "https://www.app-site.example/app/help/license?companyUid=" + cDetails.getUid();
        if (account != null) {
            // When logged in, the current account's uid and token are appended as extra query
            // parameters.
            url = url + "&uid=" + account.getUid() + "&token=" + account.getToken();
        }
        in.putExtra("url", url);
        startActivityRightTranslation(in);
    }


    private void get_Intent() {
        // The extra is read with get().toString(), so any stored type works: an Integer 42 becomes
        // "42". The launching intent must carry extras with a uid.
        uid = getIntent().getExtras().get("uid").toString();
        event = getIntent().getStringExtra("event");
        isFromNotifi = getIntent().getBooleanExtra("isFromNotifi", false);
        // Any non-null, non-empty event extra marks the page as opened from a push.
        if (event != null && !event.equals("")) {
            fromPush = true;
        }
        intercept_msgId = getIntent().getStringExtra("intercept_msgId");
    }

    private void initBar() {
        bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        bar.setTitle("详细资料");
        // Each Object[] pairs a button label with the name of its handler method, here setting.
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        list.add(new Object[]{"设置", "setting"});
        bar.setRightButton(this, list);
        rightView = bar.getRightLayout();
        // The settings button starts hidden. initView shows it only for friends when an account is
        // logged in.
        rightView.setVisibility(View.GONE);
        setHeaderBar(bar.getBar());
    }

    public void setting(View v) {
        // Opens the settings screen with the loaded details only when isServerLogin passes.
        if (AccountManager.getInstance().isServerLogin(this)) {
            Intent intent = new Intent(this, DetailSetActivity.class);
            intent.putExtra("details", cDetails);
            startActivityRightTranslation(intent);
        }
    }

    public void addToContacts(View v) {
        if (AccountManager.getInstance().isServerLogin(this)) {
            RequestParams params = new RequestParams();
            params.put("toUid", uid);
            // Marks the friend request as coming from a company panel.
            params.put("panelType", "company");
            contactsService.addFriend(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        int code = response.getInt("code");
                        // On 200 the local flag is set and initView runs again, which hides the
                        // add button and reveals the settings button.
                        if (code == 200) {
                            cDetails.setFriend(true);
                            initView();
                            // The messaging contact id is "qzc" plus the company uid, e.g. uid
                            // 1001 gives "qzc1001".
                            huanxinService.addContact("qzc" + cDetails.getUid(), "", new HuanXinService.CallBack() {
                                @Override
                                public void callBack(boolean flag, Bundle extra) {
                                    // The lookup order is PContactsActivity, then
                                    // CContactsActivity, then KContactsActivity. Only the first
                                    // one found is refreshed, and flag is not checked.
                                    Activity activity = null;
                                    activity = ActivityTaskManager.getInstance().getActivity(PContactsActivity.class);
                                    if (activity != null) {
                                        ((PContactsActivity) activity).refreshCData();
                                    } else {
                                        activity = ActivityTaskManager.getInstance().getActivity(CContactsActivity.class);
                                        if (activity != null) {
                                            ((CContactsActivity) activity).refreshCData();
                                        } else {
                                            activity = ActivityTaskManager.getInstance().getActivity(KContactsActivity.class);
                                            if (activity != null) {
                                                ((KContactsActivity) activity).refreshCData();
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

    private void initView() {
        // Concatenating with "" means a null name shows as the text "null" instead of throwing.
        detailsName.setText(cDetails.getName() + "");
        detailsQianNum.setText("仟城号:" + cDetails.getUid());
        if (cDetails.getPic() == null || cDetails.getPic().equals("")) {
            detailsAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        } else {
            ImageUtils.getInstance().displayFilletImage(detailsAvatar, cDetails.getPic());
        }
        // The +"" turns a null province into "null", so both a null and a blank province name show
        // 未知. Otherwise the full address is shown, not the province name.
        if (!(cDetails.getProvinceName() + "").equals("null") && (cDetails.getProvinceName() + "").trim().length() != 0) {
            detailsRegion.setText(cDetails.getAddress());
        } else {
            detailsRegion.setText("未知");
        }
        //工商码
        businesslicense_num.setText(cDetails.getLicenseNum());
        detailMainBiz.setText(cDetails.getMainBusiness());
        //工商码底图
        if (cDetails.getQuanImgs() != null && cDetails.getQuanImgs().trim().length() != 0) {
            // Only the first three comma-separated paths are shown: "a,b,c,d" fills three images
            // and ignores d. An empty or null string leaves the image views as the layout set
            // them.
            String[] paths = cDetails.getQuanImgs().split(",");
            // All three are hidden first so that a list of one path, e.g. "a", shows only
            // photo_one.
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
        // The checks run in order, and later ones override earlier ones. Friend shows settings; no
        // account hides settings; the user's own company hides add, navigation and settings but
        // shows send; a GAccount hides both add and send.
        if (cDetails.isFriend()) {
            addToContactsBtn.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        }
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            rightView.setVisibility(View.GONE);
        }
        if (AccountManager.getInstance().getCurrentAccount() != null && cDetails.getUid() == AccountManager.getInstance().getCurrentAccount().getUid()) {
            addToContactsBtn.setVisibility(View.GONE);
            navigation.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            sendMsgBtn.setVisibility(View.VISIBLE);
        }
        if (AccountManager.getInstance().getCurrentAccount() != null && AccountManager.getInstance().getCurrentAccount() instanceof KAccount && isFromNotifi) {
            addToContactsBtn.setVisibility(View.GONE);
        }
        if (AccountManager.getInstance().getCurrentAccount() != null && AccountManager.getInstance().getCurrentAccount() instanceof GAccount) {
            addToContactsBtn.setVisibility(View.GONE);
            sendMsgBtn.setVisibility(View.GONE);
        }

    }

    public void goHomeClick(View v) {
        Intent in = new Intent(this, HomeActivity1.class);
        in.putExtra("toUid", cDetails.getUid() + "");
        in.putExtra("name", cDetails.getName());
        in.putExtra("type", "C");
        startActivityRightTranslation(in);
    }

    /**
     * Created during field initialisation, so messages are dispatched on the thread that built the
     * activity. This lets the send callback toast from whatever thread it runs on.
     */
    Handler h = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ToastUtils.showShort(msg.obj.toString());
        }
    };

    public void cNavigationClick(View v) {
        // Ignores taps within 1000 ms of the last launch. For example, a tap at 5000 launches,
        // 5800 is ignored, and 6100 launches again.
        if (System.currentTimeMillis() - lastTime > 1000) {
            lastTime = System.currentTimeMillis();
            Intent in = new Intent(this, NaviActivity.class);
            in.putExtra("lat", cDetails.getLat());
            in.putExtra("lng", cDetails.getLng());
            startActivityRightTranslation(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles a REQUEST_CONTACT result with RESULT_OK. It needs at least one selected
        // contact and a non-empty imageUrl.
        if (requestCode == SendMessageUtil.REQUEST_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                List<Contact> contacts = (List<Contact>) data.getSerializableExtra("selContacts");
                String imageUrl = data.getStringExtra("imageUrl");
                if (contacts != null && contacts.size() > 0 && imageUrl != null && !imageUrl.equals("")) {
                    // Only the first selected contact receives the forwarded image.
                    Contact contact = contacts.get(0);
                    SendMessageUtil sendMessageUtil = new SendMessageUtil(contact.getUid() + "");
                    sendMessageUtil.forwardImage(imageUrl, new SendMessageUtil.OnSendCallBack() {
                        @Override
                        public void onSuccess() {
                            // The success text is posted through h rather than toasted directly,
                            // so it shows on h's thread.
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
