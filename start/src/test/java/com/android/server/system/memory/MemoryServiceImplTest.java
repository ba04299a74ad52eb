/*
 * Checks that the memory service reads /proc/meminfo and returns each row's figure in kilobytes as
 * a long under ID_MEM.
 */
package com.android.server.system.memory;

import static org.junit.Assert.assertEquals;

import com.android.server.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryServiceImplTest {
    @Test
    public void readsTheMeminfoRowsInKilobytes() throws Exception {
        Board.root();
        // Each figure comes back as written with kB dropped. Available memory is MemAvailable's
        // 1024000, not the 822000 that free, buffers and cached would add up to.
        Board.file("/proc/meminfo", "MemTotal:        2048000 kB\nMemFree:          512000 kB\n"
                + "MemAvailable:    1024000 kB\nBuffers:           10000 kB\nCached:           300000 kB\n");
        Board.boot();
        IMemoryService memory = IMemoryService.Stub.asInterface(Board.binder(IMemoryService.class.getName()));
        assertEquals(2048000, memory.getTotalMemory().getLong(MemoryServiceImpl.ID_MEM));
        assertEquals(512000, memory.getFreeMemory().getLong(MemoryServiceImpl.ID_MEM));
        assertEquals(300000, memory.getCachedMemory().getLong(MemoryServiceImpl.ID_MEM));
        assertEquals(1024000, memory.getAvailableMemory().getLong(MemoryServiceImpl.ID_MEM));
    }
}
