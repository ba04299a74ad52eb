package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import start.Part003Rest;
import start.Start;

/** Job 78: OPSM, the power save of the learned sleep window, as doze reports its states to "powercontrol". */
@RunWith(RobolectricTestRunner.class)
public class OpsmTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void dozeIdleInsideTheWindowEntersOpsmAndLeavingRestores() throws Exception {
        freshRoot();
        File records = new File(System.getProperty("program.root") + Environment.getDataDirectory(), "system/idle-records.xml");
        records.getParentFile().mkdirs();
        LocalTime start = LocalTime.now().minusHours(1).truncatedTo(ChronoUnit.MINUTES);
        Files.writeString(records.toPath(), "<idle-items last=\"2020-01-01 00:00:00\"></idle-items>"
                + "<deep-sleep start=\"" + start + "\" duration=\"PT8H\" />"); // learned: from an hour ago, 8 h
        Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", 1);
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"opsm\",\"enabled\":1,\"timeout_after_screen_off\":0}]");
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest());
        IBinder powerControl = ServiceManager.getService("powercontrol");
        IOpPowerController power = IOpPowerController.Stub.asInterface(powerControl);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        idle(); // the records are restored 5 s after boot complete
        Object alarms = OneplusContextStub.queryInterface(EStubType.oneplus_alarm_manager);
        Object wakeLocks = OneplusContextStub.queryInterface(EStubType.oneplus_power_manager);
        WifiManager wifi = mContext.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ShadowLog.clear();

        power.setDozeState(5); // deep idle while the screen is on
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ShadowLog.getLogsForTag("OpDeviceManagerInjector").stream()
                .anyMatch(l -> l.msg.contains("usersleep {oa=7}"))); // abort reason reported: screen on

        power.notifyScreenState(0);
        power.setDozeState(5);
        idle();
        assertFalse(wifi.isWifiEnabled()); // network restricted
        assertEquals(1, Settings.System.getInt(mContext.getContentResolver(), "optimal_power_save_mode_activation", 0));
        assertTrue((boolean) get(alarms, "mIsDeepSleep")); // the alarm and wake-lock policies in deep-sleep mode
        assertTrue((boolean) get(wakeLocks, "mIsDeepSleep"));
        assertTrue(shell(powerControl, "usersleep").contains("OPSMActive = true"));

        power.setDozeState(0); // doze left: OPSM is left and what was on comes back
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertFalse((boolean) get(alarms, "mIsDeepSleep"));
        assertFalse((boolean) get(wakeLocks, "mIsDeepSleep"));
        assertTrue(shell(powerControl, "usersleep").contains("OPSMActive = false"));
    }
}
