/*
 * Key-value persistence over one private SharedPreferences file. Reads return the given default,
 * or "" for strings, and writes return before the disk write finishes.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One fixed, named preferences file, so an Activity and the Application context read and write
 * the same values.
 */
public final class SPUtil {
    private static final String NAME = "kg_sdk_tools_sp";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE makes the file accessible only to the app's own user id.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(Context context, String key) {
        // A missing key reads as "" rather than null.
        return getStr(context, key, "");
    }

    public static String getStr(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putStr(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after sees the value, but a process kill before the write can lose it.
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static boolean getBool(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBool(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
