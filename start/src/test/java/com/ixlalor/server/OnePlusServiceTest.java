package com.ixlalor.server;

import static com.ixlalor.android.server.Hosts003Rest.fakeService;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.om.IOverlayManager;
import android.content.om.OverlayInfo;
import android.content.res.OemFrameworkResources;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.os.IOnePlusService;
import com.ixlalor.server.hypnus.HypnusDaemonUtil;
import com.ixlalor.server.hypnus.HypnusService;
import com.android.internal.app.IHypnusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import start.HostStops;
import start.Hosts001Ui;
import start.Part003Amwm;
import start.Start;

/** Jobs 2 (binder "opservice"), 5 (silent-audio check at screen off, its kill), 7 (uxchain switch), 8 (horae daemon client) and 9 (theme overlays). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnePlusServiceTest.SilentTrack.class)
public class OnePlusServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEnabled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        // the host's overlay manager: overlays of two theme categories
        fakeService(Context.OVERLAY_SERVICE, IOverlayManager.class, (p, m, args) -> {
            if (m.getName().equals("getAllOverlays")) {
                ArrayList<OverlayInfo> list = new ArrayList<>();
                list.add(new OverlayInfo("com.theme.red", "android", null, "oneplus_basiccolor_red", "/x", 2, 0, 0, false));
                list.add(new OverlayInfo("com.theme.dark", "android", null, "oneplus_dark", "/y", 2, 0, 0, false));
                return Map.of("android", list);
            }
            if (m.getName().equals("setEnabled")) {
                mEnabled.add(args[0] + "=" + args[1]);
                return true;
            }
            return null;
        });
        set(com.ixlalor.server.theme.OnePlusThemeController.class, "mInstance", null);
    }

    @Test
    public void opserviceIsPublishedAndSystemReadyEnablesThemes() throws Exception {
        OnePlusService service = new OnePlusService();
        service.publish(new OemFrameworkResources.Device(mContext));
        service.systemReady();
        IOnePlusService binder = IOnePlusService.Stub.asInterface(ServiceManager.getService("opservice"));
        assertNotNull(binder);
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // a system caller switches the basic colour: the category's overlays are enabled, settings told
        binder.processEnableThemeCategory("oneplus_basiccolor", "red");
        assertEquals(List.of("com.theme.red=true"), mEnabled);
        List<Intent> sent = new ArrayList<>(shadowOf(mContext).getBroadcastIntents()); // threads of earlier tests may send meanwhile
        assertTrue(sent.stream().anyMatch(i -> "android.settings.oneplus_basiccolor_ready".equals(i.getAction())));
        assertTrue(sent.stream().anyMatch(i -> "android.settings.oneplus_theme_ready".equals(i.getAction())
                && "com.android.settings".equals(i.getPackage())));
        binder.disableTheme("oneplus_dark");
        assertEquals("com.theme.dark=false", mEnabled.get(1));
        binder.processEnableThemeCategory(null, "red"); // no category: nothing
        assertEquals(2, mEnabled.size());
    }

    @Test
    public void uxchainFollowsItsOnlineConfig() throws Exception {
        com.ixlalor.android.server.Hosts003Rest.deviceFile("/proc/sys/kernel/uxchain_enabled", ""); // the kernel's node
        OpUxchainOnlineConfig.getInstance().init(mContext);
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals("1", readDevice("/proc/sys/kernel/uxchain_enabled").trim()); // on by default
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_op_uxchain",
                "[{\"name\":\"enable\",\"value\":\"false\"}]");
        shadowOf(BackgroundThread.get().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", readDevice("/proc/sys/kernel/uxchain_enabled").trim());
        assertFalse(SystemProperties.getBoolean("persist.sys.uxchain.enable", true));
    }

    @Test
    public void hypnusCallsReachTheHoraeDaemon() throws Exception {
        List<String> heard = new ArrayList<>();
        ServiceManager.addService("horae", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.ixlalor.horae.IHoraeService");
                if (code == IBinder.FIRST_CALL_TRANSACTION + 13) {
                    heard.add("package " + data.readInt() + " " + data.readString());
                } else if (code == IBinder.FIRST_CALL_TRANSACTION + 6) {
                    heard.add("screen " + data.readInt());
                }
                return true;
            }
        });
        set(HypnusDaemonUtil.class, "sInstance", null);
        new HypnusService(mContext).publish();
        IHypnusService hypnus = IHypnusService.Stub.asInterface(ServiceManager.getService("hypnus"));
        assertTrue(hypnus.isHypnusOK());
        hypnus.hypnusSetPackage(10050, "com.game");
        hypnus.hypnusScreenStatus(1);
        assertEquals(List.of("package 10050 com.game", "screen 1"), heard);
    }

    @Test
    public void screenOffSchedulesTheSilentAudioCheck() throws Exception {
        set(OnePlusDeviceIdleController.class, "mInstance", null);
        OnePlusDeviceIdleController.initEnv(mContext, null); // job 5
        android.app.AlarmManager alarms = mContext.getSystemService(android.app.AlarmManager.class);
        long before = System.currentTimeMillis();
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(check.getTriggerAtMs() >= before + 300000); // five minutes after screen off
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /**
     * At the check after screen off, an app whose audio plays silent (the audio HAL's get_silent_uid) is force-stopped
     * through the host activity manager.
     */
    @Test
    public void aSilentAudioAppIsStoppedAtTheCheck() throws Exception {
        set(OnePlusDeviceIdleController.class, "mInstance", null);
        Hosts001Ui.install(mContext, "com.silent", 10160);
        Start.boot(mContext, new Part003Amwm());
        HostStops.process("com.silent", 10160);
        mContext.sendBroadcast(new Intent("com.ixlalor.android.screenOffCheckProcessState")); // the check's alarm
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HostStops.listed("com.silent", 10160));
    }

    /** The host's audio HAL: uid 10160 plays a silent track. */
    @Implements(AudioManager.class)
    public static class SilentTrack extends ShadowAudioManager {
        @Implementation
        protected String getParameters(String keys) {
            return "get_silent_uid".equals(keys) ? ":10160" : super.getParameters(keys);
        }
    }

    @Test
    public void hypnusWithoutDaemonIsNotOk() throws Exception {
        set(HypnusDaemonUtil.class, "sInstance", null);
        assertFalse(HypnusDaemonUtil.getInstance().isHypnusOK());
        HypnusDaemonUtil.getInstance().hypnusSetPackage(1, "x"); // no daemon: nothing, no error
    }
}
