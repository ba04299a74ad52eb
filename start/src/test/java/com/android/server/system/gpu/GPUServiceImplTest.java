package com.android.server.system.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.android.server.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPUServiceImplTest {
    private static final String GPU_MULT = "/sys/devices/soc0/soc/130000.gpu/gpu_mult";
    private IGPUService gpu;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/proc/device-tree/compatible", "digi,ccimx6sbc\0digi,ccimx6\0fsl,imx6q\0");
        Board.file(GPU_MULT, "64\n");
        Board.file("/sys/bus/platform/drivers/galcore/gpu3DMinClock", "1\n");
        Board.boot();
        gpu = IGPUService.Stub.asInterface(Board.binder(IGPUService.class.getName()));
        Board.grant("com.digi.android.permission.GPU");
    }

    @Test
    public void setsTheModuleMultiplierAndReadsItBack() throws Exception {
        assertEquals(32, gpu.setMultiplier(32).getInt(GPUServiceImpl.ID_MULT));
        assertEquals("32", Board.read(GPU_MULT));
        assertEquals(32, gpu.getMultiplier().getInt(GPUServiceImpl.ID_MULT));
        assertEquals(8, gpu.setMinMultiplier(8).getInt(GPUServiceImpl.ID_MULT));
        assertEquals(8, gpu.getMinMultiplier().getInt(GPUServiceImpl.ID_MULT));
    }

    @Test
    public void multiplierOutOfRangeOrUnknownModuleIsRefused() throws Exception {
        assertEquals("The GPU multiplier must be between 1 and 64",
                gpu.setMultiplier(65).getString(GPUServiceImpl.ID_ILLEGAL_EXCEPTION));
        assertEquals("64", Board.read(GPU_MULT).trim());
        Board.file("/proc/device-tree/compatible", "fsl,imx8mm\0");
        assertEquals("'getMultiplier' not supported", gpu.getMultiplier().getString(GPUServiceImpl.ID_UNSUPPORTED_EXCEPTION));
    }

    @Test
    public void callerWithoutThePermissionIsRefused() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .denyPermissions("com.digi.android.permission.GPU");
        org.robolectric.shadows.ShadowBinder.setCallingUid(10100); // an app
        assertThrows(SecurityException.class, () -> gpu.getMultiplier());
    }
}
