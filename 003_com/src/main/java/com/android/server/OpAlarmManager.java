/*
 * Adjusts how the system alarm service schedules, defers, flags and drops alarms, using rule lists
 * loaded from resources and replaced by online configuration. The service first calls initInstance
 * and then onStart, which stores the inner service handle, builds the lookup tables and schedules
 * a delayed configuration fetch on the background thread. The service then calls the other hooks
 * while scheduling: modifyMinTrigger applies per-action minimum delays, updateFlag and
 * checkRepeatAlarmInWhiteList rewrite idle flags, ifNeedPending and ifDropPkgAlarm decide whether
 * alarms wait or are dropped, and alleviateFirePendingLocked spreads deferred alarms out when they
 * are released. Rule lists are rebuilt under their own locks whenever configuration arrives, so
 * readers see either the old or the new table.
 */
package com.android.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpAlarmManager implements IOpAlarmManager {
    private static final String TAG = "OpAlarmManager";
    /**
     * Debug logging and the -restrict dump command are only active when the build is debuggable.
     */
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Bit values for alarm flags; the masks 14, 4 and 8 used below are combinations of these bits.
     */
    public static final int FLAG_STANDALONE = 1<<0;
    public static final int FLAG_WAKE_FROM_IDLE = 1<<1;
    public static final int FLAG_ALLOW_WHILE_IDLE = 1<<2;
    public static final int FLAG_ALLOW_WHILE_IDLE_UNRESTRICTED = 1<<3;
    /**
     * Static, so every instance reads the one service passed to the latest initInstance call; its
     * mLock guards the deep-sleep fields.
     */
    static private AlarmManagerService mAms;
    private boolean mEnableLogDump = false;
    private Context mContext;
    /**
     * Static and written under mAms.mLock; when set, ifNeedPending also consults the alignment
     * component.
     */
    private static boolean mIsDeepSleep = false;
    /**
     * Replaced wholesale by setDeepSleepWhitelist.
     */
    int[] mDeepSleepWhitelist = new int[0];
    private ConfigObserver mFrequentBlackListConfigObserver;
    private List<String> mDozeBlackList;
    /**
     * Raw entries of the form "futurity,package,action"; parsed into mFrequentBlackMap by
     * initmFrequentBlackMap.
     */
    private List<String> mFrequentBlackList;
    /**
     * Runs on the shared background thread, so configuration parsing never happens on the caller's
     * thread.
     */
    final ConfigHandler mConfigHandler =
            new ConfigHandler(BackgroundThread.getHandler().getLooper());
    /**
     * Package name to its list of per-action minimum delays; read and rebuilt only by methods
     * synchronized on this object.
     */
    private final HashMap<String, ArrayList<FrequentAlarmInfo>> mFrequentBlackMap = new HashMap();
    private static final int FUTURITY_INDEX = 0;
    private static final int PACKAGENAME_INDEX = 1;
    private static final int ACTIONNAME_INDEX = 2;
    private static final int SPLIT_LENGTH = 3;
    private AlarmManagerService.AmsInner mAmsInner;
    private static final int NOT_FOUND = -1;
    private static final String PACKAGEMANAGERMENT_CONFIG_NAME = "ProcessManagement";
    /**
     * Static list of substrings; an alarm whose statsTag contains any of them is held while idle
     * by ifNeedPending. Access is synchronized on the list itself.
     */
    static List<String> mBlackDozeAlarmOperation = new ArrayList();
    /**
     * Package name to the set of alarm tags to drop; an empty set means every alarm of that
     * package is dropped.
     */
    private HashMap<String, HashSet<String>> mDropPkgAlarmMap = new HashMap<>();
    private List<String> mDropPkgAlarmList = new ArrayList<>();
    /**
     * Gates the network-based drop map; forced on in onStart and toggled by
     * setPkgNetworkAlarmRestriction when feature 117 is supported.
     */
    private boolean mIsDropPkgNetAlarmEnabled = false;
    private HashMap<String, HashSet<String>> mDropPkgNetWorkAlarmMap = new HashMap<>();
    private List<String> mDropPkgNetworkAlarmList = new ArrayList<>();
    /**
     * Fetched lazily from the context stub on first need and cached; stays null if the stub has no
     * such interface.
     */
    OpAlarmAlignment mOpAlarmAlignment;

    @Override
    public void initInstance(AlarmManagerService ams, Context context) {
        if (DEBUG_ONEPLUS) {
            Slog.v(TAG, "===initInstance===");
        }
        mAms = ams;
        mContext = context;
    }

    @Override
    public void onStart(final AlarmManagerService.AmsInner amsInner) {
        if (DEBUG_ONEPLUS) {
            Slog.v(TAG, "===onStart===");
        }
        mAmsInner = amsInner;

        // With feature 117 the network restriction starts enabled and the network drop map holds a
        // single package entry with no tags, so every alarm of that package is dropped while the
        // restriction is on.
        if (OpFeatures.isSupport(new int[]{117})) {
            if (DEBUG_ONEPLUS) {
                Slog.e(TAG, "OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK enabled, update mIsDropPkgNetAlarmEnabled to true by default");
            }
            mIsDropPkgNetAlarmEnabled = true;

            if (DEBUG_ONEPLUS) {
                Slog.e(TAG, "feature - OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK is enabled");
            }
            List<String> pkgDropNetworkAlarmList = new ArrayList<>();
            pkgDropNetworkAlarmList.add("com.google.android.gms"); //put default pkg name here
            initDropPkgAlarmMap(mDropPkgNetWorkAlarmMap, pkgDropNetworkAlarmList, true);
        }

        // The list is copied into a modifiable ArrayList because Arrays.asList is fixed-size and
        // the config parser later clears and refills it.
        mFrequentBlackList = new ArrayList(Arrays.asList(mContext.getResources().getStringArray(84017177)));
        Slog.v(TAG, "mFrequentBlackList = " + mFrequentBlackList);
        initmFrequentBlackMap(mFrequentBlackList);
        // The observer calls FrequentBlackListConfigUpdater when the configuration changes, which
        // uses the same parser as the delayed fetch.
        mFrequentBlackListConfigObserver = new ConfigObserver(mContext, mConfigHandler, new FrequentBlackListConfigUpdater(), PACKAGEMANAGERMENT_CONFIG_NAME);
        mFrequentBlackListConfigObserver.register();
        mDozeBlackList = new ArrayList(Arrays.asList(mContext.getResources().getStringArray(84017173)));
        // Default substrings for the doze block list; an online config_oemBlackDozeOperation entry
        // clears and replaces them.
        mBlackDozeAlarmOperation.add("io.rong.push.intent.action.HEART_BEAT");
        mBlackDozeAlarmOperation.add("com.xiaomi.push.PING_TIMER");
        mBlackDozeAlarmOperation.add("io.rong.push.HeartBeat");
        mBlackDozeAlarmOperation.add("com.kwai.chat.kwailink.heartbeat");
        // Delayed by 6000 ms, so the first online configuration is applied on the background
        // thread after start-up; until then the resource defaults are in force.
        mConfigHandler.sendMessageDelayed(mConfigHandler.obtainMessage(0), 6000);
    }

    private class ConfigHandler extends Handler {
        public static final int GET_ONLINECONFIG = 0;

        ConfigHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only message 0 is handled: it fetches the ProcessManagement config synchronously and
         * parses it; other codes are ignored.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ConfigGrabber configGrabber = new ConfigGrabber(mContext, "ProcessManagement");
                    resolveFrequentBlackListConfigFromJSON(configGrabber.grabConfig());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Expects an array of objects with a "name" string and a "value" string array, and replaces
     * the matching list for each of four known names; unknown names are skipped. A null array
     * keeps all current lists. On the first JSONException the method returns at once, so later
     * objects are not read and mFrequentBlackMap is not rebuilt from this call.
     */
    private void resolveFrequentBlackListConfigFromJSON(JSONArray jsonArray) {
        boolean ischange = false;
        if (jsonArray == null) {
            Slog.v(TAG, "[OnlineConfig] mFrequentBlackListConfigObserver jsonArray == null mFrequentBlackList = " + this.mFrequentBlackList);
            return;
        }
        Slog.v(TAG, "[OnlineConfig] mFrequentBlackListConfigObserver jsonArray.toString() = " + jsonArray.toString());
        int i = 0;
        while (i < jsonArray.length()) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                // Only sets ischange; the frequent map is rebuilt once after the loop rather than
                // per entry.
                if (json.getString("name").equals("config_oemBlackFrequentAlarm")) {
                    JSONArray oemDeviceIdleJsonArray = json.getJSONArray("value");
                    ischange = true;
                    synchronized (this.mFrequentBlackList) {
                        this.mFrequentBlackList.clear();
                        for (int m = 0; m < oemDeviceIdleJsonArray.length(); m++) {
                            this.mFrequentBlackList.add(oemDeviceIdleJsonArray.getString(m));
                        }
                    }
                }
                if (json.getString("name").equals("config_oemBlackDozeOperation")) {
                    JSONArray oemBlackOperationJason = json.getJSONArray("value");
                    synchronized (mBlackDozeAlarmOperation) {
                        mBlackDozeAlarmOperation.clear();
                        for (int m = 0; m < oemBlackOperationJason.length(); m++) {
                            mBlackDozeAlarmOperation.add(oemBlackOperationJason.getString(m));
                        }
                    }
                }
                if (json.getString("name").equals("config_oemDropPkgAlarm")) {
                    JSONArray oemDropPkgAlarmJason = json.getJSONArray("value");
                    synchronized (this.mDropPkgAlarmList) {
                        this.mDropPkgAlarmList.clear();
                        for (int m = 0; m < oemDropPkgAlarmJason.length(); m++) {
                            if (DEBUG_ONEPLUS) {
                                Slog.e(TAG, "DropPkgAlarm: " + oemDropPkgAlarmJason.getString(m));
                            }
                            this.mDropPkgAlarmList.add(oemDropPkgAlarmJason.getString(m));
                        }
                        // The drop map is rebuilt immediately, still holding the list lock, so
                        // list and map change together.
                        initDropPkgAlarmMap(mDropPkgAlarmMap, mDropPkgAlarmList, false);
                    }
                }
                if (json.getString("name").equals("config_oemDropPkgNetworkAlarm")) {
                    JSONArray oemDropPkgNetworkAlarmJason = json.getJSONArray("value");
                    synchronized (this.mDropPkgNetworkAlarmList) {
                        this.mDropPkgNetworkAlarmList.clear();
                        for (int m = 0; m < oemDropPkgNetworkAlarmJason.length(); m++) {
                            if (DEBUG_ONEPLUS) {
                                Slog.e(TAG, "DropPkgNetworkAlarm: " + oemDropPkgNetworkAlarmJason.getString(m));
                            }
                            this.mDropPkgNetworkAlarmList.add(oemDropPkgNetworkAlarmJason.getString(m));
                        }
                        // The network map is rebuilt in the same way, with isNet only changing log
                        // wording.
                        initDropPkgAlarmMap(mDropPkgNetWorkAlarmMap, mDropPkgNetworkAlarmList, true);
                    }
                }
                i++;
            } catch (JSONException e) {
                Slog.e(TAG, "[OnlineConfig] resolveFrequentBlackListConfigFromJSON, error message:" + e.getMessage());
                return;
            }
        }
        Slog.v(TAG, "[OnlineConfig] FrequentBlackListConfigUpdater updated complete mFrequentBlackList = " + this.mFrequentBlackList + " mBlackDozeAlarmOperation =" + mBlackDozeAlarmOperation);
        // The rebuild runs outside the list lock, and initmFrequentBlackMap takes the lock on this
        // object, the same lock used by isBlakcFrequentAlarm.
        if (ischange) {
            Slog.v(TAG, "[OnlineConfig] mFrequentBlackList is changed, re-init mFrequentBlackMap");
            initmFrequentBlackMap(this.mFrequentBlackList);
        }
    }

    @Override
    public boolean ifHandleCommand(PrintWriter pw, String[] args) {
        int i = 0;
        while (i < args.length) {
            String opt = args[i];
            if (opt == null || opt.length() <= 0 || opt.charAt(0) != '-') {
                break;
            }
            i++;
            // Help output ends processing immediately, so any later arguments are ignored.
            if ("-h".equals(opt)) {
                pw.println("alarm manager dump options:");
                pw.println("  log  [on/off]");
                pw.println("  Example:");
                pw.println("  $adb shell dumpsys alarm log on");
                pw.println("  $adb shell dumpsys alarm log off");

                return true;
            }
            if (OpFeatures.isSupport(new int[]{117})) {
                //Following debug command is only support for userdebug/eng rom
                //User could list current drop pkg alarm map
                if ("-restrict".equals(opt) && DEBUG_ONEPLUS) {
                    dumpDropPkgAlarmInfo(mDropPkgAlarmMap, pw, false);
                    dumpDropPkgAlarmInfo(mDropPkgNetWorkAlarmMap, pw, true);
                    return true;
                }
            }
            // Unrecognised options are reported but the loop goes on to the next argument.
            pw.println("Unknown argument: " + opt + "; use -h for help");
        }
        if (i < args.length) {
            String cmd = args[i];
            i++;
            if ("log".equals(cmd)) {
                configLogTag(pw, args, i);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean ifEnableLogDump() {
        return this.mEnableLogDump;
    }

    @Override
    public long[] modifyMinTrigger(long nowElapsed, long nominalTrigger, long triggerAtTime, int type, PendingIntent operation, int callingUid, String callingPackage, long defaultMin) {
        if (callingPackage.contains("deskclock")) {
            long[] triggerTime = {nowElapsed + 1000, triggerAtTime};
            return triggerTime;
        }
        if ("com.android.networkstack.inprocess".equals(callingPackage)) {
            long[] triggerTime2 = {nowElapsed + 1000, triggerAtTime};
            return triggerTime2;
        }
        long futurity = -1;
        // The uid check short-circuits, so system uids never reach the frequent map lookup.
        if (callingUid < 10000 || (futurity = isBlakcFrequentAlarm(callingPackage, operation, type)) == -1) {
            long[] triggerTime3 = {nowElapsed + defaultMin, triggerAtTime};
            return triggerTime3;
        }
        long triggerElapsed = nowElapsed + futurity;
        long triggerRtc = triggerAtTime;
        // The RTC time is shifted by the same amount the elapsed trigger moved, keeping both
        // clocks consistent; if the nominal trigger is already later, it stays unchanged.
        if (nominalTrigger <= triggerElapsed) {
            triggerRtc = triggerAtTime + (triggerElapsed - nominalTrigger);
        }
        long[] triggerTime4 = {triggerElapsed, triggerRtc};
        return triggerTime4;
    }

    @Override
    public int updateFlag(String callingPackage, int flags, AlarmManager.AlarmClockInfo alarmClock) {
        if (alarmClock != null) {
            if ("com.iflytek.cmcc".equals(callingPackage)) {
                flags |= 1;
            } else {
                flags |= 1;
                flags |= 2;
            }
        }
        if ((flags & 4) != 0 && this.mDozeBlackList.contains(callingPackage)) {
            flags &= -5;
        }
        return flags;
    }

    @Override
    public boolean ifNeedPending(AlarmManagerService.Alarm alarm) {
        boolean isDeepSleepBlock = false;
        // In deep sleep with feature 77 the alignment component may also block the alarm; if that
        // component cannot be obtained, the alarm is never held in this mode, even when it lacks
        // idle flags.
        if (mIsDeepSleep && OpFeatures.isSupport(new int[]{77})) {
            if (this.mOpAlarmAlignment == null) {
                this.mOpAlarmAlignment = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
            }
            if (this.mOpAlarmAlignment == null) {
                return false;
            }
            isDeepSleepBlock = this.mOpAlarmAlignment.isDeepSleepBlock(alarm);
            if ((alarm.flags & 14) == 0 || isBlackDozeOperation(alarm.statsTag) || isDeepSleepBlock) {
                return true;
            }
            return false;
        }
        if ((alarm.flags & 14) == 0 || isBlackDozeOperation(alarm.statsTag)) {
            return true;
        }
        return false;
    }

    @Override
    public void dumpNextWakeFromIdleInfo() {
        if (mAms.mNextWakeFromIdle != null) {
            PendingIntent operation = mAms.mNextWakeFromIdle.operation;
            String listenTag = mAms.mNextWakeFromIdle.listenerTag;
            if (operation != null) {
                if (DEBUG_ONEPLUS) {
                    Slog.v(TAG, "mNextWakeFromIdle : " + mAms.mNextWakeFromIdle + ", type =" + mAms.mNextWakeFromIdle.type + " when =" + mAms.mNextWakeFromIdle.when + " package =" + mAms.mNextWakeFromIdle.packageName + " operation =" + mAms.mNextWakeFromIdle.statsTag + " flags =0x" + Integer.toHexString(mAms.mNextWakeFromIdle.flags));
                }
                return;
            }
            if (DEBUG_ONEPLUS) {
                Slog.v(TAG, "mNextWakeFromIdle : " + mAms.mNextWakeFromIdle + ", type =" + mAms.mNextWakeFromIdle.type + " when =" + mAms.mNextWakeFromIdle.when + " package =" + mAms.mNextWakeFromIdle.packageName + " operation =null listenTag =" + listenTag + " flags =0x" + Integer.toHexString(mAms.mNextWakeFromIdle.flags));
            }
        }
    }

    @Override
    public void setDeepSleepWhitelist(int[] appids) {
        // Taken under the service lock so the array swap is ordered with the service's own alarm
        // handling.
        synchronized (mAms.mLock) {
            Slog.d(TAG, "Update DeepSleep whitelist to " + Arrays.toString(appids));
            this.mDeepSleepWhitelist = appids;
        }
    }

    @Override
    public void setDeepSleepMode(boolean enabled) {
        synchronized (mAms.mLock) {
            if (DEBUG_ONEPLUS) {
                Slog.v(TAG, "update mIsDeepSleep to " + enabled);
            }
            mIsDeepSleep = enabled;
        }
    }

    @Override
    public void setPkgNetworkAlarmRestriction(boolean enabled) {
        if (OpFeatures.isSupport(new int[]{117})) {
            Slog.d(TAG, "Update mIsDropPkgNetAlarmEnabled to " + enabled);

            if (enabled) {
                mIsDropPkgNetAlarmEnabled = true;
            } else {
                mIsDropPkgNetAlarmEnabled = false;
            }
        }
    }

    @Override
    public boolean ifDropPkgAlarm(AlarmManagerService.Alarm alarm, boolean isHead) {
        // The network-based drop list is only consulted while that restriction is enabled
        if (ifDropPkgAlarmByMap(mDropPkgAlarmMap, alarm, false, isHead)) {
            return true;
        }
        if (!mIsDropPkgNetAlarmEnabled) {
            return false;
        }
        if (ifDropPkgAlarmByMap(mDropPkgNetWorkAlarmMap, alarm, true, isHead)) {
            return true;
        }
        return false;
    }

    @Override
    public int checkRepeatAlarmInWhiteList(AlarmManagerService.Alarm alarm, int mSystemUiUid, AppStateTrackerImpl mAppStateTracker) {
        int flags = 0;
        if ((alarm.flags & 8) != 0) {
            if (alarm.workSource != null || (alarm.uid >= 10000 && !UserHandle.isSameApp(alarm.uid, mSystemUiUid) && (mAppStateTracker == null || !mAppStateTracker.isUidPowerSaveUserExempt(alarm.uid)))) {
                flags = alarm.flags & -9;
            } else {
                flags = alarm.flags;
            }
        } else {
            flags = alarm.flags;
        }
        return flags;
    }

    @Override
    public boolean alleviateFirePendingLocked(ArrayList<AlarmManagerService.Alarm> pendingWhileIdleAlarms) {
        if (pendingWhileIdleAlarms.size() > 0) {
            ArrayList<AlarmManagerService.Alarm> alarms = pendingWhileIdleAlarms;
            long nowElapsed = SystemClock.elapsedRealtime();
            long nowCurrent = System.currentTimeMillis();
            // The current clock values are read before cleanup, so every alarm in this pass is
            // scheduled against the same instant.
            this.mAmsInner.cleanUpPendingWhileIdleAlarmsLocked();
            boolean isAdjust = false;
            int forcePendingPolicyCount = 0;
            int countRAT = 0;
            int i = alarms.size() - 1;
            while (i >= 0) {
                AlarmManagerService.Alarm a = alarms.get(i);
                long newWhen = 0;
                // Types 0 and 1 are the wall-clock types, so their origWhen is compared with
                // currentTimeMillis; the others use elapsed realtime.
                boolean isRtc = a.type == 1 || a.type == 0;
                if ((!isRtc || a.origWhen <= nowCurrent) && (isRtc || a.origWhen <= nowElapsed)) {
                    if (a.statsTag != null) {
                        String operation = a.statsTag;
                        if (this.mOpAlarmAlignment == null) {
                            this.mOpAlarmAlignment = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
                        }
                        if (this.mOpAlarmAlignment != null) {
                            isAdjust = this.mOpAlarmAlignment.checkAlarmOperation(operation);
                        }
                    }
                    if (isAdjust) {
                        // Spread adjusted alarms in groups of 10, 30s apart, after a 1 minute base delay
                        long delayBase = 60000 + (countRAT / 10 * 30 * 1000);
                        newWhen = nowElapsed + delayBase;
                        countRAT++;
                        long newMaxWhen;
                        // A positive window keeps its length past the new start, clamped if the
                        // sum overflows; zero means an exact alarm; a negative window has its end
                        // derived by AlarmManagerService.maxTriggerTime from the repeat interval.
                        if (a.windowLength > 0) {
                            newMaxWhen = clampPositive(newWhen + a.windowLength);
                        } else if (a.windowLength == 0) {
                            newMaxWhen = newWhen;
                        } else {
                            newMaxWhen = AlarmManagerService.maxTriggerTime(nowElapsed, newWhen, a.repeatInterval);
                        }
                        a.expectedWhenElapsed = newWhen;
                        a.expectedMaxWhenElapsed = newMaxWhen;
                        long adjustTime = newWhen;
                        // For wall-clock alarms origWhen is stored in wall time by adding the
                        // offset between the two clocks, while the re-add still uses the elapsed
                        // value.
                        if (isRtc) {
                            newWhen += nowCurrent - nowElapsed;
                        }
                        a.origWhen = newWhen;
                        this.mAmsInner.reAddAlarmLockedInner(a, adjustTime, false);
                    } else {
                        // Unadjusted alarms have no base delay: the first ten fire now, the next
                        // ten 30 s later, and so on.
                        long delayBase = forcePendingPolicyCount / 10 * 30 * 1000;
                        newWhen = nowElapsed + delayBase;
                        forcePendingPolicyCount++;
                        long newMaxWhen;
                        if (a.windowLength > 0) {
                            newMaxWhen = clampPositive(newWhen + a.windowLength);
                        } else if (a.windowLength == 0) {
                            newMaxWhen = newWhen;
                        } else {
                            newMaxWhen = AlarmManagerService.maxTriggerTime(nowElapsed, newWhen, a.repeatInterval);
                        }
                        a.expectedWhenElapsed = newWhen;
                        a.expectedMaxWhenElapsed = newMaxWhen;
                        long adjustTime = newWhen;
                        if (isRtc) {
                            newWhen += nowCurrent - nowElapsed;
                        }
                        a.origWhen = newWhen;
                        this.mAmsInner.reAddAlarmLockedInner(a, adjustTime, false);
                    }
                    if (DEBUG_ONEPLUS) {
                        if (a.operation != null) {
                            Slog.d(TAG, "reAddAlarmLocked a.when  = " + a.when + " isAdjust = " + isAdjust + " time=" + newWhen + " a.type = " + a.type + " operation = " + a.statsTag);
                        } else {
                            Slog.d(TAG, "reAddAlarmLocked a.when  = " + a.when + " isAdjust = " + isAdjust + " time=" + newWhen + " a.type = " + a.type + " operation =  null");
                        }
                    }
                } else {
                    this.mAmsInner.reAddAlarmLockedInner(a, nowElapsed, false);
                }
                i--;
            }
        }
        return true;
    }

    /**
     * An addition that overflowed past Long.MAX_VALUE turns negative; this maps that case back to
     * Long.MAX_VALUE.
     */
    static long clampPositive(long val) {
        return val >= 0 ? val : Long.MAX_VALUE;
    }

    /**
     * One parsed rule: alarms from packageName whose tag equals actionName get at least
     * minFuturity ms of delay.
     */
    static final class FrequentAlarmInfo {
        public final String actionName;
        public final long minFuturity;
        public final String packageName;

        public FrequentAlarmInfo(String packagename, String futurity, String actionname) {
            this.packageName = packagename;
            // Throws NumberFormatException for a non-numeric field, which initmFrequentBlackMap
            // catches to skip the entry.
            this.minFuturity = Long.parseLong(futurity);
            this.actionName = actionname;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("FrequentAlarmInfo{");
            sb.append(" action ");
            sb.append(this.actionName);
            sb.append(" package ");
            sb.append(this.packageName);
            sb.append(" minFuturity ");
            sb.append(this.minFuturity);
            sb.append('}');
            return sb.toString();
        }
    }

    class FrequentBlackListConfigUpdater implements ConfigObserver.ConfigUpdater {
        FrequentBlackListConfigUpdater() {
        }

        @Override
        public void updateConfig(JSONArray configJSONArray) {
            resolveFrequentBlackListConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Expects args[opti] to be "on" or "off"; the setting also goes to the alignment component
     * when that is available. A missing or other value only prints an error and changes nothing.
     */
    protected void configLogTag(PrintWriter pw, String[] args, int opti) {
        if (opti >= args.length) {
            pw.println("  Invalid argument!");
            return;
        }
        OpAlarmAlignment opAlarmAlignment = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
        if ("on".equals(args[opti])) {
            this.mEnableLogDump = true;
            if (opAlarmAlignment != null) {
                opAlarmAlignment.enableDisableLog(true);
            }
        } else if ("off".equals(args[opti])) {
            this.mEnableLogDump = false;
            if (opAlarmAlignment != null) {
                opAlarmAlignment.enableDisableLog(false);
            }
        } else {
            pw.println("  Invalid argument!");
        }
    }

    @Override
    public boolean isBlackDozeOperation(String tag) {
        String operation = "";
        synchronized (mBlackDozeAlarmOperation) {
            for (int i = 0; i < mBlackDozeAlarmOperation.size(); i++) {
                operation = mBlackDozeAlarmOperation.get(i);
                if (tag.contains(operation)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clears and rebuilds the map from "futurity,package,action" strings. The split limit of 3
     * keeps commas inside the action name. Example: "60000,pkg.a,ACT" gives one rule for pkg.a
     * with a 60000 ms minimum; entries with fewer than three fields or a bad number are skipped,
     * and a null list leaves the map unchanged.
     */
    private synchronized void initmFrequentBlackMap(List<String> frequentBlackList) {
        if (frequentBlackList != null) {
            mFrequentBlackMap.clear();
            for (String strItem : frequentBlackList) {
                String[] strPairs = strItem.split(",", 3);
                if (strPairs != null && strPairs.length == 3) {
                    String futurity = strPairs[0];
                    String packagename = strPairs[1];
                    String actionname = strPairs[2];
                    FrequentAlarmInfo item;
                    try {
                        item = new FrequentAlarmInfo(packagename, futurity, actionname);
                    } catch (NumberFormatException e) {
                        Slog.e(TAG, "skip invalid frequent alarm entry: " + strItem);
                        continue;
                    }
                    // Several rules for one package are kept in order; isBlakcFrequentAlarm
                    // returns the first whose action matches.
                    ArrayList<FrequentAlarmInfo> mInfos = mFrequentBlackMap.get(packagename);
                    if (mInfos == null) {
                        mInfos = new ArrayList<>();
                        mInfos.add(item);
                        mFrequentBlackMap.put(packagename, mInfos);
                    } else {
                        mInfos.add(item);
                    }
                    Slog.v(TAG, "add (" + packagename + ", " + item + ") into mFrequentBlackMap");
                }
            }

        }
    }

    /**
     * Returns the configured minimum delay for the pending intent's tag within this package, or -1
     * when there is no intent, no rules for the package or no matching action.
     */
    private synchronized long isBlakcFrequentAlarm(String packageName, PendingIntent pi, int type) {
        if (pi != null) {
            ArrayList<FrequentAlarmInfo> mInfos = mFrequentBlackMap.get(packageName);
            if (mInfos != null) {
                String actionName = pi.getTag("");
                for (int i = 0; i < mInfos.size(); i++) {
                    FrequentAlarmInfo blockitem = mInfos.get(i);
                    if (blockitem != null && blockitem.actionName.equals(actionName)) {
                        if (DEBUG_ONEPLUS) {
                            Slog.v(TAG, "In Blocking :" + blockitem);
                        }
                        return blockitem.minFuturity;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Each entry is "package,tag1,tag2,..."; the first field is the package and the rest are tags.
     * An entry holding only a package name produces an empty set, which the drop check treats as
     * drop-all. A later entry for the same package replaces the earlier one, since put overwrites.
     */
    private void initDropPkgAlarmMap(HashMap<String, HashSet<String>> map, List<String> dropAlarmList, boolean isNet) {
        if (dropAlarmList != null) {
            synchronized (map) {
                map.clear();
                for (String strItem : dropAlarmList) {
                    HashSet<String> alarmBlockSet = new HashSet<>();
                    String[] strPairs = strItem.split(",");
                    if (strPairs != null) {
                        String pkgName = "";
                        for (int i = 0; i < strPairs.length; i++) {
                            if (i == 0) {
                                pkgName = strPairs[i];
                                if (DEBUG_ONEPLUS) {
                                    Slog.e(TAG, "Pkg - " + pkgName + " should be dropped " + (isNet? "based on network reachability" : "directly"));
                                }
                            } else {
                                if (DEBUG_ONEPLUS) {
                                    Slog.e(TAG, "Add alarm black - " + strPairs[i] + " into " + "Pkg - " + pkgName);
                                }
                                alarmBlockSet.add(strPairs[i]);
                            }
                        }
                        map.put(pkgName, alarmBlockSet);
                    }
                }
            }
        }
    }

    /**
     * Writes one block per package with its blocked tags, holding the map's lock while building
     * the text so a concurrent rebuild cannot interleave.
     */
    private void dumpDropPkgAlarmInfo(HashMap<String, HashSet<String>> map, PrintWriter pw, boolean isNet) {
        StringBuilder sb = new StringBuilder();
        sb.append((isNet? "===Pkg network block alarm info===":"===Pkg block alarm info===") + '\n');
        synchronized (map) {
            for (Map.Entry<String, HashSet<String>> entry : map.entrySet()) {
                String packageName = entry.getKey();
                HashSet<String> tags = entry.getValue();

                sb.append("packageName: " + packageName + '\n');
                sb.append("black: ");
                for (String tag : tags) {
                    sb.append(tag+ ", ");
                }
                sb.append('\n');
            }
        }
        pw.println(sb);
    }

    /**
     * Looks up the alarm's package. For pending-intent alarms the action is statsTag with
     * everything up to and including the first ':' removed, for example "x:com.pkg.SYNC" gives
     * "com.pkg.SYNC". Listener alarms are matched by listenerTag. An empty set drops every alarm
     * of the package.
     */
    private boolean ifDropPkgAlarmByMap(HashMap<String, HashSet<String>> map, AlarmManagerService.Alarm alarm, boolean isNet, boolean isHead) {
        boolean isDrop = false;
        synchronized (map) {
            if (map.containsKey(alarm.packageName)) {
                HashSet<String> alarmBlockSet = map.get(alarm.packageName);
                if (alarmBlockSet != null) {
                    if (alarm.operation != null) {
                        String actionName = alarm.statsTag.substring(Arrays.asList(alarm.statsTag.split(":")).get(0).length() + 1);
                        if (alarmBlockSet.contains(actionName) || alarmBlockSet.size() == 0) {
                            if (DEBUG_ONEPLUS) {
                                Slog.e(TAG, (isHead? "Drop Pkg - " : "Skip Pkg - ") + alarm.packageName + "'s " + (isNet? "network alarm(a) : " : "alarm(a) : ") + actionName);
                            }
                            isDrop = true;
                        }
                    } else if (alarm.listener != null && (alarmBlockSet.contains(alarm.listenerTag) || alarmBlockSet.size() == 0)) {
                        if (DEBUG_ONEPLUS) {
                            Slog.e(TAG, (isHead? "Drop Pkg - " : "Skip Pkg - ") + alarm.packageName + "'s " + (isNet? "network alarm(l) : " : "alarm(l) : ") + alarm.listenerTag);
                        }
                        isDrop = true;
                        // The OEM framework told the listener here (IAlarmListener.dropAlarm, an
                        // OEM addition). Android 15's IAlarmListener has only doAlarm, so the
                        // dropped listener is simply never called, as for a removed alarm.
                    }
                }
            }
        }
        return isDrop;
    }
}
