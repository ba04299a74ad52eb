package com.android.server.am;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

import start.HostServices;
import sun.misc.Unsafe;

/** The activity manager's objects as 003_com's am/wm hooks get them from the host. */
public final class AmHosts003 {
    private AmHosts003() {
    }

    /** The host's activity manager, with its activity task manager. */
    public static ActivityManagerService ams(Context context) throws ReflectiveOperationException {
        ActivityManagerService ams = HostServices.ams(context);
        set(ams.mActivityTaskManager, "mSysUiServiceComponent", new ComponentName("com.android.systemui", "S"));
        return ams;
    }

    /** A running process of package pkg as uid, at oom adj adj (its process state records only). */
    public static ProcessRecord process(ActivityManagerService ams, String pkg, int uid, int pid, int adj)
            throws ReflectiveOperationException {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.processName = pkg;
        info.uid = uid;
        ProcessRecord app = (ProcessRecord) unsafe().allocateInstance(ProcessRecord.class);
        set(app, "mService", ams);
        set(app, "info", info);
        set(app, "uid", uid);
        set(app, "processName", pkg);
        set(app, "mPid", pid);
        ProcessStateRecord state = (ProcessStateRecord) unsafe().allocateInstance(ProcessStateRecord.class);
        set(state, "mCurAdj", adj);
        set(state, "mSetAdj", adj);
        set(app, "mState", state);
        set(app, "mProviders", new ProcessProviderRecord(app));
        set(app, "mServices", new ProcessServiceRecord(app));
        set(app, "mErrorState", new ProcessErrorStateRecord(app));
        Object wpc = unsafe().allocateInstance(com.android.server.wm.WindowProcessController.class);
        set(wpc, "mAtm", HostServices.atm(ams.mContext));
        set(app, "mWindowProcessController", wpc);
        return app;
    }

    public static Unsafe unsafe() throws ReflectiveOperationException {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }

    /** Sets a static field, e.g. drops a singleton that an earlier test's boot made. */
    public static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Writes a device file under program.root. */
    public static java.io.File deviceFile(String path, String text) throws java.io.IOException {
        java.io.File f = new java.io.File(System.getProperty("program.root", "") + path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.writeString(f.toPath(), text);
        return f;
    }

    /** Sets a (final or private) field of an object. */
    public static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Class<?> c = target.getClass();
        Field f = null;
        while (f == null) {
            try {
                f = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
        Unsafe u = unsafe();
        long off = u.objectFieldOffset(f);
        if (f.getType() == int.class) {
            u.putInt(target, off, (Integer) value);
        } else if (f.getType() == boolean.class) {
            u.putBoolean(target, off, (Boolean) value);
        } else {
            u.putObject(target, off, value);
        }
    }
}
