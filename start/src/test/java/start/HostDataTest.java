package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.os.Environment;
import android.os.SystemClock;

import com.android.internal.os.MonotonicClock;
import com.android.server.am.BatteryStatsService;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The host activity manager's own services keep their files below program.root, not in the machine's /data. */
@RunWith(RobolectricTestRunner.class)
public class HostDataTest {
    @Rule
    public final TemporaryFolder mRoot = new TemporaryFolder();

    @Test
    public void hostServicesKeepTheirFilesBelowTheRoot() throws Exception {
        File root = mRoot.getRoot();
        System.setProperty("program.root", root.getPath());
        HostServices.ams(new ContextWrapper(RuntimeEnvironment.getApplication())); // made anew, for this root
        File system = new File(root, "data/system");
        // (the process start and exit stores are placed once a process, by its first host AMS)
        for (String store : new String[] {"battery-history", "appops/discrete"}) {
            assertTrue(store, new File(system, store).isDirectory());
        }
        // the parts map their own device paths: Android's data folder is the plain one again
        assertEquals(new File("/data"), Environment.getDataDirectory());
    }

    @Test
    public void aSecondBootReadsTheBatteryStatsClockBack() throws Exception {
        String root = mRoot.getRoot().getPath();
        System.setProperty("program.root", root);
        Start.boot(new ContextWrapper(RuntimeEnvironment.getApplication()), new Start.Part[0]);
        BatteryStatsService first = (BatteryStatsService) HostServices.get(HostServices.madeAms(), "mBatteryStatsService");
        long written = ((MonotonicClock) HostServices.get(first, "mMonotonicClock")).monotonicTime();
        first.shutdown();
        assertTrue(new File(root, "data/system/monotonic_clock.xml").isFile());
        ShadowSystemClock.advanceBy(Duration.ofHours(1));

        // the device boots again on its own data, with a fresh host
        new HostServiceManager.FreshHost().onSetupApplicationState();
        System.setProperty("program.root", root);
        long boot = SystemClock.elapsedRealtime();
        Start.boot(new ContextWrapper(RuntimeEnvironment.getApplication()), new Start.Part[0]);
        Object second = HostServices.get(HostServices.get(HostServices.madeAms(), "mBatteryStatsService"), "mMonotonicClock");
        // its clock goes on from the written time, not from the host's uptime
        long read = ((MonotonicClock) second).monotonicTime();
        assertTrue(read + " from " + written, read >= written && read - written <= SystemClock.elapsedRealtime() - boot);
    }
}
