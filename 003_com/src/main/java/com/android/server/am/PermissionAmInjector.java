package com.android.server.am;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/**
 * Counts the permission requests that a process has open (the permission control service reports
 * each start and end for its caller). While a process has one open, the background freezer leaves its
 * uid alone; when the last one ends, the freezer is told (permRequestDecEvent).
 */
public final class PermissionAmInjector {
    private PermissionAmInjector() {
    }

    public static void isRequestPermission(boolean isRequest) {
        IBinder service = ServiceManager.getService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManagerService)) {
            return;
        }
        ActivityManagerService ams = (ActivityManagerService) service;
        ProcessRecord app;
        synchronized (ams.mPidsSelfLocked) {
            app = ams.mPidsSelfLocked.get(Binder.getCallingPid());
        }
        if (app == null) {
            return;
        }
        ProcessRecordExt ext = ProcessRecordExt.of(app);
        if (isRequest) {
            ext.permRequestCount++;
        } else if (ext.permRequestCount > 0 && --ext.permRequestCount == 0) {
            IOpBGFrozen frozen = (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
            if (frozen != null) {
                frozen.permRequestDecEvent(app.uid);
            }
        }
    }
}
