/*
 * Add and delete calls that each take a package name for a list.
 */
package com.android.server;

public interface ILocationInjectNotify {
    void addPackageToList(String packageName);

    void deletePackageFromList(String packageName);
}
