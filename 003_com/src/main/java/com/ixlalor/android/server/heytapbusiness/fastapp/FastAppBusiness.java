/*
 * Keeps a key-to-setting map in which each add, removal, lookup and dump holds the map's own lock.
 * Subclasses read a key's replacement value through getValue. shouldRunBusiness is true only for a
 * non-null key whose setting has a non-null value.
 */
package com.ixlalor.android.server.heytapbusiness.fastapp;

import android.util.ArrayMap;

import com.ixlalor.android.server.heytapbusiness.IBusiness;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Settings that the instant platform registers for a fast-app business: each maps a key to the value
 * that replaces it, with the signature and packages it is limited to (null signature, no packages:
 * any).
 */
public abstract class FastAppBusiness implements IBusiness {
    private final String mName;
    private final ArrayMap<String, Setting> mSettings = new ArrayMap<>();

    private static final class Setting {
        final String value;
        final String signature;
        final String[] packages;

        Setting(String value, String signature, String[] packages) {
            this.value = value;
            this.signature = signature;
            this.packages = packages;
        }
    }

    protected FastAppBusiness(String name) {
        mName = name;
    }

    /**
     * Adding a key that is already present replaces its setting, so one key holds at most one
     * setting. The signature and packages array are stored as given; the array is not copied.
     */
    public void addSettings(String key, String value, String signature, String[] packages) {
        synchronized (mSettings) {
            mSettings.put(key, new Setting(value, signature, packages));
        }
    }

    public void removeSettings(String key, String value, String signature, String[] packages) {
        synchronized (mSettings) {
            Setting setting = mSettings.get(key);
            // A setting is removed only when the given value equals the stored one; signature and
            // packages are not compared. For example, with "b" stored, a removal with "a" leaves
            // the setting in place.
            if (setting != null && setting.value.equals(value)) {
                mSettings.remove(key);
            }
        }
    }

    public boolean shouldRunBusiness(String key) {
        // A setting stored with a null value counts as absent here, because getValue then also
        // returns null.
        return key != null && getValue(key) != null;
    }

    /** The value registered for key, or null. */
    protected String getValue(String key) {
        synchronized (mSettings) {
            Setting setting = mSettings.get(key);
            return setting == null ? null : setting.value;
        }
    }

    public void dump(PrintWriter pw) {
        synchronized (mSettings) {
            pw.println(mName + " settings: " + mSettings.size());
            for (int i = 0; i < mSettings.size(); i++) {
                Setting setting = mSettings.valueAt(i);
                pw.println("  " + mSettings.keyAt(i) + " -> " + setting.value + " signature="
                        + setting.signature + " packages=" + Arrays.toString(setting.packages));
            }
        }
    }
}
