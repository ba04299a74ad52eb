/*
 * Decides, for each partial wake lock the power service evaluates, whether that lock should be
 * disabled. The decision weighs the device-idle state, the deep-sleep and restriction modes, the
 * whitelists, active audio playback and several package and tag lists. The lists start from
 * resources and hard-coded entries in init and are later replaced wholesale by online
 * configuration through resolveBlackConfigFromJSON. Setters change mode flags under the power
 * service lock and then ask it to re-evaluate disabled states, while setWakelockDisabled reports
 * whether one lock's state changed. Force-stops are posted to the power handler as MSG_FORCESTOP
 * and run in handleForceStop, but kill-list matches kill the owner process directly. initInstance
 * must run before init, because init and most later calls reach the context, lock and handler
 * through the stored PmsInner.
 */
package com.android.server.power;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Message;
import android.os.SystemProperties;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OnePlusExService;
import com.android.server.OnePlusUtil;
import com.android.server.lights.LightsService;
import com.android.server.policy.OpPhoneWindowManager;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpPowerManager implements IOpPowerManager{

    private static final String PACKAGEMANAGERMENT_CONFIG_NAME = "ProcessManagement";
    /**
     * Compile-time switch; with it false, DEBUG_ONEPLUS follows only whether the build is
     * debuggable.
     */
    private static final boolean DEBUG_POWER_MANAGER = false;
    private static final boolean DEBUG_ONEPLUS = (Build.IS_DEBUGGABLE) || DEBUG_POWER_MANAGER;
    private static final boolean LOCALLOGV = false;
    private static final String TAG = "OpPowerManager";
    /**
     * Toggled only by the "dumpsys power log all|special" command and read back through
     * ifEnableLogDump.
     */
    private boolean mEnableLogDump = false;
    /**
     * Message code posted by forceStopPackageName; msg.obj carries the package name that
     * handleForceStop reads.
     */
    private static final int MSG_FORCESTOP = 5;
    /**
     * Message code posted once by init after a 6000 ms delay, so that online config is fetched
     * some time after boot-time setup.
     */
    private static final int GET_ONLINECONFIG = 7;

    private ActivityManager mActivityManager;

    private AudioManager mAudioManager;
    private boolean mDeviceIdleAggressive;

    /**
     * Raw "package,tag" strings; initLongWLBlackMap parses them into mLongWLBlackMap, so the two
     * must be rebuilt together whenever this list changes.
     */
    private List<String> mLightIdleBlackList;
    /**
     * Maps a package name to tag substrings; isBlackLongWakelockLocked matches a wake lock whose
     * tag contains any of them, while the device is in light or full idle.
     */
    private final HashMap<String, ArrayList<String>> mLongWLBlackMap =
            new HashMap<String, ArrayList<String>>();

    /**
     * Indexes into the result of splitting a "package,tag" entry with a limit of SPLIT_LENGTH.
     */
    private static final int PACKAGENAME_INDEX = 0;
    private static final int WAKELOCKNAME_INDEX = 1;
    private static final int SPLIT_LENGTH = 2;

    /**
     * Holds the raw state last passed to setDeviceIdleState; checkWakeUpOrDoze and the
     * long-before-idle reset compare it against the STATE_ constants below.
     */
    private int mDeviceIdleState;
    private boolean mDeviceIdleMode;
    /**
     * Both arrays are searched with Arrays.binarySearch in notWhitelisted, so callers must supply
     * them sorted ascending; the empty default makes every app id count as not listed.
     */
    int[] mDeviceIdleSysWhitelist = new int[0];
    int[] mDeepSleepWhitelist = new int[0];
    /**
     * While true, any app wake lock that fails the whitelist check in idle mode is disabled, and
     * notWhitelisted swaps the regular idle whitelist for the system and deep-sleep lists.
     */
    private boolean mIsDeepSleep;
    private boolean mWakelockRestriction;

    private static final int STATE_ACTIVE = 0;
    private static final int STATE_INACTIVE = 1;
    private static final int STATE_IDLE = 5;
    private static final int STATE_IDLE_MAINTENANCE = 6;
    private static final String OEM_PACKAGE_MARKET = "com.oppo.market";
    /**
     * Gates matching against mExclusiveWakeLocks; it is set by disableExclusiveWakeLocksInternal
     * and cleared by enableExclusiveWakeLocksInternal.
     */
    private boolean mIsExclusiveEnabled;
    private PmsInner mPmsInner;
    /**
     * Package name consulted by checkWakeUpOrDoze when the requester is "android"; it is cleared
     * after one denied request.
     */
    String packagenameFromScreenActivity = null;
    /**
     * Maps a package to tag names; an empty set means every wake lock of that package matches, as
     * isExclusiveWakeLock shows.
     */
    private HashMap<String, HashSet<String>> mExclusiveWakeLocks;
    /**
     * Shared judge queried by checkForKeepWakeLocks; a uid it contains is always allowed to keep
     * its long wake lock.
     */
    public static OnePlusUtil.OnePlusTouchWinJudge mOpTwj = OnePlusUtil.OnePlusTouchWinJudge.getInstance();

    private boolean mIsNetRestricted;
    /**
     * Same shape and empty-set rule as mExclusiveWakeLocks, but gated by mIsNetRestricted.
     */
    private HashMap<String, HashSet<String>> mRestrictWakeLocks;
    /**
     * Maps a package to exact tag names whose long-held wake locks get the owner killed or the
     * package force-stopped in isKillWakeLock.
     */
    private HashMap<String, HashSet<String>> mKillWakeLocks;
    /**
     * Guarded by synchronizing on each list itself, because the online config replaces their
     * contents from the config callback or handler.
     */
    private List<String> mOemDisableWakeLockPackage;
    private List<String> mOemDisableWakeLockReason;
    private List<String> mDozeBlackForAudioList;
    private ConfigObserver mDozeBlackConfigObserver;
    private List<String> mOemScreenBlackPackage;

    /**
     * Feature flag read once at class load; in setWakelockDisabled it lets a uid with process
     * state 4 or lower keep a long-before-idle wake lock.
     */
    private static boolean sIsOxygen = OpFeatures.isSupport(new int[]
            {1});

    /**
     * Master switch for isKillWakeLock, overwritten by the config_oemPowerKillEnable entry of
     * online config.
     */
    private boolean mPowerKillEnable = true;

    /**
     * Must precede init, which reads the context and handler from this object.
     */
    public void initInstance(PmsInner pmsInner) {
        mPmsInner = pmsInner;
    }

    /**
     * Runs once at setup, fills every list and map with defaults, and registers for config updates
     * that later replace those defaults.
     */
    public void init(Resources res) {
        // Starts out active, so long-before-idle flags are cleared on evaluation until an idle
        // state is reported.
        mDeviceIdleState = STATE_ACTIVE;
        // Wrapped in an ArrayList because Arrays.asList is fixed-size, and
        // resolveBlackConfigFromJSON later clears and refills this list in place.
        mLightIdleBlackList = new ArrayList<String>(Arrays.asList(res
                .getStringArray(84017174)));
        Slog.v(TAG, "mLightIdleBlackList = " + mLightIdleBlackList);
        initLongWLBlackMap(mLightIdleBlackList);

        mDozeBlackForAudioList = new ArrayList<String>(Arrays.asList(res
                .getStringArray(84017175)));
        Slog.v(TAG, "mDozeBlackForAudioList = " + mDozeBlackForAudioList);

        // The observer delivers config updates on the power handler to DozeBlackConfigUpdater,
        // which parses them like an online fetch.
        mDozeBlackConfigObserver = new ConfigObserver(mPmsInner.getContext(),
                mPmsInner.getPowerManagerHandler(), new DozeBlackConfigUpdater(),
                PACKAGEMANAGERMENT_CONFIG_NAME);
        mDozeBlackConfigObserver.register();
        // Posts GET_ONLINECONFIG six seconds later; handleOnlineConfig is the entry point that
        // does the actual fetch.
        mPmsInner.getPowerManagerHandler().sendMessageDelayed(mPmsInner.getPowerManagerHandler()
          .obtainMessage(GET_ONLINECONFIG), 6000);

        // Default packages blocked by checkWakeUpOrDoze while dozing;
        // config_oemDisableWakeLockPackage replaces them.
        mOemDisableWakeLockPackage = new ArrayList<String>();
        mOemDisableWakeLockPackage.add("com.moblie.bestapps.inlike");
        mOemDisableWakeLockPackage.add("com.ifeng.news2");
        mOemDisableWakeLockPackage.add("com.tencent.mtt");
        mOemDisableWakeLockPackage.add("com.ijinshan.browser_fast");
        mOemDisableWakeLockPackage.add("com.netease.cloudmusic");
        mOemDisableWakeLockPackage.add("com.taobao.trip");
        Slog.v(TAG, "mOemDisableWakeLockPackage = " + mOemDisableWakeLockPackage);

        // Entries are matched as substrings of the wake-up reason, not as whole reasons.
        mOemDisableWakeLockReason = new ArrayList<String>();
        mOemDisableWakeLockReason.add("com.appboy.push");
        Slog.v(TAG, "mOemDisableWakeLockReason = " + mOemDisableWakeLockReason);

        // Default list for checkScreenBlackList; config_oemScreenBlackPackage replaces it.
        mOemScreenBlackPackage = new ArrayList<String>();
        mOemScreenBlackPackage.add("com.joym.armorhero.sj360");

        // For PowerController
        mExclusiveWakeLocks = new HashMap<String, HashSet<String>>();
        mIsExclusiveEnabled = false;
        mRestrictWakeLocks = new HashMap<String, HashSet<String>>();
        mIsNetRestricted = false;
        mKillWakeLocks = new HashMap<String, HashSet<String>>();
        // Seed entry for the kill list; a config_oemKillWakeLocks update clears the map first, so
        // this seed survives only while no such update arrives.
        addKillWakeLockInternal("com.google.android.googlequicksearchbox", "AudioIn");
    }

    /**
     * Recomputes one wake lock's disabled flag and returns true only when the stored flag actually
     * changed. Non-partial locks are never touched. For app-range uids it applies the cached-uid,
     * idle, restriction and long-blacklist rules in turn; for any partial lock it then applies the
     * exclusive, net-restrict and BG-frozen lists. After the first assignment each step can only
     * turn disabled on, never off. Example: in idle mode, with an app that is not whitelisted,
     * process state 6 and no deep sleep, disabled becomes true and the method returns true if the
     * lock was enabled before.
     */
    public boolean setWakelockDisabled(PowerManagerService.WakeLock wakeLock) {
        boolean disabled = false;
        // These locals shadow same-named fields, so this method follows the power service's view
        // of idle mode, not the field kept by setDeviceIdleState.
        boolean mDeviceIdleMode = mPmsInner.getDeviceIdleMode();
        boolean mLightDeviceIdleMode = mPmsInner.getLightDeviceIdleMode();
        boolean mForceSuspendActive = mPmsInner.getForceSuspendActive();
        if ((wakeLock.mFlags & PowerManager.WAKE_LOCK_LEVEL_MASK)
                == PowerManager.PARTIAL_WAKE_LOCK) {
            // The app id strips the user part of the uid, so the same app is treated alike in
            // every user.
            final int appid = UserHandle.getAppId(wakeLock.mOwnerUid);
            // System and other core uids skip every rule in this block; only the list checks
            // further down can disable them.
            if (appid >= Process.FIRST_APPLICATION_UID) {
                if (mPmsInner.isNoCachedWakeLocks()) {
                    // Sets the starting value: disabled if forced suspend is active, or if the uid
                    // is inactive with a process state above 11 that is not 20.
                    disabled = mForceSuspendActive
                            || (!wakeLock.mUidState.mActive
                            && wakeLock.mUidState.mProcState != 20
                            && wakeLock.mUidState.mProcState > 11);
                }

                if (mDeviceIdleMode) {
                    // If wake lock was notified as taking too long, record this in the flags
                    if (wakeLock.mNotifiedLong) {
                        // Records that the lock was already long when idle began; the flag stays
                        // until the state returns to active or inactive, below.
                        OpWakeLock.setLongBeforeIdle(wakeLock, true);
                    }
                    // Kill or force stop the owners of listed long wakelocks
                    isKillWakeLock(wakeLock);
                    // Process state 20 is exempt from all idle-mode rules in this block.
                    PowerManagerService.UidState uidState = wakeLock.mUidState;
                    if (notWhitelisted(appid) && uidState.mProcState != 20) {
                        // Don't lock the partial wake lock if the uid is running in foreground
                        // or on top.
                        if (uidState.mProcState > 4) {
                            disabled = true;
                        }
                        // Aggressive mode also cuts process state 4, unless the owner or a
                        // work-source uid is currently playing audio.
                        if (mDeviceIdleAggressive
                                && uidState.mProcState == 4
                                && !allowAcquireWakeLock(wakeLock)) {
                            disabled = true;
                        }

                        //Always disable wakelock in deep sleep mode
                        if(mIsDeepSleep) {
                            disabled = true;
                        }

                        // A lock that was long before idle is disabled unless audio is playing;
                        // with sIsOxygen set, process state 4 or lower also keeps it.
                        if (OpWakeLock.isLongBeforeIdle(wakeLock) && !allowAcquireWakeLock(wakeLock)) {
                            boolean mIgnorePolicyForAudio = false;
                            if (sIsOxygen && uidState.mProcState <= 4) {
                                mIgnorePolicyForAudio = true;
                            }
                            if (!mIgnorePolicyForAudio) {
                                disabled = true;
                            }
                        }
                    }
                }

                //Disable wakelocks of apps that are not whitelisted and not in foreground
                if(mWakelockRestriction && !allowAcquireWakeLock(wakeLock)) {
                    // Restriction mode checks only the device-idle whitelists held by the power
                    // service, not the deep-sleep lists used by notWhitelisted.
                    PowerManagerService.UidState uidState = wakeLock.mUidState;
                    // Both arrays come from the power service and must be sorted for binarySearch;
                    // a negative result means the app id is absent.
                    if(Arrays.binarySearch(mPmsInner.getDeviceIdleWhitelist(), appid) < 0
                        && Arrays.binarySearch(mPmsInner.getDeviceIdleTempWhitelist(), appid) < 0
                        && uidState.mProcState != 20)  {

                        if(uidState.mProcState > 4) {
                            disabled = true;
                        }

                        if(uidState.mProcState == 4
                             && !allowAcquireWakeLock(wakeLock)) {
                            disabled = true;
                        }

                        if(disabled) {
                            if (DEBUG_ONEPLUS) Log.d(TAG," wakeLock:"+wakeLock +", is disabled by restriction");
                        }
                    }
                }

                if (!disabled) {
                    // Disable blacklisted long wakelocks in idle mode
                    if (mLightDeviceIdleMode || mDeviceIdleMode) {
                        // Runs only for locks still enabled; a package and tag pair listed in
                        // mLongWLBlackMap is disabled in light or full idle.
                        disabled = isBlackLongWakelockLocked(wakeLock);
                    }
                }
            }

            //OnePlus add exclusive wake-lock in doze here
            if (mIsExclusiveEnabled && !disabled && isExclusiveWakeLock(wakeLock)) {
                // Exclusive matching already checks mIsExclusiveEnabled inside
                // isExclusiveWakeLock; the outer test just avoids the map lookup.
                disabled = true;
                if (disabled) {
                    if (DEBUG_ONEPLUS) {
                        Log.d(TAG," wakeLock:"+wakeLock
                          +", is disabled by OnePlusPowerController(E)");
                    }
                }
            }
            // Network-restriction list; it can disable system-uid locks too, because this check
            // sits outside the app-id block.
            if (mIsNetRestricted && !disabled && isNetRestrictWakeLock(wakeLock)) {
                disabled = true;
                if (disabled) {
                    if (DEBUG_ONEPLUS) {
                        Log.d(TAG," wakeLock:"+wakeLock
                            +", is disabled by OnePlusPowerController(N)");
                    }
                }
            }

            // Applies to the owner uid and every work-source uid registered through
            // updateBlockedUids.
            if (!disabled && isBGFrozenBlockedWakelock(wakeLock)) {
                disabled = true;
                if (disabled) {
                    if (DEBUG_ONEPLUS) Log.d(TAG," wakeLock:"+wakeLock +", is disabled by BGFrozen");
                }
            }
            //Force stop black package playing audio when device is in doze mode
            if(mDeviceIdleMode && !disabled) {
                // Only locks that stay enabled reach here. For the first work-source uid whose
                // package is on the doze audio blacklist while audio plays, a force-stop is queued
                // and the scan stops.
                if (wakeLock.mWorkSource != null) {
                    final int size = wakeLock.mWorkSource.size();
                    for (int k = 0; k < size; k++) {
                        final int uid = wakeLock.mWorkSource.get(k);
                        final boolean isBlack =  blackPackageForAudio(uid);
                        if(isBlack && allowAcquireWakeLock(wakeLock)) {
                            final String packageName = getPackageNameForUid(uid);
                            forceStopPackageName(packageName);
                            break;
                        }
                    }
                }
            }

            // Leaving idle for active or inactive (0 or 1) clears the long-before-idle mark; idle
            // maintenance keeps it.
            if (mDeviceIdleState == STATE_ACTIVE
                    || mDeviceIdleState == STATE_INACTIVE) {
                // No matter the UID is in foreground or not, we should clear this flag
                OpWakeLock.setLongBeforeIdle(wakeLock, false);
            }
            // Writing only on change lets callers use the return value to decide whether further
            // updates are needed.
            if (wakeLock.mDisabled != disabled) {
                wakeLock.mDisabled = disabled;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the power handler for MSG_FORCESTOP and stops the package for user 0 only; the
     * ActivityManager is fetched lazily on first use.
     */
    public void handleForceStop(Message msg) {
        String packageNmae = (String) msg.obj;
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) mPmsInner.getContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
        }
        mActivityManager.forceStopPackageAsUser(packageNmae, 0);

    }

    /**
     * Fetches the "ProcessManagement" config synchronously and hands the array, which may be null,
     * to the same parser the observer uses.
     */
    public void handleOnlineConfig() {
        ConfigGrabber grabber = new ConfigGrabber(mPmsInner.getContext(),
                PACKAGEMANAGERMENT_CONFIG_NAME);
        JSONArray array = grabber.grabConfig();
        resolveBlackConfigFromJSON(array);
    }

    /**
     * In light idle it first queues force-stops for blacklisted packages that are playing audio,
     * then in every case asks the power service to re-evaluate disabled states.
     */
    public void handleLightIdleBlackList() {
        boolean mLightDeviceIdleMode = mPmsInner.getLightDeviceIdleMode();
        if (mLightDeviceIdleMode) {
            Slog.d(TAG, "Enter LightIdle, more aggressive to handle black audio");
            //disable the black package playing audio
            handleBlackPackageForAudioLocked();
        }

        mPmsInner.updateWakeLockDisabledStatesLockedInner();
    }

    /**
     * Returns false to refuse a wake-up or wake lock, and only while the saved idle state is idle
     * (5) or idle maintenance (6); in any other state it returns true. A reason is checked first
     * by substring, then the package.
     */
    public boolean checkWakeUpOrDoze(String reason, String opPackageName) {
        if(mDeviceIdleState == STATE_IDLE || mDeviceIdleState == STATE_IDLE_MAINTENANCE) {
            if(reason != null) {
                if (isDisableWakeLockReason(reason)) {
                    Log.w(TAG, "Not allow to hold any wakelock during doze mode for: " + reason );
                    return false;
                }
            }

            if(opPackageName != null) {
                // Requests made under "android" are judged by the package recorded in
                // packagenameFromScreenActivity instead of the requester itself.
                if (opPackageName.equals("android")) {
                    if (packagenameFromScreenActivity != null &&
                            isDisableWakeLockPackage(packagenameFromScreenActivity)) {
                        Log.w(TAG, "Not allow to screen on: " + packagenameFromScreenActivity );
                        // Cleared so that one recorded package blocks at most one system-made
                        // request.
                        packagenameFromScreenActivity = null;
                        return false;
                    }
                } else {
                    // Exact-name match against the disable list, unlike reasons, which match by
                    // substring.
                    if (isDisableWakeLockPackage(opPackageName)) {
                        Log.w(TAG, "Not allow to hold any wakelock during doze mode for: " +
                                opPackageName );
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //notified the outside limit wakelock
    public boolean checkForKeepWakeLocks(PowerManagerService.WakeLock wakeLock) {
        // Only app uids with a wake lock already flagged as long are judged; anything else, and a
        // null uid state, returns true.
        if (UserHandle.isApp(wakeLock.mOwnerUid) && wakeLock.mNotifiedLong) {
            PowerManagerService.UidState uidState = wakeLock.mUidState;
            if (uidState != null) {
                // The judge's uid set takes priority over the process-state checks below.
                if (mOpTwj.isContainUid(uidState.mUid)) {
                    return true;
                } else if (uidState.mProcState > 4) {
                    // Returns false for an app above process state 4, and for exactly 4 when its
                    // package is on the screen blacklist.
                    return false;
                } else if (uidState.mProcState == 4
                        && checkScreenBlackList(wakeLock.mPackageName)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the list under its own monitor because online config may be rewriting it.
     */
    private boolean checkScreenBlackList (String packageName) {
        synchronized (mOemScreenBlackPackage) {
            if (mOemScreenBlackPackage.contains(packageName)) {
                Log.e(TAG, "packageName = " + packageName + " could not to screen on because of balck list");
                return true;
            }
        }
        return false;
    }

    //for cmd of "dumpsys power log"
    public boolean ifHandleCommand(PrintWriter pw, String[] args) {
        //OP add for dynamically config powerManagerService log tag
        return dynamicallyConfigPowerManagerServiceLogTag(pw, args);
    }
    /**
     * Handles "log <category> <0|1>" and returns true whenever the first argument is "log", even
     * when it only prints help; any other command returns false so the caller can go on.
     */
    protected boolean dynamicallyConfigPowerManagerServiceLogTag(PrintWriter pw, String[] args) {
        // An empty args array falls through to false without touching args[0].
        if (args.length >= 1) {
            String cmd = args[0];
            if ("log".equals(cmd)) {
                // Exactly three arguments are needed; other counts print the help text.
                if(args.length == 3) {
                    pw.println("dynamicallyConfigPowerManagerServiceLogTag, args.length:" + args.length);
                    for (int i = 0; i < args.length; i++) {
                        pw.println("dynamicallyConfigPowerManagerServiceLogTag, args[" +i+ "]:" + args[i]);
                    }
                    String logCategoryTag = args[1];
                    // Only the exact string "1" turns logging on; "0", "on" or any other value
                    // turns it off.
                    boolean on = ("1".equals(args[2]))?true:false;
                    pw.println("dynamicallyConfigPowerManagerServiceLogTag, logCategoryTag:" + logCategoryTag + ", on:" + on);

                    // "all" and "special" set the same three switches; "switch" instead sets
                    // LightsService, the service-wide debug flag and the window manager's dynamic
                    // log.
                    if ("all".equals(logCategoryTag)) {
                        //for dumpsys power all log sw
                        mEnableLogDump = on;

                        //for Notifier class log sw (its switch is a constant in 15; its log tag follows the property)
                        SystemProperties.set("log.tag.PowerManagerNotifier", on ? "VERBOSE" : "");

                        //for LightsService log sw
                        SystemProperties.set("log.tag.LightsService", on ? "VERBOSE" : "");

                    } else if("switch".equals(logCategoryTag)) {
                        //for LightsService class log sw
                        SystemProperties.set("log.tag.LightsService", on ? "VERBOSE" : "");

                        //for OnePlusExService class log sw
                        OnePlusExService.debugOnePlus = on;

                        //for OpPhoneWindowManager log sw
                        OpPhoneWindowManager.switchDynamicLog(on, false);
                    } else if("special".equals(logCategoryTag)) {
                        //for dumpsys power all log sw
                        mEnableLogDump = on;

                        //for Notifier class log sw (its switch is a constant in 15; its log tag follows the property)
                        SystemProperties.set("log.tag.PowerManagerNotifier", on ? "VERBOSE" : "");

                        //for LightsService log sw
                        SystemProperties.set("log.tag.LightsService", on ? "VERBOSE" : "");
                    } else {
                        // An unknown category changes nothing and still counts as handled.
                        pw.println("Invalid log tag argument! Get detail help as bellow:");
                        logOutPowerManagerServiceLogTagHelp(pw);
                    }

                } else {
                    pw.println("Invalid argument! Get detail help as bellow:");
                    logOutPowerManagerServiceLogTagHelp(pw);
                }
                return true;
            }
        }
        return false;
    }

    protected void logOutPowerManagerServiceLogTagHelp(PrintWriter pw) {
        pw.println("********************** Help begin:**********************");
        pw.println("1 All PowerManagerService log");
        pw.println("cmd: dumpsys power log all 0/1");
        pw.println("2 All needed log when oem log is on");
        pw.println("cmd: dumpsys power log switch 0/1");
        pw.println("----------------------------------");
        pw.println("********************** Help end.  **********************");
    }

    /**
     * Read by the power service to decide whether to add verbose dump output; it starts false.
     */
    public boolean ifEnableLogDump() {
      return mEnableLogDump;
    }

    public void addExclusiveWakeLock(String packageName, String tag, boolean forNetReachability) {
        addExclusiveWakeLockInternal(packageName, tag, forNetReachability);
    }

    public void clearExclusiveWakeLock(boolean forNetReachability) {
        clearExclusiveWakeLockInternal(forNetReachability);
    }

    public void flushExclusiveWakeLock() {
        flushExclusiveWakeLockInternal();
    }

    /**
     * Returns the live map itself, not a copy, so a caller's changes take effect at the next
     * evaluation.
     */
    public HashMap<String, HashSet<String>> getExclusiveWakeLock(boolean forNetReachability) {
        if (forNetReachability) {
            return mRestrictWakeLocks;
        }
        return mExclusiveWakeLocks;
    }

    public void disableExclusiveWakeLocks(boolean forNetReachability) {
        disableExclusiveWakeLocksInternal(forNetReachability);
    }

    public void enableExclusiveWakeLocks(boolean forNetReachability) {
        enableExclusiveWakeLocksInternal(forNetReachability);
    }

    /**
     * Only when feature 0 is supported, sends an ordered broadcast aimed at one package across all
     * users; the final result goes to br on the power handler.
     */
    public void sendOemShutDownBroadcast(BroadcastReceiver br) {
        if (OpFeatures.isSupport(new int[] { 0 })) {
            Intent oemIntent = new Intent("oneplus.intent.action.OEM_SHUTDOWN");
            oemIntent.setPackage(OEM_PACKAGE_MARKET);
            mPmsInner.getContext().sendOrderedBroadcastAsUser(oemIntent, UserHandle.ALL, null, br,
                    mPmsInner.getPowerManagerHandler(), 0, null, null);
        }
    }
    /**
     * Read in idle mode by setWakelockDisabled, where it also disables process state 4 unless
     * audio is playing; it does not trigger re-evaluation by itself.
     */
    public void setDeviceIdleAggressive(boolean enabled) {
        mDeviceIdleAggressive = enabled;
    }

    /**
     * Holds the power service lock for both the list change and the re-evaluation, so no
     * evaluation sees a half-updated list.
     */
    public void updateBlockedUids(int uid, boolean isBlocked) {
        synchronized (mPmsInner.getLock()) {
            if ( updatePmsBlockedUidAllowed(uid, isBlocked)) {
                mPmsInner.updateWakeLockDisabledStatesLockedInner();
            }
        }
    }

    private boolean updatePmsBlockedUidAllowed(int uid,  boolean isBlocked) {
        if (DEBUG_ONEPLUS) Slog.v(TAG, "updateBlockedUids: uid = " + uid +" isBlocked = " + isBlocked);
        // Only the system uid may change the list; any other caller gets false, so no
        // re-evaluation happens.
        if ( Binder.getCallingUid() != Process.SYSTEM_UID) {
            if (DEBUG_ONEPLUS) Slog.v(TAG, "UpdateBlockedUids is not allowed");
            return false;
        }
        if ( isBlocked) {
            if (DEBUG_ONEPLUS) Slog.v(TAG,"adding powerMgr mBGFrozenBlockedUids with uid "+uid);
            mBGFrozenBlockedUids.add(new Integer(uid));
        } else {
            if (DEBUG_ONEPLUS) Slog.v(TAG,"clearing powerMgr mBGFrozenBlockedUids");
            // Unblocking clears the whole list, not only the given uid. Example: block 10100,
            // block 10200, then unblock 10100 and the list is empty.
            mBGFrozenBlockedUids.clear();
        }
        return true;
    }
    /**
     * Boxed uids, so contains works with an int through autoboxing; adding the same uid twice
     * stores it twice.
     */
    private final ArrayList<Integer> mBGFrozenBlockedUids = new ArrayList();

    private boolean isBGFrozenBlockedWakelock(PowerManagerService.WakeLock wakeLock) {
        if (mBGFrozenBlockedUids.contains(wakeLock.mOwnerUid)) {
            return true;
        } else if (checkWorkSourceObjectId(wakeLock)) {
            return true;
        }
        return false;
    }

    /**
     * A null work source makes the loop throw, and the catch turns that into false.
     */
    private boolean checkWorkSourceObjectId(PowerManagerService.WakeLock wl) {
        try {
            for (int i = 0; i < wl.mWorkSource.size(); i++) {
                if (mBGFrozenBlockedUids.contains(wl.mWorkSource.get(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

   /**
    * Adds a package and tag pair to the exclusive map, or to the restrict map when
    * forNetReachability is true. A null tag leaves the package with an empty set, which matches
    * every tag. Example: add("p","a") then add("p",null) leaves p with an empty set, so every wake
    * lock of p matches.
    */
   void addExclusiveWakeLockInternal(String packageName, String tag, boolean forNetReachability) {
        HashMap<String, HashSet<String>> map = null;
        if (forNetReachability) {
            map = mRestrictWakeLocks;
        } else {
            map = mExclusiveWakeLocks;
        }
        if (map.containsKey(packageName)) {
            if (tag != null) {
                HashSet<String> tags = map.get(packageName);
                tags.add(tag);
                map.put(packageName, tags);
            } else {
                // Replaces any earlier tags, widening an existing entry to all tags of the
                // package.
                HashSet<String> tags = new HashSet<String>();
                map.put(packageName, tags);
            }
        } else {
            HashSet<String> tags = new HashSet<String>();
            if (tag != null) {
                tags.add(tag);
            }
            map.put(packageName, tags);
        }

        if (DEBUG_ONEPLUS) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = entry.getKey().toString();
                HashSet<String> tags = (HashSet<String>) entry.getValue();
                StringBuffer sb =
                    new StringBuffer((forNetReachability ? "RestrictWakeLocks" : "ExclusiveWakeLocks") +
                        ": packageName = ").append(key);
                sb.append(", tags = ");
                for (String t : tags) {
                    sb.append(t).append(", ");
                }
                // Drops only the trailing space, so each logged line ends with a comma.
                sb.setLength(sb.length() - 1);
                Slog.d(TAG, sb.toString());
            }
        }
    }

    /**
     * Not synchronized and no re-evaluation; flushExclusiveWakeLock is the separate call that
     * applies the change.
     */
    void clearExclusiveWakeLockInternal(boolean forNetReachability) {
        if (forNetReachability) {
            mRestrictWakeLocks.clear();
        } else {
            mExclusiveWakeLocks.clear();
        }
    }

    /**
     * Re-evaluates all disabled states under the power service lock, after a batch of add or clear
     * calls.
     */
    void flushExclusiveWakeLockInternal() {
        synchronized (mPmsInner.getLock()) {
            if (DEBUG_ONEPLUS) Slog.d(TAG, "flushExclusiveWakeLockInternal");
            mPmsInner.updateWakeLockDisabledStatesLockedInner();
        }
    }

    /**
     * Turns matching on for one of the two maps and applies it at once; note the name's sense:
     * "disable" sets the flag that disables the listed locks.
     */
    void disableExclusiveWakeLocksInternal(boolean forNetReachability) {
        synchronized (mPmsInner.getLock()) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "disableExclusiveWakeLocksInternal, forNetReachability = " +
                        forNetReachability);
            }
            if (forNetReachability) {
                mIsNetRestricted = true;
            } else {
                mIsExclusiveEnabled = true;
            }
            mPmsInner.updateWakeLockDisabledStatesLockedInner();
        }
    }

    /**
     * Turns matching off again and re-evaluates, so locks disabled only by that list become
     * enabled.
     */
    void enableExclusiveWakeLocksInternal(boolean forNetReachability) {
        synchronized (mPmsInner.getLock()) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "enableExclusiveWakeLocksInternal, forNetReachability = " +
                        forNetReachability);
            }
            if (forNetReachability) {
                mIsNetRestricted = false;
            } else {
                mIsExclusiveEnabled = false;
            }
            mPmsInner.updateWakeLockDisabledStatesLockedInner();
        }
    }

    /**
     * An empty tag set matches the whole package; otherwise the tag must match exactly.
     */
    boolean isExclusiveWakeLock(PowerManagerService.WakeLock wakeLock) {
        if (mIsExclusiveEnabled && mExclusiveWakeLocks.containsKey(wakeLock.mPackageName)) {
            HashSet<String> tags = mExclusiveWakeLocks.get(wakeLock.mPackageName);
            if (tags.size() == 0) {
                return true;
            }
            if (tags.contains(wakeLock.mTag)) {
                return true;
            }
        }
        return false;
    }

    boolean isNetRestrictWakeLock(PowerManagerService.WakeLock wakeLock) {
        if (mIsNetRestricted && mRestrictWakeLocks.containsKey(wakeLock.mPackageName)) {
            HashSet<String> tags = mRestrictWakeLocks.get(wakeLock.mPackageName);
            if (tags.size() == 0) {
                return true;
            }
            if (tags.contains(wakeLock.mTag)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Receives updates from mDozeBlackConfigObserver and parses them the same way as the delayed
     * online fetch.
     */
    private class DozeBlackConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonArray) {
            resolveBlackConfigFromJSON(jsonArray);
        }
    }

    /**
     * Resolves the uid to its first package name and checks that name against the doze audio
     * blacklist.
     */
    private boolean blackPackageForAudio(int uid) {
        String packageName = getPackageNameForUid(uid);
        if(mDozeBlackForAudioList.contains(packageName)) {
            Log.e(TAG, " blackPackageForAudio  packageName = " + packageName);
            return true;
        }
        return false;
    }

    /**
     * Applies each known "name" entry by clearing the matching list and refilling it from "value".
     * Unknown names are ignored, and a JSONException stops the loop, keeping entries already
     * applied. Example:
     * {"name":"config_oemKillWakeLocks","value":[{"package":"p","tags":["t1","t2"]}]} leaves the
     * kill map as p → {t1, t2}.
     */
    private void resolveBlackConfigFromJSON(JSONArray jsonArray) {
        // A null array, as when nothing could be fetched, keeps every current list and only logs
        // it.
        if (jsonArray == null) {
             Slog.v(TAG, "[OnlineConfig] jsonArray ==null mDozeBlackForAudioList = "
                     + mDozeBlackForAudioList);
             Slog.v(TAG, "[OnlineConfig] jsonArray ==null mLightIdleBlackList = "
                     + mLightIdleBlackList);
             Slog.v(TAG, "[OnlineConfig] jsonArray ==null mOemDisableWakeLockPackage = "
                     + mOemDisableWakeLockPackage);
             Slog.v(TAG, "[OnlineConfig] jsonArray ==null mOemDisableWakeLockReason = "
                     + mOemDisableWakeLockReason);
             Slog.v(TAG, "[OnlineConfig] jsonArray ==null mOemScreenBlackPackage = "
                     + mOemScreenBlackPackage);

             return;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // A missing "name" key throws JSONException and aborts the rest of the array.
                if (json.getString("name").equals("config_oemBlackPackageForAudio")) {
                    JSONArray oemDeviceIdleJsonArray = json.getJSONArray("value");
                        synchronized (mDozeBlackForAudioList) {
                            mDozeBlackForAudioList.clear();
                            for (int j = 0; j < oemDeviceIdleJsonArray.length(); j++) {
                                mDozeBlackForAudioList.add(oemDeviceIdleJsonArray.getString(j));
                            }
                        }
                } else if (json.getString("name").equals("config_oemBlackPackageForLongWakelock")) {
                    JSONArray oemDeviceIdleJsonArray = json.getJSONArray("value");
                        synchronized (mLightIdleBlackList) {
                            mLightIdleBlackList.clear();
                            for (int j = 0; j < oemDeviceIdleJsonArray.length(); j++) {
                                mLightIdleBlackList.add(oemDeviceIdleJsonArray.getString(j));
                            }
                            // Rebuilds the parsed map inside the same monitor so that it matches
                            // the refreshed raw list.
                            initLongWLBlackMap(mLightIdleBlackList);
                        }
                } else if (json.getString("name").equals("config_oemDisableWakeLockPackage")) {
                        JSONArray oemDisableWakeLockPackageJsonArray = json.getJSONArray("value");
                        synchronized (mOemDisableWakeLockPackage) {
                            mOemDisableWakeLockPackage.clear();
                            for (int j = 0; j < oemDisableWakeLockPackageJsonArray.length(); j++) {
                                mOemDisableWakeLockPackage
                                        .add(oemDisableWakeLockPackageJsonArray.getString(j));
                            }
                        }
                } else if (json.getString("name").equals("config_oemDisableWakeLockReason")) {
                        JSONArray oemDisableWakeLockReasonJsonArray = json.getJSONArray("value");
                        synchronized (mOemDisableWakeLockReason) {
                            mOemDisableWakeLockReason.clear();
                            for (int j = 0; j < oemDisableWakeLockReasonJsonArray.length(); j++) {
                                mOemDisableWakeLockReason
                                        .add(oemDisableWakeLockReasonJsonArray.getString(j));
                            }
                        }
                } else if (json.getString("name").equals("config_oemScreenBlackPackage")) {
                        JSONArray oemScreenBlackJsonArray = json.getJSONArray("value");
                        synchronized (mOemScreenBlackPackage) {
                            mOemScreenBlackPackage.clear();
                            for (int j = 0; j < oemScreenBlackJsonArray.length(); j++) {
                                mOemScreenBlackPackage
                                        .add(oemScreenBlackJsonArray.getString(j));
                            }
                        }
                }

                if (json.getString("name").equals("config_oemKillWakeLocks")) {
                   // Cleared before refilling, so the seed added in init is dropped whenever this
                   // entry is present.
                   mKillWakeLocks.clear();
                   JSONArray jsonWakeLockList = json.getJSONArray("value");
                   for(int wlIdx = 0; wlIdx < jsonWakeLockList.length(); wlIdx++) {
                       JSONObject jsonWakeLock = jsonWakeLockList.getJSONObject(wlIdx);
                       String packageName = jsonWakeLock.getString("package");
                       JSONArray ja = jsonWakeLock.getJSONArray("tags");
                       for (int tagIdx = 0; tagIdx < ja.length(); tagIdx++) {
                           String tag = ja.getString(tagIdx);
                           addKillWakeLockInternal(packageName, tag);
                       }
                   }
                }
                // Checked separately from the chain above, with a boolean "value" rather than an
                // array.
                if (json.getString("name").equals("config_oemPowerKillEnable")) {
                    mPowerKillEnable = json.getBoolean("value");
                }
            }

            Slog.v(TAG, "[OnlineConfig] updated complete mDozeBlackForAudioList = "
                     + mDozeBlackForAudioList);
            Slog.v(TAG, "[OnlineConfig] updated complete mLightIdleBlackList = "
                     + mLightIdleBlackList);
            Slog.v(TAG, "[OnlineConfig] updated complete mOemDisableWakeLockPackage = "
                     + mOemDisableWakeLockPackage);
            Slog.v(TAG, "[OnlineConfig] updated complete mOemDisableWakeLockReason = "
                     + mOemDisableWakeLockReason);
            Slog.v(TAG, "[OnlineConfig] updated complete mOemScreenBlackPackage = "
                     + mOemScreenBlackPackage);

        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig], error message:" + e.getMessage());
        }
    }

    /**
     * Resolves the ActivityManager lazily, skips the empty name that getPackageNameForUid returns
     * for unknown uids, and posts MSG_FORCESTOP with no delay so the stop runs later on the
     * handler, not inside the caller's lock.
     */
    private boolean forceStopPackageName(String packageName) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) mPmsInner.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        // A null name throws NullPointerException here.
        if (mActivityManager != null && !packageName.equals("")){
            // This package is never force stopped
            if (!packageName.equals("com.gaana")) {
                Log.e(TAG, " forceStopPackageName  packageName = " + packageName + " for audio");
                Message msg = mPmsInner.getPowerManagerHandler().obtainMessage(MSG_FORCESTOP);
                msg.obj = packageName;
                msg.setAsynchronous(true);
                mPmsInner.getPowerManagerHandler().sendMessageDelayed(msg, 0);
            }
        }
        // Returns false in every case, including when a stop was queued.
        return false;
    }

    /**
     * Static and filled lazily from the first instance's context.
     */
    private static PackageManager mPackageManager = null;
    /**
     * For a shared uid only the first listed package is used; an unknown uid or a missing
     * PackageManager yields "".
     */
    private String getPackageNameForUid(int uid) {
        String[] packages = null;
        if (mPackageManager == null) {
            mPackageManager = mPmsInner.getContext().getPackageManager();
        }

        if (mPackageManager != null) {
            packages = mPackageManager.getPackagesForUid(uid);
            if(packages != null) {
                return packages[0];
            }
        }

        return "";
    }

    /**
     *
     * @return uids of active audio tracks, parsed from "uid0:uid1:..."
     * @hide
     */
    private String[] getActiveAudioUids() {
        // The uid list comes from the "get_uid" audio parameter as colon-separated numbers.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mPmsInner.getContext().getSystemService(
                    Context.AUDIO_SERVICE);
        }

        String uids = "";

        if (mAudioManager != null) {
            uids = mAudioManager.getParameters("get_uid");
        } else {
            // Without an AudioManager this string parses to ["", "0"], which allowAcquireWakeLock
            // reads as no active audio.
            uids = ":0";
        }
        return parseActiveAudioUidsStr(uids);
    }

    /**
     *
     * @param uids "uid0:uid1:..."
     * @return uid lists
     * @hide
     */
    private String[] parseActiveAudioUidsStr(String uids) {
        // Returns null for null, empty or colon-free input. Example: "10123" alone has no colon
        // and yields null, while "1000:10123:" yields ["1000", "10123"], because split drops
        // trailing empty strings.
        String[] arrayUid = null;
        if (null == uids || 0 == uids.length()) {
            return null;
        }

        if (!uids.contains(":")) {
            return null;
        }

        arrayUid = uids.split(":");

        return arrayUid;
    }

    /**
     * True when the owner uid or any work-source uid appears in the active audio uid list. Parsing
     * stops at the first "0" entry, and empty entries such as the leading one in ":0" are skipped.
     * Example: ":10123:0" with owner 10123 returns true; ":0" returns false.
     */
    private boolean allowAcquireWakeLock(PowerManagerService.WakeLock wakeLock){
        String[] mTrackUids = null;
        mTrackUids = getActiveAudioUids();
        if (mTrackUids != null) {
            for ( int i = 0 ; i < mTrackUids.length; i++) {
                int uid;
                if ( !mTrackUids[i].isEmpty()) {
                    // A non-numeric entry throws NumberFormatException, which this method does not
                    // catch.
                    uid = Integer.valueOf(mTrackUids[i]);
                    if (uid == 0) {
                        break;
                    } else if ( uid == wakeLock.mOwnerUid ) {
                        return true;
                    }
                    // Checked for each audio uid, so a work-source uid matches even when the owner
                    // uid is not playing.
                    if (wakeLock.mWorkSource != null) {
                        final int size = wakeLock.mWorkSource.size();
                        for (int k = 0; k < size; k++) {
                            final int mUid = wakeLock.mWorkSource.get(k);
                            if (mUid == uid) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans every partial wake lock and queues a force-stop for each work-source uid whose package
     * is blacklisted while audio plays; unlike the check in setWakelockDisabled it does not stop
     * after the first match.
     */
    private void handleBlackPackageForAudioLocked() {
        final ArrayList<PowerManagerService.WakeLock> wakeLocks = mPmsInner.getWakelocks();
        final int numWakeLocks = wakeLocks.size();
        for (int i = 0; i < numWakeLocks; i++) {
            final PowerManagerService.WakeLock wakeLock = wakeLocks.get(i);
            if ((wakeLock.mFlags & PowerManager.WAKE_LOCK_LEVEL_MASK)
                    == PowerManager.PARTIAL_WAKE_LOCK) {
                if (wakeLock.mWorkSource != null) {
                    final int size = wakeLock.mWorkSource.size();
                    for (int k = 0; k < size; k++) {
                        final int uid = wakeLock.mWorkSource.get(k);
                        final boolean isBlack =  blackPackageForAudio(uid);
                        if(isBlack && allowAcquireWakeLock(wakeLock)) {
                            final String packageName = getPackageNameForUid(uid);
                            forceStopPackageName(packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses "package,tag" entries into mLongWLBlackMap, replacing its contents. Entries without a
     * comma are skipped. Example: "a.b,sync" adds sync under a.b, and "a.b,x,y" adds "x,y",
     * because the split limit keeps the rest of the string together.
     */
    private void initLongWLBlackMap(List<String> longWLBlackList) {
        if (longWLBlackList != null) {
            // Skipped for a null list, which then leaves the old map in place.
            mLongWLBlackMap.clear();
            for (String strItem : longWLBlackList) {
                String[] strPairs = strItem.split(",", SPLIT_LENGTH);
                if (strPairs != null && strPairs.length == SPLIT_LENGTH) {
                    final String packagename = strPairs[PACKAGENAME_INDEX];
                    final String wakelockname = strPairs[WAKELOCKNAME_INDEX];
                    ArrayList<String> mWakeLocks = mLongWLBlackMap.get(packagename);
                    if (mWakeLocks == null) {
                        mWakeLocks = new ArrayList<String>();
                        mWakeLocks.add(wakelockname);
                        mLongWLBlackMap.put(packagename, mWakeLocks);
                    } else {
                        mWakeLocks.add(wakelockname);
                    }
                    Slog.v(TAG, "add (" + packagename + ", " + wakelockname + " ) " + "into mLongWLBlackMap");
                }
            }
        }
    }
    /**
     * Substring match: a tag "job/sync_adapter" matches the listed entry "sync". A null tag never
     * matches.
     */
    private boolean isBlackLongWakelockLocked(PowerManagerService.WakeLock wakeLock) {
        boolean isBlack = false;
        if (wakeLock.mTag != null) {
            ArrayList<String> mWakeLocks = mLongWLBlackMap.get(wakeLock.mPackageName);
            if (mWakeLocks != null) {
                for (int i = 0; i < mWakeLocks.size(); i++) {
                    if ( wakeLock.mTag.contains(mWakeLocks.get(i))) {
                        isBlack = true;
                        break;
                    }
                }
            }
        }
        return isBlack;
    }

    /**
     * Adds one exact tag under a package; adding a package again merges tags into its existing
     * set.
     */
    private void addKillWakeLockInternal(String packageName, String tag) {
        if (mKillWakeLocks.containsKey(packageName)) {
           HashSet<String> tags = mKillWakeLocks.get(packageName);
           tags.add(tag);
           mKillWakeLocks.put(packageName, tags);
        } else {
           HashSet<String> tags = new HashSet<String>();
           tags.add(tag);
           mKillWakeLocks.put(packageName, tags);
        }
    }

    /**
     * Acts only when the power-kill switch is on and the lock is flagged long. If the owner
     * package is listed, a matching tag kills the owner pid at once. If the owner package is not
     * listed at all, the first work-source uid whose package lists the tag is force-stopped
     * through the handler.
     */
    private boolean isKillWakeLock(PowerManagerService.WakeLock wakeLock){
        if (mPowerKillEnable && wakeLock.mNotifiedLong) {
           if (mKillWakeLocks.containsKey(wakeLock.mPackageName)) {
              HashSet<String> tags = mKillWakeLocks.get(wakeLock.mPackageName);
              if (tags.contains(wakeLock.mTag)) {
                  Slog.i(TAG," enableExclusiveWakeLocksInternal kill "+wakeLock.mOwnerPid);
                  android.os.Process.killProcess(wakeLock.mOwnerPid);
                  return true;
              }
           } else if (wakeLock.mWorkSource != null) {
              // Reached only when the owner package has no entry; a listed owner package with a
              // non-matching tag skips the work-source check.
              final int size = wakeLock.mWorkSource.size();
              for (int k = 0; k < size; k++) {
                  final int uid = wakeLock.mWorkSource.get(k);
                  String packageName = Settings.getPackageNameForUid(mPmsInner.getContext(), uid);
                  if (mKillWakeLocks.containsKey(packageName)) {
                      HashSet<String> tags = mKillWakeLocks.get(packageName);
                      if (tags.contains(wakeLock.mTag)) {
                          Slog.i(TAG," enableExclusiveWakeLocksInternal forceStopPackageName packageName "+packageName);
                         forceStopPackageName(packageName);
                         break;
                      }
                  }
              }
           }
        }
        return false;
    }

    /**
     * Under the power service lock, stores the raw state; only STATE_IDLE counts as idle mode for
     * the whitelist setters, so idle maintenance does not.
     */
    public void setDeviceIdleState(int state) {
        synchronized (mPmsInner.getLock()) {
            mDeviceIdleState = state;
            mDeviceIdleMode = (mDeviceIdleState == STATE_IDLE);
        }
    }

    /**
     * Returns false and skips re-evaluation when the value is unchanged; otherwise it applies the
     * new mode at once.
     */
    public boolean setWakelockRestriction(boolean enabled) {
        synchronized (mPmsInner.getLock()) {
            if(DEBUG_ONEPLUS) {
                Slog.d(TAG, " setWakelockRestriction: " + enabled);
            }

            if(mWakelockRestriction == enabled) {
                return false;
            }

            mWakelockRestriction = enabled;
            mPmsInner.updateWakeLockDisabledStatesLockedInner();
            return true;
        }
    }

    /**
     * Same change-only rule as setWakelockRestriction; turning deep sleep on disables app wake
     * locks in idle mode and switches the whitelists notWhitelisted uses.
     */
    public boolean setDeepSleepMode(boolean enabled) {
        synchronized (mPmsInner.getLock()) {
            if(DEBUG_ONEPLUS) {
                Slog.d(TAG, " setDeepSleepMode: " + enabled);
            }

            if(mIsDeepSleep == enabled) {
                return false;
            }

            mIsDeepSleep = enabled;
            mPmsInner.updateWakeLockDisabledStatesLockedInner();
            return true;
        }
    }

    /**
     * Stores the array reference as given; it must be sorted for binarySearch. It re-evaluates
     * only in idle mode, where notWhitelisted can read it.
     */
    public void setDeepSleepWhitelist(int[] appids) {
        synchronized (mPmsInner.getLock()) {
            mDeepSleepWhitelist = appids;
            if (mDeviceIdleMode) {
                mPmsInner.updateWakeLockDisabledStatesLockedInner();
            }
        }
    }

    /**
     * Same contract as setDeepSleepWhitelist, for the system list used in deep sleep.
     */
    void setDeviceIdleSysWhitelist(int[] appids) {
        synchronized (mPmsInner.getLock()) {
            mDeviceIdleSysWhitelist = appids;
            if (mDeviceIdleMode) {
                mPmsInner.updateWakeLockDisabledStatesLockedInner();
            }
        }
    }

    /**
     * Exact match of the package name, read under the list's monitor.
     */
    private boolean isDisableWakeLockPackage(String packageName) {
        synchronized (mOemDisableWakeLockPackage) {
            if (mOemDisableWakeLockPackage.contains(packageName)) {
                Log.e(TAG, " isDisableWakeLock  packageName = " + packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * True if the reason contains any listed entry. Example: the reason "com.appboy.push.alarm"
     * contains the default entry and is refused.
     */
    private boolean isDisableWakeLockReason(String reason) {
        synchronized (mOemDisableWakeLockReason) {
            for (int i = 0; i < mOemDisableWakeLockReason.size(); i++) {
                String oemReason = mOemDisableWakeLockReason.get(i);
                if (reason.contains(oemReason)) {
                    Log.e(TAG, " isDisableWakeLock  reason = " + reason);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True only if the app id is absent from every list that applies: in deep sleep, the system,
     * deep-sleep and temporary lists; otherwise, the idle whitelist and the temporary list. All of
     * them must be sorted ascending.
     */
    private boolean notWhitelisted(int appId){
        final int[] uidTempWhitelistB = mPmsInner.getDeviceIdleTempWhitelist();
        if(mIsDeepSleep) {
            final boolean sysWhileCheck = (Arrays.binarySearch(mDeviceIdleSysWhitelist, appId) < 0);
            final boolean deepSleepCheck = (Arrays.binarySearch(mDeepSleepWhitelist, appId) < 0);
            final boolean tempWhileCheck = (Arrays.binarySearch(uidTempWhitelistB, appId) < 0);
            return sysWhileCheck && deepSleepCheck && tempWhileCheck;
        } else {
            // The regular idle whitelist is consulted only outside deep sleep.
            final int[] uidWhitelistB = mPmsInner.getDeviceIdleWhitelist();
            final boolean whileCheck = (Arrays.binarySearch(uidWhitelistB, appId) < 0);
            final boolean tempWhileCheck = (Arrays.binarySearch(uidTempWhitelistB, appId) < 0);
            return whileCheck && tempWhileCheck;
        }
    }
}
