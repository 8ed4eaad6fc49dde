/*
 * Gives helpers the application-wide context from HappyRabbitApplication, so they need no context
 * argument.
 */
package com.valrorio.happyrabbit.utilites;

import android.content.Context;

import com.valrorio.happyrabbit.ui.HappyRabbitApplication;

public class UIUtil {

    private UIUtil() {
    }

    /**
     * The application context.
     */
    public static Context getContext() {
        return HappyRabbitApplication.getContext();
    }
}
