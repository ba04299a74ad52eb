/*
 * Answers an app start-mode query with 0 for the package in INSTANT_LOCAL_SERVICE_PKG and -1 for
 * any other name, after init stores the context.
 */
package com.android.server;

import android.content.Context;
import android.os.Build;
import android.util.Slog;

public class OpInstantAppHelper implements IOPInstantAppService {
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG = "OPInstantLocalService->OpInstantAppHelper";
    private static final String INSTANT_LOCAL_SERVICE_PKG = "com.ixlalor.instant.local.service";
    private Context mContext;

    public void init(Context context) {
        if (DEBUG) {
            Slog.i(TAG, "init : where magic happens");
        }
        mContext = context;
    }

    /**
     * A null or unmatched name fails the equals check on the constant and yields -1.
     */
    public int getAppStartModeLocked(String pkg) {
        if (INSTANT_LOCAL_SERVICE_PKG.equals(pkg)) {
            if (DEBUG)
                Slog.d(TAG, "instant app is super wildcard : " + pkg);
            return 0;
        }
        return -1;
    }
}
