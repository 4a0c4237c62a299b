/*
 * Declares only the two constructors, each passing straight to TextView.
 */
package emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows text that may hold emoji. The emoji are plain Unicode characters, so the system font draws
 * them and the view adds nothing to a TextView.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
