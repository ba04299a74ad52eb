/*
 * One static check, disableNotification, that always returns false.
 */
package com.android.server.notification;

public class HwNotificationManagerService {
    protected static boolean disableNotification() {
        return false;
    }
}
