package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.ixlalor.android.screenmode.IOpScreenMode;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import start.Part003Amwm;
import start.Start;

/**
 * Job 40: the per-app refresh rate. The window manager inits the service (the OEM framework's
 * fixed-rate package lists 0x05020029/2a, the device's own); the rates apps ask for go to their activities,
 * and the display runs at the rate of the focused window's activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpScreenModeServiceTest.DisplayModes.class)
public class OpScreenModeServiceTest {
    /** The display manager's side of the host: the mode the window manager asks for. */
    @Implements(className = "com.android.server.display.DisplayManagerService$LocalService", isInAndroidSdk = false)
    public static class DisplayModes {
        static int sRequested;

        @Implementation
        protected void setDisplayProperties(int displayId, boolean hasContent, float requestedRefreshRate,
                int requestedModeId, float minRate, float maxRate, boolean minimalPostProcessing,
                boolean disableHdrConversion, boolean inTraversal) {
            sRequested = requestedModeId;
        }
    }

    private WindowManagerService mWms;
    private IOpScreenModeService mHook;

    /**
     * Boots the part on the example device, whose panel runs at 60 Hz (mode 1, the current one) and 90 Hz (mode 2),
     * and whose fixed-rate lists hold com.reader at 60 Hz; the host window manager inits the service.
     */
    private void boot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemProperties.set("ro.sf.lcd_density", "420");
        Part003Amwm part = new Part003Amwm();
        Start.boot(new OemFrameworkResources.Device(context, 0x0502002a, new String[] {"com.reader"}), part);
        mHook = (IOpScreenModeService) OneplusContextStub.queryInterface(EStubType.oneplus_screenmode_service);
        mWms = part.wms;
    }

    @Test
    public void theRateAnAppAsksForGoesToItsActivity() throws Exception {
        boot();
        assertEquals(2, DisplayModes.sRequested); // auto: full speed
        ActivityRecord video = WmHosts003.activity("com.video", "com.video.Player");
        mWms.getDefaultDisplayContentLocked().mFocusedApp = video;
        IOpScreenMode service = IOpScreenMode.Stub.asInterface(ServiceManager.getService("opscreenmode"));

        service.setRefreshRate(video.token, OpScreenModeService.REFRESH_RATE_SAVEPOWER);
        assertEquals(OpScreenModeService.REFRESH_RATE_SAVEPOWER, service.getRawRefreshRate("com.video"));
        assertEquals(-99, service.getRawRefreshRate("com.other")); // not the focused app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(OpScreenModeService.REFRESH_RATE_FULLSPEED, ActivityRecordExt.of(video).mRefreshRate);
        assertFalse(mWms.mWindowPlacerLocked.isTraversalScheduled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(OpScreenModeService.REFRESH_RATE_SAVEPOWER, ActivityRecordExt.of(video).mRefreshRate);
        assertTrue(mWms.mWindowPlacerLocked.isTraversalScheduled()); // the window manager lays out again
        WindowState window = WmHosts003.window(mWms, video);
        assertEquals(1, mHook.updateGlobalModeId(mHook.getPreferredModeId(window, 0))); // the display runs at 60 Hz

        service.setRefreshRate(video.token, OpScreenModeService.REFRESH_RATE_FULLSPEED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(OpScreenModeService.REFRESH_RATE_FULLSPEED, ActivityRecordExt.of(video).mRefreshRate);
        assertEquals(2, mHook.updateGlobalModeId(mHook.getPreferredModeId(window, 0))); // then at 90 Hz
    }

    @Test
    public void theDisplayRateTestRunsAtItsRateAtOnce() throws Exception {
        boot();
        ActivityRecord cts = WmHosts003.activity("android.view.cts", "android.view.cts.DisplayRefreshRateCtsActivity");
        mHook.setRefreshRate(cts, OpScreenModeService.REFRESH_RATE_FULLSPEED);
        assertEquals(OpScreenModeService.REFRESH_RATE_SAVEPOWER, ActivityRecordExt.of(cts).mRefreshRate);
        ActivityRecord app = WmHosts003.activity("com.app", "com.app.Main");
        mHook.setRefreshRate(app, OpScreenModeService.REFRESH_RATE_AUTO); // auto waits as save power
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(OpScreenModeService.REFRESH_RATE_SAVEPOWER, ActivityRecordExt.of(app).mRefreshRate);
        ActivityRecord reader = WmHosts003.activity("com.reader", "com.reader.Book"); // listed at 60 Hz
        mHook.setRefreshRate(reader, OpScreenModeService.REFRESH_RATE_FULLSPEED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WindowState window = WmHosts003.window(mWms, reader); // the window manager asks the mode of its window
        assertEquals(1, mHook.updateGlobalModeId(mHook.getPreferredModeId(window, 0))); // the display runs at 60 Hz
    }
}
