package com.selbevia.qzc.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * This widget implements the dynamic action st_item indicator feature (similar to
 * the UI in the YouTube and Zeebox apps) where a row of dots show
 * the number of pages in a ViewFragment and which is the current page.
 * The st_item indicator is always centered.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Set the current page of both the ViewFragment and indicator.
     * <p>
     * This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set the ViewFragment object to attach the indicator to.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Set the ViewFragment object to attach the indicator to.
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
