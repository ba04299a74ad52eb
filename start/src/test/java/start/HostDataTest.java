package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
