/*
 * Splits its height into 27 equal cells, one per entry of LETTERS. onTouchEvent maps a y position
 * to a cell and stores it in touchedIndex. A new cell both scrolls the bound ListView and notifies
 * the listener. onDraw reads the same touchedIndex to highlight that cell, so each touch change
 * calls invalidate.
 */
package com.selbevia.qzc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbevia.qzc.bean.BaseIndexBean;

/**
 * 右侧A-Z字母索引条：按住或滑过某个字母时，把绑定的列表滚到该字母的第一项，并通知监听器。
 * "#" comes last, as BaseIndexBean sorts it.
 */
public class SideBar extends View {
	/**
	 * The cell index of a touch is the index into this array, so the order here is the order on
	 * screen.
	 */
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface onLetterTouchedChangeListener {
		void onTouchedLetterChange(String letterTouched);
	}

	/**
	 * Called on every change of letter, even when the list has no item for that letter.
	 */
	private onLetterTouchedChangeListener listener;
	private ListView listView;
	/** Index of the letter under the finger, -1 when not touched. */
	private int touchedIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 sp: scaledDensity includes the user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterTouchedChangeListener(onLetterTouchedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * A touched letter scrolls listView to the first item of its adapter (headers included) that is
	 * a BaseIndexBean with that first letter. The adapter is read at touch time, so adapters swapped
	 * in later are followed.
	 */
	public void bindListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 24 dp wide. The wanted height gives each letter 1.5 times the text size, e.g. 27 × 36 px
		// × 1.5 = 1458 px at 36 px text; resolveSize lets the parent's limit win.
		int width = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (LETTERS.length * paint.getTextSize() * 1.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellHeight = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchedIndex ? 0xFF2C8BEF : 0xFF666666);
			// ascent is negative, so (cellHeight - ascent - descent) / 2 puts the middle of the
			// glyph at the middle of the cell.
			float baseline = cellHeight * i + (cellHeight - fm.ascent - fm.descent) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroundColor(0x33000000);
				// y divided by height, times 27, gives the cell: y 500 on a 1000 px bar gives 13,
				// "N". The clamp covers a finger dragged above or below the bar.
				int index = (int) (event.getY() / getHeight() * LETTERS.length);
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				// Only a new cell scrolls and redraws, so a MOVE within one cell does nothing.
				if (index != touchedIndex) {
					touchedIndex = index;
					letterTouched(LETTERS[index]);
					invalidate();
				}
				// Returning true for DOWN keeps the later MOVE and UP events coming to this view.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				// Resetting to -1 lets a new touch on the same letter count as a change again.
				touchedIndex = -1;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void letterTouched(String letter) {
		if (listView != null && listView.getAdapter() != null) {
			ListAdapter adapter = listView.getAdapter();
			// Linear scan of every item on each letter change, where the first match wins. The
			// list therefore needs to be sorted by first letter for the jump to land at the start
			// of a group.
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				// getFirstLetter must return the same strings as LETTERS, e.g. "A". Otherwise
				// nothing matches and only the listener fires.
				if (item instanceof BaseIndexBean && letter.equals(((BaseIndexBean) item).getFirstLetter())) {
					listView.setSelection(i);
					break;
				}
			}
		}
		if (listener != null) {
			listener.onTouchedLetterChange(letter);
		}
	}
}
