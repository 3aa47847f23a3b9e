// Stand-in for com.google.firebase.crashlytics.internal.common.CommonUtils (Firebase Crashlytics): only hideKeyboard.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static void hideKeyboard(Context context, View view) {
        // Unlike Crashlytics, null arguments return silently.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
