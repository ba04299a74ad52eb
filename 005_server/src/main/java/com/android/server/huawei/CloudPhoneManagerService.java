/*
 * A SystemService that also acts as a Watchdog monitor. Its constructor only passes the context up
 * to SystemService, and setActivityManager, onStart and onBootPhase do nothing.
 */
package com.android.server.huawei;

import android.content.Context;

import com.android.server.SystemService;
import com.android.server.Watchdog;
import com.android.server.am.ActivityManagerService;

public class CloudPhoneManagerService extends SystemService implements Watchdog.Monitor {
    public CloudPhoneManagerService(Context context) {
        super(context);
    }

    public void setActivityManager(ActivityManagerService ams) {
    }

    public void onStart() {
    }

    public void onBootPhase(int phase) {
    }

    /**
     * Returns at once and takes no lock, so Watchdog checks of this service never wait here.
     */
    public void monitor() {
    }
}
