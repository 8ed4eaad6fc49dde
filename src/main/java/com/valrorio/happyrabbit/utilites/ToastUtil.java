/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.valrorio.happyrabbit.utilites;

import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String text) {
        Toast.makeText(UIUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
