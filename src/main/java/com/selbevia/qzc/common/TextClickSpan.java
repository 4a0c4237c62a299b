/*
 * Wraps an OnClickListener as a span, so a tap on part of a text reaches that listener with the
 * TextView as its argument.
 */
package com.selbevia.qzc.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text (a user name in a comment) that hands the tap to a listener. It
 * leaves the colour to the text's other spans and draws no underline.
 */
public class TextClickSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public TextClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super is not called, the paint keeps whatever colour the other spans give it.
        ds.setUnderlineText(false);
    }
}
