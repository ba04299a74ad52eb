package com.ixlalor.android.server.am;

import android.content.Context;

/** The hook surface of SmartBoostManager, as its host calls it. */
public interface ISmartBoost {
    void initEnv(Context context);

    void initOnlineConfig(Context context);

    boolean isIopPreloadEnabled();

    void notifyIOPrefetchStart(int pid, String pkgName, String codePath);

    void notifyMemPlus(String packageName, int uid, int pid);
}
