package com.ixlalor.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.server.OnePlusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the refresh-rate setting and the front app pick SurfaceFlinger's mode, sent only when it changes. */
@RunWith(RobolectricTestRunner.class)
public class DynamicVsyncManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<String> mModes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        set(DynamicVsyncManager.class, "sDynamicVsyncManager", null);
        // SurfaceFlinger: the refresh-rate mode transaction (30010: mode, keep-high)
        ServiceManager.addService("SurfaceFlinger", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code == 30010) {
                    data.enforceInterface("android.ui.ISurfaceComposer");
                    mModes.add(data.readInt() + "/" + data.readInt());
                }
                return true;
            }
        });
    }

    @Test
    public void refreshRateSettingAndFrontAppPickTheMode() throws Exception {
        OnePlusService service = new OnePlusService();
        service.publish(new OemFrameworkResources.Device(mContext)); // the device the start boots on
        service.systemReady(); // starts the dynamic vsync manager
        OnePlusUtil.OnePlusFrontMonitor front = OnePlusUtil.OnePlusFrontMonitor.getInstance();
        front.setFront("Main", "tv.danmaku.bili", 10150, 150); // a video app that keeps 120 Hz
        assertEquals(List.of("3/0"), mModes);
        front.setFront("Main", "com.reader", 10151, 151); // any other app: auto
        assertEquals(List.of("3/0", "0/0"), mModes);
        setRate(1); // the user picks 60 Hz
        setRate(1); // no change: nothing sent
        DynamicVsyncManager.getInstance().updateKeepHighVsync(true); // held high: 120 with keep-high
        assertEquals(List.of("3/0", "0/0", "1/0", "3/1"), mModes);
    }

    private void setRate(int value) throws Exception {
        Settings.Global.putInt(mContext.getContentResolver(), "oneplus_screen_refresh_rate", value);
        // the settings provider tells the manager's observer (Robolectric does not for USER_ALL observers)
        ((ContentObserver) get(DynamicVsyncManager.getInstance(), "mSettingsObserver"))
                .onChange(false, Settings.Global.getUriFor("oneplus_screen_refresh_rate"));
    }
}
