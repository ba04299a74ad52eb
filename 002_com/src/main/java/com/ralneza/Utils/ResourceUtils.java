/*
 * Reads resources out of another installed package by name. A package that cannot be resolved, or
 * a key with no matching resource, yields the caller's default.
 */
package com.ralneza.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ResourceUtils {
    /**
     * def applies when packageName cannot be resolved or the key is not found.
     */
    public static boolean getBoolean(final Context context, final String packageName,
                                     final String key, final boolean def){
        boolean result = def;

        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier returns 0 when no resource of that name and type exists, which keeps
            // def.
            int id = res.getIdentifier(key, "bool", packageName);

            if (id != 0) {
                result = res.getBoolean(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * def is returned when packageName cannot be resolved or the key is not found.
     */
    public static int getStringResID(final Context context, final String packageName,
                                     final String key, final int def){
        int result = def;

        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(key, "string", packageName);
            if (id != 0) {
                result = id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
}
