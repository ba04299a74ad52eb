/*
 * Boots with the memory-plus option on and two fake per-pid memplus_type files. Pid 4500 is then
 * made the front app, and a window of the system uid is reported from pid 4501. After the boost
 * manager's own handler thread drains, the front app's file should hold the perceivable type 3 and
 * the system process's file the system type 2.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.SystemProperties;

import com.android.server.OnePlusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import start.Part003Amwm;
import start.Start;

/** Job 18: the front app's memory-plus type goes to the kernel (/proc/<pid>/memplus_type). */
@RunWith(RobolectricTestRunner.class)
public class OnePlusSmartBoostManagerTest {
    @Test
    public void theFrontAppIsMarkedPerceivable() throws Exception {
        SystemProperties.set("persist.sys.ramboost.olmemplus_option", "1"); // the normal memory-plus policy
        File app = AmHosts003.deviceFile("/proc/4500/memplus_type", "0");
        File system = AmHosts003.deviceFile("/proc/4501/memplus_type", "0");
        // Both singletons are reset so this boot builds a fresh front monitor and boost manager
        // instead of keeping ones from an earlier test.
        AmHosts003.setStatic(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        AmHosts003.setStatic(OnePlusSmartBoostManager.class, "mInstance", null);
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        OnePlusSmartBoostManager boost = OnePlusSmartBoostManager.getInstance();
        // The manager's worker thread is a private field; reflection gets it so the test can drain
        // its looper at chosen points.
        Field f = OnePlusSmartBoostManager.class.getDeclaredField("mSmartBoostThread");
        f.setAccessible(true);
        HandlerThread thread = (HandlerThread) f.get(boost);
        shadowOf(thread.getLooper()).idle(); // reads its lists and switches

        // Pid 4500 becomes the front app; its file is checked only after the thread has drained
        // the window change below.
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.app", 10150, 4500);
        boost.touchWindowChanged(1000, 4501, "android", true); // a system window shows
        shadowOf(thread.getLooper()).idle();
        assertEquals("3", Files.readString(app.toPath())); // perceivable
        assertEquals("2", Files.readString(system.toPath())); // system uid
    }
}
