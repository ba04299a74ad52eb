package com.android.server.notification;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The misc hooks: the notification hook never reports notifications as disabled. */
public class HwNotificationManagerServiceTest {
    @Test
    public void notificationsAreNeverDisabled() {
        assertFalse(HwNotificationManagerService.disableNotification());
    }
}
