package start;

import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's example and boot test: Robolectric plays the host, boots the start and prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void boots() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication());
        System.out.println("came up: " + Start.UP);
        for (String name : Start.UP) {
            assertTrue(name, name.contains(".") || ServiceManager.getService(name) != null);
        }
    }
}
