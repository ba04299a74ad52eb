/*
 * Implements IHwPackageManagerService, and the only answer computed from input is
 * isFirstBootOrUpdateOrScanFast, a bit test on scan flags. The filter methods leave their lists
 * untouched, and filterGetPackagesForUid and getInstallationResult hand their input back. The
 * share app calls and the hide check answer false, and scanFast, installFast and the constructor
 * do nothing.
 */
package com.android.server.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class HwPackageManagerService implements IHwPackageManagerService {
    /**
     * Bit 20, that is 1 << 20 or 0x100000.
     */
    static final int SCAN_FAST_COMMAND = 1048576;
    /**
     * Bit 19, that is 1 << 19 or 0x80000, so it does not overlap SCAN_FAST_COMMAND.
     */
    static final int SCAN_FIRST_BOOT = 524288;

    public HwPackageManagerService(PackageManagerService pms, IPackageManagerServiceInner pmsInner) {
    }

    public void scanFast(String pkgName) {
    }

    public void installFast(String apkPath) {
    }

    /**
     * True when scanFlags holds SCAN_FAST_COMMAND or SCAN_FIRST_BOOT.
     */
    public boolean isFirstBootOrUpdateOrScanFast(int scanFlags) {
        // For example, scanFlags 0x80001 masked with 0x180000 leaves 0x80000, which is nonzero, so
        // the result is true; scanFlags 0x1 leaves 0, so the result is false.
        return (scanFlags & (SCAN_FAST_COMMAND | SCAN_FIRST_BOOT)) != 0;
    }

    public void hookSystemPackageFirstInstallTime(ArrayList<PackageInfo> packageInfoList) {
    }

    /**
     * Returns retValue for every package name.
     */
    public int getInstallationResult(String packageName, int retValue) {
        return retValue;
    }

    public void filterPackageInfo(List<PackageInfo> returnList) {
    }

    public boolean isPkgNameNeedHide(String pkgName) {
        return false;
    }

    public void filterProviderInfo(List<ProviderInfo> returnList) {
    }

    /**
     * The same array is handed back, so a null input yields null.
     */
    public String[] filterGetPackagesForUid(String[] packageNames) {
        return packageNames;
    }

    public void filterResolveInfo(List<ResolveInfo> returnList) {
    }

    public void filterApplicationInfo(List<ApplicationInfo> returnList) {
    }

    public boolean installShareApp(String sourcePath) {
        return false;
    }

    public boolean uninstallShareApp(String namePrefix) {
        return false;
    }

    public boolean startShareApp(String packageName) {
        return false;
    }

    public boolean clearShareApp() {
        return false;
    }
}
