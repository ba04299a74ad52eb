/*
 * Forwards VR requests from the system server to a separately packaged VR system service, binding
 * to that service on demand and dropping the binding again when it sits idle. Event-style calls
 * (HMT events, VR mode, VR home, recents, wait activity, focus changes) are posted to a handler on
 * the foreground thread, while query, clock, option and permission calls run on the caller's
 * thread. Both paths fetch the remote interface through getService, which connects lazily under
 * mLock, and both end with cleanUpVrService, which may schedule a delayed unbind. mVRRecord is the
 * shared connection state: connect sets it, and disconnect clears it after service death, an
 * unexpected disconnection or the delayed unbind message. When no service can be reached, HMT
 * events fall back to local broadcasts and permission checks are refused.
 */
package com.android.server.vr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.FgThread;
import com.samsung.android.vr.IGearVrManagerExternalService;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GearVrManagerExternal extends IGearVrManagerExternalService.Stub {
    /**
     * Intent actions used only by the local fallback in handleHmtEventChangedForFactory, when the
     * remote service cannot be reached.
     */
    public static final String ACTION_HMT_CONNECTED = "com.samsung.intent.action.HMT_CONNECTED";
    public static final String ACTION_HMT_DISCONNECTED = "com.samsung.intent.action.HMT_DISCONNECTED";
    public static final String ACTION_HMT_MOUNT = "com.samsung.intent.action.HMT_MOUNT";
    public static final String ACTION_HMT_SENSOR_BOOTING_WITHOUT_TA = "com.samsung.intent.action.HMT_SENSOR_BOOTING_WITHOUT_TA";
    public static final String ACTION_HMT_SENSOR_BOOTING_WITH_TA = "com.samsung.intent.action.HMT_SENSOR_BOOTING_WITH_TA";
    public static final String ACTION_HMT_SENSOR_CONNECTED_TA = "com.samsung.intent.action.HMT_SENSOR_CONNECTED_TA";
    public static final String ACTION_HMT_UNMOUNT = "com.samsung.intent.action.HMT_UNMOUNT";

    /**
     * Handler message codes; only their numeric values matter, so the declaration order here
     * differs from the numbering.
     */
    private static final int MESSAGE_HMT_EVENT_CHANGED = 1;
    private static final int MESSAGE_HMT_EVENT_CHANGED_FOR_FACTORY = 2;
    private static final int MESSAGE_NOTIFY_VR_ACTIVITY_CHANGED = 7;
    private static final int MESSAGE_START_VR_HOME = 3;
    private static final int MESSAGE_START_VR_RECENTS = 6;
    private static final int MESSAGE_START_WAIT_ACTIVITY = 4;
    private static final int MESSAGE_UNBIND_VR_SERVICE = 0;
    private static final int MESSAGE_VR_MODE_CHANGED = 5;
    private static final String TAG = "GearVrManagerExternal";
    /**
     * Counts callers currently inside getService, including those waiting on mLock; getService
     * uses it to cap concurrent callers at 8.
     */
    private AtomicInteger connectionCount = new AtomicInteger();
    private final Context mContext;
    private final Handler mGearVrHandler;
    private final GearVrManagerService mGearVrManagerService;
    /**
     * Guards mVRRecord and every connect and disconnect call; connect can hold it for up to 10
     * seconds while it waits for the service.
     */
    private final Object mLock = new Object();
    /**
     * Current connection, or null when unbound; while non-null its mBound is true, because connect
     * assigns it only after a successful bind.
     */
    private VRRecord mVRRecord;

    /**
     * Runs on the foreground thread's looper, so queued requests are handled one at a time and off
     * the caller's thread.
     */
    private final class GearVrExternalHandler extends Handler {
        public GearVrExternalHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Delayed unbind posted by cleanUpVrService; it takes the lock because disconnect
                // touches mVRRecord.
                case GearVrManagerExternal.MESSAGE_UNBIND_VR_SERVICE /*0*/:
                    synchronized (GearVrManagerExternal.this.mLock) {
                        Slog.d(GearVrManagerExternal.TAG, "VRConnection timeout for VRService!");
                        GearVrManagerExternal.this.disconnect();
                        break;
                    }
                // If no service can be reached, handleHmtEventChanged re-posts the same arguments
                // as the factory message below.
                case GearVrManagerExternal.MESSAGE_HMT_EVENT_CHANGED /*1*/:
                    GearVrManagerExternal.this.handleHmtEventChanged(msg.arg1, msg.arg2);
                    break;
                // The cases that return instead of break behave the same, since nothing follows
                // the switch.
                case GearVrManagerExternal.MESSAGE_HMT_EVENT_CHANGED_FOR_FACTORY /*2*/:
                    GearVrManagerExternal.this.handleHmtEventChangedForFactory(msg.arg1, msg.arg2);
                    return;
                case GearVrManagerExternal.MESSAGE_START_VR_HOME /*3*/:
                    GearVrManagerExternal.this.handleStartVrHome();
                    break;
                case GearVrManagerExternal.MESSAGE_START_WAIT_ACTIVITY /*4*/:
                    // arg1 carries the timeout that startWaitActivity passed in.
                    GearVrManagerExternal.this.handleStartWaitActivity((Intent) msg.obj, msg.arg1);
                    return;
                case GearVrManagerExternal.MESSAGE_VR_MODE_CHANGED /*5*/:
                    // setVrMode encodes true as arg1 == 1.
                    GearVrManagerExternal.this.handleVrMode(msg.arg1 == 1);
                    break;
                case GearVrManagerExternal.MESSAGE_START_VR_RECENTS /*6*/:
                    GearVrManagerExternal.this.handleStartVrRecents();
                    break;
                case GearVrManagerExternal.MESSAGE_NOTIFY_VR_ACTIVITY_CHANGED /*7*/:
                    // The record was built by notifyVrActivityFocusChanged on the caller's thread
                    // and is handed over as the message object.
                    VrActivityRecord r = (VrActivityRecord) msg.obj;
                    GearVrManagerExternal.this.handleNotifyVrActivityFocusChanged(r);
                    break;
            }
        }
    }

    /**
     * One bind attempt. It acts both as the ServiceConnection passed to bindServiceAsUser and as
     * the death recipient linked to the remote binder, so each callback can tell whether it still
     * belongs to the current mVRRecord.
     */
    private class VRRecord implements IBinder.DeathRecipient, ServiceConnection {
        private IGearVrManagerExternalService iGearVrManagerExternalService;
        private IBinder mBinder;
        public boolean mBound;
        public boolean mConnected;
        /**
         * Hands the interface from onServiceConnected, which arrives on another thread, to
         * connect, which waits on poll.
         */
        public BlockingQueue<IGearVrManagerExternalService> serviceQueue;

        private VRRecord() {
            // The capacity is one; the constant is reused only for its value 1, so at most a
            // single pending interface can be queued.
            this.serviceQueue = new LinkedBlockingQueue(GearVrManagerExternal.MESSAGE_HMT_EVENT_CHANGED);
        }

        public IGearVrManagerExternalService getService() {
            return this.iGearVrManagerExternalService;
        }

        /**
         * Runs when the remote process dies while linked; it takes the lock so it cannot overlap a
         * connect or disconnect in progress.
         */
        public void binderDied() {
            Slog.v(GearVrManagerExternal.TAG, "binderDied()");
            synchronized (GearVrManagerExternal.this.mLock) {
                // A stale record from an earlier connection must not tear down the newer one, so
                // only the current record disconnects.
                if (GearVrManagerExternal.this.mVRRecord == this) {
                    GearVrManagerExternal.this.disconnect();
                } else {
                    Slog.v(GearVrManagerExternal.TAG, "binderDied() ignored");
                }
            }
        }

        /**
         * Runs without mLock, because connect holds that lock while it polls the queue; taking it
         * here would block until the poll timed out.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            Slog.v(GearVrManagerExternal.TAG, "onServiceConnected() mBound=" + this.mBound + " mConnected=" + this.mConnected + " mConnection=" + GearVrManagerExternal.this.mVRRecord + " service=" + service);
            // Accepted only for the current record and only once; connect sets
            // iGearVrManagerExternalService only after taking from the queue, so a later reconnect
            // callback on the same record is ignored.
            if (GearVrManagerExternal.this.mVRRecord == this && this.iGearVrManagerExternalService == null) {
                try {
                    this.mConnected = true;
                    // mBinder is kept as the raw binder so dump can call dump on it directly.
                    this.mBinder = service;
                    // Wakes the poll in connect with the proxy wrapped around the received binder.
                    this.serviceQueue.put(IGearVrManagerExternalService.Stub.asInterface(service));
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            Slog.v(GearVrManagerExternal.TAG, "onServiceConnected() ignored.");
            try {
                this.serviceQueue.put(null);
            } catch (InterruptedException e2) {
            }
        }

        /**
         * Called when the service process goes away; the current record is torn down so the next
         * getService builds a fresh connection.
         */
        public void onServiceDisconnected(ComponentName name) {
            Slog.v(GearVrManagerExternal.TAG, "onServiceDisconnected()");
            synchronized (GearVrManagerExternal.this.mLock) {
                if (GearVrManagerExternal.this.mVRRecord == this) {
                    GearVrManagerExternal.this.disconnect();
                } else {
                    Slog.v(GearVrManagerExternal.TAG, "onServiceDisconnected() ignored");
                }
            }
        }
    }

    /**
     * Snapshot of a focus-change call's arguments, carried as the message object from the caller's
     * thread to the handler.
     */
    public static class VrActivityRecord {
        ComponentName callingPackage;
        ComponentName requestedVrComponent;
        int userId;
        int vrActivityType;

        public VrActivityRecord(int vrActivityType, ComponentName requestedVrComponent, int userId, ComponentName callingPackage) {
            this.vrActivityType = vrActivityType;
            this.requestedVrComponent = requestedVrComponent;
            this.userId = userId;
            this.callingPackage = callingPackage;
        }
    }

    public GearVrManagerExternal(Context context, GearVrManagerService gearService) {
        this.mContext = context;
        // The handler runs on the foreground thread, not the main looper, so the blocking connect
        // it triggers passes ensureNotOnThread.
        this.mGearVrHandler = new GearVrExternalHandler(FgThread.get().getLooper());
        this.mGearVrManagerService = gearService;
    }

    /**
     * Queued rather than run inline, so the caller never waits for the bind; event and userId ride
     * in arg1 and arg2.
     */
    public void notifyHmtEventChanged(int event, int userId) {
        this.mGearVrHandler.sendMessage(this.mGearVrHandler.obtainMessage(MESSAGE_HMT_EVENT_CHANGED, event, userId));
    }

    public void notifyVrActivityFocusChanged(int vrActivityType, ComponentName requestedVrComponent, int userId, ComponentName callingPackage) {
        VrActivityRecord activityRecord = new VrActivityRecord(vrActivityType, requestedVrComponent, userId, callingPackage);
        this.mGearVrHandler.sendMessage(this.mGearVrHandler.obtainMessage(MESSAGE_NOTIFY_VR_ACTIVITY_CHANGED, 0, 0, activityRecord));
    }

    @Deprecated
    public void notifyDeviceEventChanged(int deviceEvent) {
        throw new RuntimeException("Not support");
    }

    /**
     * Throws when the current thread runs the context's main looper; connect blocks up to 10
     * seconds for onServiceConnected, which the framework delivers on that main thread, so waiting
     * there could never succeed.
     */
    private void ensureNotOnThread() {
        Looper myLooper = Looper.myLooper();
        if (myLooper != null && myLooper == this.mContext.getMainLooper()) {
            throw new IllegalStateException("calling this from your fg thread can lead to deadlock");
        }
    }

    /**
     * Must be called with mLock held. On success mVRRecord holds a bound record whose interface is
     * set and linked to death; on any failure mVRRecord ends null.
     */
    private void connect() throws InterruptedException {
        Slog.v(TAG, "connect()");
        ensureNotOnThread();
        if (this.mGearVrManagerService.isVrServiceAvailable()) {
            VRRecord connection = new VRRecord();
            // The signature check and the bind run under the system process's identity, not the
            // identity of the binder caller that led here.
            long identity = Binder.clearCallingIdentity();
            try {
                // A result of 0 means both packages are signed with the same key; any other result
                // skips the bind, leaving mBound false.
                int resultCode = this.mContext.getPackageManager().checkSignatures("android", "com.samsung.android.hmt.vrsvc");
                if (resultCode == 0) {
                    Intent intent = new Intent();
                    intent.setPackage("com.samsung.android.hmt.vrsvc");
                    intent.setClassName("com.samsung.android.hmt.vrsvc", "com.samsung.android.hmt.vrsvc.system.VRSystemService");
                    intent.addFlags(32);
                    Slog.v(TAG, "connect() bindService");
                    // A true result only means the bind request was accepted; the interface itself
                    // arrives later through onServiceConnected.
                    connection.mBound = this.mContext.bindServiceAsUser(intent, connection, 67108865, UserHandle.SYSTEM);
                } else {
                    Slog.e(TAG, "connect() check signatures failed. result=" + resultCode);
                }
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
            if (connection.mBound) {
                Slog.v(TAG, "connect() Take iGearVrManagerExternalService... start");
                // Must be assigned before polling, because onServiceConnected accepts the binder
                // only when mVRRecord is this record.
                this.mVRRecord = connection;
                try {
                    // Waits up to 10 seconds; poll returns null on timeout, which the next check
                    // treats as a failed connection.
                    connection.iGearVrManagerExternalService = connection.serviceQueue.poll(10000, TimeUnit.MILLISECONDS);
                    if (connection.iGearVrManagerExternalService == null) {
                        Slog.e(TAG, "connect() iGearVrManagerExternalService is null!");
                        disconnect();
                        return;
                    }
                    Slog.v(TAG, "connect() Take iGearVrManagerExternalService... ok!");
                    try {
                        // From here on, a death of the remote process reaches binderDied on this
                        // record.
                        connection.iGearVrManagerExternalService.asBinder().linkToDeath(connection, 0);
                        return;
                    } catch (RemoteException e) {
                        Slog.e(TAG, "The VRConnection died unexpectedly.", e);
                        disconnect();
                        return;
                    }
                } catch (InterruptedException e2) {
                    Slog.e(TAG, "connect() Take iGearVrManagerExternalService... InterruptedException!");
                    disconnect();
                    return;
                }
            }
            // Reached only when the bind was not accepted; every bound path above has already
            // returned.
            Slog.e(TAG, "connect() Unable to bind VRSystemService");
            this.mVRRecord = null;
        } else {
            Slog.w(TAG, "VrService unavailable.");
        }
    }

    /**
     * Must be called with mLock held. Safe to repeat: with mVRRecord already null it only logs.
     */
    private void disconnect() {
        if (this.mVRRecord == null) {
            Slog.v(TAG, "disconnect() already stopped.");
            return;
        }
        Slog.v(TAG, "disconnect() mBound=" + this.mVRRecord.mBound + " mConnected=" + this.mVRRecord.mConnected + " mVRRecord=" + this.mVRRecord + " iGearVrManagerExternalService=" + this.mVRRecord.iGearVrManagerExternalService);
        try {
            // Unlinked before unbinding, so a late death notice cannot reach a record that is
            // being discarded.
            if (this.mVRRecord.iGearVrManagerExternalService != null) {
                Slog.e(TAG, "disconnect() unlinkToDeath");
                this.mVRRecord.iGearVrManagerExternalService.asBinder().unlinkToDeath(this.mVRRecord, 0);
                this.mVRRecord.iGearVrManagerExternalService = null;
            }
        } catch (NoSuchElementException e) {
        }
        // The record is cleared only here, so the next getService sees null and reconnects.
        if (this.mVRRecord.mBound) {
            Slog.e(TAG, "disconnect() unbindService");
            this.mContext.unbindService(this.mVRRecord);
            this.mVRRecord = null;
        }
    }

    /**
     * Returns the live interface, connecting first if needed, or null when no connection can be
     * made; it may block up to 10 seconds in connect.
     */
    private IGearVrManagerExternalService getService() {
        try {
            // The counter is raised before waiting on the lock. Example: with 8 callers already
            // inside, a ninth raises it to 9, throws, and the finally lowers it back to 8.
            if (this.connectionCount.incrementAndGet() > 8) {
                throw new RuntimeException("Too many requests. connectionCount=" + this.connectionCount.get());
            }
            synchronized (this.mLock) {
                // A binder that died without a callback reaching us yet is dropped here, so
                // callers do not get a dead proxy.
                if (this.mVRRecord != null && !this.mVRRecord.iGearVrManagerExternalService.asBinder().isBinderAlive()) {
                    disconnect();
                }
                if (this.mVRRecord == null) {
                    connect();
                }
                if (this.mVRRecord != null) {
                    return this.mVRRecord.getService();
                }
            }
            // Reached when connect left mVRRecord null, such as an unavailable service, a failed
            // signature check or a timeout.
            return null;
        } catch (InterruptedException e) {
            return null;
        } finally {
            this.connectionCount.decrementAndGet();
        }
    }

    /**
     * Runs on the handler thread. A RemoteException from the service is rethrown unchecked, and
     * cleanUpVrService runs on every path.
     */
    public void handleHmtEventChanged(int event, int userId) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.notifyHmtEventChanged(event, userId);
            } else {
                // Fallback: the same event and userId are re-queued as a factory message so the
                // event is still broadcast locally.
                this.mGearVrHandler.sendMessage(this.mGearVrHandler.obtainMessage(MESSAGE_HMT_EVENT_CHANGED_FOR_FACTORY, event, userId));
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * The second value, which handleHmtEventChanged passes as its userId, is stored as raw_type
     * next to the raw event.
     */
    private void handleHmtEventChangedForFactory(int event, int type) {
        Slog.w(TAG, "handleHmtEventChangedForFactory  event=" + event + "(" + Integer.toHexString(event) + ") type=" + type);
        Intent intent = new Intent();
        intent.putExtra("raw_type", type);
        intent.putExtra("raw_event", event);
        // Bit 4096 only adds the hmt_type extra; it does not choose the action.
        if ((event & 4096) == 4096) {
            intent.putExtra("hmt_type", true);
        }
        // Only the first matching bit in this chain picks the broadcast. For event 0x11, bit 1 is
        // tested before bit 16, so only HMT_CONNECTED is sent; for 0x30, bit 16 wins and HMT_MOUNT
        // is sent. An event with none of the tested bits broadcasts nothing.
        if ((event & MESSAGE_HMT_EVENT_CHANGED) != 0) {
            intent.setAction(ACTION_HMT_CONNECTED);
            intent.addFlags(536870912);
            intent.putExtra("android.intent.extra.DOCK_STATE", 105);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & MESSAGE_HMT_EVENT_CHANGED_FOR_FACTORY) != 0) {
            intent.setAction(ACTION_HMT_DISCONNECTED);
            intent.addFlags(536870912);
            intent.putExtra("android.intent.extra.DOCK_STATE", 0);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 4) != 0) {
            // Bit 4 uses the platform's dock event action instead of an HMT action, with its own
            // dock state extra.
            intent.setAction("android.intent.action.DOCK_EVENT");
            intent.addFlags(536870912);
            intent.putExtra("android.intent.extra.DOCK_STATE", 106);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 16) != 0) {
            intent.addFlags(1073741824);
            intent.addFlags(536870912);
            intent.setAction(ACTION_HMT_MOUNT);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 32) != 0) {
            intent.addFlags(1073741824);
            intent.addFlags(536870912);
            intent.setAction(ACTION_HMT_UNMOUNT);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 256) != 0) {
            intent.addFlags(1073741824);
            intent.setAction(ACTION_HMT_SENSOR_BOOTING_WITHOUT_TA);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 512) != 0) {
            intent.addFlags(1073741824);
            intent.setAction(ACTION_HMT_SENSOR_BOOTING_WITH_TA);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ((event & 1024) != 0) {
            intent.addFlags(1073741824);
            intent.setAction(ACTION_HMT_SENSOR_CONNECTED_TA);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    /**
     * Runs on the handler thread; with no service the request is dropped without error.
     */
    public void handleStartVrHome() {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.startVrHome();
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Runs on the handler thread; with no service the request is dropped without error.
     */
    public void handleStartVrRecents() {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.startVrRecents();
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Runs on the handler thread; flag is the value startWaitActivity queued as the timeout.
     */
    public void handleStartWaitActivity(Intent intent, int flag) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.startWaitActivity(intent, flag);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Runs on the handler thread after setVrMode decoded arg1 into on.
     */
    public void handleVrMode(boolean on) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.setVrMode(on);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Schedules the unbind only when the device is not docked and neither VR mode, persistent VR
     * mode nor developer mode is on; otherwise the connection is kept and any unbind already
     * pending is left alone.
     */
    private void cleanUpVrService() {
        boolean isDock = this.mGearVrManagerService.isDock();
        boolean isVRMode = this.mGearVrManagerService.isVrMode();
        boolean isPersistentVrMode = this.mGearVrManagerService.isPersistentVrMode();
        boolean isDeveloperMode = this.mGearVrManagerService.isDeveloperMode();
        if (!isDock && !isVRMode && !isPersistentVrMode && !isDeveloperMode) {
            Slog.d(TAG, "cleanUp VrService isDock=" + isDock + " isVrMode=" + isVRMode + " isDeveloperMode=" + isDeveloperMode + " isPersistentVrMode=" + isPersistentVrMode);
            // Removing the pending message first restarts the 10 second timer, so a steady stream
            // of calls keeps the binding alive until 10 seconds after the last one.
            this.mGearVrHandler.removeMessages(MESSAGE_UNBIND_VR_SERVICE);
            this.mGearVrHandler.sendEmptyMessageDelayed(MESSAGE_UNBIND_VR_SERVICE, 10000);
        }
    }

    /**
     * Runs on the handler thread with the record built in notifyVrActivityFocusChanged.
     */
    public void handleNotifyVrActivityFocusChanged(VrActivityRecord r) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.notifyVrActivityFocusChanged(r.vrActivityType, r.requestedVrComponent, r.userId, r.callingPackage);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    public void setVrMode(boolean on) {
        // The boolean travels as arg1, 1 for true and 0 for false, and is decoded in the handler.
        this.mGearVrHandler.sendMessage(this.mGearVrHandler.obtainMessage(MESSAGE_VR_MODE_CHANGED, on ? 1 : 0, 0));
    }

    /**
     * Runs on the caller's thread and may block while connecting; with no service the mode is
     * dropped.
     */
    public void setRelayMode(int mode) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.setRelayMode(mode);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    public void startVrHome() {
        // Queued so that the bind, and any wait for it, happen on the handler thread.
        this.mGearVrHandler.sendEmptyMessage(MESSAGE_START_VR_HOME);
    }

    public void startVrRecents() {
        // Queued so that the bind, and any wait for it, happen on the handler thread.
        this.mGearVrHandler.sendEmptyMessage(MESSAGE_START_VR_RECENTS);
    }

    public void startWaitActivity(Intent intent, int timeout) {
        // The timeout rides in arg1 and the intent as the message object.
        this.mGearVrHandler.sendMessage(this.mGearVrHandler.obtainMessage(MESSAGE_START_WAIT_ACTIVITY, timeout, 0, intent));
    }

    /**
     * Runs on the caller's thread; returns false when no service can be reached.
     */
    public boolean setThreadSchedFifo(String tid, int priority, int version, int flag) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                boolean setThreadSchedFifo = service.setThreadSchedFifo(tid, priority, version, flag);
                return setThreadSchedFifo;
            }
            return false;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Returns -1 when no service can be reached, so callers can tell that apart from a state the
     * service reports.
     */
    public int getPowerLevelState() {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                int powerLevelState = service.getPowerLevelState();
                return powerLevelState;
            }
            return -1;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    public int[] retrieveEnableFrequencyLevels() {
        // Default result is a one-element array holding 0, returned when no service can be
        // reached.
        int[] clockGear = new int[]{0};
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                clockGear = service.retrieveEnableFrequencyLevels();
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
        return clockGear;
    }

    public int[] acquireVrClocks(IBinder token, String pkgName, int flags, int clockType, int clockGear) {
        // Default result is a one-element array holding 0, returned when no service can be
        // reached.
        int[] clocks = new int[]{0};
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                clocks = service.acquireVrClocks(token, pkgName, flags, clockType, clockGear);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
        return clocks;
    }

    /**
     * Returns false when no service can be reached.
     */
    public boolean releaseVrClocks(IBinder token, String reason) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                boolean releaseVrClocks = service.releaseVrClocks(token, reason);
                return releaseVrClocks;
            }
            return false;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Without a service nothing can be checked, so the call is refused.
     */
    public void enforceCallingPermission(int pid, int uid, String permission) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.enforceCallingPermission(pid, uid, permission);
            } else {
                throw new SecurityException("Permission denied:" + permission + " uid=" + uid + ", no VR service to check it.");
            }
        } catch (RemoteException e) {
            // A remote failure surfaces as RuntimeException, not SecurityException, so callers do
            // not go on as if the check had passed.
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Same pattern as enforceCallingPermission, but checks the binder caller's own identity on the
     * service side.
     */
    public void enforceCallingSelfPermission(String permission) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.enforceCallingSelfPermission(permission);
            } else {
                // As in enforceCallingPermission, the lack of a service refuses the call instead
                // of letting it pass.
                throw new SecurityException("Permission denied:" + permission + ", no VR service to check it.");
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Returns null when no service can be reached.
     */
    public String getSystemOption(String option) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                String systemOption = service.getSystemOption(option);
                return systemOption;
            }
            return null;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * With no service the value is dropped without error.
     */
    public void setSystemOption(String option, String value) {
        try {
            IGearVrManagerExternalService service = getService();
            if (service != null) {
                service.setSystemOption(option, value);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cleanUpVrService();
        }
    }

    /**
     * Holds mLock throughout, so no connect or disconnect can change mVRRecord mid-dump; a
     * temporary connect here can block the dump for up to 10 seconds.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        synchronized (this.mLock) {
            if (this.mVRRecord == null) {
                // Temporarily connect to dump the VR service, then drop the connection again.
                try {
                    // connect leaves mVRRecord null on failure, and that is what the next check
                    // prints.
                    connect();
                    if (this.mVRRecord == null) {
                        pw.println("  mVRRecord=null");
                    } else if (this.mVRRecord.mBinder == null) {
                        pw.println("  mVRRecord.mBinder=null");
                    } else {
                        try {
                            // Flushed before handing off, because the binder writes straight to
                            // fd; without it, text still buffered in pw could appear after the
                            // service's output.
                            pw.println();
                            pw.flush();
                            this.mVRRecord.mBinder.dump(fd, args);
                        } catch (Exception e) {
                            pw.println("  mVRRecord.mBinder=" + e.getMessage());
                        } finally {
                            // The unbind this schedules finds mVRRecord already cleared by the
                            // disconnect below, so it only logs that the connection had stopped.
                            cleanUpVrService();
                        }
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    // Drops the temporary connection whether the dump worked or not.
                    disconnect();
                }
            } else {
                // An existing connection is dumped and left in place; only cleanUpVrService may
                // later schedule its unbind.
                pw.println("mVRRecord:" + this.mVRRecord.getService());
                if (this.mVRRecord.mBinder == null) {
                    pw.println("  mVRRecord.mBinder=null");
                } else {
                    try {
                        pw.println();
                        pw.flush();
                        this.mVRRecord.mBinder.dump(fd, args);
                    } catch (Exception e3) {
                        pw.println("  mVRRecord.mBinder=" + e3.getMessage());
                    } finally {
                        cleanUpVrService();
                    }
                }
            }
        }
    }
}
