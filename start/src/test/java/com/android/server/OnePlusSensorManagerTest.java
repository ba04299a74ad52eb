package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IUidObserver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.android.server.am.AppRecordManager;
import com.android.server.am.AppRecordManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import start.Part003Amwm;
import start.Part003Rest;
import start.Start;

/** Job 67: a listed app loses sensor access three minutes after it leaves the front, and gets it back there. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusSensorManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
    }

    @Test
    public void backgroundAppLosesSensorsAfterThreeMinutes() throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.tracker";
        app.uid = 10123;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tracker";
        info.applicationInfo = app;
        shadowOf(mContext.getPackageManager()).installPackage(info);
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_OnePlusSensorManager",
                "[{\"name\":\"disable_sensor_background\",\"value\":[\"com.tracker\"]}]");
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm()); // the power controller makes the sensor manager
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(61)); // online config read
        // the activity manager: the tracker's uid is active
        ((IUidObserver) get(AppRecordManagerService.getInstance(), "mUidObserver")).onUidActive(10123);
        assertEquals(AppRecordManager.STATE_ACTIVE, AppRecordManager.getUidState(10123));
        OnePlusUtil.OnePlusFrontMonitor front = OnePlusUtil.OnePlusFrontMonitor.getInstance();
        front.setFront("Main", "com.tracker", 10123, 123);
        shadowOf(BackgroundThread.get().getLooper()).idle();
        ShadowLog.clear();
        front.setFront("Home", "com.launcher", 10200, 200); // the tracker leaves the front
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(List.of(), sensorAccess());
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("uid 10123 denied"), sensorAccess());
        front.setFront("Main", "com.tracker", 10123, 123); // back in front
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals(List.of("uid 10123 denied", "uid 10123 allowed"), sensorAccess());
    }

    /** What the sensor service was told (the stand-in logs it). */
    private static List<String> sensorAccess() {
        return ShadowLog.getLogsForTag("OpSensorManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
