/*
 * Extends EditText with input, which writes an emoji's text where the cursor or selection is.
 */
package emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import emojicon.emoji.Emojicon;

/**
 * An input box that the emoji panel types into.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Types the emoji at the cursor, replacing any selected text, and leaves the cursor after it.
     */
    public void input(Emojicon emojicon) {
        // A missing selection reads as -1 and is treated as the start of the text; min and max
        // also handle a selection made backwards.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        String emoji = emojicon.getEmoji();
        getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
    }
}
