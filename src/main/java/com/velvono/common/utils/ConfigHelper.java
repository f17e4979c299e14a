/*
 * Keeps the app's settings in the private "config" SharedPreferences file behind one shared
 * instance tied to the application context. String settings go through a single long-lived editor:
 * saveKey only stages a value, and nothing reaches the file until commit, so callers pair them as
 * UpdateMgr does. The full-screen flag bypasses that editor and is written at once.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. saveKey collects changes that commit
 * writes.
 */
public class ConfigHelper {
    private static final String KEY_FULL_SCREEN = "full_screen";
    private static ConfigHelper _instance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * One editor for the instance's lifetime, so values staged by saveKey pile up across calls
     * until commit writes them together.
     */
    private final SharedPreferences.Editor mEditor;

    private ConfigHelper(Context ctx) {
        mContext = ctx;
        mPrefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public static synchronized ConfigHelper GetInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        // A new instance is made only when the application context differs from the held one, and
        // values staged on the old editor but not committed are then dropped.
        if (_instance == null || _instance.mContext != app) {
            _instance = new ConfigHelper(app);
        }
        return _instance;
    }

    /** "" when the key is unset. */
    public String loadKey(String key) {
        return loadKey(key, "");
    }

    public String loadKey(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void saveKey(String key, String value) {
        mEditor.putString(key, value);
    }

    public void commit() {
        mEditor.commit();
    }

    public boolean isFullScreen() {
        return mPrefs.getBoolean(KEY_FULL_SCREEN, false);
    }

    public void setFullScreen(boolean fullScreen) {
        // A separate editor committed at once; it doesn't write values still staged on mEditor.
        mPrefs.edit().putBoolean(KEY_FULL_SCREEN, fullScreen).commit();
    }

    /** This build sells no VIP status, so nothing makes it true. */
    public static boolean isVIP(Context ctx) {
        return false;
    }
}
