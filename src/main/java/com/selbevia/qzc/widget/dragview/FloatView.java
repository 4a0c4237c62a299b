/*
 * A TextView shown in its own WindowManager window that the user can drag with one finger and also
 * tap. On touch-down it records where the finger sits inside the view and on the screen. Each move
 * then sets the window position from those values. On touch-up, a finger that moved less than 3 px
 * on both axes counts as a click and goes to the listener stored by the overridden
 * setOnClickListener. The view writes x and y into the LayoutParams object it was given, so its
 * creator sees the latest position.
 */
package com.selbevia.qzc.widget.dragview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbevia.qzc.config.Envs;

/**
 * 自定义View
 */
public class FloatView extends TextView {
    private WindowManager windowManager = null;
    /**
     * The same params object the creator passed in, so updateViewPosition changes the creator's x
     * and y as well.
     */
    private WindowManager.LayoutParams windowManagerParams = null;

    /**
     * Finger offset inside the view at touch-down, subtracted while dragging so the view does not
     * jump to sit under the finger.
     */
    private float mTouchX;
    private float mTouchY;
    private float mRawX;
    private float mRawY;
    /**
     * Screen position at touch-down, compared with the release position to tell a tap from a drag.
     */
    private float mStartX;
    private float mStartY;

    /**
     * Kept here because setOnClickListener is overridden and onTouchEvent consumes every event, so
     * the framework's own click handling never runs.
     */
    private View.OnClickListener mClickListener;

    public FloatView(Context context, WindowManager windowManager,
                     WindowManager.LayoutParams windowManagerParams) {
        super(context);
        this.windowManager = windowManager;
        this.windowManagerParams = windowManagerParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        mRawX = event.getRawX();
        mRawY = event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = mRawX;
                mStartY = mRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                mTouchX = mTouchY = 0;
                // Example: down at (100,200) and up at (102,201) differ by 2 and 1, both under 3,
                // so it is a click. Up at (104,200) is a drag. Only the start and end points are
                // compared, so a drag that ends back near its start also counts as a click.
                if (Math.abs(mRawX - mStartX) < 3 && Math.abs(mRawY - mStartY) < 3) {
                    // 判断是否为点击事件
                    if (mClickListener != null) {
                        mClickListener.onClick(FloatView.this);
                    }
                }
                break;
            default:
                break;
        }

        // Consuming every event, including DOWN, is what makes the later MOVE and UP events arrive
        // here.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    private void updateViewPosition() {
        // Example: finger at raw (300,500) with touch offset (20,30) gives x = 280, and y = 470
        // minus Envs.statusBarHeight.
        windowManagerParams.x = (int) (mRawX - mTouchX);
        windowManagerParams.y = (int) (mRawY - mTouchY - Envs.statusBarHeight);
        // Only valid while the view is attached to this window manager.
        windowManager.updateViewLayout(this, windowManagerParams);    //更新view的状态
        Log.i("windowManagerParams", "x:" + windowManagerParams.x + "y:" + windowManagerParams.y + "bar:" + Envs.statusBarHeight);
    }
}
