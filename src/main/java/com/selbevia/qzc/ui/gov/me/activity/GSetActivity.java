/*
 * Settings screen for a government account: account safety, cache size and clearing, two web help
 * pages and logout. The cache size is recomputed on every resume and after clearing. Logout goes
 * through a prompt action sheet whose dismissal removes the backdrop shown when it opened. It then
 * clears every account and returns to MainActivity with all other activities closed.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.AppManager;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifyAccSafetyActivity;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 個人設置界面
 */
public class GSetActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    @ViewInject(click = "gAccSafetyClick", id = R.id.gAccSafety)
    private TextView gAccSafety;
    @ViewInject(click = "clearCacheClick", id = R.id.g_clearCache)
    private RelativeLayout g_clearCache;
    @ViewInject(click = "aboutQZCClick", id = R.id.g_aboutQZC)
    private RelativeLayout g_aboutQZC;
    @ViewInject(click = "helpFeedbackClick", id = R.id.g_help_feedback)
    private RelativeLayout g_help_feedback;
    @ViewInject(id = R.id.g_cache)
    private TextView g_cache;
    @ViewInject(click = "logoutClick", id = R.id.g_logout)
    private TextView g_logout;

    /**
     * Opened with a backdrop by logoutClick; onDismiss closes that backdrop.
     */
    private ActionSheet logoutListSheet; // 退出登录
    private GAccount acc;
    private RoleService roleService = new RoleServiceImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_g);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        initLogoutList();
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("设置");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
                null);
        setHeaderBar(bar.getBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        acc = (GAccount) AccountManager.getInstance().getCurrentAccount();
        // initView runs only when a current account exists, although it reads only the cache size.
        if (acc != null) {
            initView();
        }
    }

    private void initLogoutList() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        // The first row has no method name and serves as the prompt text; only the second row
        // triggers logout.
        list.add(new String[]{"退出不会清除任何数据,下次依旧可以使用这个账号", null});
        list.add(new String[]{"退出登录", "logout"});
        logoutListSheet = ActionSheet.createPromptActionSheet(this, list);
        logoutListSheet.setOnDismissListener(this);
    }

    /**
     * Called from the sheet's logout row; dismissing first also closes the backdrop through
     * onDismiss.
     */
    public void logout() {
        logoutListSheet.dismiss();
        AccountManager.getInstance().logoutAll();

        // MainActivity is started before closeOtherAllActivity runs, so one MainActivity remains
        // once every other activity, this one included, is closed.
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        ActivityTaskManager.getInstance().closeOtherAllActivity(
                MainActivity.class);
    }

    public void gAccSafetyClick(View v) {
        Intent intent = new Intent();
        intent.setClass(GSetActivity.this, ModifyAccSafetyActivity.class);
        startActivityRightTranslation(intent);
    }

    public void clearCacheClick(View v) {
        showLog("清除缓存");
        AppManager.clearCache();
        // Redraws the size label so the value after clearing is shown.
        initView();
    }

    public void aboutQZCClick(View v) {
        // Both help rows open ShowWebActivity with a title, a back-button label and a page URL.
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title", "关于仟座城");
        in.putExtra("backText", "返回");
        in.putExtra("url", "https://www.app-vendor.example/app/help/about");
        startActivityRightTranslation(in);
    }

    public void helpFeedbackClick(View v) {
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title", "帮助与反馈");
        in.putExtra("backText", "返回");
        in.putExtra("url", "https://www.app-vendor.example/app/help/index");
        startActivityRightTranslation(in);
    }

    public void logoutClick(View v) {
        UIManager.getInstance().showBackdrop(this, true);
        logoutListSheet.show(v);
    }

    private void initView() {
        showLog("initView");
        // Integer division truncates to whole megabytes: for example, 5,767,168 gives 5632, then
        // 5, shown as "5M". Anything under 1,048,576 shows "0M".
        g_cache.setText(AppManager.getCache() / 1024L / 1024L + "M");
    }

    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }
}
