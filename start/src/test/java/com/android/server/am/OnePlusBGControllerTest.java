package com.android.server.am;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.OemFrameworkResources;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.android.internal.os.BackgroundThread;
import com.android.server.UiThread;
import com.android.server.power.stats.BatteryStatsImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.HostServices;
import start.Part003Amwm;
import start.Part003Rest;
import start.Start;

/** Job 12: the background power controller the boot starts observes an app's uid and reports its power. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusBGControllerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void observesAnAppThatGoesToTheBackgroundFiveMinutesAfterBoot() throws Exception {
        freshRoot();
        // the detector and the controller's start are kept once per process: this boot makes its own
        AmHosts003.setStatic(OnePlusHighPowerDetector.class, "sInstance", null);
        AmHosts003.setStatic(OnePlusBGController.class, "mInited", false);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.drain";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.drain";
        info.applicationInfo.uid = 10150;
        shadowOf(mContext.getPackageManager()).installPackage(info);
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm());
        IBinder power = ServiceManager.getService("powercontrol");
        String early = shell(power, "Qcommand", "BGC-getResult", "bg");
        assertTrue(early, early.contains("BGC not yet init well(wait 5min after booting)"));
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue("its observing runs on", BackgroundThread.get().isAlive());

        // the battery service: the phone runs on its battery
        ActivityManagerService ams = HostServices.madeAms();
        BatteryStatsService batteryStats = (BatteryStatsService) get(ams, "mBatteryStatsService");
        BatteryStatsImpl stats = batteryStats.getActiveStatistics();
        batteryStats.setBatteryState(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD,
                0, 80, 250, 3900, 3000000, 4000000, 0);
        for (int i = 0; i < 100 && !stats.isOnBattery(); i++) {
            Thread.sleep(100); // its worker thread takes the state
        }
        uidState(ams, 10150, ActivityManager.PROCESS_STATE_TOP);
        stats.noteStartWakeLocked(10150, 4150, null, "sync", null, BatteryStats.WAKE_TYPE_PARTIAL, false,
                SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
        uidState(ams, 10150, ActivityManager.PROCESS_STATE_SERVICE); // the app goes to the background, holding it
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofHours(1));
        stats.noteStopWakeLocked(10150, 4150, null, "sync", null, BatteryStats.WAKE_TYPE_PARTIAL,
                SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
        uidState(ams, 10150, ActivityManager.PROCESS_STATE_TOP); // and comes back

        String result = shell(power, "Qcommand", "BGC-getResult", "bg");
        assertTrue(result, result.contains("BGC result is ready on"));
        String report = readDevice("/data/system/latest_daily_bgc.txt");
        // its hour in the background, less the 15 s the controller waits to confirm it, all at the cpu's idle draw
        assertTrue(report, report.contains("# SipperInfo [10150 com.drain 0], [0(0.0 %), 0(0.0 %), 0.0996(100.0 %)]"));
    }

    @Test
    public void theDailyReportNamesEachValueOnce() throws Exception {
        OnePlusBGController.UidSippermAhInfo info = new OnePlusBGController.UidSippermAhInfo(10150, "com.drain", 1,
                OnePlusBGController.ProcType.B, 0,
                new OnePlusBGController.MyBatterySipper(OnePlusBGController.MySipperType.B));
        String report = info.toMDM(0, 0, 1 | 2 | 4); // with every sipper's details
        assertEquals(report, report.split("\":\"").length - 1, new JSONObject(report).length());
    }

    /**
     * The host activity manager tells its uid observers (on its UI thread) of the uid's new process state; the
     * controller takes it (on its background thread) before the test moves the clock on.
     */
    private static void uidState(ActivityManagerService ams, int uid, int procState) {
        ams.mUidObserverController.enqueueUidChange(null, uid, UidRecord.CHANGE_PROCSTATE, procState, 0, 0, 0, false);
        shadowOf(UiThread.get().getLooper()).idle();
        shadowOf(BackgroundThread.get().getLooper()).idle();
    }
}
