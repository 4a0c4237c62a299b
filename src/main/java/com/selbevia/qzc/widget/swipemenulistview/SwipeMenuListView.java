/*
 * Wraps every row of the caller's adapter in a RowLayout. A RowLayout lays the row's content over
 * a strip of menu buttons and slides the content aside by an offset between 0 and the menu width.
 * onInterceptTouchEvent records the down point and the row under it. startSwipe, called from both
 * touch methods, decides when a sideways move becomes a swipe, and onTouchEvent drags the row and
 * snaps it open or shut on release. touchState and touchRow live for one gesture, while openRow
 * carries across gestures, so at most one row is open. A row is reset to closed whenever the
 * adapter rebinds it.
 */
package com.selbevia.qzc.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows, once setNeedSwipe(true) is called, slide sideways to uncover a menu built by
 * the SwipeMenuCreator. Direction 1 (the default) swipes a row to the left and uncovers the menu
 * on its right; -1 the other way round. Tapping a menu item tells the OnMenuItemClickListener the
 * row's adapter position; unless it returns true the menu closes again. A touch anywhere else
 * while a menu is open only closes it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Return true to keep the menu open after the tap; false closes the row. position counts from
     * 0 in the caller's adapter, so header views are not counted.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE means no gesture has been taken yet. SWIPE means this list drags touchRow sideways.
     * SWALLOW means the gesture only closed an open menu, so its remaining events are eaten.
     */
    private static final int TOUCH_NONE = 0, TOUCH_SWIPE = 1, TOUCH_SWALLOW = 2;

    private final int touchSlop;
    private boolean needSwipe;
    /**
     * Multiplies the finger's travel: with 1 a leftward drag grows the offset, and with -1 a
     * rightward drag does.
     */
    private int direction = 1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private int touchState = TOUCH_NONE;
    private float downX, downY;
    /**
     * The row's offset when the swipe began, so a drag on a row that is already open continues
     * from its open position.
     */
    private int startOffset;
    private RowLayout touchRow;
    /**
     * The row whose menu is open, or null. It is cleared when that view is rebound, because the
     * view may then show another item.
     */
    private RowLayout openRow;
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row must come through MenuAdapter so that rowAt finds RowLayouts; a null adapter
        // clears the list.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each gesture starts with no state, so nothing from the previous gesture carries
                // over.
                touchState = TOUCH_NONE;
                touchRow = rowAt((int) ev.getX(), (int) ev.getY());
                // A down on the open row's own menu passes through, so its buttons get the tap.
                // Any other down closes the menu and takes the whole gesture.
                if (openRow != null && !(touchRow == openRow && openRow.isOnMenu(ev.getX()))) {
                    openRow.setOffset(0);
                    openRow = null;
                    touchState = TOUCH_SWALLOW;
                    // The down still goes through ListView's own intercept handling, so its
                    // tracking starts from this point.
                    super.onInterceptTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true here makes the row's child view receive a cancel, and the rest of
                // the gesture goes to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Eats every event of a gesture whose down only closed a menu, and resets at up or cancel.
        if (touchState == TOUCH_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        // When no child took the down, moves reach here without passing onInterceptTouchEvent, so
        // the swipe must also be detected here.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE) {
            startSwipe(ev);
        }
        if (touchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The new offset is the start offset plus the finger's travel times direction. For
                // example, with direction 1, a 200px menu, start offset 0, downX 300 and the
                // finger at 180, the offset is 120; setOffset clamps it to 0..200.
                touchRow.setOffset(startOffset + (int) ((downX - ev.getX()) * direction));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Snaps open only past half the menu: with a 200px menu, an offset of 101 opens to
                // 200, while 100 closes to 0.
                boolean open = touchRow.getOffset() > touchRow.getMenuWidth() / 2;
                touchRow.setOffset(open ? touchRow.getMenuWidth() : 0);
                // A row that closes on release also stops being openRow, so the next down is not
                // swallowed.
                openRow = open ? touchRow : null;
                touchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A sideways move past the slop on a swipeable row takes the gesture from the list. */
    private boolean startSwipe(MotionEvent ev) {
        // No swipe starts when swiping is off, a gesture is already taken, the down missed a
        // swipeable row, or the row has no menu width.
        if (!needSwipe || touchState != TOUCH_NONE || touchRow == null || touchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The move must pass the touch slop and be more sideways than vertical; a mostly vertical
        // move is left to the list for scrolling.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            touchState = TOUCH_SWIPE;
            startOffset = touchRow.getOffset();
            // Moving the origin to the current point keeps the row from jumping by the slop
            // distance on the first drag.
            downX = ev.getX();
            // Keeps the list's parents from intercepting the rest of the gesture while the row is
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Cancels the press or long press the row may have started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private RowLayout rowAt(int x, int y) {
        // Maps the point to a position and returns the row there. Header and footer views are not
        // RowLayouts, so touches on them give null.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // getChildAt indexes only the visible children, hence the shift by the first visible
        // position.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof RowLayout)) {
            return null;
        }
        RowLayout row = (RowLayout) child;
        ListAdapter adapter = menuAdapter.adapter;
        // A BaseSwipListAdapter can refuse swiping per position; row.position is the position last
        // bound in getView.
        if (adapter instanceof BaseSwipListAdapter
                && !((BaseSwipListAdapter) adapter).getSwipEnableByPosition(row.position)) {
            return null;
        }
        return row;
    }

    /** Wraps each row of the given adapter in a RowLayout with its menu. */
    private class MenuAdapter extends BaseAdapter {
        /**
         * The caller's adapter; every call below is passed straight to it, and rowAt also reads
         * it.
         */
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its notifyDataSetChanged reaches
            // this list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            // A recycled RowLayout keeps its menu and offers its old content view for reuse. The
            // menu is built only when a new RowLayout is made and stays with that view through
            // recycling.
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                View content = adapter.getView(position, row.content, parent);
                row.setContent(content);
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new RowLayout(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            }
            // A rebound view may now show another item, so it is closed and stops being openRow.
            if (row == openRow) {
                openRow = null;
            }
            row.setOffset(0);
            // Recorded for rowAt's permission check and for the menu click callback.
            row.position = position;
            return row;
        }
    }

    /** A row's content over its menu; offset is how far the content has slid aside. */
    private class RowLayout extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;
        /**
         * Always within 0..menuWidth, because setOffset clamps it.
         */
        private int offset;
        /**
         * The sum of the item widths, fixed at construction; 0 means the row cannot swipe.
         */
        private final int menuWidth;

        RowLayout(Context context, final SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setBackgroundDrawable(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A true from the listener keeps the menu open. With no listener, or a
                        // false, the row closes, and openRow is cleared if this was the open row.
                        // position is read at tap time, so it is the item the row shows now.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            setOffset(0);
                            if (openRow == RowLayout.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                // Each button takes its item's width and the row's full height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuView.setGravity(Gravity.CENTER_VERTICAL);
            menuWidth = width;
            addView(menuView);
        }

        void setContent(View view) {
            // Setting the same view again is skipped, so reused content is not removed and added
            // back.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(content);
            }
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // For example, with a 200px menu, 250 becomes 200 and -30 becomes 0.
            offset = Math.max(0, Math.min(value, menuWidth));
            // Moves the children in place; a requestLayout would relayout the whole list.
            if (content != null && getWidth() > 0) {
                // Skipped before the first layout, when the row has no width; onLayout then places
                // the children from the stored offset.
                placeChildren(getWidth(), getHeight());
                invalidate();
            }
        }

        /** Whether an x inside this row falls on the uncovered menu. */
        boolean isOnMenu(float x) {
            return direction > 0 ? x >= getWidth() - offset : x <= offset;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // getView always sets content before the row is measured. A fixed height in the
            // content's layout params is honoured exactly; otherwise the content chooses its own
            // height.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            // The menu is measured to the content's height so the buttons fill the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren(r - l, b - t);
        }

        private void placeChildren(int width, int height) {
            // Example for a 1080px row with a 200px menu open at offset 200. With direction 1, the
            // content spans -200..880 and the menu 880..1080. With -1, the content spans 200..1280
            // and the menu 0..200.
            int shift = -offset * direction;
            content.layout(shift, 0, width + shift, height);
            int menuLeft = direction > 0 ? width - offset : offset - menuWidth;
            menuView.layout(menuLeft, 0, menuLeft + menuWidth, height);
        }
    }
}
