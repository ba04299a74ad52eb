package com.android.server.am;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;
import android.util.Xml;

import com.android.server.OnePlusUtil;
import com.android.server.OpSmartPowerControl;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Freezes and thaws background apps per uid, and listens for touch-window and front-package
 * changes. Almost all work is posted to sGeneralHandler so that cache and lock-blocking updates
 * run on one thread.
 */
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener, OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    /**
     * Stays 1 until loadVersion runs. After that it holds the version read from cfg.xml, which is
     * 0 when the file has no version item.
     */
    private static int sCfgVersion = 1;
    private static Handler sGeneralHandler = null;
    /**
     * Read once when the class loads, defaulting to false. handleEnable and handleDisable keep
     * this field and the persisted property in step.
     */
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    private HashSet<String> mLastFreezeWhiteList = new HashSet<>();
    private HashSet<Integer> mLastOptAppListUids = new HashSet<>();
    private SettingsObserver mSettingsObserver;
    private Context mContext = null;
    private OpSmartPowerControl mOpSmartPowerControl = null;
    private ConfigObserver mOPBFObserver = null;
    private ContentResolver mResolver = null;

    /**
     * Each msg.what packs a uid and a message kind. Senders must build it with composeMsg(uid,
     * kind), or the per-uid removeMessages and hasMessages checks below will not match.
     */
    private class GeneralThreadHandler extends Handler {
        public GeneralThreadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only the kind chooses the branch. The uid decoded from msg.what is ignored by the kinds
         * that carry their uids in arg1 and arg2 (9 and 17).
         */
        @Override
        public void handleMessage(Message msg) {
            int uid = OnePlusBackgroundFrozen.this.computeUid(msg.what);
            int what = OnePlusBackgroundFrozen.this.computeWhat(msg.what);
            String reason = OnePlusBackgroundFrozen.this.getReason(msg.obj);
            switch (what) {
                case 1:
                    // Local files load first, then the grabbed config is applied over them. The
                    // content observer and config observer are registered last, so their callbacks
                    // only ever see state that is already loaded.
                    OnePlusBackgroundFrozen.this.loadConfigFromLocal();
                    ConfigGrabber configGrabber = new ConfigGrabber(OnePlusBackgroundFrozen.this.mContext, "ProcessFreezer");
                    String jsonString = configGrabber.grabConfig();
                    OnePlusBackgroundFrozen.this.resolveConfigFromJSON(jsonString);
                    OnePlusBackgroundFrozen.this.handlePowerSaveWhitelistChange();
                    OnePlusBackgroundFrozen.this.updateEnable();
                    OnePlusBackgroundFrozen.this.mResolver.registerContentObserver(Settings.Secure.getUriFor("oneplus_opbf_switch"), false, OnePlusBackgroundFrozen.this.mSettingsObserver);
                    OnePlusBackgroundFrozen.this.mOPBFObserver.register();
                    return;
                case 2:
                    if (!OnePlusBackgroundFrozen.sEnable) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end, uid:" + uid + " |sEnable:false , return");
                        return;
                    }
                    if (!OnePlusBackgroundFrozen.this.isUidCacheExist(uid)) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end, uid:" + uid + " is not exist, return");
                        // Clears any duplicate delay-freeze messages for a uid that no longer has
                        // a cache, so they do not each log and return again.
                        OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, 2));
                        return;
                    }
                    UidStateCache cache = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache != null) {
                        // Wake locks, alarms and Wi-Fi locks are blocked on every delay-freeze
                        // message, even a superseded one. Only the last queued message for the uid
                        // does the actual freeze.
                        OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, true);
                        OnePlusBackgroundFrozen.this.setBlockAlarmUid(uid, true);
                        OnePlusBackgroundFrozen.this.setBlockWIFILockUid(uid, true, "uid to freeze");
                        if (OnePlusBackgroundFrozen.sGeneralHandler.hasMessages(OnePlusBackgroundFrozen.composeMsg(uid, 2))) {
                            OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end uid:" + uid + " there is also the same uid message behind, return");
                            return;
                        } else {
                            OnePlusBackgroundFrozen.this.traceBegin("handleDelayFreeze");
                            OnePlusBackgroundFrozen.this.handleDelayFreeze(cache, reason);
                            OnePlusBackgroundFrozen.this.traceEnd();
                            return;
                        }
                    }
                    return;
                case 3:
                    OnePlusBackgroundFrozen.this.handleDisable();
                    return;
                case 4:
                    OnePlusBackgroundFrozen.this.handleEnable();
                    return;
                case 5:
                    OnePlusBackgroundFrozen.this.handleUidGone(uid);
                    return;
                case 6:
                    OnePlusBackgroundFrozen.this.handlePowerSaveWhitelistChange();
                    return;
                case 7:
                    try {
                        HashSet<Integer> newSet = new HashSet<>();
                        // A missing obj, or one that is not a HashSet, is handled as an empty
                        // important-uid set. The catch keeps a bad payload from killing the shared
                        // handler thread.
                        if (msg.obj != null && (msg.obj instanceof HashSet)) {
                            newSet = (HashSet) msg.obj;
                        }
                        OnePlusBackgroundFrozen.this.handleImportantUidChange(newSet);
                        return;
                    } catch (Exception e) {
                        Slog.e("OPBF", "MSG_GT_IMPORTANT_CHANGE e:" + e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                case 8:
                    OnePlusBackgroundFrozen.this.handlePermRequestDec(uid);
                    return;
                case 9:
                    // For this kind the uids come from arg1 (provider) and arg2 (client), not from
                    // msg.what.
                    int providerUid = msg.arg1;
                    int clientUid = msg.arg2;
                    OnePlusBackgroundFrozen.this.handleClientConnectionRemove(providerUid, clientUid);
                    return;
                case 10:
                    // Drops any queued resume requests for the same uid, so several queued
                    // requests collapse into this one run.
                    OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, 10));
                    OnePlusBackgroundFrozen.this.handleResumeRelateProcess(uid, reason);
                    return;
                case 11:
                    OnePlusBackgroundFrozen.this.removeSpecificUidCache(uid);
                    return;
                case 12:
                    int pid = msg.arg1;
                    // Retry is on only when obj is Boolean.TRUE. handleStartProcess always sends
                    // true.
                    boolean retry = false;
                    if (msg.obj != null && (msg.obj instanceof Boolean)) {
                        retry = ((Boolean) msg.obj).booleanValue();
                    }
                    OnePlusBackgroundFrozen.this.traceBegin("writePidToTasksFile");
                    OnePlusBackgroundFrozen.this.writePidToTasksFile(uid, pid, retry);
                    OnePlusBackgroundFrozen.this.traceEnd();
                    return;
                case 13:
                    if (!OnePlusBackgroundFrozen.this.isUidCacheExist(uid)) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_FOREGROUND_SWITCH_PROTECT end, uid:" + uid + " is not exist, return");
                        OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, 13));
                        return;
                    }
                    UidStateCache cache2 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache2 != null) {
                        // The duplicate check and the protect removal are done together under the
                        // cache lock. Only the last queued message for the uid clears the
                        // protection.
                        synchronized (cache2) {
                            if (OnePlusBackgroundFrozen.sGeneralHandler.hasMessages(OnePlusBackgroundFrozen.composeMsg(uid, 13))) {
                                OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_FOREGROUND_SWITCH_PROTECT end uid:" + uid + " there is also the same uid message behind, return");
                                return;
                            } else {
                                OnePlusBackgroundFrozen.myLog(4, "event removeForegroundSwitchProtect uid:" + uid);
                                cache2.removeForegroundSwitchProtect();
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                case 14:
                    try {
                        OnePlusBackgroundFrozen.this.handleOptAppListUidChange();
                        return;
                    } catch (Exception e2) {
                        Slog.e("OPBF", "MSG_GT_OPT_APPLIST_CHANGE e:" + e2.getMessage());
                        e2.printStackTrace();
                        return;
                    }
                case 15:
                    // arg2 == 1 means restrict. A 0 only reaches this branch and does nothing,
                    // because lifting these restrictions is not done here.
                    boolean restrict = msg.arg2 == 1;
                    UidStateCache cache3 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache3 != null && restrict) {
                        OnePlusBackgroundFrozen.this.setUidStandbyLevel(uid, cache3.packageName, true);
                    }
                    if (restrict) {
                        OnePlusBackgroundFrozen.this.setBlockWIFILockUid(uid, true, "IMPERCEPTIBLE_CHANGE change to:" + restrict + ", cause by:" + reason);
                        return;
                    }
                    return;
                case 16:
                    UidStateCache cache4 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    // The uid is freezable again only when a foreground service needs the check
                    // and isPkgHoldNotification returns 0 for its package.
                    if (cache4 != null && cache4.toCheckRestrictFgSer() && OnePlusBackgroundFrozen.this.isPkgHoldNotification(cache4.packageName, uid, false, true) == 0) {
                        OnePlusBackgroundFrozen.myLog(2, "do freeze for uid is not shown fg notification, uid:" + uid + " pkg:" + cache4.packageName);
                        synchronized (cache4) {
                            // Both flags are cleared under the cache lock before check() runs
                            // outside it, so check sees the uid as no longer important.
                            cache4.uidStateImportant = false;
                            cache4.totalStateMap1 = 0L;
                        }
                        cache4.check(reason);
                        return;
                    }
                    return;
                case 17:
                    // arg1 is the client and arg2 the server. Each side is recorded on its own, so
                    // a missing cache on one side still updates the other.
                    UidStateCache cache5 = OnePlusBackgroundFrozen.this.getSpecificUidCache(msg.arg1);
                    if (cache5 != null) {
                        cache5.addThirdBindedServerUid(msg.arg2);
                    }
                    UidStateCache cache6 = OnePlusBackgroundFrozen.this.getSpecificUidCache(msg.arg2);
                    if (cache6 != null) {
                        cache6.addThirdBindedClientUid(msg.arg1);
                        return;
                    }
                    return;
                case 18:
                    // Only alarms and wake locks are unblocked here. Wi-Fi lock state goes through
                    // ifNeedChangeWifiLockResState, keyed by the reason string.
                    OnePlusBackgroundFrozen.this.setBlockAlarmUid(uid, false);
                    OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, false);
                    UidStateCache cache7 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache7 != null) {
                        cache7.ifNeedChangeWifiLockResState("FOREGROUND_SWITCH_PROTECT", true);
                        return;
                    }
                    return;
                case 19:
                    OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, false);
                    UidStateCache cache8 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache8 != null) {
                        cache8.ifNeedChangeWifiLockResState("AUDIO", true);
                        return;
                    }
                    return;
                case 20:
                    boolean start = msg.arg2 == 1;
                    UidStateCache cache9 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache9 != null) {
                        cache9.ifNeedChangeWifiLockResState("DOWNLOAD", start);
                        return;
                    }
                    return;
                case 21:
                    boolean startHigh = msg.arg2 == 1;
                    UidStateCache cache10 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache10 != null) {
                        cache10.ifNeedChangeWifiLockResState("TRAFFIC_HIGH", startHigh);
                        return;
                    }
                    return;
                case 22:
                    boolean screenOn = msg.arg2 == 1;
                    OnePlusBackgroundFrozen.this.updateWifiLockResState(screenOn);
                    return;
                default:
                    return;
            }
        }
    }

    private void loadConfigFromLocal() {
        // Uids are collected into a local set so that computeUidChange runs after the whitelist
        // lock is released.
        HashSet<Integer> tempUidSet = new HashSet<>();
        synchronized (this.mLastFreezeWhiteList) {
            this.mLastFreezeWhiteList.clear();
            for (String pkgName : loadStateLocked("/data/system/data_bpm/pkg.xml")) {
                this.mLastFreezeWhiteList.add(pkgName);
                int uid = getPackageUidByName(pkgName);
                // A -1 uid is skipped. Its package name still stays in mLastFreezeWhiteList.
                if (uid != -1) {
                    tempUidSet.add(Integer.valueOf(uid));
                }
            }
        }
        HashSet<Integer> emptySet = new HashSet<>();
        // Starting from an empty old set means every whitelisted uid is reported as newly added.
        computeUidChange(emptySet, tempUidSet, 3);
        myLog(1, "handleLoadConfigFromLocal: mLastFreezeWhiteList:" + this.mLastFreezeWhiteList);
        loadVersion();
        synchronized (this.mLastOptAppListUids) {
            // Without mOpSmartPowerControl the previous mLastOptAppListUids contents are kept, not
            // cleared.
            if (this.mOpSmartPowerControl != null) {
                int[] optApplist = this.mOpSmartPowerControl.getOptAppIds();
                this.mLastOptAppListUids.clear();
                for (int appUid : optApplist) {
                    this.mLastOptAppListUids.add(Integer.valueOf(appUid));
                }
                myLog(1, "loadConfigFromLocal: mLastOptAppListUids" + Arrays.toString(optApplist));
            }
        }
    }

    void loadVersion() {
        HashMap<String, String> dataCfgMap = loadXml("/data/system/data_bpm/cfg.xml");
        int dv = 0;
        // loadXml returns null for a missing file and for one that fails to parse. In both cases
        // cfg.xml is rewritten with forceSwitch on and version 1, and the version becomes 1.
        if (dataCfgMap == null) {
            dv = 1;
            HashMap<String, String> temp = new HashMap<>();
            temp.put("forceSwitch", "on");
            temp.put("version", "1");
            saveXml("/data/system/data_bpm/cfg.xml", temp);
        } else {
            String dataVersion = dataCfgMap.get("version");
            // A file that parses but has no version item gives version 0, not the default 1.
            if (dataVersion != null) {
                dv = Integer.valueOf(dataVersion).intValue();
            }
        }
        sCfgVersion = dv;
        myLog(1, "loadVersion sCfgVersion = " + sCfgVersion);
    }

    /**
     * Returns a name-to-text map of every item element that has a name attribute, anywhere in the
     * document. It returns null when the file is missing or parsing stops before the end of the
     * document, so partial results are never returned. A repeated name keeps the last value.
     */
    public static HashMap<String, String> loadXml(String path) {
        myLog(1, "loadXml:path=" + path);
        File file = new File(path);
        if (!file.exists()) {
            myLog(1, "loadXml:path=" + path + " file don't exist!");
            return null;
        }
        boolean success = false;
        HashMap<String, String> ret = new HashMap<>();
        FileInputStream stream = null;
        try {
            try {
                stream = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, null);
                while (true) {
                    int type = parser.next();
                    // 2 is XmlPullParser.START_TAG and 1 is END_DOCUMENT. Reaching END_DOCUMENT is
                    // the only way success becomes true.
                    if (type == 2) {
                        String tag = parser.getName();
                        if ("item".equals(tag)) {
                            String name = parser.getAttributeValue(null, "name");
                            if (name != null) {
                                String value = parser.nextText();
                                ret.put(name, value);
                            }
                        }
                    }
                    if (type == 1) {
                        success = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Slog.e("OPBF", "loadXml:path=" + path + "  --> failed parsing " + e.getMessage());
                e.printStackTrace();
            }
            myLog(3, "loadXml:path:path=" + path + " data size=" + ret.size());
            if (success) {
                return ret;
            }
            myLog(3, "loadXml:path:path= " + path + " file failed parsing!");
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Writes the same item name="..." format that loadXml reads, wrapped in a cfg root, so saved
     * maps round-trip. Item order follows HashMap iteration. Returns false for a null map or an
     * IOException.
     */
    private static boolean saveXml(String path, HashMap<String, String> confMap) {
        myLog(1, "saveXml:path=" + path);
        if (confMap == null) {
            return false;
        }
        String endLine = System.getProperty("line.separator");
        FileOutputStream stream = null;
        File f = null;
        try {
            try {
                f = new File(path);
                // Parent directories are created only when both the file and its parent are
                // missing. FileOutputStream then creates or truncates the file.
                if (!f.exists() && !f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                stream = new FileOutputStream(f);
                XmlSerializer out = Xml.newSerializer();
                out.setOutput(stream, "utf-8");
                out.startDocument(null, true);
                out.text(endLine);
                out.startTag(null, "cfg");
                out.text(endLine);
                for (Map.Entry<String, String> ss : confMap.entrySet()) {
                    out.startTag(null, "item");
                    out.attribute(null, "name", ss.getKey());
                    out.text(ss.getValue());
                    out.endTag(null, "item");
                    out.text(endLine);
                }
                out.endTag(null, "cfg");
                out.text(endLine);
                out.endDocument();
                return true;
            } catch (IOException e) {
                Slog.e("OPBF", "Failed to write state: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Writes one p element per package, with the name in the att attribute and no root element.
     * Null entries are skipped.
     */
    private static boolean saveConfigXml(HashSet<String> config, String patch) {
        FileOutputStream stream = null;
        String endLine = System.getProperty("line.separator");
        try {
            try {
                stream = new FileOutputStream(new File(patch));
                XmlSerializer out = Xml.newSerializer();
                out.setOutput(stream, "utf-8");
                out.startDocument(null, true);
                out.text(endLine);
                for (String pkg : config) {
                    myLog(3, "saveConfigXml saved pkg is " + pkg);
                    if (pkg != null) {
                        out.startTag(null, "p");
                        out.attribute(null, "att", pkg);
                        out.endTag(null, "p");
                        out.text(endLine);
                    }
                }
                out.text(endLine);
                out.endDocument();
            } catch (IOException e) {
                Slog.e("OPBF", "Failed to write state: " + patch + " " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    private void handleEnable() {
        myLog(2, "handleEnable");
        sEnable = true;
        // The property is persisted before the cache check, so the enabled state survives a
        // restart even when no uid cache exists yet.
        SystemProperties.set("persist.sys.opbf.enable", "true");
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "handleEnable allCache = null, return");
            return;
        }
        // Re-evaluates every cached uid, because uids that qualified while disabled were never
        // frozen.
        for (UidStateCache c : allCache) {
            c.check("function enable");
        }
    }

    private void handleDisable() {
        myLog(2, "handleDisable");
        sEnable = false;
        SystemProperties.set("persist.sys.opbf.enable", "false");
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "handleDisable allCache = null, return");
            return;
        }
        for (UidStateCache c : allCache) {
            // Only uids that are frozen now are thawed. Other cache state is left as it is for
            // when the feature is enabled again.
            if (c.getFreezeState()) {
                operateNodeLocked(c, false, "function disable");
            }
        }
    }

    private void handleStartProcess(int uid, int pid, String pkgName, boolean systemFlag, int boundUid, boolean isolated, String processName) {
        UidStateCache cache = createOrGetSpecificUidCache(uid, "StartProcess");
        if (cache != null) {
            cache.addPid(pid);
            cache.setPackageName(pkgName);
            cache.setSystemFlag(systemFlag);
            cache.setIsolated(isolated);
            // An isolated process is linked to its bound uid both ways and starts with that uid's
            // current freeze state, so it follows the host.
            if (isolated) {
                isolateProcessStart(uid, boundUid);
                cache.setBoundUid(boundUid);
                UidStateCache boundCache = getSpecificUidCache(boundUid);
                if (boundCache != null) {
                    boundCache.addIsolatedUid(uid);
                    boolean state = boundCache.getFreezeState();
                    cache.setBoundUidfreeze(state);
                }
            }
            cache.thawTrigger("start process pid:" + pid + " processName:" + processName);
            // The pid goes in arg1 and obj is true, so writePidToTasksFile runs in retry mode.
            Message msg = sGeneralHandler.obtainMessage(composeMsg(uid, 12), pid, 0, true);
            sGeneralHandler.sendMessage(msg);
        }
    }

    private void handleAddProc(int uid, int pid, ProcessRecord app) {
        // Must be read before createOrGetSpecificUidCache, which would make it exist. Pid, package
        // and flags are set only on a newly created cache, and an existing cache keeps what it
        // has.
        boolean isCreate = !isUidCacheExist(uid);
        UidStateCache cache = createOrGetSpecificUidCache(uid, "AddProc");
        if (cache != null) {
            cache.addProc(pid, app);
            if (isCreate) {
                cache.addPid(pid);
                if (app != null && app.info != null) {
                    cache.setPackageName(app.info.packageName);
                    cache.setSystemFlag(isSystem(app.info.flags));
                    cache.setIsolated(app.isolated);
                }
            }
            cache.thawTrigger("add proc");
        }
    }

    private void handleContentNotifyResume(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setContentNotifyResumeFlag(start);
        }
    }

    private void handleFrontPackageChange(int uid, int luid) {
        // The new top is set before the old top is cleared. If uid equals luid, that cache ends up
        // not foreground.
        UidStateCache newTop = getSpecificUidCache(uid);
        if (newTop != null) {
            newTop.setForeground(true);
        }
        UidStateCache lastTop = getSpecificUidCache(luid);
        if (lastTop != null) {
            lastTop.setForeground(false);
        }
    }

    private void handleTouchWindowChange(int uid, boolean add) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTouchWindow(add);
        }
    }
}
