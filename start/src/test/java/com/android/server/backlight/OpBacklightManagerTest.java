package com.android.server.backlight;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil.OnePlusFrontMonitor;
import com.android.server.display.IOpBacklightController;
import com.android.server.display.IOpDisplayPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Part003Rest;
import start.Start;

/** Job 87: the app-based backlight reduction, as the display power controller hooks it. */
@RunWith(RobolectricTestRunner.class)
public class OpBacklightManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<String> mSteps = new ArrayList<>(); // "percent minNits maxNitPercent" animated

    private static void idle(int seconds) {
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String item(String dec, String inc) {
        return "{\"dec\":\"" + dec + "\",\"inc\":\"" + inc + "\",\"in\":\"1000\",\"out\":\"1000\",\"delay\":\"0\"}";
    }

    @Test
    public void listedAppStepsDownAndHighTemperatureOverridesUntilCooled() throws Exception {
        freshRoot();
        OpBacklightManager.sInstance = null; // a fresh process (an earlier test's manager runs on a stopped thread)
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest());
        IOpDisplayPowerController backlight = (IOpDisplayPowerController)
                OneplusContextStub.queryInterface(EStubType.oneplus_displaypowercontroller);
        backlight.hookDisplayPowerController(new IOpBacklightController() { // the display power controller
            public void animateScreenBrightness(double percent, float minNits, float maxNitPercent, float interval) {
                mSteps.add(percent + " " + minNits + " " + maxNitPercent);
            }

            public void frontPackageChanged(String packageName) {
            }
        });
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_OpBacklightControl", "["
                + "{\"name\":\"charging\",\"value\":\"10000\"}," // wireless charging counts after 10 s
                + "{\"name\":\"list\",\"value\":[{\"pkg\":\"com.video\",\"type\":\"0\",\"level\":\"video\"}]},"
                + "{\"name\":\"param\",\"value\":[{\"level\":\"video\",\"item\":[" + item("0.9", "1.0") + ","
                + item("0.8", "0.9") + "]},{\"level\":\"temp\",\"item\":[" + item("0.7", "1.0") + "]},"
                + "{\"level\":\"wireless\",\"item\":[" + item("0.6", "1.0") + "]}]}]");
        idle(1); // the config pushed

        OnePlusFrontMonitor.getInstance().setFront("com.video.Main", "com.video", 10100, 100);
        backlight.attachView("com.video", 60); // the window manager attaches the front app's view
        idle(5);
        assertEquals(List.of("0.9 120.0 0.99", "0.8 120.0 0.99"), mSteps); // its level's steps down

        mSteps.clear();
        backlight.updateBatteryInfo(420, false); // hot battery: the temperature level takes over
        idle(1);
        assertEquals(List.of("0.7 400.0 1.0"), mSteps);
        backlight.updateBatteryInfo(370, false); // cooled: resumes after 15 s at or below 38 C
        idle(16);
        backlight.updateBatteryInfo(370, false);
        idle(5);
        assertEquals(List.of("0.7 400.0 1.0", "1.0 400.0 1.0", "0.8 120.0 0.99"), mSteps); // full, then the app's level

        mSteps.clear();
        backlight.updateBatteryInfo(300, true); // charging wirelessly: its level takes over after 10 s
        idle(10);
        backlight.updateBatteryInfo(300, true);
        idle(1);
        backlight.updateBatteryInfo(420, true); // hot meanwhile, then cooled: back to the wireless level
        idle(1);
        backlight.updateBatteryInfo(370, true);
        idle(16);
        backlight.updateBatteryInfo(370, true);
        idle(5);
        assertEquals(List.of("0.6 400.0 1.0", "0.7 400.0 1.0", "0.6 400.0 1.0"), mSteps);
    }
}
