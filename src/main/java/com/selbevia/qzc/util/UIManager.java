/*
 * Singleton UI helper with three jobs: a full-screen translucent overlay that swallows touches,
 * stepwise height animation of a view driven by Handler messages, and queries for screen and
 * status-bar size. The overlay is one RelativeLayout reused across activities, moved from any old
 * parent into the given Activity's content view. openLayout and retractLayout post the first
 * message, and h then changes the height by speed per message and reposts until it reaches the
 * target. A Boolean tag keyed by the view's id marks the view as busy, so overlapping calls on it
 * return false until the animation ends.
 */
package com.selbevia.qzc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * 功能:统一UI
 */
@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class UIManager {
    private static UIManager manager;
    private RelativeLayout backdrop;
    private AlphaAnimation backdropAnim;

    private UIManager() {
    }

    public static UIManager getInstance() {
        if (manager == null) {
            manager = new UIManager();
        }
        return manager;
    }


    public void showBackdrop(Activity activity, boolean isAnmi) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (backdrop == null) {
            backdropAnim = new AlphaAnimation(0, 1);
            backdropAnim.setDuration(500);
            // The cached overlay holds the application context rather than the Activity that first
            // showed it.
            backdrop = new RelativeLayout(activity.getApplicationContext());
            backdrop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Black with alpha 0x90, about 56% opacity.
            backdrop.setBackgroundColor(Color.parseColor("#90000000"));
            // Returning true consumes every touch, so views beneath cannot be tapped while the
            // overlay is attached.
            backdrop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // A view can have only one parent, and addView would throw IllegalStateException if the
        // overlay still sat in an earlier layout.
        if (backdrop.getParent() != null) {
            ((ViewGroup) backdrop.getParent()).removeView(backdrop);
        }
        rootView.addView(backdrop);
        if (isAnmi) {
            // Fades from transparent to opaque over 500 ms.
            backdrop.startAnimation(backdropAnim);
        }
    }

    public void closeBackdrop() {
        if (backdrop != null && backdrop.getParent() != null) {
            ((ViewGroup) backdrop.getParent()).removeView(backdrop);
            AlphaAnimation an = new AlphaAnimation(1, 0);
            an.setDuration(0);
            backdrop.startAnimation(an);
        }
    }

    // 逐步调整视图高度：what 1 收起，what 2 展开
    private Handler h = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            isRun = true;
            // arg1 is the target height, arg2 the step in pixels, and obj the view.
            int height = msg.arg1;
            int speed = msg.arg2;
            View v = (View) msg.obj;
            int currentHeight;
            // Starts from the layout-param height, so a view sized MATCH_PARENT or WRAP_CONTENT
            // starts from -1 or -2.
            int oldHeight = v.getLayoutParams().height;
            switch (msg.what) {
                case 1:
                    // Shrinks by speed and clamps at the target: old 300, target 100 and speed 80
                    // give 220, 140, then 100. speed must be positive, or the target is never
                    // reached and messages repost without end.
                    if ((oldHeight - speed) < height) {
                        currentHeight = height;
                    } else {
                        currentHeight = oldHeight - speed;
                    }
                    v.getLayoutParams().height = currentHeight;
                    v.setLayoutParams(v.getLayoutParams());
                    if (currentHeight != height) {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = v;
                        msg1.arg1 = height;
                        msg1.arg2 = speed;
                        // Reposts with no delay, so steps follow as fast as the Looper handles
                        // messages.
                        h.sendMessage(msg1);
                    } else {
                        // Clears the busy tag once the target is reached, so the next open or
                        // retract is accepted.
                        v.setTag(v.getId(), false);
                    }
                    break;
                case 2:
                    // Grows by speed and clamps at the target: old 100, target 300 and speed 80
                    // give 180, 260, then 300.
                    if (oldHeight + speed > height) {
                        currentHeight = height;
                    } else {
                        currentHeight = oldHeight + speed;
                    }
                    v.getLayoutParams().height = currentHeight;
                    v.setLayoutParams(v.getLayoutParams());
                    if (currentHeight != height) {
                        Message msg1 = new Message();
                        msg1.what = 2;
                        msg1.obj = v;
                        msg1.arg1 = height;
                        msg1.arg2 = speed;
                        h.sendMessage(msg1);
                    } else {
                        v.setTag(v.getId(), false);
                    }
                    break;
            }
        }
    };
    boolean isRun = false;

    // Returns false while this view is busy; otherwise it posts the first grow step and marks the
    // view busy. v.getId() is the tag key, and View.setTag(int, Object) accepts only application
    // resource ids, so the view needs an id from resources.
    public synchronized boolean openLayout(View v, int height, int speed) {
        Object flag = v.getTag(v.getId());
        if (flag != null && ((Boolean) flag)) {
            return false;
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = v;
        msg.arg1 = height;
        msg.arg2 = speed;
        h.sendMessage(msg);
        v.setTag(v.getId(), true);
        return true;
    }

    // Mirrors openLayout with what 1, shrinking the view down to height.
    public synchronized boolean retractLayout(View v, int height, int speed) {
        Object flag = v.getTag(v.getId());
        if (flag != null && ((Boolean) flag)) {

            return false;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.obj = v;
        msg.arg1 = height;
        msg.arg2 = speed;
        h.sendMessage(msg);
        v.setTag(v.getId(), true);
        return true;
    }

    /*获取屏幕宽度*/
    public int getWindowWidth(Context context) {
        Rect rect = new Rect();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRectSize(rect);
        // getRectSize gives a rect anchored at 0,0, so right equals the width here and bottom
        // equals the height below.
        return rect.right;
    }
    /*获取屏幕高度*/
    public int getWindowHeight(Context context) {
        Rect rect = new Rect();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRectSize(rect);
        return rect.bottom;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's "status_bar_height" dimen by name; if it is not found, 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }



}
