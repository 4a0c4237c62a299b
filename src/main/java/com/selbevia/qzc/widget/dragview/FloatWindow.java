/*
 * Builds a draggable FloatView and shows it as an application window over one Activity, placed
 * from the top-left using offsets from the screen size. show and dismiss add or remove that
 * window, guarded by isShowing. A click, throttled to one per 1.5 s, runs switchAccount.
 * switchAccount logs MainActivity out, switches the account in AccountManager and calls logoutHx.
 * When logout succeeds and an account is current, it calls loginHx after 800 ms and refreshes the
 * UI. The activity passed in is cast to MainActivity, so it must be one.
 */
package com.selbevia.qzc.widget.dragview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.InitUtils;

/**
 * 显示游戏悬浮窗口  控制登录用户
 */
public class FloatWindow implements View.OnClickListener {
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams params = null;
    private FloatView floatView = null;
    /**
     * True while floatView is added to the window manager, so show never adds it twice and dismiss
     * never removes a view that is not attached.
     */
    private boolean isShowing = false;
    private FloatWindow floatWindow = null;
    /**
     * Time of the last accepted click; starting at 0 lets the first click through.
     */
    private long lastTime = 0;
    private Activity activity;

    /**
     * 记得加contex(悬浮窗和其父类activity),不能加application
     * 否则抛出异常：Unable to add window — token null is not for an application
     */
    public FloatWindow(Activity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // 设置window type
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

        // 设置Window flag
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.TOP | Gravity.LEFT;   // 调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值
        params.x = Envs.screenWidth - DisplayUtils.convertDIP2PX(QzcApplication.appContext, 60);
        params.y = Envs.screenHeight - DisplayUtils.convertDIP2PX(QzcApplication.appContext, 130);

        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;   //悬浮窗长宽为view长宽
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Must run after params is filled, because FloatView keeps this params object and edits it
        // while dragging.
        initView();
    }

    private void initView() {
        // Sharing params means a later show reuses the position the user last dragged to.
        floatView = new FloatView(activity, windowManager, params);
        floatView.setBackgroundDrawable(QzcApplication.appContext.getResources().getDrawable(R.drawable.bg_bulecircle));
        floatView.setGravity(Gravity.CENTER);
        floatView.setText("个人");
        floatView.setTextSize(16);
        floatView.setTextColor(Color.WHITE);
        // Taps that FloatView detects with its 3 px threshold reach onClick here.
        floatView.setOnClickListener(this);
    }

    /**
     * The text is replaced on every call, but the window is added only when it is not already
     * showing.
     */
    public void show(String content) {
        if (activity != null) {
            floatView.setText(content);
            if (!isShowing) {
                isShowing = true;
                windowManager.addView(floatView, params);
            }
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void dismiss() {
        if (activity != null && isShowing) {
            isShowing = false;
            windowManager.removeView(floatView);
        }
    }

    @Override
    public void onClick(View v) {
        // Example: clicks at 10000 ms and 11000 ms are 1000 ms apart, so the second is ignored; a
        // click at 11600 ms is accepted.
        if (System.currentTimeMillis() - lastTime > 1500) {
            lastTime = System.currentTimeMillis();
            switchAccount();
        }
    }

    /**
     * 切换账号
     */
    public synchronized void switchAccount() {
        // Null when no MainActivity is tracked, in which case logOut is skipped.
        Activity activityTemp = ActivityTaskManager.getInstance().getActivity(MainActivity.class);
        if (activityTemp != null) {
            ((MainActivity)activityTemp).logOut();
        }
        AccountManager.getInstance().switchAccount();
        AccountManager.getInstance().logoutHx(new HuanXinService.CallBack() {

            @Override
            public void callBack(boolean flag, Bundle data) {
                // A relogin is scheduled only when logout reports success and an account is still
                // current after the switch.
                if (flag) {
                    if (AccountManager.getInstance().getCurrentAccount() != null) {
                        // The Handler binds to the Looper of the thread running this callback, so
                        // that thread must have one.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again because the current account can change during the
                                // 800 ms delay.
                                if (AccountManager.getInstance().getCurrentAccount() != null) {
                                    AccountManager.getInstance().loginHx(new HuanXinService.CallBack() {

                                        @Override
                                        public void callBack(boolean flag, Bundle data) {
                                            // On a successful login the UI is refreshed through
                                            // the activity, cast to MainActivity.
                                            if (flag){
                                                ((MainActivity)activity).refreshUIWithMessage(true);
                                            }
                                        }
                                    });
                                }
                            }
                        }, 800);
                    }
                }
            }
        });
        // This and swicthCallBack run as soon as logoutHx returns, whether or not its callback has
        // fired yet.
        InitUtils.resetTag();   //重置app资源配置
        ((MainActivity)activity).swicthCallBack();
    }
}
