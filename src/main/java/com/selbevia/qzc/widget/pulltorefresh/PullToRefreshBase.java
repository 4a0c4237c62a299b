/*
 * Puts an AbsListView made by a subclass between a header and a footer LoadingLayout and lets the
 * user pull either one into view. Touches reach onInterceptTouchEvent, which only watches until
 * checkDragStart decides a pull has begun. After that, onTouchEvent feeds each move to pullTo,
 * which scrolls this view and moves state between PULLING and RELEASE_TO_REFRESH. A release in
 * RELEASE_TO_REFRESH calls startRefreshing, which keeps the layout in view and calls the listener.
 * The caller must then call onRefreshComplete or onRefreshSuccessComplete; until it does, state
 * stays REFRESHING and no new pull can start.
 */
package com.selbevia.qzc.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.selbevia.qzc.R;
import com.selbevia.qzc.widget.pulltorefresh.internal.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list (T) between a header and a footer that sit just outside the view's bounds. Pulling the
 * list down at its top reveals the header, pulling it up at its end reveals the footer; released
 * past the loading layout's height the pull refreshes: the layout stays in view and the listener
 * is told, until onRefreshComplete or onRefreshSuccessComplete scrolls it away.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        /**
         * BOTH allows pulls at either end; each single-end value blocks the other end.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showStart() {
            return this != PULL_FROM_END;
        }

        boolean showEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        /** The header was pulled and released, or setRefreshing was called. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** The footer was pulled and released while there is more data. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The scroll is the finger distance divided by this, so the content moves half as far as the
     * finger.
     */
    private static final float FRICTION = 2.0f;
    /**
     * REFRESHING blocks new pulls until a completion call returns state to IDLE.
     */
    private static final int IDLE = 0, PULLING = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
    /**
     * SharedPreferences file holding the last refresh time of each time tag.
     */
    private static final String TIME_PREFS = "pull_to_refresh_time";

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    /**
     * Height of the header and footer, the scroll needed to arm a refresh, and the offset that
     * keeps a layout in view.
     */
    private final int loadingSize;
    private final int touchSlop;

    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private boolean noMoreData;
    private String timeTag;

    private int state = IDLE;
    /**
     * True from the move that starts a pull until the up or cancel; while true, this view takes
     * the touch away from the list.
     */
    private boolean dragging;
    /**
     * Selects the footer (true) or the header (false) for the current pull or refresh.
     */
    private boolean pullingEnd;
    /**
     * Point of the last down; the pull distance is measured from here, so the slop distance also
     * counts toward the pull.
     */
    private float initialX, initialY;
    /**
     * The running scroll animation; it is cancelled whenever another one starts or the finger
     * takes over.
     */
    private ValueAnimator animator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // e.g. 120 px at density 2.
        loadingSize = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, context.getString(R.string.ptr_pull_down_label),
                context.getString(R.string.ptr_release_down_label), context.getString(R.string.ptr_refreshing_label));
        footer = new LoadingLayout(context, context.getString(R.string.pull_to_refresh_pullup_label),
                context.getString(R.string.ptr_release_up_label), context.getString(R.string.ptr_loading_label));
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        // Height 0 with weight 1: the list fills all the space between the two layouts.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        // The negative padding lays the header out above the top edge and the footer below the
        // bottom edge; pulling scrolls them in.
        setPadding(0, -loadingSize, 0, -loadingSize);
    }

    /** Called once from the constructor, before any subclass field is set. */
    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    /** While true, pulling up shows "no more data" and calls nobody. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * Names the screen whose last successful refresh time the header shows; the time is kept
     * across runs under this tag.
     */
    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
        // 0 is the default for a tag that was never saved, and in that case the label is left
        // unchanged.
        long time = getContext().getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE).getLong(timeTag, 0);
        if (time > 0) {
            showLastUpdated(time);
        }
    }

    /** Shows the header refreshing and calls onPullDownToRefresh, as a pull down would. */
    public void setRefreshing() {
        // A repeated call during a refresh does nothing, so the listener is not called twice.
        if (state != REFRESHING) {
            startRefreshing(false);
        }
    }

    /** Ends a refresh: the loading layout scrolls away. */
    public void onRefreshComplete() {
        // Only a running refresh is ended; calls at any other time are ignored.
        if (state == REFRESHING) {
            state = IDLE;
            smoothScrollTo(0);
        }
    }

    /** Ends a refresh that got data, recording now as the last update time of the time tag. */
    public void onRefreshSuccessComplete() {
        if (timeTag != null) {
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = getContext().getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE).edit();
            // apply() writes in the background; the label is updated at once from the same value.
            editor.putLong(timeTag, now).apply();
            showLastUpdated(now);
        }
        onRefreshComplete();
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The set of layouts is fixed when the proxy is created, and each setter is forwarded to
        // every layout in it.
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(header);
        }
        if (includeEnd) {
            layouts.add(footer);
        }
        return new ILoadingLayout() {
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLayout l : layouts) l.setLoadingDrawable(drawable);
            }

            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout l : layouts) l.setPullLabel(pullLabel);
            }

            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout l : layouts) l.setRefreshingLabel(refreshingLabel);
            }

            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout l : layouts) l.setReleaseLabel(releaseLabel);
            }

            public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
                for (LoadingLayout l : layouts) l.setLastUpdatedLabel(lastUpdatedLabel);
            }

            public void setTextTypeface(Typeface typeface) {
                for (LoadingLayout l : layouts) l.setTextTypeface(typeface);
            }
        };
    }

    private void showLastUpdated(long time) {
        // Month-day and 24-hour time, formatted in the device's default locale.
        String date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        header.setLastUpdatedLabel(getContext().getString(R.string.ptr_last_updated_label, date));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A new gesture clears any earlier pull and records its starting point.
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = ev.getX();
            initialY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Interception begins on the first move that checkDragStart accepts; from then on the
            // list gets a cancel and the moves come to onTouchEvent.
            checkDragStart(ev);
        } else {
            dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (for example a disabled list).
                initialX = ev.getX();
                initialY = ev.getY();
                // Returning true keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    pullTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When no pull is in progress, the touch is left unhandled.
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // A release short of the threshold, or at the end with noMoreData set, scrolls
                // back to 0 without calling the listener.
                if (state == RELEASE_TO_REFRESH) {
                    startRefreshing(pullingEnd);
                } else {
                    state = IDLE;
                    smoothScrollTo(0);
                }
                return true;
        }
        return false;
    }

    /** A vertical move past the touch slop at a pullable end starts a pull. */
    private void checkDragStart(MotionEvent ev) {
        // No new pull starts while one is in progress or while a refresh runs.
        if (dragging || state == REFRESHING) {
            return;
        }
        float dy = ev.getY() - initialY;
        float dx = ev.getX() - initialX;
        // Movement must pass the slop and be more vertical than horizontal; e.g. dy 20 with dx 30
        // starts nothing.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mode.showStart() && isReadyForPullStart()) {
                dragging = true;
                pullingEnd = false;
            } else if (dy < 0 && mode.showEnd() && isReadyForPullEnd()) {
                dragging = true;
                pullingEnd = true;
            }
        }
    }

    private void pullTo(float y) {
        // The distance is clamped to the pulled direction: pulling down gives zero or a negative
        // scroll, which shows the header, and pulling up gives zero or a positive one.
        float diff = pullingEnd ? Math.max(initialY - y, 0) : Math.min(initialY - y, 0);
        // Example with loadingSize 120 px: a finger 150 px below initialY gives -75, which is
        // PULLING; 250 px below gives -125, which is RELEASE_TO_REFRESH.
        int scroll = Math.round(diff / FRICTION);
        if (animator != null) {
            // A finger that catches a layout mid-animation takes over from the animation.
            animator.cancel();
        }
        scrollTo(0, scroll);
        LoadingLayout layout = pullingEnd ? footer : header;
        // At the end with no more data, state never reaches RELEASE_TO_REFRESH, so the release
        // only scrolls back.
        if (pullingEnd && noMoreData) {
            state = PULLING;
            layout.showFixedLabel(getContext().getString(R.string.ptr_no_more_data_label));
        } else if (Math.abs(scroll) >= loadingSize) {
            state = RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else {
            state = PULLING;
            layout.pullToRefresh();
        }
    }

    private void startRefreshing(boolean end) {
        state = REFRESHING;
        pullingEnd = end;
        (end ? footer : header).refreshing();
        // Scrolling by exactly loadingSize keeps the whole layout in view: positive for the
        // footer, negative for the header.
        smoothScrollTo(end ? loadingSize : -loadingSize);
        if (listener != null) {
            if (end) {
                listener.onPullUpToRefresh(this);
            } else {
                listener.onPullDownToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a pull or an interrupted animation continues without
        // a jump.
        animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean isReadyForPullStart() {
        // An empty list counts as being at both ends.
        if (refreshableView.getCount() == 0) {
            return true;
        }
        if (refreshableView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = refreshableView.getChildAt(0);
        // The top is reached when the first item starts at or below the list's top padding; a
        // missing child counts as ready.
        return first == null || first.getTop() >= refreshableView.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        int count = refreshableView.getCount();
        if (count == 0) {
            return true;
        }
        if (refreshableView.getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // The end is reached when the last item ends at or above the list's bottom padding line; a
        // missing child counts as ready.
        return last == null || last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }
}
