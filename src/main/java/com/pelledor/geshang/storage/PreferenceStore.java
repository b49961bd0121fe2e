/*
 * Static wrapper around the private "AppSettings" SharedPreferences. Every getter and setter opens
 * them lazily through ensurePrefs, so calling initPrefs is optional. Setters use apply, which
 * writes to disk asynchronously.
 */
package com.pelledor.geshang.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelledor.geshang.AppConfig;

public class PreferenceStore {

    /**
     * Only initPrefs sets this. ensurePrefs opens prefs without setting it, so false does not mean
     * prefs is null.
     */
    public static boolean ready;
    private static SharedPreferences prefs;

    public static void initPrefs() {
        if (!ready) {
            prefs = AppConfig.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            ready = true;
        }
    }

    public static void putInt(String key, int val) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putLong(String key, long val) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public static void putString(String key, String val) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putBoolean(String key, boolean val) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Getters return defaultValue when the key is absent.
     */
    public static int getInt(String key, int defaultValue) {
        ensurePrefs();
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        ensurePrefs();
        return prefs.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        ensurePrefs();
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        ensurePrefs();
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * 确保SharedPreference已经初始化
     */
    public static void ensurePrefs() {
        if (prefs == null)
            prefs = AppConfig.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }
}
