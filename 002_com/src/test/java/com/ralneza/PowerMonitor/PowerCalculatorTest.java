package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Job 18: the power calculator's period, as the booted app runs it. A period records only when
 * three minutes of wall-clock time have passed since the last record; the test moves the recorded
 * start back by that much (the app's own clock is the real one), then lets the period's next sample
 * run on the app's looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerCalculatorTest {

    @Test
    public void aPeriodWritesItsProfileRowToTheTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = PowerCalculator.class.getDeclaredField("mPowerCalculatorInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        new BatteryUsageTest().hostBatteryStatsOnBattery();
        // the device's project config names the battery level file, which the kernel keeps
        File level = new File(System.getProperty("program.root"), "sys/class/power_supply/battery/capacity");
        level.getParentFile().mkdirs();
        Files.writeString(level.toPath(), "80");
        File config = new File(PwlConst.PATHNAME.PROJECT_XML_PATH, "PMProjectCfgFile.xml");
        Files.writeString(config.toPath(),
                "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties>"
                + "<entry key=\"VF_BATTERY_LEVEL\">" + level + "</entry></properties>");
        // a process just started has read no config yet
        ProjectConfigManager.getInstance().ClearConfigList();
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            AppStartTest.runStartedServices(app);
            aPeriodLater(app, level);
        } finally {
            config.delete();
            ProjectConfigManager.getInstance().ClearConfigList();
        }
    }

    private static void aPeriodLater(Application app, File level) throws Exception {
        File table = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.POWER_CALCULATOR_TABLE);
        table.delete();

        // during the period, which began 181 s ago, the battery fell to 57 % and warmed to 34.5 C
        Files.writeString(level.toPath(), "57");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 345)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        Field start = PowerCalculator.class.getDeclaredField("mLastRecordTime");
        start.setAccessible(true);
        PowerCalculator calculator = PowerCalculator.getInstance(app);
        start.setLong(calculator, start.getLong(calculator) - 181_000);
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);

        String rows = Files.readString(table.toPath());
        // "NEW", then time, seconds in the period, ..., battery level, mean battery temperature of
        // the period's samples (30.0 at boot, 34.5 now), ...
        assertTrue(rows, rows.matches("NEW\n\\d{14},18[1-3],[^\n]*,57,32\\.25,[^\n]*\n?"));
    }
}
