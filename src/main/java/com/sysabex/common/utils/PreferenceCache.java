/*
 * Stores simple settings in one app-private SharedPreferences file through a lazily created
 * singleton. Each accessor opens the file from the Context it is given, so callers need no setup
 * beyond getInstance. Writes use commit, which finishes synchronously and returns whether the
 * write succeeded. Every method is synchronized on the single instance, so calls through it run
 * one at a time. Getters return fixed defaults for absent keys, "" for strings, false for booleans
 * and 0 for numbers, so hasValue is the way to tell a missing key from a stored default.
 */
package com.sysabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for work with application settings and user data. Works with different data types.
 *
 */
public class PreferenceCache {

    /**
     * Boolean value to maintain authorization in the Hub
     */
    public static final String IS_HUB_AUTHORIZED = "is_hub_authorized";

    /**
     * Boolean setting if video was enabled for testing or not
     */
    public static final String IS_VIDEO_ENABLED = "is_video_enabled";

    /**
     * Last server time string
     */
    public static final String LAST_SERVER_TIME = "last_srever_time";

    /**
     * Time offset between server and user device time
     */
    public static final String TIME_OFFSET = "time_offset";

    /**
     * Last location on screen
     */
    public static final String LOCATION_ON_SCREEN_X = "LOCATION_ON_SCREEN_X";
    /**
     * Paired with LOCATION_ON_SCREEN_X to hold the two coordinates of one point.
     */
    public static final String LOCATION_ON_SCREEN_Y = "LOCATION_ON_SCREEN_Y";

    /**
     * Last user ID
     */
    public static final String USER_ID = "user_id";

    /**
     * Boolean value if camera was showing
     */
    public static final String CAMERA_WAS_SHOWING = "camera_was_showing";

    /**
     * Sdk version string
     */
    public static final String SDK_VERSION = "sdk_version";

    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static PreferenceCache _instance = null;
    /**
     * Name of the one preferences file behind every key, so changing it hides all values stored
     * before.
     */
    private static final String _filePath = "comubertesterscommon";

    private PreferenceCache() {
    }

    public static PreferenceCache getInstance() {
        // Singleton pattern
        if (_instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (PreferenceCache.class) {
                if (_instance == null) {
                    _instance = new PreferenceCache();
                }
            }
        }
        return _instance;
    }

    public synchronized boolean hasValue(Context context, String key) {
        // MODE_PRIVATE limits the file to this application.
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        return sharedPref.contains(key);
    }

    public synchronized boolean removeValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        // Removing is applied only when commit runs, and the returned flag reports whether it was
        // written.
        return editor.commit();
    }

    public synchronized boolean putString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public synchronized String getString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        // An absent key gives "", not null, so callers can test the result with TextUtils.isEmpty.
        return sharedPref.getString(key, "");
    }

    public synchronized boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public synchronized boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        // An absent key reads as false, the same as a stored false.
        return sharedPref.getBoolean(key, false);
    }

    public synchronized boolean putInt(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public synchronized int getInt(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        // An absent key reads as 0, so call hasValue when 0 is a meaningful stored value.
        return sharedPref.getInt(key, 0);
    }

    public synchronized boolean putLong(Context context, String key, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public synchronized long getLong(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(_filePath, Context.MODE_PRIVATE);
        // An absent key reads as 0, the same rule as getInt.
        return sharedPref.getLong(key, 0);
    }
}
