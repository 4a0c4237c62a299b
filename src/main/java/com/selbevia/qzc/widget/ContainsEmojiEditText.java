/*
 * A single TextWatcher does the work. beforeTextChanged saves the whole text; onTextChanged checks
 * only the inserted span. If that span holds an emoji, it puts the saved text back, places the
 * cursor where the insert began and shows a toast. The two fields carry state between those
 * callbacks.
 */
package com.selbevia.qzc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selbevia.qzc.util.ToastUtils;

/**
 * 不允许输入表情符号的输入框：输入（或粘贴）的内容含有表情时，恢复为输入前的文字并提示。
 * A TextWatcher is used rather than an InputFilter, because callers replace the filters with
 * setFilters(LengthFilter).
 */
public class ContainsEmojiEditText extends EditText {
	/** Text before the current change, restored when the change brings in an emoji. */
	private String beforeText;
	/** True while the text is being restored, so the restore itself is not checked. */
	private boolean resetText;

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!resetText) {
					// The whole text is saved, because only a full copy can undo an insert made in
					// the middle.
					beforeText = s.toString();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of inserted characters, so a pure deletion (count 0) is
				// never checked.
				if (resetText || count == 0) {
					return;
				}
				// Only the new characters s[start, start+count) are checked, so text set in the
				// super constructor, before init adds the watcher, is never inspected.
				if (containsEmoji(s.subSequence(start, start + count))) {
					resetText = true;
					// setText fires this watcher again synchronously; the flag set just before
					// stops that nested pass from checking or saving anything.
					setText(beforeText);
					// start is clamped to the restored length, so setSelection never gets an index
					// past the end.
					setSelection(Math.min(start, beforeText.length()));
					resetText = false;
					ToastUtils.showShort("不支持输入表情符号");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Emoji are the code points outside the Basic Multilingual Plane, the miscellaneous symbols and
	 * dingbats (U+2600-U+27BF), the arrows and shapes block U+2B00-U+2BFF, and the joiners that build
	 * emoji sequences (ZWJ U+200D, variation selector U+FE0F, keycap U+20E3).
	 */
	private static boolean containsEmoji(CharSequence text) {
		String str = text.toString();
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			// codePointAt joins a surrogate pair, so U+1F600 is seen as one value above 0xFFFF and
			// i then advances by 2.
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
					|| cp == 0x200D || cp == 0xFE0F || cp == 0x20E3) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
