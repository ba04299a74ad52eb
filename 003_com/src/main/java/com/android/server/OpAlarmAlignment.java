/*
 * Defers alarm trigger times for the alarm service in two ways. The inner Alignment rounds a
 * qualifying alarm's time up to the next multiple of a window, so that many alarms fire together.
 * It does this only while alignment is both enabled and active, or while forced by
 * setAlarmRestriction. Which alarms qualify is decided by package-to-action lists: these are
 * seeded locally at boot, then replaced from an online JSON config. Separately, alarms of packages
 * marked frozen through setBlockAlarmUid are pushed to the next 10-minute boundary after
 * mInteractiveStartTime and tracked per package until a handler message delivers them.
 * initInstance must run before anything else, and initAlarmAlignment starts the config flow at the
 * boot-completed phase.
 */
package com.android.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.AlarmManagerService.Alarm;
import com.android.server.AlarmManagerService.AlarmAlignmentReason;
import com.android.server.AlarmManagerService.AmsInner;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpAlarmAlignment implements IOpAlarmAlignment {
    private static final boolean DEBUG_ALARM_ALIGNMENT = false;
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Static switch flipped by enableDisableLog; it gates the before/after alarm dumps and the
     * per-entry config list dumps.
     */
    private static boolean mDebugAlarmAlignment = false;
    static final String TAG = "OpAlarmAlignment";

    /**
     * Set by initInstance and used for power-save exemption, handlers, time conversion and
     * rescheduling, so initInstance must run first.
     */
    private AmsInner mAmsInner;
    private Context mContext;
    private static final String PACKAGEMANAGERMENT_CONFIG_NAME = "ProcessManagement";
    /**
     * Stays null unless feature 77 is supported when initInstance runs. Most entry points
     * null-check it, but initAlarmAlignment and setAlarmRestriction only repeat the feature check.
     */
    private Alignment mAlignment = null;
    /**
     * Runs on the background thread's looper. It is also handed to the Alignment, whose
     * ConfigObserver delivers online config updates on it.
     */
    private final ConfigHandler mConfigHandler = new ConfigHandler(BackgroundThread.getHandler().getLooper());
    /**
     * Elapsed-realtime base from which currentNonWakeupDelayLocked counts 10-minute steps.
     */
    private long mInteractiveStartTime;
    /**
     * Keyed by package name, mapping to the level given to setBlockAlarmUid. checkDelayAlarm
     * defers alarms only when the level is above 0. Static and guarded by mFrozenLock.
     */
    private static ArrayMap<String, Integer> mFrozeenUids = new ArrayMap();
    /**
     * Elapsed time at which each package was last added through setBlockAlarmUidLock. Guarded by
     * mFrozenLock together with mFrozeenUids.
     */
    private static ArrayMap<String, Long> mFrozeenTimeUids = new ArrayMap();
    /**
     * Alarms deferred by checkDelayAlarm, mapped to their package. deliverDelayAlarm delivers and
     * drops them. Guarded by mPendingDelayWakeupAlarmsLock.
     */
    private ArrayMap<Alarm, String> mPendingDelayWakeupAlarms = new ArrayMap();
    /**
     * Keys of the form statsTag + packageName for operations already deferred once. A second
     * trigger of a listed key is let through, and its key is cleared.
     */
    private ArrayList<String> mPendingDelayOperation = new ArrayList();
    private ArrayMap<String, Integer> mOperationCounts = new ArrayMap();
    /**
     * Package name to the deferred operation keys of that package. deliverDelayAlarm uses it to
     * clear mPendingDelayOperation for one package.
     */
    private ArrayMap<String, ArrayList<String>> mUidOperation = new ArrayMap();
    /**
     * Extra action substrings set by setBlackAlarm; isContains checks them after the built-in ones
     * in checkAlarmOperation.
     */
    private static List<String> mBlackAlarmOperation = new ArrayList();
    private static Object mFrozenLock = new Object();
    private final Object mPendingDelayWakeupAlarmsLock = new Object();

    /**
     * Holds the alignment switches, window length and action lists, together with the rounding
     * logic. It also holds the screen receiver and the online config plumbing that keep these up
     * to date.
     */
    class Alignment {
        /**
         * Delay in milliseconds before message 20 is posted after the screen turns off. A
         * screen-on within this time removes the message.
         */
        static final int ALIGNMENT_DEBOUNCE = 3000;
        /**
         * Default window of 300000 ms, which is 5 minutes.
         */
        private static final long ALIGNMENT_WINDOW = 300000;
        private static final String DELIMITER = ":";
        private static final int INDEX_FIRST = 0;
        private static final int INDEX_SECOND = 1;
        static final String LOG_TAG = "OpAlarmAlignment_ALIGNMENT";
        static final String ONLINECONFIG_PROJECT_NAME = "AlarmManagement";
        /**
         * Alignment happens only when (mAlignmentEnabled or mAlignmentEnabledOverride) and
         * (mAlignmentActive or mAlignmentActiveOverride) are both true. Active follows the screen
         * state, enabled follows settings and online config, and the overrides follow
         * setAlarmRestriction.
         */
        private boolean mAlignmentActive = false;
        private boolean mAlignmentActiveOverride = false;
        private boolean mAlignmentEnabled = false;
        private boolean mAlignmentEnabledOverride = false;
        /**
         * Each list maps a package name to action substrings. mAlarmBlacklist also uses the key
         * "black_action" for a list that applies to every package.
         */
        private HashMap<String, HashSet<String>> mAlarmBlacklist = new HashMap();
        private HashMap<String, HashSet<String>> mAlarmSpecialList = new HashMap();
        private HashMap<String, HashSet<String>> mAlarmWhitelist = new HashMap();
        private HashMap<String, HashSet<String>> mWhiteListActionList = new HashMap();
        private HashMap<String, HashSet<String>> mDeepSleepAlarmBlackList = new HashMap();
        private ConfigObserver mConfigObserver;
        private Context mContext;
        private Handler mConfigHandler;
        private Handler mHandler;
        private boolean mOnlineConfigEnabled = true;
        private ScreenStateReceiver mScreenStateReceiver;
        /**
         * An override of 0 means mWindowLength is used. setAlarmRestriction sets the override to
         * 1800000 or back to 0.
         */
        private long mWindowLength = ALIGNMENT_WINDOW;
        private long mWindowLengthOverride = 0;

        /**
         * Building the ScreenStateReceiver registers it with the context at once, so screen events
         * start flipping mAlignmentActive from construction.
         */
        Alignment(Context context, Handler handler, Handler configHandler) {
            this.mContext = context;
            this.mHandler = handler;
            this.mConfigHandler = configHandler;
            this.mScreenStateReceiver = new ScreenStateReceiver(context);
        }

        /**
         * Seeds the global "black_action" entry. The feature-0 branch's set holds the same strings
         * as the other branch plus two more. An online "blacklist" entry clears the whole map,
         * including this seed.
         */
        public void initBlackAlarm() {
            if (OpFeatures.isSupport(new int[]{0})) {
                HashSet<String> actionSet = new HashSet(Arrays.asList(new String[]{"alarm.push.timer.action", "wns.heartbeat", "action_heartbeat_plot_alarm_cycle", "io.rong.push.HeartBeat", "action_keep_alive_close", "HEART_BEAT", "CONNECT_EVENT", "AlarmTaskSchedule", "com.q.m.QS", "intent.action.COCKROACH", "com.baidu.sofire.x0", "push_heart_beat", "com.huawei.intent.action.PUSH_OFF", "com.huawei.action.CONNECT_PUSHSRV", "com.huawei.intent.action.PUSH", "hyphenate.chat.heatbeat.soulapp#soul", "com.tencent.android.tpush.service.channel.heartbeatIntent", "com.dianping.push.START", "com.dianping.push.RECONNECT", "com.dianping.push.KEEP_ALIVE", "com.xiaomi.push.PING_TIMER", "com.baidu.android.pushservice.PushService", "cn.jpush.android.service.AlarmReceiver", "com.tencent.tmsdk.HeartBeatPlot.ACTION_HEARTBEAT_PLOT_ALARM_CYCLE", "com.jio.myjio/com.ril.jio.jiosdk.receiver.JioNetworkChangeReceiver", "com.sinovatech.unicom.ui/com.sinovatech.unicom.separatemodule.notice.NoticeWakefulReceiver", "com.google.android.gms.gcm.HEARTBEAT_ALARM", "com.google.android.intent.action.GCM_RECONNECT", "alibaba_push_wakeup_alarm_action"}));
                this.mAlarmBlacklist.put("black_action", actionSet);
                return;
            }
            HashSet<String> actionSet = new HashSet(Arrays.asList(new String[]{"alarm.push.timer.action", "wns.heartbeat", "action_heartbeat_plot_alarm_cycle", "io.rong.push.HeartBeat", "action_keep_alive_close", "HEART_BEAT", "CONNECT_EVENT", "AlarmTaskSchedule", "com.q.m.QS", "intent.action.COCKROACH", "com.baidu.sofire.x0", "push_heart_beat", "com.huawei.intent.action.PUSH_OFF", "com.huawei.action.CONNECT_PUSHSRV", "com.huawei.intent.action.PUSH", "hyphenate.chat.heatbeat.soulapp#soul", "com.tencent.android.tpush.service.channel.heartbeatIntent", "com.dianping.push.START", "com.dianping.push.RECONNECT", "com.dianping.push.KEEP_ALIVE", "com.xiaomi.push.PING_TIMER", "com.baidu.android.pushservice.PushService", "cn.jpush.android.service.AlarmReceiver", "com.tencent.tmsdk.HeartBeatPlot.ACTION_HEARTBEAT_PLOT_ALARM_CYCLE", "com.jio.myjio/com.ril.jio.jiosdk.receiver.JioNetworkChangeReceiver", "com.sinovatech.unicom.ui/com.sinovatech.unicom.separatemodule.notice.NoticeWakefulReceiver", "alibaba_push_wakeup_alarm_action"}));
            this.mAlarmBlacklist.put("black_action", actionSet);
        }

        /**
         * An empty action set makes checkActionMap match every alarm of that package, so all of
         * this package's alarms count as deep-sleep blocked until online config replaces the map.
         */
        public void initDeepSleepBlackAlarm() {
            HashSet<String> WechatSet = new HashSet();
            this.mDeepSleepAlarmBlackList.put("com.tencent.mm", WechatSet);
        }

        /**
         * Returns true when an alarm is on the deep-sleep list, the global or per-package
         * blacklist, or the special list, unless the whitelist also matches it. Each map is read
         * under its own monitor, because resolveConfigFromJSON rebuilds the maps under the same
         * monitors.
         */
        public boolean isDeepSleepBlock(Alarm alarm) {
            String tag;
            if (alarm.operation != null) {
                tag = alarm.statsTag;
            } else {
                tag = "<listener>:" + alarm.listenerTag;
            }
            // Keeps the text after the first ':'. For example, tag "*walarm*:com.x.ACTION" gives
            // "com.x.ACTION", and "<listener>:foo" gives "foo".
            String action = tag.substring(Arrays.asList(tag.split(":")).get(INDEX_FIRST).length() + INDEX_SECOND);
            boolean blocked;
            synchronized (this.mDeepSleepAlarmBlackList) {
                blocked = checkActionMap(action, alarm.packageName, this.mDeepSleepAlarmBlackList);
            }
            synchronized (this.mAlarmBlacklist) {
                blocked = blocked || checkActionMap(action, "black_action", this.mAlarmBlacklist) || checkActionMap(action, alarm.packageName, this.mAlarmBlacklist);
            }
            synchronized (this.mAlarmSpecialList) {
                blocked = blocked || checkActionMap(action, alarm.packageName, this.mAlarmSpecialList);
            }
            if (!blocked) {
                return false;
            }
            synchronized (this.mAlarmWhitelist) {
                return !checkActionMap(action, alarm.packageName, this.mAlarmWhitelist);
            }
        }

        /**
         * Non-positive values are ignored, so mWindowLength never becomes 0 this way and the
         * modulo in calculateAlignedTime keeps a non-zero divisor.
         */
        public void setWindowLength(long windowLength) {
            if (windowLength > 0) {
                this.mWindowLength = windowLength;
            }
        }

        public void setOnelineConfig(boolean onelineConfig) {
            this.mOnlineConfigEnabled = onelineConfig;
        }

        /**
         * Returns the previous enabled value, not the new one.
         */
        public boolean enabled(boolean enable) {
            boolean oldValue = this.mAlignmentEnabled;
            this.mAlignmentEnabled = enable;
            return oldValue;
        }

        /**
         * Returns the value just set, while enabled and enabledOverride return the previous one.
         */
        public boolean activeOverride(boolean enable) {
            this.mAlignmentActiveOverride = enable;
            return this.mAlignmentActiveOverride;
        }

        public boolean enabledOverride(boolean enable) {
            boolean oldValue = this.mAlignmentEnabledOverride;
            this.mAlignmentEnabledOverride = enable;
            return oldValue;
        }

        public long windowLengthOverride(long windowLengthOverride) {
            this.mWindowLengthOverride = windowLengthOverride;
            return this.mWindowLengthOverride;
        }

        /**
         * Matches when the action contains any listed substring for the key. A missing key never
         * matches. An empty set matches every action for a package key, but matches nothing for
         * the "black_action" key.
         */
        boolean checkActionMap(String action, String packageName, HashMap<String, HashSet<String>> actionMap) {
            HashSet<String> actionSet = actionMap.get(packageName);
            if (actionSet == null) {
                return false;
            }
            if (actionSet.size() == 0 && !packageName.equals("black_action")) {
                return true;
            }
            for (String packageAction : actionSet) {
                if (action.contains(packageAction)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Needs an exact string match, and an empty set matches nothing. This lets the
         * white-action list exempt specific actions of a package that the special list matches
         * entirely.
         */
        boolean checkExactActionMap(String action, String packageName, HashMap<String, HashSet<String>> actionMap) {
            HashSet<String> actionSet = actionMap.get(packageName);
            if (actionSet == null || actionSet.size() == 0) {
                return false;
            }
            for (String packageAction : actionSet) {
                if (action.equals(packageAction)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * With isRestore the alarm's origWhen is aligned instead of its current when. Re-adding an
         * alarm therefore starts again from its requested time rather than from an already rounded
         * one. When alignment is off or inactive, the time comes back unchanged.
         */
        long convertToAligned(Alarm alarm, boolean isRestore) {
            long when;
            int type = alarm.type;
            if (isRestore) {
                when = alarm.origWhen;
            } else {
                when = alarm.when;
            }
            if ((!this.mAlignmentEnabled && !this.mAlignmentEnabledOverride) || (!this.mAlignmentActive && !this.mAlignmentActiveOverride)) {
                return when;
            }
            boolean isSpecialAlarm = false;
            // Same action derivation as in isDeepSleepBlock: the text after the first ':' of the
            // stats tag or listener tag.
            String tag = alarm.operation != null ? alarm.statsTag : "<listener>:" + alarm.listenerTag;
            String action = tag.substring(Arrays.asList(tag.split(":")).get(INDEX_FIRST).length() + INDEX_SECOND);
            synchronized (this.mAlarmSpecialList) {
                synchronized (this.mWhiteListActionList) {
                // Special means the special list matches by substring and the exact white-action
                // list does not. Both monitors are held so the pair is read consistently.
                if (checkActionMap(action, alarm.packageName, this.mAlarmSpecialList) && !checkExactActionMap(action, alarm.packageName, this.mWhiteListActionList)) {
                    isSpecialAlarm = true;
                }
                }
            }
            boolean deviceIdleWhitelist = OpAlarmAlignment.this.mAmsInner.getAppStateTracker().isUidPowerSaveExempt(alarm.uid);
            // Candidates are app uids (appId 10000 and up) that are not power-save exempt, plus
            // any special alarm regardless of uid. System uids and exempt apps keep their time.
            if ((UserHandle.getAppId(alarm.uid) >= 10000 && !deviceIdleWhitelist) || isSpecialAlarm) {
                synchronized (this.mAlarmWhitelist) {
                    // A whitelist match wins over the special and black lists and leaves the time
                    // as is.
                    if (checkActionMap(action, alarm.packageName, this.mAlarmWhitelist)) {
                        return when;
                    }
                }
                // Exact alarms are only aligned when they are special or blacklisted
                if (alarm.windowLength == 0 || (alarm.flags & 1) != 0) {
                    synchronized (this.mAlarmBlacklist) {
                        // Both the global "black_action" key and the alarm's own package key are
                        // checked.
                        if (!isSpecialAlarm && !checkActionMap(action, "black_action", this.mAlarmBlacklist)
                                && !checkActionMap(action, alarm.packageName, this.mAlarmBlacklist)) {
                            return when;
                        }
                    }
                }
                if (OpAlarmAlignment.mDebugAlarmAlignment) {
                    dumpAlarmInfo(alarm, "Before alignment: ", when);
                }
                long alignedWhen = 0;
                // Types 0 and 1 are treated as wall-clock times and aligned directly.
                if (type == 1 || type == 0) {
                    alignedWhen = calculateAlignedTime(when);
                } else {
                    // Wall-clock time minus elapsed time gives the boot instant on the wall clock.
                    // Elapsed times are moved to wall-clock time, rounded, then moved back, so
                    // boundaries fall on wall-clock multiples of the window.
                    long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                    long rtcWhen = when + bootTime;
                    alignedWhen = calculateAlignedTime(rtcWhen) - bootTime;
                }
                if (OpAlarmAlignment.mDebugAlarmAlignment) {
                    dumpAlarmInfo(alarm, "After alignment: ", alignedWhen);
                }
                return alignedWhen;
            }
            return when;
        }

        /**
         * Rounds up to a multiple of the window, and exact multiples stay put. Example: window
         * 300000 and when 1,000,123,456 gives mod 223,456, so the result is 1,000,200,000. A
         * negative when has a negative Java remainder and is returned unchanged.
         */
        long calculateAlignedTime(long when) {
            long window;
            if (this.mWindowLengthOverride == 0) {
                window = this.mWindowLength;
            } else {
                window = this.mWindowLengthOverride;
            }
            long mod = when % window;
            if (mod > 0) {
                when += window - mod;
            }
            return when;
        }

        /**
         * Writes all entries on one line, each starting with " package=", with its actions
         * separated by ", ". With a null writer the line goes to the log instead.
         */
        void dumpConfigList(HashMap<String, HashSet<String>> map, PrintWriter pw) {
            StringBuilder tmpsbBlackList = new StringBuilder(64);
            HashSet<String> mAction;
            for (Map.Entry<String, HashSet<String>> entry : map.entrySet()) {
                String mPackage = entry.getKey();
                tmpsbBlackList.append(" package=").append(mPackage);
                tmpsbBlackList.append(" | actions=");
                mAction = entry.getValue();
                int count = mAction.size();
                Iterator it = mAction.iterator();
                while (it.hasNext()) {
                    count--;
                    tmpsbBlackList.append((String) it.next());
                    if (count > 0) {
                        tmpsbBlackList.append(", ");
                    }
                }
            }
            if (pw != null) {
                pw.println(tmpsbBlackList.toString());
            } else {
                Slog.d(LOG_TAG, tmpsbBlackList.toString());
            }
        }

        /**
         * Elapsed-based alarms are shifted by wall-clock minus elapsed time, so the printed date
         * is a wall-clock date for every type.
         */
        void dumpAlarmInfo(Alarm alarm, String info, long when) {
            int type = alarm.type;
            long setWhen = when;
            boolean isRtcMode = type == 1 || type == 0;
            String tag = alarm.operation != null ? alarm.statsTag : "<listener>:" + alarm.listenerTag;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!isRtcMode) {
                setWhen = when + System.currentTimeMillis() - SystemClock.elapsedRealtime();
            }
            Slog.d(LOG_TAG, info + format.format(new Date(setWhen)) + " when=" + when + ", packageName=" + (alarm.packageName != null ? alarm.packageName : "null") + ", tag=" + tag + ", type=" + OpAlarmAlignment.this.mAmsInner.getLabelForType(alarm.type) + ", window=" + alarm.windowLength + ", interval=" + alarm.repeatInterval);
        }

        /**
         * Prints effective values: the override window when it is non-zero, and each flag ORed
         * with its override.
         */
        void dump(PrintWriter pw) {
            pw.println("  Alarm Alignment Information:");
            pw.println("    ALIGNMENT_DEBOUNCE = 3000");
            pw.println("    ALIGNMENT_WINDOW = " + (this.mWindowLengthOverride == 0 ? this.mWindowLength : this.mWindowLengthOverride));
            pw.println("    mAlignmentEnabled = " + (this.mAlignmentEnabled || this.mAlignmentEnabledOverride));
            pw.println("    mAlignmentActive = " + (this.mAlignmentActive || this.mAlignmentActiveOverride));
            pw.println("    OnlineConfigEnabled = " + this.mOnlineConfigEnabled);
            pw.print("    mAlarmBlacklist: ");
            dumpConfigList(this.mAlarmBlacklist, pw);
            pw.print("    mAlarmWhitelist: ");
            dumpConfigList(this.mAlarmWhitelist, pw);
            pw.print("    mAlarmSpecialList: ");
            dumpConfigList(this.mAlarmSpecialList, pw);
            pw.print("    mWhiteListActionList: ");
            dumpConfigList(this.mWhiteListActionList, pw);
            pw.print("    mDeepSleepAlarmBlackList: ");
            dumpConfigList(this.mDeepSleepAlarmBlackList, pw);
        }

        /**
         * Later config pushes reach resolveConfigFromJSON through AlignmentConfigUpdater on the
         * config handler's thread.
         */
        void registerOnlineConfig() {
            this.mConfigObserver = new ConfigObserver(this.mContext, this.mConfigHandler, new AlignmentConfigUpdater(), "AlarmManagement");
            this.mConfigObserver.register();
        }

        /**
         * One-shot fetch of the same "AlarmManagement" config, run from ConfigHandler after boot.
         */
        void grabOnlineConfig() {
            ConfigGrabber grabber = new ConfigGrabber(this.mContext, "AlarmManagement");
            resolveConfigFromJSON(grabber.grabConfig());
        }

        /**
         * Reads entries by their "name". An unknown name is skipped. "config_windowLength" goes
         * through setWindowLength, so values of 0 or below are ignored. Each list entry clears its
         * map and refills it from "package"/"action" objects. A JSONException stops the loop:
         * entries already read stay applied, and a list being rebuilt is left partly filled.
         */
        public void resolveConfigFromJSON(JSONArray jsonArray) {
            if (!this.mOnlineConfigEnabled) {
                Slog.d(LOG_TAG, "[OnlineConfig] OnlineConfig is turned off.");
            } else if (jsonArray == null) {
                Slog.v(LOG_TAG, "[OnlineConfig] AlignmentConfigObserver jsonArray ==null");
            } else {
                if (OpAlarmAlignment.mDebugAlarmAlignment) {
                    Slog.d(LOG_TAG, "[OnlineConfig] jsonArray = " + jsonArray);
                }
                try {
                    int i = INDEX_FIRST;
                    while (i < jsonArray.length()) {
                        JSONObject mJSONObject = jsonArray.getJSONObject(i);
                        int j;
                        if (mJSONObject.getString("name").equals("config_alignment")) {
                            j = mJSONObject.getInt("value");
                            // Only the value 1 enables alignment.
                            if (j == INDEX_SECOND) {
                                this.mAlignmentEnabled = true;
                            } else {
                                // Disabled alignment stops reading the remaining entries
                                this.mAlignmentEnabled = false;
                                break;
                            }
                        } else if (mJSONObject.getString("name").equals("config_windowLength")) {
                            OpAlarmAlignment.this.mAlignment.setWindowLength(mJSONObject.getLong("value"));
                        } else if (mJSONObject.getString("name").equals("blacklist")) {
                            // The monitor is held from clear to the last put, so readers such as
                            // isDeepSleepBlock never see the list half rebuilt. The inner
                            // synchronized on the same object is reentrant.
                            synchronized (this.mAlarmBlacklist) {
                            this.mAlarmBlacklist.clear();
                            JSONArray jaBlack = mJSONObject.getJSONArray("value");
                            j = INDEX_FIRST;
                            while (j < jaBlack.length()) {
                                JSONObject joBlack = jaBlack.getJSONObject(j);
                                String strPackage = joBlack.getString("package");
                                HashSet<String> blacklistaction = new HashSet();
                                JSONArray jaAction = joBlack.getJSONArray("action");
                                for (int k = INDEX_FIRST; k < jaAction.length(); k += INDEX_SECOND) {
                                    blacklistaction.add(jaAction.getString(k));
                                }
                                synchronized (this.mAlarmBlacklist) {
                                    this.mAlarmBlacklist.put(strPackage, blacklistaction);
                                    if (OpAlarmAlignment.mDebugAlarmAlignment) {
                                        dumpConfigList(this.mAlarmBlacklist, null);
                                    }
                                }
                                j += INDEX_SECOND;
                            }
                            }
                        } else if (mJSONObject.getString("name").equals("whitelist")) {
                            // Same rebuild pattern for the whitelist, which overrides every
                            // blocking list.
                            synchronized (this.mAlarmWhitelist) {
                            this.mAlarmWhitelist.clear();
                            JSONArray jaWhite = mJSONObject.getJSONArray("value");
                            j = INDEX_FIRST;
                            while (j < jaWhite.length()) {
                                JSONObject joWhite = jaWhite.getJSONObject(j);
                                String strPackage2 = joWhite.getString("package");
                                HashSet<String> whitelistaction = new HashSet();
                                JSONArray jaAction2 = joWhite.getJSONArray("action");
                                for (int k = INDEX_FIRST; k < jaAction2.length(); k += INDEX_SECOND) {
                                    whitelistaction.add(jaAction2.getString(k));
                                }
                                synchronized (this.mAlarmWhitelist) {
                                    this.mAlarmWhitelist.put(strPackage2, whitelistaction);
                                    if (OpAlarmAlignment.mDebugAlarmAlignment) {
                                        dumpConfigList(this.mAlarmWhitelist, null);
                                    }
                                }
                                j += INDEX_SECOND;
                            }
                            }
                        } else if (mJSONObject.getString("name").equals("special_list")) {
                            // Same rebuild pattern for the special list, which makes alarms
                            // eligible for alignment regardless of uid or exactness.
                            synchronized (this.mAlarmSpecialList) {
                            this.mAlarmSpecialList.clear();
                            JSONArray jaWhite2 = mJSONObject.getJSONArray("value");
                            j = INDEX_FIRST;
                            while (j < jaWhite2.length()) {
                                JSONObject joWhite2 = jaWhite2.getJSONObject(j);
                                String mPackage2 = joWhite2.getString("package");
                                HashSet<String> specialaction = new HashSet();
                                JSONArray jaAction3 = joWhite2.getJSONArray("action");
                                for (int k = INDEX_FIRST; k < jaAction3.length(); k += INDEX_SECOND) {
                                    specialaction.add(jaAction3.getString(k));
                                }
                                synchronized (this.mAlarmSpecialList) {
                                    this.mAlarmSpecialList.put(mPackage2, specialaction);
                                    if (OpAlarmAlignment.mDebugAlarmAlignment) {
                                        dumpConfigList(this.mAlarmSpecialList, null);
                                    }
                                }
                                j += INDEX_SECOND;
                            }
                            }
                        } else if (mJSONObject.getString("name").equals("white_list_action_list")) {
                            // Same rebuild pattern for the exact-match list that removes actions
                            // from the special list.
                            synchronized (this.mWhiteListActionList) {
                            this.mWhiteListActionList.clear();
                            JSONArray whiteaction = mJSONObject.getJSONArray("value");
                            j = INDEX_FIRST;
                            while (j < whiteaction.length()) {
                                JSONObject whiteactionobj = whiteaction.getJSONObject(j);
                                String mPackage3 = whiteactionobj.getString("package");
                                HashSet<String> whaction = new HashSet();
                                JSONArray jaAction4 = whiteactionobj.getJSONArray("action");
                                for (int k = INDEX_FIRST; k < jaAction4.length(); k += INDEX_SECOND) {
                                    whaction.add(jaAction4.getString(k));
                                }
                                synchronized (this.mWhiteListActionList) {
                                    this.mWhiteListActionList.put(mPackage3, whaction);
                                    if (OpAlarmAlignment.mDebugAlarmAlignment) {
                                        dumpConfigList(this.mWhiteListActionList, null);
                                    }
                                }
                                j += INDEX_SECOND;
                            }
                            }
                        } else if (mJSONObject.getString("name").equals("deepsleep_black_list")) {
                            // Replaces the deep-sleep list, including the empty set seeded in
                            // initDeepSleepBlackAlarm.
                            synchronized (this.mDeepSleepAlarmBlackList) {
                            this.mDeepSleepAlarmBlackList.clear();
                            JSONArray jsa = mJSONObject.getJSONArray("value");
                            j = INDEX_FIRST;
                            while (j < jsa.length()) {
                                JSONObject mAppPackageJSON = jsa.getJSONObject(j);
                                String mAppPackage = mAppPackageJSON.getString("package");
                                HashSet<String> blacklistaction2 = new HashSet();
                                JSONArray jaAction5 = mAppPackageJSON.getJSONArray("action");
                                for (int k = INDEX_FIRST; k < jaAction5.length(); k += INDEX_SECOND) {
                                    blacklistaction2.add(jaAction5.getString(k));
                                }
                                synchronized (this.mDeepSleepAlarmBlackList) {
                                    this.mDeepSleepAlarmBlackList.put(mAppPackage, blacklistaction2);
                                    if (OpAlarmAlignment.mDebugAlarmAlignment) {
                                        dumpConfigList(this.mDeepSleepAlarmBlackList, null);
                                    }
                                }
                                j += INDEX_SECOND;
                            }
                            }
                        }
                        i += INDEX_SECOND;
                    }
                    Slog.v(LOG_TAG, "[OnlineConfig] FrequentBlackListConfigUpdater updated complete !");
                } catch (JSONException e) {
                    Slog.e(LOG_TAG, "[OnlineConfig] resolveConfigFromJSON, error message:" + e.getMessage());
                }
            }
        }

        /**
         * Adapter that lets ConfigObserver push new JSON into resolveConfigFromJSON.
         */
        class AlignmentConfigUpdater implements ConfigObserver.ConfigUpdater {
            AlignmentConfigUpdater() {
            }

            public void updateConfig(JSONArray jsonArray) {
                Alignment.this.resolveConfigFromJSON(jsonArray);
            }
        }

        /**
         * Drives mAlignmentActive from screen state. Screen on clears it and removes pending
         * message 20. Screen off sets it and posts message 20 on mHandler after
         * ALIGNMENT_DEBOUNCE, so a quick off/on cycle leaves no message.
         */
        class ScreenStateReceiver extends BroadcastReceiver {
            public ScreenStateReceiver(Context context) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                context.registerReceiver(this, filter);
            }

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (OpAlarmAlignment.mDebugAlarmAlignment) {
                    Slog.d(LOG_TAG, "action: " + action);
                }
                if ("android.intent.action.SCREEN_ON".equals(action)) {
                    Alignment.this.mAlignmentActive = false;
                    Alignment.this.mHandler.removeMessages(20);
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    Alignment.this.mAlignmentActive = true;
                    Handler handler = Alignment.this.mHandler;
                    handler.sendMessageDelayed(handler.obtainMessage(20), ALIGNMENT_DEBOUNCE);
                }
            }
        }
    }

    /**
     * Only GET_ONLINECONFIG is acted on. It triggers the one-shot grab when feature 77 is
     * supported, and every other message is ignored.
     */
    private class ConfigHandler extends Handler {
        public static final int GET_ONLINECONFIG = 0;

        ConfigHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ONLINECONFIG /*0*/:
                    new ConfigGrabber(OpAlarmAlignment.this.mContext, OpAlarmAlignment.PACKAGEMANAGERMENT_CONFIG_NAME);
                    if (OpFeatures.isSupport(new int[]{77})) {
                        OpAlarmAlignment.this.mAlignment.grabOnlineConfig();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Must be called before every other method, since they read mAmsInner and mAlignment. The
     * Alignment gets the alarm service's handler for screen messages and mConfigHandler for config
     * updates.
     */
    public void initInstance(AmsInner amsInner, Context context) {
        this.mAmsInner = amsInner;
        this.mContext = context;
        if (OpFeatures.isSupport(new int[]{77})) {
            this.mAlignment = new Alignment(this.mContext, this.mAmsInner.getAlarmHandler(), this.mConfigHandler);
        }
    }

    /**
     * Acts only at the boot-completed phase. A "doze_mode_policy" setting of 1 enables alignment,
     * and any other value, including the default 0, disables it. Lists are seeded before the
     * observer registers and before the grab posted 6000 ms later, so online lists replace the
     * seeds.
     */
    public void initAlarmAlignment(int phase, int phaseBootCompleted) {
        if (OpFeatures.isSupport(new int[]{77}) && phase == phaseBootCompleted) {
            boolean mAggressive;
            if (Settings.System.getInt(this.mContext.getContentResolver(), "doze_mode_policy", 0) == 1) {
                mAggressive = true;
            } else {
                mAggressive = false;
            }
            this.mAlignment.enabled(mAggressive);
            this.mAlignment.initBlackAlarm();
            this.mAlignment.initDeepSleepBlackAlarm();
            this.mAlignment.registerOnlineConfig();
            this.mConfigHandler.sendMessageDelayed(this.mConfigHandler.obtainMessage(ConfigHandler.GET_ONLINECONFIG), 6000);
        }
    }

    /**
     * Returns the previous enabled value, or false when no Alignment exists.
     */
    public boolean enableDisableAlignment(boolean enable) {
        if (this.mAlignment != null) {
            return this.mAlignment.enabled(enable);
        }
        return false;
    }

    /**
     * Returns the previous log flag.
     */
    public boolean enableDisableLog(boolean enable) {
        boolean oldValue = mDebugAlarmAlignment;
        mDebugAlarmAlignment = enable;
        return oldValue;
    }

    public boolean isDeepSleepBlock(Alarm alarm) {
        if (this.mAlignment != null) {
            return this.mAlignment.isDeepSleepBlock(alarm);
        }
        return false;
    }

    /**
     * Dispatches on the reason. The doze cases align trigger times. FROZEN_SETALARM moves an
     * already deferred operation to the next boundary. FROZEN_TRIGGERALARM asks checkDelayAlarm
     * whether to defer. The result is false when there is no Alignment, when the feature is off,
     * or for any other reason.
     */
    public boolean setAlarmAlignment(Alarm alarm, AlarmAlignmentReason reason, long nowELAPSED, long nowRTC) {
        boolean aligned = false;
        if (this.mAlignment == null) {
            return aligned;
        }
        if (OpFeatures.isSupport(new int[]{77})) {
            switch (reason) {
                case DOZE_SETALARM:
                    long alignedWhen = this.mAlignment.convertToAligned(alarm, false);
                    // Elapsed fields are recomputed only when the time actually moved. A windowed
                    // alarm keeps its window length after the new start, and other alarms get
                    // getMaxTriggerTime's bound.
                    if (alarm.when != alignedWhen) {
                        alarm.when = alignedWhen;
                        long nowElapsed = SystemClock.elapsedRealtime();
                        alarm.whenElapsed = this.mAmsInner.convertToElapsedInner(alarm.when, alarm.type);
                        if (alarm.windowLength > 0) {
                            alarm.maxWhenElapsed = alarm.whenElapsed + alarm.windowLength;
                        } else {
                            alarm.maxWhenElapsed = this.mAmsInner.getMaxTriggerTime(nowElapsed, alarm.whenElapsed, alarm.repeatInterval);
                        }
                        alarm.expectedWhenElapsed = alarm.whenElapsed;
                        alarm.expectedMaxWhenElapsed = alarm.maxWhenElapsed;
                    }
                    aligned = true;
                    break;
                case DOZE_READDALARMLOCKED:
                    // Realigns from origWhen when an alarm is re-added. Only when is updated here.
                    alarm.when = this.mAlignment.convertToAligned(alarm, true);
                    aligned = true;
                    break;
                case FROZEN_SETALARM:
                    // The key matches the one checkDelayAlarm stored, so only operations already
                    // deferred for this package are moved.
                    if (alarm.operation != null && this.mPendingDelayOperation.contains(alarm.statsTag + alarm.packageName)) {
                        if (DEBUG_ONEPLUS) {
                            Slog.v(TAG, " cancel setImplLocked  beause of screenOffAdjust tag =" + alarm.statsTag);
                        }
                        long delta = currentNonWakeupDelayLocked(SystemClock.elapsedRealtime());
                        boolean isRTC = alarm.type == 1 || alarm.type == 0;
                        long deltaAdjust = delta;
                        // Types 0 and 1 need a wall-clock time, so the wall-minus-elapsed offset
                        // is added. Example: boundary 5,000,000 elapsed with an offset of
                        // 1,000,000 gives when 6,000,000, while whenElapsed stays 5,000,000.
                        if (isRTC) {
                            deltaAdjust += System.currentTimeMillis() - SystemClock.elapsedRealtime();
                        }
                        alarm.origWhen = deltaAdjust;
                        alarm.when = deltaAdjust;
                        alarm.whenElapsed = delta;
                    }
                    aligned = true;
                    break;
                case FROZEN_TRIGGERALARM:
                    aligned = checkDelayAlarm(alarm, nowELAPSED, nowRTC);
                    break;
                default:
                    break;
            }
        }
        return aligned;
    }

    public void updateInteractiveStartTime(long startTime) {
        this.mInteractiveStartTime = startTime;
    }

    /**
     * msg.obj is the package name that setBlockAlarmUidLock sends with message 21. Matching alarms
     * are copied under the lock, delivered without it, then removed under the lock again. After
     * that, the package's keys are cleared from mPendingDelayOperation and mOperationCounts. The
     * package's list in mUidOperation is kept as is.
     */
    public void deliverDelayAlarm(Message msg) {
        long nowELAPSED = SystemClock.elapsedRealtime();
        String packageName = (String) msg.obj;
        String mPackage = "";
        ArrayList<Alarm> mPendingAlarms = new ArrayList();
        synchronized (this.mPendingDelayWakeupAlarmsLock) {
            for (int i = 0; i < this.mPendingDelayWakeupAlarms.size(); i++) {
                mPackage = this.mPendingDelayWakeupAlarms.valueAt(i);
                if (mPackage != null && mPackage.equals(packageName)) {
                    Alarm mAlarm = this.mPendingDelayWakeupAlarms.keyAt(i);
                    mPendingAlarms.add(mAlarm);
                    Slog.v(TAG, " deliverAlarmsLocked  operation =" + mAlarm.statsTag);
                }
            }
        }
        this.mAmsInner.deliverAlarmsLockedInner(mPendingAlarms, nowELAPSED);
        int j = 0;
        synchronized (this.mPendingDelayWakeupAlarmsLock) {
            for (int n = 0; n < mPendingAlarms.size(); n++) {
                this.mPendingDelayWakeupAlarms.remove(mPendingAlarms.get(n));
            }
        }
        while (j < this.mUidOperation.size()) {
            mPackage = this.mUidOperation.keyAt(j);
            if (mPackage != null && mPackage.equals(packageName)) {
                int k;
                ArrayList<String> mOperation = this.mUidOperation.valueAt(j);
                for (k = 0; k < mOperation.size(); k++) {
                    String alarmTag = mOperation.get(k);
                    this.mPendingDelayOperation.remove(alarmTag);
                    this.mOperationCounts.remove(alarmTag);
                }
            }
            j++;
        }
    }

    public void setBlockAlarmUid(String mPkgName, boolean isAdd, int setting) {
        setBlockAlarmUidLock(mPkgName, isAdd, setting);
    }

    /**
     * Replaces the static list used by isContains. It is shared across instances.
     */
    public void setBlackAlarm(List<String> blackAlarm) {
        mBlackAlarmOperation.clear();
        mBlackAlarmOperation.addAll(blackAlarm);
        Slog.v(TAG, "mBlackAlarmOperation = " + mBlackAlarmOperation);
    }

    /**
     * Adding records the level and freeze time under mFrozenLock. Removing first posts message 21
     * with the package to the alarm handler, so its deferred alarms get delivered by
     * deliverDelayAlarm, then drops the frozen entries.
     */
    private void setBlockAlarmUidLock(String mPkgName, boolean isAdd, int setting) {
        long nowELAPSED = SystemClock.elapsedRealtime();
        if (isAdd) {
            synchronized (mFrozenLock) {
                mFrozeenUids.remove(mPkgName);
                mFrozeenUids.put(mPkgName, Integer.valueOf(setting));
                mFrozeenTimeUids.remove(mPkgName);
                mFrozeenTimeUids.put(mPkgName, Long.valueOf(nowELAPSED));
            }
            return;
        }
        Message msg = Message.obtain();
        this.mAmsInner.getAlarmHandler();
        msg.what = 21;
        msg.obj = mPkgName;
        this.mAmsInner.getAlarmHandler().sendMessage(msg);
        synchronized (mFrozenLock) {
            mFrozeenUids.remove(mPkgName);
            mFrozeenTimeUids.remove(mPkgName);
        }
    }

    /**
     * Wall-clock minus elapsed time, which is the offset that turns an elapsed time into a
     * wall-clock time.
     */
    private long getTimeDelta() {
        long nowRTC = System.currentTimeMillis();
        long nowELAPSED = SystemClock.elapsedRealtime();
        return nowRTC - nowELAPSED;
    }

    /**
     * Defers only PendingIntent alarms of packages frozen with a level above 0. An operation
     * already deferred, or one that checkAlarmOperation does not match, loses its tracking and is
     * let through with false. Otherwise the alarm is moved to the next boundary, removed and set
     * again through the alarm service, and recorded.
     */
    private boolean checkDelayAlarm(Alarm alarm, long now, long nowRTC) {
        if (alarm.operation == null) {
            return false;
        }
        String alarmPackageName = alarm.packageName;
        Integer level = null;
        synchronized (mFrozenLock) {
            level = mFrozeenUids.get(alarmPackageName);
        }
        if (level == null || level.intValue() <= 0) {
            return false;
        }
        String alarmTag = alarm.statsTag + alarmPackageName;
        if (this.mPendingDelayOperation.contains(alarmTag) || !checkAlarmOperation(alarm.statsTag)) {
            ArrayList<String> mOperation = this.mUidOperation.get(alarmPackageName);
            if (mOperation != null) {
                mOperation.remove(alarmTag);
            }
            synchronized (this.mPendingDelayWakeupAlarmsLock) {
                this.mPendingDelayWakeupAlarms.remove(alarm);
            }
            this.mPendingDelayOperation.remove(alarmTag);
            return false;
        }
        long delta = currentNonWakeupDelayLocked(now);
        boolean isRTC = alarm.type == 1 || alarm.type == 0;
        long deltaAdjust = delta;
        if (isRTC) {
            deltaAdjust += getTimeDelta();
        }
        alarm.origWhen = deltaAdjust;
        alarm.when = deltaAdjust;
        alarm.whenElapsed = delta;
        alarm.expectedWhenElapsed = delta;
        // Removing before setImplLockedInner keeps the rescheduled alarm from existing twice in
        // the service.
        this.mAmsInner.removeLockedInner(alarm.operation, alarm.listener);
        this.mAmsInner.setImplLockedInner(alarm, false, true);
        if (DEBUG_ONEPLUS) {
            Slog.v(TAG, "delay third part wakeup alarm =  operation =" + alarm.statsTag);
        }
        // Remove-then-add keeps at most one copy of the key in each list and map, even when it is
        // recorded again.
        this.mPendingDelayOperation.remove(alarmTag);
        this.mPendingDelayOperation.add(alarmTag);
        synchronized (this.mPendingDelayWakeupAlarmsLock) {
            this.mPendingDelayWakeupAlarms.remove(alarm);
            this.mPendingDelayWakeupAlarms.put(alarm, alarmPackageName);
        }
        ArrayList<String> mOperation1 = this.mUidOperation.get(alarmPackageName);
        if (mOperation1 == null) {
            mOperation1 = new ArrayList();
            this.mUidOperation.put(alarmPackageName, mOperation1);
        }
        mOperation1.remove(alarmTag);
        mOperation1.add(alarmTag);
        return true;
    }

    /**
     * Matches the built-in substrings first, then the configurable mBlackAlarmOperation list. A
     * null name never matches.
     */
    public boolean checkAlarmOperation(String actionName) {
        boolean isBlackAdjust = false;
        if (actionName != null && (actionName.contains("AlarmTaskSchedule") || actionName.contains("com.igexin.sdk.action") || actionName.contains("AlarmTaskScheduleBak") || actionName.contains("cn.jpush.android.service.AlarmReceiver") || actionName.contains("com.q.m.QS") || actionName.contains("intent.action.COCKROACH"))) {
            isBlackAdjust = true;
            if (DEBUG_ONEPLUS) {
                Slog.v(TAG, "sending operation black alarm " + actionName);
            }
        } else if (actionName != null && isContains(actionName)) {
            if (DEBUG_ONEPLUS) {
                Slog.v(TAG, "sending operation black alarm " + actionName);
            }
            isBlackAdjust = true;
        }
        return isBlackAdjust;
    }

    boolean isContains(String operation) {
        for (String mOperation : mBlackAlarmOperation) {
            if (operation.contains(mOperation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first 10-minute boundary after nowELAPSED, counted from mInteractiveStartTime.
     * Example: start 1,000,000 and now 2,500,000 give 1,500,000/600,000 = 2, so count 3 and the
     * result is 2,800,000. A now before the start clamps count to 1, giving start + 600,000.
     */
    long currentNonWakeupDelayLocked(long nowELAPSED) {
        // Next 10-minute boundary counted from the interactive start time
        int count = ((int) ((nowELAPSED - this.mInteractiveStartTime) / 600000)) + 1;
        if (count <= 0) {
            count = 1;
        }
        return this.mInteractiveStartTime + count * 10 * 60 * 1000L;
    }

    /**
     * Enabling forces alignment on and active whatever the screen and settings say, with a 1800000
     * ms (30 minute) window. Disabling clears both overrides and returns to mWindowLength.
     */
    public void setAlarmRestriction(boolean enable) {
        if (OpFeatures.isSupport(new int[]{77})) {
            if (enable) {
                this.mAlignment.enabledOverride(true);
                this.mAlignment.activeOverride(true);
                this.mAlignment.windowLengthOverride(1800000);
                return;
            }
            this.mAlignment.enabledOverride(false);
            this.mAlignment.activeOverride(false);
            this.mAlignment.windowLengthOverride(0);
        }
    }

    /**
     * Leading "-" options are scanned in order. "-align" works only on debuggable builds: with an
     * argument it sets the window, and a non-positive value is ignored by setWindowLength. Without
     * an argument it dumps the state. Other options are skipped. Then "onlineconfig on|off"
     * toggles online config, again only on debuggable builds. True means handled, and false leaves
     * the arguments to the caller.
     */
    public boolean shellCommand(PrintWriter pw, String[] args) {
        int opti = 0;
        while (opti < args.length) {
            String opt = args[opti];
            if (opt == null || opt.length() <= 0 || opt.charAt(0) != '-') {
                break;
            }
            opti++;
            if ("-align".equals(opt) && DEBUG_ONEPLUS) {
                long windowLength;
                if (opti < args.length) {
                    try {
                        windowLength = Long.parseLong(args[opti]);
                    } catch (NumberFormatException e) {
                        pw.println("Number format is wrong!");
                        return true;
                    }
                    if (windowLength < 0) {
                        // The message is only printed; the value still goes to setWindowLength,
                        // which ignores it.
                        pw.println("Alarm align window must be larger than 0 !");
                    }
                    if (this.mAlignment != null) {
                        this.mAlignment.setWindowLength(windowLength);
                    }
                } else if (this.mAlignment != null) {
                    this.mAlignment.dump(pw);
                }
                return true;
            }
        }
        if (opti < args.length) {
            String cmd = args[opti];
            opti++;
            String onlineconfig;
            if (opti < args.length && "onlineconfig".equals(cmd) && DEBUG_ONEPLUS) {
                onlineconfig = args[opti];
                if ("on".equals(onlineconfig)) {
                    if (this.mAlignment != null) {
                        this.mAlignment.setOnelineConfig(true);
                    }
                    pw.println("OnlineConfig is turned on.");
                } else if ("off".equals(onlineconfig)) {
                    if (this.mAlignment != null) {
                        this.mAlignment.setOnelineConfig(false);
                    }
                    pw.println("OnlineConfig is turned off.");
                } else {
                    pw.println("Please enter on or off.");
                    pw.println("For example, 'adb shell dumpsys alarm onlineconifg off'.");
                }
                return true;
            }
        }
        return false;
    }
}
