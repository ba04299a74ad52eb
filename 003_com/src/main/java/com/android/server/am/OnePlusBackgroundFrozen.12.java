package com.android.server.am;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserHandle;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OnePlusBackgroundFrozen
        implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    /**
     * These properties are read once, when the class is initialized.
     */
    private static boolean sLogDetail = SystemProperties.getBoolean("persist.sys.opbf.debug_detail", false);
    private static boolean sOpenNativeService = SystemProperties.getBoolean("persist.sys.opbf.nativenable", false);
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    private static boolean sWiFiLockEnable = SystemProperties.getBoolean("persist.sys.opbf.wifilock_enable", true);
    private static boolean slimitScreenWifilockEvent =
            SystemProperties.getBoolean("persist.sys.opbf.limit_sc_wifilock", true);
    private static OnePlusBackgroundFrozen sInstance = null;
    private PackageManager mPackageManager = null;

    private static Handler sTimeoutHandler = null;

    private OPBFNativeService mNativeService = null;
    private boolean mScreenState = true;
    private Object mScreenStateLock = new Object();

    private HashMap<Integer, Integer> mPidToUidMap = new HashMap();
    private HashSet<Integer> mWIFILockRestrictSet = new HashSet<>();
    private HashSet<Integer> mLastImportantListUids = new HashSet<>();
    private HashSet<String> mWifiLockBlackList = new HashSet<>();

    private class TimeoutThreadHandler extends Handler{
        public TimeoutThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (final Message msg) {
            int uid = 0;

            switch (msg.what) {
                case 0:
                    // kill the process group only if the pid still belongs to the same uid
                    uid = getUidByPid(msg.arg2);
                    if (uid != msg.arg1) {
                        break;
                    }

                    android.os.Process.killProcessGroup(msg.arg1, msg.arg2);
                    break;

                case 9000:
                    killBlockProcess(msg.arg1, msg.arg2, "PUBLISH_SERVICE_TIMEOUT");
                    break;
                case 9100:
                    killBlockProcess(msg.arg1, msg.arg2, "INPUT_DEVICES_CHANGE_TIMEOUT");
                    break;
                case 9200:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPLAY_EVENT_TIMEOUT");
                    break;
                case 9250:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPLAY_EVENT_LOCAL_TIMEOUT");
                    break;
                case 9300:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPATCH_APP_VISIBILITY_TIMEOUT");
                    break;
                case 9400:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPATCH_RESIZED_TIMEOUT");
                    break;
                case 9500:
                    killBlockProcess(msg.arg1, msg.arg2, "BIND_SERVICE_LOCKED_TIMEOUT");
                    break;
                case 9600:
                    killBlockProcess(msg.arg1, msg.arg2, "ATTACH_APPLICATION_LOCKED_TIMEOUT");
                    break;
                case 9700:
                    killBlockProcess(msg.arg1, msg.arg2, "NOTIFY_CHANGE_TIMEOUT");
                    break;
                case 10000:
                    killBlockProcess(msg.arg1, msg.arg2, "UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT");
                    break;
            }
        }
    }

    /**
     * Updated system apps count as system too.
     */
    public static boolean isSystem(int flags) {
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Returns -1 when there is no package manager, when no info is found, or when the lookup
     * throws.
     */
    private int getPackageUidByName(String pkg) {
        if (mPackageManager != null) {
            try {
                ApplicationInfo aInfo = mPackageManager.getApplicationInfo(pkg, 0);
                if (aInfo == null) {
                    return -1;
                } else {
                    return aInfo.uid;
                }
            } catch (Exception e) {
                Slog.e("OPBF", "getPackageUidByName name:" + pkg
                        + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Prefers the cached package name. Otherwise it returns the first package of the uid that is
     * not a system package. It never returns null: when nothing matches it returns "". If any
     * lookup throws, it returns "" at once and does not try the remaining packages.
     */
    private String getPackageNameByUid(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null && !"".equals(cache.packageName)) {
            return cache.packageName;
        }

        if (mPackageManager != null) {
            String[] packageNames = mPackageManager.getPackagesForUid(uid);
            if (packageNames != null) {
                for (int i = 0; i < packageNames.length; i++) {
                    try {
                        ApplicationInfo aInfo = mPackageManager.getApplicationInfo(packageNames[i], 0);
                        if (aInfo != null && (aInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            return packageNames[i];
                        }
                    } catch (Exception e) {
                        Slog.e("OPBF", "getPackageNameByUid uid:" + uid
                                + " Exception:" + e.getMessage());
                        e.printStackTrace();
                        return "";
                    }
                }
            }
        }

        return "";
    }

    /**
     * Packs uid and what into one int that computeUid and computeWhat reverse. For ordinary uids,
     * what must be 0–99 so that it fits in the last two digits. For example, uid 10123 with what 7
     * gives 1012307. Uids above 90000000 instead lose what*100000 and keep their low five digits.
     * For example, 99900005 with what 3 gives 99600005.
     */
    private static int composeMsg(int uid, int what) {
        if (uid > 90000000)
            return uid - what * 100000;
        else
            return uid * 100 + what;
    }

    /**
     * Reverses composeMsg. A value strictly between 90000000 and 100000000 is taken as the
     * large-uid form. For example, 99600005 % 100000 = 5, and 5 + 99900000 = 99900005. Any other
     * value is divided by 100, so 1012307 gives 10123. This round trip only works for large uids
     * of the form 99900000 + n with n below 100000.
     */
    private int computeUid(int msg) {
        if ((msg > 90000000) && (msg < 100000000)) {
            return msg % 100000 + 99900000;
        } else {
            return msg / 100;
        }
    }

    /**
     * Reverses composeMsg. For the large-uid form, 99600005 / 100000 = 996, and 999 - 996 = 3.
     * Otherwise the last two digits are used, so 1012307 gives 7.
     */
    private int computeWhat(int msg) {
        if ((msg > 90000000) && (msg < 100000000)) {
            return 999 - msg / 100000;
        } else {
            return msg % 100;
        }
    }

    /**
     * Anything that is not a String, including null, yields "".
     */
    private String getReason(Object obj) {
        String reason = "";
        if (obj != null && obj instanceof String) {
            reason = (String)obj;
        }
        return reason;
    }

    private String addCauseId(String reason, int id) {
        return addCauseId(reason, null, id);
    }

    /**
     * For example, ("kill", null, 1234) gives "kill cause by uid/pid:1234". Adding "anr" as
     * reason2 appends " for anr".
     */
    private String addCauseId(String reason1, String reason2, int id) {
        String reason = "";
        if (reason2 == null || reason2.isEmpty()) {
            reason = reason1 + " cause by uid/pid:" + id;
        } else {
            reason = reason1 + " cause by uid/pid:" + id + " for " + reason2;
        }
        return reason;
    }

    /**
     * Only app and isolated uids are tracked. Every other uid reads as not frozen and not
     * imperceptible.
     */
    private static boolean isCareUid(final int uid) {
        return UserHandle.isApp(uid) || UserHandle.isIsolated(uid);
    }

    //====================================kill_process============================================
    private void updatePidToUidMap(int uid, int pid, boolean bOpt) {
        synchronized (mPidToUidMap) {
            if (bOpt) {
                mPidToUidMap.put(pid, uid);
            } else {
                mPidToUidMap.remove(pid);
            }
        }
    }

    /**
     * Returns -1 for a pid that is not in the map, so that pid never matches a real uid.
     */
    private int getUidByPid(int pid) {
        Integer uid = null;
        synchronized (mPidToUidMap) {
            uid = mPidToUidMap.get(pid);
        }
        return uid == null ? -1 : uid;
    }

    public static void checkTimeoutBegin(int errCode, int uid, int pid) {
        if (sInstance == null) return;
        switch (errCode) {
            case 9000:
            {
                sTimeoutHandler.obtainMessage(9000);
                break;
            }
            case 9100:
            {
                sTimeoutHandler.obtainMessage(9100);
                break;
            }
            case 9200:
            {
                sTimeoutHandler.obtainMessage(9200);
                break;
            }
            case 9250:
            {
                sTimeoutHandler.obtainMessage(9250);
                break;
            }
            case 9300:
            {
                sTimeoutHandler.obtainMessage(9300);
                break;
            }
            case 9400:
            {
                sTimeoutHandler.obtainMessage(9400);
                break;
            }
            case 9500:
            {
                sTimeoutHandler.obtainMessage(9500);
                break;
            }
            case 9600:
            {
                sTimeoutHandler.obtainMessage(9600);
                break;
            }
            case 9700:
            {
                sTimeoutHandler.obtainMessage(9700);
                break;
            }
            case 10000:
            {
                sTimeoutHandler.obtainMessage(10000);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Removes pending timeouts of the given code. Codes it does not recognize are ignored. When
     * there is no instance, nothing happens.
     */
    public static void checkTimeoutEnd(int errCode) {
        if (sInstance == null) return;
        switch (errCode) {
            case 9000:
            {
                sTimeoutHandler.removeMessages(9000);
                break;
            }
            case 9100:
            {
                sTimeoutHandler.removeMessages(9100);
                break;
            }
            case 9200:
            {
                sTimeoutHandler.removeMessages(9200);
                break;
            }
            case 9250:
            {
                sTimeoutHandler.removeMessages(9250);
                break;
            }
            case 9300:
            {
                sTimeoutHandler.removeMessages(9300);
                break;
            }
            case 9400:
            {
                sTimeoutHandler.removeMessages(9400);
                break;
            }
            case 9500:
            {
                sTimeoutHandler.removeMessages(9500);
                break;
            }
            case 9600:
            {
                sTimeoutHandler.removeMessages(9600);
                break;
            }
            case 9700:
            {
                sTimeoutHandler.removeMessages(9700);
                break;
            }
            case 9800:
            {
                sTimeoutHandler.removeMessages(9800);
                break;
            }
            case 9900:
            {
                sTimeoutHandler.removeMessages(9900);
                break;
            }
            case 10000:
            {
                sTimeoutHandler.removeMessages(10000);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fires after 10 seconds unless checkTimeoutEnd removes this what first. The handler reads the
     * uid from arg1 and the pid from arg2.
     */
    private void sendTimeOutMmgDelayed(Message msg, int uid, int pid) {
        msg.arg1 = uid;
        msg.arg2 = pid;
        sTimeoutHandler.sendMessageDelayed(msg, 10000L);
    }

    /**
     * Runs on the timeout handler thread and depends on sInstance already being set.
     */
    private static void killBlockProcess(int uid, int pid, String reason) {
        if (isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # " + reason + " uid:" + uid + " pid:" + pid);
            sInstance.dumpCache(uid, true);
        }

        // Check UID is change
        int getUid = sInstance.getUidByPid(pid);
        // Only uid 1001 skips this check. The delayed kill in case 0 still requires the map to
        // match.
        if (uid != 1001 && getUid != uid) {
            myLog(1, reason + " uid change, return, uid = " + uid + ", pid = " + pid + ", curUid = " + getUid);
            return;
        }

        myLog(1, reason + ", uid = " + uid + ", pid = " + pid + ", kill this process");

        // SIGQUIT first, then kill the process group later if the pid still belongs to the uid
        sendSignal(pid, 3);
        // Message 0 waits 3 seconds after the SIGQUIT before killing the group, and only if the
        // pid still maps to the same uid.
        sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(0, uid, pid), 3000L);
    }

    private static void sendSignal(int pid, int signal) {
        android.os.Process.sendSignal(pid, signal);
    }

    private boolean isUidInImportantList(int uid) {
        boolean contains;
        synchronized (mLastImportantListUids) {
            contains = mLastImportantListUids.contains(uid);
        }
        return contains;
    }

    /**
     * Matches on app id, so the same app under any user counts.
     */
    public static boolean isUidInDeviceIdleWhiteList(int uid) {
        if (sInstance == null) {
            return false;
        }
        boolean contains;
        synchronized (sInstance.mLastDeviceIdleWhiteListUids) {
            contains = sInstance.mLastDeviceIdleWhiteListUids.contains(UserHandle.getAppId(uid));
        }
        return contains;
    }

    /**
     * An app in the opt-app list is never reported as whitelisted, even when its package is
     * listed. Otherwise the package name is resolved from the app id and looked up.
     */
    public static boolean isUidInFrozenWhiteList(int uid) {
        if (sInstance == null) {
            return false;
        }
        synchronized (sInstance.mLastOptAppListUids) {
            if (sInstance.mLastOptAppListUids.contains(UserHandle.getAppId(uid))) {
                return false;
            }
        }
        String pkgName = sInstance.getPackageNameByUid(UserHandle.getAppId(uid));
        boolean contains;
        synchronized (sInstance.mLastFreezeWhiteList) {
            contains = sInstance.mLastFreezeWhiteList.contains(pkgName);
        }
        return contains;
    }

    /**
     * A package that does not resolve to a uid is reported as not whitelisted.
     */
    public static boolean isUidInFrozenWhiteList(String pkg) {
        if (sInstance == null) {
            return false;
        }
        int uid = sInstance.getPackageUidByName(pkg);
        if (uid == -1) {
            return false;
        }
        synchronized (sInstance.mLastOptAppListUids) {
            if (sInstance.mLastOptAppListUids.contains(UserHandle.getAppId(uid))) {
                return false;
            }
        }
        boolean contains;
        synchronized (sInstance.mLastFreezeWhiteList) {
            contains = sInstance.mLastFreezeWhiteList.contains(pkg);
        }
        return contains;
    }

    public static boolean getEnable() {
        return sEnable;
    }

    public static boolean isUidNotSensible(int uid) {
        if (sInstance == null) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        return cache.isUidNotSensibleExceptSpecificFactor();
    }

    public static boolean isUidNotSensibleExceptSpecificFactor(int uid, long... args) {
        if (sInstance == null) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        return cache.isUidNotSensibleExceptSpecificFactor(args);
    }

    /**
     * False whenever there is no instance, the feature is disabled, the uid is not tracked, or no
     * cache entry exists.
     */
    public static boolean isUidFrozen(int uid) {
        if (sInstance == null) {
            return false;
        }
        if (!sEnable) {
            return false;
        }
        if (isCareUid(uid)) {
            UidStateCache cache = sInstance.getSpecificUidCache(uid);
            if (cache != null) {
                return cache.getFreezeState();
            }
            return false;
        }
        return false;
    }

    public static boolean isUidImperceptible(int uid) {
        if (sInstance == null) {
            return false;
        }
        if (!sEnable) {
            return false;
        }
        if (isCareUid(uid)) {
            UidStateCache cache = sInstance.getSpecificUidCache(uid);
            if (cache != null) {
                return cache.getImperceptible();
            }
            return false;
        }
        return false;
    }

    /**
     * Only true once an instance exists and the log level is at least 2.
     */
    public static boolean isDebug() {
        if (sInstance == null) {
            return false;
        }
        return getLogLevel() >= 2;
    }

    private static int sMaxCumStopSerCount = 10;
    private static final String PROP_RES_STOP_SERVICE = "persist.sys.opbf.res_stop_service";
    private static boolean sResStopSer = SystemProperties.getBoolean(PROP_RES_STOP_SERVICE, true);
    private static SparseArray<ArrayList<String>> uidStopService = new SparseArray<>();
    private static HashMap<String, Integer> stopServiceCount = new HashMap<>();
    private HashSet<String> mResStopServiceBlackList = new HashSet<>();

    /**
     * Returns true only for a blacklisted component in a uid that is not in the foreground. Counts
     * are keyed by component name alone, so all uids share them. The first call for a uid with no
     * recorded list resets the count to 1 and returns false. After that, the 11th consecutive call
     * for that uid pushes the count to 11 and starts returning true.
     */
    public static boolean isResStopServiceForIdle(int uid, String pkg, String compName) {
        if (!sResStopSer) {
            return false;
        }
        if (sInstance == null) {
            return false;
        }
        if (!sInstance.mResStopServiceBlackList.contains(compName)) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        if (cache.isFg()) {
            return false;
        }
        synchronized (sInstance.mResStopServiceBlackList) {
            // The per-uid list is replaced with a copy rather than changed in place. Every read
            // and write of both maps happens under the mResStopServiceBlackList monitor.
            ArrayList<String> services = new ArrayList<>();
            if (uidStopService.get(uid) == null) {
                services.add(compName);
                uidStopService.put(uid, services);
                stopServiceCount.put(compName, 1);
            } else {
                if (!uidStopService.get(uid).contains(compName)) {
                    services.addAll(uidStopService.get(uid));
                    services.add(compName);
                    uidStopService.put(uid, services);
                }
                int count = 0;
                if (stopServiceCount.get(compName) != null) {
                    count = stopServiceCount.get(compName) + 1;
                } else {
                    count = 1;
                }
                stopServiceCount.put(compName, count);
                // restrict once the same service was stopped too often
                if (count > sMaxCumStopSerCount) {
                    myLog(1, "restrict StopServiceForIdle uid:" + uid + " pkg:" + pkg
                            + " compName:" + compName + " stopCount:" + count);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Drops the counts for every component this uid recorded. Because counts are keyed by name,
     * this also resets counts that other uids built up for the same component. This only applies
     * to app uids with a non-empty package name.
     */
    private void clearResStopServiceCacheForUid(int uid, String pkg) {
        if (!sResStopSer) {
            return;
        }
        if (UserHandle.isApp(uid) && pkg != null && !pkg.isEmpty()) {
            synchronized (mResStopServiceBlackList) {
                if (uidStopService.get(uid) == null) {
                    return;
                }
                ArrayList<String> services = new ArrayList<>();
                services.addAll(uidStopService.get(uid));
                for (String s : services) {
                    stopServiceCount.remove(s);
                }
                uidStopService.remove(uid);
            }
        }
    }

    /**
     * The state is stored under its own lock. Listeners are only notified when both Wi-Fi lock
     * properties are on.
     */
    private void setScreenState(boolean state) {
        synchronized (mScreenStateLock) {
            mScreenState = state;
        }
        if (sWiFiLockEnable && slimitScreenWifilockEvent) {
            sendMessageForScreenStateChange(state);
        }
    }

    private boolean getScreenState() {
        boolean state;
        synchronized (mScreenStateLock) {
            state = mScreenState;
        }
        return state;
    }

    /**
     * Lets every cached uid re-evaluate its Wi-Fi lock restriction for the new screen state.
     */
    private void updateWifiLockResState(boolean state) {
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "updateWifiLockResState allCache = null, return");
            return;
        }
        for (UidStateCache cache : allCache) {
            cache.ifNeedChangeWifiLockResState("screen", state);
        }
    }

    private boolean isInWifiLockBlackList(String pkg) {
        boolean contains;
        synchronized (mWifiLockBlackList) {
            contains = mWifiLockBlackList.contains(pkg);
        }
        return contains;
    }

    private boolean getCurWifiLockResState(int uid) {
        boolean contains;
        synchronized (mWIFILockRestrictSet) {
            contains = mWIFILockRestrictSet.contains(uid);
        }
        return contains;
    }

    /**
     * Both traceBegin and traceEnd depend on the same flag, so begin and end calls stay paired.
     */
    private void traceBegin(String tag) {
        if (sLogDetail) {
            Trace.traceBegin(8L, tag);
        }
    }

    private void traceEnd() {
        if (sLogDetail) {
            Trace.traceEnd(8L);
        }
    }

    protected OPBFNativeService getNativeService() {
        return mNativeService;
    }

    //====================================native================================================
    class OPBFNativeService {
        private static final String DESCRIPTOR = "op.hans.IHansComunication";
        private static final int HANS_BINDER_CODE_OFFSET = 1000;
        /**
         * Transaction codes are HANS_BINDER_CODE_OFFSET plus an index, so 1001 and 1003 here.
         */
        private static final int TRANSACTION_HANS_ADD_PACKET_MONITORED_UID = HANS_BINDER_CODE_OFFSET + 1; // 1001
        private static final int TRANSACTION_HANS_ADD_BINDER_TRANSACTION_UID = HANS_BINDER_CODE_OFFSET + 3; // 1003
        private IBinder mRemoteService = null;

        /**
         * The system property is only set when the native service option is on.
         */
        public OPBFNativeService() {
            if (sOpenNativeService) {
                SystemProperties.set("sys.hans.enable", "true");
            }
        }

        /**
         * Tries the non-blocking lookup up to six times. If none succeeds, it gives up with
         * mRemoteService still null. If registering for death notification fails, the reference is
         * dropped so that the next call reconnects.
         */
        private void connectService() {
            int i = 0;
            while (true) {
                i += 1;
                mRemoteService = ServiceManager.checkService(DESCRIPTOR);
                if (mRemoteService != null) {
                    break;
                }
                if (i > 5) {
                    OnePlusBackgroundFrozen.myLog(2, "connectHansService fail");
                    return;
                }
            }
            try {
                mRemoteService.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                mRemoteService = null;
                OnePlusBackgroundFrozen.myLog(2, "IComunication RemoteException!");
            }
        }

        /**
         * Clearing the reference makes the next ensureConnect look the service up again.
         */
        private IBinder.DeathRecipient mDeathRecipient =
                new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        mRemoteService = null;
                        OnePlusBackgroundFrozen.myLog(2, "IComunication deathRecipient!");
                    }
                };

        private boolean ensureConnect() {
            if (mRemoteService == null) {
                connectService();
            }

            if (mRemoteService == null) {
                return false;
            }
            return true;
        }

        /**
         * Returns -1 when the native service is off or cannot be reached. Returns 0 when the
         * transaction throws, and otherwise the int from the reply. Both parcels are always
         * recycled.
         */
        public int addBinderTransactionUid(int uid) {
            if (!sOpenNativeService) {
                return -1;
            }
            if (!ensureConnect()) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int result = 0;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(uid);
                mRemoteService.transact(TRANSACTION_HANS_ADD_BINDER_TRANSACTION_UID, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }

        /**
         * Follows the same contract as addBinderTransactionUid, using the packet-monitoring
         * transaction code.
         */
        public int addPacketMonitoredUid(int uid) {
            if (!sOpenNativeService) {
                return -1;
            }
            if (!ensureConnect()) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int result = 0;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(uid);
                mRemoteService.transact(TRANSACTION_HANS_ADD_PACKET_MONITORED_UID, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }
    }
}
