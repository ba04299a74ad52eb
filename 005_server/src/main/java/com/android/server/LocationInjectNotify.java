/*
 * Implements ILocationInjectNotify with methods that ignore the package name and keep nothing.
 */
package com.android.server;

public class LocationInjectNotify implements ILocationInjectNotify {
    public void addPackageToList(String packageName) {
    }

    public void deletePackageFromList(String packageName) {
    }
}
