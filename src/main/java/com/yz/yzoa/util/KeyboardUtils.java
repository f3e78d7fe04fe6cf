/*
 * Hides the soft keyboard using the window token of the given EditText, else the focused view,
 * else the activity's decor view. A null activity or a missing input manager makes it do nothing.
 */
package com.yz.yzoa.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyboardUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = editText != null ? editText : activity.getCurrentFocus();
        if (view == null) {
            // Any view attached to the window carries the same token, so the decor view serves
            // when nothing has focus.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
