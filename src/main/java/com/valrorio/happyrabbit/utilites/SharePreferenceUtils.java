package com.valrorio.happyrabbit.utilites;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in the named preference file, typed by the value (or default) given.
 */
public class SharePreferenceUtils {

    private SharePreferenceUtils() {
    }

    public static void put(String fileName, Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object get(String fileName, Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * Forgets the saved user, so the next start asks to log in again.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(CommonUtils.USER_INFO_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
