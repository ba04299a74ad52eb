/*
 * Builds the host side that a treadmill-core test needs. It installs a replacement layout inflater
 * that returns minimal view trees for two framework layout ids. It sets a running-process list
 * with one app process plus any named apps in the foreground. It creates the two app services
 * through Robolectric and registers them so that binding by class name returns their own binders.
 * The core is booted in between, and static helpers let tests read the core's private fields by
 * reflection and run the main looper until a condition holds.
 */
package com.android.server.ivvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import start.Part004;
import start.Start;

/**
 * The host's part around the treadmill core: the treadmill app (and other apps) on top, the two app services
 * the core binds once boot completes created and handed over as Android would (Robolectric binds with no
 * service), and the OEM framework layouts 17367065/17367066 the overlays inflate.
 */
final class IvviHost {
    /**
     * These are kept so tests can reach the same service instances whose binders the core
     * receives.
     */
    final IvviBluetoothService bluetooth;
    final IvviCoreSnRegService snReg;

    IvviHost(Application app, String... othersOnTop) {
        // This comes first so any inflation during boot already goes through the replacement
        // inflater.
        oemFramework(app);
        ActivityManager.RunningAppProcessInfo treadmill = new ActivityManager.RunningAppProcessInfo(
                "com.yuedong.apps.treadmill", 1234, new String[] {"com.yuedong.apps.treadmill"});
        // The first process keeps the default importance, and only the extra names are marked
        // foreground and top.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                Stream.concat(Stream.of(treadmill), Stream.of(othersOnTop).map(IvviHost::onTop)).toList());
        bluetooth = Robolectric.buildService(IvviBluetoothService.class).create().get();
        snReg = Robolectric.buildService(IvviCoreSnRegService.class).create().get();
        // Boot runs before the bindings are registered, and the looper idle at the end then runs
        // what boot queued with the bindings in place.
        Start.boot(app, new Part004());
        for (android.app.Service service : new android.app.Service[] {bluetooth, snReg}) {
            // The intent is explicit and names the component by class, so a bind that names the
            // same component resolves to the binder from onBind.
            Intent intent = new Intent().setClassName(app, service.getClass().getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each extra app gets pid 99, foreground importance and the top process state, and that state
     * is what marks it as on top.
     */
    private static ActivityManager.RunningAppProcessInfo onTop(String app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app, 99, new String[] {app});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.processState = ActivityManager.PROCESS_STATE_TOP;
        return process;
    }

    /**
     * This reads a field declared on IvviCoreManagerService itself, not an inherited one, and a
     * wrong name throws NoSuchFieldException.
     */
    static Object get(Object core, String name) throws Exception {
        java.lang.reflect.Field field = IvviCoreManagerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(core);
    }

    /** Runs the main looper until done holds (at most 5 s), then checks it. */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that is already true costs no looper
        // run, and 250 rounds with a 20 ms sleep give the 5 s limit.
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is evaluated one last time so that a timeout fails here on the final
        // state.
        org.junit.Assert.assertTrue(done.call());
    }

    /** The OEM framework's layouts the views inflate by number, in their plainest form: the views the code looks up. */
    static void oemFramework(Application app) {
        // This replaces the inflater on the base context, so LayoutInflater.from for this app
        // returns the wrapper, and the wrapped inflater is taken before the swap happens.
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService(Context.LAYOUT_INFLATER_SERVICE,
                new OemLayouts(LayoutInflater.from(app)));
    }

    private static final class OemLayouts extends LayoutInflater {
        private final LayoutInflater host;

        OemLayouts(LayoutInflater host) {
            super(host, host.getContext());
            this.host = host;
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            // Clones are wrapped as well, so inflaters cloned for other contexts still build the
            // replacement layouts.
            return new OemLayouts(host.cloneInContext(context));
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            // Any other id goes to the real inflater unchanged.
            if (resource != 17367065 && resource != 17367066) {
                return host.inflate(resource, root, attachToRoot);
            }
            Context c = getContext();
            FrameLayout tree = new FrameLayout(c);
            // One layout holds only the button frame, and the other holds the row, the text and
            // the slide frame, each given the id the code looks up.
            View[] views = resource == 17367065 ? new View[] {new FrameLayout(c)}
                    : new View[] {new LinearLayout(c), new TextView(c), new FrameLayout(c)};
            int[] ids = resource == 17367065 ? new int[] {R.id.floatview_show_bt}
                    : new int[] {R.id.incline_linearlayout, R.id.incline_textview, R.id.slide_frame_layout};
            for (int i = 0; i < views.length; i++) {
                views[i].setId(ids[i]);
                tree.addView(views[i]);
            }
            // Without attaching, root is unused and the bare tree is returned. When attaching,
            // root must be non-null and is returned, as LayoutInflater does.
            if (!attachToRoot) {
                return tree;
            }
            root.addView(tree);
            return root;
        }
    }
}
