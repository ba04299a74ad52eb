package com.android.server.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.server.LocalServices;
import com.samsung.android.vr.GearVrManagerInternal;
import com.samsung.android.vr.IGearVrManagerExternalService;
import com.samsung.android.vr.IGearVrManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import start.Part001Ui;
import start.Start;

/** VR launch gating, the external VR service and the perf controls of the Gear VR service. */
@RunWith(RobolectricTestRunner.class)
public class GearVrPolicyTest {
    private static final String VRSVC = "com.samsung.android.hmt.vrsvc";
    private final List<String> mExternalCalls = new CopyOnWriteArrayList<>();
    private Context mContext;
    private GearVrManagerInternal mVr;
    private IGearVrManagerService mBinder;

    /** The signed VR service app, as the host binds it. */
    private final IGearVrManagerExternalService.Stub mExternal = new IGearVrManagerExternalService.Stub() {
        @Override public void notifyHmtEventChanged(int event, int userId) { mExternalCalls.add("event " + event); }
        @Override public void startWaitActivity(Intent intent, int flag) {
            mExternalCalls.add("wait " + intent.getStringExtra("reason") + " " + intent.hasExtra("restart_intent"));
        }
        @Override public void notifyVrActivityFocusChanged(int t, ComponentName c, int u, ComponentName p) { }
        @Override public void setVrMode(boolean on) { }
        @Override public void setRelayMode(int mode) { }
        @Override public void startVrHome() { mExternalCalls.add("home"); }
        @Override public void startVrRecents() { }
        @Override public boolean setThreadSchedFifo(String tid, int priority, int version, int flag) { return true; }
        @Override public int getPowerLevelState() { return 3; }
        @Override public int[] retrieveEnableFrequencyLevels() { return new int[] {1, 2, 3}; }
        @Override public int[] acquireVrClocks(IBinder t, String p, int f, int c, int g) { return new int[] {f, c}; }
        @Override public boolean releaseVrClocks(IBinder t, String r) { return true; }
        @Override public void enforceCallingPermission(int pid, int uid, String permission) { }
        @Override public void enforceCallingSelfPermission(String permission) { }
        @Override public String getSystemOption(String option) { return null; }
        @Override public void setSystemOption(String option, String value) { }
    };

