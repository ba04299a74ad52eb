package com.android.server.policy;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.os.BackgroundThread;
import com.android.internal.util.ScreenshotRequest;
import com.ixlalor.longshot.IOpLongScreenshotManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The OEM phone window policy as the window manager inits it (HostWindowPolicy): jobs 97 and 98. */
@RunWith(RobolectricTestRunner.class)
public class OpPhoneWindowManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    private static MotionEvent threeFingers(int action, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 200 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 3, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Job 97: a three-finger swipe down takes a screenshot; voice takes a longshot; the gesture areas catch edge touches. */
    @Test
    public void threeFingerSwipeAndVoiceTakeScreenshots() throws Exception {
        List<ScreenshotRequest> shots = new ArrayList<>(); // the system UI's screenshot service
        shadowOf(mContext).setComponentNameAndServiceForBindService(ComponentName.unflattenFromString(
                mContext.getString(com.android.internal.R.string.config_screenshotServiceComponent)),
                new Messenger(new Handler(Looper.getMainLooper(), m -> shots.add((ScreenshotRequest) m.obj))).getBinder());
        HostWindowPolicy host = new HostWindowPolicy(mContext);
        Handler gestures = (Handler) get(host.policy, "mOpGestureHandler");
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_sensor_three_finger", 1);
        ShadowLooper.idleMainLooper();
        shadowOf(gestures.getLooper()).idle();
        host.pointers.get(0).onPointerEvent(threeFingers(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        host.pointers.get(0).onPointerEvent(threeFingers(MotionEvent.ACTION_MOVE, 900));
        shadowOf(gestures.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shots.size());
        assertEquals(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, shots.get(0).getType());
        shadowOf(mContext).grantPermissions("oneplus.permission.VOICE_SCREENSHOT"); // the voice assistant's
        mContext.sendBroadcast(new Intent("com.ixlalor.voiceassist.TAKE_SCREENSHOT").putExtra("islong", true));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        IOpLongScreenshotManager longshot = IOpLongScreenshotManager.Stub.asInterface(ServiceManager.getService("longshot"));
        assertTrue(longshot.isLongshotMode()); // a longshot: its session runs, its first frame is taken
        assertEquals(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, shots.get(1).getType());
        host.policy.stopLongshot();
        assertFalse(longshot.isLongshotMode());
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_sensor_three_finger", 0);
        ShadowLooper.idleMainLooper();
        shadowOf(gestures.getLooper()).idle();
        assertEquals(0, host.pointers.size()); // switched off: the gesture listener is gone
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.NAVIGATION_MODE, 2); // gestures
        ShadowLooper.idleMainLooper();
        assertTrue(host.policy.isGestureButtonRegion(160, 460)); // the home area: 30 px at the bottom of 320x470
        assertTrue(host.policy.isGestureButtonRegion(5, 200)); // the side areas: 14 px at the edges
        assertFalse(host.policy.isGestureButtonRegion(160, 430));
        Settings.System.putIntForUser(mContext.getContentResolver(), "op_gesture_button_side_enabled", 0,
                UserHandle.USER_CURRENT); // the current user's, as the policy reads it
        ShadowLooper.idleMainLooper();
        assertFalse(host.policy.isGestureButtonRegion(5, 200)); // bottom gesture only
    }

    /**
     * A power key press with no key lock goes through the OEM policy on to the host's, which keeps it from the apps
     * (the power manager intercepts nothing) and handles the short press.
     */
    @Test
    public void powerKeyWithNoKeyLockGoesOnToTheHostPolicy() throws Exception {
        HostWindowPolicy host = new HostWindowPolicy(mContext);
        host.policy.mSystemBooted = true; // the window manager's systemBooted()
        long now = SystemClock.uptimeMillis();
        assertEquals(0, host.policy.interceptKeyBeforeQueueing(
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0), 0x20000000));
        assertEquals(0, host.policy.interceptKeyBeforeQueueing(
                new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, 0), 0x20000000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The key lock mode changes at the broadcast of a sender that may change the system's settings, not an app's. */
    @Test
    public void keyLockModeBroadcastOnlyFromTheSystem() throws Exception {
        new HostWindowPolicy(mContext);
        Intent power = new Intent("com.oem.intent.action.KEY_LOCK_MODE").putExtra("KeyLockMode", 1);
        ShadowProcess.setUid(10100); // an app
        mContext.sendBroadcast(power);
        ShadowProcess.setUid(Process.SYSTEM_UID);
        ShadowLooper.idleMainLooper();
        assertEquals(OpPhoneWindowManager.KeyLockMode.NORMAL, OpPhoneWindowManager.mKeyLockMode);
        mContext.sendBroadcast(power);
        ShadowLooper.idleMainLooper();
        assertEquals(OpPhoneWindowManager.KeyLockMode.POWER, OpPhoneWindowManager.mKeyLockMode);
        OpPhoneWindowManager.mKeyLockMode = OpPhoneWindowManager.KeyLockMode.NORMAL; // the mode is static
    }

    /** Job 98: a power key held 5 s counts in the product-line test flags (byte 77); rotation sets the touch edge limit. */
    @Test
    public void productLineFlagAndTouchEdgeLimit() throws Exception {
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_key_lock_mode", 1); // POWER: keys kept
        HostWindowPolicy host = new HostWindowPolicy(mContext);
        host.policy.mSystemBooted = true; // the window manager's systemBooted()
        byte[] flags = new byte[128];
        flags[77] = 2;
        Path eng = deviceFile("/mnt/vendor/persist/engineermode/ENG_RESULT", "").toPath();
        Files.write(eng, flags);
        long now = SystemClock.uptimeMillis();
        host.policy.interceptKeyBeforeQueueing(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0), 0x20000000);
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, Files.readAllBytes(eng)[77]);
        deviceFile("/proc/touchpanel/tpedge_limit_enable", "0");
        host.policy.setCurrentRotation(1);
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("1", readDevice("/proc/touchpanel/tpedge_limit_enable"));
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_key_lock_mode", 0); // the mode is static
        ShadowLooper.idleMainLooper();
    }
}
