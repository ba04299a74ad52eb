package com.ixlalor.android.server.wifi;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 63 (and the "opwifi" binder): Wi-Fi QPower follows Wi-Fi, the screen and the listed front apps. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusQPowerManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        deviceFile("/sys/module/wlan/parameters/qpower", "0");
        deviceFile("/proc/fg_info/fg_uids", "");
        set(OnePlusQPowerManager.class, "sOnePlusQPowerManager", null);
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null); // no earlier boot's listeners
        new OpWifiServiceImpl().publish(mContext); // "opwifi", which QPower switches through
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BackgroundThread.get().getLooper()).idle();
    }

    private void wifi(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        mContext.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    private String qpower() throws Exception {
        return readDevice("/sys/module/wlan/parameters/qpower").trim();
    }

    @Test
    public void qpowerFollowsWifiScreenAndFrontApp() throws Exception {
        OnePlusQPowerManager qpower = OnePlusQPowerManager.getInstance();
        qpower.registerOnlineConfig(mContext); // the registry's systemReady (feature 275)
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_QPower",
                "[{\"name\":\"list\",\"value\":[\"com.video\"]}]");
        idle();
        wifi(true);
        assertEquals("0", qpower()); // screen on, no listed app in front
        new OnePlusUtil().setFront("com.video.Player", "com.video", 10100, 100);
        idle();
        assertEquals("1", qpower());
        new OnePlusUtil().setFront("com.mail.Main", "com.mail", 10200, 200);
        idle();
        assertEquals("0", qpower());
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("1", qpower()); // screen off on Wi-Fi
        wifi(false);
        assertEquals("0", qpower()); // no Wi-Fi: off
    }

    @Test
    public void turningTheFeatureOffLeavesQPowerOff() throws Exception {
        OnePlusQPowerManager.getInstance().registerOnlineConfig(mContext);
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_QPower",
                "[{\"name\":\"feature\",\"value\":\"false\"}]");
        idle();
        assertEquals("0", qpower());
    }
}
