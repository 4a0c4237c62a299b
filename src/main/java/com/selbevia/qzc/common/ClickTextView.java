/*
 * Routes taps on text with clickable spans. One shared movement method maps each down and up touch
 * to a character offset and looks for a span there. It then either runs that span or falls back to
 * plain touch scrolling, so a span and the view's OnClickListener never both act on one tap.
 */
package com.selbevia.qzc.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans and own click listener do not both fire: a tap on a span goes
 * to the span only, a tap elsewhere to the view's OnClickListener.
 */
public class ClickTextView extends TextView {

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All instances share this method, which keeps no per-view state; the widget and the
        // buffer arrive with each call.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /**
     * Movement method for any TextView with ClickableSpans and a click listener. On a tap over a
     * span it runs the span and cancels the view click that TextView has already queued for the
     * same touch; elsewhere it keeps the text still and lets that click through.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Event coordinates are relative to the view, so removing padding and adding
                // scroll gives layout coordinates: a tap at x=50 with 10 px left padding and 20 px
                // scrolled maps to layout x=60.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                android.text.style.ClickableSpan[] links =
                        buffer.getSpans(off, off, android.text.style.ClickableSpan.class);
                if (links.length != 0 && x <= layout.getLineWidth(line)) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                        widget.cancelPendingInputEvents();
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                    return true;
                }
                Selection.removeSelection(buffer);
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
