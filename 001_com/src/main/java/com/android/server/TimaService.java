/*
 * Serves the ITimaService binder interface: remote attestation, pass-through key store calls into
 * TimaNative, KAP mode and license bookkeeping, and reporting of measurement events. The
 * constructor does real setup only when ro.config.tima is "1". It starts a handler thread,
 * requests helper servers through persist properties, creates the CCM directories, reads the
 * stored license flag, checks for a build change and registers two receivers. Boot completion then
 * sets iBootCompleted, broadcasts KAP status requests and runs one attestation on a background
 * thread. KAP state is split between system properties, a provider table reached through
 * EdmStorageProvider and the driver file read in updateKapState. Most public methods lock on the
 * instance, while the shared event history locks on the list itself.
 */
package com.android.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.service.tima.ITimaISLCallback;
import android.service.tima.ITimaService;
import android.service.tima.TimaNative;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Slog;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.ucm.ucmservice.CredentialManagerService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Binder threads, the boot thread and the receivers all reach this object, so most entry points
 * wrap their body in synchronized (this). Nested calls such as attestation from
 * startAttestationBoot, or getTimaVersion from the key store methods, re-enter the same monitor,
 * which Java allows.
 */
public class TimaService extends ITimaService.Stub {

    /**
     * These bytes are the block tags of the collector blob built in getCollectorBlob and its write
     * helpers. Each tag is followed by a two-byte big-endian length. The *_COUNT blocks always
     * declare length 2 and carry a two-byte count.
     */
    private static final byte ATTESTATION_BLOCK_PACKAGE_DIGESTS = 0x41;
    private static final byte ATTESTATION_BLOCK_PACKAGE_DIGEST_COUNT = 0x40;
    private static final byte ATTESTATION_BLOCK_PACKAGE_NAMES = 0x42;
    private static final byte ATTESTATION_BLOCK_PACKAGE_VERSIONS = 0x43;
    private static final byte ATTESTATION_BLOCK_SIGNATURE_DIGESTS = 0x45;
    private static final byte ATTESTATION_BLOCK_SIGNATURE_DIGEST_COUNT = 0x44;
    private static final byte ATTESTATION_BLOCK_UCM_PLUGIN_SIGNATURE = 0x47;
    private static final byte ATTESTATION_BLOCK_UCM_VENDOR_ID = 0x46;
    private static final String ATTESTATION_ROOT = "samsung";
    /**
     * The value compared as the "current build" in handleBuildUpdate and handleLicenseStatus is
     * whatever this property key holds, not a full fingerprint string.
     */
    private static final String BUILD_FINGERPRINT = "ro.build.date";
    private static final String CCM_VERSION = "3.0";
    private static final boolean DEBUG = true;
    private static final String DECRYPT_CHECK_PROPERTY = "vold.decrypt";
    private static final String DEFAULT_DEVICE_CERTIFICATE_ALIAS = "Samsung_default";
    private static final String ESE_CHIP_VENDOR = "GEMALTO";
    private static final String ESE_CHIP_VERSION = "UT5.0";
    private static final int EVENT_MSG_KERNEL_METADATA_MODIFIED = 4;
    private static final int EVENT_MSG_KERNEL_MODIFIED = 3;
    private static final int EVENT_MSG_LKM_MODIFIED = 1;
    private static final int EVENT_MSG_SELINUX_OFF = 2;

    /**
     * <p/>
     * Broadcast Action: KAP notification from KLMS.
     *
     * @hide
     */
    public static final String INTENT_KLMS_KAP_NOTIFICATION_ACTION =
            "com.samsung.action.knox.klms.KLMS_RP_NOTIFICATION";

    /**
     * @hide
     */
    public static final int KAP_ID_FIRST_LICENSE_ACTIVATION = 1;
    /**
     * @hide
     */
    public static final int KAP_ID_LAST_LICENSE_DEACTIVATION = 2;
    /**
     * @hide
     */
    public static final int KAP_ID_LICENSE_STATUS_RESPONSE = 3;

    /**
     * Pending KAP status that setKapMode leaves for notifyKapEnabled. "true" or "false" asks for
     * one broadcast at the next boot, and "NONE" means nothing is pending.
     */
    private static final String KAP_KAP_MODE_PERSIST_STATUS = "persist.sys.kap.status";

    /**
     * <p/>
     * Extra requesting the KAP license status.
     *
     * @hide
     */
    public static final String KAP_LICENSE_STATUS_REQUEST = "KAP_LICENSE_STATUS_REQUEST";
    /**
     * <p/>
     * Extra carrying the KAP mode status.
     *
     * @hide
     */
    public static final String KAP_MODE_STATUS = "KAP_RP_MODE_STATUS";

    /**
     * <p/>
     * Broadcast Action: Show kap notification.
     *
     * @hide
     */
    public static final String KAP_NOTIFICATION_ACTION = "com.samsung.action.knox.kap.KAP_NOTIFICATION";

    /**
     * Holds the build value last acknowledged by handleLicenseStatus. A mismatch with
     * BUILD_FINGERPRINT's value at startup marks a build update.
     */
    private static final String KAP_SAVED_BUILD_FINGERPRINT = "persist.sys.kap.date";

    /*
     * This Constant declaration is to support TIMA Remote Attestation Feature
     */
    private static final String TAG = "TimaService";
    private static final String TIMA_ALERT_TITLE = "TIMA security measurement";
    private static final int TIMA_EVENT_ID = 2;
    private static final String TIMA_EVENT_MSG = "MSG=";
    private static final String TIMA_EVENT_STATUS = "TIMA_STATUS=";
    /**
     * Receivers of the TIMA notification broadcasts must hold this permission, and senders to
     * mBroadCastReceiverForKap must hold it too, because it is passed to registerReceiver.
     */
    private static final String TIMA_INTENT_PERMISSION =
            "com.sec.enterprise.knox.permission.MDM_ENTERPRISE_TIMA_NOTIFICATION";

    /**
     * Caps used while building the attestation blob: at most 10 packages per UID, at most 10
     * signer certificates, and package names cut to 50 bytes.
     */
    private static final int TIMA_ISV_APK_DIGEST_MAX = 10;
    private static final int TIMA_ISV_CERT_DIGEST_MAX = 10;
    private static final int TIMA_ISV_PACKAGE_NAME_MAX = 50;
    private static final int TIMA_KEYSTORE_20_MAX_KEY_LENGTH = 32;
    private static final String TIMA_LOG_DIR = "/data/misc/tima";
    private static final String TIMA_LOG_STEM = "/tima.log.";
    private static final int TIMA_NOTIFICATION_ID = 7000; // notification Id for TIMA alerts
    public static final int TIMA_OPCODE_HISTORY = 50001; // Represents TIMA HISTORY requested from App
    public static final int TIMA_OPCODE_MEASUREMENT = 50000;
    private static final String TIMA_SERVICE_NAME = "tima";

    private static final int TIMA_START_ID = 1; // start Id for TIMA Service
    public static final int TIMA_SUBCODE_LKM = 10001;
    public static final int TIMA_SUBCODE_PKM = 10000;
    /**
     * Public, static and not final, so other code in the process can change the event history cap.
     * displayEvent reads it on every call.
     */
    public static int TIMA_MAX_EVENTS = 100;
    /**
     * Set only by the boot receiver. Until then displayEvent writes its log but sends no
     * broadcasts, the handler posts no notification, and isKapEnforced may report a pending build
     * update.
     */
    public static boolean iBootCompleted = false;
    private static Context sContext;

    static native long ccm_register_for_default_cert(int attestation, int templateindex);

    public static final String KNOX_ATTESTATION_PERMISSION =
            "com.samsung.android.knox.permission.KNOX_REMOTE_ATTESTATION";

    private static final String PACKAGE_SECURITY_LOGUPLOAD_AGENT = "com.samsung.android.securitylogagent";
    /*
     * This Constant declaration controls the TIMA polling Requirements
     */
    private static final long TIMA_TIMER_CHECK_INTERVAL = 300000;
    private static final long TIMA_TIMER_START_DELAY = 5000;
    private static final long TIMA_TIMER_START_DELAY_FIRST_TIME = 300000;
    private static final String UNCRYPT_CHECK_PROPERTY = "ro.crypto.state";
    /*
     * Holds the last TIMA_MAX_EVENTS events that have occured on the device.
     */
    private static final LinkedList<String> mEventList = new LinkedList<String>();

    private static final String TIMA_CCM_DB_FILE = "/data/misc/tz_ccm/key_db";
    private static final String TIMA_CCM_DIR = "/data/misc/tz_ccm";
    private static final String TIMA_CCM_CSR_PROFILES_DIR = "/data/misc/tz_ccm/csr_profiles";

    private static final int TIMA_ERROR_KEYSTORE_NO_PERMISSON = (100);


    static String get_tima_Version() { return TimaNative.get_tima_Version(); }
    static native String get_ccm_version();

    /**
     * Returns 0 only when ServiceKeeper authorizes the calling pid and uid for methodName.
     * Otherwise it throws, so a caller never sees a non-zero result. Callers that want a yes or no
     * answer must catch SecurityException, as checkAttestationAccessPermission does.
     */
    private static int checkCallerPermissionFor(Context context, String methodName) {
        if (ServiceKeeper.isAuthorized(context, Binder.getCallingPid(), Binder.getCallingUid(), TAG,
                methodName) == 0) {
            return 0;
        }
        SecurityException e = new SecurityException("Security Exception Occurred while pid["
                + Binder.getCallingPid() + "] with uid[" + Binder.getCallingUid()
                + "] trying to access methodName [" + methodName + "] in [" + TAG + "] service");
        e.printStackTrace();
        throw e;
    }

    /**
     * Null-tolerant close that discards any IOException from close().
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException localIOException1) {
        }
    }

    /**
     * The first argument to each TimaNative key store call selects the store. true is used by
     * every tima_Fips_* wrapper and false by every plain tima_KeyStore3_* wrapper.
     */
    static long tima_Fips_KeyStore3_getmtime(String alias) { return TimaNative.keyStoreGetmtime(true, alias); }

    static int tima_Fips_KeyStore3_init(boolean boolVal) { return TimaNative.keyStoreInit(true); }

    static int tima_Fips_KeyStore3_put(String alias, byte[] value, int valueLen, char[] password) { return TimaNative.keyStorePut(true, alias, value, password); }

    static Object[] tima_Fips_KeyStore3_saw(String alias, int timeStamp) { return TimaNative.keyStoreSaw(true, alias); }

    static boolean tima_Fips_KeyStore3_del(String alias, int timeStamp) { return TimaNative.keyStoreDel(true, alias); }

    static boolean tima_Fips_KeyStore3_exist(String alias, int timeStamp) { return TimaNative.keyStoreExist(true, alias); }

    static byte[] tima_Fips_KeyStore3_get(String alias, char[] password) { return TimaNative.keyStoreGet(true, alias, password); }

