/*
 * Tracks a VR headset's dock, mount, headset-plug, TA and VR-mode state and reports every change
 * to GearVrManagerExternal and to registered IGearVrStateCallbacks clients. Device events come in
 * through notifyDeviceEventChanged, reached from the binder stub, from LocalService or from dump
 * "set" commands. The setters then take mLock, compare the readiness-gated getter before and after
 * the write, and on a change call an update*Locked method. That method notifies the external
 * helper at once and posts MESSAGE_VR_STATE_CHANGE so that mHandler broadcasts to the remote
 * callbacks on the main looper. Every state getter is gated by isGearVrReady, which needs boot
 * completed, a provisioned device, an available VR service package and UPSM off. onStart must run
 * before onBootPhase, because it sets mContext and the external helper that later calls rely on.
 */
package com.android.server.vr;

import android.app.AppOpsManager;
import android.app.ApplicationErrorReport;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PackageTagsList;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings.Global;
import android.util.Slog;
import android.view.Display;
import android.view.InputDevice;
import android.view.Surface;

import com.android.internal.content.PackageMonitor;
import com.android.server.LocalServices;
import com.android.server.SystemService;
import com.android.server.input.InputManagerInternal;
import com.android.server.input.SemInputManagerInternal;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.WindowManagerInternal;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.os.SemAffinityControl;
import com.samsung.android.vr.GearVrManagerInternal;
import com.samsung.android.vr.IGearVrManagerService;
import com.samsung.android.vr.IGearVrStateCallbacks;
import com.samsung.android.vr.IGearVrSurfaceCallback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A SystemService that is also registered in onBootPhase as an
 * ActivityTaskManagerInternal.ScreenObserver, so it receives awake and keyguard changes as well as
 * the binder and local calls.
 */
public class GearVrManagerService extends SystemService implements ActivityTaskManagerInternal.ScreenObserver {
    /**
     * Action of the intent sent to the VR service package's wait activity when readyForVrMode
     * holds back a launch. Its "reason" extra is "hmt", "splash" or "setup_wizard", and its
     * "restart_intent" extra carries the launch that was held back.
     */
    private static final String ACTION_HMT_PENDING_LAUNCH = "com.samsung.intent.action.HMT_PENDING_LAUNCH";
    private static final int MESSAGE_VR_OVERLAY_RESTRICTION_STATE_CHANGE = 1;
    /**
     * Message codes for GearVrHandler. A state-change message carries the state in arg1 and the
     * device type in arg2. An overlay message carries disable as arg1 (1 or 0), userId as arg2 and
     * the exempted package array as obj.
     */
    private static final int MESSAGE_VR_STATE_CHANGE = 0;
    private static final int SCHED_RESET_ON_FORK = 1073741824;
    private static final String TAG = "GearVrManagerService";
    private ActivityTaskManagerInternal mActivityManagerInternal;
    private SemAffinityControl mAffinityControl;
    private Context mContext;
    /**
     * Mirrors Global "vrmode_developer_mode", where any nonzero value means true. When it is set,
     * isStartActivityAllowed and readyForVrMode let every launch through.
     */
    private boolean mDeveloperMode;
    /**
     * Global "device_provisioned". While it is 0, isGearVrReady is false and every gated getter
     * reads false.
     */
    private int mDeviceProvisoned;
    /**
     * Device type last passed to setDockState: 1 for event 1/2, 2 for event 4097/4098, -1 for
     * event 4, and 0 for a UPSM undock. Mount, headset and TA notifications reuse it as their
     * type.
     */
    private int mDeviceType;
    /**
     * Raw dock flag. Readers should use isDock, which also requires isGearVrReady; the same split
     * holds for mMounted, mHeadSetPlugged, mVrModeEnabled and mPersistentVrModeEnabled.
     */
    private boolean mDocked;
    private final IGearVrManagerService mGearVrManager;
    private GearVrManagerExternal mGearVrManagerExternal;
    /**
     * Set only in PHASE_BOOT_COMPLETED. Before that, isGearVrReady stays false whatever else is
     * true.
     */
    private boolean mGearVrManagerServiceReady;
    private boolean mHasHmtFeature;
    private boolean mHeadSetPlugged;
    private final Handler mHandler;
    private boolean mIsAwake;
    private boolean mIsHomeKeyBlocked;
    private boolean mKeyguardShowing;
    /**
     * mLastRequestedVrComponent and mLastVrActivityType keep the previous
     * notifyVrActivityFocusChanged arguments so that the next call can detect transitions into and
     * out of VR.
     */
    private ComponentName mLastRequestedVrComponent;
    private int mLastVrActivityType;
    /**
     * Bit flags from Global "vr_launch_mode". In this class, bit 1 lets readyForVrMode start
     * launches at once, bit 2 picks the "splash" pending launch, and bit 16 stops setDockState
     * from re-enabling the VR service.
     */
    private int mLaunchMode;
    /**
     * Guards nearly all mutable state. The gated getters take it again from inside locked
     * sections, which works because Java monitors are reentrant.
     */
    private final Object mLock;
    private boolean mMounted;
    private ContentObserver mObserver;
    /**
     * Token passed with every app-op user restriction in handleOverlayRestriction, so that a later
     * call with the same token changes that same restriction.
     */
    private final IBinder mOverlayToken;
    private boolean mPersistentVrModeEnabled;
    PackageMonitor packageMonitor;
    /**
     * Written by setReadyForVrMode through the binder stub; in this class it is only printed by
     * dump.
     */
    private boolean mReadyForVrMode;
    private int mRecentsMode;
    /**
     * RemoteCallbackList drops a client on its own when that client's binder dies, so clients that
     * go away without unregistering do not pile up.
     */
    private final RemoteCallbackList<IGearVrStateCallbacks> mRemoteCallbacks;
    private boolean mScreenOn;
    private int mSetupWizardComplete;
    /**
     * UID of SystemUI in user 0, or -1 if it could not be resolved. enforceCallingSystemPermission
     * accepts callers with this uid as well as system ones.
     */
    private int mSystemUiUid;
    /**
     * Last TA event value (256, 512 or 1024). Undock resets it to 0, and a nonzero value is
     * replayed when the VR service becomes available.
     */
    private int mTaState;
    private boolean mUPSMEnabled;
    private final BroadcastReceiver mUpsmEventReceiver;
    private boolean mUserUnlocked;
    private IGearVrSurfaceCallback mVr2dSurfaceCallback;
    private boolean mVrModeEnabled;
    /**
     * Cached result of isVrServiceInstalledAndEnabled. It is recomputed on package events, user
     * unlock and boot completed, and forced false when the package disappears.
     */
    private boolean mVrServiceAvailable;
    /**
     * Starts at 3, the same default updateSettingsLocked uses for "vr_system_ui_mode", so the
     * value does not change when the settings are first read.
     */
    private int mVrSystemUiMode;
    private WindowManagerInternal mWindowManagerInternal;

