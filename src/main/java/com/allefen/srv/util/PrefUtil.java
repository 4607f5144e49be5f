/*
 * Wraps Android SharedPreferences for reading and writing single values and string sets, removing
 * keys and checking for them. Every method picks its store the same way: a null or empty fileName
 * means the app's default preferences, any other name a private file of that name, so a value is
 * only seen by reads that pass the same fileName. A null context or key makes writers do nothing
 * and readers return null, 0 or false. Reading a key through a getter of another type than it was
 * stored with throws ClassCastException.
 */
package com.allefen.srv.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PrefUtil {

    /**
     * A null value makes Editor.putString remove the key. apply updates the in-memory map at once
     * and writes the file in the background, so an immediate getString already sees the new value.
     */
    public static void putString(Context context, String key, String value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        if (fileName == null || fileName.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
        } else {
            context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    /**
     * TextUtils.isEmpty is the same null-or-empty test the other methods spell out, so both forms
     * route to the same file.
     */
    public static void putStringSet(Context context, String key, Set<String> value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(key, value).apply();
        } else {
            context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).edit().putStringSet(key, value).apply();
        }
    }

    /**
     * Null comes back for a null context or key and also for a key that was never stored.
     */
    public static String getString(Context context, String key, String fileName) {
        if (context == null || key == null) {
            return null;
        }
        if (fileName != null && !fileName.isEmpty()) {
            return context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).getString(key, null);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        }
    }

    /**
     * A missing key gives a fresh empty HashSet rather than null; null comes back only for a null
     * context or key.
     */
    public static Set<String> getStringSet(Context context, String key, String fileName) {
        if (context == null || key == null) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, new HashSet<String>());
        } else {
            return context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).getStringSet(key, new HashSet<String>());
        }
    }

    public static void putInt(Context context, String key, int value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        if (fileName != null && !fileName.isEmpty()) {
            context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).edit().putInt(key, value).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
        }
    }

    /**
     * A missing key, a null context and a null key all read as 0, so 0 can't tell an absent entry
     * from a stored zero; containsKey can.
     */
    public static int getInt(Context context, String key, String fileName) {
        if (context == null || key == null) {
            return 0;
        }
        if (fileName != null && !fileName.isEmpty()) {
            return context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).getInt(key, 0);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        }
    }

    public static void putLong(Context context, String key, long value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        if (fileName != null && !fileName.isEmpty()) {
            context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).edit().putLong(key, value).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
        }
    }

    /**
     * Delegates with 0 as the default for a missing key.
     */
    public static long getLong(Context context, String key, String fileName) {
        return getLong(context, key, fileName, 0);
    }

    /**
     * defaultValue applies only to a missing key; a null context or key returns 0 whatever
     * defaultValue is.
     */
    public static long getLong(Context context, String key, String fileName, long defaultValue) {
        if (context == null || key == null) {
            return 0;
        }
        if (fileName != null && !fileName.isEmpty()) {
            return context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).getLong(key, defaultValue);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
        }
    }

    public static void putBool(Context context, String key, boolean value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        if (fileName != null && !fileName.isEmpty()) {
            context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBool(Context context, String key, String fileName) {
        return getBool(context, key, fileName, false);
    }

    /**
     * defaultValue applies only to a missing key; a null context or key returns false whatever
     * defaultValue is.
     */
    public static boolean getBool(Context context, String key, String fileName, boolean defaultValue) {
        if (context == null || key == null) {
            return false;
        }
        if (fileName != null && !fileName.isEmpty()) {
            return context.getSharedPreferences(fileName, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        }
    }

    /**
     * These shorter overloads pass a null fileName, so they always use the default preferences.
     */
    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, null);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, null);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, value, null);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, null);
    }

    public static void putBool(Context context, String key, boolean value) {
        putBool(context, key, value, null);
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, null);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, null);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static boolean remove(Context context, String key) {
        return remove(context, key, null);
    }

    /**
     * Unlike the writers, removal uses commit, which writes on the calling thread and returns
     * whether it succeeded; a null context or key returns false without touching storage.
     */
    public static boolean remove(Context context, String key, String fileName) {
        if (context == null || key == null) {
            return false;
        }
        SharedPreferences preferences;
        if (fileName != null && !fileName.isEmpty()) {
            preferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.edit().remove(key).commit();
    }

    public static boolean containsKey(Context context, String key) {
        return containsKey(context, key, null);
    }

    /**
     * Resolves the file exactly as the getters do, so a check here matches what a getter with the
     * same fileName would read.
     */
    public static boolean containsKey(Context context, String key, String fileName) {
        if (context == null || key == null) {
            return false;
        }
        SharedPreferences preferences;
        if (fileName != null && !fileName.isEmpty()) {
            preferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.contains(key);
    }
}
