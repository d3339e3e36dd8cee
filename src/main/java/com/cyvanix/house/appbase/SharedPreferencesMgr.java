/*
 * Static string and boolean accessors over one private preferences file, named by AppConfig and
 * reached through the application instance.
 */
package com.cyvanix.house.appbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvanix.house.app.MyApplication;

import unnamed.AppConfig;

public class SharedPreferencesMgr {

    /**
     * Looks the file up on every call, so MyApplication.onCreate must have run first.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(AppConfig.prefsFileName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
