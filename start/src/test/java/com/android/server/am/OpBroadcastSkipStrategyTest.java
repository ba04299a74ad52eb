package com.android.server.am;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.BackgroundStartPrivileges;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import start.HostServices;
import start.Part003Amwm;
import start.Start;

/** Job 9: the broadcast skip strategy: black actions to third-party apps in the background are skipped. */
@RunWith(RobolectricTestRunner.class)
public class OpBroadcastSkipStrategyTest {
    private static final String HEARTBEAT = "com.igexin.sdk.action.refresh";
    private ActivityManagerService mAms;
    private IBroadcast mHook;

    private void boot() {
        Context context = RuntimeEnvironment.getApplication();
        mAms = HostServices.ams(context);
        Start.boot(context, new Part003Amwm());
        mHook = (IBroadcast) OneplusContextStub.queryInterface(EStubType.oneplus_vip_broadcast);
    }

    @After
    public void deviceDefault() {
        OPVIPBroadcastController.sEnableSkipStrategy = true;
    }

    private ProcessRecord app(String pkg, int uid) throws Exception {
        return AmHosts003.process(mAms, pkg, uid, uid, 900);
    }

    private boolean skipRegistered(ProcessRecord app, String action, int callingUid) {
        Binder binder = new Binder();
        ReceiverList list = new ReceiverList(mAms, app, app.getPid(), app.uid, 0, (IIntentReceiver) Proxy.newProxyInstance(
                IIntentReceiver.class.getClassLoader(), new Class<?>[] {IIntentReceiver.class}, (p, m, a) -> binder));
        BroadcastFilter filter = new BroadcastFilter(new IntentFilter(action), list, app.info.packageName, null, null,
                null, app.uid, 0, false, false, true);
        return mHook.skipBroadcastLocked(filter, broadcast(action, callingUid), false);
    }

    private BroadcastRecord broadcast(String action, int callingUid) {
        return new BroadcastRecord(mAms.getBroadcastQueue(), new Intent(action), null, "com.sender", null, 0, callingUid,
                false, null, null, null, null, AppOpsManager.OP_NONE, null, List.of(), null, null, 0, null, null, false,
                false, false, 0, BackgroundStartPrivileges.NONE, false, null, ActivityManager.PROCESS_STATE_UNKNOWN);
    }

    @Test
    public void heartbeatBetweenBackgroundAppsIsSkipped() throws Exception {
        boot();
        ProcessRecord push = app("com.push", 10301);
        assertTrue(skipRegistered(push, HEARTBEAT, 10302));
        // a manifest receiver's process: Android 15's queue is told the receiver is done
        assertTrue(mHook.skipBroadcastLocked(mAms.getBroadcastQueue(), push, broadcast(HEARTBEAT, 10302)));
        assertFalse(skipRegistered(push, HEARTBEAT, 1000)); // the system sends it
    }

    @Test
    public void whiteListsAndActionRules() throws Exception {
        boot();
        ProcessRecord system = app("com.sysapp", 10311);
        system.info.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertFalse(skipRegistered(system, HEARTBEAT, 10302));
        ProcessRecord home = app("com.launcher", 10312);
        AmHosts003.set(HostServices.atm(mAms.mContext), "mHomeProcess", home.getWindowProcessController());
        assertFalse(skipRegistered(home, HEARTBEAT, 10302));
        assertFalse(skipRegistered(app("com.core", 1001), HEARTBEAT, 10302));
        // an action that is black for one receiver only, whoever sends it
        assertTrue(skipRegistered(app("cn.kuwo.player", 10313), "android.intent.action.ANY_DATA_STATE", 1000));
        assertFalse(skipRegistered(app("com.other", 10314), "android.intent.action.ANY_DATA_STATE", 1000));

        // the lists that load 5 s after start (on the first boot's background thread, which an earlier
        // test may have ended): battery changes no longer wake apps in the background
        ProcessRecord idle = app("com.idle", 10315);
        OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.loadConfigFiles();
        assertTrue(skipRegistered(idle, Intent.ACTION_BATTERY_CHANGED, 1000));

        // the online config turns the strategy off
        Settings.Global.putString(mAms.mContext.getContentResolver(), "op_online_config_VIPBroadcast",
                "[{\"name\":\"enableSkipStrategy\",\"value\":[false]}]");
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(skipRegistered(idle, Intent.ACTION_BATTERY_CHANGED, 1000));
    }
}
