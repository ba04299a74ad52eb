package com.android.server.wm;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.IApplicationToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

/** The host's window-manager objects as the OEM multi-window code gets them (Android 15's classes, made by the host). */
public final class WmHostsMw {
    private WmHostsMw() {
    }

    /**
     * The context of a device whose framework has the OEM side-screen dimens (divider inset 24 px, divider half
     * size 12 px, outline 3 px); Android 15's framework lacks them.
     */
    public static Context oemDevice(Context base) {
        return new android.content.res.OemFrameworkResources.Device(base, 17105751, 24, 17105753, 12, 17105754, 3);
    }

    /** The display's base size, as the display manager reports it. */
    public static void baseDisplaySize(WindowManagerService wms, int width, int height) throws ReflectiveOperationException {
        DisplayContent dc = wms.getDefaultDisplayContentLocked();
        set(dc, "mBaseDisplayWidth", width);
        set(dc, "mBaseDisplayHeight", height);
    }

    /** The tasks made here, held as their display would hold them (those of an earlier display let go). */
    private static final List<Task> TASKS = new ArrayList<>();

    /** A task of the window manager on the display, in a windowing mode with its bounds. */
    public static Task task(int taskId, int windowingMode, Rect bounds, DisplayContent dc) throws ReflectiveOperationException {
        Task task = (Task) unsafe().allocateInstance(Task.class);
        TASKS.removeIf(held -> held.mDisplayContent != dc);
        TASKS.add(task);
        Configuration config = new Configuration();
        config.windowConfiguration.setWindowingMode(windowingMode);
        config.windowConfiguration.setBounds(bounds);
        set(task, "mTaskId", taskId);
        set(task, "mFullConfiguration", config);
        set(task, "mReturnBounds", new Rect());
        set(task, "mDisplayContent", dc);
        set(task, "mChildren", new WindowList<WindowContainer>());
        return task;
    }

    /** A window on the display (a side-screen menu or divider that a drag starts on). */
    public static WindowState window(DisplayContent dc) throws ReflectiveOperationException {
        WindowState window = (WindowState) unsafe().allocateInstance(WindowState.class);
        set(window, "mDisplayContent", dc);
        return window;
    }

    /** An activity of the task; gives its token, as the app and the window policy hold it. */
    public static IBinder activity(Task task) throws ReflectiveOperationException {
        ActivityRecord r = (ActivityRecord) unsafe().allocateInstance(ActivityRecord.class);
        Constructor<?> c = Class.forName(ActivityRecord.class.getName() + "$Token").getDeclaredConstructor();
        c.setAccessible(true);
        IBinder token = (IBinder) c.newInstance();
        set(token, "mActivityRef", new WeakReference<>(r));
        set(r, "token", token);
        set(r, "task", task);
        task.mChildren.add(r); // the task holds its activities; the token only refers to it
        return token;
    }

    /** The app token of the activity, as a window of it carries it (Android 9's IApplicationToken). */
    public static IApplicationToken appToken(IBinder token) {
        return new IApplicationToken() {
            @Override
            public String getName() {
                return "app";
            }

            @Override
            public IBinder asBinder() {
                return token;
            }
        };
    }

    static Unsafe unsafe() throws ReflectiveOperationException {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }

    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
