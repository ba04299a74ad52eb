package com.samsung.android.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextEnvironmentAdaptiveDisplay;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part001Enterprise;
import start.Part001Vendor;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveDisplayColorServiceTest {
    /**
     * A device whose framework has the OEM adaptive colour configuration (Android 15's lacks it): both
     * features on, ebook adjustment -5 -4 -3, sensor calibration 100 100 100, default delays, and
     * coefficients that give green 0.8 of full and blue 3 times its share when red leads.
     */
    private static Context oemDevice(Context base) {
        String[] coefficients = new String[36];
        Arrays.fill(coefficients, "0");
        coefficients[5] = "0.8";
        coefficients[9] = "3";
        return start.Hosts001Ui.oemFramework(base, 17956985, true, 17956986, true, 17236026, new int[] {-5, -4, -3},
                17236055, new int[] {100, 100, 100}, 17694727, 0, 17694728, 0, 17694729, 0, 17236032, coefficients);
    }

    /** An ebook app in front turns on reading mode and corrects the panel's white from the sensor hub's colour. */
    @Test
    public void ebookInFrontCorrectsWhiteFromAmbientColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File mdnie = new File(System.getProperty("program.root"), "sys/class/mdnie/mdnie");
        mdnie.mkdirs();
        Settings.System.putInt(context.getContentResolver(), "screen_mode_automatic_setting", 1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.google.android.apps.books", "com.google.android.apps.books.Reader");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.sensorhub", true); // the device has the hub

        Start.boot(oemDevice(context), new Part001Enterprise(), new Part001Vendor());
        SContextManager hub = (SContextManager) context.getSystemService("scontext"); // the start's
        shadowOf(Looper.getMainLooper()).idle();
        Looper looper = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("AdaptiveDisplayColorServiceThread"))
                .max(Comparator.comparingLong(Thread::getId)).map(t -> ((HandlerThread) t).getLooper()).get();
        shadowOf(looper).idleFor(Duration.ofMillis(300));
        assertEquals("9", Files.readString(new File(mdnie, "scenario").toPath()));

        hub.onSContextChanged(new SContextEvent(new SContext(SContext.TYPE_ENVIRONMENT_ADAPTIVE_DISPLAY),
                new SContextEnvironmentAdaptiveDisplay(0.5f, 0.3f, 0.2f, 500)));
        for (int step = 0; step < 20; step++) {
            shadowOf(looper).idleFor(Duration.ofMillis(250));
        }
        assertEquals("250 200 150", Files.readString(new File(mdnie, "sensorRGB").toPath()));
    }
}
