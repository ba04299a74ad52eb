package start;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * What the host does for the system server's notifications (tests name these in @Config(shadows)): Robolectric
 * keeps notifications and pending intents of the app, not those the system server makes for a user.
 */
public final class HostNotifications {
    private HostNotifications() {
    }

    /** The host's notification service as the system server posts to it for a user: kept with Robolectric's. */
    @Implements(NotificationManager.class)
    public static class Notifications extends ShadowNotificationManager {
        @Implementation
        protected void notifyAsUser(String tag, int id, Notification notification, UserHandle user) {
            notify(tag, id, notification);
        }

        @Implementation
        protected void cancelAsUser(String tag, int id, UserHandle user) {
            cancel(tag, id);
        }
    }

    /**
     * The host's pending intents as the system server makes them for a user: Android's own check of the flags,
     * then Robolectric's pending intent, the user aside.
     */
    @Implements(PendingIntent.class)
    public static class PendingIntents extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
                Bundle options, UserHandle user) throws ReflectiveOperationException {
            Method check = PendingIntent.class.getDeclaredMethod("checkPendingIntent", int.class, Intent.class,
                    Context.class, boolean.class);
            check.setAccessible(true);
            try {
                check.invoke(null, flags, intent, context, false);
            } catch (InvocationTargetException e) {
                throw (RuntimeException) e.getCause();
            }
            return getActivity(context, requestCode, intent, flags, options);
        }
    }
}
