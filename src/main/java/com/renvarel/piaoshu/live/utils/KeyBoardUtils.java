/*
 * Shows or hides the soft keyboard for a view, getting InputMethodManager from the application
 * context so no activity is needed. Hiding goes through the view's window token with no flags, and
 * showing passes SHOW_FORCED.
 */
package com.renvarel.piaoshu.live.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvarel.piaoshu.PiaoshuApplication;

public class KeyBoardUtils {
    public static void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) PiaoshuApplication.getInstance().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) PiaoshuApplication.getInstance().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
