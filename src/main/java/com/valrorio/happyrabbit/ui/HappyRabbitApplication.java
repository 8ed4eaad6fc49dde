/*
 * Stores the application context in a static field when the process starts; it is null before
 * onCreate runs.
 */
package com.valrorio.happyrabbit.ui;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for UIUtil.
 */
public class HappyRabbitApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
