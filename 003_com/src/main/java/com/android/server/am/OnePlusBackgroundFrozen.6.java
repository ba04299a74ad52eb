package com.android.server.am;
import android.hardware.display.IDisplayManagerCallback;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Background freezing per uid: each UidStateCache keeps the state that decides whether its uid may
 * stay frozen, and thaws related uids when it resumes.
 */
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    /**
     * Both switches are read once at class load, so changing the system property needs a restart
     * to take effect; sForceFrozen starts false.
     */
    private static boolean sRecordReason = SystemProperties.getBoolean("persist.sys.opbf.recordreason", false),
                            sForceFrozen = false;
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    private static Handler sGeneralHandler = null;
    /**
     * The last display event seen; resumeRelateProcess replays it to each process in a resumed uid
     * that has a display callback, as -1/-1 until one arrives.
     */
    private static int sLastDisplayId = -1, sLastDisplayEvent = -1;
    /**
     * Keyed by pid; every read or write has to hold this map's own monitor.
     */
    private static SparseArray<IDisplayManagerCallback> sDisplayCallbacks = new SparseArray<>();
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");

    /**
     * State for one uid. Most booleans mirror a bit of totalStateMap1, so any setter that changes
     * one has to update the matching bit too, or the next setFlag will overwrite it.
     */
    class UidStateCache {
        /**
         * restRetryCount and restResumeCount both start at 4, and the reset methods restore 4; the
         * retry arithmetic in resumeRelateProcess relies on that value.
         */
        int uid = -1, processState = 19,
                                restRetryCount = 4,
                                restResumeCount = 4;
        HashMap<Integer, ProcessRecord> prs = new HashMap<>();
        HashMap<Integer, Integer> providers = new HashMap<>();
        HashSet<Integer> isolatedUids = new HashSet<>();
        HashSet<Integer> uidsNeedNotify = new HashSet<>();
        HashSet<String> virtualDevices = new HashSet<>();
        HashSet<Integer> performingBroadcastPids = new HashSet<>();
        HashSet<Integer> bumpServicePids = new HashSet<>();
        FrozenRecord frozenRecord = null;
        String lastReason = "";
        /**
         * Ring of 23 reason strings, written only when sRecordReason is true; it must then be
         * non-null and hold at least 23 slots.
         */
        String[] lastReasons = null;
        int index = 0;
        boolean freeze = false, thawing = false, uidActive = false, imperceptible = false,
                audio = false, gps = false, traffic = false, trafficHigh = false,
                download = false, sensor = false, foreground = false, touchWindow = false,
                important = false, deviceIdleWhiteList = false, freezeWhiteList = false,
                performReceiveBroadcast = false, bumpService = false,
                foregroundSwitchProtect = false,uidStateImportant = false,
                contentNotifyResume = false, mediaProjection = false,
                holdVirtualDevice = false, holdImportantProvider = false;
        boolean firstFrozen = true;
        long totalStateMap1 = 0, totalStateMap2 = 0, totalStateMap3 = 0;

        /**
         * Resumes this uid, then each other uid it depends on through bound services, content
         * providers or its adjSource, so the process is not left waiting on a frozen peer.
         */
        private void resumeRelateProcess(String tReason) {
            myLog(2, "resumeRelateProcess uid:" + uid + " |thread:" + Thread.currentThread());
            try {
                // Guards against a nested resume of the same cache while one is still running.
                if (thawing) return;
                thawing = true;
                // Each uid is resumed at most once per pass, however many processes point at it.
                HashSet<Integer> operatedUid = new HashSet<>();
                operateNodeIfNeeded(uid, false, tReason);
                operatedUid.add(uid);
                for (ProcessRecord app : prs.values()) {
                    // Core uids are skipped for the callback replay and the dependency walk.
                    if (app == null || UserHandle.isCore(app.uid)) continue;
                    synchronized(sDisplayCallbacks) {
                        IDisplayManagerCallback callBack = sDisplayCallbacks.get(app.pid);
                        if (callBack != null) {
                            // The replay is an outgoing call to another process, so it is wrapped
                            // in the 9250 timeout watch.
                            checkTimeoutBegin(9250, app.uid, app.pid);
                            callBack.onDisplayEvent(sLastDisplayId, sLastDisplayEvent);
                            checkTimeoutEnd(9250);
                        }
                    }

                    if (app.connections != null && app.connections.size() > 0) {
                        for (ConnectionRecord cr : app.connections) {
                            if (cr != null && cr.binding != null && cr.binding.service != null
                                    && cr.binding.service.app != null && app.uid != cr.binding.service.app.uid
                                    && !operatedUid.contains(cr.binding.service.app.uid)) {
                                operateNodeIfNeeded(cr.binding.service.app.uid, false, addCauseId(tReason,
                                        "resumeRelateProcess binding service", uid));
                                operatedUid.add(cr.binding.service.app.uid);
                            }
                        }
                    }
                    if (app.conProviders != null && app.conProviders.size() > 0) {
                        for (ContentProviderConnection cc : app.conProviders) {
                            if (cc != null && cc.provider != null && cc.provider.proc != null
                                    && cc.provider.proc.uid != app.uid
                                    && !operatedUid.contains(cc.provider.proc.uid)) {
                                operateNodeIfNeeded(cc.provider.proc.uid, false, addCauseId(tReason,
                                        "resumeRelateProcess connecting provider", uid));
                                operatedUid.add(cc.provider.proc.uid);
                            }
                        }
                    }
                    if (app.adjSource != null && app.adjSource instanceof ProcessRecord) {
                        ProcessRecord adjustApp = (ProcessRecord) app.adjSource;
                        if (adjustApp != null && adjustApp.uid != app.uid
                                && !operatedUid.contains(adjustApp.uid)) {
                            operateNodeIfNeeded(adjustApp.uid, false, addCauseId(tReason,
                                    "resumeRelateProcess adjustApp", uid));
                            operatedUid.add(adjustApp.uid);
                        }
                    }
                }
                // Only a pass that reaches this point restores the full retry budget.
                resetResumeCount();
                thawing = false;
            } catch (Exception e) {
                Slog.e("OPBF", "resumeRelateProcess uid:" + uid + " e:" + e.getMessage());
                e.printStackTrace();
                // thawing must be cleared here as well, or every later resume would return at
                // once.
                thawing = false;
                restResumeCount--;
                // With a budget of 4 there are at most 3 retries, 200 ms apart: after the first
                // failure the count is 3 and the reason says "retry times:1"; once it reaches 0
                // nothing is sent.
                if (restResumeCount > 0) {
                    Message msgResume = sGeneralHandler
                            .obtainMessage(composeMsg(uid, 10), 0, 0,
                                    tReason + " retry times:"
                                            + (4 - restResumeCount));
                    sGeneralHandler.sendMessageDelayed(msgResume, 200L);
                }
            }
        }

        /**
         * A freeze change only re-checks the clients, while a thaw also asks them to resume.
         */
        private void notifyBindClientsStateChange(Boolean tFreeze, String tReason) {
            HashSet<Integer> temp = getThirdBindedClients();
            UidStateCache cache = null;
            for (int clientUid : temp) {
                cache = getSpecificUidCache(clientUid);
                if (cache != null) {
                    if (tFreeze) {
                        cache.check(addCauseId(tReason, "notifyBindClientsStateChange", uid));
                    } else {
                        cache.thawTrigger(addCauseId(tReason, "notifyBindClientsStateChange", uid));
                    }
                }
            }
        }

        /**
         * tNotifyUid of -2 notifies and clears every pending uid; any other value removes and
         * notifies that uid alone, and only if it was pending.
         */
        private void notifyStateChange(String tReason, int tNotifyUid) {
            HashSet<Integer> temp = new HashSet<>();
            // The set is copied under the lock, so the check calls below run without holding this
            // cache's monitor.
            synchronized (this) {
                temp.addAll(uidsNeedNotify);
                if (tNotifyUid == -2) {
                    uidsNeedNotify.clear();
                } else {
                    if (uidsNeedNotify.contains(tNotifyUid)) uidsNeedNotify.remove(tNotifyUid);
                }
            }
            if (tNotifyUid == -2) {
                UidStateCache cache = null;
                for (int iuid : temp) {
                    cache = getSpecificUidCache(iuid);
                    // A frozen uid is not re-checked here; only running uids are asked to
                    // re-evaluate.
                    if (cache != null && !cache.getFreezeState()) {
                        cache.check(addCauseId(tReason, "notifyStateChange NOTIFY_ALL", uid));
                    }
                }
            } else if (temp.contains(tNotifyUid)) {
                UidStateCache cache = getSpecificUidCache(tNotifyUid);
                if (cache != null && !cache.getFreezeState()) {
                    cache.check(addCauseId(tReason, "notifyStateChange", uid));
                }
            }
        }

        private void notifyIsolatedUids(boolean freeze) {
            HashSet<Integer> temp = new HashSet<>();
            // A copy is made so that check is never called while holding isolatedUids.
            synchronized (isolatedUids) {
                temp.addAll(isolatedUids);
            }
            UidStateCache cache = null;
            for (int iuid : temp) {
                cache = getSpecificUidCache(iuid);
                if (cache != null) {
                    cache.setBoundUidfreeze(freeze);
                    cache.check(addCauseId("notifyIsolatedUids boundUid " + (freeze ? "freeze" : "thawed"), uid));
                }
            }
        }

        private void addNotifyUid(int tUid) {
            synchronized (this) {
                uidsNeedNotify.add(tUid);
            }
        }

        private void resetRetryCount() {
            synchronized (this) {
                restRetryCount = 4;
            }
        }

        private void resetResumeCount() {
            synchronized (this) {
                restResumeCount = 4;
            }
        }

        private void setImperceptible(boolean tImperceptible, String from) {
            myLog(2, "setImperceptible uid:" + uid + " to:" + tImperceptible + " from:" + from);
            synchronized (this) {
                imperceptible = tImperceptible;
            }
        }

        /**
         * This takes no lock itself, unlike the other setters; the caller is left to hold this
         * cache's monitor.
         */
        private void setFreezeLocked(boolean tFreeze) {
            freeze = tFreeze;
            OpAppRecordInjector.noteFreezeStateChange(uid, tFreeze);
        }

        /**
         * A one-way flag: once cleared it is never set back here.
         */
        private void setFirstFrozen() {
            synchronized (this) {
                if (firstFrozen) firstFrozen = false;
            }
        }

        /**
         * Replaces all three maps at once and derives the booleans from them. For example, tFlag1
         * = 0x2001 makes foreground and audio true and every other flag read here false. Bits
         * 0x800 and 0x1000 are not read back, so holdVirtualDevice and holdImportantProvider keep
         * the values set by their own change methods.
         */
        private void setFlag(long tFlag1, long tFlag2, long tFlag3) {
            synchronized (this) {
                totalStateMap1 = tFlag1;
                totalStateMap2 = tFlag2;
                totalStateMap3 = tFlag3;
                // Only bit 0 of the third map is used: the uid is active.
                if ((totalStateMap3 & 1L) == 1L) {
                    uidActive = true;
                } else {
                    uidActive = false;
                }

                if ((totalStateMap1 & 0x2000L) == 0x2000L) {
                    audio = true;
                } else {
                    audio = false;
                }

                if ((totalStateMap1 & 0x4000L) == 0x4000L) {
                    gps = true;
                } else {
                    gps = false;
                }

                if ((totalStateMap1 & 0x10000L) == 0x10000L) {
                    download = true;
                } else {
                    download = false;
                }

                if ((totalStateMap1 & 0x20000L) == 0x20000L) {
                    trafficHigh = true;
                } else {
                    trafficHigh = false;
                }

                if ((totalStateMap1 & 0x8000L) == 0x8000L) {
                    sensor = true;
                } else {
                    sensor = false;
                }

                if ((totalStateMap1 & 1L) == 1L) {
                    foreground = true;
                } else {
                    foreground = false;
                }

                if ((totalStateMap1 & 2L) == 2L) {
                    touchWindow = true;
                } else {
                    touchWindow = false;
                }

                if ((totalStateMap1 & 4L) == 4L) {
                    important = true;
                } else {
                    important = false;
                }

                if ((totalStateMap1 & 8L) == 8L) {
                    deviceIdleWhiteList = true;
                } else {
                    deviceIdleWhiteList = false;
                }

                if ((totalStateMap1 & 0x10L) == 0x10L) {
                    freezeWhiteList = true;
                } else {
                    freezeWhiteList = false;
                }

                if ((totalStateMap1 & 0x20L) == 0x20L) {
                    performReceiveBroadcast = true;
                } else {
                    performReceiveBroadcast = false;
                }

                if ((totalStateMap1 & 0x40L) == 0x40L) {
                    bumpService = true;
                } else {
                    bumpService = false;
                }

                if ((totalStateMap1 & 0x80L) == 0x80L) {
                    foregroundSwitchProtect = true;
                } else {
                    foregroundSwitchProtect = false;
                }

                if ((totalStateMap1 & 0x100L) == 0x100L){
                    uidStateImportant = true;
                } else {
                    uidStateImportant = false;
                }

                if ((totalStateMap1 & 0x200L) == 0x200L){
                    contentNotifyResume = true;
                } else {
                    contentNotifyResume = false;
                }

                if ((totalStateMap1 & 0x400L) == 0x400L){
                    mediaProjection = true;
                } else {
                    mediaProjection = false;
                }
            }
            // check runs after the lock is released.
            check("setFlag tFlag1:" + Long.toHexString(tFlag1) +
                    " tFlag2:" + Long.toHexString(tFlag2) +
                    " tFlag3:" + Long.toHexString(tFlag3));
        }

        private void setFrozenRecord(FrozenRecord tFrozenRecord) {
            synchronized (this) {
                frozenRecord = tFrozenRecord;
            }
        }

        private boolean getFreezeState() {
            synchronized (this) {
                return freeze;
            }
        }

        private boolean isFg() {
            synchronized (this) {
                return foreground;
            }
        }

        private boolean getImperceptible() {
            synchronized (this) {
                return imperceptible;
            }
        }

        private void thawTrigger(String tReason) {
            thawTrigger(tReason, true);
        }

        /**
         * With tIsCheck false only the resume message is sent; when sEnable is off even the check
         * is skipped.
         */
        private void thawTrigger(String tReason, boolean tIsCheck) {
            synchronized (this) {
                if (!sEnable) return;
                // sForceFrozen blocks the resume but not the check that follows.
                if (getFreezeState() && !sForceFrozen) {
                    sendMessageForResume(uid, tReason);
                }
            }
            if (tIsCheck) {
                check(tReason);
            }
        }

        /**
         * Entering the foreground sets bit 0x1 and the switch-protect bit 0x80 and cancels any
         * pending removal of the protection. Leaving clears only 0x1 and schedules that removal,
         * so 0x80 stays set until removeForegroundSwitchProtect runs.
         */
        private void setForeground(boolean tFront) {
            synchronized (this) {
                foreground = tFront;
                if (tFront) {
                    totalStateMap1 = (totalStateMap1 | 1L);
                    totalStateMap1 = (totalStateMap1 | 0x80L);
                    foregroundSwitchProtect = true;
                    removeMessageForegroundSwitchProtect(uid);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~1L));
                    sendMessageForegroundSwitchProtect(uid);
                }
            }

            // Follow-up messages are sent outside the lock.
            if (tFront) {
                if (getImperceptible()) {
                    setImperceptible(false, "uid setForeground");
                    sendMessageForImperceptibleChange(uid, false,"uid setForeground");
                }
                sendMessageForSwitchtoFg(uid);
            }

            check("foreground package change tFront:" + tFront);

        }

        private void removeForegroundSwitchProtect() {
            synchronized (this) {
                foregroundSwitchProtect = false;
                totalStateMap1 = (totalStateMap1 & (~0x80L));
            }
            check("remove foreground switch protection");
            ifNeedChangeWifiLockResState("FOREGROUND_SWITCH_PROTECT", false);
        }

        private void setLastReason(String tReason) {
            synchronized (this) {
                // The format has day, hour, minute and second only.
                String time = mFormat.format(System.currentTimeMillis());
                lastReason = "Time:" + time + " Reason:" + tReason;
                if (sRecordReason) {
                    String reason = "index:" + index + " Time:" + time + " Reason:" + tReason + " freeze:" + freeze;
                    lastReasons[index] = reason;
                    index++;
                    // The index wraps from 22 back to 0, so the oldest entry is overwritten.
                    index %= 23;
                }
            }
        }

        private void setDeviceIdleWhiteList(boolean tWhitelist) {
            synchronized (this) {
                deviceIdleWhiteList = tWhitelist;
                if (tWhitelist) {
                    totalStateMap1 = (totalStateMap1 | 8L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~8L));
                }
            }
            check("deviceIdle whitelist uid change tWhitelist:" + tWhitelist);
        }

        private void setFreezeWhiteList(boolean tWhitelist) {
            synchronized (this) {
                freezeWhiteList = tWhitelist;
                if (tWhitelist) {
                    totalStateMap1 = (totalStateMap1 | 0x10L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x10L));
                }
            }
            check("freezeWhiteList whitelist uid change tWhitelist:" + tWhitelist);
        }

        private void setAudioHold(boolean tHold) {
            synchronized (this) {
                audio = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x2000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x2000L));
                }
            }

            // Holding audio also ends imperceptible state, the same way moving to the foreground
            // does.
            if (tHold) {
                if (getImperceptible()) {
                    setImperceptible(false, "audio event tHold: true");
                    sendMessageForImperceptibleChange(uid, false, "audio event tHold: true");
                }
                sendMessageForHoldAudio(uid);
            }

            check("audio event tHold:" + tHold);
        }

        private void setGpsHold(boolean tHold) {
            synchronized (this) {
                gps = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x4000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x4000L));
                }
            }
            check("gps event tHold:" + tHold);
        }

        /**
         * traffic always records the event. The download bit moves only while processState is 4 or
         * lower, the default 19 being above that, and only an actual change of download sends a
         * message and runs check.
         */
        private void setTrafficStart(boolean tStart) {
            boolean change = false;
            synchronized (this) {
                traffic = tStart;
                if (processState <= 4) {
                    if (tStart && !download) {
                        totalStateMap1 = (totalStateMap1 | 0x10000L);
                        download = true;
                        change = true;
                    } else if (!tStart && download) {
                        totalStateMap1 = (totalStateMap1 & (~0x10000L));
                        download = false;
                        change = true;
                    }
                }
            }

            if (change) {
                sendMessageForTrafficChange(uid, tStart);
                check("traffic event tStart:" + tStart + " download:" + download);
            }
        }

        private void setTrafficHighStart(boolean tStart) {
            synchronized (this) {
                trafficHigh = tStart;
                if (tStart) {
                    totalStateMap1 = (totalStateMap1 | 0x20000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x20000L));
                }
            }
            // Unlike setTrafficStart, this sends a message and checks on every call, changed or
            // not.
            sendMessageForTrafficHighChange(uid, tStart);
            check("trafficHigh event tStart:" + tStart);
        }

        private void setSensorHold(boolean tHold) {
            synchronized (this) {
                sensor = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x8000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x8000L));
                }
            }
            check("sensor event tHold:" + tHold);
        }

        /**
         * The broadcast bit stays set while any pid is still in the set. A pid is stored once, so
         * one finish clears it even if it started twice.
         */
        private void performReceiveBroadcast(int tPid, boolean tFinish, String tReason) {
            synchronized (this) {
                if (tFinish) {
                    performingBroadcastPids.remove(tPid);
                } else {
                    performingBroadcastPids.add(tPid);
                }
                if (performingBroadcastPids.size() != 0) {
                    if (!performReceiveBroadcast) {
                        performReceiveBroadcast = true;
                        totalStateMap1 = (totalStateMap1 | 0x20L);
                    }
                } else {
                    if (performReceiveBroadcast) {
                        performReceiveBroadcast = false;
                        totalStateMap1 = (totalStateMap1 & (~0x20L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * Same rule as performReceiveBroadcast: the bit stays while any pid is pending, and pids
         * do not stack.
         */
        private void bumpService(int tPid, boolean tDone, String tReason) {
            synchronized (this) {
                if (tDone) {
                    bumpServicePids.remove(tPid);
                } else {
                    bumpServicePids.add(tPid);
                }
                if (bumpServicePids.size() != 0) {
                    if (!bumpService) {
                        bumpService = true;
                        totalStateMap1 = (totalStateMap1 | 0x40L);
                    }
                } else {
                    if (bumpService) {
                        bumpService = false;
                        totalStateMap1 = (totalStateMap1 & (~0x40L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * Devices are tracked by unique id; adding one twice or removing an unknown id leaves the
         * set unchanged.
         */
        private void virtualDeviceChange(boolean tAdd, String tUniqueId, String tReason) {
            synchronized (this) {
                if (tAdd) {
                    virtualDevices.add(tUniqueId);
                } else {
                    virtualDevices.remove(tUniqueId);
                }
                if (virtualDevices.size() != 0) {
                    if (!holdVirtualDevice) {
                        holdVirtualDevice = true;
                        totalStateMap1 = (totalStateMap1 | 0x800L);
                    }
                } else {
                    if (holdVirtualDevice) {
                        holdVirtualDevice = false;
                        totalStateMap1 = (totalStateMap1 & (~0x800L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * Counts per client uid. A decrement for a client with no count does nothing. The bit
         * stays set while any client's count is above zero.
         */
        private void importantProviderChange(boolean tInc, int tClientUid, String tReason) {
            synchronized (this) {
                int count = providers.containsKey(tClientUid) ? providers.get(tClientUid) : 0;
                if (tInc) {
                    providers.put(tClientUid, count + 1);
                } else if (count - 1 > 0) {
                    providers.put(tClientUid, count - 1);
                } else if (count - 1 == 0) {
                    providers.remove(tClientUid);
                }
                if (providers.size() != 0) {
                    if (!holdImportantProvider) {
                        holdImportantProvider = true;
                        totalStateMap1 = (totalStateMap1 | 0x1000L);
                    }
                } else {
                    if (holdImportantProvider) {
                        holdImportantProvider = false;
                        totalStateMap1 = (totalStateMap1 & (~0x1000L));
                    }
                }
            }
            check(tReason);
        }

        private void setImportant(boolean tImportant) {
            synchronized (this) {
                important = tImportant;
                if (tImportant) {
                    totalStateMap1 = (totalStateMap1 | 4L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~4L));
                }
            }
            check("important uid change tImportant:" + tImportant);
        }

    }

}
