package com.android.server.am;

import static org.junit.Assert.assertEquals;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import start.Part003Amwm;
import start.Start;

/**
 * Job 20: OEM adj caps. The lists are OEM framework resources (0x0502001e/1f) that the host lacks, so
 * init stops at them; the test hands the hook the lists a device has.
 */
@RunWith(RobolectricTestRunner.class)
public class OpProcessAdjControlTest {
    @Test
    public void listedProcessesAreCapped() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        IOpProcessAdjControl adj =
                (IOpProcessAdjControl) OneplusContextStub.queryInterface(EStubType.oneplus_process_adj_control);
        assertEquals(900, adj.forImportant("com.important", 900)); // no lists: unchanged
        AmHosts003.set(adj, "mOemImportantProcesses", new HashSet<>(Set.of("com.important")));
        AmHosts003.set(adj, "mOemForegroundProcesses", new HashSet<>(Set.of("com.fg")));

        assertEquals(400, adj.forImportant("com.important", 900));
        assertEquals(300, adj.forImportant("com.important", 300));
        assertEquals(900, adj.forImportant("com.other", 900));
        assertEquals(ProcessList.FOREGROUND_APP_ADJ, adj.forForeground("com.fg", 200));
        assertEquals(200, adj.forForeground("com.important", 200));
    }
}
