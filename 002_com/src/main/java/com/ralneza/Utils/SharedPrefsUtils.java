package com.ralneza.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Set;

/**
 * Every method works on the default shared preferences of the given context. Every write uses
 * commit, which blocks the calling thread until the change is written, and its success result is
 * dropped. A getter throws ClassCastException when the key holds a value of another type, rather
 * than returning the default.
 */
public final class SharedPrefsUtils {
    private SharedPrefsUtils() {
        /* Private Constructor */
    }

    /**
     * Check whether the key exists or not.
     *
     * @param context the application context.
     * @param key  the key to check.
     * */
    public static boolean containPreference(Context context, String key) {
        boolean isContain = false;

        // A null context is not checked here, so it fails inside PreferenceManager rather than
        // returning false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            isContain = prefs.contains(key);
        }

        return isContain;
    }

    /**
     * Get the boolean preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValue  the default value of this stored preference.
     *
     * @return the boolean preference value by the given key.
     * */
    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        boolean value = defValue;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            // The default is returned both when the key is absent and when prefs is null.
            value = prefs.getBoolean(key, defValue);
        }

        return value;
    }

    /**
     * Get the float preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValue  the default value of this stored preference.
     *
     * @return the float preference value by the given key.
     * */
    public static float getFloatPreference(Context context, String key, float defValue) {
        float value = defValue;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            value = prefs.getFloat(key, defValue);
        }

        return value;
    }

    /**
     * Get the integer preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValue  the default value of this stored preference.
     *
     * @return the integer preference value by the given key.
     * */
    public static int getIntegerPreference(Context context, String key, int defValue) {
        int value = defValue;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            value = prefs.getInt(key, defValue);
        }

        return value;
    }

    /**
     * Get the long preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValue  the default value of this stored preference.
     *
     * @return the long preference value by the given key.
     * */
    public static long getLongPreference(Context context, String key, long defValue) {
        long value = defValue;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            value = prefs.getLong(key, defValue);
        }

        return value;
    }

    /**
     * Get the string preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValue  the default value of this stored preference.
     *
     * @return the string preference value by the given key or null if key is null or empty.
     * */
    public static String getStringPreference(Context context, String key, String defValue) {
        String value = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null or empty key returns null, not defValue. Only the string getters treat the key
        // this way.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            value = prefs.getString(key, defValue);
        }

        return value;
    }

    /**
     * Get the string set preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param defValues  the default values of this stored preference.
     *
     * @return the string set preference value by the given key or null if key is null or empty.
     * */
    public static Set<String> getStringSetPreference(Context context, String key, Set<String> defValues) {
        Set<String> values = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null or empty key returns null, not defValues. SharedPreferences does not allow
        // changing the returned set, so copy it before editing.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            values = prefs.getStringSet(key, defValues);
        }

        return values;
    }

    /**
     * Remove stored preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * */
    public static void removePreference(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Removing an absent key still commits, and nothing changes.
            editor.remove(key);
            // commit rather than apply, so the removal is written before this method returns.
            editor.commit();
        }
    }

    /**
     * Store the boolean preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param value  the value to store according to the key.
     * */
    public static void setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Store the float preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param value  the value to store according to the key.
     * */
    public static void setFloatPreference(Context context, String key, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * Store the integer preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param value  the value to store according to the key.
     * */
    public static void setIntegerPreference(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Store the long preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param value  the value to store according to the key.
     * */
    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Store the string preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param value  the value to store according to the key.
     * */
    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null or empty key is ignored without any sign to the caller. A null value removes the
        // key instead of storing anything.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Store the string set preference by the given key.
     *
     * @param context the application context.
     * @param key  the key to check.
     * @param values  the value to store according to the key.
     * */
    public static void setStringSetPreference(Context context, String key, Set<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The same key rule applies as for strings, and a null set removes the key.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Changing the caller's set after this call is not a supported way to update the
            // stored value; store a new set instead.
            editor.putStringSet(key, values);
            editor.commit();
        }
    }
}
