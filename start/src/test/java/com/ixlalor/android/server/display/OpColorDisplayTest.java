package com.ixlalor.android.server.display;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.LocalServices;
import com.android.server.display.color.DisplayTransformManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import vendor.oneplus.hardware.display.V1_0.IOneplusDisplay;

/** Jobs 23-28: the colour display binder, tint matrices and their maths, colour modes, OIMC colour actions, shell. */
@RunWith(RobolectricTestRunner.class)
public class OpColorDisplayTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    /** Render intents SurfaceFlinger was sent (transaction 1023). */
    private final List<Integer> mIntents = new ArrayList<>();
    private DisplayTransformManager mDtm;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        ServiceManager.addService("SurfaceFlinger", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code == 1023) {
                    data.enforceInterface("android.ui.ISurfaceComposer");
                    mIntents.add(data.readInt());
                }
                return true;
            }
        });
        LocalServices.removeServiceForTest(DisplayTransformManager.class);
        java.lang.reflect.Constructor<DisplayTransformManager> c = DisplayTransformManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        mDtm = c.newInstance();
        LocalServices.addService(DisplayTransformManager.class, mDtm);
    }

    private static void idle(OpColorDisplayService service) throws Exception {
        shadowOf(((HandlerThread) get(service, "mColorDisplayThread")).getLooper()).idle();
    }

    @Test
    public void shellSetsColourModesAndHelps() throws Exception {
        OpColorDisplayService service = new OpColorDisplayService(mContext);
        service.publish(mContext);
        String out = shell(ServiceManager.getService("oneplus_colordisplay_service"), "p3-color-mode");
        assertEquals("p3-color-mode: active mode 1\n", out);
        assertEquals(List.of(256), mIntents); // mode 1 = render intent 256
        assertEquals("256", SystemProperties.get("persist.sys.sf.native_mode"));
        assertEquals("1", SystemProperties.get("persist.sys.color.adaptivep3"));
        assertTrue(shell(service, "help").contains("hdr-color-mode"));
        assertTrue(shell(service, "bogus").contains("Unknown command"));
    }

    @Test
    public void grayReadingModeSendsModeAndTint() throws Exception {
        OpColorDisplayService service = new OpColorDisplayService(mContext);
        service.publish(mContext);
        com.ixlalor.display.IOneplusColorDisplay binder = com.ixlalor.display.IOneplusColorDisplay.Stub
                .asInterface(ServiceManager.getService("oneplus_colordisplay_service"));
        binder.setGrayColorActivated(true);
        idle(service);
        assertEquals(List.of(261), mIntents); // reading (mode 9)
        assertNotNull(mDtm.getColorMatrix(OpColorTintManager.LEVEL_COLOR_MATRIX_ONEPLUS_COLOR));
    }

    @Test
    public void oimcColourActionsSwitchTheSingleActiveMode() throws Exception {
        OpColorDisplayService service = new OpColorDisplayService(mContext);
        service.publish(mContext);
        OpOIMCColorManager oimc = new OpOIMCColorManager(mContext);
        oimc.mGrayColor.onStart(new String[0]);
        assertEquals(2, oimc.mCurrentActivated);
        idle(service);
        assertEquals(List.of(261), mIntents); // gray on: reading mode
        oimc.mColorBalance.onStart(new String[0]); // gray -> colour balance
        assertEquals(1, oimc.mCurrentActivated);
        idle(service);
        assertEquals(262, (int) mIntents.get(1)); // reading left
        oimc.mGrayColor.onStop(new String[0]); // not the active one: no change
        assertEquals(1, oimc.mCurrentActivated);
        oimc.mColorBalance.onStop(new String[0]);
        assertEquals(0, oimc.mCurrentActivated);
        oimc.mGrayColor.onStart(new String[0]);
        oimc.mColorDisable.onStart(new String[0]); // colour off for a while, then resumed
        oimc.mColorDisable.onStop(new String[0]);
        assertEquals(2, oimc.mCurrentActivated); // gray again: its stop still counts
    }

    @Test
    public void panelModesExcludeEachOther() throws Exception {
        OpColorModeManager modes = new OpColorModeManager(mContext);
        modes.setPanelMode(16, true); // display P3: the other gamut modes go off first
        modes.setPanelMode(20, true);
        // the OEM display HAL stand-in keeps the last value per mode
        android.util.SparseIntArray panel = (android.util.SparseIntArray) get(IOneplusDisplay.getService(), "mModes");
        assertEquals(0, panel.get(16));
        assertEquals(1, panel.get(20));
        modes.setActiveModesId(42); // unknown mode: intent 0
        assertEquals(0, (int) mIntents.get(mIntents.size() - 1));
    }

    @Test
    public void matrixMaths() {
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        float[] m = {2, 0, 0, 9, 0, 3, 0, 9, 0, 0, 4, 9, 9, 9, 9, 9};
        assertArrayEquals(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1},
                OpMatrixUtils.computerMatrix(identity, m), 0f);
        assertNull(OpMatrixUtils.computerMatrix(new float[9], m));
        assertEquals(16, OpMatrixUtils.calculateNightMatrix(4000, 0.5f).length);
    }
}
