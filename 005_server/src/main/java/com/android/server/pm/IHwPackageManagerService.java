/*
 * Hooks that the package manager calls to filter query results, adjust install results and first
 * install times, run a fast scan or install, and manage share apps.
 */
package com.android.server.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public interface IHwPackageManagerService {
    void filterApplicationInfo(List<ApplicationInfo> list);

    String[] filterGetPackagesForUid(String[] packageNames);

    void filterPackageInfo(List<PackageInfo> list);

    void filterProviderInfo(List<ProviderInfo> list);

    void filterResolveInfo(List<ResolveInfo> list);

    int getInstallationResult(String packageName, int retValue);

    void hookSystemPackageFirstInstallTime(ArrayList<PackageInfo> arrayList);

    void installFast(String path);

    /**
     * HwPackageManagerService answers this with a bit test for SCAN_FAST_COMMAND or
     * SCAN_FIRST_BOOT.
     */
    boolean isFirstBootOrUpdateOrScanFast(int scanFlags);

    boolean isPkgNameNeedHide(String packageName);

    void scanFast(String path);

    boolean installShareApp(String packageName);

    boolean uninstallShareApp(String packageName);

    boolean startShareApp(String packageName);

    boolean clearShareApp();
}
