package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.BackgroundStartPrivileges;
import android.os.BinderExt;
import android.os.IBinder;
import android.os.IDeviceIdleController;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.ArrayMap;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Start;

/** The background freezer as the activity manager drives it through its hook facade. */
@RunWith(RobolectricTestRunner.class)
public class OpBGFrozenTest {
    private static final int UID = 10123;

    private static void settle(Duration time) {
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("OPBF")) {
                shadowOf(looper).idleFor(time);
            }
        }
    }

    private static String freezerState(int uid) throws Exception {
        File f = new File(System.getProperty("program.root", ""), "sys/fs/cgroup/freezer/" + uid + "/freezer.state");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())).trim() : "";
    }

    @Test
    public void facadeBeforeInitPassesEverything() {
        IOpBGFrozen frozen = new OpBGFrozen();
        assertFalse(frozen.isUidFrozen(UID));
        assertTrue(frozen.checkProcessCanRestart(null));
        assertTrue(frozen.isDeliverDisplayChange(UID));
        assertFalse(frozen.shellCommand("OPBF", 0, new String[0], new PrintWriter(new StringWriter())));
    }

    @Test
    public void idleBackgroundUidIsFrozenAfterTheDelayAndThawedOnResume() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusBackgroundFrozen.class, "sInstance", null); // an earlier test's engine
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        ActivityManagerService ams = AmHosts003.ams(context);
        IOpBGFrozen frozen = (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "switchOn"));
        settle(Duration.ZERO);

        ProcessRecord app = AmHosts003.process(ams, "com.example.idle", UID, 4321, 900);
        frozen.startProcessEvent(app, 4321);
        frozen.addProc(UID, 4321, app);
        // The host reports the uid in the background: nothing that keeps it perceptible.
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "setFlag")
                .putExtra("uid", UID).putExtra("f1", "0").putExtra("f2", "0").putExtra("f3", "0"));
        settle(Duration.ofSeconds(1));
        assertFalse(frozen.isUidFrozen(UID));

        settle(Duration.ofSeconds(20));
        assertTrue(frozen.isUidFrozen(UID));
        assertEquals("FROZEN", freezerState(UID));
        assertTrue(BinderExt.isBlockUid(UID));

        frozen.triggerResume(UID, "test resume");
        settle(Duration.ofSeconds(1));
        assertFalse(frozen.isUidFrozen(UID));
        assertEquals("THAWED", freezerState(UID));
        assertFalse(BinderExt.isBlockUid(UID));
    }

    @Test
    public void aServerStaysThawedWhileItsFreezableClientServesAnUnfreezableOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusBackgroundFrozen.class, "sInstance", null); // an earlier test's engine
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        IOpBGFrozen frozen = (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "switchOn"));
        settle(Duration.ZERO);
        ProcessRecord[] apps = new ProcessRecord[4]; // a service, its client, their foreground client, a provider
        for (int i = 0; i < apps.length; i++) {
            apps[i] = AmHosts003.process(part.ams, "com.example.p" + i, UID + i, 4321 + i, 900);
            frozen.startProcessEvent(apps[i], 4321 + i);
            frozen.addProc(UID + i, 4321 + i, apps[i]);
            context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "setFlag")
                    .putExtra("uid", UID + i).putExtra("f1", i == 2 ? "1" : "0").putExtra("f2", "0").putExtra("f3", "0"));
        }
        bind(apps[0], apps[1]);
        bind(apps[1], apps[2]);
        provide(apps[3], apps[1]);
        provide(apps[1], apps[2]);
        settle(Duration.ofSeconds(1));
        settle(Duration.ofSeconds(20));
        assertFalse(frozen.isUidFrozen(UID));
        assertFalse(frozen.isUidFrozen(UID + 3));
    }

    private static void bind(ProcessRecord server, ProcessRecord client) throws Exception {
        AppBindRecord binding = (AppBindRecord) AmHosts003.unsafe().allocateInstance(AppBindRecord.class);
        AmHosts003.set(binding, "client", client);
        ConnectionRecord connection = (ConnectionRecord) AmHosts003.unsafe().allocateInstance(ConnectionRecord.class);
        AmHosts003.set(connection, "binding", binding);
        ServiceRecord service = (ServiceRecord) AmHosts003.unsafe().allocateInstance(ServiceRecord.class);
        ArrayMap<IBinder, ArrayList<ConnectionRecord>> connections = new ArrayMap<>();
        connections.put(null, new ArrayList<>(List.of(connection)));
        AmHosts003.set(service, "connections", connections);
        server.mServices.mServices.add(service);
    }

    private static void provide(ProcessRecord server, ProcessRecord client) throws Exception {
        ContentProviderConnection connection =
                (ContentProviderConnection) AmHosts003.unsafe().allocateInstance(ContentProviderConnection.class);
        AmHosts003.set(connection, "client", client);
        ContentProviderRecord provider =
                (ContentProviderRecord) AmHosts003.unsafe().allocateInstance(ContentProviderRecord.class);
        AmHosts003.set(provider, "connections", new ArrayList<>(List.of(connection)));
        server.mProviders.installProvider(server.processName, provider);
    }

    /** A whitelist query that fails once (the controller's process died) leaves the next change to be taken. */
    @Test
    public void theWhitelistIsTakenAgainAfterAFailedQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusBackgroundFrozen.class, "sInstance", null); // an earlier test's engine
        Start.boot(context, new Part003Amwm());
        int[][] whitelist = {null}; // null: the query fails
        IDeviceIdleController controller = (IDeviceIdleController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDeviceIdleController.class}, (proxy, method, args) -> {
                    if (whitelist[0] == null) throw new RemoteException("dead");
                    return whitelist[0];
                });
        Field engine = OnePlusBackgroundFrozen.class.getDeclaredField("sInstance");
        engine.setAccessible(true);
        AmHosts003.set(engine.get(null), "mIDeviceIdleController", controller);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED));
        settle(Duration.ZERO);
        whitelist[0] = new int[] {UID};
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED));
        settle(Duration.ZERO);
        assertTrue(OnePlusBackgroundFrozen.isUidInDeviceIdleWhiteList(UID));
    }

    @Test
    public void anAppsDebugCommandIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusBackgroundFrozen.class, "sInstance", null); // an earlier test's engine
        Start.boot(context, new Part003Amwm());
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "switchOn"));
        ShadowProcess.setUid(UID); // an app, which holds no DUMP
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "switchOff"));
        ShadowProcess.setUid(Process.SYSTEM_UID);
        settle(Duration.ZERO);
        assertEquals("true", SystemProperties.get("persist.sys.opbf.enable"));
    }

    @Test
    public void aWhiteListedAppMayStartForABroadcastThatStartsNoProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusBackgroundFrozen.class, "sInstance", null); // an earlier test's engine
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        IOpBGFrozen frozen = (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
        ProcessRecord app = AmHosts003.process(part.ams, "com.example.push", UID, 4321, 900);
        frozen.startProcessEvent(app, 4321);
        frozen.addProc(UID, 4321, app);
        context.sendBroadcast(new Intent("com.OPBF.action.debug").putExtra("code", "addWhiteList")
                .putExtra("pkg", "com.example.push"));
        settle(Duration.ZERO);
        OnePlusBackgroundFrozenPolicy.OnePlusBroadcastPolicy.updateActionListToSkipStartProcess(List.of("a.ACTION"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = app.info;
        BroadcastRecord r = new BroadcastRecord(part.ams.getBroadcastQueue(), new Intent("a.ACTION"), null, "android",
                null, 0, 1000, false, null, null, null, null, AppOpsManager.OP_NONE, null, List.of(info), null, null,
                0, null, null, false, false, false, 0, BackgroundStartPrivileges.NONE, false, null,
                ActivityManager.PROCESS_STATE_UNKNOWN);
        assertTrue(frozen.checkBroadcastIsPackageCanStart(null, info, r));
        OnePlusBackgroundFrozenPolicy.OnePlusBroadcastPolicy.updateActionListToSkipStartProcess(List.of());
    }

    @Test
    public void policyRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        IOpBGFrozen frozen = (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
        File list = AmHosts003.deviceFile("/system/bpm/brd.xml", "<bpm><p att=\"a.ACTION\"/><p att=\"b.ACTION\"/></bpm>");
        assertEquals(List.of("a.ACTION", "b.ACTION"), OnePlusBackgroundFrozenPolicy.loadStateLocked(list.getPath()));

        ProcessRecord idle = AmHosts003.process(part.ams, "com.example.idle", UID, 4321, 900);
        assertFalse(frozen.checkProcessCanRestart(idle)); // cached, third-party, not white-listed
        ProcessRecord perceptible = AmHosts003.process(part.ams, "com.example.music", UID + 1, 4322, 200);
        assertTrue(frozen.checkProcessCanRestart(perceptible));
        ProcessRecord system = AmHosts003.process(part.ams, "com.example.sys", 1000, 4323, 900);
        system.info.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertTrue(frozen.checkProcessCanRestart(system));
        assertTrue(frozen.isDeliverDisplayChange(1000)); // system uids always get display changes
    }
}
