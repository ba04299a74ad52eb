/*
 * Looks up resources of another installed package by name through PackageManager, falling back to
 * the caller's default only when that package cannot be found.
 */
package com.ralneza.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ResourceUtils {
    public static boolean getBoolean(final Context context, final String packageName,
                                     final String key, final boolean def){
        boolean result = def;

        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(key, "bool", packageName);

            // getIdentifier yields 0 when no bool has this name, and only NameNotFoundException is
            // caught here.
            result = res.getBoolean(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getStringResID(final Context context, final String packageName,
                                     final String key, final int def){
        int result = def;

        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // A missing key returns 0 from getIdentifier rather than def.
            result = res.getIdentifier(key, "string", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
}