    static boolean tima_KeyStore3_del(String alias, int timeStamp) { return TimaNative.keyStoreDel(false, alias); }

    static boolean tima_KeyStore3_exist(String alias, int timeStamp) { return TimaNative.keyStoreExist(false, alias); }

    static byte[] tima_KeyStore3_get(String alias, char[] password) { return TimaNative.keyStoreGet(false, alias, password); }

    static long tima_KeyStore3_getmtime(String alias) { return TimaNative.keyStoreGetmtime(false, alias); }

    static int tima_KeyStore3_init() { return TimaNative.keyStoreInit(false); }

    static int tima_KeyStore3_put(String alias, byte[] value, int valueLen, char[] password) { return TimaNative.keyStorePut(false, alias, value, password); }

    static Object[] tima_KeyStore3_saw(String alias, int timeStamp) { return TimaNative.keyStoreSaw(false, alias); }

    static char[] tima_encryptPassword(String pass) { return TimaNative.tima_encryptPassword(pass); }

    private Context mContext = null;

    /**
     * Indicates whether KAP state has changed due to a build update
     */
    private boolean mIsBuildUpdate = false;
    /**
     * Indicates whether there is a valid KAP license on the device
     */
    private boolean mIsLicenseActive = false;
    private NotificationManager mNotifMgr = null;
    /**
     * ODE flag passed to timaAttestation. It starts at -1, getCollectorBlob sets 0 or 1, and
     * startAttestationBoot resets it to -1 after its run. When the UCM service or its bundle is
     * absent for a non-system caller, the field keeps whatever value it already had.
     */
    private int mODEEnabled = -1;
    private PowerManager mPowerManager = null;
    private TelephonyManager mTelephonyManager = null;

    /**
     * Bound to timaThread's looper in the constructor, so its messages are handled off the binder
     * and main threads. It stays null when ro.config.tima is not "1" or the looper could not be
     * obtained.
     */
    TimaServiceHandler mTimaServiceHandler = null;
    private WakeLock mWakeLock;
    private WifiManager wifiMgr = null;
    private HandlerThread timaThread = null;

    /**
     * TIMA3 Register Client Start
     */
    private ITimaISLCallback timaISLClbk = null;

