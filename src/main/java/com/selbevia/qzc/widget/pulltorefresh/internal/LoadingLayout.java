/*
 * Builds a horizontal row in code: an image, a spinner and a vertical pair of labels. It keeps one
 * state out of pull, release, refreshing and fixed. The owner sets the state through
 * pullToRefresh, releaseToRefresh, refreshing or showFixedLabel. Each of these goes through show,
 * which sets the main label and switches between the image and the spinner. The label setters
 * store new wording and show it at once only when their own state is current, so they can be
 * called in any order.
 */
package com.selbevia.qzc.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;

/**
 * The header or footer of a pull-to-refresh view: an optional image, a spinner while refreshing,
 * the label of the current state and a last-updated line (hidden while empty).
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    /**
     * FIXED matches none of the label setters, so a fixed label stays until one of the state
     * methods replaces it.
     */
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2, FIXED = 3;

    private final ImageView image;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;
    /**
     * Kept so that a later state change shows the current wording; the setters below replace them.
     */
    private CharSequence pullLabel, releaseLabel, refreshingLabel;
    private int state = PULL;

    public LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
            CharSequence refreshingLabel) {
        super(context);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        image.setVisibility(View.GONE);
        addView(image);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8dp of side padding keeps the texts apart from the image or spinner beside them.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        texts.setPadding(pad, 0, pad, 0);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setTextSize(12);
        subLabel.setVisibility(View.GONE);
        texts.addView(label);
        texts.addView(subLabel);
        addView(texts);
        // Starting in PULL means the label is never blank before the first pull.
        show(PULL, pullLabel);
    }

    /** Shown while the pull is shorter than the refresh distance. */
    public void pullToRefresh() {
        show(PULL, pullLabel);
    }

    public void releaseToRefresh() {
        show(RELEASE, releaseLabel);
    }

    public void refreshing() {
        show(REFRESHING, refreshingLabel);
    }

    /** A label that no pull changes, such as "no more data". */
    public void showFixedLabel(CharSequence text) {
        show(FIXED, text);
    }

    private void show(int newState, CharSequence text) {
        state = newState;
        label.setText(text);
        // The spinner and the image never show together. The spinner shows only while refreshing.
        // The image shows in every other state, but only once a drawable has been set.
        progress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        image.setVisibility(newState != REFRESHING && image.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
        // Reads the stored state, so a drawable set during a refresh stays hidden until the
        // refresh ends; a null drawable hides the image.
        image.setVisibility(state != REFRESHING && drawable != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        if (state == PULL) {
            label.setText(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        if (state == REFRESHING) {
            label.setText(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        if (state == RELEASE) {
            label.setText(releaseLabel);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
        subLabel.setText(lastUpdatedLabel);
        // Null or empty text hides the line, so the text column shrinks to the main label.
        subLabel.setVisibility(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTextTypeface(Typeface typeface) {
        label.setTypeface(typeface);
        subLabel.setTypeface(typeface);
    }
}
