/*
 * Tests two Wi-Fi helpers built directly against a fresh program root. OpWifiLowLatency holds a
 * Wi-Fi lock only while Wi-Fi is connected and game_mode_status is on. OpSlaManager must get
 * through its calls before and after initInstance without throwing, since the test has no
 * assertions for it. Private fields are read by reflection through get.
 */
package com.android.server.wifi;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 108 and 109: the dual-link SLA manager comes up; the game low-latency Wi-Fi lock follows Wi-Fi and game mode. */
@RunWith(RobolectricTestRunner.class)
public class OpSlaTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts each test from an empty program root so that files from another test are not
        // seen.
        freshRoot();
    }

    private void wifi(boolean connected) {
        // Builds a Wi-Fi NetworkInfo whose detailed and coarse states both follow the connected
        // flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        mContext.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // The broadcast is delivered on the main looper, so that looper is idled before the caller
        // checks the lock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowLatencyLockWhileGamingOnWifi() throws Exception {
        OpWifiLowLatency lowLatency = new OpWifiLowLatency(mContext);
        // The lock is read from the private field so that its held state can be checked directly.
        WifiManager.WifiLock lock = (WifiManager.WifiLock) get(lowLatency, "mWifiLock");
        wifi(true);
        assertFalse(lock.isHeld()); // no game
        Settings.System.putInt(mContext.getContentResolver(), "game_mode_status", 1);
        // The settings observer runs on the helper's own handler looper, so that looper is idled
        // here, not the main one.
        shadowOf(((Handler) get(lowLatency, "mHandler")).getLooper()).idle();
        assertTrue(lock.isHeld());
        wifi(false);
        // Losing Wi-Fi releases the lock even though game mode is still on.
        assertFalse(lock.isHeld());
    }

    @Test
    public void slaManagerComesUpWithoutTheKernelModule() throws Exception {
        OpSlaManager sla = new OpSlaManager();
        // Called before initInstance on purpose, to show these calls do not throw on an
        // uninitialized manager.
        sla.enableVerboseLogging(1); // before init: nothing to tell
        sla.sendWifiScoreToKernel(50);
        // the host's netd (the helper reaches the OEM netd through it)
        com.ixlalor.android.server.Hosts003Rest.fakeService("netd", android.net.INetd.class, (p, m, args) -> null);
        sla.initInstance(mContext); // feature 186
        sla.enableVerboseLogging(1);
        sla.sendWifiScoreToKernel(50); // no netlink socket before boot: refused, no error
    }
}
