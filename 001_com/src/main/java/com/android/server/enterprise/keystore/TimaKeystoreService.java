/*
 * Binder policy service that decides whether a caller may use the TIMA-backed keystore, keeping
 * enablement rows in two storage-provider tables and keeping a downloadable keystore service
 * bound. The constructor reads the TIMA version once, and every enable and is* method returns
 * false unless that version is exactly "3.0". The main queries then grant access to the system
 * uid, then to any enabled row, then to a matching per-app row, and finally to a ServiceKeeper
 * authorization, in that order. Broadcast receivers and a persona observer remove rows and
 * per-user key directories when packages, users or personas go away, and add a default row when a
 * user is added or the device owner changes. On builds that pass supportDKS, a handler thread
 * created by systemReady() rebinds the downloadable keystore service after boot, unlock, package
 * replacement or disconnect.
 */
package com.android.server.enterprise.keystore;

import android.os.Build;
import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.ISystemPersonaObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IUserManager;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.service.tima.ITimaService;
import android.util.Log;

import com.android.server.ServiceKeeper;
import com.android.server.SystemService;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.pm.UserManagerServiceExt;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.SemPersonaState;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.downloadablekeystore.IDownloadableKeystoreService;
import com.samsung.android.knox.keystore.ITimaKeystore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the binder interface and the enterprise service callbacks at once. Lifecycle builds the
 * single instance, and all receivers and the persona observer are registered inside its
 * constructor.
 */
public class TimaKeystoreService extends ITimaKeystore.Stub implements EnterpriseServiceCallback {
    /**
     * Only gates logging. Each branch that tests it returns or carries on the same way whichever
     * value it has.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    /**
     * Package name for rows kept per user rather than per app. USER_ADDED and DEVICE_OWNER_CHANGED
     * write it with the user id in the uid column, persona removal or reset deletes it, and
     * enableTimaKeystore clears it for every user before writing the caller's own row.
     */
    private static final String DEFAULT_PACKAGE = "defaultpackage";
    private static final String DOWNLOADABLEKEYSTORE_BIND_ACTION = "com.samsung.android.BIND_TIMA_KS_CCM";
    private static final String DOWNLOADABLEKEYSTORE_PACKAGE = "com.sec.downloadablekeystore";
    /**
     * Prefix comes from the program.root system property, empty by default. Per-user
     * subdirectories named user_<id> under this path and under TIMA_KEYSTORE_PATH are deleted on
     * USER_REMOVED.
     */
    private static final String FIPS_TIMA_KEYSTORE_PATH = System.getProperty("program.root", "") + "/data/misc/fips_tima_keystore/";
    /**
     * Type codes for getContainerAdminDetails' switch. GET codes read storage values into the
     * Bundle, SET codes write state, and any other code yields an empty Bundle.
     */
    private static final int GET_ADMINCONTAINER_CCMBUILDUPDATE = 5;
    private static final int GET_ADMINLUIDLIST = 0;
    private static final int GET_CONTAINEROWNERUID = 1;
    private static final int GET_MUMCONTAINEROWNERUID = 2;
    /**
     * Several permissions come as an older and a newer name. The enforce helpers try them in turn,
     * so a caller needs only one name of a pair.
     */
    private static final String KNOX_CCM_PERMISSION = "com.sec.enterprise.knox.permission.KNOX_CCM";
    private static final String KNOX_CCM_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_CCM_KEYSTORE";
    private static final String KNOX_DKS_INTERNAL_PERMISSION = "com.samsung.android.knox.permission.KNOX_DKS_INTERNAL";
    private static final String KNOX_KEYSTORE_PERMISSION = "com.sec.enterprise.knox.permission.KNOX_KEYSTORE";
    private static final String KNOX_KEYSTORE_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_TIMA_KEYSTORE";
    private static final String KNOX_KEYSTORE_PER_APP_PERMISSION = "com.sec.enterprise.permission.KNOX_KEYSTORE_PER_APP";
    private static final String KNOX_KEYSTORE_PER_APP_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_TIMA_KEYSTORE_PER_APP";
    private static final String KNOX_PROTECTED_KEYSTORE_PERMISSION = "com.samsung.android.knox.permission.KNOX_PROTECTED_KEYSTORE";
    /**
     * Message code that makes InternalHandler rebind. The handler, scheduleDKSRestart,
     * systemReady(int) and the bind connection all use the literal 3, which has to stay equal to
     * this.
     */
    private static final int MSG_BIND_DOWNLOADABLEKS = 3;
    private static final int RESTART_DKS_TIMEOUT_MILLIS = 500;
    private static final int SET_ADMIN_INFO_TABLE_FORDEFAULTCCMPROFILE = 3;
    private static final int SET_USER_CCM_PROVISIONED = 4;
    private static String TAG = "TimaKeystoreService";
    private static final String TIMA_KEYSTORE_PATH = System.getProperty("program.root", "") + "/data/misc/tima_keystore/";
    /**
     * Static and created only by systemReady() when supportDKS is true. While it is null,
     * scheduleDKSRestart logs an error and drops the request, and systemReady(int) does nothing.
     */
    private static Handler mInternalHandler = null;
    private final String TIMA_SERVICE;
    private BroadcastReceiver mBootCompleteReceiver;
    private Context mContext = null;
    /**
     * Null until the bind connection's onServiceConnected runs, and set back to null on
     * disconnect. The boot and package receivers schedule a rebind only while it is null.
     */
    private IDownloadableKeystoreService mDKSService;
    private EnterpriseDeviceManager mEDM = null;
    private EdmStorageProvider mEdmStorageProvider = null;
    /**
     * Written once in the constructor. It stays false when the "tima" service is absent or its
     * version query throws a RemoteException.
     */
    private boolean mIsTimaVersion30;
    private SemPersonaManager mPersonaMgr;
    private SystemPersonaObserver mPersonaObr;
    BroadcastReceiver mReceiver;
    /**
     * Null when no "tima" binder is registered. The constructor's version check and
     * encryptPassword both test for that before calling it.
     */
    private final ITimaService mTimaService;
    private BroadcastReceiver pReceiver;
    private HandlerThread thread;

