/*
 * Registers itself with ServiceManager under "hypnus" when publish is called; clients can find it
 * only after that. Each of its four binder calls forwards its arguments unchanged to the
 * HypnusDaemonUtil singleton and returns that result.
 */
package com.ixlalor.server.hypnus;

import android.content.Context;
import android.os.ServiceManager;

import com.android.internal.app.IHypnusService;

/** Binder service "hypnus": the system server's front of the horae performance daemon. */
public class HypnusService extends IHypnusService.Stub {
    private final Context mContext;

    public HypnusService(Context context) {
        mContext = context;
    }

    public void publish() {
        ServiceManager.addService("hypnus", this);
    }

    @Override
    public void hypnusSetPackage(int uid, String packageName) {
        HypnusDaemonUtil.getInstance().hypnusSetPackage(uid, packageName);
    }

    @Override
    public void hypnusSetScene(String packageName, String activityName, int type, int pid) {
        HypnusDaemonUtil.getInstance().hypnusSetScene(packageName, activityName, type, pid);
    }

    @Override
    public void hypnusScreenStatus(int status) {
        HypnusDaemonUtil.getInstance().hypnusScreenStatus(status);
    }

    @Override
    public boolean isHypnusOK() {
        // The answer is whatever HypnusDaemonUtil reports; this class adds no check of its own.
        return HypnusDaemonUtil.getInstance().isHypnusOK();
    }
}
