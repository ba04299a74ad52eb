package com.android.server.policy;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.MutableBoolean;
import android.view.KeyEvent;

import com.android.server.GestureLauncherService;
import com.android.server.LocalServices;
import com.android.server.statusbar.StatusBarManagerInternal;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 99: power-key taps as the gesture launcher hands them to the OEM power-key launch manager. */
@RunWith(RobolectricTestRunner.class)
public class OpPowerKeyLaunchManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    /** The host gesture launcher's part for one power key press at time t (camera double tap enabled). */
    private static void tap(OpPowerKeyLaunchManager keys, long t) {
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0);
        keys.processEmergencyTap(down, false, true);
        keys.handleEmergency(new MutableBoolean(false));
    }

    @Test
    public void doubleTapStartsTheCameraFiveTapsCallEmergency() throws Exception {
        ContentResolver resolver = mContext.getContentResolver();
        Settings.Global.putString(resolver, "oneplus_emergency_tap_power_gesture_times", "5");
        Settings.Secure.putInt(resolver, Settings.Secure.USER_SETUP_COMPLETE, 1);
        new HostWindowPolicy(mContext); // the policy's init inits the manager and reads its settings
        List<Integer> cameras = new ArrayList<>(); // the status bar launches the camera
        LocalServices.addService(StatusBarManagerInternal.class, (StatusBarManagerInternal) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {StatusBarManagerInternal.class}, (p, m, a) -> {
                    if (m.getName().equals("onCameraLaunchGestureDetected")) {
                        cameras.add((Integer) a[0]);
                    }
                    return null;
                }));
        OpPowerKeyLaunchManager keys = (OpPowerKeyLaunchManager) OneplusContextStub.queryInterface(EStubType.oneplus_powerkey_launch);
        keys.initGestureLauncherService(new GestureLauncherService(mContext));
        tap(keys, 1000);
        tap(keys, 1200); // 200 ms: a double tap, the camera starts once no third tap came within 500 ms
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(1), cameras);
        assertNull(shadowOf(mContext).getNextStartedActivity());
        for (long t = 3000; t <= 3800; t += 200) {
            tap(keys, t);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, cameras.size()); // the third tap cancelled this camera
        assertEquals("oneplus.telephony.action.EMERGENCY_CALL", shadowOf(mContext).getNextStartedActivity().getAction());
        tap(keys, 4000); // a sixth tap calls no second time
        assertNull(shadowOf(mContext).getNextStartedActivity());
    }
}