    /**
     * Persona removal and reset both delete the (personaId, DEFAULT_PACKAGE) row, the same pair
     * that the USER_ADDED branch of mReceiver writes for that user id. The other callbacks do
     * nothing.
     */
    private class SystemPersonaObserver extends ISystemPersonaObserver.Stub {
        private SystemPersonaObserver() {
        }

        public void onRemovePersona(int personaId) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" onRemovePersona called for  ");
            stringBuilder.append(personaId);
            Log.d(TimaKeystoreService.TAG, stringBuilder.toString());
            if (!TimaKeystoreService.this.deletePackageRecord(personaId, TimaKeystoreService.DEFAULT_PACKAGE)) {
                Log.d(TimaKeystoreService.TAG, "SystemPersonaObserver: deletePackageRecord failed");
            }
        }

        public void onStateChange(int prevState, SemPersonaState state, SemPersonaState currentState) {
        }

        public void onKnoxContainerLaunch(int personaId) {
        }

        public void onPersonaActive(int personaId) {
        }

        public void onResetPersona(int personaId) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" onResetPersona called for  ");
            stringBuilder.append(personaId);
            Log.d(TimaKeystoreService.TAG, stringBuilder.toString());
            if (!TimaKeystoreService.this.deletePackageRecord(personaId, TimaKeystoreService.DEFAULT_PACKAGE)) {
                Log.d(TimaKeystoreService.TAG, "SystemPersonaObserver: deletePackageRecord failed");
            }
        }
    }

    /**
     * Handles package removal for both policy tables. It is registered by setupIntentFilters, so
     * it runs whether or not downloadable keystore support is on.
     */
    class KeystoreReceiver extends BroadcastReceiver {
        KeystoreReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String data = null;
            String action = intent.getAction();
            if (TimaKeystoreService.DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("KeystoreReceiver onReceive : ");
                stringBuilder.append(action);
                Log.d(TimaKeystoreService.TAG, stringBuilder.toString());
            }
            if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                if (TimaKeystoreService.DBG) {
                    Log.d(TimaKeystoreService.TAG, "KeystoreReceiver ACTION_PACKAGE_REMOVED");
                }
                // An update also sends PACKAGE_REMOVED, with REPLACING set to true. Skipping that
                // case keeps a package's rows across upgrades, so only a real uninstall clears
                // them.
                if (!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        data = uri.getSchemeSpecificPart();
                    }
                    // The uid extra falls back to -1 and the package name stays null without a
                    // data URI. Both tables are cleared for the same (uid, package) pair, which is
                    // the key the enable methods write from the calling uid and its package name.
                    int uid = intent.getIntExtra("android.intent.extra.UID", -1);
                    TimaKeystoreService.this.deletePackageRecord(uid, data);
                    TimaKeystoreService.this.deletePackageRecordPerApp(uid, data);
                }
            }
        }
    }

    /**
     * Runs on the HandlerThread made in systemReady(), so binding happens off the caller's thread.
     * Codes other than 3 are only logged.
     */
    class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("handleMessage : ");
            stringBuilder.append(msg.what);
            Log.i(TimaKeystoreService.TAG, stringBuilder.toString());
            if (msg.what == MSG_BIND_DOWNLOADABLEKS) {
                Log.d(TimaKeystoreService.TAG, "DKS thread Restarting : Start");
                // The returned status is ignored. Binding completes asynchronously, and
                // onServiceConnected starts the keystore services once the connection arrives.
                TimaKeystoreService.this.bindDownlodableKeystoreService(3);
                Log.d(TimaKeystoreService.TAG, "DKS thread Restarting : End");
            }
        }
    }

    /**
     * System-server lifecycle wrapper that owns the one service instance created in its
     * constructor.
     */
    public static final class Lifecycle extends SystemService {
        private TimaKeystoreService mService = null;

        public Lifecycle(Context context) {
            super(context);
            Log.d("TimaKeystoreService", "TimeKeystoreService DKS LifeCycle creator");
            this.mService = new TimaKeystoreService(context);
        }

        public void onStart() {
            Log.d("TimaKeystoreService", "TimeKeystoreService DKS LifeCycle onStart");
            // Publishes the binder under "knox_timakeystore_policy" and also registers the same
            // object as a policy service with EnterpriseDeviceManagerService.
            publishBinderService("knox_timakeystore_policy", this.mService);
            EnterpriseDeviceManagerService.addPolicyService("knox_timakeystore_policy", this.mService, false);
        }

        /**
         * Every boot phase is forwarded when supportDKS passes, but systemReady(int) acts only on
         * phase 1000.
         */
        public void onBootPhase(int phase) {
            if (TimaKeystoreService.supportDKS()) {
                this.mService.systemReady(phase);
            }
        }
    }

    /**
     * Empty callbacks, because admin changes do not touch the keystore tables here. Rows are
     * removed only by the package, user and persona handlers.
     */
    public void notifyToAddSystemService(String serviceName, IBinder service) {
    }

    public void onAdminAdded(int userHandle) {
    }

    public void onAdminRemoved(int userHandle) {
    }

    public void onPreAdminRemoval(int userHandle) {
    }

    /**
     * Has to run before any restart is scheduled. Until the handler exists, scheduleDKSRestart and
     * systemReady(int) drop their requests. The thread runs at priority 10.
     */
    public void systemReady() {
        if (supportDKS()) {
            this.thread = new HandlerThread("Tima Keystore InternalHandlerThread", 10);
            this.thread.start();
            mInternalHandler = new InternalHandler(this.thread.getLooper());
        }
    }

    /**
     * The three receivers and the persona observer are built before anything is registered, so the
     * fields they use are already set when the first broadcast can arrive.
     */
    public TimaKeystoreService(Context context) {
        boolean timaVersion30 = false;
        this.mIsTimaVersion30 = false;
        this.TIMA_SERVICE = "tima";
        this.mPersonaObr = new SystemPersonaObserver();
        // On boot completion or user unlock, a rebind is queued only if no downloadable keystore
        // binder is held. Repeated unlocks with a live connection therefore do nothing.
        this.mBootCompleteReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("inside mBootCompleteReceiver onReceive : ");
                stringBuilder.append(action);
                Log.d(TimaKeystoreService.TAG, stringBuilder.toString());
                if ("android.intent.action.USER_UNLOCKED".equals(action) || "android.intent.action.BOOT_COMPLETED".equals(action) || "android.intent.action.LOCKED_BOOT_COMPLETED".equals(action)) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("onReceive : ");
                    stringBuilder2.append(action);
                    Log.d(TimaKeystoreService.TAG, stringBuilder2.toString());
                    if (TimaKeystoreService.this.mDKSService == null) {
                        TimaKeystoreService.this.scheduleDKSRestart(3);
                    }
                }
            }
        };
        // Reacts only to a replacement of the downloadable keystore package. Other packages return
        // at once, and an intent without data is ignored.
        this.pReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.PACKAGE_REPLACED".equals(action) && intent.getData() != null) {
                    String key = intent.getData().getSchemeSpecificPart();
                    if (key == null || !key.equals(TimaKeystoreService.DOWNLOADABLEKEYSTORE_PACKAGE)) {
                        return;
                    }
                    String tag;
                    StringBuilder stringBuilder;
                    try {
                        tag = TimaKeystoreService.TAG;
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("onReceive : ");
                        stringBuilder.append(action);
                        stringBuilder.append(" key : ");
                        stringBuilder.append(key);
                        Log.d(tag, stringBuilder.toString());
                        IPackageManager pm = AppGlobals.getPackageManager();
                        // Sets the uninstall block for user 0 again after every update of that
                        // package. A RemoteException is only printed, and the rebind check below
                        // still runs.
                        pm.setBlockUninstallForUser(TimaKeystoreService.DOWNLOADABLEKEYSTORE_PACKAGE, true, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (TimaKeystoreService.this.mDKSService == null) {
                        TimaKeystoreService.this.scheduleDKSRestart(3);
                    }
                }
            }
        };
        // Keeps the per-user state in step with user changes. It deletes key directories for
        // removed users and writes an enabled DEFAULT_PACKAGE row for new users or a device owner
        // change.
        this.mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int userId = -1;
                // A device owner change is always handled as user 0. Other actions read the user
                // handle extra, and a missing extra gives -1, which ends handling below.
                if ("android.app.action.DEVICE_OWNER_CHANGED".equals(action)) {
                    userId = 0;
                } else {
                    userId = intent.getIntExtra("android.intent.extra.user_handle", -1);
                }
                if (TimaKeystoreService.DBG) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Intent recevied: ");
                    stringBuilder.append(action);
                    stringBuilder.append(" user id: ");
                    stringBuilder.append(userId);
                    Log.d(TimaKeystoreService.TAG, stringBuilder.toString());
                }
                if (userId == -1) {
                    return;
                }
                if ("android.intent.action.USER_REMOVED".equals(action)) {
                    TimaKeystoreService timaKeystoreService = TimaKeystoreService.this;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    // For example, with program.root unset, user 10 gives
                    // "/data/misc/tima_keystore/user_10" here and
                    // "/data/misc/fips_tima_keystore/user_10" in the next step. A failed removal
                    // is only logged.
                    stringBuilder2.append(TimaKeystoreService.TIMA_KEYSTORE_PATH + "user_");
                    stringBuilder2.append(userId);
                    if (!timaKeystoreService.removeUserKeyDirectory(new File(stringBuilder2.toString())) && TimaKeystoreService.DBG) {
                        Log.d(TimaKeystoreService.TAG, "KeystoreReceiver: Unable to remove user keys");
                    }
                    timaKeystoreService = TimaKeystoreService.this;
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(TimaKeystoreService.FIPS_TIMA_KEYSTORE_PATH);
                    stringBuilder3.append("user_");
                    stringBuilder3.append(userId);
                    if (!timaKeystoreService.removeUserKeyDirectory(new File(stringBuilder3.toString())) && TimaKeystoreService.DBG) {
                        Log.d(TimaKeystoreService.TAG, "KeystoreReceiver: Unable to remove user keys from FipsTimaKeyStore");
                    }
                } else if ("android.intent.action.USER_ADDED".equals(action)) {
                    Log.d(TimaKeystoreService.TAG, "KeystoreReceiver: Intent.ACTION_USER_ADDED received");
                    // The permission check comes first, so a SecurityException from it stops the
                    // row from being written. The row stores the user id, not an app uid, in the
                    // uid column.
                    TimaKeystoreService.this.enforcePermission();
                    if (!TimaKeystoreService.this.insertOrUpdatePackageRecord(userId, TimaKeystoreService.DEFAULT_PACKAGE, true)) {
                        Log.d(TimaKeystoreService.TAG, "KeystoreReceiver: Error enabling TimaKeyStore on container creation");
                    }
                } else if ("android.app.action.DEVICE_OWNER_CHANGED".equals(action)) {
                    Log.d(TimaKeystoreService.TAG, "ACTION_DEVICE_OWNER_CHANGED received");
                    TimaKeystoreService.this.enforcePermission();
                    if (!TimaKeystoreService.this.insertOrUpdatePackageRecord(userId, TimaKeystoreService.DEFAULT_PACKAGE, true)) {
                        Log.d(TimaKeystoreService.TAG, "Error enabling TimaKeyStore on container creation");
                    }
                }
            }
        };
        if (DBG) {
            Log.e(TAG, "TimaKeystoreService Constructor");
        }
        this.mContext = context;
        // Registering the observer here ties persona removal and reset to row deletion for the
        // whole life of the service.
        this.mPersonaMgr = (SemPersonaManager) this.mContext.getSystemService("persona");
        this.mPersonaMgr.registerSystemPersonaObserver(this.mPersonaObr);
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        this.mTimaService = ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
        setupIntentFilters();
        if (this.mTimaService != null) {
            try {
                if (DBG) {
                    Log.d(TAG, "Called TIMA service getTimaVersion");
                }
                // Only the exact string "3.0" turns the feature on. Any other version leaves every
                // enable and is* method returning false.
                if (this.mTimaService.getTimaVersion().equals("3.0")) {
                    timaVersion30 = true;
                }
                this.mIsTimaVersion30 = timaVersion30;
            } catch (RemoteException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // Boot, unlock and package-replaced receivers exist only on builds that pass supportDKS.
        // The removal and user receivers from setupIntentFilters are registered on every build.
        if (supportDKS()) {
            IntentFilter bootCompleteIntentFilter = new IntentFilter();
            bootCompleteIntentFilter.addAction("android.intent.action.USER_UNLOCKED");
            bootCompleteIntentFilter.addAction("android.intent.action.BOOT_COMPLETED");
            this.mContext.registerReceiver(this.mBootCompleteReceiver, bootCompleteIntentFilter, null, null);
            IntentFilter packageIntentFilter = new IntentFilter();
            packageIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            packageIntentFilter.addDataScheme("package");
            this.mContext.registerReceiver(this.pReceiver, packageIntentFilter);
        }
    }

    /**
     * Registers two receivers: KeystoreReceiver for package removals, which need the "package"
     * data scheme to match, and mReceiver for user removal, user addition and device owner
     * changes.
     */
    private void setupIntentFilters() {
        if (DBG) {
            Log.d(TAG, "in setupIntentFilters");
        }
        KeystoreReceiver receiver = new KeystoreReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataScheme("package");
        this.mContext.registerReceiver(receiver, filter);
        filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_REMOVED");
        filter.addAction("android.intent.action.USER_ADDED");
        filter.addAction("android.app.action.DEVICE_OWNER_CHANGED");
        this.mContext.registerReceiver(this.mReceiver, filter);
    }

    /**
     * True when the trimmed ro.build.flavor contains any of the three substrings. If the property
     * is unset, the default "None" matches none of them, so the result is false.
     */
    private static boolean supportDKS() {
        String flavor = SystemProperties.get("ro.build.flavor", "None");
        boolean flag = false;
        String flavor2 = flavor.trim();
        if (flavor2.contains("dream") || flavor2.contains("great") || flavor2.contains("cruiser")) {
            flag = true;
        }
        return flag;
    }

    /**
     * For phase 1000, any queued rebind is dropped and a fresh one is sent after 1000 ms, so only
     * one rebind is pending. Other phases, or a missing handler, only log.
     */
    private void systemReady(int phase) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("systemReady() Phase : ");
        stringBuilder.append(phase);
        Log.d(TAG, stringBuilder.toString());
        if (phase == 1000 && mInternalHandler != null) {
            mInternalHandler.removeMessages(3);
            mInternalHandler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. A missing
     * path counts as success. The result reflects only the top directory's delete, which fails if
     * any child could not be removed.
     */
    private boolean removeUserKeyDirectory(File fileToDelete) {
        if (!fileToDelete.exists()) {
            return true;
        }
        File[] contents = fileToDelete.listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (file.isDirectory()) {
                    removeUserKeyDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return fileToDelete.delete();
    }

    /**
     * The system uid (1000) passes. Any other caller needs one of the two per-app permissions, and
     * if the second check also fails its SecurityException reaches the caller.
     */
    private void enforcePermissionPerAppOnly() {
        if (Binder.getCallingUid() != 1000) {
            try {
                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION, null);
            } catch (SecurityException e) {
                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION_NEW, null);
            }
        }
    }

    /**
     * Accepts any of four permissions, the general and per-app ones under both names. Each
     * SecurityException moves on to the next check, and only the last one propagates.
     */
    private void enforcePermissionPerApp() {
        if (Binder.getCallingUid() != 1000) {
            try {
                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION, null);
            } catch (SecurityException e) {
                try {
                    this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION, null);
                } catch (SecurityException e2) {
                    try {
                        this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION_NEW, null);
                    } catch (SecurityException e3) {
                        this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION_NEW, null);
                    }
                }
            }
        }
    }

    /**
     * Requires one of the two general keystore permission names unless the caller is the system
     * uid. This is used by enableTimaKeystore and the user and device-owner receiver branches.
     */
    private void enforcePermission() {
        if (Binder.getCallingUid() != 1000) {
            try {
                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION, null);
            } catch (SecurityException e) {
                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION_NEW, null);
            }
        }
    }

    /**
     * Guards getContainerAdminDetails. A single internal permission is required, with the system
     * uid exempt.
     */
    private void enforcePermissionDks() {
        if (Binder.getCallingUid() != 1000) {
            this.mContext.enforceCallingPermission(KNOX_DKS_INTERNAL_PERMISSION, null);
        }
    }

    /**
     * Chain of seven permissions, checked in order until one is held. Unlike the other helpers it
     * has no system uid exemption, so even uid 1000 has to hold one of them.
     */
    private void enforcePermissionForUKS() {
        try {
            this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION, null);
        } catch (SecurityException e) {
            try {
                this.mContext.enforceCallingPermission(KNOX_CCM_PERMISSION, null);
            } catch (SecurityException e2) {
                try {
                    this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PERMISSION_NEW, null);
                } catch (SecurityException e3) {
                    try {
                        this.mContext.enforceCallingPermission(KNOX_CCM_PERMISSION_NEW, null);
                    } catch (SecurityException e4) {
                        try {
                            this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION, null);
                        } catch (SecurityException e5) {
                            try {
                                this.mContext.enforceCallingPermission(KNOX_KEYSTORE_PER_APP_PERMISSION_NEW, null);
                            } catch (SecurityException e6) {
                                this.mContext.enforceCallingPermission(KNOX_PROTECTED_KEYSTORE_PERMISSION, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes putValues the full row, with the enabled flag, plus a separate uid and package pair.
     * Any exception is logged and reported as false, never thrown.
     */
    private boolean insertOrUpdatePackageRecord(int uid, String pkgName, boolean enable) {
        try {
            ContentValues values = new ContentValues();
            values.put("uid", Integer.valueOf(uid));
            values.put("pkgName", pkgName);
            values.put("enabled", Boolean.valueOf(enable));
            ContentValues content = new ContentValues();
            content.put("uid", Integer.valueOf(uid));
            content.put("pkgName", pkgName);
            return this.mEdmStorageProvider.putValues("TimaKeystorePolicy", values, content);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("insertOrUpdatePackageRecord() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    /**
     * Per-app rows have no enabled column. Having a row is what counts as enabled, and disabling
     * deletes it.
     */
    private boolean insertOrUpdatePackageRecordPerApp(int uid, String pkgName) {
        try {
            ContentValues values = new ContentValues();
            values.put("uid", Integer.valueOf(uid));
            values.put("pkgName", pkgName);
            ContentValues content = new ContentValues();
            content.put("uid", Integer.valueOf(uid));
            content.put("pkgName", pkgName);
            return this.mEdmStorageProvider.putValues("TimaKeystorePerAppPolicy", values, content);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("insertOrUpdatePackageRecordPerApp() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    /**
     * Matches on both uid and package. Persona callbacks and KeystoreReceiver use it to drop a
     * single row.
     */
    private boolean deletePackageRecord(int uid, String pkgName) {
        try {
            return this.mEdmStorageProvider.deleteDataByFields("TimaKeystorePolicy", new String[]{"uid", "pkgName"}, new String[]{String.valueOf(uid), pkgName});
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("deletePackageRecord() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    /**
     * Matches on package only, so it removes that package's rows for every uid. enableTimaKeystore
     * uses it to drop every user's DEFAULT_PACKAGE row.
     */
    private boolean deletePackageRecord(String PkgName) {
        try {
            return this.mEdmStorageProvider.deleteDataByFields("TimaKeystorePolicy", new String[]{"pkgName"}, new String[]{PkgName});
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("deletePackageRecord() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    private boolean deletePackageRecordPerApp(int uid, String pkgName) {
        try {
            return this.mEdmStorageProvider.deleteDataByFields("TimaKeystorePerAppPolicy", new String[]{"uid", "pkgName"}, new String[]{String.valueOf(uid), pkgName});
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("deletePackageRecordPerApp() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    static native boolean timaSetLicenseStatus(boolean z);

    /**
     * Access order is the system uid, then any enabled row in the general table, then a per-app
     * row for the caller, then ServiceKeeper. The first match returns true.
     */
    public boolean isTimaKeystoreEnabled(ContextInfo contextInfo) {
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabled");
        }
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabled - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        } else if (Binder.getCallingUid() == 1000 || isTimaKeystoreEnabledInDB(contextInfo) || isTimaKeystoreEnabledInDBPerApp(contextInfo)) {
            return true;
        } else {
            String str = TAG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Binder.getCallingPid() ");
            stringBuilder.append(Binder.getCallingPid());
            stringBuilder.append(" Binder.getCallingUid()");
            stringBuilder.append(Binder.getCallingUid());
            Log.d(str, stringBuilder.toString());
            // Loads the authorization table on demand, so the isAuthorized check below works even
            // if it was never loaded. A return of 0 means authorized.
            if (!ServiceKeeper.isTableActive()) {
                ServiceKeeper.authorizeLoadProcedure();
            }
            if (ServiceKeeper.isAuthorized(this.mContext, Binder.getCallingPid(), Binder.getCallingUid(), "knox_timakeystore_policy", "isTimaKeystoreEnabled") == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Writes the caller's own row keyed by its uid and package name. For example, if user 10 was
     * added, giving (10, defaultpackage, true), and an admin at uid 10123 calls enable(false), the
     * default rows go and (10123, pkg, false) becomes the only row.
     */
    public boolean enableTimaKeystore(ContextInfo contextInfo, boolean enable) {
        KnoxAnalytics.log(new KnoxAnalyticsData("KNOX_CCM", 1, "API_TIMA:enableTimaKeystore"));
        if (DBG) {
            Log.d(TAG, "in enableTimaKeystore");
        }
        // Runs before the version check, so callers without permission get a SecurityException
        // even on devices where the feature is off.
        enforcePermission();
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "enableTimaKeystore - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        } else if (contextInfo == null) {
            return false;
        } else {
            try {
                EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
                // A failed delete is only logged, and the caller's row is still written.
                if (!deletePackageRecord(DEFAULT_PACKAGE)) {
                    Log.d(TAG, "enableTimaKeystore: deletePackageRecord failed");
                }
                return insertOrUpdatePackageRecord(Binder.getCallingUid(), this.mContext.getPackageManager().getNameForUid(Binder.getCallingUid()), enable);
            } catch (Exception e) {
                Log.w(TAG, "enableTimaKeystore() failed");
                return false;
            }
        }
    }

    /**
     * Same order as isTimaKeystoreEnabled, plus one last fallback: holding a per-app permission
     * grants access even when the caller has no per-app row.
     */
    public boolean isTimaKeystoreEnabledInternal(ContextInfo contextInfo) {
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabledInternal");
        }
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabledInternal - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        } else if (Binder.getCallingUid() == 1000 || isTimaKeystoreEnabledInDB(contextInfo) || isTimaKeystoreEnabledInDBPerApp(contextInfo)) {
            return true;
        } else {
            String str = TAG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Binder.getCallingPid() ");
            stringBuilder.append(Binder.getCallingPid());
            stringBuilder.append(" Binder.getCallingUid()");
            stringBuilder.append(Binder.getCallingUid());
            Log.d(str, stringBuilder.toString());
            if (!ServiceKeeper.isTableActive()) {
                ServiceKeeper.authorizeLoadProcedure();
            }
            if (ServiceKeeper.isAuthorized(this.mContext, Binder.getCallingPid(), Binder.getCallingUid(), "knox_timakeystore_policy", "isTimaKeystoreEnabled") == 0) {
                return true;
            }
            if (!false) {
                try {
                    // A SecurityException here is caught and turned into false, so the method
                    // reports a result instead of throwing.
                    enforcePermissionPerAppOnly();
                    if (DBG) {
                        Log.d(TAG, "isTimaKeystoreEnabledInternal - this ctx is not in TKSperappDB, but has TKSperapp permission");
                    }
                    return true;
                } catch (SecurityException e) {
                    Log.e(TAG, "isTimaKeystoreEnabledInDBPerApp() no permission");
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Grants access only when one row matches the caller's uid exactly and its package name
     * ignoring case. For example, caller (10123, "com.example.app") matches row (10123,
     * "COM.EXAMPLE.APP") but not (10124, "com.example.app").
     */
    public boolean isTimaKeystoreEnabledInDBPerApp(ContextInfo contextInfo) {
        boolean result = false;
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabledInDBPerApp");
        }
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabledInDBPerApp - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        }
        int callingUid = 0;
        String callingPkg = null;
        try {
            callingUid = Binder.getCallingUid();
            // If this lookup fails, callingUid stays 0 and callingPkg stays null.
            callingPkg = this.mContext.getPackageManager().getNameForUid(callingUid);
        } catch (Exception e) {
            Log.w(TAG, "isTimaKeystoreEnabledInDBPerApp() get callingUid, caller failed");
            e.printStackTrace();
        }
        try {
            // Reads the whole table and filters in memory. A null callingPkg throws inside the
            // loop, and the catch below leaves result false.
            List<ContentValues> values = this.mEdmStorageProvider.getValuesList("TimaKeystorePerAppPolicy", new String[]{"uid", "pkgName"}, null);
            if (!(values == null || values.isEmpty())) {
                for (ContentValues content : values) {
                    Integer uid = content.getAsInteger("uid");
                    String pkgName = content.getAsString("pkgName");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("isTimaKeystoreEnabledInDBPerApp, callingUid = ");
                    stringBuilder.append(callingUid);
                    stringBuilder.append(", caller = ");
                    stringBuilder.append(callingPkg);
                    stringBuilder.append(", callerUid in DB = , callerPkg in DB = ");
                    stringBuilder.append(pkgName);
                    Log.d(TAG, stringBuilder.toString());
                    if (uid != null && callingUid == uid.intValue() && callingPkg.equalsIgnoreCase(pkgName)) {
                        Log.d(TAG, "isTimaKeystoreEnabledInDBPerApp matched. caller app can use TKS");
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("isTimaKeystoreEnabledInDBPerApp() failed");
            stringBuilder2.append(Log.getStackTraceString(e2));
            Log.e(TAG, stringBuilder2.toString());
        }
        if (DBG) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("isTimaKeystoreEnabledInDBPerApp returning -");
            stringBuilder3.append(result);
            Log.d(TAG, stringBuilder3.toString());
        }
        return result;
    }

    /**
     * True if any row in the general table has enabled set, whoever the caller is. Rows whose flag
     * is null or unreadable count as not enabled, and an empty or failed read gives false.
     */
    public boolean isTimaKeystoreEnabledInDB(ContextInfo contextInfo) {
        boolean result = false;
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabledInDB");
        }
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabledInDB - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        }
        try {
            List<ContentValues> values = this.mEdmStorageProvider.getValuesList("TimaKeystorePolicy", new String[]{"enabled"}, null);
            if (!(values == null || values.isEmpty())) {
                boolean enabled = false;
                for (ContentValues content : values) {
                    if (content != null) {
                        Boolean currentValue = content.getAsBoolean("enabled");
                        if (currentValue != null) {
                            enabled = currentValue.booleanValue();
                        }
                    }
                    if (enabled) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("isTimaKeystoreEnabledInDB() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
        }
        if (DBG) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("isTimaKeystoreEnabledInDB returning - ");
            stringBuilder2.append(result);
            Log.d(TAG, stringBuilder2.toString());
        }
        return result;
    }

    /**
     * The table answer comes first. If no row is enabled, the package is still accepted when its
     * ApplicationInfo has flag bit 1 (FLAG_SYSTEM). For example, with only (10123, pkg, false)
     * stored, a system app gets true and a normal app gets false.
     */
    public boolean isTimaKeystoreEnabledForPackage(ContextInfo contextInfo, String packageName) {
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabledForPackage");
        }
        boolean result = false;
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabledForPackage - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        }
        try {
            // Looks up the package for the user taken from contextInfo. If the package is missing,
            // ai is null and only the table answer counts.
            ApplicationInfo ai = AppGlobals.getPackageManager().getApplicationInfo(packageName, 128, EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo));
            List<ContentValues> values = this.mEdmStorageProvider.getValuesList("TimaKeystorePolicy", new String[]{"enabled"}, null);
            if (!(values == null || values.isEmpty())) {
                boolean enabled = false;
                for (ContentValues content : values) {
                    if (content != null) {
                        Boolean currentValue = content.getAsBoolean("enabled");
                        if (currentValue != null) {
                            enabled = currentValue.booleanValue();
                        }
                    }
                    if (enabled) {
                        break;
                    }
                }
                result = enabled;
            }
            if (!(result || ai == null)) {
                result = (ai.flags & 1) != 0;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("isTimaKeystoreEnabledForPackage() failed");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e(TAG, stringBuilder.toString());
        }
        if (DBG) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("isTimaKeystoreEnabledForPackage returning - ");
            stringBuilder2.append(result);
            Log.d(TAG, stringBuilder2.toString());
        }
        return result;
    }

    /**
     * Divides the calling uid by 100000 to get its user id and checks the table only for user id 2
     * and above. For example, uid 1010050 gives user 10, which goes to the table, while uids 10050
     * and 110050 give users 0 and 1, which return false.
     */
    public boolean isTimaKeyStoreDefaultForContainer(ContextInfo contextInfo) {
        if (DBG) {
            Log.d(TAG, "in isTimaKeyStoreDefaultForContainer");
        }
        if (this.mIsTimaVersion30) {
            try {
                if (Binder.getCallingUid() / 100000 > 1) {
                    return isTimaKeystoreEnabledInDB(contextInfo);
                }
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("isTimaKeyStoreDefaultForContainer() failed");
                stringBuilder.append(Log.getStackTraceString(e));
                Log.e(TAG, stringBuilder.toString());
            }
            if (DBG) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("isTimaKeyStoreDefaultForContainer returning - ");
                stringBuilder2.append(false);
                Log.d(TAG, stringBuilder2.toString());
            }
            return false;
        } else if (!DBG) {
            return false;
        } else {
            Log.d(TAG, "isTimaKeyStoreDefaultForContainer - TimaKeystore is available only on TIMA version 3.0");
            return false;
        }
    }

    /**
     * Enabling writes the caller's per-app row. Disabling deletes that row only if
     * isTimaKeystoreEnabledInDBPerApp finds it, and otherwise reports true because there is
     * nothing to remove.
     */
    public boolean enableTimaKeystorePerApp(ContextInfo contextInfo, boolean enable) {
        KnoxAnalytics.log(new KnoxAnalyticsData("KNOX_CCM", 1, "API_TIMA:enableTimaKeystorePerApp"));
        if (DBG) {
            Log.d(TAG, "in enableTimaKeystorePerApp");
        }
        enforcePermissionPerApp();
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "enableTimaKeystorePerApp - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        }
        try {
            String currentPkgName = this.mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (enable) {
                return insertOrUpdatePackageRecordPerApp(Binder.getCallingUid(), currentPkgName);
            } else if (isTimaKeystoreEnabledInDBPerApp(contextInfo)) {
                if (DBG) {
                    Log.d(TAG, "disable is called, and caller is enabled. try to delete and return the result");
                }
                return deletePackageRecordPerApp(Binder.getCallingUid(), currentPkgName);
            } else {
                if (DBG) {
                    Log.d(TAG, "disable is called, but caller is not enabled. return true");
                }
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "enableTimaKeystorePerApp() failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ServiceKeeper checks the pid and uid passed in, while the final per-app permission fallback
     * checks the binder caller. The general table is checked with a ContextInfo built from uid and
     * its user id.
     */
    public boolean isTimaKeystoreEnabledForUKS(int pid, int uid) {
        if (DBG) {
            Log.d(TAG, "in isTimaKeystoreEnabledForUKS");
        }
        if (!this.mIsTimaVersion30) {
            if (DBG) {
                Log.d(TAG, "isTimaKeystoreEnabledForUKS - TimaKeystore is available only on TIMA version 3.0");
            }
            return false;
        } else if (Binder.getCallingUid() == 1000 || isTimaKeystoreEnabledInDB(new ContextInfo(uid, UserHandle.getUserId(uid)))) {
            return true;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Binder.getCallingPid() ");
            stringBuilder.append(Binder.getCallingPid());
            stringBuilder.append(" Binder.getCallingUid()");
            stringBuilder.append(Binder.getCallingUid());
            Log.d(TAG, stringBuilder.toString());
            if (!ServiceKeeper.isTableActive()) {
                ServiceKeeper.authorizeLoadProcedure();
            }
            if (ServiceKeeper.isAuthorized(this.mContext, pid, uid, "knox_timakeystore_policy", "isTimaKeystoreEnabled") == 0) {
                return true;
            }
            if (!false) {
                try {
                    enforcePermissionPerAppOnly();
                    if (DBG) {
                        Log.d(TAG, "isTimaKeystoreEnabledInternal - this ctx is not in TKSperappDB, but has TKSperapp permission");
                    }
                    return true;
                } catch (SecurityException e) {
                    Log.e(TAG, "isTimaKeystoreEnabledInDBPerApp() no permission");
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Null or empty input, a missing TIMA service and a remote failure all return null. Callers
     * have to treat null as failure.
     */
    public char[] encryptPassword(String pawssword) {
        if (pawssword == null || pawssword.isEmpty()) {
            Log.d(TAG, "encryptPassword, illegal arguments");
            return null;
        }
        try {
            return this.mTimaService == null ? null : this.mTimaService.encryptPassword(pawssword);
        } catch (RemoteException e) {
            Log.e(TAG, "encryptPassword failed", e);
            return null;
        }
    }

    /**
     * Drops the binder identity after the permission check, so storage and database calls run as
     * this process. The finally block restores it even when a case throws.
     */
    public Bundle getContainerAdminDetails(int type, int id, Bundle extras) {
        if (DBG) {
            Log.d(TAG, "in getContainerAdminDetails");
        }
        enforcePermissionDks();
        Bundle result = new Bundle();
        long token = Binder.clearCallingIdentity();
        try {
            switch (type) {
                case GET_ADMINLUIDLIST: {
                    // For example, the list [10123, 10456] becomes long[]{10123, 10456} under
                    // "ADMINLUIDLIST". An empty list puts no key at all.
                    ArrayList<Long> adminLUidList = this.mEdmStorageProvider.getAdminLUidListAsUser(id);
                    if (adminLUidList.size() > 0) {
                        long[] adminLUids = new long[adminLUidList.size()];
                        int index = 0;
                        for (Long adminLUid : adminLUidList) {
                            adminLUids[index] = adminLUid;
                            index++;
                        }
                        result.putLongArray("ADMINLUIDLIST", adminLUids);
                    }
                    break;
                }
                case GET_CONTAINEROWNERUID:
                    result.putInt("CONTAINEROWNERUID", this.mEdmStorageProvider.getContainerOwnerUid(id));
                    break;
                case GET_MUMCONTAINEROWNERUID:
                    result.putInt("MUMCONTAINEROWNERUID", this.mEdmStorageProvider.getMUMContainerOwnerUid(id));
                    break;
                // Writes an ADMIN_INFO row for admin uid id with a fixed name and canRemove true,
                // and returns putValues' result under the type's key.
                case SET_ADMIN_INFO_TABLE_FORDEFAULTCCMPROFILE: {
                    ContentValues values = new ContentValues();
                    values.put("adminUid", Integer.valueOf(id));
                    values.put("adminName", "CCM-System");
                    values.put("canRemove", Boolean.valueOf(true));
                    ContentValues content = new ContentValues();
                    content.put("adminUid", Integer.valueOf(id));
                    result.putBoolean("SET_ADMIN_INFO_TABLE_FORDEFAULTCCMPROFILE", this.mEdmStorageProvider.putValues("ADMIN_INFO", values, content));
                    break;
                }
                case SET_USER_CCM_PROVISIONED:
                    // Nothing is put in the Bundle for this type, so the caller gets an empty
                    // Bundle.
                    UserManagerServiceExt.setUserCCMProvisioned(id);
                    break;
                case GET_ADMINCONTAINER_CCMBUILDUPDATE: {
                    List<Integer> containerIds = new ArrayList<>();
                    List<Integer> adminUids = new ArrayList<>();
                    SQLiteDatabase database = null;
                    Cursor cursor = null;
                    try {
                        database = this.mContext.openOrCreateDatabase("enterprise.db", 0, null);
                        if (database != null) {
                            // Reads column 0 as container id and column 1 as admin uid into
                            // parallel lists, so index i pairs one container with its admin. The
                            // id argument is not used for this type.
                            cursor = database.rawQuery("SELECT * FROM MUMCONTAINER;", null);
                            if (cursor != null && cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    containerIds.add(Integer.valueOf(cursor.getInt(0)));
                                    adminUids.add(Integer.valueOf(cursor.getInt(1)));
                                    cursor.moveToNext();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An unreadable database leaves the container lists empty
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (database != null) {
                            database.close();
                        }
                    }
                    if (!containerIds.isEmpty()) {
                        Log.d(TAG, "Container list");
                        if (!adminUids.isEmpty()) {
                            int[] adminUidArray = new int[adminUids.size()];
                            int index = 0;
                            for (Integer adminUid : adminUids) {
                                adminUidArray[index] = adminUid;
                                index++;
                            }
                            // This uses the same "ADMINLUIDLIST" key as type 0 but stores an int
                            // array, not a long array. Readers have to pick the getter by the type
                            // they asked for.
                            result.putIntArray("ADMINLUIDLIST", adminUidArray);
                        }
                        if (!containerIds.isEmpty()) {
                            int[] containerIdArray = new int[containerIds.size()];
                            int index = 0;
                            for (Integer containerId : containerIds) {
                                containerIdArray[index] = containerId;
                                index++;
                            }
                            result.putIntArray("CONTAINERIDLIST", containerIdArray);
                        }
                    }
                    break;
                }
                // Unknown type codes return an empty Bundle, not an error.
                default:
                    break;
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return result;
    }

    /**
     * Binds only when no service is held, and returns the field as it is right now. Binding is
     * asynchronous, so the first call returns null and the binder arrives later in
     * onServiceConnected. The bind flag 1 is BIND_AUTO_CREATE.
     */
    private IDownloadableKeystoreService getDKSService(final int what) {
        if (this.mDKSService == null) {
            Intent bindIntent = new Intent(DOWNLOADABLEKEYSTORE_BIND_ACTION);
            bindIntent.setPackage(DOWNLOADABLEKEYSTORE_PACKAGE);
            this.mContext.bindService(bindIntent, new ServiceConnection() {
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Locks on the connection object, not on the service. For code 3, the remote
                    // keystore services are started as soon as the binder arrives, and remote or
                    // argument errors are only printed.
                    synchronized (this) {
                        Log.d(TimaKeystoreService.TAG, "In DKS onServiceConnected");
                        TimaKeystoreService.this.mDKSService = IDownloadableKeystoreService.Stub.asInterface(iBinder);
                        try {
                            if (TimaKeystoreService.this.mDKSService != null) {
                                switch (what) {
                                    case 3:
                                        TimaKeystoreService.this.mDKSService.startTimaKeystoreServices(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TimaKeystoreService.TAG, "In DKS onServiceDisconnected");
                    // Clears the field so the receivers and getDKSService see no service, unbinds
                    // this connection, and queues a rebind. A crash of the remote service
                    // therefore leads to a fresh bind 500 ms later.
                    TimaKeystoreService.this.mDKSService = null;
                    TimaKeystoreService.this.mContext.unbindService(this);
                    TimaKeystoreService.this.scheduleDKSRestart(3);
                }
            }, 1);
        }
        return this.mDKSService;
    }

    /**
     * Removes any pending rebind before sending a new one after 500 ms. Several triggers close
     * together collapse into a single bind. Codes other than 3 are ignored.
     */
    private void scheduleDKSRestart(int what) {
        Log.d(TAG, "scheduleDKSRestart");
        if (mInternalHandler == null) {
            Log.e(TAG, "scheduleDKSRestart Failed");
        } else if (what == 3) {
            mInternalHandler.removeMessages(3);
            mInternalHandler.sendEmptyMessageDelayed(3, 500);
        }
    }

    /**
     * Returns 0 only when a binder was already held. A call that starts a new bind returns -1 even
     * if the bind later succeeds.
     */
    private int bindDownlodableKeystoreService(int what) {
        Log.d(TAG, "bindDownlodableKeystoreService - DOWNLOADABLEKEYSTORE_BIND_ACTION -- ");
        return getDKSService(what) != null ? 0 : -1;
    }
}
