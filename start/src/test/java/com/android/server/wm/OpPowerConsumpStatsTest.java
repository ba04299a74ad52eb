package com.android.server.wm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;

import com.android.server.am.AmHosts003;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import start.Part003Amwm;
import start.Start;

/** Job 13: battery drops split by screen state. */
@RunWith(RobolectricTestRunner.class)
public class OpPowerConsumpStatsTest {
    /** The battery service's level report, handled on the statistics thread. */
    private static void level(IOpPowerConsumpStats opcs, Handler handler, int percent) {
        opcs.notifyBatteryLevelEvent(percent);
        shadowOf(handler.getLooper()).idle();
    }

    @Test
    public void dropsAreSplitByScreenState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OpPowerConsumpStats.class, "sInstance", null);
        java.io.File data = new java.io.File(System.getProperty("program.root", "")
                + "/data/system/consumptionDetector_statistcal_data.xml");
        data.delete(); // the run's root: an earlier boot's statistics would count here too
        Start.boot(context, new Part003Amwm());
        IOpPowerConsumpStats opcs = (IOpPowerConsumpStats) OneplusContextStub.queryInterface(
                EStubType.oneplus_power_consumption_statistics);
        Field f = OpPowerConsumpStats.class.getDeclaredField("mConsumptionDetectorHandler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(OpPowerConsumpStats.getInstance());

        // the host's battery level, read at the plug init (unset it reads Integer.MIN_VALUE, and
        // the first level then counts as a drop); the plug init is handled before the first level
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        opcs.initPlugState(false, 0, false); // on battery
        shadowOf(handler.getLooper()).idle();
        opcs.notifyScreenEvent(true);
        level(opcs, handler, 100);
        opcs.notifyPkgEvent(new ComponentName("com.video", "com.video.Play"), true);
        level(opcs, handler, 99);
        level(opcs, handler, 98);
        opcs.notifyScreenEvent(false);
        level(opcs, handler, 97);

        StringWriter out = new StringWriter();
        opcs.getResult(new PrintWriter(out), IOpPowerConsumpStats.OrderType.BY_DROP);
        String result = new String(java.nio.file.Files.readAllBytes(data.toPath()));
        assertTrue(result, result.contains("<oldTotalDischarge count=\"3\" />")
                && result.contains("<oldScreenOnDischarge count=\"2\" />")
                && result.contains("<oldScreenOffDischarge count=\"1\" />"));
    }
}
