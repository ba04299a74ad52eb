package com.android.server.notification;

import android.app.INotificationManager;
import android.app.Notification;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import java.util.List;

/** The app records' view of the notification service: whether a package holds notifications. */
public final class OpNotificationInjector {
    private OpNotificationInjector() {
    }

    /**
     * 1 when the app (pkg, uid) has an active notification (only foreground-service ones when
     * isCareFg), 0 when not, -1 when the notification service cannot tell.
     */
    public static int isPkgHoldNotification(String pkg, int uid, boolean isCareFg, boolean isPosted) {
        INotificationManager nm = INotificationManager.Stub.asInterface(ServiceManager.getService("notification"));
        if (nm == null) {
            return -1;
        }
        try {
            List<StatusBarNotification> active =
                    nm.getAppActiveNotifications(pkg, UserHandle.getUserId(uid)).getList();
            for (StatusBarNotification sbn : active) {
                if (sbn.getUid() == uid && (!isCareFg
                        || (sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0)) {
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
