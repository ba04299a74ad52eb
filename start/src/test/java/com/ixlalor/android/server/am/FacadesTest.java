package com.ixlalor.android.server.am;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.OnePlusUtil;
import com.android.server.am.OnePlusBGController;
import com.android.server.am.OnePlusHighPowerDetector;
import com.android.server.am.OnePlusSmartBoostManager;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.android.server.power.IStandbyDetect;
import com.ixlalor.highpower.HighPowerApp;
import com.ixlalor.os.IOnePlusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import start.Part003Amwm;
import start.Part003Rest;
import start.Start;

/** Jobs 13, 14, 44: the registry's facades forward to am's smart boost, high-power and standby detectors. */
@RunWith(RobolectricTestRunner.class)
public class FacadesTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        set(OnePlusSmartBoostManager.class, "mInstance", null);
        set(OnePlusHighPowerDetector.class, "sInstance", null);
    }

    /** Job 13: the memory-plus note of a launched app reaches the kernel through the facade. */
    @Test
    public void smartBoostFacade() throws Exception {
        SystemProperties.set("persist.sys.ramboost.olmemplus_option", "1"); // the normal memory-plus policy
        deviceFile("/proc/4600/memplus_type", "9");
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm()); // the am part inits its env through it
        ISmartBoost boost = (ISmartBoost) OneplusContextStub.queryInterface(EStubType.oneplus_smartboost);
        HandlerThread thread = (HandlerThread) get(OnePlusSmartBoostManager.getInstance(), "mSmartBoostThread");
        shadowOf(thread.getLooper()).idle();
        boost.notifyMemPlus("com.app", 10160, 4600);
        shadowOf(thread.getLooper()).idle();
        assertEquals("0", readDevice("/proc/4600/memplus_type")); // a rarely used app: swapped first
    }

    /** Job 14: the power-hungry list the opservice binder hands out is the detector's. */
    @Test
    public void highPowerFacade() throws Exception {
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm()); // the facade gets the host's AMS at boot
        OnePlusBGController.BGCAbnInfo info = new OnePlusBGController.BGCAbnInfo();
        info.insert("com.drain", 10110, 10, 0, 95.0, 30, null, null, false, false, OnePlusBGController.OptType.S);
        Handler handler = (Handler) get(OnePlusHighPowerDetector.getInstance(null, mContext, null), "mHandler");
        handler.obtainMessage(66004, 0, 0, info).sendToTarget(); // the background controller's report
        shadowOf(handler.getLooper()).idle();
        List<HighPowerApp> hungry = IOnePlusService.Stub.asInterface(ServiceManager.getService("opservice")).getBgPowerHungryList();
        assertEquals(1, hungry.size());
        assertEquals("com.drain", hungry.get(0).pkgName);
    }

    /** Job 44: the standby detector answers its shell command; the OEM left its analysis off. */
    @Test
    public void standbyFacade() throws Exception {
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm());
        IStandbyDetect standby = (IStandbyDetect) OneplusContextStub.queryInterface(EStubType.oneplus_standbydetect);
        StringWriter out = new StringWriter();
        standby.updateScreenStatus(false);
        assertTrue(standby.shellCommand("standby", new PrintWriter(out, true), null));
        assertEquals("standby detect disabled", out.toString().trim());
        assertFalse(standby.shellCommand("other", new PrintWriter(out, true), null));
    }
}
