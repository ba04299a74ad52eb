package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.res.OemFrameworkResources;
import android.os.ServiceManager;
import android.util.SparseArray;

import com.android.internal.os.BackgroundThread;

import com.android.server.LocalServices;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.OnePlusBGController;
import com.android.server.am.OnePlusHighPowerDetector;
import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.ivvi.IvviCoreManagerService;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.ixlalor.android.server.Hosts003Rest;
import com.samsung.android.knox.custom.IKnoxCustomManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The host's system services and process facts that the start's boot publishes (HostSystem), as the parts use them. */
@RunWith(RobolectricTestRunner.class)
public class HostSystemTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    /** The host activity manager lists the program's own process; the treadmill sees no other app on top. */
    @Test
    public void treadmillChecksTheHostsRunningProcesses() {
        Start.boot(mContext, new Part004());
        assertTrue(ActivityManager.getService() instanceof ActivityManagerService);
        boolean own = false;
        for (ActivityManager.RunningAppProcessInfo process
                : mContext.getSystemService(ActivityManager.class).getRunningAppProcesses()) {
            own |= process.uid == android.os.Process.myUid();
        }
        assertTrue(own);
        assertTrue(((IvviCoreManagerService) ServiceManager.getService("ivviCoreService")).isTreadMillRun());
    }

    /** The custom manager's DeX HDMI auto-enter setting reaches the desktop mode's local service. */
    @Test
    public void desktopModeSettingReachesTheDesktopModeService() throws Exception {
        Start.boot(mContext, new Part001Enterprise(), new Part001Vendor());
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.example.mdm", 10077,
                "com.samsung.android.knox.permission.KNOX_CUSTOM_DEX");
        assertTrue(IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.example.mdm", ".Admin"), true, 0));
        ShadowBinder.setCallingUid(10077);
        IKnoxCustomManager custom = IKnoxCustomManager.Stub.asInterface(ServiceManager.getService("knoxcustom"));
        assertEquals(0, custom.setDexHDMIAutoEnterState(2));
        assertEquals(2, LocalServices.getService(DesktopModeManagerInternal.class).getDexHDMIAutoEnterState());
        assertEquals(2, custom.getDexHDMIAutoEnterState());
    }

    /** The background power controller's uid statistics start, after boot, from the host's running processes. */
    @Test
    public void backgroundControllerTracksTheRunningUids() throws Exception {
        Hosts003Rest.freshRoot();
        // the detector and its controller are made, and start observing, once a process
        Hosts003Rest.set(OnePlusHighPowerDetector.class, "sInstance", null);
        Hosts003Rest.set(OnePlusBGController.class, "mInited", false);
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm());
        OnePlusBGController controller = Part003Rest.backgroundController();
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofMillis(Part003Rest.BGC_START_DELAY));
        SparseArray<?> stats = (SparseArray<?>) Hosts003Rest.get(controller, "mUidStateStats");
        // system_server's own uid, persistent
        assertEquals(ActivityManager.PROCESS_STATE_PERSISTENT, Hosts003Rest.get(stats.get(android.os.Process.myUid()), "mState"));
    }
}
