/*
 * Declares the calls the package manager host makes into the dex optimization manager. They cover
 * setup and online config, events for foreground switches, removals, finished dex work and user
 * start, plus an enable switch, shutdown and a state dump.
 */
package com.android.server.pm;

import java.io.PrintWriter;

/** The hook surface of OnePlusDexOptManager, as its host calls it. */
public interface IOnePlusDexOptManager {
    void initInstance(PackageManagerService mPms);
    void initOnlineConfig();
    void frontPackageChanged(String curPkg, int curUid, int curPid, String lastPkg, int lastUid, int lastPid);
    void packageRemoved(String packageName);
    void notifyPrimaryDexDone(String key);
    void notifyDexoptSecondaryDex(String packageName, String dexPath);
    void startUser(int mUserId, boolean usefocus);
    void setEnable(boolean setting);
    void shutdown();
    void dumpState(PrintWriter pw);
}