    /**
     * Handles BOOT_COMPLETED in two stages. When KAP is supported, it first broadcasts the pending
     * mode status (non-zero models only) and a license status request to the KLMS agent package.
     * It then marks boot as completed and starts the background boot work.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Slog.d(TAG, "BroadcastReceiver - action:  " + action);

                if (isKapSupported()) {
                    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        final long token = Binder.clearCallingIdentity();

                        /* Notify the KAP mode status on non-zero models. */
                        if (!isZeroModel()) {
                            notifyKapEnabled();
                        }
                        /*
                         * Send Intent to KAP Service.
                         */
                        Intent intent1 = new Intent();
                        intent1.setAction(KAP_NOTIFICATION_ACTION);
                        // allow only the KLMS agent to receive the notification.
                        intent1.setPackage("com.samsung.klmsagent");
                        // This extra asks the agent for the license state. A status reply is
                        // processed in the KAP_ID_LICENSE_STATUS_RESPONSE case of
                        // handleLicenseStatus, reached through mBroadCastReceiverForKap.
                        intent1.putExtra(KAP_LICENSE_STATUS_REQUEST, true);
                        mContext.sendBroadcastAsUser(intent1, UserHandle.ALL,
                                TIMA_INTENT_PERMISSION);
                        Binder.restoreCallingIdentity(token);
                    }

                }

                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    Slog.d(TAG, "received ACTION_BOOT_COMPLETED, start new thread");
                    // Set before the thread starts, so displayEvent and the handler may notify
                    // users from this point even while the boot attestation is still running.
                    iBootCompleted = true;

                    // The boot work runs on its own thread so the receiver returns without waiting
                    // for APK digests and native calls. setKapBuildProp runs before attestation,
                    // and each step takes the instance lock in turn.
                    Thread compootThread = new Thread() {
                        public void run() {
                            setKapBuildProp();
                            // If CCM redirection model, read the CCM version at bootTime.
                            if (isCCMRedirectionModel() == true) {
                                getCCMVersionBoot();
                            }
                            startAttestationBoot();
                        }
                    };
                    compootThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives license events only from senders holding TIMA_INTENT_PERMISSION, as set in
     * registerBroadcastReceiverForKap. The extras are read with Bundle defaults, so a missing
     * trigger becomes 0 and falls into handleLicenseStatus's default case, and a missing status
     * becomes false.
     */
    private BroadcastReceiver mBroadCastReceiverForKap = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Slog.d(TAG, "BroadcastReceiverForKap - action:  " + action);

                if (!isKapSupported()) {
                    return;
                }

                if (INTENT_KLMS_KAP_NOTIFICATION_ACTION.equals(action)) {
                    Bundle msgData = intent.getExtras();
                    if (msgData != null) {
                        int notiTrigger = msgData.getInt("KAP_LICENSE_NOTIFICATION_TRIGGER");
                        boolean licenseStatus = msgData.getBoolean("KLMS_LICENSE_STATUS");
                        handleLicenseStatus(notiTrigger, licenseStatus);
                    } else {
                        Slog.d(TAG, "null msgData");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When ro.config.tima is anything other than "1", nothing is started and mNotifMgr, the
     * handler and both broadcast receivers stay unset; only the registration calls below create
     * them. The setup order matters: the handler thread exists before any handler use, and the KAP
     * license flag is read before handleBuildUpdate consults it.
     */
    public TimaService(Context context) {
        mContext = context;
        if ("1".equals(SystemProperties.get("ro.config.tima", "0"))) {

            /*
             * The TUI Receiver is added as hack for tui as applications are not installed for the first time . We are not able to install the app.
             */
            registerTuiReceiver();

            mNotifMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            timaThread = new HandlerThread("TimaService");
            timaThread.start();

            Looper looper = timaThread.getLooper();
            if (looper == null) {
                Slog.d(TAG, "Failed getting looper for TimaServiceHandler");
                // A null looper ends construction early, so the server loads, CCM directories and
                // receivers are all skipped and boot handling never runs.
                return;
            }
            mTimaServiceHandler = new TimaServiceHandler(looper);

            /**
             * Start only relevant tlc Servers
             */

            // TIMA3 : Start CCM
            if (!isCCMRedirectionModel()) {
                loadTlcServer("CCM");
            }

            loadTlcServer("ESECOMM");

            initCCMDatabase();

            if (isKapSupported()) {
                mIsLicenseActive = isLicenseActive();

                // The build comparison runs only when vold.decrypt has one of the two listed
                // values or ro.crypto.state is "unencrypted"; on any other start it is skipped
                // entirely.
                if (SystemProperties.get(DECRYPT_CHECK_PROPERTY, "none").equals(
                        "trigger_restart_framework") || SystemProperties.get(DECRYPT_CHECK_PROPERTY, "none").equals(
                        "trigger_reset_main") || SystemProperties.get(UNCRYPT_CHECK_PROPERTY, "none").equals(
                        "unencrypted")) {
                    /* Check if there was an update, else skip whole method. */
                    handleBuildUpdate();
                }
            }

            registerBroadcastReceiver();
            registerBroadcastReceiverForKap();
            Slog.d(TAG, "TIMA: Start TimaService");
        }

        else {
            Slog.d(TAG, "TIMA: Start TimaService, only available gettimaversion");
        }

    }

    /**
     * Decides attestation access for an app UID using the first package the package manager lists
     * for it. Callers whose seInfo is "platform", or starts with the tested prefix, pass either
     * through ServiceKeeper or through a license row plus KNOX_ATTESTATION_PERMISSION. Any other
     * caller must hold that permission. In that branch the SecurityException is not caught, so it
     * reaches the binder caller instead of becoming false.
     */
    private boolean checkAttestationAccessPermission(int callerUid) {

        Log.d(TAG, "checkAttestationAccessPermission : " + callerUid);

        if (mContext == null) {
            Log.e(TAG, "Context is null");
            return false;
        }

        String[] packageNames = mContext.getPackageManager().getPackagesForUid(callerUid);
        if (packageNames == null || packageNames.length == 0) {
            Log.e(TAG, "Failed to get package name of callerUid : " + callerUid);
            return false;
        }

        String packageName = packageNames[0];

        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);

            if (appInfo == null || appInfo.seInfo == null) {
                Log.e(TAG, "Failed to get application info or seinfo : " + packageName);
                return false;
            }

            Log.d(TAG, "Caller SEInfo : " + appInfo.seInfo);

            if (appInfo.seInfo.equals("platform") || appInfo.seInfo.startsWith("spay")) {

                Log.d(TAG, "request from platform signed app, so need to check license activation");

                // check signed and permission together
                try {
                    // The result is ignored because denial arrives as an exception. Reaching the
                    // next line means ServiceKeeper allowed the call.
                    checkCallerPermissionFor(mContext, "checkAttestationAccessPermission");
                    return true;
                } catch (SecurityException e) {
                    // ignore security exception
                }

                // Fall back to checking license activation
                Log.d(TAG, "Need to check license activation");
                // Falls back to the license table. A UID with no LICENSE row for any of its
                // packages is refused here, before the permission is even checked.
                if (!isActivated(callerUid)) {
                    // not activated
                    return false;
                }
                // activated
                try {
                    mContext.enforceCallingOrSelfPermission(KNOX_ATTESTATION_PERMISSION,
                            "Need Permission : " + KNOX_ATTESTATION_PERMISSION);
                } catch (SecurityException e) {
                    Log.e(TAG, "Need Permission : " + KNOX_ATTESTATION_PERMISSION);
                    return false;
                }
                return true;
            }

            // check permission
            mContext.enforceCallingOrSelfPermission(KNOX_ATTESTATION_PERMISSION,
                    "Need Permission : " + KNOX_ATTESTATION_PERMISSION);

            return true;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException : " + callerUid);
            return false;
        }
    }

    static byte[] timaAttestation(byte[] challenge, byte[] isvBlob, byte[] imei, int odeEnabled, byte[] mac) { return TimaNative.timaAttestation(challenge, isvBlob, imei, odeEnabled, mac); }

    /**
     * True only when Binder reports the system UID as the caller. On threads not serving a binder
     * call, Binder returns the process's own UID.
     */
    private boolean enforcePermission() {
        if (Binder.getCallingUid() == android.os.Process.SYSTEM_UID) {
            return true;
        }
        return false;
    }

    /**
     * Returns the fixed CCM_VERSION "3.0" only when TIMA is configured and getTimaVersion reports
     * "3.0"; otherwise it returns null.
     */
    private String getCCMVersionBoot() {
        synchronized (this) {

            boolean ret_tima_cfg = "1".equals(SystemProperties.get("ro.config.tima", "0"));
            Slog.d(TAG, "in getCCMVersionBoot");

            if (ret_tima_cfg != true) {
                Slog.d(TAG, "getCCMVersionBoot - ro.config.tima is not ture");
                return null;
            }

            if (!getTimaVersion().equals("3.0")) {
                Slog.d(TAG, "getCCMVersionBoot - TIMA version does not include CCM");
                return null;
            }

            return CCM_VERSION;
        }
    }

    /**
     * Returns the 32-byte SHA-256 of the package's APK file at sourceDir. It returns null when the
     * package is unknown or the file cannot be digested.
     */
    private byte[] getCollectorApkDigest(String packageName) {

        Slog.d(TAG, "calculate APK Digest for package" + packageName);

        byte[] apkDigest = null;

        ApplicationInfo appInfo;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            apkDigest = getDigestOfFile(appInfo.sourceDir);
            if (apkDigest != null) {
                Slog.d(TAG, "APK file MessageDigest: " + "\n" + Base64.encodeToString(apkDigest, Base64.NO_WRAP));
                Slog.d(TAG, "ISV apkDigest size=" + apkDigest.length);
            } else
                Slog.d(TAG, "ISV apkDigest is null");
        } catch (NameNotFoundException e) {

            e.printStackTrace();
        }
        return apkDigest;
    }

    /**
     * Builds the attestation blob in block order: package digest count, package digests, names,
     * versions, signer certificate digests, then optional UCM vendor id and plugin signature. For
     * example, a UID with two packages and one signer yields 8+64 bytes of digest blocks, then
     * 0x42 with the name bytes, 0x43 with 8 version bytes, and 0x44/0x45 with one 32-byte digest.
     * The call also updates mODEEnabled.
     */
    private byte[] getCollectorBlob(int callerUid) {
        byte[] attestationBlob = null;
        int count = 0;
        int currentOffset = 0;
        ByteArrayOutputStream returnBytes;
        String[] packageNames = mContext.getPackageManager().getPackagesForUid(callerUid);
        // count = min(number of packages, 10). For a UID with 12 shared packages, only the first
        // 10 are described.
        if (packageNames.length <= TIMA_ISV_APK_DIGEST_MAX) {
            count = packageNames.length;
        } else {
            count = TIMA_ISV_APK_DIGEST_MAX;
        }
        // The system UID short-circuits to a fixed blob in which both count blocks hold 0 and
        // every list block has length 0. mODEEnabled is forced to 0 and no UCM blocks are added.
        if (callerUid == android.os.Process.SYSTEM_UID) {
            Slog.d(TAG, "This call was from System UID app.");
            mODEEnabled = 0;
            return new byte[] { ATTESTATION_BLOCK_PACKAGE_DIGEST_COUNT, 0, 2, 0, 0, ATTESTATION_BLOCK_PACKAGE_DIGESTS,
                    0, 0, ATTESTATION_BLOCK_PACKAGE_NAMES, 0, 0, ATTESTATION_BLOCK_PACKAGE_VERSIONS, 0, 0,
                    ATTESTATION_BLOCK_SIGNATURE_DIGEST_COUNT, 0, 2, 0, 0, ATTESTATION_BLOCK_SIGNATURE_DIGESTS, 0, 0 };
        }

        // 8 header bytes plus 32 per package, allocated up front. Digests are packed from offset 8
        // and the offset advances only on success, so a package whose digest failed leaves 32 zero
        // bytes at the end instead of a gap.
        attestationBlob = new byte[8 + count * 32];
        currentOffset = 0;
        attestationBlob[currentOffset++] = ATTESTATION_BLOCK_PACKAGE_DIGEST_COUNT;
        attestationBlob[currentOffset++] = 0;
        attestationBlob[currentOffset++] = 2;
        // The count is stored big-endian in two bytes. Since count is at most 10, the high byte is
        // always 0.
        attestationBlob[currentOffset++] = (byte) (count >>> 8);
        attestationBlob[currentOffset++] = (byte) (count);
        attestationBlob[currentOffset++] = ATTESTATION_BLOCK_PACKAGE_DIGESTS;
        // The digest block length is 32*count, split the same way. For 10 packages that is 320 =
        // 0x0140, stored as 0x01 then 0x40.
        attestationBlob[currentOffset++] = (byte) ((32 * count) >>> 8);
        attestationBlob[currentOffset++] = (byte) ((32 * count));

        // Package Digests
        for (int j = 0; j < count; j++) {
            byte[] apkDigest = getCollectorApkDigest(packageNames[j]);
            if (apkDigest != null) {
                System.arraycopy(apkDigest, 0, attestationBlob, currentOffset, apkDigest.length);
                currentOffset += apkDigest.length;
                Slog.d(TAG, "ISV blob has been filled with " + currentOffset + " bytes");
            } else
                Slog.d(TAG, "ISV apkDigest is null");
        }
        Slog.d(TAG, "ISV blob total size=" + attestationBlob.length);

        returnBytes = new ByteArrayOutputStream();
        try {
            returnBytes.write(attestationBlob);
        } catch (Exception e) {
            Log.d(TAG, "Exception in getCollectorApkDigest : " + e.getMessage());
        }
        // Package Names
        writePackageNames(returnBytes, packageNames, count);

        // Package Versions
        writePackageVersions(returnBytes, packageNames, count);

        // Signature Digests
        writeCertificateDigests(returnBytes, packageNames[0], count);

        // UCM blocks are added only when the service is registered, returns a bundle and reports
        // odeEnabled. Each block is a tag, a two-byte length and the raw bytes.
        CredentialManagerService ser = (CredentialManagerService) ServiceManager.getService("com.samsung.ucs.ucsservice");
        if (ser != null) {
            Log.d(TAG, "UCM ODE blob");
            Bundle data = ser.getODESettingsConfiguration();
            if (data != null) {
                if (data.getBoolean("odeEnabled")) {
                    mODEEnabled = 1;
                    String odeVendorId = data.getString("id");
                    if (odeVendorId != null) {
                        // getBytes() uses the platform default charset. The two-byte length keeps
                        // only the low 16 bits of odeVendorSize.
                        byte[] odeVendorBytes = odeVendorId.getBytes();
                        int odeVendorSize = odeVendorBytes.length;
                        returnBytes.write(ATTESTATION_BLOCK_UCM_VENDOR_ID);
                        returnBytes.write((byte) (odeVendorSize >>> 8));
                        returnBytes.write((byte) (odeVendorSize));
                        returnBytes.write(odeVendorBytes, 0, odeVendorSize);
                    } else {
                        Log.d(TAG, "odeVendorId is null");
                    }
                    byte[] odeSignature = data.getByteArray("odeSignature");
                    if (odeSignature != null) {
                        int odeSignatureSize = odeSignature.length;
                        returnBytes.write(ATTESTATION_BLOCK_UCM_PLUGIN_SIGNATURE);
                        returnBytes.write((byte) (odeSignatureSize >>> 8));
                        returnBytes.write((byte) (odeSignatureSize));
                        returnBytes.write(odeSignature, 0, odeSignatureSize);
                    } else {
                        Log.d(TAG, "odeSignature is null");
                    }
                } else {
                    // A bundle reporting ODE disabled sets the flag to 0 and adds no UCM blocks.
                    mODEEnabled = 0;
                }
                Log.d(TAG, "ODESettingsConfiguration mODEEnabled : " + mODEEnabled);
            } else {
                Log.d(TAG, "odeData is null");
            }
        }

        try {
            // toByteArray returns everything written so far, including any partial block a helper
            // left after an error.
            attestationBlob = returnBytes.toByteArray();
            Slog.d(TAG, "TimaService.getCollectorBlob() returnBytes.length " + attestationBlob.length);
        } finally {
            try {
                returnBytes.close();
            } catch (Exception e) {}
        }

        return attestationBlob;
    }

    /**
     * Returns the SHA-256 of an in-memory array, or null on any exception. The buffered stream
     * wraps the digest stream, so every byte pulled through it updates the digest.
     */
    private byte[] getDigestOfBytes(byte[] bytes) {
        MessageDigest digest = null;
        ByteArrayInputStream bis = null;
        DigestInputStream dis = null;
        BufferedInputStream bis2 = null;
        byte[] returnValue = null;

        try {
            digest = MessageDigest.getInstance("SHA256");
            bis = new ByteArrayInputStream(bytes);
            dis = new DigestInputStream(bis, digest);
            bis2 = new BufferedInputStream(dis);
            // The read values are discarded; reading to end of stream is only a way to feed every
            // byte to the digest.
            while (bis2.read() != -1) {}

            returnValue = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bis2 != null) {
                    bis2.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Streams the file through a SHA-256 DigestInputStream in 8 KB reads and returns the 32-byte
     * hash. Any failure is printed and yields null, while the finally block still closes both
     * streams.
     */
    private byte[] getDigestOfFile(String file) {
        MessageDigest digest = null;
        InputStream is = null;
        DigestInputStream dis = null;
        byte[] returnValue = null;

        try {
            digest = MessageDigest.getInstance("SHA256");
            is = new FileInputStream(file);
            dis = new DigestInputStream(is, digest);

            final byte[] buffer = new byte[8192];
            // The loop ends at end of file, when read returns -1. With an 8192-byte request, read
            // returns 0 only if the buffer length were 0.
            while (dis.read(buffer, 0, buffer.length) > 0) {
                // Reading feeds the digest
            }

            returnValue = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Never returns null. It tries getImei, then getDeviceId, and falls back to the literal
     * "INVALID IMEI", which attestation then sends as bytes.
     */
    private String getImei() {
        String imei = "INVALID IMEI";
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            imei = mTelephonyManager.getImei();
            if (imei == null) {
                imei = mTelephonyManager.getDeviceId();
                if (imei == null) {
                    imei = "INVALID IMEI";
                }
            }
        }

        return imei;
    }

    /**
     * Reads kapstate from the first row of the provider table. Only the integer 1 gives true. No
     * row, a null or non-integer value, or any exception gives false.
     */
    private boolean getKapState() {
        /*
         * Read kapstate from the kap provider table.
         */
        boolean kapState = false;
        try {
            List<ContentValues> items = null;
            EdmStorageProvider edm = new EdmStorageProvider(mContext);
            items = edm.getValuesList("knox_active_protection", new String[] { "kapstate" }, null);

            if (items != null && !items.isEmpty()) {
                ContentValues value = items.get(0);
                if (value != null) {
                    Integer kaps = value.getAsInteger("kapstate");
                    if (kaps != null) {
                        kapState = (kaps.intValue() == 1) ? true : false;
                    }
                }
            }
        } catch (Exception e) {
            Slog.d(TAG, "getKapState failed" + e.getMessage());
        }
        Slog.d(TAG, "getKapState ret: " + kapState);
        return kapState;
    }

    /**
     * Returns the Wi-Fi connection info's MAC address with newlines removed, or null when none is
     * reported. attestation calls getBytes() on the result inside its try block, so a null there
     * ends the request with a null result.
     */
    private String getMac() {

        wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        Message msg = Message.obtain();
        int WifiStateMachine = 274;
        int MAC_OPT = 6;
        msg.what = WifiStateMachine;
        msg.arg1 = MAC_OPT;
        String mac = wifiMgr.getConnectionInfo().getMacAddress();
        if (mac == null)
            return null;
        else {
            mac = mac.replace("\n", "");
            return mac;
        }
    }

    static native byte[] timaDumpLog();
    static native byte[] timaLaunchTui(String uis, String tui_layout, byte[] aid, boolean secure, int checksum_flag);
    static native byte[] timaTuiDecryptPinHash(String pacagename, byte[] encrypted_buffer);

    static native byte[] timaTuiGetCerts();

    static native int[] timaTuiGetSecretDimension();
    static native int timaTuiInitSecret(byte[] data, int fromApk, int max_characters, String method_name);
    static native int[] timaTuiRegAppImage(String aid, byte[] checksum);
    static native int timaUnloadTui();
    static boolean timaSetLicenseStatus(boolean enabled) { return TimaNative.timaSetLicenseStatus(enabled); }

    /**
     * Wraps the native license flag update in the instance lock so it cannot interleave with other
     * synchronized native calls.
     */
    private boolean timaSetLicenseStatusInternal(boolean enabled) {
        synchronized (this) {
            return timaSetLicenseStatus(enabled);
        }
    }

    private String getTimaStatus() {
        Slog.d(TAG, "TIMA: in getTimaStatus");
        return get_tima_Version();
    }

    /**
     * Detects a build change by comparing the current ro.build.date value with the saved one,
     * which stays "NONE" when unset. On a change, zero models have KAP mode switched on. If a
     * license is already active, the driver state is stored, mode is turned on and the update flag
     * is cleared at once. Otherwise the flag stays set until handleLicenseStatus answers. The
     * saved value itself is written only in handleLicenseStatus.
     */
    private void handleBuildUpdate() {
        try {
            String currentBuildFingerPrint = SystemProperties.get(BUILD_FINGERPRINT, "NONE");
            String savedBuildFingerPrint = SystemProperties.get(KAP_SAVED_BUILD_FINGERPRINT, "NONE");

            Slog.d(TAG, "handleBuildUpdate - currentBuild: " + currentBuildFingerPrint
                    + ", oldBuild: " + savedBuildFingerPrint + ", license: " +
                    mIsLicenseActive);

            if (!currentBuildFingerPrint.equals(savedBuildFingerPrint)) {
                Slog.d(TAG, "handleBuildUpdate - updated");
                mIsBuildUpdate = true;

                if (isZeroModel()) {
                    /* Reset zero model KAP mode for the new build. */
                    setKapMode(true, false);
                    // With isUserSet false, updateKapState replaces the passed true with the value
                    // read from the driver, so the table records the driver's actual state.
                    updateKapState(true, false);
                }
                if (mIsLicenseActive) {
                    /*
                     * Reset KAP for the new build.
                     */
                    updateKapState(false, false);
                    setKapMode(true, false);
                    mIsBuildUpdate = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the CCM directory and its csr_profiles subdirectory if missing, making them readable
     * and searchable by all users, then ensures the key_db file exists and is world-readable. The
     * program.root property, empty by default, prefixes every path. createNewFile leaves an
     * existing file untouched, and the method returns true even after an IOException.
     */
    private boolean initCCMDatabase() {
        Slog.d(TAG, "TIMA: in initCCMDatabase");

        try {
            File csr = new File(System.getProperty("program.root", "") + TIMA_CCM_DIR);
            if (!csr.exists()) {
                Slog.d(TAG, "TIMA: in initCCMDatabase - creating CCM directory");
                csr.mkdir();
                csr.setReadable(true, false);
                csr.setExecutable(true, false);
            }
            File csrProfiles = new File(System.getProperty("program.root", "") + TIMA_CCM_CSR_PROFILES_DIR);
            if (!csrProfiles.exists()) {
                Slog.d(TAG, "TIMA: in initCCMDatabase - creating CCM CSR profile directory");
                csrProfiles.mkdir();
                csrProfiles.setReadable(true, false);
                csrProfiles.setExecutable(true, false);
            }
            File db = new File(System.getProperty("program.root", "") + TIMA_CCM_DB_FILE);
            Slog.d(TAG, "TIMA: in initCCMDatabase - creating CCM DB file");
            db.createNewFile();
            db.setReadable(true, false);
        } catch (IOException e) {
            Slog.e(TAG, "Exception in initCCMDatabase");
            e.printStackTrace();
        }
        // All done
        return true;
    }

    /**
     * True as soon as any non-empty package name of the UID has at least one row in the LICENSE
     * table. Null or empty names are skipped, and a UID with no packages is never activated.
     */
    private boolean isActivated(int callerUid) {
        EdmStorageProvider edm = new EdmStorageProvider(mContext);
        String[] packageNames = mContext.getPackageManager().getPackagesForUid(callerUid);
        if (packageNames == null || packageNames.length == 0) {
            Log.e(TAG, "Failed to get package name of callerUid : " + callerUid);
            return false;
        }

        for (int i = 0; i < packageNames.length; i++) {
            String packageName = packageNames[i];
            if(packageName == null || packageName.isEmpty()) {
                Log.e(TAG, "packageName is empty, so continue...");
                continue;
            }

            ContentValues values = new ContentValues();
            values.put("pkgName", packageName);
            int count = edm.getCount("LICENSE", values);
            if (count > 0) {
                Log.d(TAG, packageName + " is activated");
                return true;
            }
        }

        return false;
    }

    private boolean isCCMRedirectionModel() {
        /*
         * CCM redirection is always enabled
         */

        return true;
    }

    /**
     * Checks the constant vendor and version against fixed lists. With the values declared above
     * (GEMALTO, UT5.0), both checks match and the result is true.
     */
    private boolean isESECOMMSupported() {
        boolean ret = false;

        if ("NXP".equals(ESE_CHIP_VENDOR) || "OBERTHUR".equals(ESE_CHIP_VENDOR)
                || "GEMALTO".equals(ESE_CHIP_VENDOR)) {
            Slog.d(TAG, "ro.security.ese.cosname --> " + ESE_CHIP_VERSION);
            if ("PEARL4.0".equals(ESE_CHIP_VERSION)
                    || "JCOP3.3".equals(ESE_CHIP_VERSION)
                    || "JCOP4.0".equals(ESE_CHIP_VERSION)
                    || "UT2.0".equals(ESE_CHIP_VERSION)
                    || "UT3.0".equals(ESE_CHIP_VERSION)
                    || "UT4.0".equals(ESE_CHIP_VERSION)
                    || "UT5.0".equals(ESE_CHIP_VERSION)) {
                ret = true;
                Slog.d(TAG, "ESECOMM is supported");
            }
        }
        return ret;
    }

    /**
     * Serializes the native KAP query on the instance lock.
     */
    private boolean isKapOnInternal() {
        synchronized (this) {
            return is_kap_on();
        }
    }

    /**
     * Only the exact string "true" counts. An unset property reads as "NONE" and gives false.
     */
    private boolean isKapSupported() {
        String value = SystemProperties.get("ro.config.kap", "NONE");

        if ("true".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLicenseActive() {
        /*
         * Read licensestate from the kap provider table.
         */
        EdmStorageProvider edm = null;
        boolean licenseState = false;
        try {
            List<ContentValues> items = null;
            edm = new EdmStorageProvider(mContext);
            items = edm.getValuesList("knox_active_protection", new String[] { "licensestate" }, null);

            if (items != null && !items.isEmpty()) {
                ContentValues value = items.get(0);
                if (value != null) {
                    Integer licenseStates = value.getAsInteger("licensestate");
                    if (licenseStates != null) {
                        licenseState = (licenseStates.intValue() == 1) ? true : false;
                    }
                }
            }
        } catch (Exception e) {
            Slog.d(TAG, "isLicenseActive failed" + e.getMessage());
        }

        Slog.d(TAG, "isLicenseActive ret: " + licenseState);
        return licenseState;
    }

    private boolean isPackageExisted(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();
        PackageInfo pInfo;

        try {
            pInfo = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return false;
        }
        if (pInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * A "zero model" in this code is one where ro.config.kap_default_on is exactly "true". Several
     * KAP paths treat such models differently.
     */
    private boolean isZeroModel() {
        String value = SystemProperties.get("ro.config.kap_default_on", "NONE");

        if (value != null && value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    static boolean is_kap_on() { return TimaNative.is_kap_on(); }

    static byte[] timaGetDeviceID() { return TimaNative.timaGetDeviceID(); }

    static native byte[] timaKeystoreRetrieveKey(int key_id);

    static native int timaKeystoreShutdown();
    static native int timaKeystoreInit();

    static native int timaKeystoreInstallKey(int key_id, byte[] key_material);

    static native int timaLoadTui();

    static native String timaCheckEvent(int opcode, int subcode);

    static native String timaCheckHistory(int opcode, int subcode);

    /**
     * Delivers, at most once, the KAP status left pending by setKapMode. For "true", a broadcast
     * goes out only if the driver reports KAP on; for "false", only if it reports off. Either way
     * the pending value is reset to "NONE". Any other value sends nothing and leaves the property
     * unchanged.
     */
    private void notifyKapEnabled() {
        String kapStatus = SystemProperties.get(KAP_KAP_MODE_PERSIST_STATUS, "NONE");

        Intent intent1 = new Intent();
        intent1.setAction(KAP_NOTIFICATION_ACTION);
        intent1.setPackage("com.samsung.klmsagent");
        Slog.d(TAG, "notifyKapEnabled - kapStatus:  " + kapStatus);

        if (kapStatus.equals("true")) {
            boolean isKapOn = isKapOnInternal();
            Slog.d(TAG, "notifyKapEnabled - isKapOn:  " + isKapOn);
            if (isKapOn) {
                intent1.putExtra(KAP_MODE_STATUS, true);
                mContext.sendBroadcastAsUser(intent1, UserHandle.ALL,
                        TIMA_INTENT_PERMISSION);
            }
            SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "NONE");
        }
        else if (kapStatus.equals("false")) {
            boolean isKapOn = isKapOnInternal();
            Slog.d(TAG, "notifyKapEnabled - isKapOn:  " + isKapOn);
            if (!isKapOn) {
                intent1.putExtra(KAP_MODE_STATUS, false);
                mContext.sendBroadcastAsUser(intent1, UserHandle.ALL,
                        TIMA_INTENT_PERMISSION);
            }
            SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "NONE");
        }
    }

    /**
     * Busy-polls the property and leaves the loop only when at least 3000 ms have passed and the
     * latest read was 0. Whenever it returns, the result is therefore 0. While the property stays
     * non-zero, the loop keeps spinning.
     */
    private int notifyTLCServiceStart(String prop) {
        long time1 = System.currentTimeMillis(), time2;
        int ret = 0;

        while (true) {
            time2 = System.currentTimeMillis();
            if (time2 - time1 >= 3000 && ret == 0) {
                break;
            }

            ret = SystemProperties.getInt(prop, 0);
        }

        return ret;
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        mContext.registerReceiver(mBroadCastReceiver, filter);
    }

    private void registerBroadcastReceiverForKap() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_KLMS_KAP_NOTIFICATION_ACTION);
        // The broadcastPermission argument restricts delivery to senders holding
        // TIMA_INTENT_PERMISSION. The null scheduler runs onReceive on the main thread.
        mContext.registerReceiver(mBroadCastReceiverForKap, filter, TIMA_INTENT_PERMISSION, null);
    }

    /**
     * Watches installs through package-added broadcasts. The "package" data scheme is required for
     * those broadcasts to match the filter.
     */
    private void registerTuiReceiver() {
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        packageFilter.addCategory("android.intent.category.DEFAULT");
        TuiReceiver mAppInstalledReceiver = new TuiReceiver();
        mContext.registerReceiver(mAppInstalledReceiver, packageFilter);

    }

    /**
     * The property name is built without a separator. For "CCM" it becomes
     * persist.security.tlc.restartccm, set to "1", after which notifyTLCServiceStart waits on the
     * same property.
     */
    private void restartTLCService(String tlcName) {

        SystemProperties.set("persist.security.tlc.restart" + tlcName.toLowerCase(), "1");

        notifyTLCServiceStart("persist.security.tlc.restart" + tlcName.toLowerCase());
    }

    /**
     * Only on devices without KAP support: if a saved build value other than "0" exists, it is
     * reset to "0". An unset property reads as "0" here and is left alone.
     */
    private void setKapBuildProp() {
        synchronized (this) {
            Slog.d(TAG, "in setKapBuildProp");

            if (!"0".equals(SystemProperties.get(KAP_SAVED_BUILD_FINGERPRINT, "0")) && !isKapSupported()) {
                SystemProperties.set(KAP_SAVED_BUILD_FINGERPRINT, "0");
                Slog.d(TAG, "KAP_SAVED_BUILD_FINGERPRINT is set to 0");
            }
        }
    }

    /**
     * Runs one attestation at boot with a fixed 32-byte challenge (0, 1, ..., 31). The UID comes
     * from Binder on a thread that serves no binder call, so it equals the process's own UID. That
     * makes attestation take its same-UID path. The blob is only checked for null and is not kept.
     */
    private void startAttestationBoot() {
        synchronized (this) {

            boolean ret_tima_cfg = "1".equals(SystemProperties.get("ro.config.tima", "0"));

            Slog.d(TAG, "in startAttestationBoot");

            if (ret_tima_cfg == true) {
                /*
                 * Initialize a 32 byte challenge
                 */
                byte[] challenge = new byte[32];
                byte[] attestationReturnValue = null;
                int callerUid = Binder.getCallingUid(); // Need to pave this through the binder call
                for (byte i = 0; i < 32; i++) {
                    challenge[i] = i;
                }
                attestationReturnValue = attestation(challenge, callerUid);
                // Resetting to -1 afterwards means a later request starts from the unset value,
                // unless getCollectorBlob assigns one.
                mODEEnabled = -1;
                /**
                 * attestation_return_value now has the signed blob
                 */

                if (attestationReturnValue == null) {
                    Slog.d(TAG, "Blob from TIMA is invalid");
                }
            }
            else {
                Slog.d(TAG, "startAttestationBoot - disabled attestation");
            }
        }

    }

    /**
     * Writes kapstate 1 or 0 into the provider table. When isUserSet is false, the isKapOn
     * argument is ignored and replaced by the first line of the driver file: "11" or "01" mean on,
     * any other line or an empty file mean off. Errors inside are logged, while an IOException
     * from closing the readers propagates to the caller.
     */
    private void updateKapState(boolean isKapOn, boolean isUserSet) throws IOException {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            EdmStorageProvider edm = new EdmStorageProvider(mContext);
            if (!isUserSet) {
                /* Read the current KAP state from the driver. */
                fileReader = new FileReader(System.getProperty("program.root", "") + "/dev/knox_kap");
                bufferedReader = new BufferedReader(fileReader);
                String state = bufferedReader.readLine();
                isKapOn = false;
                if (state != null && (state.equals("11") || state.equals("01"))) {
                    isKapOn = true;
                }
            }

            ContentValues values = new ContentValues();
            Slog.d(TAG, "updateKapState - isKapOn: " + isKapOn + ", isUserSet: " + isUserSet);
            if (isKapOn) {
                values.put("kapstate", Integer.valueOf(1));
            } else {
                values.put("kapstate", Integer.valueOf(0));
            }
            edm.putValues("knox_active_protection", values);
        } catch (Exception e) {
            Slog.d(TAG, "updateKapState failed" + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }
    }

    /**
     * Stores licensestate as 1 or 0 in the provider table that isLicenseActive reads at startup.
     * Failures are only logged.
     */
    private void updateLicenseState(boolean isActive) {
        try {
            EdmStorageProvider edm = new EdmStorageProvider(mContext);
            ContentValues values = new ContentValues();
            if (isActive) {
                values.put("licensestate", Integer.valueOf(1));
            } else {
                values.put("licensestate", Integer.valueOf(0));
            }
            edm.putValues("knox_active_protection", values);
        } catch (Exception e) {
            Slog.d(TAG, "updateLicenseState failed" + e.getMessage());
        }
    }

    /**
     * Accepts only the two opcodes (50000, 50001) combined with the two subcodes (10000, 10001).
     * For example, 50001 with 10001 is valid and 50000 with 0 is not.
     */
    private boolean validateRequest(int OpCode, int SubCode) {
        if ((OpCode == TIMA_OPCODE_MEASUREMENT) || (OpCode == TIMA_OPCODE_HISTORY)) {
            if (SubCode == TIMA_SUBCODE_PKM)
                return true;
            else if (SubCode == TIMA_SUBCODE_LKM)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Writes the tag and the fixed length 2 before fetching signatures. If the package is unknown
     * or has no signatures, only those three bytes are left in the stream. certCount =
     * min(signatures, 10), or 0 when count is 0. The digest block declares certCount*32 bytes, but
     * a null signature or failed digest writes nothing for that entry. With one signer the output
     * is 0x44 0 2 0 1 0x45 0 32 and then the 32 digest bytes.
     */
    private void writeCertificateDigests(ByteArrayOutputStream returnBytes, String packageName, int count) {
        Slog.d(TAG, "TimaService.writeCertificateDigests()");
        try {
            returnBytes.write(ATTESTATION_BLOCK_SIGNATURE_DIGEST_COUNT);
            returnBytes.write(0);
            returnBytes.write(2);
            Signature[] signatures = mContext.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            if (signatures == null) {
                Slog.d(TAG, "failed to get signatures");
                return;
            }

            int certCount;
            if (signatures.length <= TIMA_ISV_CERT_DIGEST_MAX) {
                certCount = signatures.length;
            } else {
                certCount = TIMA_ISV_CERT_DIGEST_MAX;
            }
            if (count == 0) {
                certCount = 0;
            }

            returnBytes.write((byte) (certCount >>> 8));
            returnBytes.write((byte) (certCount));

            int blobLength = certCount * 32;
            returnBytes.write(ATTESTATION_BLOCK_SIGNATURE_DIGESTS);
            returnBytes.write((byte) (blobLength >>> 8));
            returnBytes.write((byte) (blobLength));
            for (int i = 0; i < certCount; i++) {
                if (signatures[i] == null) {
                    Slog.d(TAG, "signature is null");
                } else {
                    byte[] signatureDigestBytes = getDigestOfBytes(signatures[i].toByteArray());
                    if (signatureDigestBytes != null)
                        returnBytes.write(signatureDigestBytes);
                }
            }

        } catch (NameNotFoundException e) {
            return;

        } catch (IOException e) {
            return;
        }
    }

    /**
     * Joins the first count package names with '|', with no trailing separator, each cut to its
     * first 50 bytes. The joined bytes are written after the tag with a two-byte length. For "a.b"
     * and "c.d" the block is 0x42 0 7 followed by "a.b|c.d".
     */
    private void writePackageNames(ByteArrayOutputStream returnBytes, String[] packageNames, int count) {
        try {
            Slog.d(TAG, "TimaService.writePackageNames()");
            returnBytes.write(ATTESTATION_BLOCK_PACKAGE_NAMES);
            ByteArrayOutputStream tempBaos = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                if (packageNames[i].getBytes().length > TIMA_ISV_PACKAGE_NAME_MAX) {
                    tempBaos.write(packageNames[i].getBytes(), 0, TIMA_ISV_PACKAGE_NAME_MAX);
                } else {
                    tempBaos.write(packageNames[i].getBytes());
                }

                if (i < count - 1) {
                    tempBaos.write('|');
                }
            }
            tempBaos.flush();

            // total byte count for length of all names
            int tmpTotalLengthOfPackages = tempBaos.toByteArray().length;
            returnBytes.write((byte) (tmpTotalLengthOfPackages >>> 8));
            returnBytes.write((byte) (tmpTotalLengthOfPackages));

            Slog.d(TAG, "TimaService.writePackageNames() wrote \'" + new String(tempBaos.toByteArray()) + "\'");
            Slog.d(TAG, "TimaService.writePackageNames() totalLengthOfPackages " + tmpTotalLengthOfPackages);
            Slog.d(TAG, "TimaService.writePackageNames() tempBaos.toByteArray().length "
                    + tempBaos.toByteArray().length);
            returnBytes.write(tempBaos.toByteArray(), 0, tmpTotalLengthOfPackages);
            tempBaos.close();

        } catch (IOException e) {
        }

    }

    /**
     * Declares 4*count bytes and then writes each versionCode as four big-endian bytes. For
     * example, version 258 becomes 0 0 1 2. If a package lookup fails partway, writing stops and
     * the block is shorter than its declared length.
     */
    private void writePackageVersions(ByteArrayOutputStream returnBytes, String[] packageNames, int count) {
        Slog.d(TAG, "TimaService.writePackageVersions()");
        try {
            returnBytes.write(ATTESTATION_BLOCK_PACKAGE_VERSIONS);
            int tmpTotalLengthOfVersions = 4 * count;
            returnBytes.write((byte) (tmpTotalLengthOfVersions >>> 8));
            returnBytes.write((byte) (tmpTotalLengthOfVersions));

            for (int i = 0; i < count; i++) {
                PackageInfo packageInfo = null;
                packageInfo = mContext.getPackageManager().getPackageInfo(packageNames[i], 0);
                int tmpVersion = packageInfo.versionCode;
                Slog.d(TAG, "TimaService.writePackageVersions() " + packageNames[i] + " versionCode "
                        + tmpVersion);
                returnBytes.write((byte) (tmpVersion >>> 24));
                returnBytes.write((byte) (tmpVersion >>> 16));
                returnBytes.write((byte) (tmpVersion >>> 8));
                returnBytes.write((byte) (tmpVersion));
            }
        } catch (NameNotFoundException e) {}
    }

    @Override
    public void DCMSelfCheck() {
        // Only acquires and releases the instance lock.
        synchronized (this) {}
    }

    /*
     * Keystore 3 APIs start
     */

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_del(java.lang.String, int)
     */
    public boolean FipsKeyStore3_del(String alias, int timeStamp) {
        // Every FIPS and plain KeyStore3 entry point follows this pattern. Null required arguments
        // return the failure value, which is false, null or -1. Otherwise the native call is
        // forwarded only when getTimaVersion reports "3.0", including the F0 and F3.0 values it
        // maps to "3.0".
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_del");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_del, illegal arguments");
                return false;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_del(alias, timeStamp);
            }

            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_exist(java.lang.String, int)
     */
    public boolean FipsKeyStore3_exist(String alias, int timeStamp) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_exist");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_exist, illegal arguments");
                return false;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_exist(alias, timeStamp);
            }

            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_get(java.lang.String, char)
     */
    public byte[] FipsKeyStore3_get(String alias, char[] password) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_get");

            if (alias == null || password == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_get, illegal arguments");
                return null;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_get(alias, password);
            }

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_getmtime(java.lang.String)
     */
    public long FipsKeyStore3_getmtime(String alias) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_getmtime");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_getmtime, illegal arguments");
                return -1;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_getmtime(alias);
            }

            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_init(boolean)
     */
    public int FipsKeyStore3_init(boolean bvalue) {
        synchronized (this) {
            // The analytics event is logged on every init call, before the version check, so it is
            // recorded even when -1 is returned.
            KnoxAnalyticsData data = new KnoxAnalyticsData("KNOX_CCM",1,"API_PKCS11:engineLoad");
            data.setProperty("spiN", "TKS");
            KnoxAnalytics.log(data);

            Slog.d(TAG, "TIMA3: FipsKeyStore3_init");

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_init(bvalue);
            }

            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_put(java.lang.String, byte, int, char)
     */
    public int FipsKeyStore3_put(String alias, byte[] value, int timeStamp, char[] password) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_put");

            if (alias == null || value == null || password == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_put, illegal arguments");
                return -1;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_Fips_KeyStore3_put(alias, value, timeStamp, password);
            }

            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#FipsKeyStore3_saw(java.lang.String, int)
     */
    public String[] FipsKeyStore3_saw(String alias, int timeStamp) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: FipsKeyStore3_saw");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: FipsKeyStore3_saw, illegal arguments");
                return null;
            }

            if (getTimaVersion().equals("3.0")) {
                // The native listing is called twice. The first result is only tested for null,
                // and the second is converted. An entry that is not a String would make toArray
                // throw ArrayStoreException.
                if (tima_Fips_KeyStore3_saw(alias, timeStamp) == null) {
                    return null;
                }
                return Arrays.asList(tima_Fips_KeyStore3_saw(alias, timeStamp)).toArray(new String[0]);
            }

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_del(java.lang.String, int)
     */
    public boolean KeyStore3_del(String alias, int timeStamp) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_del");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_del, illegal arguments");
                return false;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_del(alias, timeStamp);
            }

            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_exist(java.lang.String, int)
     */
    public boolean KeyStore3_exist(String alias, int timeStamp) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_exist");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_exist, illegal arguments");
                return false;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_exist(alias, timeStamp);
            }

            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_get(java.lang.String, char)
     */
    public byte[] KeyStore3_get(String alias, char[] password) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_get");

            if (alias == null || password == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_get, illegal arguments");
                return null;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_get(alias, password);
            }

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_getmtime(java.lang.String)
     */
    public long KeyStore3_getmtime(String alias) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_getmtime");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_getmtime, illegal arguments");
                return -1;
            }

            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_getmtime(alias);
            }
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_init()
     */
    public int KeyStore3_init() {
        synchronized (this) {
            // Logs the same analytics event as FipsKeyStore3_init, before the version gate.
            KnoxAnalyticsData data = new KnoxAnalyticsData("KNOX_CCM",1,"API_PKCS11:engineLoad");
            data.setProperty("spiN", "TKS");
            KnoxAnalytics.log(data);

            Slog.d(TAG, "TIMA3: KeyStore3_init");

            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_init();
            }

            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_put(java.lang.String, byte, int, char)
     */
    public int KeyStore3_put(String alias, byte[] value, int timeStamp, char[] password) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_put");

            if (alias == null || value == null || password == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_put, illegal arguments");
                return -1;
            }
            if (getTimaVersion().equals("3.0")) {
                return tima_KeyStore3_put(alias, value, timeStamp, password);
            }

            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#KeyStore3_saw(java.lang.String, int)
     */
    public String[] KeyStore3_saw(String alias, int timeStamp) {
        synchronized (this) {
            Slog.d(TAG, "TIMA3: KeyStore3_saw");

            if (alias == null) {
                Slog.d(TAG, "TIMA3: KeyStore3_del, illegal arguments");
                return null;
            }

            if (getTimaVersion().equals("3.0")) {
                if (tima_KeyStore3_saw(alias, timeStamp) == null) {
                    return null;
                }
                return Arrays.asList(tima_KeyStore3_saw(alias, timeStamp)).toArray(new String[0]);
            }
            return null;
        }
    }

    /*
     * For Remote Attestation Support
     * @param challenge : challenge data supplied by the caller
     * @param callerUid : The caller UID
     * @see android.service.tima.ITimaService#attestation()
     */
    @Override
    public byte[] attestation(byte[] challenge, int callerUid) {
        // Access depends on whether callerUid matches the real binder caller. A mismatch requires
        // ServiceKeeper authorization, which throws on denial. A match goes through
        // checkAttestationAccessPermission, which returns null on denial. Example: UID 10123
        // asking for 10123 takes the per-app check, while asking for 10124 needs ServiceKeeper.
        synchronized (this) {

            Slog.d(TAG, "TIMA: attestation for callerUid = " + callerUid);

            if (mContext == null) {
                Log.e(TAG, "Context is null");
                return null;
            }

            if (Binder.getCallingUid() != callerUid) {
                checkCallerPermissionFor(mContext, "attestation");
            } else {

                if (!checkAttestationAccessPermission(callerUid)) {
                    return null;
                }
            }

            Slog.d(TAG, "TimaService.attestation()");
            if ("1".equals(SystemProperties.get("ro.config.tima", "0"))) {
                // The caller's identity is cleared so that the package, telephony, Wi-Fi and UCM
                // lookups run as this service. The finally block restores it on every path,
                // including the exception path that returns null.
                final long token = Binder.clearCallingIdentity();
                try {
                    byte[] isvBlob = getCollectorBlob(callerUid);
                    byte[] imeiInBytes = getImei().getBytes();
                    byte[] macInBytes = getMac().getBytes();
                    return timaAttestation(challenge, isvBlob, imeiInBytes, mODEEnabled, macInBytes);
                } catch (Exception e) {
                    Log.d(TAG, "Exception in attestation : " + e.getMessage());
                    return null;
                } finally {
                    Binder.restoreCallingIdentity(token);
                }
            } else {
                Slog.d(TAG, "TIMA: attestation is not support " + callerUid);
                return null;
            }
        }
    }

    /**
     * After the TIMA configuration and version gates, the authorization table is loaded if
     * inactive and the caller is checked for this method. Denial throws SecurityException; any
     * authorized caller gets 0.
     */
    @Override
    public int ccmRegisterForDefaultCertificate(int attestation, String subject, String package_name,
            boolean mobile) {
        synchronized (this) {

            Slog.d(TAG, "TIMA3: in ccmRegisterForDefaultCertificate");
            boolean ret_tima_cfg = "1".equals(SystemProperties.get("ro.config.tima", "0"));

            if (!ret_tima_cfg) {
                return -1;
            }
            if (!getTimaVersion().equals("3.0")) {
                return -1;
            }

            if (!ServiceKeeper.isTableActive()) {
                ServiceKeeper.authorizeLoadProcedure();
            }
            if (ServiceKeeper.isAuthorized(mContext, Binder.getCallingPid(), Binder.getCallingUid(),
                    TIMA_SERVICE_NAME, "ccmRegisterForDefaultCertificate") != 0) {
                throw new SecurityException("Security Exception Occurred while pid["
                        + Binder.getCallingPid() + "] with uid[" + Binder.getCallingUid()
                        + "] trying to access methodName [" + "ccmRegisterForDefaultCertificate"
                        + "] in [" + TIMA_SERVICE_NAME + "] service");
            }

            return 0;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#checkEvent(int, int)
     */
    @Override
    public String checkEvent(int OpCode, int SubCode) {
        // Kept for the interface; it always returns null.
        synchronized (this) {
            Slog.d(TAG, "TIMA: checkEvent, operation is not supported in TimaSerivce any more.");

            return null;
        }

    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#checkHistory(int, int)
     */
    @Override
    public String checkHistory(int OpCode, int SubCode) {
        synchronized (this) {
            Slog.d(TAG, "TIMA: checkHistory, operation is not supported in TimaSerivce any more.");
            return null;
        }

    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#displayEvent(java.lang.String)
     */
    @Override
    public void displayEvent(String message) {
        // Flow: check the caller, append the message to the bounded history, notify the ISL
        // callback, then parse "TIMA_STATUS=<v>;". Status "0" or "1" ends processing. Otherwise
        // "MSG=<v>;" is mapped to an event code, the log directory is replaced with one file
        // holding the whole history, and broadcasts are sent after boot. This method does not take
        // the instance lock; only the history list is locked.
        checkCallerPermissionFor(mContext, "displayEvent");
        Slog.d(TAG, "TIMA MEASUREMENT Result: " + message);
        if (message == null)
            return;

        synchronized (mEventList) {
            // Dropping the oldest entry before the add keeps the history at TIMA_MAX_EVENTS. With
            // 100 entries, the oldest is removed and the new message becomes the 100th.
            if (mEventList.size() >= TIMA_MAX_EVENTS) {
                mEventList.removeFirst();
            }
        }

        try {
            if (timaISLClbk != null) {
                timaISLClbk.onTimaViolation(message);

                Slog.d(TAG, "Reporting violation to ISL");
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "Exception");
        }

        String timestamp = " ";

        try {
            timestamp = Calendar.getInstance().getTime().toLocaleString();
        } catch (Exception e) {
            Slog.e(TAG, "toLocalString() exception");
        }

        synchronized (mEventList) {
            mEventList.add(timestamp + ": " + message);
        }

        /*
         * Parse TIMA message for important elements
         */
        final int start_status = message.indexOf(TIMA_EVENT_STATUS);
        // String.indexOf treats a negative start as 0, so this search runs even when the tag is
        // missing. The check below then rejects both cases. For "TIMA_STATUS=2;MSG=kern_modified;"
        // the status is "2" and the message is "kern_modified", which maps to code 3.
        final int semicolon_status = message.indexOf(';', start_status);
        if (start_status == -1 || semicolon_status == -1) {
            Slog.w(TAG, "TIMA MEASUREMENT invalid status: " + message);
            return;
        }

        // The value lies between the end of "TIMA_STATUS=" and the first ';' after the tag. A
        // value of "0" is logged as success and ends processing here.
        if ("0".equals(message.substring(start_status + TIMA_EVENT_STATUS.length(), semicolon_status))) {
            Slog.d(TAG, "TIMA MEASUREMENT success status: " + message);
            return;
        }

        if ("1".equals(message.substring(start_status + TIMA_EVENT_STATUS.length(), semicolon_status))) {
            Slog.d(TAG, "TIMA Internal Error: " + message);
            return;
        }

        final int start_msg = message.indexOf(TIMA_EVENT_MSG);
        final int semicolon_msg = message.indexOf(';', start_msg);
        if (start_msg == -1 || semicolon_msg == -1) {
            Slog.w(TAG, "TIMA MEASUREMENT invalid result: " + message);
            return;
        }

        /*
         * Create the appropriate message for the user based on the callback
         */
        Intent i = new Intent("samsung.intent.action.knox.TIMA_NOTIFICATION");
        // The event code goes into an int extra whose key is the TIMA_EVENT_STATUS string. Any
        // message text not listed below ends processing without writing a log file.
        String event_msg = message.substring(start_msg + TIMA_EVENT_MSG.length(), semicolon_msg);
        if ("lkm_modified".equals(event_msg)) {
            i.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_LKM_MODIFIED);
        } else if ("seandroid_off".equals(event_msg)) {
            i.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_SELINUX_OFF);
        } else if ("kern_modified".equals(event_msg)) {
            i.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_KERNEL_MODIFIED);
        } else if ("kern_metadata_modified".equals(event_msg)) {
            i.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_KERNEL_METADATA_MODIFIED);
        } else {
            Slog.w(TAG, "TIMA: Unknown message from TIMA APPs. Not notifying the user");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String tstamp = sdf.format(new Date());
        String tf = null;

        try {
            // Directory creation and the 701 mode change go through PKMService.runCommand. A
            // failure is logged and the remaining steps still run.
            PKMService.runCommand("mkdir -p " + System.getProperty("program.root", "") + TIMA_LOG_DIR);
        } catch (IOException e) {
            Slog.e(TAG, "Failed to create " + TIMA_LOG_DIR);
        }
        try {
            PKMService.runCommand("chmod 701 " + System.getProperty("program.root", "") + TIMA_LOG_DIR);
        } catch (IOException e) {
            Slog.e(TAG, "Failed to change permissions of " + TIMA_LOG_DIR);
        }

        // Every top-level file in the log directory is deleted first, so after each event only the
        // newest log file remains.
        try {
            File logdir = new File(System.getProperty("program.root", "") + TIMA_LOG_DIR);
            File[] files = logdir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file name is the stem followed by a 14-digit yyyyMMddHHmmss local timestamp, under
        // the program.root prefix.
        tf = System.getProperty("program.root", "") + TIMA_LOG_DIR + TIMA_LOG_STEM + tstamp;
        try {
            new File(tf).getParentFile().mkdirs();
            synchronized (mEventList) {
                // Files.write with an Iterable writes each history entry as one UTF-8 line.
                // Holding the list lock prevents entries from being added while the file is
                // written.
                java.nio.file.Files.write(new File(tf).toPath(), mEventList);
            }
        } catch (IOException e) {
            Slog.e(TAG, "Failed to write " + tf);
        }

        try {
            PKMService.runCommand("chmod 640 " + tf);
        } catch (IOException e) {
            Slog.e(TAG, "Failed to change permissions of " + tf);
        }

        // Before boot completion, the log file is still written but no receiver is told about it.
        if (iBootCompleted) {
            i.setPackage(PACKAGE_SECURITY_LOGUPLOAD_AGENT);
            i.putExtra("TIMA_LOG_FILE", tf);
            mContext.sendBroadcast(i, TIMA_INTENT_PERMISSION);

            // The target package comes from a floating-feature lookup with a built-in default. The
            // settings app receives the notification only when that package is not installed.
            String PACKAGE_SMARTMANAGER_CONFIG = SemFloatingFeature.getInstance().getString(
                                                    "SEC_FLOATING_FEATURE_SMARTMANAGER_CONFIG_PACKAGE_NAME", "com.samsung.android.sm");
            if (isPackageExisted(mContext, PACKAGE_SMARTMANAGER_CONFIG) == true) {
                Intent smart_manager_intent = new Intent("samsung.intent.action.knox.TIMA_NOTIFICATION");
                smart_manager_intent.setPackage(PACKAGE_SMARTMANAGER_CONFIG);
                mContext.sendBroadcast(smart_manager_intent, TIMA_INTENT_PERMISSION);
            } else {
                Intent setting_app_intent = new Intent("samsung.intent.action.knox.TIMA_NOTIFICATION");
                setting_app_intent.setPackage("com.android.settings");
                mContext.sendBroadcast(setting_app_intent, TIMA_INTENT_PERMISSION);
            }

        } else {
            Slog.w(TAG, "displayEvent(): iBootCompleted==false");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#dumpLog()
     */
    @Override
    public byte[] dumpLog() {
        synchronized (this) {
            Slog.d(TAG, "TIMA: timaDumpLog is not supported in TimaSerivce any more.");

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#encryptPassword(java.lang.String)
     */
    @Override
    public char[] encryptPassword(String value) {
        // Rejects null and empty input with null; otherwise it returns whatever the native
        // encryption yields.
        synchronized (this) {
            Slog.d(TAG, "encryptPassword");

            if (value == null || value.isEmpty()) {
                Slog.d(TAG, "encryptPassword, illegal arguments");
                return null;
            }

            return tima_encryptPassword(value);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#getDeviceID()
     */
    @Override
    public byte[] getDeviceID() {
        synchronized (this) {
            Slog.d(TAG, "TIMA: getDeviceID");
            // Without ro.config.tima set to "1", this returns null without touching native code.
            boolean ret_tima_cfg = "1".equals(SystemProperties.get("ro.config.tima", "0"));
            if (ret_tima_cfg != true) {
                return null;
            }
            return timaGetDeviceID();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#getEventList()
     */
    @Override
    public List<String> getEventList(int state) {
        // Returns a copy, so callers cannot modify the shared history and later events do not
        // appear in lists already returned.
        synchronized (mEventList) {
            return new LinkedList<String>(mEventList);
        }

    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#getTimaVersion()
     */
    @Override
    public String getTimaVersion() {
        // Reports "0" when the native status is null. It maps "F0" and "F3.0" to "3.0" and returns
        // any other string unchanged. Every gate in this class compares the result with "3.0".
        synchronized (this) {
            Slog.d(TAG, "TIMA: in getTimaVersion");
            String tima_stat = "0";

            if (getTimaStatus() != null)
                tima_stat = getTimaStatus();

            if (tima_stat.equals("F0")) {
                tima_stat = "3.0";
                Slog.d(TAG, "Fake Tima enabled, -T option is disabled");
            } else if (tima_stat.equals("F3.0")) {
                tima_stat = "3.0";
                Slog.d(TAG, "Fake Tima enabled");
            }

            return tima_stat;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#getTuiVersion()
     */
    @Override
    public String getTuiVersion() {
        return null;

    }

    /*
     * To handle the license status notification
     *
     * @param  A notification msg trigger and license_status
     */
    public void handleLicenseStatus(int notiTrigger, boolean licenseStatus) {
        // Updates the license flag and table, the native license status and the KAP mode according
        // to the trigger. The calling identity is cleared so the property writes and broadcasts
        // that follow run as this service. Triggers other than 1, 2 and 3 change nothing.
        Slog.d(TAG, "handleLicenseStatus - notiTrigger: " + notiTrigger + ", licenseStatus: "
                + licenseStatus);

        try {
            final long token = Binder.clearCallingIdentity();

            switch (notiTrigger) {
                // First activation: the license is recorded, and on non-zero models the driver's
                // current KAP state is saved before mode is turned on without a pending
                // notification.
                case KAP_ID_FIRST_LICENSE_ACTIVATION:
                    mIsLicenseActive = true;
                    updateLicenseState(true);
                    if (!isZeroModel()) {
                        /*
                         * Reset KAP on non-zero models.
                         */
                        updateKapState(false, false);
                        setKapMode(true, false);
                    }
                    break;

                // Last deactivation: the native license status is cleared, and non-zero models
                // return to the KAP state last saved in the table.
                case KAP_ID_LAST_LICENSE_DEACTIVATION:
                    mIsLicenseActive = false;
                    updateLicenseState(false);
                    {
                        timaSetLicenseStatusInternal(false);

                        /* Restore the stored kap state on non-zero models. */
                        if (!isZeroModel()) {
                            setKapMode(getKapState(), false);
                        }

                    }
                    break;

                case KAP_ID_LICENSE_STATUS_RESPONSE:
                    // The build values are read before any branch so the saved value can be
                    // updated at the end, whatever the license outcome.
                    String currentBuildFingerPrint = SystemProperties.get(BUILD_FINGERPRINT, "NONE");
                    String savedBuildFingerPrint = SystemProperties.get(KAP_SAVED_BUILD_FINGERPRINT,
                            "NONE");

                    // Active license after a build update: non-zero models save the driver state
                    // and turn mode on, then the native status is set to false. Without a build
                    // update, the native status becomes true only while security.knox_kap_mode is
                    // not "true".
                    if (licenseStatus) {
                        mIsLicenseActive = true;
                        updateLicenseState(true);
                        if (mIsBuildUpdate) {
                            if (!isZeroModel()) {
                                /*
                                 * Reset KAP on non-zero models.
                                 */
                                updateKapState(false, false);
                                setKapMode(true, false);
                            }
                            timaSetLicenseStatusInternal(false);
                        } else if (!SystemProperties.get("security.knox_kap_mode", "NONE")
                                .equals("true")) {
                            timaSetLicenseStatusInternal(true);
                        }
                    } else {
                        mIsLicenseActive = false;
                        updateLicenseState(false);

                        // Inactive license after a build update: non-zero models get back the
                        // saved KAP state. The native status is cleared in every inactive case.
                        if (mIsBuildUpdate) {
                            /* Restore the stored kap state on non-zero models. */
                            boolean isKapOn = getKapState();
                            if (!isZeroModel()) {
                                setKapMode(isKapOn, false);
                            }

                        }
                        timaSetLicenseStatusInternal(false);
                    }

                    // Saving the current build value here means the next startup's
                    // handleBuildUpdate sees no change. mIsBuildUpdate itself stays as it is in
                    // memory.
                    if (!currentBuildFingerPrint.equals(savedBuildFingerPrint)) {
                        /* Save the current build fingerprint. */
                        SystemProperties.set(KAP_SAVED_BUILD_FINGERPRINT, currentBuildFingerPrint);
                    }
                    break;

                default:
                    break;
            }
            Binder.restoreCallingIdentity(token);
        } catch (Exception e) {
            Slog.d(TAG, "handleLicenseStatus exception: " + e.getMessage());
        }
    }

    /**
     * True while a license is active, or while a build update is pending and boot has not
     * completed. For example, after an update with no license the result is true only until
     * BOOT_COMPLETED is received.
     */
    public boolean isKapEnforced() {
        Slog.d(TAG, "isKapEnforced - mIsLicenseActive: " + mIsLicenseActive + ", iBootCompleted: "
                + iBootCompleted + ", mIsBuildUpdate: " + mIsBuildUpdate);
        if (mIsLicenseActive) {
            return true;
        } else if (mIsBuildUpdate && !iBootCompleted) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#keystoreInit()
     */
    public int keystoreInit() {
        synchronized (this) {
            // This and the other keystore* methods below return the failure value without any
            // native call.
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#keystoreInstallKey(int, byte)
     */
    public int keystoreInstallKey(int key_id, byte[] blob) {
        synchronized (this) {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#keystoreRetrieveKey(int)
     */
    public byte[] keystoreRetrieveKey(int key_id) {
        synchronized (this) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#keystoreShutdown()
     */
    public int keystoreShutdown() {
        synchronized (this) {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#launchTui(java.lang.String, byte, boolean, int)
     */
    public byte[] launchTui(String pkg_name, byte[] mimeType, boolean aid_run, int operationMode) {
        synchronized (this) {
            return null;
        }
    }

    /*
     * @see android.service.tima.ITimaService#launchTuiWithSecretId(java.lang.String, java.lang.String, byte, boolean,int)
     */
    public byte[] launchTuiWithSecretId(String pkg_name, String secret_id, byte[] mimeType, boolean aid_run,
            int operationMode) {
        synchronized (this) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#loadTlcServer()
     */
    public int loadTlcServer(String tlc_name) {
        // After the TIMA configuration and version gates, a server already registered under
        // tlc_name returns 0. Otherwise, with bLoadTlcServer false, the request is made by setting
        // persist.security.tlc.<lower-case name> to "1". "ESECOMM", for example, sets
        // persist.security.tlc.esecomm. Both paths return 0, and the gates return -1.
        synchronized (this) {

            Slog.d(TAG, "TIMA3: in loadTlcServer");
            boolean ret_tima_cfg = "1".equals(SystemProperties.get("ro.config.tima", "0"));

            if (!ret_tima_cfg) {
                return -1;
            }
            if (!getTimaVersion().equals("3.0")) {
                return -1;
            }

            boolean bLoadTlcServer = false;

            /*
             * Load TlcServer for K3
             */
            if (ServiceManager.getService(tlc_name) == null) {
                if (bLoadTlcServer) {
                    try {
                        Runtime.getRuntime().exec("/system/bin/tlc_server " + tlc_name);
                        Slog.d(TAG, "Start tlc_server for " + tlc_name + " done");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // Only the property is set; the method does not wait for the server to
                    // register.
                    SystemProperties.set("persist.security.tlc." + tlc_name.toLowerCase(), "1");
                    Slog.d(TAG, "Start tlc_server for " + tlc_name + " done : setprop");
                }
            } else {
                Slog.d(TAG, "TIMA3: tlc_server already loaded");
                return 0;
            }

            return 0;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#loadTui()
     */
    public int loadTui() {
        // TUI loading returns -1 here. The other TUI entry points below likewise return null or -1
        // without doing any work.
        synchronized (this) {
            return -1;
        }
    }

    /*
     * TIMA3 Register Client APIs start
     */

    /*
     * (non-Javadoc)
     * @see
     * android.service.tima.ITimaService#setISLCallback(android.service.tima.TimaISLCallback)
     */
    @Override
    public void setISLCallback(ITimaISLCallback clbk) {
        // The caller must be authorized by ServiceKeeper. A new callback replaces any earlier one,
        // and passing null stops violation reports.
        synchronized (this) {
            checkCallerPermissionFor(mContext, "setISLCallback");
            Slog.d(TAG, "TIMA: setISLCallback");
            timaISLClbk = clbk;
        }
    }

    /**
     * Acts only when the caller is the system UID; other callers are just logged. Enabling sets
     * security.knox_kap_mode and leaves "true" pending for notifyKapEnabled. Disabling leaves
     * "false" pending only while the driver still reports KAP on, otherwise "NONE". With
     * notifyKapState false the pending value is cleared and the table is untouched. With true,
     * updateKapState stores isEnabled directly, without reading the driver.
     */
    public void setKapMode(boolean isEnabled, boolean notifyKapState) {
        if (enforcePermission()) {
            try {
                Slog.d(TAG, "setKapMode - isEnabled: " + isEnabled + ", notifyKapState: "
                        + notifyKapState);
                final long token = Binder.clearCallingIdentity();
                if (isEnabled) {
                    SystemProperties.set("security.knox_kap_mode", "true");
                    SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "true");
                } else {
                    if (isKapOnInternal()) {
                        SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "false");
                    } else {
                        SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "NONE");
                    }
                    SystemProperties.set("security.knox_kap_mode", "false");
                }

                /* Prevent broadcast. */
                if (!notifyKapState) {
                    // Example: handleBuildUpdate's setKapMode(true, false) leaves
                    // security.knox_kap_mode at "true" and the pending status at "NONE", so no
                    // boot broadcast follows.
                    SystemProperties.set(KAP_KAP_MODE_PERSIST_STATUS, "NONE");
                }

                if (notifyKapState) {
                    updateKapState(isEnabled, notifyKapState);
                }

                Binder.restoreCallingIdentity(token);
            } catch (Exception e) {
                Slog.d(TAG, "setKapMode exception: " + e.getMessage());
            }
        } else {
            Slog.d(TAG, "No Permission : setKapMode");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiDecryptPinHash(java.lang.String, int)
     */
    @Override
    public byte[] tuiDecryptPinHash(String tui_layout, byte[] pintext) {
        // Always returns null without inspecting the arguments.
        synchronized (this) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiGetCerts()
     */
    @Override
    public byte[] tuiGetCerts() {
        // No certificates are produced; the result is always null.
        synchronized (this) {
            return null;
        }
    }

    public int[] tuiGetSecretDimension() {
        synchronized (this) {
            return null;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiInitSecret(byte, int, int, java.lang.String)
     */
    @Override
    public int tuiInitSecret(byte[] secret, int key_type, int flags, String secret_id) {
        // Secret initialization always reports -1.
        synchronized (this) {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiInitSecretFile(java.lang.String, int, int, java.lang.String)
     */
    @Override
    public int tuiInitSecretFile(String secret_file, int key_type, int flags, String secret_id) {
        synchronized (this) {
            return -1;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiInitSecretMemoryFile(android.os.ParcelFileDescriptor, int, int, int, java.lang.String)
     */
    @Override
    public int tuiInitSecretMemoryFile(ParcelFileDescriptor pfd, int total_length, int key_type, int flags,
            String secret_id) {
        synchronized (this) {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiRegAppImage(java.lang.String, byte)
     */
    @Override
    public int[] tuiRegAppImage(String secret_id, byte[] image) {
        // Image registration always returns null.
        synchronized (this) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#tuiRegAppImageFile(java.lang.String, java.lang.String)
     */
    @Override
    public int[] tuiRegAppImageFile(String packageName, String file_name) {
        synchronized (this) {

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#unloadTui()
     */
    public int unloadTui() {
        synchronized (this) {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.service.tima.ITimaService#verifyCertChain()
     */
    @Override
    public byte[] verifyCertChain(byte[] chain) {
        // No chain verification takes place; the result is always null.
        synchronized (this) {
            return null;}
    }

    /**
     * Runs on timaThread and handles only TIMA_EVENT_ID. The event text is read from the bundle
     * key "MSG=", and empty text, a missing bundle or a missing notification manager are ignored.
     */
    private class TimaServiceHandler extends Handler {
        TimaServiceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            Slog.d(TAG, "TimaServiceHandler.handleMessage what =" + msg.what);
            switch (msg.what) {
                case TIMA_EVENT_ID:
                    Bundle data = msg.getData();
                    if (mNotifMgr == null || data == null) {
                        Slog.w(TAG, "Notification or Bundle is not ready!");
                        return;
                    }
                    String event_msg = data.getString(TIMA_EVENT_MSG);
                    if (event_msg == null || event_msg.length() == 0) {
                        Slog.w(TAG, "Invalid TIMA message!");
                        return;
                    }
                    /*
                     * The phone is not ready to notify TIMA problems to the user
                     */
                    if (!iBootCompleted) {
                        Slog.w(TAG, "TimaServiceHandler(): iBootCompleted==false");
                        return;
                    }

                    // notify the user of a TIMA measurement failure.
                    try {
                        Notification notification = new Notification();
                        notification.when = 0;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        Intent notificationIntent = new Intent();
                        // The content intent is an empty immutable broadcast, so tapping the alert
                        // only dismisses it through FLAG_AUTO_CANCEL.
                        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                        notification.icon = android.R.drawable.ic_dialog_alert;
                        notification.extras.putCharSequence(Notification.EXTRA_TITLE, TIMA_ALERT_TITLE);
                        notification.extras.putCharSequence(Notification.EXTRA_TEXT, event_msg);
                        notification.contentIntent = contentIntent;
                        // The fixed id 7000 makes each new alert replace the previous one instead
                        // of stacking.
                        mNotifMgr.notify(TIMA_NOTIFICATION_ID, notification);
                    } catch (Exception e) {
                        Slog.e(TAG, "Exception in handleMessage");
                    }
                    break;
            }

        }
    }

    /**
     * Static, so it holds no reference to the service. For a package-added broadcast whose data
     * string is exactly "package:" plus the pin pad app's package name, it starts that app's
     * TuiService by explicit component; all other installs are ignored.
     */
    public static class TuiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String data = intent.getDataString();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if ("package:com.sec.enterprise.knox.TrustedPinPadApp".equals(data)) {
                    Slog.d(TAG, "TrustedPinPadApp is installed. Start the service to extract resources");
                    Intent nintent = new Intent();
                    nintent.setClassName("com.sec.enterprise.knox.TrustedPinPadApp",
                            "com.sec.enterprise.knox.TrustedPinPadApp.TuiService");
                    context.startService(nintent);
                }
            }
        }
    }
}