    private void signed(String name, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(mContext.getContentResolver(), "device_provisioned", 1);
        signed("android", 1000);
        signed(VRSVC, 10190);
        Intent bind = new Intent().setPackage(VRSVC).setClassName(VRSVC, VRSVC + ".system.VRSystemService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(VRSVC, VRSVC + ".system.VRSystemService"), mExternal);
        Start.boot(mContext, new Part001Ui());
        mContext.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        ShadowLooper.idleMainLooper();
        mVr = LocalServices.getService(GearVrManagerInternal.class);
        mBinder = IGearVrManagerService.Stub.asInterface(ServiceManager.getService("vr"));
    }

    /** Runs a call as a binder thread of the host would (the external service is not bound from the main thread). */
    private <T> T fromBinderThread(java.util.concurrent.Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return task.get();
    }

    private void awaitExternal(int calls) throws Exception {
        for (int i = 0; i < 2000 && mExternalCalls.size() < calls; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static ActivityInfo activity(String appMode, Bundle activityMeta) {
        ActivityInfo a = new ActivityInfo();
        a.applicationInfo = new ApplicationInfo();
        if (appMode != null) {
            a.applicationInfo.metaData = new Bundle();
            a.applicationInfo.metaData.putString("com.samsung.android.vr.application.mode", appMode);
        }
        a.metaData = activityMeta;
        return a;
    }

    /** VR activity types from meta-data; overlay windows restricted in VR; launches wait for the setup wizard unless a VR package may bypass it. */
    @Test
    public void launchGating() throws Exception {
        assertEquals(1, mVr.getVrActivityType(activity("vr_only", null)));
        Bundle meta = new Bundle();
        meta.putBoolean("com.samsung.android.vr.activity", true);
        meta.putString("com.samsung.android.vr.activity.config", "allow_non_vr_activity|not_focusable|unknown");
        assertEquals(273, mVr.getVrActivityType(activity("dual", meta)));
        assertEquals(0, mVr.getVrActivityType(activity("dual", null)));
        assertEquals(0, mVr.getVrActivityType(activity(null, meta)));

        assertTrue(mVr.isOverlayRestrictionWindow("toast", 10100, 2005));
        assertFalse(mVr.isOverlayRestrictionWindow("ime", 10100, 2037));
        assertFalse(mVr.isOverlayRestrictionWindow("app", 10100, 1));

        Intent launch = new Intent().setClassName("com.example.vrgame", "com.example.vrgame.Main");
        ComponentName game = launch.getComponent();
        assertFalse(mVr.readyForVrMode(game, game, launch, 0, 1));
        awaitExternal(1);
        assertEquals("[wait setup_wizard true]", mExternalCalls.toString());
        ComponentName setup = new ComponentName("com.samsung.android.app.vrsetupwizard", "x.Setup");
        assertTrue(mVr.readyForVrMode(setup, setup, launch, 0, 1 | 32));
        // an app other than the VR ones cannot claim the bypass
        assertFalse(mVr.readyForVrMode(game, game, launch, 0, 1 | 32));
    }

    /** The external VR service is bound (platform-signed) and called off the main thread; the clocks and levels come from it. */
    @Test
    public void externalServiceProxy() throws Exception {
        try {
            mBinder.getPowerLevelState();
            fail("binding from the main thread would deadlock");
        } catch (IllegalStateException expected) {
        }
        assertArrayEquals(new int[] {1, 2, 3}, fromBinderThread(() -> mBinder.retrieveEnableFrequencyLevels()));
        assertArrayEquals(new int[] {2, 1}, fromBinderThread(() -> mBinder.acquireVrClocks(new Binder(), "game", 2, 1)));
        assertEquals(3, (int) fromBinderThread(() -> mBinder.getPowerLevelState()));
        mVr.startVrHome();
        awaitExternal(1);
        assertEquals("home", mExternalCalls.get(0));
    }

    /** A VR service app not signed like the platform is not bound, and with no service to ask the perf calls are refused. */
    @Test
    public void unboundServiceRefusesPerfCalls() throws Exception {
        PackageInfo info = mContext.getPackageManager().getPackageInfo(VRSVC, 0);
        info.signatures = new Signature[] {new Signature("0c0d")};
        shadowOf(mContext.getPackageManager()).installPackage(info);
        try {
            fromBinderThread(() -> mBinder.retrieveEnableFrequencyLevels());
            fail("the permission check could not be made");
        } catch (java.util.concurrent.ExecutionException expected) {
            assertTrue(expected.getCause() instanceof SecurityException);
        }
    }

    /** Device nodes below program.root, thread ids by name (comm is cut to 15 characters), only the system may use them. */
    @Test
    public void perfControls() throws Exception {
        String root = System.getProperty("program.root");
        assertTrue(mBinder.writeSysNode("/sys/vr/test/boost", "1", true));
        assertEquals("1", mBinder.readSysNode("/sys/vr/test/boost"));
        assertTrue(new File(root, "sys/vr/test/boost").exists());
        assertTrue(mBinder.removeSysNode("/sys/vr/test"));
        assertNull(mBinder.readSysNode("/sys/vr/test/boost"));

        for (String[] t : new String[][] {{"101", "VrCompositorThr"}, {"102", "RenderThread"}}) {
            File task = new File(root, "proc/4242/task/" + t[0]);
            task.mkdirs();
            Files.write(new File(task, "comm").toPath(), (t[1] + "\n").getBytes());
        }
        assertArrayEquals(new int[] {101}, mBinder.getThreadId(4242, "VrCompositorThread", 3));
        assertArrayEquals(new int[] {102}, mBinder.getThreadId(4242, "renderthread", 2));
        assertNull(mBinder.getThreadId(4242, "renderthread", 1));
        assertNull(mBinder.getThreadId(99999, "RenderThread", 1));

        ShadowBinder.setCallingPid(31000);
        ShadowBinder.setCallingUid(10123);
        try {
            mBinder.writeSysNode("/sys/vr/x", "1", true);
            fail("an app may not write device nodes");
        } catch (SecurityException expected) {
        } finally {
            ShadowBinder.reset();
        }
    }
}
