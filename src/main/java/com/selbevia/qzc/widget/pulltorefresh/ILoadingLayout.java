package com.selbevia.qzc.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Show load option while loading
 */
public interface ILoadingLayout {

    /**
     * Set the Drawable which we to show while we're loading.
     *
     * @param drawable - Drawable to show
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Change the label which will be shown when pulled to refresh. This can be
     * changed at any time, so you can swap labels.
     *
     * @param pullLabel - Label to be shown.
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Change the label which will be shown if loading data. This can be changed
     * at any time, so you can swap annotations.
     *
     * @param refreshingLabel - Label to be shown.
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Change the label which will be shown when the last updated label. This
     * can be changed at any time, so you can swap annotations.
     *
     * @param releaseLabel - Label to be shown.
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Change the label which will be shown when last time register refresh
     *
     * @param lastUpdatedLabel - Label to be shown.
     */
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

    /**
     * Set font style
     * @param typeface
     */
    public void setTextTypeface(Typeface typeface);
}
