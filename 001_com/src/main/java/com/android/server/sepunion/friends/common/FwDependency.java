/*
 * Wraps per-user Context calls and constant lookups on Process and UserHandle in reflection, so
 * each one is found by name when it is called and failures are logged through LogFrs instead of
 * thrown. The launch, bind, register and send helpers report failure as false or null, the UID
 * getters as -1, and the handle getter as null. Whether the build counts as a development build is
 * worked out once when the class loads, then combined with the build type on each query.
 */
package com.android.server.sepunion.friends.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.UserHandle;

import com.android.server.sepunion.friends.util.LogFrs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FwDependency {
    private static final String TAG = "Fw";
    private static final String SHELL_UID = "SHELL_UID";
    private static final String SYSTEM_UID = "SYSTEM_UID";
    /**
     * Computed once during class initialization, so later changes to the ship property are not
     * seen.
     */
    private static final boolean PRODUCT_DEV = internalIsProductDev();

    private static boolean internalIsProductDev() {
        try {
            // Prefers the check on Debug when it exists; if it is absent or fails, the ship
            // property below decides.
            Method method = Debug.class.getMethod("semIsProductDev");
            if (method != null) {
                return (Boolean) method.invoke(null);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException t) {
            LogFrs.printThrowableStackTrace(t);
        }
        // An unset property defaults to "false", so a device without it counts as a development
        // build.
        return !"true".equals(SystemProperties.get("ro.product_ship", "false"));
    }

    /**
     * Returns true once invoke completes. Any Throwable, from the lookup or wrapped from the
     * called method, is logged and turns into false.
     */
    public static boolean startActivityAsUser(Context context, Intent intent, UserHandle user) {
        try {
            Method method = Context.class.getMethod("startActivityAsUser", Intent.class, UserHandle.class);
            if (method != null) {
                method.invoke(context, intent, user);
            }
            return true;
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        }
        LogFrs.w(TAG, "startActivityAsUser fail to invoke method");
        return false;
    }

    public static boolean bindServiceAsUser(Context context, Intent service,
                                            ServiceConnection conn, int flags, UserHandle user) {
        Method method = null;
        try {
            method = Context.class.getMethod(
                    "bindServiceAsUser",
                    Intent.class,
                    ServiceConnection.class,
                    int.class,
                    UserHandle.class);
            if (method != null) {
                // Passes on the bind result returned by the invoked method, so false can also mean
                // the bind was refused, not only that reflection failed.
                return (Boolean) method.invoke(context, service, conn, flags, user);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException t) {
            LogFrs.printThrowableStackTrace(t);
        }
        // The warning is logged only when the lookup itself failed. An exception from invoke
        // leaves method set, so in that case only the stack trace is printed.
        if (method == null) {
            LogFrs.w(TAG, "bindServiceAsUser fail to invoke method");
        }
        return false;
    }

    /**
     * Receive broadcasts for a particular user.
     *
     * @see android.content.Context#registerReceiverAsUser
     */
    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
                                                IntentFilter filter, String broadcastPermission, Handler scheduler) {
        Method method = null;
        try {
            method = Context.class.getMethod(
                    "registerReceiverAsUser",
                    BroadcastReceiver.class,
                    UserHandle.class,
                    IntentFilter.class,
                    String.class,
                    Handler.class);
            if (method != null) {
                return (Intent) method.invoke(context, receiver, user, filter,
                        broadcastPermission, scheduler);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException t) {
            LogFrs.printThrowableStackTrace(t);
        }
        // A null result is also what comes back after a reflection failure, so callers cannot tell
        // the two apart from the return value.
        if (method == null) {
            LogFrs.w(TAG, "registerReceiverAsUser fail to invoke method");
        }
        return null;
    }

    /**
     * Follows the same pattern as the activity launcher: true after a completed invoke, false with
     * a warning after any Throwable.
     */
    public static boolean sendBroadcastAsUser(Context context, Intent intent, UserHandle user, String receiverPermission) {
        try {
            Method method = Context.class.getMethod(
                    "sendBroadcastAsUser",
                    Intent.class,
                    UserHandle.class,
                    String.class);
            if (method != null) {
                method.invoke(context, intent, user, receiverPermission);
            }
            return true;
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        }
        LogFrs.w(TAG, "sendBroadcastAsUser fail to invoke method");
        return false;
    }


    /**
     * Reads a public static int of android.os.Process by name. If the field is missing or
     * unreadable, -1 is returned; for example getProcessField("SYSTEM_UID") gives -1 when that
     * field does not exist.
     */
    private static int getProcessField(String label) {
        int ret = -1;
        try {
            Field field = android.os.Process.class.getField(label);
            if (field != null) {
                ret = field.getInt(null);
            }
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        }
        return ret;
    }

    public static int getProcessSystemUid() {
        return getProcessField(SYSTEM_UID);
    }

    public static int getProcessShellUid() {
        return getProcessField(SHELL_UID);
    }

    /**
     * label names a public static field of UserHandle. The result is null, with a warning, if the
     * field is missing, unreadable or not a UserHandle.
     */
    public static UserHandle getUserHandle(String label) {
        UserHandle ret = null;
        try {
            Field field = UserHandle.class.getField(label);
            if (field != null) {
                ret = (UserHandle) field.get(null);
            }
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        }
        if (ret == null) {
            LogFrs.w(TAG, "getUserHandle return null");
        }
        return ret;
    }

    /**
     * True on an "eng" build whatever the cached flag says; on other builds it is the result of
     * the check made once at class load.
     */
    public static boolean isProductDev() {
        return "eng".equals(Build.TYPE) || PRODUCT_DEV;
    }

}
