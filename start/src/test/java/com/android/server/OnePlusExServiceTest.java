/*
 * Publishes two binder services and calls them through ServiceManager the way a client would. The
 * bug report test lays down a wakeup sources file, publishes and starts the extension service, and
 * drains the main looper. It then asks for a light report and reads the DropBox entry filed under
 * the tag it passed. The permission test switches the calling uid with ShadowBinder to show that
 * only the system uid can register a per-index binder, and that lookups return it for that index
 * alone.
 */
package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.DropBoxManager;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;

import com.ixlalor.android.server.permissioncontrol.OPPermissionControlService;
import com.ixlalor.os.IOnePlusExService;
import com.ixlalor.permissioncontrol.IOPPermissionControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Jobs 43 (binder "oneplus_permission_control_service") and 66 (binder "OnePlusExService": light bug report). */
@RunWith(RobolectricTestRunner.class)
public class OnePlusExServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void lightBugreportGoesToDropbox() throws Exception {
        // Two tab-separated columns; the report is expected to copy the data row verbatim.
        deviceFile("/d/wakeup_sources", "name\tactive_count\nwlan\t12\n");
        OnePlusExService ex = new OnePlusExService();
        // Registers the binder under the name looked up below.
        ex.publish(mContext);
        ex.systemRunning();
        // Runs the work that systemRunning queued on the main looper before the report is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        IOnePlusExService binder = IOnePlusExService.Stub.asInterface(ServiceManager.getService("OnePlusExService"));
        binder.dumpLightBugreport("light_bugreport");
        // getNextEntry with time 0 returns the first entry for the tag after that time, which is
        // the only report filed.
        DropBoxManager.Entry entry = mContext.getSystemService(DropBoxManager.class).getNextEntry("light_bugreport", 0);
        // Reads at most 100000 characters of the entry.
        String text = entry.getText(100000);
        assertTrue(text, text.contains("KERNEL WAKE SOURCES (/d/wakeup_sources)"));
        assertTrue(text, text.contains("wlan\t12"));
    }

    @Test
    public void permissionServiceProxiesOnlyFromTheSystem() throws Exception {
        OPPermissionControlService control = new OPPermissionControlService();
        control.publish(mContext);
        IOPPermissionControl binder = IOPPermissionControl.Stub.asInterface(
                ServiceManager.getService("oneplus_permission_control_service"));
        Binder request = new Binder();
        // As the system uid, registering for index 0 succeeds.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        binder.setPermissionServiceBinderProxy(request, 0); // feature 11
        // The same binder object comes back for index 0, and nothing comes back for indices never
        // set.
        assertSame(request, binder.getPermissionService(0));
        assertNull(binder.getPermissionService(1));
        assertNull(binder.getPermissionService(7));
        // An app uid is refused with SecurityException, and nothing is stored for index 1.
        ShadowBinder.setCallingUid(10123);
        try {
            binder.setPermissionServiceBinderProxy(new Binder(), 1);
            fail();
        } catch (SecurityException expected) {
        }
        assertNull(binder.getPermissionService(1));
    }
}
