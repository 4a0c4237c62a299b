/*
 * Gives each activity built on it shared behaviour: registration with ActivityTaskManager for its
 * lifetime, a reusable progress dialog, an error or loading panel laid over the content root,
 * header bar insertion, slide transitions, and hiding the soft keyboard on outside touches. The
 * dialog and panel are created on first use and then reused. showErrePanle sizes the panel's
 * spacer views so its content sits between optional top and bottom views, waiting for the next
 * layout pass when those views have no height yet. Subclasses override reLoad to retry after the
 * no-network panel is tapped.
 */
package com.selbevia.qzc.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.widget.dailog.CustomProgressDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BaseActivity extends FinalActivity {
    /**
     * Enter and exit animation pairs for overridePendingTransition: index 0 animates the incoming
     * activity, index 1 the outgoing one.
     */
    public static int[] TRANSLATION_RIGHT = {R.anim.translate_fromright, R.anim.translate_toleft};
    public static int[] TRANSLATION_LEFT = {R.anim.translate_fromleft, R.anim.translate_toright};

    private CustomProgressDialog progDialog;

    /**
     * Inflated once and moved to the content root on each show; errPanleObj holds its injected
     * child views.
     */
    private View errPanle;
    private ErrorPanle errPanleObj;
    public static int NO_NETWORK = R.mipmap.no_network;
    public static int NO_DATA = R.mipmap.nodata;
    public static int SEARCH_NO_FOUND = R.mipmap.searche_nofound;
    /**
     * Marks the text-only loading state; every other show type is used directly as an image
     * resource id.
     */
    public static int LOADING = -1;
    /**
     * Last show type applied by initErrePanle; the panel's click handler calls reLoad only when
     * this equals NO_NETWORK.
     */
    private int currentType;

    public void showLog(String content) {
        // Null content is dropped; otherwise the message is logged under the concrete subclass's
        // simple name, and only when Envs.isDebug is set.
        if (content == null) {
            return;
        }
        if (Envs.isDebug) {
            Log.d(this.getClass().getSimpleName(), content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on create and removed on destroy.
        ActivityTaskManager.getInstance().putActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismiss the dialog before the window goes away, then unregister so the task manager no
        // longer holds this activity.
        closeLading();
        ActivityTaskManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 显示加载框.
     */
    public void showLoading() {
        // Built once and not cancelable, so only closeLading hides it; calling again while it is
        // visible does nothing.
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(this);
            progDialog.setMessage(getString(R.string.wait));
            progDialog.setCancelable(false);
        }
        if (!progDialog.isShowing()) {
            progDialog.show();
        }
    }

    /**
     * 显示错误面板.
     */
    public void showErrePanle(View topView, View bottomView, int showType) {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // Created and wired on the first call only; the listener reads currentType at click time,
        // so later show types are respected.
        if (errPanle == null) {
            errPanle = LayoutInflater.from(this).inflate(R.layout.error_panle, null);
            errPanleObj = new ErrorPanle();
            initInjectedView(errPanleObj, errPanle);

            errPanleObj.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentType == NO_NETWORK) {
                        reLoad();
                    }
                }
            });
        }
        // Detach from any earlier parent first, because adding a view that already has a parent
        // throws IllegalStateException.
        if (errPanle.getParent() != null) {
            ((ViewGroup) errPanle.getParent()).removeView(errPanle);
        }
        // If a given reference view already has a height, positions can be read now; with no
        // reference views the panel fills the whole content area; otherwise at least one view is
        // given but none is measured yet, so sizing waits for a layout pass.
        if ((topView != null && topView.getHeight() != 0) || (bottomView != null && bottomView.getHeight() != 0)) {
            int[] leftTop = {0, 0};
            int top = -1;
            int bottom = -1;
            if (topView != null) {
                topView.getLocationInWindow(leftTop);
                // Gap above the panel is the top view's bottom edge below the status bar: window y
                // 300, status bar 60 and height 120 give 300 - 60 + 120 = 360.
                top = leftTop[1] - Envs.statusBarHeight + topView.getHeight();
            }
            if (bottomView != null) {
                bottomView.getLocationInWindow(leftTop);
                // Gap below is the screen height minus the bottom view's top and the status bar:
                // 1920 - 1800 - 60 = 60.
                bottom = Envs.screenHeight - leftTop[1] - Envs.statusBarHeight;
            }
            initErrePanle(top, bottom, showType);
        } else if (topView == null && bottomView == null) {
            initErrePanle(-1, -1, showType);
        } else {
            View layoutView;
            if (topView == null) {
                layoutView = bottomView;
            } else {
                layoutView = topView;
            }
            final View view = layoutView;

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the spacers are sized on the first layout pass only, not
                    // on every later one.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] leftTop = {0, 0};
                    int top = -1;
                    int bottom = -1;
                    if (topView != null) {
                        topView.getLocationInWindow(leftTop);
                        top = leftTop[1] - Envs.statusBarHeight + topView.getHeight();
                    }
                    if (bottomView != null) {
                        bottomView.getLocationInWindow(leftTop);
                        bottom = Envs.screenHeight - leftTop[1] - Envs.statusBarHeight;
                    }
                    initErrePanle(top, bottom, showType);
                }
            });
        }

        // Added as the last child of the content root so it sits over the page; in the deferred
        // case the spacers get their heights afterwards.
        rootView.addView(errPanle);
    }

    /**
     * 重新加载
     */
    public void reLoad() {
    }

    /**
     * 初始化.
     *
     * @param topSpace
     * @param bottomSpace
     * @param showType
     */
    private void initErrePanle(int topSpace, int bottomSpace, int showType) {
        // -1 means no reference view and gives a zero-height spacer; setLayoutParams is called
        // again so the changed height causes a relayout.
        errPanleObj.topView.getLayoutParams().height = topSpace == -1 ? 0 : topSpace;
        errPanleObj.topView.setLayoutParams(errPanleObj.topView.getLayoutParams());

        errPanleObj.bottomView.getLayoutParams().height = bottomSpace == -1 ? 0 : bottomSpace;
        errPanleObj.bottomView.setLayoutParams(errPanleObj.bottomView.getLayoutParams());

        // Loading shows only the text; any other type shows only the image, using showType as its
        // resource id.
        if (showType == LOADING) {
            errPanleObj.text.setVisibility(View.VISIBLE);
            errPanleObj.img.setVisibility(View.GONE);
        } else {
            errPanleObj.text.setVisibility(View.GONE);
            errPanleObj.img.setVisibility(View.VISIBLE);
            errPanleObj.img.setImageResource(showType);
        }
        currentType = showType;
    }

    /**
     * 关闭错误面板.
     */
    public void closeErrePanle() {
        // Does nothing when the panel was never created or is already detached.
        if (errPanle != null && errPanle.getParent() != null) {
            ((ViewGroup) errPanle.getParent()).removeView(errPanle);
        }
    }

    /**
     * 关闭加载框.
     */
    public void closeLading() {
        // Does nothing if the dialog was never created or is not showing.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * 设置头部.
     *
     * @param v
     */
    public void setHeaderBar(View v) {
        // Inserts into the layout's top view: a RelativeLayout gets the bar appended, any other
        // ViewGroup gets it at index 0 before existing children, and a root that is not a
        // ViewGroup is left unchanged.
        View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (view instanceof ViewGroup) {
            if (view instanceof RelativeLayout) {
                ((ViewGroup) view).addView(v);
            } else {
                ((ViewGroup) view).addView(v, 0);
            }
        }
    }

    /**
     * 清除头部.
     */
    public void clearheaderBar(View bar) {
        View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeView(bar);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is applied right after super.finish() so it affects this exit;
        // with animType null the default transition stays.
        if (animType != null) {
            overridePendingTransition(animType[0], animType[1]);
        }
    }

    public void setFinishAnim(int[] animType) {
        this.animType = animType;
    }

    /**
     * Null until setFinishAnim is called.
     */
    private int[] animType;

    public void startActivityRightTranslation(Intent intent) {
        startActivity(intent);
        // Must come straight after startActivity to replace that transition's animation.
        overridePendingTransition(TRANSLATION_RIGHT[0], TRANSLATION_RIGHT[1]);
    }

    public void startActivityForResultRightTranslation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(TRANSLATION_RIGHT[0], TRANSLATION_RIGHT[1]);
    }

    /**
     * Holder filled by initInjectedView from the inflated error panel via the ViewInject ids;
     * topView and bottomView are spacers whose heights place the panel's content.
     */
    class ErrorPanle {
        @ViewInject(id = R.id.text)
        TextView text;
        @ViewInject(id = R.id.img)
        ImageView img;
        @ViewInject(id = R.id.imageLayout)
        LinearLayout imageLayout;
        @ViewInject(id = R.id.topView)
        View topView;
        @ViewInject(id = R.id.bottomView)
        View bottomView;
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the raw touch point is outside its
        // rectangle from getLocationInWindow; a point on an edge counts as outside because the
        // comparisons are strict.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !((event.getRawX() > left) && (event.getRawX() < right) && (event.getRawY() > top) && (event.getRawY() < bottom));
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN hides the keyboard for a touch outside the focused field, then
        // dispatches normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 其他事件先交给窗口分发，未被处理时交给 onTouchEvent
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
