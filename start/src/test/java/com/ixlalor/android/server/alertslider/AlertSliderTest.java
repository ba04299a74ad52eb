package com.ixlalor.android.server.alertslider;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.UEventObserver;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: the tri-state alert slider: the hardware position (extcon cables, uevents) reaches the
 * slider's policies in order; the boot position is applied in init mode and the hall calibration
 * is restored.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSliderTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<String> mHeard = new ArrayList<>();

    private class Policy implements AlertSliderPolicy {
        private final String mName;
        private boolean mInit;

        Policy(String name) {
            mName = name;
        }

        @Override
        public void setUp() {
            mHeard.add(mName + " up" + (mInit ? " (init)" : ""));
        }

        @Override
        public void setMiddle() {
            mHeard.add(mName + " middle" + (mInit ? " (init)" : ""));
        }

        @Override
        public void setDown() {
            mHeard.add(mName + " down" + (mInit ? " (init)" : ""));
        }

        @Override
        public void setInitMode(boolean isInit) {
            mInit = isInit;
        }
    }

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    /** The slider is extcon 2; cable c is at 0 where the slider stands (cable 0 = down, 1 = middle, 2 = up). */
    private static void position(int cableAtZero) throws Exception {
        deviceFile("/sys/class/extcon/extcon2/name", "soc:tri_state_key\n");
        for (int c = 0; c < 3; c++) {
            deviceFile("/sys/class/extcon/extcon2/cable." + c + "/state", c == cableAtZero ? "0\n" : "1\n");
        }
    }

    @Test
    public void positionsReachThePoliciesInOrder() throws Exception {
        position(1);
        deviceFile("/mnt/vendor/persist/engineermode/tri_state_hall_data", "1,2,3;4,5,6");
        deviceFile("/sys/bus/platform/devices/soc:tri_state_key/hall_data_calib", "");
        AlertSlider slider = new AlertSlider(mContext);
        slider.addAlertSliderPolicy(new Policy("audio"));
        slider.addAlertSliderPolicy(new Policy("vibrator"));
        slider.addAlertSliderPolicy(null); // dropped
        AlertSliderHw hw = new AlertSliderHw(mContext, slider);
        hw.init();
        // applied in init mode, then once more as the noted three-key mode
        assertEquals(List.of("audio middle (init)", "vibrator middle (init)", "audio middle", "vibrator middle"), mHeard);
        assertEquals("1,2,3,4,5,6", readDevice("/sys/bus/platform/devices/soc:tri_state_key/hall_data_calib"));
        assertEquals(2, slider.getAlertSliderMode());
        assertEquals(2, Settings.Global.getInt(mContext.getContentResolver(), "three_Key_mode", -1));
        // the slider moves down: a uevent of its extcon device
        position(0);
        UEventObserver observer = (UEventObserver) get(hw, "mOemUEventObserver");
        java.lang.reflect.Constructor<UEventObserver.UEvent> c =
                UEventObserver.UEvent.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        observer.onUEvent(c.newInstance("DEVPATH=/devices/platform/soc/soc:tri_state_key/extcon/extcon2\0STATE=x"));
        assertEquals("audio down", mHeard.get(4));
        assertEquals(3, slider.getAlertSliderMode());
        slider.setAlertSliderMode(7); // not a position
        assertEquals(3, slider.getAlertSliderMode());
    }

    @Test
    public void anotherExtconDeviceIsNoSlider() throws Exception {
        deviceFile("/sys/class/extcon/extcon0/name", "usb\n");
        deviceFile("/sys/class/extcon/extcon0/cable.0/state", "0\n");
        AlertSlider slider = new AlertSlider(mContext);
        slider.addAlertSliderPolicy(new Policy("audio"));
        new AlertSliderHw(mContext, slider).init();
        assertEquals(List.of(), mHeard);
        assertEquals(-1, Settings.Global.getInt(mContext.getContentResolver(), "three_Key_mode", -1));
    }
}
