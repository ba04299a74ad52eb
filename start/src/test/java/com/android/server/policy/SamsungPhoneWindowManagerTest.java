package com.android.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.android.server.am.ActivityManagerService;

import start.HostServices;
import start.HostStops;
import start.Part001Ui;
import start.Start;

/** The OEM window policy, called as the OEM PhoneWindowManager calls it with key events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SamsungPhoneWindowManagerTest.HomeStarts.class, SamsungPhoneWindowManagerTest.LockTaskStops.class})
public class SamsungPhoneWindowManagerTest {
    private static final int INTERACTIVE = 0x20000000;

    /** The host task manager's home start (its root holds no task areas here): the displays it was asked for. */
    @Implements(className = "com.android.server.wm.ActivityTaskManagerService$LocalService", isInAndroidSdk = false)
    public static class HomeStarts {
        static final List<Integer> DISPLAYS = new ArrayList<>();

        @Implementation
        protected boolean startHomeOnDisplay(int userId, String reason, int displayId, boolean allowInstrumenting,
                boolean fromHomeKey) {
            DISPLAYS.add(displayId);
            return true;
        }
    }

    /** The host task manager's lock task controller (which holds no locked task here): who asked it to stop. */
    @Implements(className = "com.android.server.wm.LockTaskController", isInAndroidSdk = false)
    public static class LockTaskStops {
        static final List<Integer> CALLERS = new ArrayList<>();

        @Implementation
        protected void stopLockTaskMode(@ClassName("com.android.server.wm.Task") Object task, boolean stopAppPinning,
                int callingUid) {
            CALLERS.add(callingUid);
        }
    }

    private Context mContext;
    private SamsungPhoneWindowManager mPolicy;
    private SemPhoneWindowManager<?, ?, ?> mHost;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        Settings.System.putIntForUser(mContext.getContentResolver(), "direct_access", 1, UserHandle.USER_CURRENT);
        Part001Ui part = new Part001Ui();
        Start.boot(mContext, part);
        mPolicy = part.samsungPolicy;
        mHost = part.policyHost;
        part.policyHost.mScreenOnFully = true;
        ShadowLooper.idleMainLooper();
        HomeStarts.DISPLAYS.clear();
        LockTaskStops.CALLERS.clear();
    }

    /** A key of the default display, as the host's input dispatcher hands it on. */
    private KeyEvent key(int action, int code, long when) {
        KeyEvent event = new KeyEvent(when, when, action, code, 0);
        event.setDisplayId(0);
        return event;
    }

    /** Volume up and power pressed together start direct access; both keys are swallowed. */
    @Test
    public void volumeUpAndPowerStartDirectAccess() {
        long now = SystemClock.uptimeMillis();
        KeyEvent volUp = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, now);
        mPolicy.interceptKeyBeforeQueueing(volUp, INTERACTIVE);
        assertEquals(now + 150, mPolicy.mKeyCombinationPolicy.getKeyCombinationTime(0));
        KeyEvent power = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, now);
        mPolicy.interceptKeyBeforeQueueing(power, INTERACTIVE);
        assertTrue(mPolicy.mKeyCombinationPolicy.isConsumedKeyCombination(power));
        mPolicy.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, now + 50), INTERACTIVE);
        mPolicy.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, now + 60), INTERACTIVE);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.samsung.accessibility.advanced.directaccess.DirectAccessService", started.getComponent().getClassName());
    }

    /** The double tap's launch activity: the launcher's home, found by the package manager. */
    private ComponentName doubleTapLaunches(int behavior) {
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_HOME);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(home, launcher);
        Settings.System.putString(mContext.getContentResolver(), "double_tab_launch_component", home.flattenToString());
        Settings.System.putInt(mContext.getContentResolver(), "double_tab_launch", behavior);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /**
     * Meta+D, and a single home tap with double tap on, go home on the default display; a double tap starts its
     * launch activity, here the launcher's home, through the activity manager.
     */
    @Test
    public void metaDAndHomeTapsGoHome() {
        long t = SystemClock.uptimeMillis();
        KeyEvent metaD = new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D, 0, KeyEvent.META_META_ON);
        metaD.setDisplayId(0);
        assertEquals(-1, mPolicy.interceptKeyBeforeDispatching(null, metaD, INTERACTIVE));
        assertEquals(List.of(0), HomeStarts.DISPLAYS);

        ComponentName home = doubleTapLaunches(1);
        mHost.mHomePressed = true; // the host's key handling marks home pressed on its down
        mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, t), INTERACTIVE);
        mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, t + 50), INTERACTIVE);
        assertEquals(List.of(0), HomeStarts.DISPLAYS); // a second tap may still come
        ShadowLooper.idleMainLooper(170, TimeUnit.MILLISECONDS);
        assertEquals(List.of(0, 0), HomeStarts.DISPLAYS);

        t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            mHost.mHomePressed = true;
            mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, t + i * 100), INTERACTIVE);
            mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, t + i * 100 + 50), INTERACTIVE);
        }
        ShadowLooper.idleMainLooper(170, TimeUnit.MILLISECONDS); // no third tap
        assertEquals(home, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of(0, 0), HomeStarts.DISPLAYS);
    }

    /** With the double tap on the power key, its double press starts the launch activity through the activity manager. */
    @Test
    public void powerDoublePressLaunchesTheDoubleTapActivity() {
        ComponentName launched = doubleTapLaunches(3);
        assertTrue(mPolicy.powerMultiPressAction(mHost.mDoublePressOnPowerBehavior));
        assertEquals(launched, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    /** In lock task with recents allowed, app switch and back held together stop it (the chord's long press). */
    @Test
    public void appSwitchAndBackStopLockTask() {
        SparseIntArray features = new SparseIntArray();
        features.put(0, 8); // the user's lock task allows the overview
        mPolicy.onLockTaskFeaturesChanged(features);
        mPolicy.onLockTaskModeChangedLw(1);
        long now = SystemClock.uptimeMillis();
        mPolicy.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH, now), INTERACTIVE);
        mPolicy.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, now), INTERACTIVE);
        ShadowLooper.idleMainLooper(ViewConfiguration.getGlobalActionKeyTimeout(), TimeUnit.MILLISECONDS);
        assertEquals(List.of(Process.SYSTEM_UID), LockTaskStops.CALLERS); // through the host task manager's binder
    }

    /** The cover lid's state goes to every user as a sticky broadcast of the host activity manager. */
    @Test
    @SuppressWarnings("unchecked")
    public void coverLidStateIsSticky() throws Exception {
        mPolicy.notifyLidSwitchChanged(SystemClock.elapsedRealtimeNanos(), true);
        Field stickies = ActivityManagerService.class.getDeclaredField("mStickyBroadcasts");
        stickies.setAccessible(true);
        SparseArray<ArrayMap<String, ?>> byUser = (SparseArray<ArrayMap<String, ?>>) stickies.get(HostServices.madeAms());
        assertTrue(byUser.get(UserHandle.USER_ALL).containsKey("com.samsung.flipfolder.OPEN"));
    }

    /** The policy's dump: its key combinations and system keys, the host's system gestures, its own state. */
    @Test
    public void dumpsWithTheHostsGestures() {
        StringWriter out = new StringWriter();
        mPolicy.dump("  ", new PrintWriter(out));
        assertTrue(out.toString(), out.toString().contains("  SystemGestures:") && out.toString().contains("mSafeModeReason="));
    }

    /** Keys more than 150 ms apart are no chord. */
    @Test
    public void keysTooFarApartAreNoChord() {
        long now = SystemClock.uptimeMillis();
        mPolicy.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, now - 400), INTERACTIVE);
        KeyEvent power = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, now);
        mPolicy.interceptKeyBeforeQueueing(power, INTERACTIVE);
        assertFalse(mPolicy.mKeyCombinationPolicy.isConsumedKeyCombination(power));
    }

    /** Three home taps on a device without navigation bar start direct access; other keys pass. */
    @Test
    public void tripleTapOnHomeStartsDirectAccess() {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, t + i * 100), INTERACTIVE);
            mPolicy.interceptKeyBeforeDispatching(null, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, t + i * 100 + 50), INTERACTIVE);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.samsung.accessibility.advanced.directaccess.DirectAccessService", started.getComponent().getClassName());
        assertFalse(mPolicy.mMultiTapKeyPolicy.dispatchMultiTapKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, t)));
    }

    /**
     * Navigation bar hiding per app: stored choice, then the default-off list, else allowed; only system UI
     * sets it; it is saved to disk. A change kills the app, never Settings.
     */
    @Test
    public void navigationBarHidePolicyPerApp() throws Exception {
        assertEquals(0, mPolicy.getNavBarHidePolicy("com.tencent.mm", 0));
        assertEquals(1, mPolicy.getNavBarHidePolicy("com.android.settings", 0));
        ShadowBinder.setCallingUid(10123); // an app
        try {
            mPolicy.setNavBarHidePolicy("com.android.settings", 1000, true);
            fail("only the status bar may set it");
        } catch (SecurityException expected) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Binder.getCallingPid(), 10123,
                android.Manifest.permission.STATUS_BAR);
        HostStops.process("com.game", 10123);
        HostStops.process("com.android.settings", 1000);
        mPolicy.setNavBarHidePolicy("com.android.settings", 1000, true);
        assertEquals(0, mPolicy.getNavBarHidePolicy("com.android.settings", 0));
        mPolicy.setNavBarHidePolicy("com.android.settings", 1000, false);
        assertEquals(1, mPolicy.getNavBarHidePolicy("com.android.settings", 0));
        mPolicy.setNavBarHidePolicy("com.game", 1010123, true);
        assertTrue(HostStops.listed("com.android.settings", 1000) && !HostStops.listed("com.game", 10123));
        var saved = new java.io.File(System.getProperty("program.root"), "data/system/navibarhidepolicy/0/PackageMap");
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertTrue(saved.exists());
    }
}
