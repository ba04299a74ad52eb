/*
 * Reaches Context, Process and UserHandle members through reflection, so callers can bind
 * services, register receivers, send broadcasts, start activities and read user handles or process
 * UIDs for another user without linking against those members directly. Each wrapper looks the
 * member up by name on every call, catches failures, prints the stack trace and returns a fallback
 * (false, null or -1) instead of throwing. The development-build flag is worked out once when the
 * class loads and combined with the build type by isProductDev.
 */
package com.samsung.android.friends.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;

import com.samsung.android.friends.util.LogFrs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("all")
public class FwDependency {
    /**
     * Computed once at class load, so a later change to the underlying property is not seen.
     */
    private static final boolean PRODUCT_DEV = internalIsProductDev();
    private static final String SHELL_UID = "SHELL_UID";
    private static final String SYSTEM_UID = "SYSTEM_UID";
    private static final String TAG = "Fw";

    /**
     * Returns whatever the platform call returns; any lookup or invocation failure yields false.
     */
    public static boolean bindServiceAsUser(Context context, Intent intent, ServiceConnection conn, int flags, UserHandle user) {
        Method method = null;
        try {
            method = android.content.Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, UserHandle.class);
            if (method != null) {
                return (boolean) method.invoke(context, intent, conn, flags, user);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogFrs.printThrowableStackTrace(e);
        }
        // method is still null only when getMethod threw, so this warning separates a missing
        // method from an exception raised by the invoked call itself.
        if (method == null) {
            LogFrs.w(TAG, "bindServiceAsUser fail to invoke method");
        }
        return false;
    }

    /**
     * Reads a public static int field of android.os.Process by name; an absent or unreadable field
     * gives -1, so callers must treat -1 as unknown.
     */
    private static int getProcessField(String field) {
        int ret = -1;
        try {
            Field f = android.os.Process.class.getField(field);
            if (f != null) {
                ret = f.getInt(null);
            }
        } catch (Throwable e) {
            LogFrs.printThrowableStackTrace(e);
        }
        return ret;
    }

    public static int getProcessShellUid() {
        return getProcessField(SHELL_UID);
    }

    public static int getProcessSystemUid() {
        return getProcessField(SYSTEM_UID);
    }

    /**
     * An unknown or unreadable field name returns null after a warning, so callers must check for
     * null.
     */
    public static UserHandle getUserHandle(String field) {
        UserHandle ret = null;
        try {
            Field f = UserHandle.class.getField(field);
            if (f != null) {
                ret = (UserHandle) f.get(null);
            }
        } catch (Throwable e) {
            LogFrs.printThrowableStackTrace(e);
        }
        if (null == ret) {
            LogFrs.w(TAG, "getUserHandle return null");
        }
        return ret;
    }

    /**
     * Tries Debug.semIsProductDev first; when it cannot be found or invoked, treats the device as
     * a development build unless ro.product_ship is exactly "true". Example: an unset property
     * reads as the default "false", so the result is true.
     */
    private static boolean internalIsProductDev() {
        Method semIsProductDev = null;
        try {
            semIsProductDev = android.os.Debug.class.getMethod("semIsProductDev");
            if (semIsProductDev != null) {
                return (Boolean) semIsProductDev.invoke(null);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogFrs.printThrowableStackTrace(e);
        }
        // Fall back to the ship property when the Debug API is unavailable
        return !"true".equals(android.os.SystemProperties.get("ro.product_ship", "false"));
    }

    public static boolean isProductDev() {
        // An eng build type counts as development regardless of the computed flag.
        return "eng".equals(Build.TYPE) || PRODUCT_DEV;
    }

    /**
     * Returns null both on failure and when the platform call itself returns null, so a null
     * result alone does not signal an error.
     */
    public static Intent registerReceiverAsUser(Context context
            , BroadcastReceiver receiver
            , UserHandle user
            , IntentFilter filter
            , String broadcastPermission
            , Handler scheduler) {
        Method method = null;
        try {
            method = android.content.Context.class.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class);
            if (method != null) {
                return (Intent) method.invoke(context, receiver, user, filter, broadcastPermission, scheduler);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogFrs.printThrowableStackTrace(e);
        }
        if (method == null) {
            LogFrs.w(TAG, "registerReceiverAsUser fail to invoke method");
        }
        return null;
    }

    /**
     * Reports true once the call returns without throwing; any Throwable, including one raised by
     * the broadcast itself, makes it return false.
     */
    public static boolean sendBroadcastAsUser(Context context, Intent intent, UserHandle user, String receiverPermission) {
        try {
            Method method = android.content.Context.class.getMethod("sendBroadcastAsUser", Intent.class, UserHandle.class, String.class);
            if (method != null) {
                 method.invoke(context, intent, user, receiverPermission);
            }
            return true;
        } catch (Throwable e) {
            LogFrs.printThrowableStackTrace(e);
        }
        LogFrs.w(TAG, "startActivityAsUser fail to invoke method");
        return false;
    }

    /**
     * True after a completed invoke, false after any Throwable from either the lookup or the
     * started call.
     */
    public static boolean startActivityAsUser(Context context, Intent intent, UserHandle user) {
        try {
            Method method = android.content.Context.class.getMethod("startActivityAsUser", Intent.class, UserHandle.class);
            if (method != null) {
                method.invoke(context, intent, user);
            }
            return true;
        } catch (Throwable e) {
            LogFrs.printThrowableStackTrace(e);
        }
        LogFrs.w(TAG, "startActivityAsUser fail to invoke method");
        return false;
    }
}
