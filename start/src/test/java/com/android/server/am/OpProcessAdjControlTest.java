package com.android.server.am;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.OemFrameworkResources;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/**
 * Job 20: OEM adj caps. The lists are OEM framework resources (0x0502001e/1f) that Android 15 lacks; the part
 * boots on a device with the OEM framework stand-in, so the joiner's init runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class OpProcessAdjControlTest {
    @Test
    public void listedProcessesAreCapped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device's lists: com.important capped as important (at most 400), com.fg kept foreground
        Start.boot(new OemFrameworkResources.Device(app, 0x0502001f, new String[] {"com.important"},
                0x0502001e, new String[] {"com.fg"}), new Part003Amwm());
        IOpProcessAdjControl adj =
                (IOpProcessAdjControl) OneplusContextStub.queryInterface(EStubType.oneplus_process_adj_control);

        assertEquals(400, adj.forImportant("com.important", 900));
        assertEquals(300, adj.forImportant("com.important", 300));
        assertEquals(900, adj.forImportant("com.other", 900));
        assertEquals(ProcessList.FOREGROUND_APP_ADJ, adj.forForeground("com.fg", 200));
        assertEquals(200, adj.forForeground("com.important", 200));
    }
}
