package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.BackgroundStartPrivileges;
import android.app.IApplicationThread;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.HostServices;
import start.Part003Amwm;
import start.Start;

/**
 * Job 8: the intelligent broadcast dispatch. Parallel broadcasts are split per receiver into the
 * OEM queues, held there under CPU load and then handed to Android 15's broadcast queue; ordered
 * receivers are reordered by priority and by whether their process runs.
 */
@RunWith(RobolectricTestRunner.class)
public class OPIntelligentBroadcastManagerTest {
    private static final String ACTION = "com.example.NEWS";
    private ActivityManagerService mAms;
    private IBroadcast mHook;
    private long mBusy;
    private long mIdle;

    /** Boots the part on a device whose delay strategy is on or off; the host AMS hands broadcasts to its own queue. */
    private void boot(boolean delay) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OPVIPBroadcastController.sEnableDelayStrategy = delay;
        mAms = HostServices.ams(context);
        Start.boot(context, new Part003Amwm());
        mHook = (IBroadcast) OneplusContextStub.queryInterface(EStubType.oneplus_vip_broadcast);
        // the sampling thread outlives a test: its next sample is due at an earlier test's time
        AmHosts003.set(OPSystemCpuLoadMonitor.getInstance(), "mHasSample", false);
        OPSystemCpuLoadMonitor.getInstance().scheduleSample();
    }

    @After
    public void deviceDefault() {
        OPVIPBroadcastController.sEnableDelayStrategy = false;
    }

    /** The CPU is busy percent of the time for n sampling periods (200 ms each) of the load monitor. */
    private void load(int percent, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            mBusy += percent;
            mIdle += 100 - percent;
            AmHosts003.deviceFile("/proc/stat", "cpu  " + mBusy + " 0 0 " + mIdle + " 0 0 0\n");
            shadowOf(OPBroadcast.sThread.getLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** A receiver registered by a running process of pkg (with an app thread when warm). */
    private BroadcastFilter receiver(String pkg, int uid, boolean warm) throws Exception {
        ProcessRecord app = AmHosts003.process(mAms, pkg, uid, uid, 0);
        if (warm) {
            AmHosts003.set(app, "mThread", Proxy.newProxyInstance(IApplicationThread.class.getClassLoader(),
                    new Class<?>[] {IApplicationThread.class}, (p, m, a) -> null));
        }
        android.os.Binder binder = new android.os.Binder();
        ReceiverList list = new ReceiverList(mAms, app, uid, uid, 0, (IIntentReceiver) Proxy.newProxyInstance(
                IIntentReceiver.class.getClassLoader(), new Class<?>[] {IIntentReceiver.class}, (p, m, a) -> binder));
        return new BroadcastFilter(new IntentFilter(ACTION), list, pkg, null, null, null, uid, 0, false, false, true);
    }

    private BroadcastRecord broadcast(Intent intent, List<Object> receivers, boolean ordered) {
        return new BroadcastRecord(mAms.getBroadcastQueue(), intent, null, "com.sender", null, 0, 10300, false, null,
                null, null, null, AppOpsManager.OP_NONE, null, new ArrayList<>(receivers), null, null, 0, null, null,
                ordered, false, false, 0, BackgroundStartPrivileges.NONE, false, null,
                ActivityManager.PROCESS_STATE_UNKNOWN);
    }

    private static void installSystemApp(String pkg, int uid) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = uid;
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void heldUnderLoadThenHandedToAndroidsQueue() throws Exception {
        boot(true);
        load(5, 8);
        load(90, 8); // very high load
        OPIntelligentBroadcastManager.getInstance().noteFrontPackageChanged("com.front", 10202, 1, "x", 0, 0);
        BroadcastRecord r = broadcast(new Intent(ACTION).addFlags(Intent.FLAG_RECEIVER_FOREGROUND),
                List.of(receiver("com.third", 10201, true), receiver("com.front", 10202, true)), false);

        mHook.enqueueBroadcastLocked(false, r); // the host's broadcastIntentLocked
        mHook.processParallelBroadcastLocked(); // the host queue's next dispatch
        OpBroadcastQueue third = OpBroadcastQueue.of(mAms)[7]; // third-party apps, foreground
        assertEquals(1, third.mParallelBroadcasts.size());
        BroadcastRecord held = third.mParallelBroadcasts.get(0);
        assertEquals(0, held.enqueueTime); // not yet in Android's queue
        BroadcastRecord front = third.mHistory.get(third.mHistory.size() - 1); // the front app's: at once
        assertEquals("com.front", ((BroadcastFilter) front.receivers.get(0)).packageName);
        assertTrue(front.enqueueTime > 0);

        load(90, 25); // 5 s: a foreground queue's delay is over
        assertTrue(third.mParallelBroadcasts.isEmpty());
        assertTrue(held.enqueueTime > 0);
    }

    @Test
    public void queuesByAppKindAndLoad() throws Exception {
        installSystemApp("com.sys", 10211);
        boot(true);
        OPIntelligentBroadcastManager.getInstance().noteHighUsedAppChanged("com.used", true);
        load(5, 8);
        load(70, 8); // high load: the high-used queues go, the others wait
        mHook.enqueueBroadcastLocked(false, broadcast(new Intent(ACTION), List.of(receiver("com.used", 10210, true),
                receiver("com.sys", 10211, true), receiver("com.bg", 10212, true)), false));
        mHook.processParallelBroadcastLocked();
        OPIntelligentBroadcastManager.getInstance().noteHighUsedAppChanged("com.used", false);
        OpBroadcastQueue[] queues = OpBroadcastQueue.of(mAms);
        assertTrue(queues[4].mHistory.get(0).enqueueTime > 0); // high used, background
        assertEquals(1, queues[6].mParallelBroadcasts.size()); // system, background
        assertEquals(1, queues[8].mParallelBroadcasts.size()); // third party, background
        load(70, 25); // 5 s: background queues wait 15 s
        assertEquals(1, queues[8].mParallelBroadcasts.size());
        load(70, 50);
        assertTrue(queues[6].mParallelBroadcasts.isEmpty());
        assertTrue(queues[8].mParallelBroadcasts.isEmpty());
    }

    @Test
    public void aReceiverWithoutProcessGoesToTheThirdPartyQueue() throws Exception {
        installSystemApp("com.sys", 10231);
        boot(true);
        BroadcastFilter sys = receiver("com.sys", 10231, true);
        ReceiverList server = new ReceiverList(mAms, null, 1000, 1000, 0, sys.receiverList.receiver); // the system server's own
        mHook.enqueueBroadcastLocked(false, broadcast(new Intent(ACTION), List.of(sys, new BroadcastFilter(
                new IntentFilter(ACTION), server, "android", null, null, null, 1000, 0, false, false, true)), false));
        OpBroadcastQueue[] queues = OpBroadcastQueue.of(mAms);
        assertEquals(1, queues[6].mParallelBroadcasts.size()); // system, background
        assertEquals(1, queues[8].mParallelBroadcasts.size()); // third party, background
    }

    @Test
    public void orderedReceiversByPriorityAndRunningProcess() throws Exception {
        installSystemApp("com.sys", 10221);
        boot(false);
        OPIntelligentBroadcastManager manager = OPIntelligentBroadcastManager.getInstance();
        manager.noteFrontPackageChanged("com.top", 10220, 1, "x", 0, 0);
        manager.noteHighUsedAppChanged("com.used", true);
        BroadcastFilter top = receiver("com.top", 10220, true);
        BroadcastFilter sys = receiver("com.sys", 10221, true);
        BroadcastFilter used = receiver("com.used", 10222, true);
        BroadcastFilter other = receiver("com.other", 10223, false);
        BroadcastRecord r = broadcast(new Intent(ACTION), List.of(other, sys, used, top), true);
        mHook.processOrderedBroadcastForPriorityLocked(r, 4);
        manager.noteHighUsedAppChanged("com.used", false);
        assertEquals(List.of(top, used, sys, other), r.receivers);

        List<?> sms = mHook.adjustReceiverListForSMS(new ArrayList<>(List.of(other, sys, top)),
                new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertEquals(List.of(sys, other, top), sms); // system receivers first

        BroadcastFilter cold = receiver("com.cold", 10224, false);
        r = broadcast(new Intent(ACTION), List.of(other, cold, top), true);
        mHook.adjustIfAppNotExist(r); // receivers whose process has not started go last
        assertEquals(List.of(top, other, cold), r.receivers);
    }
}
