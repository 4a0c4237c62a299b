/*
 * Shows the profile of the account whose id arrives in the "uid" extra. onCreate reads the id,
 * covers the screen with a loading panel and calls getDetail, which asks RoleService for the
 * details and, when the response code is 200, parses the "gov" object under "info" into acc;
 * initView then fills the views. Any other code, or a failed request, shows the no-network panel,
 * and reLoad sends the request again. The click handlers read acc, so they rely on the details
 * having loaded. addToContacts sends a friend request, marks acc as a friend and redraws, then
 * adds a chat contact and refreshes an open contacts screen.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.GDetails;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GInfoActivity extends BaseActivity {
    private RoleService roleService = new RoleServiceImpl();
    private HuanXinService huanxinService = new HuanXinServiceImpl();
    /**
     * Stays null until getDetail succeeds; zoom, goGMore, setting, goHomeClick and navigationClick
     * all read it.
     */
    private GDetails acc;
    private HeaderBar bar;
    private String uid;
    private ContactsServiceImpl contactsService;
    @ViewInject(id = R.id.avatar, click = "zoom")
    private ImageView avatar;
    @ViewInject(id = R.id.num)
    private TextView num;
    @ViewInject(id = R.id.name)
    private TextView name;
    @ViewInject(id = R.id.mainWork)
    private TextView mainWork;
    @ViewInject(id = R.id.addres)
    private TextView addres;


    @ViewInject(id = R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id = R.id.showAlbum2)
    private ImageView showAlbum2;
    @ViewInject(id = R.id.showAlbum3)
    private ImageView showAlbum3;
    @ViewInject(id = R.id.showCMore, click = "goGMore")
    private LinearLayout showCMore;


    @ViewInject(id = R.id.addToContactsBtn, click = "addToContacts")
    private Button addToContactsBtn;
    /**
     * Holds the header's right-side "设置" button; initView decides whether it is visible.
     */
    private LinearLayout rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ginfo);
        setFinishAnim(TRANSLATION_LEFT);
        contactsService = new ContactsServiceImpl();
        initBar();
        get_Intent();
        showErrePanle(bar.getBar(), null, LOADING);
        getDetail();
    }

    private void initBar() {
        bar = new HeaderBar(this);
        bar.setTitle("详细资料");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");

        ArrayList<Object[]> list = new ArrayList<>();
        // The second element names this activity's setting(View) method below.
        list.add(new Object[]{"设置", "setting"});
        bar.setRightButton(this, list);

        rightView = bar.getRightLayout();
        // Hidden until initView finds that the viewed account is a friend.
        rightView.setVisibility(View.GONE);
        setHeaderBar(bar.getBar());
    }

    public void zoom(View v) {
        // Opens the zoom view only when a picture path is present and non-empty.
        if (acc.getPic() != null && acc.getPic().length() > 0) {
            ZoomUtil.getInstance().zoomImageFromThumb(this, v, acc.getPic());
        }
    }

    public void goGMore(View view) {
        Intent in = new Intent(GInfoActivity.this, ShowGMoreInfoActivity.class);
        in.putExtra("gDetails", acc);
        startActivityRightTranslation(in);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open zoom view and leaves the activity only when no zoom view is
        // showing.
        if (ZoomUtil.getInstance().isShowing()) {
            ZoomUtil.getInstance().closeViewPager();
        } else {
            super.onBackPressed();
        }
    }

    public void setting(View v) {
        // Opens the settings screen only when isServerLogin returns true.
        if (AccountManager.getInstance().isServerLogin(this)) {
            Intent intent = new Intent(GInfoActivity.this, DetailSetActivity.class);
            intent.putExtra("details", acc);
            startActivityRightTranslation(intent);
        }
    }

    private void get_Intent() {
        Intent intent = getIntent();
        // Concatenating with "" turns the extra into a string of any type; for example, a missing
        // "uid" extra becomes the text "null".
        uid = intent.getExtras().get("uid") + "";
    }

    private void getDetail() {
        RequestParams params = new RequestParams();
        params.put("toUid", uid);
        params.put("isFriend", Boolean.valueOf(true));
        roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only code 200 counts as success; every other code shows the same no-network
                    // panel as a failed request.
                    if (response.getInt("code") == 200) {
                        // The details are parsed from the "gov" string inside the "info" object.
                        acc = JSON.parseObject(response.getJSONObject("info").getString("gov"), GDetails.class);
                        initView();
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
                showErrePanle(bar.getBar(), null, NO_NETWORK);
            }
        });
    }

    @Override
    public void reLoad() {
        showErrePanle(bar.getBar(), null, LOADING);
        getDetail();
    }


    private void initView() {
        // Falls back to the default avatar when the picture path is null or empty.
        if (acc.getPic() != null && !acc.getPic().equals("")) {
            ImageUtils.getInstance().displayFilletImage(avatar, acc.getPic());
        } else {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        }
        num.setText("仟城号:" + acc.getUid());
        name.setText("机关名称:" + acc.getName());
        // quanImgs is a comma-separated path list, and only the first three are shown; for example
        // "a,b" shows the first two slots and leaves the third invisible. A null or blank value
        // leaves the slots as the layout set them.
        if (acc.getQuanImgs() != null && acc.getQuanImgs().trim().length() != 0) {
            String[] paths = acc.getQuanImgs().split(",");
            showAlbum1.setVisibility(View.INVISIBLE);
            showAlbum2.setVisibility(View.INVISIBLE);
            showAlbum3.setVisibility(View.INVISIBLE);

            if (paths.length > 0) {
                ImageUtils.getInstance().displayImage(showAlbum1, paths[0]);
                showAlbum1.setVisibility(View.VISIBLE);
            }
            if (paths.length > 1) {
                ImageUtils.getInstance().displayImage(showAlbum2, paths[1]);
                showAlbum2.setVisibility(View.VISIBLE);
            }
            if (paths.length > 2) {
                ImageUtils.getInstance().displayImage(showAlbum3, paths[2]);
                showAlbum3.setVisibility(View.VISIBLE);
            }

            showLog("" + acc.getQuanImgs());
        }

        // The "" prefix turns a null province into "null", which is treated as missing. In that
        // case, or when the province is blank, "未知" is shown; otherwise the full address is shown.
        if (("" + acc.getProvinceName()).equals("null") || ("" + acc.getProvinceName()).trim().length() == 0) {
            addres.setText("未知");
        } else {
            addres.setText(acc.getAddress());
        }
        mainWork.setText(acc.getMainWork());
        Account cacc = AccountManager.getInstance().getCurrentAccount();
        // These checks run in order, and later ones override earlier ones. For example, a friend
        // viewed while logged out first gets the settings button shown and then hidden again.
        if (acc.isFriend()) {
            addToContactsBtn.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        }
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            rightView.setVisibility(View.GONE);
        }
        // When viewing your own profile, both the add button and the settings button are hidden.
        if (cacc != null && acc.getUid() == cacc.getUid()) {
            addToContactsBtn.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
        // A GAccount user never sees the add-to-contacts button.
        if (AccountManager.getInstance().getCurrentAccount() != null && AccountManager.getInstance().getCurrentAccount() instanceof GAccount) {
            addToContactsBtn.setVisibility(View.GONE);
        }
    }

    public void addToContacts(View v) {
        // The friend request is sent only when isServerLogin returns true.
        if (AccountManager.getInstance().isServerLogin(this)) {
            RequestParams params = new RequestParams();
            params.put("toUid", uid);
            params.put("panelType", "company");
            contactsService.addFriend(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            // Marks the account as a friend locally and redraws, which hides the
                            // add button and shows the settings button.
                            acc.setFriend(true);
                            initView();
                            // The chat contact id is "qzc" plus the uid. The callback ignores its
                            // success flag and refreshes only the first open contacts screen it
                            // finds, trying PContactsActivity, then CContactsActivity, then
                            // KContactsActivity.
                            huanxinService.addContact("qzc" + acc.getUid(), "", new HuanXinService.CallBack() {
                                @Override
                                public void callBack(boolean success, Bundle params) {
                                    // 刷新已打开的好友列表
                                    Activity ac = ActivityTaskManager.getInstance().getActivity(PContactsActivity.class);
                                    if (ac != null) {
                                        ((PContactsActivity) ac).refreshCData();
                                    } else {
                                        ac = ActivityTaskManager.getInstance().getActivity(CContactsActivity.class);
                                        if (ac != null) {
                                            ((CContactsActivity) ac).refreshCData();
                                        } else {
                                            ac = ActivityTaskManager.getInstance().getActivity(KContactsActivity.class);
                                            if (ac != null) {
                                                ((KContactsActivity) ac).refreshCData();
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

    @ViewInject(id = R.id.goHome, click = "goHomeClick")
    private LinearLayout goHome;

    public void goHomeClick(View v) {
        Intent in = new Intent(GInfoActivity.this, HomeActivity1.class);
        // The uid is passed as a string, together with type "G".
        in.putExtra("toUid", "" + acc.getUid());
        in.putExtra("name", acc.getName());
        in.putExtra("type", "G");
        startActivityRightTranslation(in);
    }

    /**
     * Time of the last navigation launch, in milliseconds, used to drop repeated taps.
     */
    private long lastTime;

    @ViewInject(id = R.id.navigation, click = "navigationClick")
    private Button navigation;

    public void navigationClick(View view) {
        // Taps within 1000 ms of the last launch are ignored; for example, a second tap 600 ms
        // after the first does nothing.
        if (System.currentTimeMillis() - lastTime > 1000) {
            lastTime = System.currentTimeMillis();
            Intent in = new Intent(GInfoActivity.this, NaviActivity.class);
            in.putExtra("lat", acc.getLat());
            in.putExtra("lng", acc.getLng());
            startActivityRightTranslation(in);
        }
    }
}
