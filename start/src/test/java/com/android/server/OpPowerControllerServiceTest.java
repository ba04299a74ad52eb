package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.OemFrameworkResources;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;

import start.Part003Rest;
import start.Start;

/** Jobs 77, 81, 82, 83 (and 64, 85 through it): the "powercontrol" binder's queries, its deep-sleep whitelist, exclusive wake locks and its shell (its DEVICE_POWER verbs answer the system, with no grant). */
@RunWith(RobolectricTestRunner.class)
public class OpPowerControllerServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private IBinder mPowerControl;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest()); // the registry makes and publishes the power controller
        mPowerControl = ServiceManager.getService("powercontrol");
    }

    @Test
    public void binderQueriesAnswerOnlyTheSystem() throws Exception {
        IOpPowerController power = IOpPowerController.Stub.asInterface(mPowerControl);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Settings.System.putInt(mContext.getContentResolver(), "doze_mode_policy", 0);
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertFalse(power.isAggressive());
        Settings.System.putInt(mContext.getContentResolver(), "doze_mode_policy", 1); // the user picks aggressive doze
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertTrue(power.isAggressive());
        ShadowBinder.setCallingUid(10100);
        assertFalse(power.isAggressive()); // an app is told nothing
    }

    @Test
    public void shellHelpAndTethering() throws Exception {
        String help = shell(mPowerControl, "help");
        assertTrue(help, help.contains("tethering [enable|disable|query]"));
        assertEquals("[]\n", shell(mPowerControl, "tethering", "query")); // the verb the help names
        assertEquals("[]\n", shell(mPowerControl, "tether", "query")); // and the OEM handler's own
        assertTrue(shell(mPowerControl, "tethering", "bogus").contains("Unknown option"));
    }

    @Test
    public void chargingGuarderStandbyRecordsAndOverheatThroughTheShell() throws Exception {
        com.ixlalor.android.server.Hosts003Rest.deviceFile("/sys/class/power_supply/battery/op_disable_charge", "0");
        shell(mPowerControl, "opcg", "disable"); // job 64: charging suspended by hand
        assertEquals("1", com.ixlalor.android.server.Hosts003Rest.readDevice("/sys/class/power_supply/battery/op_disable_charge"));
        shell(mPowerControl, "opcg", "enable");
        assertEquals("0", com.ixlalor.android.server.Hosts003Rest.readDevice("/sys/class/power_supply/battery/op_disable_charge"));
        com.ixlalor.android.server.Hosts003Rest.deviceFile("/data/system/power/diagnosis_standby.txt", "standby line 1\n");
        String standby = shell(mPowerControl, "standby");
        assertTrue(standby, standby.contains("Standby Diagnosis Records") && standby.contains("standby line 1"));
        String overheat = shell(mPowerControl, "overheat", "monitor", "bogus"); // job 85
        assertTrue(overheat, overheat.contains("Please enter overheat monitor [start|update|end]"));
    }

    @Test
    public void onlineConfigReplacesTheIdleWhitelist() throws Exception {
        OpPowerControllerService power = (OpPowerControllerService)
                com.ixlalor.android.server.context.OneplusContextStub.queryInterface(
                        com.ixlalor.android.server.context.IOneplusContextStub.EStubType.oneplus_power_controller);
        assertFalse(power.isOemDeviceIdleWhitelistApp("com.sportwatch"));
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"idle_whitelist\",\"package_list\":[\"com.sportwatch\"]}]"); // job 81
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertTrue(power.isOemDeviceIdleWhitelistApp("com.sportwatch"));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertTrue(power.isOemDeviceIdleWhitelist("com.sportwatch"));
        ShadowBinder.setCallingUid(10100);
        assertFalse(power.isOemDeviceIdleWhitelist("com.sportwatch")); // only the system may ask
    }

    @Test
    public void aPackageDroppedOnlineLeavesTheIdleWhitelistAppIds() throws Exception {
        OpPowerControllerService power = (OpPowerControllerService) hook(EStubType.oneplus_power_controller);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sportwatch";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.sportwatch";
        info.applicationInfo.uid = 10150;
        shadowOf(mContext.getPackageManager()).installPackage(info);
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"idle_whitelist\",\"package_list\":[\"com.sportwatch\"]}]");
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertTrue(Arrays.toString(power.getOemDeviceIdleWhitelist()).contains("10150"));
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"idle_whitelist\",\"package_list\":[]}]"); // taken off again
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertFalse(Arrays.toString(power.getOemDeviceIdleWhitelist()).contains("10150"));
    }

    @Test
    public void deepSleepWhitelistThroughTheShell() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alarmclock";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.alarmclock";
        info.applicationInfo.uid = 10123;
        shadowOf(mContext.getPackageManager()).installPackage(info);
        String out = shell(mPowerControl, "deepsleepwhitelist", "update", "com.alarmclock,com.missing");
        assertTrue(out, out.contains("pkg: com.missing is not found"));
        String whitelist = shell(mPowerControl, "deepsleepwhitelist", "get");
        assertTrue(whitelist, whitelist.contains("10123"));
        // both deep-sleep policies have it: the alarm manager's and the power manager's
        int[] alarms = ((OpAlarmManager) hook(EStubType.oneplus_alarm_manager)).mDeepSleepWhitelist;
        assertEquals(whitelist, "WhitelistAppIdArray: " + Arrays.toString(alarms) + "\n");
        assertSame(alarms, get(hook(EStubType.oneplus_power_manager), "mDeepSleepWhitelist"));
    }

    @Test
    public void exclusiveWakeLocksThroughTheShell() throws Exception {
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"wakelocks\",\"packageList\":[{\"packageName\":\"com.chat\",\"tagList\":[\"sync\"]},"
                + "{\"packageNameForNet\":\"com.mail\"}]}]");
        shadowOf(BackgroundThread.get().getLooper()).idle();
        String out = shell(mPowerControl, "wakelocks");
        assertTrue(out, out.contains("packageName: com.chat\ntags: sync, \n"));
        assertTrue(out, out.contains("packageNameForNet: com.mail\ntags: \n"));
        Object policy = hook(EStubType.oneplus_power_manager);
        shell(mPowerControl, "exclusive", "off"); // the listed wake locks are held back
        assertTrue((boolean) get(policy, "mIsExclusiveEnabled"));
        shell(mPowerControl, "exclusive", "on");
        assertFalse((boolean) get(policy, "mIsExclusiveEnabled"));
    }

    private static Object hook(EStubType type) {
        return com.ixlalor.android.server.context.OneplusContextStub.queryInterface(type);
    }
}
