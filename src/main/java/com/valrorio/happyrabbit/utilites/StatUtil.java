package com.valrorio.happyrabbit.utilites;

import android.util.Log;

/**
 * Records who is signed in; the project carries no analytics service, so the record is the log.
 */
public class StatUtil {
    private static final String TAG = "StatUtil";

    private StatUtil() {
    }

    public static void onSignIn(String account) {
        Log.i(TAG, "sign in: " + account);
    }

    public static void onSignOut() {
        Log.i(TAG, "sign out");
    }
}
