/*
 * Adapts ISmartBoost onto one shared boost manager fetched when the adapter is constructed. Every
 * instance method forwards its arguments unchanged to that manager, while isIopPreloadEnabled
 * calls the manager's static check instead. No state or logic is added here.
 */
package com.ixlalor.android.server.am;

import android.content.Context;

import com.android.server.am.OnePlusSmartBoostManager;

public class SmartBoostManager implements ISmartBoost {
    private OnePlusSmartBoostManager mSmartBoost = OnePlusSmartBoostManager.getInstance();

    @Override
    public void initEnv(Context context) {
        mSmartBoost.initEnv(context);
    }

    @Override
    public void initOnlineConfig(Context context) {
        mSmartBoost.initOnlineConfig(context);
    }

    @Override
    public boolean isIopPreloadEnabled() {
        return OnePlusSmartBoostManager.isIopPreloadEnabled();
    }

    @Override
    public void notifyIOPrefetchStart(int pid, String pkgName, String codePath) {
        mSmartBoost.notifyIOPrefetchStart(pid, pkgName, codePath);
    }

    @Override
    public void notifyMemPlus(String packageName, int uid, int pid) {
        mSmartBoost.notifyMemPlus(packageName, uid, pid);
    }
}
