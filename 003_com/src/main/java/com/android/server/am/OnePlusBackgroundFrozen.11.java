package com.android.server.am;
import android.content.Context;
import android.content.pm.UserInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import com.android.server.OpAlarmAlignmentInjector;
import com.android.server.power.OpPowerManagerInjector;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Freezes and thaws background app uids through the cgroup freezer and keeps per-uid state caches.
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    /**
     * Both delays are 15000 ms, used for the delayed freeze check and the foreground switch
     * protection.
     */
    private static long sCheckDelayTime = 15000;
    private static long sForegroundSwitchProtectTime = 15000;
    /**
     * Both properties are read once when the class loads, so a later property change has no effect
     * on this instance.
     */
    private static boolean sOpenNativeService = SystemProperties.getBoolean("persist.sys.opbf.nativenable", false);
    private static boolean sWiFiLockEnable = SystemProperties.getBoolean("persist.sys.opbf.wifilock_enable", true);
    private static OnePlusBackgroundFrozen sInstance = null;
    private static Handler sGeneralHandler = null;
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private UserManager mUm = null;
    /**
     * Each collection is guarded by its own monitor rather than one shared lock.
     */
    private SparseArray<UidStateCache> mUidCache = new SparseArray();
    private SparseArray<Integer> mIsolatedUid = new SparseArray();
    private SparseArray<SystemUidStateCache> mSystemUidCache = new SparseArray();
    private HashSet<Integer> mAlarmAdjust = new HashSet();
    private HashSet<Integer> mPowerAdjust = new HashSet();
    private HashSet<Integer> mWIFILockRestrictSet = new HashSet();
    private HashSet<Integer> mThirdBindClients = new HashSet();
    private HashSet<Integer> mLastOptAppListUids = new HashSet();
    private HashSet<String> mLastFreezeWhiteList = new HashSet();

    /**
     * Writes FROZEN or THAWED to the uid's cgroup freezer file. Any failure is logged and
     * swallowed, so callers never learn that the write did not happen.
     */
    private void setCGroupState(int uid, String pkg, boolean tofreeze, String reason) {
        myLog(4, "setCGroupState uid:" + uid + " |tofreeze:" + tofreeze);
        FileOutputStream fileOutputStream = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("/sys/fs/cgroup/freezer/");
            sb.append(uid);
            sb.append("/freezer.state");
            String cgroupFreezerstate = sb.toString();
            File f = new File(cgroupFreezerstate);
            // The per-uid directory and state file are created on first use, so a uid can be
            // frozen without a group made beforehand.
            if (!f.exists()) {
                File pf = f.getParentFile();
                if (!pf.exists()) {
                    pf.mkdirs();
                }
                f.createNewFile();
            }
            fileOutputStream = new FileOutputStream(cgroupFreezerstate);
            if (tofreeze) {
                if (!sOpenNativeService) {
                    // Binder blocking is toggled here only when the native service is off. When it
                    // is on, this method only writes the freezer state.
                    Binder.setBlockUid(uid, true);
                }
                fileOutputStream.write("FROZEN".getBytes());
            } else {
                if (!sOpenNativeService) {
                    Binder.setBlockUid(uid, false);
                }
                fileOutputStream.write("THAWED".getBytes());
            }
            myLog(1, "setCGroupState():tofreeze=" + tofreeze + ", uid:" + uid + " pkg:" + pkg + " --->>> ok reason:" + reason);
        } catch (Exception e) {
            Slog.e("OPBF", "setCGroupState uid:" + uid + " tofreeze:" + tofreeze + " Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ec) {
                    Slog.e("OPBF", "setCGroupState Exception: --> toFreezeUid:" + ec.getMessage());
                    ec.printStackTrace();
                }
            }
        }
    }

    private void sendMessageForDelayFreeze(int uid, String reason) {
        // The message code is derived from uid and event. removeMessages relies on the same
        // derivation to reach one uid's pending message.
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 2), 0, 0, reason);
        sGeneralHandler.sendMessageDelayed(msgGeneral, sCheckDelayTime);
    }

    private void sendMessageForResume(int uid, String reason) {
        // The binder block is lifted at once, before the resume message is queued, so calls to the
        // uid are not held back while the handler catches up.
        if (!sOpenNativeService) {
            Binder.setBlockUid(uid, false);
        }
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 10), 0, 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForConnRemove(int providerUid, int clientUid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 9), providerUid, clientUid, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForPermRequestDec(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 8), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForImportantUidChange(HashSet<Integer> newSet) {
        // The set is copied so that later changes to the caller's set cannot reach the handler.
        HashSet<Integer> trans = new HashSet();
        trans.addAll(newSet);
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 7), 0, 0, trans);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForWhiteListChange() {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 6), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForOptAppListChange() {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 14), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForScreenStateChange(boolean screenOn) {
        // The screen state travels in arg2 as 1 for on and 0 for off.
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 22), 0, screenOn ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForUidGone(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 5), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForSwitchtoFg(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 18), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForHoldAudio(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 19), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForTrafficChange(int uid, boolean start) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 20), 0, start ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForTrafficHighChange(int uid, boolean start) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 21), 0, start ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForImperceptibleChange(int uid, boolean restrict, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 15), 0, restrict ? 1 : 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForBindServiceLocked(int callerPkg, int calleePkg, String reason) {
        // Both ints travel in arg1 and arg2, and the uid part of the code is 0.
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, 17), callerPkg, calleePkg, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForRestrictFgSer(int uid, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, 16), 0, 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void removeMessageForegroundSwitchProtect(int uid) {
        int what = composeMsg(uid, 13);
        sGeneralHandler.removeMessages(what);
    }

    private void sendMessageForegroundSwitchProtect(int uid) {
        int what = composeMsg(uid, 13);
        // Any pending protect message for the uid is dropped first, so at most one is queued and
        // the 15 s window restarts on each call.
        sGeneralHandler.removeMessages(what);
        Message msgGeneral = sGeneralHandler.obtainMessage(what, 0, 0, null);
        sGeneralHandler.sendMessageDelayed(msgGeneral, sForegroundSwitchProtectTime);
    }

    private HashSet<Integer> changeIntToHashSet(int[] elem) {
        HashSet<Integer> set = new HashSet<>();
        for (int i : elem) {
            set.add(Integer.valueOf(i));
        }
        return set;
    }

    /**
     * Diffs oldSet against newSet and applies adds and removes through handleUidChangeByEvent. It
     * does nothing when either set is null or the sets are equal.
     */
    private void computeUidChange(HashSet<Integer> oldSet, HashSet<Integer> newSet, int event) {
        myLog(4, "computeUidChange oldSet = " + oldSet + " newSet = " + newSet + " event:" + event);
        if (oldSet != null && newSet != null && !oldSet.equals(newSet)) {
            List<Integer> addPkgList = new ArrayList();
            List<Integer> removePkgList = new ArrayList();
            List<Integer> users = new ArrayList();
            try {
                // For events other than 1, a changed uid applies to its app id in every user
                if (event != 1) {
                    for (UserInfo u : this.mUm.getUsers()) {
                        users.add(Integer.valueOf(u.getUserHandle().getIdentifier()));
                    }
                }
                for (Integer intValue : newSet) {
                    int uid = intValue.intValue();
                    if (!oldSet.contains(Integer.valueOf(uid))) {
                        // Event 1 takes uids as they are. Other events rebuild the uid for every
                        // user as userId * 100000 + appId. For example, uid 10123 with users 0 and
                        // 10 gives 10123 and 1010123.
                        if (event == 1) {
                            addPkgList.add(Integer.valueOf(uid));
                        } else {
                            for (Integer intValue2 : users) {
                                addPkgList.add(Integer.valueOf((intValue2.intValue() * 100000) + UserHandle.getAppId(uid)));
                            }
                        }
                    }
                }
                for (Integer intValue3 : oldSet) {
                    int uid2 = intValue3.intValue();
                    if (!newSet.contains(Integer.valueOf(uid2))) {
                        if (event == 1) {
                            removePkgList.add(Integer.valueOf(uid2));
                        } else {
                            for (Integer intValue4 : users) {
                                removePkgList.add(Integer.valueOf((intValue4.intValue() * 100000) + UserHandle.getAppId(uid2)));
                            }
                        }
                    }
                }
                // Only uids that already have a cache are updated. No cache is created here.
                UidStateCache cache = null;
                for (Integer intValue5 : addPkgList) {
                    cache = getSpecificUidCache(intValue5.intValue());
                    if (cache != null) {
                        handleUidChangeByEvent(cache, true, event);
                    }
                }
                for (Integer intValue6 : removePkgList) {
                    cache = getSpecificUidCache(intValue6.intValue());
                    if (cache != null) {
                        handleUidChangeByEvent(cache, false, event);
                    }
                }
            } catch (Exception e) {
                Slog.e("OPBF", "computeUidChange oldSet:" + oldSet + " newSet:" + newSet + " event:" + event + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Event 1 sets importance, 2 sets the device idle whitelist, and 3 and 4 set the freeze
     * whitelist. Other events are ignored.
     */
    private void handleUidChangeByEvent(UidStateCache cache, boolean add, int event) {
        switch (event) {
            case 1:
                cache.setImportant(add);
                return;
            case 2:
                cache.setDeviceIdleWhiteList(add);
                return;
            case 3:
                synchronized (this.mLastOptAppListUids) {
                    // A uid in mLastOptAppListUids can lose the freeze whitelist but is never
                    // granted it by event 3.
                    if (this.mLastOptAppListUids.contains(Integer.valueOf(cache.uid))) {
                        myLog(4, "Ignore to update the freeze whitelist: " + cache.uid);
                        if (!add) {
                            cache.setFreezeWhiteList(false);
                        }
                    } else {
                        cache.setFreezeWhiteList(add);
                    }
                }
                return;
            case 4:
                // Event 4 inverts the flag. Being added clears the whitelist, and being removed
                // restores it only if the package is in mLastFreezeWhiteList.
                if (add) {
                    cache.setFreezeWhiteList(false);
                    return;
                }
                String pkgName = sInstance.getPackageNameByUid(cache.uid);
                if (sInstance.mLastFreezeWhiteList.contains(pkgName)) {
                    cache.setFreezeWhiteList(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * mAlarmAdjust records the current block state so the alarm injector is called only on a real
     * change. That call is made outside the lock.
     */
    private void setBlockAlarmUid(int uid, boolean block) {
        boolean isNeedOperate = false;
        synchronized (this.mAlarmAdjust) {
            if (block) {
                if (!this.mAlarmAdjust.contains(Integer.valueOf(uid))) {
                    this.mAlarmAdjust.add(Integer.valueOf(uid));
                    isNeedOperate = true;
                }
            } else if (this.mAlarmAdjust.contains(Integer.valueOf(uid))) {
                this.mAlarmAdjust.remove(Integer.valueOf(uid));
                isNeedOperate = true;
            }
        }
        if (isNeedOperate) {
            String packageName = getPackageNameByUid(uid);
            // With an empty package name the injector is skipped, but the set has already been
            // updated.
            if (!"".equals(packageName)) {
                OpAlarmAlignmentInjector.setBlockAlarmUid(packageName, block, 1);
            }
        }
    }

    /**
     * Drops the uid as a third-party bind client, then detaches it from every server it was bound
     * to that still has a cache.
     */
    private void updateThirdBindedUid(UidStateCache cache) {
        synchronized (this.mThirdBindClients) {
            this.mThirdBindClients.remove(Integer.valueOf(cache.uid));
        }
        UidStateCache c = null;
        HashSet<Integer> servers = cache.getThirdBindedServers();
        for (Integer intValue : servers) {
            c = getSpecificUidCache(intValue.intValue());
            if (c != null) {
                c.removeThirdBindedClientUid(cache.uid);
            }
        }
    }

    private void dumpAllFrozenHistory() {
        myLog(1, "# FrozenHistory # dump begin--------------------");
        HashSet<UidStateCache> allCache = getAllUidCache();
        int x = 0;
        for (UidStateCache c : allCache) {
            if (c.frozenHistory != null) {
                myLog(1, "FrozenHistory x:" + x);
                c.frozenHistory.dump();
                x++;
            }
        }
        myLog(1, "# FrozenHistory # dump end--------------------");
    }

    private int isPkgHoldNotification(String pkg, int uid, boolean isCareFg, boolean isPosted) {
        int ret = AppRecordManager.isPkgHoldNotification(pkg, uid, isCareFg, isPosted);
        myLog(4, "isPkgHoldNotification pkg:" + pkg + " uid:" + uid + " isCareFg:" + isCareFg + " isPosted:" + isPosted + " ret:" + ret);
        return ret;
    }

    private Method wifiManagerMethod = null;
    private static final int UID_DEFAULT = 0;
    private static final int DUALAPP_MSG_MIN = 90000000;
    private static final int DUALAPP_MSG_MAX = 100000000;
    private static final int TRANSACT_2APP_TIMEOUT = 10000;
    public static final int KILL_PROCESS = 0;
    public static final int PUBLISH_SERVICE_TIMEOUT = 9000;
    public static final int INPUT_DEVICES_CHANGE_TIMEOUT = 9100;
    public static final int DISPLAY_EVENT_TIMEOUT = 9200;
    public static final int DISPLAY_EVENT_LOCAL_TIMEOUT = 9250;
    public static final int DISPATCH_APP_VISIBILITY_TIMEOUT = 9300;
    public static final int DISPATCH_RESIZED_TIMEOUT = 9400;
    public static final int BIND_SERVICE_LOCKED_TIMEOUT = 9500;
    public static final int ATTACH_APPLICATION_LOCKED_TIMEOUT = 9600;
    public static final int NOTIFY_CHANGE_TIMEOUT = 9700;
    public static final int GET_CONFIGFORSUBID_TIMEOUT = 9800;
    public static final int GET_GETVTDATAUSAGE_TIMEOUT = 9900;
    public static final int UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT = 10000;

    // setHighPerfRestrict is not part of the public WifiManager API, so it is looked up by reflection
    private void getWifiMethod() {
        try {
            Class<?> cls = Class.forName("android.net.wifi.WifiManager");
            this.wifiManagerMethod = cls.getMethod("setHighPerfRestrict", new Class[]{Integer.TYPE, Boolean.TYPE});
        } catch (Exception e) {
            Slog.e("OPBF", "exception happened: " + e.toString());
        }
    }

    /**
     * The WifiManager and the reflected method are fetched lazily. If either is missing, the call
     * is logged and skipped.
     */
    private void setHighPerfRestrict(int uid, boolean block) {
        if (this.mWifiManager == null) {
            this.mWifiManager = (WifiManager) this.mContext.getSystemService("wifi");
        }
        if (this.wifiManagerMethod == null) {
            getWifiMethod();
        }
        if (this.wifiManagerMethod == null || this.mWifiManager == null) {
            Slog.e("OPBF", "exception for wifiManagerMethod:" + this.wifiManagerMethod + " mWifiManager:" + this.mWifiManager);
            return;
        }
        try {
            this.wifiManagerMethod.invoke(this.mWifiManager, new Object[]{Integer.valueOf(uid), Boolean.valueOf(block)});
        } catch (Exception e) {
            Slog.e("OPBF", "exception happened: " + e.toString());
        }
    }

    private void setBlockWIFILockUid(int uid, boolean block, String reason) {
        // When disabled by property, neither the set nor the Wi-Fi restriction changes.
        if (!sWiFiLockEnable) {
            return;
        }
        boolean change = false;
        synchronized (this.mWIFILockRestrictSet) {
            if (block) {
                if (!this.mWIFILockRestrictSet.contains(Integer.valueOf(uid))) {
                    this.mWIFILockRestrictSet.add(Integer.valueOf(uid));
                    change = true;
                }
            } else if (this.mWIFILockRestrictSet.contains(Integer.valueOf(uid))) {
                this.mWIFILockRestrictSet.remove(Integer.valueOf(uid));
                change = true;
            }
        }
        if (change) {
            myLog(4, "setBlockWIFILockUid uid:" + uid + " block:" + block + " reason:" + reason);
            setHighPerfRestrict(uid, block);
        }
    }

    /**
     * Same change-only pattern as the alarm block. Errors from the power injector are logged, not
     * thrown.
     */
    private void setBlockWakeLockUid(int uid, boolean block) {
        boolean isNeedOperate = false;
        synchronized (this.mPowerAdjust) {
            if (block) {
                if (!this.mPowerAdjust.contains(Integer.valueOf(uid))) {
                    this.mPowerAdjust.add(Integer.valueOf(uid));
                    isNeedOperate = true;
                }
            } else if (this.mPowerAdjust.contains(Integer.valueOf(uid))) {
                this.mPowerAdjust.remove(Integer.valueOf(uid));
                isNeedOperate = true;
            }
        }
        if (isNeedOperate) {
            try {
                OpPowerManagerInjector.updateBlockedUids(uid, block);
            } catch (Exception e) {
                Slog.e("OPBF", "setBlockWakeLockUid uid:" + uid + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private SystemUidStateCache getSpecificSystemUidCache(int uid) {
        SystemUidStateCache ret = null;
        synchronized (this.mSystemUidCache) {
            ret = (SystemUidStateCache) this.mSystemUidCache.get(uid);
        }
        return ret;
    }

    /**
     * Returns null for uids that isCareUid rejects. The lock is released between the lookup and
     * the insert.
     */
    private UidStateCache createOrGetSpecificUidCache(int uid, String from) {
        UidStateCache ret = null;
        synchronized (this.mUidCache) {
            ret = (UidStateCache) this.mUidCache.get(uid);
        }
        if (ret == null && isCareUid(uid)) {
            ret = new UidStateCache(uid);
            synchronized (this.mUidCache) {
                this.mUidCache.put(uid, ret);
            }
            myLog(2, "createOrGetSpecificUidCache new uid:" + uid + " from:" + from);
        }
        return ret;
    }

    private void isolateProcessStart(int isolatedUid, int boundUid) {
        synchronized (this.mIsolatedUid) {
            myLog(2, "isolateProcessStart uid:" + isolatedUid + " boundUid:" + boundUid);
            this.mIsolatedUid.put(isolatedUid, Integer.valueOf(boundUid));
        }
    }

    private UidStateCache getSpecificUidCache(int uid) {
        UidStateCache ret = null;
        synchronized (this.mUidCache) {
            ret = (UidStateCache) this.mUidCache.get(uid);
        }
        if (ret == null) {
            myLog(4, "getSpecificUidCache ret is null, uid:" + uid);
        }
        return ret;
    }

    /**
     * Unlinks an isolated uid from its bound uid, notifies state and bind clients, and detaches
     * bindings. The map entry is removed only after these steps.
     */
    private void removeSpecificUidCache(int uid) {
        myLog(2, "removeSpecificUidCache uid:" + uid);
        UidStateCache cache = null;
        cache = getSpecificUidCache(uid);
        if (cache != null) {
            UidStateCache boundCache;
            if (UserHandle.isIsolated(uid)) {
                synchronized (this.mIsolatedUid) {
                    this.mIsolatedUid.remove(uid);
                }
                boundCache = getSpecificUidCache(cache.getBoundUid());
                if (boundCache != null) {
                    boundCache.removeIsolatedUid(uid);
                }
            }
            cache.notifyStateChange("uid died", -2);
            cache.notifyBindClientsStateChange(Boolean.valueOf(true), "uid died");
            updateThirdBindedUid(cache);
            clearResStopServiceCacheForUid(uid, cache.packageName);
        }
        // Wi-Fi lock, alarm and wake lock restrictions are released even when no cache exists for
        // the uid.
        setBlockWIFILockUid(uid, false, "uid removed");
        setBlockAlarmUid(uid, false);
        setBlockWakeLockUid(uid, false);
        synchronized (this.mUidCache) {
            this.mUidCache.remove(uid);
        }
    }

    private boolean isUidCacheExist(int uid) {
        synchronized (this.mUidCache) {
            int index = this.mUidCache.indexOfKey(uid);
            if (index >= 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a copy taken under the lock, so callers iterate without holding it.
     */
    private HashSet<UidStateCache> getAllUidCache() {
        HashSet<UidStateCache> ret = new HashSet();
        synchronized (this.mUidCache) {
            UidStateCache t = null;
            for (int i = 0; i < this.mUidCache.size(); i++) {
                int key = this.mUidCache.keyAt(i);
                t = (UidStateCache) this.mUidCache.get(key);
                if (t != null) {
                    ret.add(t);
                }
            }
        }
        return ret;
    }
}