    /**
     * Handles EMERGENCY_STATE_CHANGED, registered in onBootPhase. Depending on the reason, it
     * switches VR and dock state off and records mUPSMEnabled.
     */
    private final class UpsmEventReceiver extends BroadcastReceiver {
        UpsmEventReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // A missing "reason" extra reads as 0, which falls to the default branch and is only
            // logged.
            int reason = intent.getIntExtra("reason", 0);
            Slog.d(GearVrManagerService.TAG, "Received UpsmEvent=" + intent.getAction() + " reason=" + reason + " mDocked=" + GearVrManagerService.this.mDocked);
            synchronized (GearVrManagerService.this.mLock) {
                switch (reason) {
                    case 2:
                    case 3:
                    case 4:
                        // The exits run before mUPSMEnabled is set. Once it is true, isGearVrReady
                        // goes false, the gated getters read false and the setters would see no
                        // change and send nothing. For example, when docked and reason 3 arrives,
                        // setDockState(false, 0) still sees isDock go from true to false and
                        // reports state 2 with type 0.
                        if (GearVrManagerService.this.isVrMode() || GearVrManagerService.this.isPersistentVrMode()) {
                            GearVrManagerService.this.setVrMode(false);
                            GearVrManagerService.this.setPersistentVrMode(false);
                        } else {
                            Slog.v(GearVrManagerService.TAG, "UPSM Enabled, ignore forcing vr exit");
                        }
                        if (GearVrManagerService.this.isDock()) {
                            GearVrManagerService.this.setDockState(false, 0);
                        } else {
                            Slog.v(GearVrManagerService.TAG, "UPSM Enabled, ignore forcing undock");
                        }
                        // Reasons 2, 3 and 4 leave the flag true even if nothing had to be exited.
                        // Reason 5 clears it, but it does not restore the dock or VR state dropped
                        // here.
                        GearVrManagerService.this.mUPSMEnabled = true;
                        break;
                    case 5:
                        GearVrManagerService.this.mUPSMEnabled = false;
                        break;
                    default:
                        Slog.w(GearVrManagerService.TAG, "Unknown reason=" + reason);
                        break;
                }
            }
        }
    }

    /**
     * Watches only the VR service package. Added, appeared, modified and removed events recompute
     * availability through the package manager, and update start or finish events only log.
     */
    private final class VrServicePackageMonitor extends PackageMonitor {
        VrServicePackageMonitor() {
        }

        public void onPackageModified(String packageName) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageModified ----");
                synchronized (GearVrManagerService.this.mLock) {
                    // Also covers a package or component being disabled or re-enabled, for example
                    // after reenableVrServiceIfNecessary changes its enabled setting.
                    GearVrManagerService.this.updateVrServiceAvailableLocked();
                }
            }
        }

        public void onPackageUpdateStarted(String packageName, int uid) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageUpdateStarted uid=" + uid + " ----");
            }
        }

        public void onPackageUpdateFinished(String packageName, int uid) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageUpdateFinished uid=" + uid + " ----");
            }
        }

        public void onPackageAppeared(String packageName, int reason) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageAppeared reason=" + reason + " ----");
                synchronized (GearVrManagerService.this.mLock) {
                    GearVrManagerService.this.updateVrServiceAvailableLocked();
                }
            }
        }

        public void onPackageDisappeared(String packageName, int reason) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageDisappeared reason=" + reason + " ----");
                synchronized (GearVrManagerService.this.mLock) {
                    // Unlike the other callbacks, this one clears availability without asking the
                    // package manager. updateVrServiceAvailableLocked replays state only on a
                    // false-to-true change, so nothing is broadcast on the way down.
                    boolean prevVrAvailable = GearVrManagerService.this.mVrServiceAvailable;
                    GearVrManagerService.this.mVrServiceAvailable = false;
                    Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService Disappeared mVrAvailable = [" + prevVrAvailable + "] ==> [" + GearVrManagerService.this.mVrServiceAvailable + "] ----");
                }
            }
        }

        public void onPackageAdded(String packageName, int uid) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageAdded uid=" + uid + " ----");
                synchronized (GearVrManagerService.this.mLock) {
                    GearVrManagerService.this.updateVrServiceAvailableLocked();
                }
            }
        }

        public void onPackageRemoved(String packageName, int uid) {
            if ("com.samsung.android.hmt.vrsvc".equals(packageName)) {
                Slog.d(GearVrManagerService.TAG, "---- GearVrManagerService onPackageRemoved uid=" + uid + " ----");
                synchronized (GearVrManagerService.this.mLock) {
                    GearVrManagerService.this.updateVrServiceAvailableLocked();
                }
            }
        }
    }

    /**
     * Registered in onBootPhase for six Global keys and runs on mHandler. Any change rereads all
     * of them through updateSettingsLocked, whatever the uri is.
     */
    private final class VrSettingsObserver extends ContentObserver {
        VrSettingsObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Slog.d(GearVrManagerService.TAG, "vr settings changed uri=" + uri);
            synchronized (GearVrManagerService.this.mLock) {
                GearVrManagerService.this.updateSettingsLocked();
            }
        }
    }

    private final class UserUnlockedReceiver extends BroadcastReceiver {
        UserUnlockedReceiver() {
        }

        /**
         * Nothing in this class sets mUserUnlocked back to false. isVrServiceInstalledAndEnabled
         * requires it, so availability cannot become true before the first USER_UNLOCKED broadcast
         * is received.
         */
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.USER_UNLOCKED".equals(intent.getAction())) {
                synchronized (GearVrManagerService.this.mLock) {
                    Slog.d(GearVrManagerService.TAG, "update User Unlocked");
                    GearVrManagerService.this.mUserUnlocked = true;
                    GearVrManagerService.this.updateVrServiceAvailableLocked();
                }
            }
        }
    }

    /**
     * Runs on the main looper, so callback broadcasts and app-op changes happen outside mLock and
     * off the caller's thread. Messages are handled in the order they were posted.
     */
    private final class GearVrHandler extends Handler {
        public GearVrHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VR_STATE_CHANGE:
                    GearVrManagerService.this.handleVrStateChange(msg.arg1, msg.arg2);
                    break;
                case MESSAGE_VR_OVERLAY_RESTRICTION_STATE_CHANGE:
                    // arg1 is 1 only when disable was true. obj may be a null array, which
                    // handleOverlayRestriction turns into an empty one.
                    GearVrManagerService.this.handleOverlayRestriction(msg.arg1 == 1, (String[]) msg.obj, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In-process interface published in onStart. Unlike the binder stub it makes no permission
     * checks, so whatever code in the system server calls it decides the access.
     */
    private final class LocalService extends GearVrManagerInternal {
        private LocalService() {
        }

        public void registerVrStateListener(IGearVrStateCallbacks listener) {
            GearVrManagerService.this.addStateCallback(listener);
        }

        public void unregisterVrStateListener(IGearVrStateCallbacks listener) {
            GearVrManagerService.this.removeStateCallback(listener);
        }

        public boolean hasHmtFeature() {
            return GearVrManagerService.this.hasHmtFeature();
        }

        public boolean isHomeKeyBlocked() {
            return GearVrManagerService.this.isHomeKeyBlocked();
        }

        public boolean isGearVrInputDevice(InputDevice device) {
            return GearVrManagerService.this.isGearVrInputDevice(device);
        }

        public void notifyDeviceEventChanged(int state) {
            GearVrManagerService.this.notifyDeviceEventChanged(state);
        }

        public boolean isStartActivityAllowed(ComponentName root, ComponentName dst, Intent intent, int launchedFromPid, int vrActivityType) {
            return GearVrManagerService.this.isStartActivityAllowed(root, dst, intent, launchedFromPid, vrActivityType);
        }

        public boolean isOverlayRestrictionWindow(String name, int uid, int type) {
            return GearVrManagerService.this.isOverlayRestrictionWindow(name, uid, type);
        }

        public boolean readyForVrMode(ComponentName root, ComponentName dst, Intent intent, int userId, int vrActivityType) {
            return GearVrManagerService.this.readyForVrMode(root, dst, intent, userId, vrActivityType);
        }

        public void notifyVrActivityFocusChanged(int vrActivityType, ComponentName component, int launchedFromPid, ComponentName previousComponent) {
            GearVrManagerService.this.notifyVrActivityFocusChanged(vrActivityType, component, launchedFromPid, previousComponent);
        }

        public void notifyVrAppError(ApplicationErrorReport aer) {
            GearVrManagerService.this.notifyVrAppError(aer);
        }

        public void onScreenStateChanged(boolean screenOnOff) {
            GearVrManagerService.this.setScreenState(screenOnOff);
        }

        public int getDeviceType() {
            return GearVrManagerService.this.getDeviceType();
        }

        public void setVr2dSurfaceCallback(IGearVrSurfaceCallback cb) {
            GearVrManagerService.this.setVr2dSurfaceCallback(cb);
        }

        public int getVrActivityType(ActivityInfo info) {
            return GearVrManagerService.this.getVrActivityType(info);
        }

        public boolean isPersistentVrMode() {
            return GearVrManagerService.this.isPersistentVrMode();
        }

        public void setPersistentVrMode(boolean enabled) {
            GearVrManagerService.this.setPersistentVrMode(enabled);
        }

        public boolean isVrServiceAvailable() {
            return GearVrManagerService.this.isVrServiceAvailable();
        }

        public void startVrHome() {
            GearVrManagerService.this.startVrHome();
        }

        public void startVrRecents() {
            GearVrManagerService.this.startVrRecents();
        }

        public boolean isDock() {
            return GearVrManagerService.this.isDock();
        }

        public boolean isMount() {
            return GearVrManagerService.this.isMount();
        }

        public boolean isVrMode() {
            return GearVrManagerService.this.isVrMode();
        }

        public int getVrSystemUiMode() {
            return GearVrManagerService.this.getVrSystemUiMode();
        }

        public int getVrRecentsMode() {
            return GearVrManagerService.this.getVrRecentsMode();
        }

        public boolean isGearVrReady() {
            return GearVrManagerService.this.isGearVrReady();
        }
    }

    /**
     * Reads the binder caller's pid here, while still on the binder thread, and forwards it with
     * the request to GearVrManagerExternal.
     */
    private int[] acquireVrClocks(IBinder token, String tag, int fxnType, int level) {
        return this.mGearVrManagerExternal.acquireVrClocks(token, tag, fxnType, level, Binder.getCallingPid());
    }

    private void addStateCallback(IGearVrStateCallbacks cb) {
        Slog.v(TAG, "addStateCallback=" + cb);
        this.mRemoteCallbacks.register(cb);
    }

    /**
     * Walks clients from the last index to the first. A RemoteException from one client is ignored
     * so the rest still receive the event. beginBroadcast and finishBroadcast must pair and cannot
     * be nested; both are reached only from handleVrStateChange on mHandler's thread.
     */
    private void broadcastRemoteCallbacks(int state, int deviceType) {
        int numClients = this.mRemoteCallbacks.beginBroadcast();
        while (numClients > 0) {
            numClients--;
            try {
                this.mRemoteCallbacks.getBroadcastItem(numClients).onGearVrStateChanged(state, deviceType);
            } catch (RemoteException e) {
            }
        }
        this.mRemoteCallbacks.finishBroadcast();
    }

    private void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // A nonzero result from checkCallingOrSelfPermission means the caller was not granted
        // DUMP; only the denial line is printed then.
        if (getContext().checkCallingOrSelfPermission("android.permission.DUMP") != 0) {
            pw.println("Permission Denial: can't dump GearVrManagerService from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
        } else if (args == null || args.length == 0 || "-a".equals(args[0])) {
            pw.println("********* Dump of GearVrManagerService *********");
            pw.println("VR API Version:");
            pw.println("    VRAPI=23");
            pw.println("    VRAPI_MINOR=0");
            pw.println("    VRAPI_PATCH=1");
            pw.println("    GEAR_VR_MANAGER_SERVICE_VERSION_CODE=3");
            pw.println();
            pw.println("Features:");
            pw.println("SUPPORT_HMT=true");
            pw.println();
            pw.println("State:");
            pw.println("    mHasHmtFeature=" + this.mHasHmtFeature);
            pw.println("    mUPSMEnabled=" + this.mUPSMEnabled);
            pw.println("    mReadyForVrMode=" + this.mReadyForVrMode);
            pw.println("    mGearVrManagerServiceReady=" + this.mGearVrManagerServiceReady);
            pw.println("    mDeviceProvisoned=" + this.mDeviceProvisoned);
            pw.println("    mVrServiceAvailable=" + this.mVrServiceAvailable);
            pw.println("    mUserUnlocked=" + this.mUserUnlocked);
            pw.println();
            // Combined readiness flag that gates every is* line printed below.
            pw.println("    isGearVrReady=" + isGearVrReady());
            pw.println();
            pw.println("    mDocked=" + this.mDocked);
            pw.println("    mDeviceType=" + this.mDeviceType + "(0x" + Integer.toHexString(this.mDeviceType) + ")");
            pw.println();
            pw.println("    mMounted=" + this.mMounted);
            pw.println();
            pw.println("    mTaState=" + this.mTaState + "(0x" + Integer.toHexString(this.mTaState) + ")");
            pw.println();
            pw.println("    mVrModeEnabled=" + this.mVrModeEnabled);
            pw.println("    mPersistentVrModeEnabled=" + this.mPersistentVrModeEnabled);
            pw.println();
            pw.println("    mIsAwake=" + this.mIsAwake);
            pw.println("    mKeyguardShowing=" + this.mKeyguardShowing);
            pw.println("    mScreenOn=" + this.mScreenOn);
            pw.println();
            pw.println("    mHeadSetPlugged=" + this.mHeadSetPlugged);
            pw.println();
            pw.println("    mSetupWizardComplete=" + this.mSetupWizardComplete);
            pw.println("    mDeveloperMode=" + this.mDeveloperMode);
            pw.println("    mLaunchMode=" + this.mLaunchMode + "(0x" + Integer.toHexString(this.mLaunchMode) + ")");
            pw.println("    mVrSystemUiMode=" + this.mVrSystemUiMode + "(0x" + Integer.toHexString(this.mVrSystemUiMode) + ")");
            pw.println("    mRecentsMode=" + this.mRecentsMode + "(0x" + Integer.toHexString(this.mRecentsMode) + ")");
            pw.println("    mLastRequestedVrComponent=" + this.mLastRequestedVrComponent);
            pw.println();
            pw.println("    isDock=" + isDock());
            pw.println("    isMount=" + isMount());
            pw.println("    isVrMode=" + isVrMode());
            pw.println("    isPersistVrMode=" + isPersistentVrMode());
            pw.println("    isHomeKeyBlocked=" + isHomeKeyBlocked());
            pw.println();
            pw.println("Remote Callbacks:");
            // The registered clients are read without starting a broadcast. A comma follows
            // every entry except the last one printed.
            int numClients = this.mRemoteCallbacks.getRegisteredCallbackCount();
            // Example: with three clients, items 2, 1 and 0 are printed, each on its own line,
            // with commas after items 2 and 1.
            while (true) {
                int numClients2 = numClients - 1;
                if (numClients <= 0) {
                    break;
                }
                pw.print("    ");
                pw.print(this.mRemoteCallbacks.getRegisteredCallbackItem(numClients2));
                if (numClients2 > 0) {
                    pw.println(",");
                }
                numClients = numClients2;
            }
            pw.println();
            pw.println();
            pw.println("********* Dump of GearVrManagerExternal *********");
            this.mGearVrManagerExternal.dump(fd, pw, args);
        } else if (args.length == 2 && "set".equals(args[0])) {
            String name = args[1];
            if ("dock".equals(name)) {
                notifyDeviceEventChanged(1);
            } else if ("undock".equals(name)) {
                notifyDeviceEventChanged(2);
            } else if ("abnormal".equals(name)) {
                notifyDeviceEventChanged(4);
            } else if ("tdock".equals(name)) {
                notifyDeviceEventChanged(4097);
            } else if ("tundock".equals(name)) {
                notifyDeviceEventChanged(4098);
            } else if ("mount".equals(name)) {
                notifyDeviceEventChanged(16);
            } else if ("unmount".equals(name)) {
                notifyDeviceEventChanged(32);
            } else if ("headset_plugged".equals(name)) {
                notifyDeviceEventChanged(16384);
            } else if ("headset_unplugged".equals(name)) {
                notifyDeviceEventChanged(32768);
            } else {
                pw.println("Unknown set option: " + name);
            }
        } else if (args.length != 3 || !"set".equals(args[0])) {
            pw.println("Dump current vr state, or:");
            pw.println("  set vr <true/false>");
            pw.println("     set vr state directly.");
            pw.println("  set state <value>");
            pw.println("     set vr state value directly.");
            pw.println("  set dock");
            pw.println("     set vr state docked.");
            pw.println("  set undock");
            pw.println("     set vr state undocked.");
            pw.println("  set mount");
            pw.println("     set vr state mount.");
            pw.println("  set unmount");
            pw.println("     set vr state unmount.");
        } else {
            String name = args[1];
            String value = args[2];
            try {
                if ("state".equals(name)) {
                    // Integer.decode accepts hex and octal prefixes, so "set state 0x100" sends
                    // 256, a TA event, and "010" decodes to 8, which is logged as unknown.
                    notifyDeviceEventChanged(Integer.decode(value).intValue());
                } else if ("vr".equals(name)) {
                    setVrMode(Boolean.parseBoolean(value));
                } else if ("persistent_vr".equals(name)) {
                    setPersistentVrMode(Boolean.parseBoolean(value));
                } else if ("vr2d_display".equals(name)) {
                    // Both the activity and window managers receive the same display id, parsed
                    // once for each.
                    this.mActivityManagerInternal.setVr2dDisplayId(Integer.decode(value).intValue());
                    this.mWindowManagerInternal.setVr2dDisplayId(Integer.decode(value).intValue());
                } else if ("relay".equals(name)) {
                    setRelayMode(Integer.parseInt(value));
                } else {
                    pw.println("Unknown set option: " + name);
                }
            } catch (NumberFormatException nfe) {
                pw.println("Bad value: " + value);
            }
        }
    }

    /**
     * The check is delegated entirely to GearVrManagerExternal, with the pid and uid given by the
     * binder caller.
     */
    private void enforceCallingPermission(int callingPid, int callingUid, String function) {
        this.mGearVrManagerExternal.enforceCallingPermission(callingPid, callingUid, function);
    }

    private void enforceCallingSelfPermission(String function) {
        enforceCallingPermission(Binder.getCallingPid(), Binder.getCallingUid(), function);
    }

    /**
     * Accepts a call from this same process, from any uid whose app id is 1000 in any user, or
     * from SystemUI's uid, and otherwise logs and throws SecurityException. UserHandle.getAppId
     * drops the user part, so uid 1001000 (app id 1000 in user 10) passes, while uid 10050 fails
     * unless it is SystemUI's.
     */
    private void enforceCallingSystemPermission(String function) {
        int callingPid = Binder.getCallingPid();
        int callingUid = Binder.getCallingUid();
        // Outside a binder transaction, Binder.getCallingPid returns this process's own pid, so
        // calls made inside the system server pass at once.
        if (callingPid != Process.myPid()) {
            if (UserHandle.getAppId(callingUid) != 1000) {
                if (callingUid != this.mSystemUiUid) {
                    Slog.e(TAG, "Permission denied:" + function + " uid=" + callingUid + ", you need system uid.");
                    throw new SecurityException("Permission denied:" + function + " uid=" + callingUid + ", you need system uid.");
                }
            }
        }
    }

    private int getPowerLevelState() {
        return this.mGearVrManagerExternal.getPowerLevelState();
    }

    private String getSystemOption(String name) {
        return this.mGearVrManagerExternal.getSystemOption(name);
    }

    /**
     * Lists /proc/<pid>/task, reads each task's comm and returns the ids of matching threads, or
     * null when the directory cannot be listed or nothing matches, never an empty array.
     * matchingType 2 compares ignoring case; 3, 4 and 5 test whether name starts with, ends with
     * or contains comm; any other value needs exact equality. The test is applied to name, not to
     * comm: with type 3 and name "RenderThread0", a thread whose comm is "RenderThread" matches.
     */
    private int[] getThreadId(int pid, String name, int matchingType) {
        // The program.root system property, if set, is prepended to the /proc path, as in the
        // sys-node helpers below.
        File[] files = new File(System.getProperty("program.root", "") + "/proc/" + pid + "/task").listFiles();
        if (files != null) {
            ArrayList<Integer> tids = new ArrayList<>();
            for (File file : files) {
                try {
                    // trim removes the trailing newline the kernel writes after a thread name,
                    // which would otherwise break every comparison.
                    String comm = FileUtils.readTextFile(new File(file, "comm"), 0, null).trim();
                    switch (matchingType) {
                        case 2:
                            if (name.equalsIgnoreCase(comm)) {
                                // Directory names under task are thread ids, so the name parses
                                // straight into the returned id.
                                tids.add(Integer.valueOf(Integer.parseInt(file.getName())));
                            }
                            break;
                        case 3:
                            if (name.startsWith(comm)) {
                                tids.add(Integer.valueOf(Integer.parseInt(file.getName())));
                            }
                            break;
                        case 4:
                            if (name.endsWith(comm)) {
                                tids.add(Integer.valueOf(Integer.parseInt(file.getName())));
                            }
                            break;
                        case 5:
                            if (name.contains(comm)) {
                                tids.add(Integer.valueOf(Integer.parseInt(file.getName())));
                            }
                            break;
                        default:
                            if (name.equals(comm)) {
                                tids.add(Integer.valueOf(Integer.parseInt(file.getName())));
                            }
                            break;
                    }
                } catch (IOException e) {
                }
            }
            if (!tids.isEmpty()) {
                int[] tidArray = new int[tids.size()];
                for (int i = 0; i < tidArray.length; i++) {
                    tidArray[i] = tids.get(i).intValue();
                }
                return tidArray;
            }
        }
        return null;
    }

    /**
     * Builds the VR activity type from manifest meta-data. Application mode "vr_only" gives 1 for
     * every activity. Mode "dual" gives 1 only if the activity's boolean
     * "com.samsung.android.vr.activity" is true, plus bits from its config list. Anything else
     * gives 0. Example: "dual" with config "not_focusable|skip_move_stack" gives 1|256|8192 =
     * 8449.
     */
    private int getVrActivityType(ActivityInfo info) {
        Bundle appMetaData = null;
        if (info != null && info.applicationInfo != null) {
            appMetaData = info.applicationInfo.metaData;
        }
        Bundle activityMetaData = info != null ? info.metaData : null;
        // Without application meta-data the result is 0, even if the activity itself has VR
        // meta-data.
        if (appMetaData == null) {
            return 0;
        }
        String mode = appMetaData.getString("com.samsung.android.vr.application.mode");
        if ("vr_only".equals(mode)) {
            return 1;
        }
        if (!"dual".equals(mode) || activityMetaData == null || !activityMetaData.getBoolean("com.samsung.android.vr.activity")) {
            return 0;
        }
        int type = 1;
        // Optional per-activity flags, separated by '|'
        if (activityMetaData.containsKey("com.samsung.android.vr.activity.config")) {
            String[] configs = activityMetaData.getString("com.samsung.android.vr.activity.config").split("\\|");
            // Tokens that are not recognized are ignored, so a typo just leaves its bit unset.
            for (String config : configs) {
                if ("allow_non_vr_activity".equals(config)) {
                    type |= 16;
                } else if ("allow_bypass_setup_wizard".equals(config)) {
                    type |= 32;
                } else if ("allow_skip_pending_launch".equals(config)) {
                    type |= 64;
                } else if ("not_focusable".equals(config)) {
                    type |= 256;
                } else if ("skip_move_stack".equals(config)) {
                    type |= 8192;
                }
            }
        }
        return type;
    }

    private int getVrRecentsMode() {
        int recentsMode;
        synchronized (this.mLock) {
            recentsMode = this.mRecentsMode;
        }
        return recentsMode;
    }

    private int getVrSystemUiMode() {
        int systemUiMode;
        synchronized (this.mLock) {
            systemUiMode = this.mVrSystemUiMode;
        }
        return systemUiMode;
    }

    /**
     * Runs on mHandler. It sets three app-op user restrictions for userId to the same state, all
     * under mOverlayToken with the same exempted packages, and passes disable as the restricted
     * flag. Calling identity is cleared around the AppOpsManager calls and restored in finally,
     * even if one of them throws.
     */
    private void handleOverlayRestriction(boolean disable, String[] exemptedPackages, int userId) {
        Slog.d(TAG, "handleOverlayRestriction enabled=" + disable + " exemptedPackages=" + Arrays.toString(exemptedPackages) + " userId=" + userId);
        long token = Binder.clearCallingIdentity();
        try {
            AppOpsManager aom = getContext().getSystemService(AppOpsManager.class);
            // A null list becomes empty, so no package is exempt rather than the loop failing.
            if (exemptedPackages == null) {
                exemptedPackages = new String[0];
            }
            PackageTagsList.Builder exempted = new PackageTagsList.Builder();
            for (String pkg : exemptedPackages) {
                exempted.add(pkg);
            }
            // build() is called once per operation, so each call receives its own list with the
            // same packages.
            aom.setUserRestrictionForUser(24, disable, this.mOverlayToken, exempted.build(), userId);
            aom.setUserRestrictionForUser(78, disable, this.mOverlayToken, exempted.build(), userId);
            aom.setUserRestrictionForUser(45, disable, this.mOverlayToken, exempted.build(), userId);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Reached only through MESSAGE_VR_STATE_CHANGE, so the callback fan-out always runs on the
     * handler thread, after the external helper has already been told.
     */
    private void handleVrStateChange(int state, int deviceType) {
        Slog.i(TAG, "handleVrStateChange state=" + state + " type=" + deviceType);
        broadcastRemoteCallbacks(state, deviceType);
    }

    private boolean hasHmtFeature() {
        return this.mHasHmtFeature;
    }

    /**
     * isAllowBypassSetupWizard, isAllowNonVrActivity and isAllowSkipPendingLaunch all need their
     * flag bit (32, 16 or 64 from getVrActivityType) and also one of the four packages in
     * isGearVrPackage. For example, flags 32 from any other package give false.
     */
    private boolean isAllowBypassSetupWizard(String packageName, int flags) {
        boolean allow;
        if ((flags & 32) != 0) {
            allow = true;
        } else {
            allow = false;
        }
        return allow ? isGearVrPackage(packageName) : false;
    }

    private boolean isAllowNonVrActivity(String packageName, int flags) {
        boolean allow;
        if ((flags & 16) != 0) {
            allow = true;
        } else {
            allow = false;
        }
        return allow ? isGearVrPackage(packageName) : false;
    }

    private boolean isAllowSkipPendingLaunch(String packageName, int flags) {
        boolean allow;
        if ((flags & 64) != 0) {
            allow = true;
        } else {
            allow = false;
        }
        return allow ? isGearVrPackage(packageName) : false;
    }

    /**
     * The one package outside the VR set that isStartActivityAllowed lets launch while a VR
     * session is restricting starts.
     */
    private boolean isAllowStartAcivityForSystemPackage(String packageName) {
        return "com.android.nfc".equals(packageName);
    }

    private boolean isGearVrPackage(String packageName) {
        return ("com.samsung.android.hmt.vrsvc".equals(packageName) || "com.samsung.android.hmt.vrsystem".equals(packageName) || "com.samsung.android.app.vrsetupwizard".equals(packageName) || "com.samsung.android.app.vrsetupwizardstub".equals(packageName)) ? true : false;
    }

    private boolean isHomeKeyBlocked() {
        boolean blocked;
        synchronized (this.mLock) {
            blocked = this.mIsHomeKeyBlocked;
        }
        return blocked;
    }

    /**
     * Only window types from 2000 to 2999, the system window range, count, and of those 2030 and
     * 2037 are excluded; name and uid are not used. For example, type 2038 gives true, while type
     * 1 and type 2030 give false.
     */
    private boolean isOverlayRestrictionWindow(String name, int uid, int type) {
        if (2000 > type || type > 2999) {
            return false;
        }
        return (type == 2030 || type == 2037) ? false : true;
    }

    /**
     * Starts are held back only while isVrMode and isDock are both true, persistent VR is off and
     * developer mode is off. In that case a start passes if dst is non-null, if root's package may
     * start non-VR activities, or if root is the NFC package. root must be non-null whenever dst
     * is null in that case, because its package name is read.
     */
    private boolean isStartActivityAllowed(ComponentName root, ComponentName dst, Intent intent, int launchedFromPid, int vrActivityType) {
        if (!isVrMode() || !isDock() || isPersistentVrMode() || this.mDeveloperMode) {
            return true;
        }
        if (dst != null || isAllowNonVrActivity(root.getPackageName(), vrActivityType) || isAllowStartAcivityForSystemPackage(root.getPackageName())) {
            return true;
        }
        return false;
    }

    private boolean isVrServiceInstalled() {
        try {
            // Flags 0 just look the package up. NameNotFoundException is the only failure handled,
            // and it means "not installed".
            this.mContext.getPackageManager().getPackageInfo("com.samsung.android.hmt.vrsvc", 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    private boolean isVrServiceInstalledAndEnabled() {
        // The checks short-circuit in order, so the enabled-setting queries, which throw for an
        // unknown package, run only after isVrServiceInstalled has returned true.
        return (isVrServiceInstalled() && isVrServicePackageEnabled() && isVrServiceSystemServiceComponentEnabled() && this.mUserUnlocked) ? true : false;
    }

    private boolean isVrServicePackageEnabled() {
        boolean enabled = false;
        // Values 0 and 1 are PackageManager's COMPONENT_ENABLED_STATE_DEFAULT and
        // COMPONENT_ENABLED_STATE_ENABLED; every disabled state leaves enabled false.
        switch (this.mContext.getPackageManager().getApplicationEnabledSetting("com.samsung.android.hmt.vrsvc")) {
            case 0:
            case 1:
                enabled = true;
                break;
        }
        return enabled;
    }

    private boolean isVrServiceSystemServiceComponentEnabled() {
        boolean enabled = false;
        // Same test as the package check, applied to the VRSystemService component of the VR
        // service package.
        switch (this.mContext.getPackageManager().getComponentEnabledSetting(new ComponentName("com.samsung.android.hmt.vrsvc", "com.samsung.android.hmt.vrsvc.system.VRSystemService"))) {
            case 0:
            case 1:
                enabled = true;
                break;
        }
        return enabled;
    }

    /**
     * Maps event codes to setters, and most codes are also the state values later broadcast. For
     * example, 16 mounts and updateMountStateLocked then reports 16. 4097 and 4098 (4096 plus 1 or
     * 2) dock and undock with device type 2. 65600 and 65664 (65536 plus 64 or 128) switch
     * persistent VR instead of plain VR. Unknown codes are only logged.
     */
    private void notifyDeviceEventChanged(int deviceEvent) {
        Slog.v(TAG, "notifyDeviceEventChanged event=" + deviceEvent + "(" + Integer.toHexString(deviceEvent) + ")");
        switch (deviceEvent) {
            case 1:
                setDockState(true, 1);
                break;
            case 2:
                setDockState(false, 1);
                break;
            case 4:
                setDockState(false, -1);
                break;
            case 16:
                setMountState(true);
                break;
            case 32:
                setMountState(false);
                break;
            case 64:
                setVrMode(true);
                break;
            case 128:
                setVrMode(false);
                break;
            case 256:
                setTaState(256);
                break;
            case 512:
                setTaState(512);
                break;
            case 1024:
                setTaState(1024);
                break;
            case 4097:
                setDockState(true, 2);
                break;
            case 4098:
                setDockState(false, 2);
                break;
            case 16384:
                setHeadSetPlugged(true);
                break;
            case 32768:
                setHeadSetPlugged(false);
                break;
            case 65600:
                setPersistentVrMode(true);
                break;
            case 65664:
                setPersistentVrMode(false);
                break;
            default:
                Slog.w(TAG, "unknown device state=" + deviceEvent);
                break;
        }
    }

    /**
     * Bit 1 of vrActivityType says whether the focused activity is VR, and a change from the
     * previous call switches VR mode. The external helper is told whenever VR is involved now,
     * when VR is being left, or when component becomes null after being non-null. Focus moving
     * between non-VR activities with no component now or before is dropped. Example: previous type
     * 1, now type 0 with a null component: setVrMode(false) runs, then the second branch notifies
     * the helper.
     */
    private void notifyVrActivityFocusChanged(int vrActivityType, ComponentName component, int launchedFromPid, ComponentName previousComponent) {
        synchronized (this.mLock) {
            boolean newVrMode = (vrActivityType & 1) != 0;
            boolean oldVr = (this.mLastVrActivityType & 1) != 0;
            boolean vr = component != null;
            boolean previous = this.mLastRequestedVrComponent != null;
            if (oldVr != newVrMode) {
                setVrMode(newVrMode);
            }
            if (newVrMode || vr || isVrMode() || isPersistentVrMode()) {
                this.mGearVrManagerExternal.notifyVrActivityFocusChanged(vrActivityType, component, launchedFromPid, previousComponent);
            } else if ((oldVr && !newVrMode) || (component == null && previous)) {
                this.mGearVrManagerExternal.notifyVrActivityFocusChanged(vrActivityType, component, launchedFromPid, previousComponent);
            }
            // Saved after the checks so the next call compares against this one, including when
            // nothing was forwarded.
            this.mLastVrActivityType = vrActivityType;
            this.mLastRequestedVrComponent = component;
        }
    }

    /**
     * Sends the error report to the VR service package only, for all users, under the standard
     * bug-report extra key.
     */
    private void notifyVrAppError(ApplicationErrorReport aer) {
        Intent intent = new Intent("com.samsung.intent.action.HMT_APP_ERROR");
        intent.putExtra("android.intent.extra.BUG_REPORT", aer);
        intent.setPackage("com.samsung.android.hmt.vrsvc");
        intent.addFlags(268435456);
        this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Reads the whole file (a max of 0 means no limit) at the program.root-prefixed path. Returns
     * null if the file is missing or unreadable, and restores calling identity on every path.
     */
    private String readSysNode(String node) {
        long identity = Binder.clearCallingIdentity();
        try {
            String readTextFile = FileUtils.readTextFile(new File(System.getProperty("program.root", "") + node), 0, null);
            return readTextFile;
        } catch (FileNotFoundException e) {
            Slog.e(TAG, "FileNotFoundException! " + e.getMessage());
            return null;
        } catch (IOException e2) {
            Slog.e(TAG, "IOException! " + e2.getMessage(), e2);
            return null;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Decides whether a VR launch may go ahead now. It returns true to let it through, or false
     * after handing a pending-launch intent to the external helper's wait activity. Setup wizard
     * complete (setting value 1): developer mode, launch-mode bit 1 or an allowed skip pass at
     * once, as does an active dock, VR or persistent VR state. Otherwise the reason is "splash" if
     * launch-mode bit 2 is set and "hmt" if not. Example: mLaunchMode 2, not docked and no VR
     * gives "splash" and false.
     */
    private boolean readyForVrMode(ComponentName root, ComponentName dst, Intent intent, int userId, int flags) {
        if (this.mSetupWizardComplete == 1) {
            String packageName = root.getPackageName();
            if (this.mDeveloperMode) {
                Slog.v(TAG, "setupwizard completed, developer mode enabled! start launch!");
                return true;
            } else if ((this.mLaunchMode & 1) != 0) {
                Slog.v(TAG, "setupwizard completed! launch mode START_IMMEDIATELY. start launch!");
                return true;
            } else if (isAllowSkipPendingLaunch(packageName, flags)) {
                Slog.v(TAG, "allow skip WaitActivity! start launch!");
                return true;
            } else {
                Intent pendingIntent;
                // The first branch is taken unless bit 2 is set and nothing is connected. Inside
                // it, a connected state launches, and otherwise the pending reason is "hmt".
                if ((this.mLaunchMode & 2) == 0 || isDock() || isVrMode() || isPersistentVrMode()) {
                    if (isDock() || isVrMode() || isPersistentVrMode()) {
                        Slog.v(TAG, "setupwizard completed, vr mode! start launch!");
                        return true;
                    }
                    pendingIntent = new Intent(ACTION_HMT_PENDING_LAUNCH);
                    Slog.v(TAG, "setupwizard completed! but not hmt not connected! start pending launch!");
                    pendingIntent.putExtra("reason", "hmt");
                } else {
                    pendingIntent = new Intent(ACTION_HMT_PENDING_LAUNCH);
                    Slog.v(TAG, "setupwizard completed! but not hmt not connected! vrMode disabled. start splash launch!");
                    pendingIntent.putExtra("reason", "splash");
                }
                // Wraps the original launch intent as a PendingIntent for userId, so the wait
                // activity can relaunch it later for the right user.
                pendingIntent.putExtra("restart_intent", PendingIntent.getActivityAsUser(this.mContext, 0, intent, 1207959552 | PendingIntent.FLAG_IMMUTABLE, null, new UserHandle(userId)));
                pendingIntent.setPackage("com.samsung.android.hmt.vrsvc");
                pendingIntent.addFlags(268435456);
                // Returning false tells the caller not to start the activity itself; the wait
                // activity now owns the launch.
                this.mGearVrManagerExternal.startWaitActivity(pendingIntent, userId);
                return false;
            }
        }
        // Any mSetupWizardComplete value other than 1, including the default 0, lands here. Only
        // VR packages with the bypass flag may launch.
        String packageName = root.getPackageName();
        if (isAllowBypassSetupWizard(packageName, flags)) {
            Slog.v(TAG, "setupwizard incompleted! predefined apps(" + packageName + ")! start launch! vrActivityType=" + flags);
            return true;
        }
        Slog.v(TAG, "setupwizard incompleted! start pending launch! packageName=" + packageName);
        Intent pendingIntent = new Intent(ACTION_HMT_PENDING_LAUNCH);
        pendingIntent.putExtra("reason", "setup_wizard");
        // Android 15 (S+) asks every PendingIntent for its mutability; the restart intent is immutable.
        pendingIntent.putExtra("restart_intent", PendingIntent.getActivityAsUser(this.mContext, 0, intent, 1207959552 | PendingIntent.FLAG_IMMUTABLE, null, new UserHandle(userId)));
        pendingIntent.setPackage("com.samsung.android.hmt.vrsvc");
        pendingIntent.addFlags(268435456);
        this.mGearVrManagerExternal.startWaitActivity(pendingIntent, userId);
        return false;
    }

    /**
     * If the VR service package is installed but it or its VRSystemService component is disabled,
     * its setting is put back to 0, the default state, with flag 1, DONT_KILL_APP. The package
     * monitor then sees the change and recomputes availability.
     */
    private void reenableVrServiceIfNecessary() {
        PackageManager pm;
        boolean vrServiceInstalled = isVrServiceInstalled();
        if (vrServiceInstalled) {
            if (!isVrServicePackageEnabled()) {
                pm = this.mContext.getPackageManager();
                pm.setApplicationEnabledSetting("com.samsung.android.hmt.vrsvc", 0, 1);
                Slog.v(TAG, "vr service now force enabled!");
            }
            if (!isVrServiceSystemServiceComponentEnabled()) {
                pm = this.mContext.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName("com.samsung.android.hmt.vrsvc", "com.samsung.android.hmt.vrsvc.system.VRSystemService"), 0, 1);
                Slog.v(TAG, "vr service system component now force enabled!");
            }
        }
    }

    private boolean releaseVrClocks(IBinder token, String clientName) {
        return this.mGearVrManagerExternal.releaseVrClocks(token, clientName);
    }

    private void removeStateCallback(IGearVrStateCallbacks cb) {
        Slog.v(TAG, "removeStateCallback=" + cb);
        this.mRemoteCallbacks.unregister(cb);
    }

    /**
     * Deletes the program.root-prefixed path recursively, returning the FileUtils result, with
     * calling identity cleared and then restored.
     */
    private boolean removeSysNode(String node) {
        long identity = Binder.clearCallingIdentity();
        try {
            return FileUtils.deleteContentsAndDir(new File(System.getProperty("program.root", "") + node));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    private int[] retrieveEnableFrequencyLevels() {
        return this.mGearVrManagerExternal.retrieveEnableFrequencyLevels();
    }

    /**
     * The raw flag and device type are always written. The before-and-after comparison uses the
     * gated isDock, so while the service is not ready nothing is reported, and
     * updateVrServiceAvailableLocked replays the stored state later. Example: dock event 1 before
     * boot completed stores docked; later, availability turning true makes isDock true and state 1
     * is sent then.
     */
    private void setDockState(boolean docked, int deviceType) {
        synchronized (this.mLock) {
            boolean prevDocked = isDock();
            Slog.v(TAG, "setDockState prevIsDock=" + prevDocked + " docked=" + docked + " deviceType=" + deviceType);
            this.mDocked = docked;
            this.mDeviceType = deviceType;
            if (prevDocked != isDock()) {
                // Runs on both dock and undock changes unless launch-mode bit 16 is set, and
                // before the change is reported.
                if ((this.mLaunchMode & 16) == 0) {
                    reenableVrServiceIfNecessary();
                }
                updateDockStateLocked();
            } else {
                Slog.i(TAG, "setDockState ignored.");
            }
        }
    }

    /**
     * Same pattern as setDockState: store the raw flag, and report only if the gated getter
     * changed.
     */
    private void setHeadSetPlugged(boolean plugged) {
        synchronized (this.mLock) {
            boolean prevHeadSetState = isHeadSetPlugged();
            Slog.v(TAG, "setHeadSetState prevHeadSetState=" + prevHeadSetState + " plugged=" + plugged);
            this.mHeadSetPlugged = plugged;
            if (prevHeadSetState != isHeadSetPlugged()) {
                updateHeadSetStateLocked();
            } else {
                Slog.i(TAG, "setHeadSetState ignored.");
            }
        }
    }

    private void setHomeKeyBlocked(boolean blocked) {
        synchronized (this.mLock) {
            this.mIsHomeKeyBlocked = blocked;
        }
    }

    /**
     * Same pattern as setDockState: store the raw flag, and report only if the gated getter
     * changed; undock also comes through here.
     */
    private void setMountState(boolean mounted) {
        synchronized (this.mLock) {
            boolean prevMounted = isMount();
            Slog.v(TAG, "setMountState prevMounted=" + prevMounted + " mounted=" + mounted);
            this.mMounted = mounted;
            if (prevMounted != isMount()) {
                updateMountStateLocked();
            } else {
                Slog.i(TAG, "setMountState ignored.");
            }
        }
    }

    /**
     * Only posts the request, so the caller returns before the app-op restrictions are applied on
     * mHandler's thread.
     */
    private void setOverlayRestriction(boolean disable, String[] exemptedPackages, int userId) {
        Slog.d(TAG, "setOverlayRestriction enabled=" + disable + " exemptedPackages=" + Arrays.toString(exemptedPackages) + " userId=" + userId);
        this.mHandler.sendMessage(Message.obtain(this.mHandler, MESSAGE_VR_OVERLAY_RESTRICTION_STATE_CHANGE, disable ? 1 : 0, userId, exemptedPackages));
    }

    /**
     * Changes mode and ownership of a path with calling identity cleared. It returns
     * FileUtils.setPermissions' result, 0 on success and an errno value otherwise.
     */
    private int setPermissions(String file, int mode, int uid, int gid) {
        long identity = Binder.clearCallingIdentity();
        try {
            return FileUtils.setPermissions(file, mode, uid, gid);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Same before-and-after pattern as setVrMode, but the change is reported with type 2 by
     * updatePersistentVrModeLocked.
     */
    private void setPersistentVrMode(boolean enabled) {
        synchronized (this.mLock) {
            boolean prevPersistentVrModeEnabled = isPersistentVrMode();
            Slog.v(TAG, "setPersistentVrMode prevPersistentVrModeEnabled=" + prevPersistentVrModeEnabled + " enabled=" + enabled);
            this.mPersistentVrModeEnabled = enabled;
            if (prevPersistentVrModeEnabled != isPersistentVrMode()) {
                updatePersistentVrModeLocked();
            } else {
                Slog.e(TAG, "setPersistentVrMode ignored.");
            }
        }
    }

    private void setReadyForVrMode(boolean ready) {
        synchronized (this.mLock) {
            this.mReadyForVrMode = ready;
        }
    }

    private void setRelayMode(int mode) {
        this.mGearVrManagerExternal.setRelayMode(mode);
    }

    /**
     * Does nothing if the input manager's local service is not published.
     */
    private void setSystemMouseControlType(int type) {
        InputManagerInternal im = LocalServices.getService(InputManagerInternal.class);
        if (im != null) {
            SemInputManagerInternal.setMouseControlType(im, type);
        }
    }

    /**
     * Only affects the pointer icon on the default display.
     */
    private void setSystemMouseShowMouseEnabled(boolean enabled) {
        InputManagerInternal im = LocalServices.getService(InputManagerInternal.class);
        if (im != null) {
            im.setPointerIconVisible(enabled, Display.DEFAULT_DISPLAY);
        }
    }

    private void setSystemOption(String name, String value) {
        this.mGearVrManagerExternal.setSystemOption(name, value);
    }

    /**
     * Unlike the other setters, this one does not compare values. Every TA event received while
     * ready is reported, even a repeat of the same value. While not ready, the value is stored and
     * only logged.
     */
    private void setTaState(int taState) {
        synchronized (this.mLock) {
            int prevTaState = this.mTaState;
            this.mTaState = taState;
            if (isGearVrReady()) {
                updateTaStateLocked();
            } else {
                Slog.i(TAG, "setTaStateLocked ignored. state=" + taState + " prevTaState=" + prevTaState + " " + toStringGearVrReadyState());
            }
        }
    }

    private int setThreadAffinity(int tid, int[] cpus) {
        return this.mAffinityControl.setAffinity(tid, cpus);
    }

    /**
     * Process.setThreadGroup signals failure by throwing. The exception is logged and turned into
     * false, so a binder caller gets a result instead of an exception. setThreadScheduler below
     * does the same.
     */
    private boolean setThreadGroup(int tid, int group) {
        boolean succeeded = false;
        try {
            Process.setThreadGroup(tid, group);
            succeeded = true;
        } catch (RuntimeException e) {
            Slog.e(TAG, e.getMessage());
        }
        return succeeded;
    }

    private boolean setThreadSchedFifo(String name, int tid, int priority, int scheduleFlags) {
        return this.mGearVrManagerExternal.setThreadSchedFifo(name, tid, priority, scheduleFlags);
    }

    private boolean setThreadScheduler(int tid, int policy, int priority) {
        boolean succeeded = false;
        try {
            Process.setThreadScheduler(tid, policy, priority);
            succeeded = true;
        } catch (RuntimeException e) {
            Slog.e(TAG, e.getMessage());
        }
        return succeeded;
    }

    /**
     * Does nothing until setVr2dSurfaceCallback has stored a callback, which only the local
     * interface does.
     */
    private void setVr2dSurface(Surface surface) {
        Slog.v(TAG, "setVr2dSurface surface=" + surface);
        if (this.mVr2dSurfaceCallback != null) {
            this.mVr2dSurfaceCallback.onSurfaceChanged(surface);
        }
    }

    private void setVr2dSurfaceCallback(IGearVrSurfaceCallback cb) {
        Slog.v(TAG, "setVr2dSurfaceCallback cb=" + cb);
        this.mVr2dSurfaceCallback = cb;
    }

    /**
     * The comparison uses the gated isVrMode, so while the service is not ready the raw flag
     * changes silently and is replayed when the VR service becomes available.
     */
    private void setVrMode(boolean enabled) {
        synchronized (this.mLock) {
            boolean prevVrModeEnabled = isVrMode();
            Slog.v(TAG, "setVrMode prevVrModeEnabled=" + prevVrModeEnabled + " enabled=" + enabled);
            this.mVrModeEnabled = enabled;
            if (prevVrModeEnabled != isVrMode()) {
                updateVrModeLocked();
            } else {
                Slog.e(TAG, "setVrMode ignored.");
            }
        }
    }

    private void startVrHome() {
        this.mGearVrManagerExternal.startVrHome();
    }

    private void startVrRecents() {
        this.mGearVrManagerExternal.startVrRecents();
    }

    /**
     * Lists the four inputs of isGearVrReady so that log lines about ignored events show which one
     * blocked them.
     */
    private String toStringGearVrReadyState() {
        String result;
        synchronized (this.mLock) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("mGearVrManagerServiceReady=");
            stringBuilder.append(this.mGearVrManagerServiceReady);
            stringBuilder.append(" mDeviceProvisoned=");
            stringBuilder.append(this.mDeviceProvisoned);
            stringBuilder.append(" isVrServiceAvailable=");
            stringBuilder.append(isVrServiceAvailable());
            stringBuilder.append(" mUPSMEnabled=");
            stringBuilder.append(this.mUPSMEnabled);
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * On undock, headset and mount are cleared first, each posting its own event, and TA is
     * zeroed. The dock event is then reported as state 1 (docked) or 2 (undocked). Since mHandler
     * is FIFO, callbacks see 32768, then 32, then 2 for an undock with the headset plugged and
     * mounted.
     */
    private void updateDockStateLocked() {
        Slog.v(TAG, "updateDockStateLocked");
        if (!(this.mDocked || !this.mHeadSetPlugged)) {
            Slog.v(TAG, "set headset unplugged event at undock");
            setHeadSetPlugged(false);
        }
        if (!(this.mDocked || !this.mMounted)) {
            Slog.v(TAG, "set unmount event at undock");
            setMountState(false);
        }
        if (!this.mDocked) {
            this.mTaState = 0;
        }
        int state = this.mDocked ? 1 : 2;
        int type = this.mDeviceType;
        // The external helper is told at once, while mLock is held; callbacks hear of the change
        // later, on the handler.
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    private void updateHeadSetStateLocked() {
        Slog.v(TAG, "updateHeadSetStateLocked");
        // Uses the same codes as the incoming events: 16384 for plugged and 32768 for unplugged.
        int state = isHeadSetPlugged() ? 16384 : 32768;
        int type = this.mDeviceType;
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    private void updateMountStateLocked() {
        Slog.v(TAG, "updateMountStateLocked");
        int state = this.mMounted ? 16 : 32;
        int type = this.mDeviceType;
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    private void updatePersistentVrModeLocked() {
        // Uses the same states, 64 and 128, as plain VR mode. Type 2 here, against type 1 in
        // updateVrModeLocked, is what lets receivers tell the two apart.
        int state = isPersistentVrMode() ? 64 : 128;
        int type = 2;
        Slog.v(TAG, "updatePersistentVrModeLocked state=" + state + " type=" + type);
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    /**
     * Rereads every observed setting, using the same defaults as the constructor, and also
     * refreshes mUPSMEnabled from SemEmergencyManager. Nothing is broadcast here, even when a
     * value read here changes what isGearVrReady returns.
     */
    private void updateSettingsLocked() {
        boolean developerMode = false;
        this.mSetupWizardComplete = Global.getInt(this.mContext.getContentResolver(), "vr_setupwizard_completed", 0);
        if (Global.getInt(this.mContext.getContentResolver(), "vrmode_developer_mode", 0) != 0) {
            developerMode = true;
        }
        this.mDeveloperMode = developerMode;
        this.mLaunchMode = Global.getInt(this.mContext.getContentResolver(), "vr_launch_mode", 0);
        this.mVrSystemUiMode = Global.getInt(this.mContext.getContentResolver(), "vr_system_ui_mode", 3);
        this.mRecentsMode = Global.getInt(this.mContext.getContentResolver(), "vr_recents_mode", 0);
        this.mDeviceProvisoned = Global.getInt(this.mContext.getContentResolver(), "device_provisioned", 0);
        this.mUPSMEnabled = SemEmergencyManager.isEmergencyMode(this.mContext);
    }

    private void updateTaStateLocked() {
        Slog.v(TAG, "updateTaStateLocked");
        // Sends the stored TA value itself as the state, together with the current device type.
        int state = this.mTaState;
        int type = this.mDeviceType;
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    private void updateVrModeLocked() {
        int state = isVrMode() ? 64 : 128;
        int type = 1;
        Slog.v(TAG, "updateVrModeLocked state=" + state + " type=" + type);
        this.mGearVrManagerExternal.notifyHmtEventChanged(state, type);
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MESSAGE_VR_STATE_CHANGE, state, type));
    }

    /**
     * Acts only on a change. On false to true it replays the stored state so the external helper
     * and callbacks catch up, in this order: dock, then mount and headset (only while docked), VR,
     * persistent VR and a nonzero TA state. Going unavailable sends nothing.
     */
    private void updateVrServiceAvailableLocked() {
        boolean prevVrAvailable = this.mVrServiceAvailable;
        this.mVrServiceAvailable = isVrServiceInstalledAndEnabled();
        if (this.mVrServiceAvailable != prevVrAvailable) {
            Slog.d(TAG, "---- GearVrManagerService updateVrServiceAvailableLocked mVrAvailable = [" + prevVrAvailable + "] ==> [" + this.mVrServiceAvailable + "] ----");
            if (this.mVrServiceAvailable) {
                if (isDock()) {
                    updateDockStateLocked();
                    if (isMount()) {
                        updateMountStateLocked();
                    }
                    if (isHeadSetPlugged()) {
                        updateHeadSetStateLocked();
                    }
                }
                if (isVrMode()) {
                    updateVrModeLocked();
                }
                if (isPersistentVrMode()) {
                    updatePersistentVrModeLocked();
                }
                if (isGearVrReady() && this.mTaState != 0) {
                    updateTaStateLocked();
                }
            }
        }
    }

    /**
     * Writes value to the path, after optionally creating its parent directories, and returns true
     * only if the write finished. Errors are logged with the full path and value and give false.
     * Calling identity is restored in finally.
     */
    private boolean writeSysNode(String node, String value, boolean doNewFileMkDir) {
        long identity = Binder.clearCallingIdentity();
        try {
            // sysfs and other device nodes are written below program.root
            node = System.getProperty("program.root", "") + node;
            if (doNewFileMkDir) {
                // The result of mkdirs is not checked; if the directory still does not exist,
                // stringToFile fails and the error is logged below.
                File parentDir = new File(node).getParentFile();
                if (parentDir != null) {
                    parentDir.mkdirs();
                } else {
                    Slog.e(TAG, "parentDir null!");
                }
            }
            FileUtils.stringToFile(node, value);
            return true;
        } catch (FileNotFoundException e) {
            Slog.e(TAG, "FileNotFound! node=" + node + " value=" + value + " message=" + e.getMessage(), e);
            return false;
        } catch (IOException e2) {
            Slog.e(TAG, "IOException! node=" + node + " value=" + value + " message=" + e2.getMessage(), e2);
            return false;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Sets defaults that match the settings defaults used later. mContext stays null until
     * onStart. The handler runs on the context's main looper, the same looper the package monitor
     * uses.
     */
    public GearVrManagerService(Context context) {
        super(context);
        this.mHasHmtFeature = false;
        this.mVrServiceAvailable = false;
        this.mReadyForVrMode = false;
        this.mIsHomeKeyBlocked = false;
        this.mLock = new Object();
        this.mGearVrManagerServiceReady = false;
        this.mUPSMEnabled = false;
        this.mDocked = false;
        this.mDeviceType = 0;
        this.mMounted = false;
        this.mTaState = 0;
        this.mHeadSetPlugged = false;
        this.mVrModeEnabled = false;
        this.mPersistentVrModeEnabled = false;
        this.mSetupWizardComplete = 0;
        this.mDeveloperMode = false;
        this.mLaunchMode = 0;
        this.mVrSystemUiMode = 3;
        this.mRecentsMode = 0;
        this.mDeviceProvisoned = 0;
        this.mOverlayToken = new Binder();
        this.mRemoteCallbacks = new RemoteCallbackList<>();
        this.packageMonitor = new VrServicePackageMonitor();
        // Binder interface published as "vr". Most calls check with
        // enforceCallingSystemPermission. The clock, power-level, sched-FIFO and system-option
        // calls go through enforceCallingSelfPermission. isVrMode, isDock, isMount, getDeviceType,
        // getVrSystemUiMode and the two enforce methods make no check here, and dump checks DUMP
        // itself.
        this.mGearVrManager = new IGearVrManagerService.Stub() {
            public boolean isVrMode() {
                return GearVrManagerService.this.isVrMode();
            }

            public boolean isPersistentVrMode() {
                enforceCallingSystemPermission("isPersistentVrMode");
                return GearVrManagerService.this.isPersistentVrMode();
            }

            public boolean isDock() {
                return GearVrManagerService.this.isDock();
            }

            public boolean isMount() {
                return GearVrManagerService.this.isMount();
            }

            public int getDeviceType() {
                return GearVrManagerService.this.getDeviceType();
            }

            public void setVrMode(boolean enabled) {
                enforceCallingSystemPermission("setVrMode");
                GearVrManagerService.this.setVrMode(enabled);
            }

            public void setPersistentVrMode(boolean enabled) {
                enforceCallingSystemPermission("setPersistentVrMode");
                GearVrManagerService.this.setPersistentVrMode(enabled);
            }

            public void setVr2dSurface(Surface surface) {
                enforceCallingSystemPermission("setVr2dSurface");
                GearVrManagerService.this.setVr2dSurface(surface);
            }

            public void notifyDeviceEventChanged(int event) {
                enforceCallingSystemPermission("notifyDeviceEventChanged");
                GearVrManagerService.this.notifyDeviceEventChanged(event);
            }

            public void registerVrStateListener(IGearVrStateCallbacks cb) {
                enforceCallingSystemPermission("registerVrStateListener");
                GearVrManagerService.this.addStateCallback(cb);
            }

            public void unregisterVrStateListener(IGearVrStateCallbacks cb) {
                enforceCallingSystemPermission("unregisterVrStateListener");
                GearVrManagerService.this.removeStateCallback(cb);
            }

            protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
                GearVrManagerService.this.dump(fd, pw, args);
            }

            public void setSystemMouseControlType(int type) {
                enforceCallingSystemPermission("setSystemMouseControlType");
                GearVrManagerService.this.setSystemMouseControlType(type);
            }

            public void setSystemMouseShowMouseEnabled(boolean enabled) {
                enforceCallingSystemPermission("setSystemMouseShowMouseEnabled");
                GearVrManagerService.this.setSystemMouseShowMouseEnabled(enabled);
            }

            public void setReadyForVrMode(boolean ready) {
                enforceCallingSystemPermission("setReadyForVrMode");
                GearVrManagerService.this.setReadyForVrMode(ready);
            }

            // Exposes the external helper's check for an arbitrary pid and uid, so a client can
            // have another process's access checked.
            public void enforceCallingPermission(int pid, int uid, String permission) {
                GearVrManagerService.this.enforceCallingPermission(pid, uid, permission);
            }

            public void enforceCallingSelfPermission(String permission) {
                GearVrManagerService.this.enforceCallingSelfPermission(permission);
            }

            public int setThreadAffinity(int tid, int[] cpus) {
                enforceCallingSystemPermission("setThreadAffinity");
                return GearVrManagerService.this.setThreadAffinity(tid, cpus);
            }

            public boolean setThreadGroup(int tid, int group) {
                enforceCallingSystemPermission("setThreadGroup");
                return GearVrManagerService.this.setThreadGroup(tid, group);
            }

            public boolean setThreadScheduler(int tid, int policy, int priority) {
                enforceCallingSystemPermission("setThreadScheduler");
                return GearVrManagerService.this.setThreadScheduler(tid, policy, priority);
            }

            public int[] getThreadId(int pid, String name, int matchingType) {
                GearVrManagerService.this.enforceCallingSystemPermission("getThreadId");
                return GearVrManagerService.this.getThreadId(pid, name, matchingType);
            }

            public boolean writeSysNode(String node, String value, boolean doNewFileMkDir) {
                GearVrManagerService.this.enforceCallingSystemPermission("writeSysNode");
                return GearVrManagerService.this.writeSysNode(node, value, doNewFileMkDir);
            }

            public String readSysNode(String node) {
                GearVrManagerService.this.enforceCallingSystemPermission("readSysNode");
                return GearVrManagerService.this.readSysNode(node);
            }

            public boolean removeSysNode(String node) {
                GearVrManagerService.this.enforceCallingSystemPermission("removeSysNode");
                return GearVrManagerService.this.removeSysNode(node);
            }

            public int setPermissions(String file, int mode, int uid, int gid) {
                GearVrManagerService.this.enforceCallingSystemPermission("setPermissions");
                return GearVrManagerService.this.setPermissions(file, mode, uid, gid);
            }

            public int[] retrieveEnableFrequencyLevels() {
                enforceCallingSelfPermission("retrieveEnableFrequencyLevels");
                return GearVrManagerService.this.retrieveEnableFrequencyLevels();
            }

            public int[] acquireVrClocks(IBinder token, String clientName, int cpuLevel, int gpuLevel) {
                enforceCallingSelfPermission("acquireVrClocks");
                return GearVrManagerService.this.acquireVrClocks(token, clientName, cpuLevel, gpuLevel);
            }

            public boolean releaseVrClocks(IBinder token, String clientName) {
                enforceCallingSelfPermission("releaseVrClocks");
                return GearVrManagerService.this.releaseVrClocks(token, clientName);
            }

            public boolean setThreadSchedFifo(String name, int tid, int priority, int scheduleFlags) {
                enforceCallingSelfPermission("setThreadSchedFifo");
                return GearVrManagerService.this.setThreadSchedFifo(name, tid, priority, scheduleFlags);
            }

            public int getPowerLevelState() {
                enforceCallingSelfPermission("getPowerLevelState");
                return GearVrManagerService.this.getPowerLevelState();
            }

            public void setSystemOption(String name, String value) {
                enforceCallingSelfPermission("setSystemOption");
                GearVrManagerService.this.setSystemOption(name, value);
            }

            public String getSystemOption(String name) {
                enforceCallingSelfPermission("getSystemOption");
                return GearVrManagerService.this.getSystemOption(name);
            }

            public int getVrSystemUiMode() {
                return GearVrManagerService.this.getVrSystemUiMode();
            }

            public int getVrRecentsMode() {
                enforceCallingSystemPermission("getVrRecentsMode");
                return GearVrManagerService.this.getVrRecentsMode();
            }

            public void setOverlayRestriction(boolean disable, String[] exemptedPackages, int userId) {
                enforceCallingSystemPermission("setOverlayRestriction");
                GearVrManagerService.this.setOverlayRestriction(disable, exemptedPackages, userId);
            }

            public void setHomeKeyBlocked(boolean blocked) {
                enforceCallingSystemPermission("setHomeKeyBlocked");
                GearVrManagerService.this.setHomeKeyBlocked(blocked);
            }
        };
        this.mUpsmEventReceiver = new UpsmEventReceiver();
        this.mHandler = new GearVrHandler(context.getMainLooper());
        this.mAffinityControl = new SemAffinityControl();
    }

    /**
     * Not gated by readiness, unlike the is* getters, so it can report a stored type while isDock
     * reads false.
     */
    int getDeviceType() {
        int deviceType;
        synchronized (this.mLock) {
            deviceType = this.mDeviceType;
        }
        return deviceType;
    }

    boolean isDeveloperMode() {
        boolean developerMode;
        synchronized (this.mLock) {
            developerMode = this.mDeveloperMode;
        }
        return developerMode;
    }

    /**
     * True only for a null-safe match of one fixed vendor id with one of eight product ids; any
     * other device gives false.
     */
    public boolean isGearVrInputDevice(InputDevice device) {
        boolean gearVrDevice = false;
        if (device == null) {
            return false;
        }
        int productId = device.getProductId();
        if (device.getVendorId() == 1256) {
            if (productId == 42240 || productId == 42241 || productId == 42242 || productId == 42243 || productId == 42244 || productId == 42245 || productId == 42255) {
                gearVrDevice = true;
            } else {
                gearVrDevice = productId == 42256 ? true : false;
            }
        }
        return gearVrDevice;
    }

    /**
     * isDock, isHeadSetPlugged, isMount, isPersistentVrMode and isVrMode all return their raw flag
     * ANDed with isGearVrReady, so none of them can read true before boot completed or while UPSM
     * is on.
     */
    boolean isDock() {
        boolean docked = false;
        synchronized (this.mLock) {
            if (this.mDocked) {
                if (isGearVrReady()) {
                    docked = true;
                }
            }
        }
        return docked;
    }

    /**
     * All four must hold: boot completed, provisioned (nonzero), VR service available and UPSM
     * off.
     */
    boolean isGearVrReady() {
        boolean ready = false;
        synchronized (this.mLock) {
            if (this.mGearVrManagerServiceReady && this.mDeviceProvisoned != 0 && isVrServiceAvailable() && !this.mUPSMEnabled) {
                ready = true;
            }
        }
        return ready;
    }

    boolean isHeadSetPlugged() {
        boolean plugged = false;
        synchronized (this.mLock) {
            if (this.mHeadSetPlugged) {
                if (isGearVrReady()) {
                    plugged = true;
                }
            }
        }
        return plugged;
    }

    boolean isMount() {
        boolean mounted = false;
        synchronized (this.mLock) {
            if (this.mMounted) {
                if (isGearVrReady()) {
                    mounted = true;
                }
            }
        }
        return mounted;
    }

    boolean isPersistentVrMode() {
        boolean enabled = false;
        synchronized (this.mLock) {
            if (this.mPersistentVrModeEnabled) {
                if (isGearVrReady()) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    boolean isVrMode() {
        boolean enabled = false;
        synchronized (this.mLock) {
            if (this.mVrModeEnabled) {
                if (isGearVrReady()) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    /**
     * Returns only the cached flag; it does not ask the package manager.
     */
    protected boolean isVrServiceAvailable() {
        boolean available;
        synchronized (this.mLock) {
            available = this.mVrServiceAvailable;
        }
        return available;
    }

    /**
     * ScreenObserver callback; it forwards to setAwakeState.
     */
    public void onAwakeStateChanged(boolean isAwake) {
        setAwakeState(isAwake);
    }

    /**
     * PHASE_SYSTEM_SERVICES_READY looks up services, reads the HMT feature flag, resolves
     * SystemUI's uid and registers the observers and receivers, then reads the settings.
     * PHASE_BOOT_COMPLETED marks the service ready and recomputes availability. Both steps run
     * under mLock.
     */
    public void onBootPhase(int phase) {
        Slog.d(TAG, "---- GearVrManagerService onBootPhase " + phase + " ----");
        IntentFilter filter;
        if (phase == SystemService.PHASE_SYSTEM_SERVICES_READY) {
            synchronized (this.mLock) {
                this.mActivityManagerInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
                this.mActivityManagerInternal.registerScreenObserver(this);
                this.mWindowManagerInternal = LocalServices.getService(WindowManagerInternal.class);
                PackageManager pm = this.mContext.getPackageManager();
                this.mHasHmtFeature = pm.hasSystemFeature("com.samsung.feature.hmt");
                int systemUiUid = -1;
                try {
                    // Resolves the uid for user 0 only. If it fails, -1 is stored, which never
                    // matches a real caller uid.
                    systemUiUid = pm.getPackageUidAsUser("com.android.systemui", 1048576, 0);
                } catch (NameNotFoundException e) {
                    Slog.w(TAG, "Unable to resolve SystemUI's UID.", e);
                }
                this.mSystemUiUid = systemUiUid;
                this.mObserver = new VrSettingsObserver(this.mHandler);
                filter = new IntentFilter();
                filter.addAction("android.intent.action.USER_UNLOCKED");
                this.mContext.registerReceiver(new UserUnlockedReceiver(), filter);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("vr_setupwizard_completed"), true, this.mObserver);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("vrmode_developer_mode"), true, this.mObserver);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("vr_launch_mode"), true, this.mObserver);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("vr_system_ui_mode"), true, this.mObserver);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("vr_recents_mode"), true, this.mObserver);
                this.mContext.getContentResolver().registerContentObserver(Global.getUriFor("device_provisioned"), true, this.mObserver);
                // Read after the observers are registered, so a settings change made in between
                // still triggers a reread.
                updateSettingsLocked();
                filter = new IntentFilter();
                filter.addAction("com.samsung.intent.action.EMERGENCY_STATE_CHANGED");
                // Registered after updateSettingsLocked has set mUPSMEnabled from the current
                // emergency state, so later broadcasts start from a known value.
                this.mContext.registerReceiver(this.mUpsmEventReceiver, filter);
                // Watches the VR service package for all users, with callbacks on the main looper.
                this.packageMonitor.register(this.mContext, this.mContext.getMainLooper(), UserHandle.ALL, true);
            }
        } else if (phase == SystemService.PHASE_BOOT_COMPLETED) {
            synchronized (this.mLock) {
                this.mGearVrManagerServiceReady = true;
                // Replays state if availability changes now that the ready flag has been set.
                updateVrServiceAvailableLocked();
            }
        }
    }

    public void onKeyguardStateChanged(boolean showing) {
        setKeyguardShowing(showing);
    }

    /**
     * Must run before any other entry point. It sets mContext and creates the external helper with
     * a reference back to this service, then publishes the local and binder interfaces.
     */
    public void onStart() {
        Slog.d(TAG, "---- GearVrManagerService onStart ----");
        this.mContext = getContext();
        this.mGearVrManagerExternal = new GearVrManagerExternal(this.mContext, this);
        publishLocalService(GearVrManagerInternal.class, new LocalService());
        publishBinderService("vr", this.mGearVrManager.asBinder());
    }

    /**
     * Acts only on a real change of the awake flag. It compares isVrMode before and after and
     * calls updateVrModeLocked if the result differs.
     */
    public void setAwakeState(boolean awake) {
        synchronized (this.mLock) {
            if (this.mIsAwake != awake) {
                boolean prevVr = isVrMode();
                this.mIsAwake = awake;
                if (prevVr != isVrMode()) {
                    updateVrModeLocked();
                }
            }
        }
    }

    /**
     * ScreenObserver keyguard changes land here. The field is assigned before the lock is taken
     * and compared again inside it; dump prints the result.
     */
    public void setKeyguardShowing(boolean showing) {
        this.mKeyguardShowing = showing;
        synchronized (this.mLock) {
            if (this.mKeyguardShowing != showing) {
                boolean prevVr = isVrMode();
                this.mKeyguardShowing = showing;
                if (prevVr != isVrMode()) {
                    updateVrModeLocked();
                }
            }
        }
    }

    /**
     * Reached through LocalService.onScreenStateChanged. Same pattern as setAwakeState, applied to
     * the screen-on flag.
     */
    public void setScreenState(boolean on) {
        synchronized (this.mLock) {
            if (this.mScreenOn != on) {
                boolean prevVr = isVrMode();
                this.mScreenOn = on;
                if (prevVr != isVrMode()) {
                    updateVrModeLocked();
                }
            }
        }
    }
}
