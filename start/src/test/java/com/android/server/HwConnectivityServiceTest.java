/*
 * Checks that the connectivity hooks pass the caller's values through or return fixed defaults:
 * the same NetworkState object, the validity flag unchanged, -1 for a null network, true from
 * updateNetwork, false for wlan0, the given URL unchanged, and an empty IP configuration list.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.NetworkState;

import com.android.server.connectivity.HwNetworkMonitor;
import com.android.server.net.HwIpConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connectivity hooks as ConnectivityService calls them. */
@RunWith(RobolectricTestRunner.class)
public class HwConnectivityServiceTest {
    @Test
    public void connectivityHooksKeepTheCallersValues() {
        HwConnectivityService hooks = new HwConnectivityService();
        NetworkState state = new NetworkState(0, null, null, null, null, null);
        assertSame(state, hooks.getActiveNetworkState(state, null));
        assertFalse(hooks.getValid(false));
        assertEquals(-1, hooks.getNetId(null));
        assertTrue(hooks.updateNetwork(100));
        assertFalse(new HwNetworkManagementService().isCPHWlan0("wlan0"));
        assertEquals("http://h/", HwNetworkMonitor.getDefaultHttpUrl("http://h/"));
        // Each read returns a new list, so a caller that changes one list does not affect the next
        // read.
        assertTrue(HwIpConfigStore.readIpConfigurationsFromEnv().isEmpty());
        assertNotSame(HwIpConfigStore.readIpConfigurationsFromEnv(), HwIpConfigStore.readIpConfigurationsFromEnv());
    }
}
