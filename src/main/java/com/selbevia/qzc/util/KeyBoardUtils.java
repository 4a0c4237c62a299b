/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The class holds no
 * state beyond its lazily created singleton, so each call stands alone and only needs a context
 * that can supply the input method service.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    private static KeyBoardUtils keyBoardUtil;

    public static KeyBoardUtils getInstance() {
        if (keyBoardUtil == null) {
            keyBoardUtil = new KeyBoardUtils();
        }
        return keyBoardUtil;
    }

    public void openKeybord(EditText mEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for mEditText, then also toggles the input method with the
        // SHOW_FORCED flag.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void closeKeybord(EditText mEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 puts no condition on hiding, and it uses the EditText's window token.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void closeKeybord(Activity context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入方法框架
        // Does nothing when the input method manager is inactive or no view has focus, which also
        // avoids calling getWindowToken on null.
        if (inputMethodManager.isActive() && context.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
