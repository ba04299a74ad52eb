package com.samsung.android.server.virtualspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;

import com.android.internal.statusbar.IStatusBarService;
import com.android.server.policy.PolicyControl;
import com.samsung.android.media.SemSoundAssistantManager;
import com.samsung.android.virtualspace.IVSManagerService;
import com.samsung.android.virtualspace.IVSScreen;
import com.samsung.android.virtualspace.IVSScreenCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Part001Enterprise;
import start.Part001Ui;
import start.Part001Vendor;
import start.Start;

/** The virtual space service ("virtualspace") as the start joins it over part 001 Ui's OEM window manager. */
@RunWith(RobolectricTestRunner.class)
public class VSManagerServiceTest {
    private static final String PERMISSION = "com.samsung.android.virtualspace.permission.SEM_USE_VIRTUAL_SPACE";
    private Application app;
    private IVSManagerService vs;
    /** what the host's status bar service was asked to disable */
    private final List<Integer> disabled = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Start.boot(app, new Part001Enterprise(), new Part001Ui(), new Part001Vendor());
        IStatusBarService statusBar = (IStatusBarService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IStatusBarService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("disable")) {
                        disabled.add((Integer) args[0]);
                    }
                    return null;
                });
        Binder statusBarBinder = new Binder();
        statusBarBinder.attachInterface(statusBar, "com.android.internal.statusbar.IStatusBarService");
        ServiceManager.addService("statusbar", statusBarBinder);
        vs = IVSManagerService.Stub.asInterface(ServiceManager.getService("virtualspace"));
    }

    /** Waits on the wall clock (the host's SystemClock stands still while the test runs). */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.yield();
        }
    }

    /**
     * Closes the session and waits until its close, on the session's own thread, has restored the device: a close
     * still queued when a test ends is dropped with the test's loopers (or runs late), and the force-immersive mode
     * it should restore, which the process keeps, then stands when the next test's session saves it as the device's.
     */
    private static void close(VSSession session) {
        session.close();
        await(() -> !PolicyControl.isForceImmersiveModeApplied(0));
    }

    @Test
    public void sessionTakesOverTheDeviceAndCloseRestoresIt() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        Settings.Secure.putString(app.getContentResolver(), "default_input_method", "com.example/.Ime");
        new SemSoundAssistantManager(app).setVolumeKeyMode(0);
        assertEquals("3.0.0", vs.getVersion());

        VSSession session = (VSSession) vs.connect(new Binder());
        assertNotNull(session);
        assertEquals("true", SystemProperties.get("sys.vs.mode"));
        assertTrue(PolicyControl.isForceImmersiveModeApplied(0));
        assertEquals("com.sec.android.inputmethod/.SamsungKeypad",
                Settings.Secure.getString(app.getContentResolver(), "default_input_method"));
        assertEquals(1, new SemSoundAssistantManager(app).getVolumeKeyMode());
        assertEquals(List.of(67043328), disabled);

        session.close();
        await(() -> "false".equals(SystemProperties.get("sys.vs.mode")));
        await(() -> disabled.size() == 2);
        assertEquals(0, (int) disabled.get(1));
        await(() -> !PolicyControl.isForceImmersiveModeApplied(0));
        assertFalse(PolicyControl.isForceImmersiveModeApplied(0));
        assertEquals("com.example/.Ime", Settings.Secure.getString(app.getContentResolver(), "default_input_method"));
        assertEquals(0, new SemSoundAssistantManager(app).getVolumeKeyMode());
    }

    @Test
    public void connectNeedsThePermissionAClientAndNoOtherSession() throws Exception {
        ShadowBinder.setCallingUid(10200); // an app
        try {
            vs.connect(new Binder());
            fail("connected without the permission");
        } catch (SecurityException expected) {
        }
        shadowOf(app).grantPermissions(Binder.getCallingPid(), 10200, PERMISSION);
        assertNull(vs.connect(null));
        VSSession first = (VSSession) vs.connect(new Binder());
        assertNull(vs.connect(new Binder()));
        // a closing session is waited for
        first.close();
        VSSession second = (VSSession) vs.connect(new Binder());
        assertNotNull(second);
        assertNull(first.createScreen(640, 480, 160, 0));
        close(second);
    }

    @Test
    public void screenIsAVirtualDisplayThatTakesRedirectsAndInput() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        VSSession session = (VSSession) vs.connect(new Binder());
        IVSScreen screen = session.createScreen(640, 480, 160, 0);
        Callback cb = new Callback();
        screen.registerCallback(cb);
        await(() -> cb.ready == screen);
        int id = ((VSScreen) screen).getDisplayId();
        DisplayManager dm = app.getSystemService(DisplayManager.class);
        assertTrue(dm.getDisplay(id).getName().startsWith("VSScreen#"));
        assertTrue(session.isVSScreen(id));

        // the status bar goes to the screen, other windows and the IME stay on the main display
        screen.redirectSystemWindows(2000, true);
        await(() -> session.getDisplayForWindow(2000) == id);
        assertEquals(0, session.getDisplayForWindow(2002));
        assertEquals(0, session.getIMEDisplayId(5));
        screen.redirectSystemWindows(2011, true);
        await(() -> session.getIMEDisplayId(5) == id);
        screen.redirectSystemWindows(2011, false); // given back, the IME returns to the main display
        await(() -> session.getIMEDisplayId(5) == 0);
        session.setVirtualKeyboardMode(1);
        assertEquals(5, session.getIMEDisplayId(5));

        // keys go to the screen's display; the window manager's bounds reach the client
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        screen.dispatchInputEvent(key);
        assertEquals(id, key.getDisplayId());
        session.onDisplayBoundsUpdated(id, new Rect(0, 0, 640, 480));
        await(() -> new Rect(0, 0, 640, 480).equals(cb.bounds));

        screen.close();
        await(() -> cb.closed == screen);
        assertNull(dm.getDisplay(id));
        assertFalse(session.isVSScreen(id));
        assertEquals(0, session.getDisplayForWindow(2000));
        assertFalse(screen.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        close(session);
    }

    /** The client's screen callback. */
    static final class Callback extends IVSScreenCallback.Stub {
        volatile IVSScreen ready;
        volatile IVSScreen closed;
        volatile Rect bounds;

        @Override
        public void onReady(IVSScreen screen) {
            ready = screen;
        }

        @Override
        public void onLost(IVSScreen screen) {
        }

        @Override
        public void onClosed(IVSScreen screen) {
            closed = screen;
        }

        @Override
        public void onContentChanged(IVSScreen screen, boolean hasContent) {
        }

        @Override
        public void onOrientationChanged(IVSScreen screen, int orientation) {
        }

        @Override
        public void onAppOrientationChanged(IVSScreen screen, int orientation) {
        }

        @Override
        public void onBoundsChanged(IVSScreen screen, Rect bounds) {
            this.bounds = new Rect(bounds);
        }

        @Override
        public void onIMETargetChanged(IVSScreen screen, boolean imeTarget) {
        }

        @Override
        public void onTopTaskUpdated(IVSScreen screen, int taskId) {
        }
    }
}
