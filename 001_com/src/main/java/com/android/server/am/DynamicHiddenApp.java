/*
 * Sizes and enforces the background process limits of the activity manager. dhaProcessesLocked
 * walks the LRU process list and counts cached-activity and empty processes against mMaxCached and
 * mMaxEmpty, or against the combined mMax_ES_Total. It kills processes past those limits, or
 * releases their activities, and exempts the exception and keep-empty lists, preloads and a few
 * launch slots. At the end of each pass updateHiddenAppNum reads memory figures and lowers or
 * raises the limits for the next pass. A per-process-name hotness score, raised by
 * updateHotnessAdj, lowered by decreaseHotnessAdj and halved daily by a background thread, lets a
 * colder process be killed in place of a hot one when PREVENT_HOTNESS is set. Tuning comes from
 * system properties at class load, refined by initProperty in the constructor and reloadable from
 * a file by updateDHAParameter, which also pushes values to lmkd through ProcessListExt.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.ApplicationExitInfo;
import android.app.IApplicationThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Slog;

import com.android.internal.util.MemInfoReaderExt;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.SemPersonaManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most tuning values here are static, so every instance and every static helper sees the same
 * values and a reload through updateDHAParameter or initProperty changes them for all. Counters,
 * limits and the hotness structures are per instance.
 */
public class DynamicHiddenApp {
    static final String TAG = "ActivityManager";
    static final String TAG_DHA = "DynamicHiddenApp";
    static final String TAG_HOTNESS = "ActivityManager_Hotness";
    /**
     * Supplies CUR_TRIM_EMPTY_PROCESSES for the idle-empty trim, and is the target of the fha_*
     * updates in updateDHAParameter.
     */
    ActivityManagerConstants mConstants;
    /**
     * Refreshed on every updateHiddenAppNum call. When it is null, updateHiddenAppNum returns
     * mMaxEmpty unchanged; the constructor assigns it before anything else can run.
     */
    private MemInfoReaderExt mInfo = null;
    /**
     * Base memory figure that is multiplied by mSzDHAThresholdRate to give the low-memory line in
     * updateHiddenAppNum. initProperty replaces this initial value with mProcessList.getMemLevel
     * of the configured level, and updateDHAParameter can replace it again.
     */
    private long mSzDHAThreshold = 33554432;
    /**
     * How many slots a single low-memory pass takes away (decrementEmptyAppCount,
     * decrement_ES_AppCount) and how many increment_ES_AppCount gives back. For example, with a
     * step of 2 an empty limit of 20 drops to 18 on the next pass under pressure.
     */
    private int mSzDHAStep = 2;
    /**
     * Multiplier on mSzDHAThreshold. With a base of 100 MB and a rate of 2.0, available memory
     * below 200 MB counts as low.
     */
    private float mSzDHAThresholdRate = 2.0f;
    /**
     * Per-pass empty limit. Instance initializers run before the constructor body, so this starts
     * from the ro.config value of INIT_EMPTY_APPS even when initProperty later rereads it from
     * ro.cfg. From then on, the end of each dhaProcessesLocked pass rewrites it.
     */
    int mMaxEmpty = INIT_EMPTY_APPS;
    /**
     * Combined cached-plus-empty limit used when LDHA_ES_ENABLE is set. At the end of each pass it
     * is copied from the new mMaxEmpty, because updateHiddenAppNum returns the combined value in
     * that mode.
     */
    int mMax_ES_Total = INIT_EMPTY_APPS;
    /**
     * Cached limit when LDHA_ES_ENABLE is off. incrementEmptyAppCount resets it to
     * MAX_CACHED_APPS; decrementEmptyAppCount shrinks it once empties are already at their
     * minimum.
     */
    int mMaxCached = INIT_CACHED_APPS;
    static final int PRELOADNUM = 2;
    // entry i is selected by bit (1 << i) of the keep-empty keys
    static final String[] DHA_DYNAMICEXCEPT_PROC_ARRAY = new String[]{
        "Reserved",
        "com.sec.android.gallery3d",
        "Reserved",
        "Reserved",
        "Reserved",
        "Reserved",
        "com.sec.android.provider.badge",
        "Reserved",
        "INCALLUI",
        "com.sec.android.app.camera",
        "MMS",
        "Reserved",
        "Reserved"
    };
    // process name / AMS exception flag
    static final String[][] DHA_STATICEXCEPT_PROC_ARRAY = new String[][]{
        {"android.process.acore", "2"},
        {"CONTACTS", "0"},
        {"DIALER", "0"},
        {"android.process.media", "2"},
        {"com.samsung.cmh:CMH", "2"},
        {"com.tencent.mm", "1"}
    };
    static final long DHA_MIN_MARGIN = 4194304; // 4MB
    static final long DHA_MAX_MARGIN = 8388608; // 8MB
    /**
     * Gap above the low-memory line. Available memory has to clear threshold plus this amount
     * before any limit is raised, so the limits do not swing up and down around a single value.
     */
    static long DHA_INCREASE_THRESHOLD = 2097152L;
    // packages that never get their hotness updated
    final static String[] DHA_HOTNESS_SKIP_ARRAY = new String[]{
        "com.sec.android.app.tinym",
        "com.slab.ACT",
        "com.google.android.packageinstaller",
        "com.android.systemui"
    };
    /**
     * Index into HotnessValue's two score and flag arrays for activity hotness; HOTNESS_EMPTY
     * below is the other index. Any other type value is outside the arrays.
     */
    static final int HOTNESS_ACTIVITY = 0;
    static final int HOTNESS_EMPTY = 1;

    /**
     * Sleep period of the background thread between halvings: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    static final long DECREASE_SCORE_THREAD_TIME_INTERNAL = 24 * 60 * 60 * 1000; // decrease score after 1 day
    /**
     * Read at class load and reassignable by updateDHAParameter. Together with
     * RECENT_CACHED_ENABLE it decides isBlockedRecentCached, and a change from the file also
     * triggers a threshold refresh.
     */
    static boolean FHA_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.config.fha_enable", "false"));
    /**
     * Enables the global halving in updateHotnessAdj once a score passes DHA_HOTNESS_MAX_VALUE.
     * The daily halving thread runs regardless of this flag.
     */
    static boolean DHA_HOTNESS_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.config.dha_hotness_enable", "false"));

    // Prevent hotness app kill
    static boolean PREVENT_HOTNESS = Boolean.parseBoolean(SystemProperties.get("ro.config.prevent_hotness", "false"));

    // Add 2nd property for DHA
    static int TOTAL_MEMORY = Integer.parseInt(SystemProperties.get("ro.cfg.dha_2ndprop_thMB", "4096"));
    // 4GB

    static int INIT_CACHED_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_cached_max", "16"));
    /**
     * MIN_CACHED_APPS and MAX_CACHED_APPS bound the cached count, and with LDHA_ES_ENABLE their
     * sum with the empty bounds shapes mMax_ES_Total. MAX_CACHED_APPS reads the same property as
     * INIT_CACHED_APPS.
     */
    static int MIN_CACHED_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_cached_min", "4"));
    static int MAX_CACHED_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_cached_max", "16"));
    static int INIT_EMPTY_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_empty_init", "24"));
    /**
     * Floor for the empty limit in decrementEmptyAppCount, and the empty cap in combined mode once
     * the total is exceeded.
     */
    static int MIN_EMPTY_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_empty_min", "8"));
    static int MAX_EMPTY_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_empty_max", "24"));
    /**
     * Switches dhaProcessesLocked and updateHiddenAppNum from separate cached and empty limits to
     * the single combined mMax_ES_Total.
     */
    static boolean LDHA_ES_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.config.ldha_es_enable", "false"));
    /**
     * When set, non-cached processes with an adj of 900 or more are counted and limited like
     * cached or empty processes in the default branch of dhaProcessesLocked.
     */
    static boolean LDHA_SPC_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.config.ldha_spc_enable", "true"));

    /**
     * RECENT_CACHED_ENABLE counts CACHED_RECENT processes as non-cached instead of handling them
     * as empty. LIMITATION_RECENT_CACHED_SLOT then caps them at MAX_REC_CACHED_APPS, whose default
     * follows MIN_CACHED_APPS as read at class load.
     */
    static boolean RECENT_CACHED_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.config.dha_rec_cch_enable", "false"));
    static boolean LIMITATION_RECENT_CACHED_SLOT = Boolean.parseBoolean(SystemProperties.get("ro.config.dha_rec_cch_limit", "false"));
    static int MAX_REC_CACHED_APPS = Integer.parseInt(SystemProperties.get("ro.config.dha_rec_cch_max", Integer.toString(MIN_CACHED_APPS)));

    //HRT Support
    static int normalRes_MaxCached = MAX_CACHED_APPS;
    /**
     * Reduced cached bounds: the maximum minus 4 and the minimum minus 2. setResCached recomputes
     * both pairs whenever MAX_CACHED_APPS or MIN_CACHED_APPS change.
     */
    static int highRes_MaxCached = MAX_CACHED_APPS - 4;
    /**
     * Only assigned here and by updateDHAParameter.
     */
    static boolean HRT_MinCached_Enable = Boolean.parseBoolean(SystemProperties.get("ro.config.dha_hrt_min_enable", "false"));
    static int normalRes_MinCached = MIN_CACHED_APPS;
    static int highRes_MinCached = MIN_CACHED_APPS - 2;

    // PWHL for DHA begins
    static int mDhaKeepEmptyEnable =
            Integer.parseInt(SystemProperties.get("ro.config.dha_pwhitelist_enable", "1"));
    /**
     * Enables the second keep-empty bitmask, dha_keepempty_key_knox. Its entries go into
     * dha_keepempty_map with flag 2 instead of 1.
     */
    static int mDhaKeepEmptyEnableKnox =
            Integer.parseInt(SystemProperties.get("ro.config.dha_knox_plist_enable", "0"));
    /**
     * mLMKScale, mLMKArray, mDirectLMKADJArray and mDirectLMKMultiVal are only stored here. A
     * change to any of them from the parameter file makes updateDHAParameter call
     * ProcessListExt.updateLMKThreshold and recompute mSzDHAThreshold.
     */
    static float mLMKScale =
            Float.parseFloat(SystemProperties.get("ro.config.dha_lmk_scale", "-1"));
    static String mLMKArray =
            SystemProperties.get("ro.config.dha_lmk_array", "none");
    static String mDirectLMKADJArray =
            SystemProperties.get("ro.config.dha_dirlmkadj_array", "none");
    static float mDirectLMKMultiVal =
            Float.parseFloat(SystemProperties.get("ro.config.dha_dirlmkmul_val", "0"));

    // AMS Exception
    static boolean mAMSExceptionEnable =
            Boolean.parseBoolean(SystemProperties.get("ro.config.ams_exception_enable", "true"));
    /**
     * Only consulted when mAMSExceptionEnable is set. It turns on the separate flag rules for the
     * other users in checkKeptProcess and dhaProcessesLocked.
     */
    static boolean mKnoxAMSExceptionEnable =
            Boolean.parseBoolean(SystemProperties.get("ro.config.ams_knoxexpt_enable", "true"));
    /**
     * When set, the estimated memory of processes chosen for a kill is recorded in
     * killingProcessesUss and credited as available by updateHiddenAppNum until the limits are
     * raised again.
     */
    static boolean FALL_PREVENT_ENABLE =
            Boolean.parseBoolean(SystemProperties.get("ro.config.fall_prevent_enable", "true"));
    /**
     * When set, CACHED_ACTIVITY_CLIENT processes are only counted as cached-hidden in
     * dhaProcessesLocked and are never limited there.
     */
    static boolean DHA_PACKAGE_ENABLE =
            Boolean.parseBoolean(SystemProperties.get("ro.config.dha_package_enable", "false"));
    /**
     * In combined mode, when set, cached processes are not held to mMax_ES_Total minus
     * MIN_EMPTY_APPS while the total is not exceeded.
     */
    static boolean ES_LRU_BASE_ENABLE =
            Boolean.parseBoolean(SystemProperties.get("ro.config.dha_es_lru_en", "false"));

    /**
     * Bitmask over DHA_DYNAMICEXCEPT_PROC_ARRAY: bit i selects entry i, as makeLists walks it.
     * dha_keepempty_key_knox below plays the same role for the flag-2 entries.
     */
    static int dha_keepempty_key =
       Integer.parseInt(SystemProperties.get("ro.config.dha_pwhl_key", "512"));
    static int dha_keepempty_key_knox =
       Integer.parseInt(SystemProperties.get("ro.config.dha_pwhl_key_knox", "1539"));
    /**
     * Process name to keep-empty flag, 1 for the normal key and 2 for the _knox key. makeLists
     * adds the _knox entry first, so a name selected by both masks ends with flag 1.
     */
    static HashMap<String, Integer> dha_keepempty_map = new HashMap<String, Integer>();
    /**
     * Process name to AMS exception flag, taken from the second column of
     * DHA_STATICEXCEPT_PROC_ARRAY. The lookup returns -1 for names not listed.
     */
    static HashMap<String, Integer> dha_amsexcept_map = new HashMap<String, Integer>();
    // PWHL for DHA ends

    // LMKD parameters
    public static int LMK_LOW_ADJ = Integer.parseInt(SystemProperties.get("ro.cfg.low", "1001"));
    public static int LMK_MEDIUM_ADJ = Integer.parseInt(SystemProperties.get("ro.cfg.medium", "800"));
    public static int LMK_CRITICAL_ADJ = Integer.parseInt(SystemProperties.get("ro.cfg.critical", "0"));
    public static boolean LMK_DEBUG = Boolean.parseBoolean(SystemProperties.get("ro.cfg.debug", "false"));
    public static boolean LMK_CRITICAL_UPGRADE =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.critical_upgrade", "false"));
    public static int LMK_UPGRADE_PRESSURE =
            Integer.parseInt(SystemProperties.get("ro.cfg.upgrade_pressure", "100"));
    public static int LMK_DOWNGRADE_PRESSURE =
            Integer.parseInt(SystemProperties.get("ro.cfg.downgrade_pressure", "100"));
    public static boolean LMK_KILL_HEAVIEST_TASK =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.kill_heaviest_task", "false"));
    public static boolean LMK_LOW_RAM_DEVICE =
            Boolean.parseBoolean(SystemProperties.get("ro.config.low_ram", "false"));
    public static int LMK_KILL_TIMEOUT_MS =
            Integer.parseInt(SystemProperties.get("ro.cfg.kill_timeout_ms", "0"));
    public static boolean LMK_USE_MINFREE_LEVELS =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.use_minfree_levels", "false"));
    public static boolean LMK_ENHANCE_BATCH_KILL =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enhance_batch_kill", "false"));
    public static boolean LMK_ENABLE_ADAPTIVE_LMK =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enable_adaptive_lmk", "false"));
    public static boolean LMK_ENABLE_USERSPACE_LMK =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enable_userspace_lmk", "false"));
    public static boolean LMK_ENABLE_SWAPFREE_LIMIT =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enable_swapfree_limit", "false"));
    public static boolean LMK_ENABLE_CMARBINFREE_SUB =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enable_cmarbinfree_sub", "true"));
    public static boolean LMK_ENABLE_MULTI_KILL =
            Boolean.parseBoolean(SystemProperties.get("ro.cfg.enable_multi_kill", "false"));
    public static int LMK_CUSTOM_SW_LIMIT =
            Integer.parseInt(SystemProperties.get("ro.cfg.custom_sw_limit", "500"));
    public static int LMK_CUSTOM_TM_LIMIT =
            Integer.parseInt(SystemProperties.get("ro.cfg.custom_tm_limit", "0"));

    /**
     * Hotness per process name, including skip-only entries created by setSkipPackage. Writers
     * lock on the map itself because the halving thread changes it concurrently.
     */
    private final HashMap<String, HotnessValue> mHotnessAdjMap = new HashMap<>();
    /**
     * Processes currently marked hot, cached and empty together, sorted by descending hotnessAdj
     * at the end of each pass. updateHotnessAdj inserts newcomers into it and evicts its tail,
     * relying on that order.
     */
    private final ArrayList<ProcessRecord> mHotnessLFU = new ArrayList<>();
    /**
     * Process name to the last kill time passed to updateLastKillTime, guarded by its own lock.
     */
    private final HashMap<String, Long> mLastKillTimeMap = new HashMap<>();
    final static long DHA_HOTNESS_PROTECT_TIME = 5000;
    //LRU Min count.
    static int DHA_HOTNESS_LRU_PROTECT_MIN = Integer.parseInt(SystemProperties.get("ro.config.hotness_LRU_Min", "6"));
    //LFU Min Rate.
    static float DHA_HOTNESS_LFU_MINCachedRate = Float.parseFloat(SystemProperties.get("ro.config.hotness_LFU_CaRate", "1.0"));
    /**
     * EmptyRate scales the number of hot cached slots into hot empty slots at the end of
     * dhaProcessesLocked; CachedRate scales the cached candidates beyond the LRU minimum.
     */
    static float DHA_HOTNESS_LFU_MINEmptyRate = Float.parseFloat(SystemProperties.get("ro.config.hotness_LFU_EmRate", "2.0"));
    /**
     * Rebuilt on each getTopHotProcess call: uid to the package names of the two processes with
     * the highest activity hotness.
     */
    private ArrayMap<Integer, ArrayList<String>> mProtectedTargetMap = new ArrayMap<>();


    /**
     * Name of the process last handled by updateHotnessAdj and decreaseHotnessAdj. A repeat call
     * for the same name is ignored, and each method resets the other's name so that alternating
     * calls both count.
     */
    static String strPrevAppForActivityHotness = "unknown";
    static String strPrevAppForEmptyHotness = "unknown";

    static ProcessRecord debuggingR = null;

    /**
     * The OEM DHA fields of a process (ProcessRecordDha). The OEM activity manager set the list
     * flags when the process started, from isAMSExceptionProcess and isDhaKeepEmptyProcess; here
     * they are set from the same lists on first use.
     */
    static ProcessRecordDha dha(ProcessRecord app) {
        // listed is set before the lookups, so the flags are read once per record; later makeLists
        // calls do not refresh them for records already seen. A null processName leaves listed
        // false so a later call can still fill them.
        ProcessRecordDha d = ProcessRecordDha.of(app);
        if (!d.listed && app.processName != null) {
            d.listed = true;
            d.AMSExceptionFlag = isAMSExceptionProcess(app.processName);
            // isAMSExceptionProcess returns -1 for unlisted names, so any flag of 0 or more means
            // listed, including flag 0.
            d.isAMSException = d.AMSExceptionFlag >= 0;
            d.dhaKeepEmptyFlag = isDhaKeepEmptyProcess(app.processName);
        }
        return d;
    }

    /**
     * Android 9's mStackSupervisor.scheduleDestroyAllActivities(app, reason). On Android 15 the
     * task manager releases the stopped activities of a process through releaseSomeActivities
     * (its own reason is "low-mem"; the callers log this one).
     */
    private void destroyActivities(ProcessRecord app, String reason) {
        // The reason string is not passed on. Without a task manager or a live thread nothing is
        // released.
        IApplicationThread thread = app.getThread();
        if (mAm.mActivityTaskManager != null && thread != null) {
            mAm.mActivityTaskManager.releaseSomeActivities(thread);
        }
    }

    public static boolean isBlockedRecentCached() {
        // True only when both FHA_ENABLE and RECENT_CACHED_ENABLE are false.
        return !(FHA_ENABLE == true || RECENT_CACHED_ENABLE == true);
    }

    public static int isDhaKeepEmptyProcess(String processName){
        // Returns the stored flag (1 or 2 from makeLists), or -1 when the name is absent.
        if(dha_keepempty_map!=null){
            if(dha_keepempty_map.containsKey(processName)){
                return dha_keepempty_map.get(processName);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public static int isAMSExceptionProcess(String processName){
        // Returns the flag from DHA_STATICEXCEPT_PROC_ARRAY, or -1 when the name is absent.
        if(dha_amsexcept_map!=null){
            if(dha_amsexcept_map.containsKey(processName)){
                return dha_amsexcept_map.get(processName);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public int checkKeptProcess(ProcessRecord app){
        // Result codes: 0 nothing, 1 AMS exception or sandboxed client, 2 keep-empty, 3 active
        // launch, 4 ML launch. Later checks overwrite earlier ones, so the ML launch check wins
        // over all others.
        int isAMSException = 0;
        int isDhaKeepEmptyFlag = 0;

        if(mAMSExceptionEnable){
            // Users below 100 are kept for any flag up to 2. Other users, with
            // mKnoxAMSExceptionEnable, are kept for flags of 2 or more, treated as keep-empty for
            // flag 0, and left alone for flag 1. dhaProcessesLocked splits users with
            // SemPersonaManager.isKnoxId instead of this id test.
            if (UserHandle.getUserId(app.uid) < 100) {
                if(dha(app).isAMSException && dha(app).AMSExceptionFlag <= 2 ){
                    isAMSException = 1;
                }
            } else if(mKnoxAMSExceptionEnable){
                if(dha(app).isAMSException){
                    if(dha(app).AMSExceptionFlag >= 2){
                        isAMSException = 1;
                    } else if(dha(app).AMSExceptionFlag == 0){
                        isDhaKeepEmptyFlag = 1;
                    }
                }
            }
        }

        // AMS Exception or PWHL
        if ((mDhaKeepEmptyEnable == 1 || mDhaKeepEmptyEnableKnox == 1)
                && dha(app).dhaKeepEmptyFlag > 0) {
            // Either keep-empty switch enables both keys' entries here, because dhaKeepEmptyFlag
            // holds 1 or 2 regardless of which mask added it.
            isDhaKeepEmptyFlag = 1;
        }

        // An AMS exception outranks keep-empty; the lines below can still override either.
        int keep = 0;
        if(isAMSException == 1){
            keep = 1;
        } else if (isDhaKeepEmptyFlag != 0 ){
            keep = 2;
        }
        // AMS Exception or PWHL end

        // ASKS sandboxed process handling
        if(app.mState.getCurProcState() == ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT
                && app.processName.contains("sandboxed_process0")){
            // Sandboxed processes in the cached-activity-client state are reported as exceptions
            // whatever the lists say.
            keep = 1;
        }
        // ASKS end
        if(dha(app).isActiveLaunch){
            // The launch flags are checked last, so they decide the result over any list
            // membership.
            keep = 3;
        }
        if(dha(app).isMlLaunch){
            keep = 4;
        }
        return keep;
    }

    /**
     * Prints the mirrored static values, so it shows what was last read or set here, not what lmkd
     * currently uses.
     */
    public void dumpLMKDParameter(PrintWriter pw) {
        pw.println();
        pw.println("  ro.cfg.low " + LMK_LOW_ADJ);
        pw.println("  ro.cfg.medium " + LMK_MEDIUM_ADJ);
        pw.println("  ro.cfg.critical " + LMK_CRITICAL_ADJ);
        pw.println("  ro.cfg.critical_upgrade " + LMK_CRITICAL_UPGRADE);
        pw.println("  ro.cfg.upgrade_pressure " + LMK_UPGRADE_PRESSURE);
        pw.println("  ro.cfg.downgrade_pressure " + LMK_DOWNGRADE_PRESSURE);
        pw.println("  ro.cfg.kill_heaviest_task " + LMK_KILL_HEAVIEST_TASK);
        pw.println("  ro.cfg.kill_timeout_ms " + LMK_KILL_TIMEOUT_MS);
        pw.println("  ro.cfg.use_minfree_levels " + LMK_USE_MINFREE_LEVELS);
        pw.println("  ro.cfg.enhance_batch_kill " + LMK_ENHANCE_BATCH_KILL);
        pw.println("  ro.cfg.enable_adaptive_lmk " + LMK_ENABLE_ADAPTIVE_LMK);
        pw.println("  ro.cfg.enable_userspace_lmk " + LMK_ENABLE_USERSPACE_LMK);
        pw.println("  ro.cfg.enable_swapfree_limit " + LMK_ENABLE_SWAPFREE_LIMIT);
        pw.println("  ro.cfg.enable_cmarbinfree_sub " + LMK_ENABLE_CMARBINFREE_SUB);
        pw.println("  ro.cfg.enable_multi_kill " + LMK_ENABLE_MULTI_KILL);
        pw.println("  ro.cfg.custom_sw_limit " + LMK_CUSTOM_SW_LIMIT);
        pw.println("  ro.cfg.custom_tm_limit " + LMK_CUSTOM_TM_LIMIT);
        pw.println();
    }

    /**
     * Returns the counters of the last dhaProcessesLocked pass; they are reset at the start of
     * each pass. An unknown queue id yields 0.
     */
    protected int getBgProcCount(int bg_queue) {
        final int RESULT_OK = 0;

        switch (bg_queue) {
        case BG_COUNT_CACHED:
            return numCached;
        case BG_COUNT_EMPTY:
            return numEmpty;
        case BG_COUNT_CACHED_HIDDEN:
            return mNumCachedHiddenProcs;
        case BG_COUNT_NON_CACHED:
            return mNumNonCachedProcs;
        default:
            return RESULT_OK;
        }
    }

    /**
     * Records are keyed by process name, so a restarted process overwrites the earlier time of the
     * same name.
     */
    final void updateLastKillTime(ProcessRecord process, long lastKillTime) {
        if (process != null && process.processName != null) {
            synchronized (mLastKillTimeMap) {
                mLastKillTimeMap.put(process.processName, lastKillTime);
            }
            if (DEBUG) {
                StringBuilder command = new StringBuilder();
                command.append("updateLastKillTime ");
                command.append(process.processName);
                command.append(", pid=");
                command.append(process.getPid());
                command.append(", time=");
                command.append(lastKillTime);
                Slog.v(TAG_HOTNESS, command.toString());
            }
        }
    }

    /**
     * Marks launchers as skipped before the halving thread starts. Each call starts one more
     * thread, so this is meant to run once. The LRU protection floor is then raised to at least
     * MIN_CACHED_APPS, for example from 6 to 8 when the minimum is 8.
     */
    public void initForHotness(){
        setSkipPackageForLauncher();
        runDecreaseHotnessScoreThread();

        if(DHA_HOTNESS_LRU_PROTECT_MIN < MIN_CACHED_APPS){
            DHA_HOTNESS_LRU_PROTECT_MIN = MIN_CACHED_APPS;
        }
    }

    /**
     * For states other than the cached ones (15 to 17 on Android 9), this shares the per-pass ML slot with dhaProcessesLocked.
     * Those counters reset at the start of each pass.
     */
    public void MLLaunchKillCheck(ProcessRecord app){

        // MlLaunchLimit is 1. Once one process has taken the slot in a pass, any further
        // non-cached process checked here is killed until initMLLaunchCountParam runs again.
        int procState = app.mState.getCurProcState();
        switch (procState) {
            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY:
            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT:
            case ActivityManager.PROCESS_STATE_CACHED_RECENT:
                break;
            default:
                // New holders go to the front, so the slot list holds the most recently admitted
                // process first.
                if (MlLaunchCount < MlLaunchLimit) {
                    MlLaunchSlot.add(0, app);
                    MlLaunchCount++;
                    if(DEBUG){
                        StringBuilder command = new StringBuilder();
                        command.append("MachineLearning App Launch process < 2 : ");
                        command.append(app.processName);
                        command.append(", ");
                        command.append(dha(app).isMlLaunch);
                        command.append(", ");
                        command.append(MlLaunchCount);
                        Slog.i(TAG, command.toString());
                    }
                } else {
                    app.killLocked("ML_Kill : over 2 slots", ApplicationExitInfo.REASON_OTHER, true);
                }
                break;
        }
    }

    public void activeLaunchKillCheck(ProcessRecord app){

        // Cached states are left for dhaProcessesLocked to count; only other states are limited
        // here.
        int procState = app.mState.getCurProcState();
        switch (procState) {
            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY:
            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT:
            case ActivityManager.PROCESS_STATE_CACHED_RECENT:
                break;
            default:
                long currentTime = SystemClock.elapsedRealtime();
                long delta_activeLaunch = currentTime- dha(app).activeLaunchTime;
                // activeLaunchTime of -1 means no launch time was recorded, so such a process can
                // only lose a slot, never time out. For example, a launch 3500 ms ago
                // (elapsedRealtime) is killed even when a slot is free.
                if(dha(app).activeLaunchTime != -1 && delta_activeLaunch > 3000){
                    app.killLocked("AL_Kill : over 3 sec", ApplicationExitInfo.REASON_OTHER, true);
                    if(DEBUG){
                        StringBuilder command = new StringBuilder();
                        command.append("AL_Kill : over 3 sec: ");
                        command.append(delta_activeLaunch);
                        Slog.i(TAG, command.toString());
                    }
                } else if (ActiveLaunchCount < ActiveLaunchLimit) {
                    ActiveLaunchSlot.add(0, app);
                    ActiveLaunchCount++;
                    if(DEBUG){
                        StringBuilder command = new StringBuilder();
                        command.append("Active App Launch process < 2 : ");
                        command.append(app.processName);
                        command.append(", ");
                        command.append(dha(app).isActiveLaunch);
                        command.append(", ");
                        command.append(ActiveLaunchCount);
                        command.append(", ");
                        command.append(dha(app).activeLaunchTime);
                        Slog.i(TAG, command.toString());
                    }
                } else {
                    app.killLocked("AL_Kill : over 3 slots", ApplicationExitInfo.REASON_OTHER, true);
                }
                break;
        }
    }

    /**
     * Adds a process to the map, resolving the MMS, CONTACTS, DIALER and
     * INCALLUI aliases to package names. The aliases are skipped when
     * isDynamic is set.
     */
    private void dhaAddPackageName(HashMap<String, Integer> map,
            String packageName, int AMSExceptionFlag, boolean isDynamic){
        // Dynamic runs skip these aliases entirely, so they are resolved only by a non-dynamic
        // run, which first clears the maps.
        if (isDynamic && (packageName.equals("MMS")
              || packageName.equals("CONTACTS")
              || packageName.equals("INCALLUI")
              || packageName.equals("DIALER"))) {
            return;
        }
        if (packageName.equals("MMS")) {
            // Each alias resolves to a single package name, falling back to its default when the
            // configured package is missing.
            map.put(getMessagePackageName(mContext), AMSExceptionFlag);
        } else if (packageName.equals("CONTACTS")) {
            map.put(getContactsPackageName(mContext), AMSExceptionFlag);
        } else if (packageName.equals("DIALER")) {
            // The dialer entry is added only when the device reports more than 3072 MB; below that
            // the alias adds nothing.
            if (mTotalMemMb > 3072){
                map.put("com.samsung.android.dialer",AMSExceptionFlag);
            }
        } else if (packageName.equals("INCALLUI")) {
            map.put(getInCallUIPackageName(mContext), AMSExceptionFlag);
        } else {
            map.put(packageName, AMSExceptionFlag);
        }
    }

    public void makeLists(boolean isDynamic) {
        if(!isDynamic) {
            // A non-dynamic run rebuilds both maps from scratch. A dynamic run keeps what is
            // already there and only adds or overwrites, so with an empty map at construction the
            // four aliases are absent until a non-dynamic run.
            dha_amsexcept_map.clear();
            dha_keepempty_map.clear();
        }

        // The static list fills the AMS exception map. Its flag column is parsed as an int, so a
        // non-numeric entry would throw here.
        for(int i=0; i < DHA_STATICEXCEPT_PROC_ARRAY.length; i++){
            // 1. AMS Exception
            dhaAddPackageName(dha_amsexcept_map,
                    DHA_STATICEXCEPT_PROC_ARRAY[i][0],
                    Integer.parseInt(DHA_STATICEXCEPT_PROC_ARRAY[i][1]),
                    isDynamic);
        }
        // Knox Keep Empty Handling: BEGIN
        int keyByte = 1;
        // keyByte walks one bit per array entry. For example, a key of 6 has bits 1 and 2 set, so
        // entries 1 and 2 are added and entry 0 is not.
        int checkKnoxBitFlag = 0;
        int checkBitFlag = 0;
        for(int i=0; i < DHA_DYNAMICEXCEPT_PROC_ARRAY.length; i++){
            // for knox priority
            if (mDhaKeepEmptyEnableKnox == 1) {
                // Entries chosen by the _knox mask get flag 2; an alias entry still goes through
                // dhaAddPackageName's resolution.
                checkKnoxBitFlag = (dha_keepempty_key_knox & keyByte);
                if (checkKnoxBitFlag != 0) {
                    dhaAddPackageName(dha_keepempty_map,
                            DHA_DYNAMICEXCEPT_PROC_ARRAY[i],
                            2, isDynamic);
                }
            }

            // for normal priority
            if (mDhaKeepEmptyEnable == 1) {
                // The normal mask writes after the _knox one, so flag 1 replaces flag 2 when both
                // bits select the same entry.
                checkBitFlag = (dha_keepempty_key & keyByte);
                if (checkBitFlag != 0) {
                    dhaAddPackageName(dha_keepempty_map,
                            DHA_DYNAMICEXCEPT_PROC_ARRAY[i],
                            1, isDynamic);
                 }
            }
            // The shift runs for every entry, so bit positions stay aligned with array indices
            // even when a mask check is off.
            keyByte <<= 1;
        }

        // Knox Keep Empty Handling: END
        // skip AMS Exception package list for hotness
        for (String s : dha_amsexcept_map.keySet()) {
            // Every AMS exception name becomes a skipped hotness entry, creating one with an
            // initial empty score of 1 when missing.
            setSkipPackage(s, true);
        }

        // skip list for hotness
        for (int i = 0; i < DHA_HOTNESS_SKIP_ARRAY.length; i++) {
            // Fixed names that never collect hotness, added on every run.
            setSkipPackage(DHA_HOTNESS_SKIP_ARRAY[i], true);
        }
        // skip list for hotness end
    }

    public void initProperty() {
        // Devices reporting more total memory than TOTAL_MEMORY MB read each value from its ro.cfg
        // key, falling back to the ro.config key and then the built-in default. For example, a
        // 6144 MB device with the default threshold of 4096 takes this branch; a 3072 MB device
        // keeps the class-load values and only rereads the four DHA tuning values in the else
        // branch.
        if (mTotalMemMb > TOTAL_MEMORY) {
            INIT_CACHED_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_cached_max",
                   SystemProperties.get("ro.config.dha_cached_max", "16")));
            MIN_CACHED_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_cached_min",
                   SystemProperties.get("ro.config.dha_cached_min", "4")));
            MAX_CACHED_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_cached_max",
                   SystemProperties.get("ro.config.dha_cached_max", "16")));
            INIT_EMPTY_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_empty_init",
                   SystemProperties.get("ro.config.dha_empty_init", "24")));
            MIN_EMPTY_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_empty_min",
                   SystemProperties.get("ro.config.dha_empty_min", "8")));
            MAX_EMPTY_APPS = Integer.parseInt(
                SystemProperties.get("ro.cfg.dha_empty_max",
                   SystemProperties.get("ro.config.dha_empty_max", "24")));
            LDHA_ES_ENABLE = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.ldha_es_enable",
                   SystemProperties.get("ro.config.ldha_es_enable", "false")));
            LDHA_SPC_ENABLE = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.ldha_spc_enable",
                   SystemProperties.get("ro.config.ldha_spc_enable", "true")));

            // PWHL for DHA begins
            mDhaKeepEmptyEnable =
                Integer.parseInt(SystemProperties.get(
                                   "ro.cfg.dha_pwhitelist_enable",
                                       SystemProperties.get(
                                       "ro.config.dha_pwhitelist_enable", "1")));

            mDhaKeepEmptyEnableKnox =
                Integer.parseInt(SystemProperties.get(
                                   "ro.cfg.dha_knox_plist_enable",
                                       SystemProperties.get(
                                       "ro.config.dha_knox_plist_enable", "0")));

            mLMKScale = Float.parseFloat(SystemProperties.get("ro.cfg.dha_lmk_scale",
                  SystemProperties.get(
                  "ro.config.dha_lmk_scale", "-1")));

            mLMKArray = SystemProperties.get("ro.cfg.dha_lmk_array",
                  SystemProperties.get(
                  "ro.config.dha_lmk_array", "none"));

            mDirectLMKADJArray = SystemProperties.get("ro.cfg.dha_dirlmkadj_array",
                  SystemProperties.get(
                  "ro.config.dha_dirlmkadj_array", "none"));

            mDirectLMKMultiVal = Float.parseFloat(
                  SystemProperties.get("ro.cfg.dha_dirlmkmul_val",
                  SystemProperties.get(
                  "ro.config.dha_dirlmkmul_val", "0")));

            // AMS Exception
            mAMSExceptionEnable = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.ams_exception_enable",
                    SystemProperties.get("ro.config.ams_exception_enable",
                        "true")));

            mKnoxAMSExceptionEnable = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.ams_knoxexpt_enable",
                    SystemProperties.get("ro.config.ams_knoxexpt_enable",
                        "true")));

            FALL_PREVENT_ENABLE = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.fall_prevent_enable",
                    SystemProperties.get("ro.config.fall_prevent_enable",
                        "true")));

            DHA_PACKAGE_ENABLE = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.dha_package_enable",
                    SystemProperties.get("ro.config.dha_package_enable",
                        "false")));

            ES_LRU_BASE_ENABLE = Boolean.parseBoolean(
                SystemProperties.get("ro.cfg.dha_es_lru_en",
                    SystemProperties.get("ro.config.dha_es_lru_en",
                        "false")));

            // PWHL for DHA ends
            dha_keepempty_key = Integer.parseInt(SystemProperties.get("ro.cfg.dha_pwhl_key",
                SystemProperties.get("ro.config.dha_pwhl_key", "512")));

            dha_keepempty_key_knox = Integer.parseInt(SystemProperties.get("ro.cfg.dha_pwhl_key_knox",
                SystemProperties.get("ro.config.dha_pwhl_key_knox", "1539")));

            mSzDHAStep = Integer.parseInt(SystemProperties.get("ro.cfg.dha_step",
                    SystemProperties.get("ro.config.dha_step",
                            Integer.toString(mSzDHAStep))));
            mSzDHAThresholdRate = Float.parseFloat(SystemProperties.get("ro.cfg.dha_th_rate",
                    SystemProperties.get("ro.config.dha_th_rate",
                            Float.toString(mSzDHAThresholdRate))));
            // Converts the configured level into a memory figure through the process list, so
            // mProcessList must be set before this runs.
            mSzDHAThreshold = mProcessList.getMemLevel(
                    Integer.parseInt(SystemProperties.get("ro.cfg.dha_th_level",
                            SystemProperties.get("ro.config.dha_th_level",
                                    Integer.toString(906)))));
            DHA_INCREASE_THRESHOLD = Long.parseLong(SystemProperties.get("ro.cfg.dha_increase_th",
                    SystemProperties.get("ro.config.dha_increase_th",
                            Long.toString(DHA_INCREASE_THRESHOLD))));
            RECENT_CACHED_ENABLE = Boolean.parseBoolean(SystemProperties.get("ro.cfg.dha_rec_cch_enable",
                                    SystemProperties.get("ro.config.dha_rec_cch_enable",
                                            "false")));
            LIMITATION_RECENT_CACHED_SLOT = Boolean.parseBoolean(SystemProperties.get("ro.cfg.dha_rec_cch_limit",
                                    SystemProperties.get("ro.config.dha_rec_cch_limit",
                                            "false")));
            MAX_REC_CACHED_APPS = Integer.parseInt(SystemProperties.get("ro.cfg.dha_rec_cch_max",
                                    SystemProperties.get("ro.config.dha_rec_cch_max",
                                            Integer.toString(MIN_CACHED_APPS))));

        } else {
            // The smaller-memory path reads only the ro.config keys and leaves the list, limit and
            // lmkd settings at their class-load values.
            mSzDHAStep = Integer.parseInt(SystemProperties.get("ro.config.dha_step",
                            Integer.toString(mSzDHAStep)));
            mSzDHAThresholdRate = Float.parseFloat(SystemProperties.get("ro.config.dha_th_rate",
                            Float.toString(mSzDHAThresholdRate)));
            mSzDHAThreshold = mProcessList.getMemLevel(
                    Integer.parseInt(SystemProperties.get("ro.config.dha_th_level",
                            Integer.toString(906))));
            DHA_INCREASE_THRESHOLD = Long.parseLong(SystemProperties.get("ro.config.dha_increase_th",
                            Long.toString(DHA_INCREASE_THRESHOLD)));

        }

        // makeLists now identifying AMS Exception and Dynamic Exception
        makeLists(true);

        // Runs after the properties settle, so the lmkd thresholds and the reduced cached bounds
        // reflect the branch taken above.
        ProcessListExt.updateLMKThreshold(mProcessList);
        setResCached();
        Slog.i("DHA_PROPERTY", "DHA STEP "+mSzDHAStep);
        Slog.i("DHA_PROPERTY", "DHA TH RATE "+mSzDHAThresholdRate);
        Slog.i("DHA_PROPERTY", "DHA mSzDHAThreshold "+mSzDHAThreshold);
        Slog.i("DHA_PROPERTY", "DHA DHA_INCREASE_THRESHOLD "+DHA_INCREASE_THRESHOLD);
    }

    /**
     * Jumps straight to the maximums instead of stepping: the cached limit returns to
     * MAX_CACHED_APPS and the empty limit to MAX_EMPTY_APPS. It also forgets the pending kill
     * memory, which only matters while limits are shrinking.
     */
    int incrementEmptyAppCount() {
        int newCount = 0;
        mMaxCached = MAX_CACHED_APPS;

        newCount = MAX_EMPTY_APPS;
        if (FALL_PREVENT_ENABLE) {
            killingProcessesUss.clear();
            killingProcessesUssTotal = 0;
        }
        return newCount;
    }

    /**
     * At or below the empty minimum, pressure is taken from the cached side instead. With
     * MIN_EMPTY_APPS 8, MIN_CACHED_APPS 4, 8 empty and 10 cached, mMaxCached becomes 9 and 8 is
     * returned. With 3 cached it stays at 4.
     */
    int decrementEmptyAppCount(int curEmptyCount, int curCachedCount) {
        if (curEmptyCount <= MIN_EMPTY_APPS) {
            mMaxCached = curCachedCount - 1;
            if (mMaxCached < MIN_CACHED_APPS)
                mMaxCached = MIN_CACHED_APPS;

            if (curEmptyCount < MIN_EMPTY_APPS)
                curEmptyCount =  MIN_EMPTY_APPS;

            return curEmptyCount;
        }

        int newCount = curEmptyCount;
        // Above the minimum the empty count drops by one step. From 20 empty with a step of 2 and
        // mMaxEmpty 24 the result is 18. A result not below mMaxEmpty, say 28 from 30, is held at
        // mMaxEmpty 24.
        newCount -= mSzDHAStep;

        if (mMaxEmpty > newCount) {
            if (newCount < MIN_EMPTY_APPS)
                newCount = MIN_EMPTY_APPS;
        } else {
            newCount = mMaxEmpty;
        }

        return newCount;
    }

    /**
     * Only empty processes are trimmed, and only once more than CUR_TRIM_EMPTY_PROCESSES empties
     * were counted. The log adds 1800000 ms back to curTime, matching the oldTime cutoff used in
     * dhaProcessesLocked; with a cutoff of now minus 1800000 and a last activity 2000000 ms ago,
     * it logs 2000s.
     */
    public void killTimeOverEmptyProcess(ProcessRecord app, int numEmpty, long curTime){
        switch (app.mState.getCurProcState()) {
        case ActivityManager.PROCESS_STATE_CACHED_EMPTY:
            if (numEmpty > mConstants.CUR_TRIM_EMPTY_PROCESSES
                    && app.getLastActivityTime() < curTime) {
                StringBuilder command = new StringBuilder();
                command.append("empty for ");
                command.append((curTime + 1800000L
                        - app.getLastActivityTime()) / 1000);
                command.append("s");
                app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                break;
            }
        default:
            break;
        }
        return ;
    }

    /**
     * Returns true for the cached activity states (CACHED_ACTIVITY, CACHED_ACTIVITY_CLIENT)
     * whether or not activities were destroyed. Destruction happens only when one more empty
     * process would exceed outRes; for example, 8 empty with outRes 8 destroys.
     */
    public boolean destroyKeptProcessActivity(ProcessRecord app, int numEmpty, int outRes){

        switch (app.mState.getCurProcState()) {
        case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY:
        case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT:
            if (numEmpty + 1 > outRes) {
                // Flag 1 comes from the normal keep-empty key. Any other value, including 2 from
                // the _knox key, takes the second log line; both release activities the same way.
                if (dha(app).dhaKeepEmptyFlag == 1) {
                    StringBuilder command = new StringBuilder();
                    command.append("PWHL - ");
                    command.append(app.processName);
                    command.append(" in Cached");
                    Slog.i(TAG, command.toString());
                    destroyActivities(app,
                        "Convert from hidden to empty");
                } else {
                    StringBuilder command = new StringBuilder();
                    command.append("PWHL_KNOX - ");
                    command.append(app.processName);
                    command.append(" in Cached");
                    Slog.i(TAG, command.toString());
                    destroyActivities(app,
                        "Convert from hidden to empty knox");
                }
            }
            break;
        default:
            return false;
        }
        return true;
    }

    public void removeKillingProcessUss(int key, String processName) {
        // Keyed by pid. Removing subtracts the recorded bytes and clamps the total at 0, so a
        // removal after a clear cannot drive it negative. The log divides bytes by 1024.
        if (killingProcessesUss.get(key) != null) {
            killingProcessesUssTotal -= killingProcessesUss.get(key);
            if (killingProcessesUssTotal < 0) killingProcessesUssTotal = 0;
            StringBuilder command = new StringBuilder();
            command.append("KPU : remove [");
            command.append(processName);
            command.append("] , Remain = ");
            command.append(killingProcessesUssTotal / 1024);
            command.append(" K");
            Slog.i(TAG, command.toString());
            killingProcessesUss.remove(key);
        }
    }

    public void dumpComponent(String caller, int callerPid, int callerUid,
            String type, String callee, int calleePid, String extra) {
        // With both pids known the names are shortened and aligned through getShortString;
        // otherwise, for example when a pid is -1, the raw names are printed with the caller uid.
        if (callerPid != -1 && calleePid != -1) {
            StringBuilder command = new StringBuilder();
            command.append("caller:");
            command.append(getShortString(caller, callerPid));
            command.append("|");
            command.append(String.format("%-5s", type));
            command.append(":");
            command.append(getShortString(callee, calleePid));
            Slog.d(TAG_HOTNESS, command.toString());
        } else {
            StringBuilder command = new StringBuilder();
            command.append("caller:");
            command.append(caller);
            command.append("(");
            command.append(callerPid);
            command.append("|");
            command.append(callerUid);
            command.append(")|");
            command.append(String.format("%-5s", type));
            command.append(":");
            command.append(callee);
            command.append("(");
            command.append(calleePid);
            command.append(")");
            Slog.d(TAG_HOTNESS, command.toString());
        }
        if (extra != null) {
            StringBuilder command = new StringBuilder();
            command.append("extra :");
            command.append(extra);
            Slog.d(TAG_HOTNESS, command.toString());
        }
    }

    String getShortString(String compo, int pid) {
        // Each listed fragment is removed wherever it appears, not only at the start.
        // "com.android.settings" becomes "settings". The name is right-aligned in 20 columns and
        // "(pid)" in 7; %20s pads but does not cut a longer name.
        if (compo != null) {
            if (compo.contains("com."))
                compo = compo.replace("com.", "");
            if (compo.contains("android."))
                compo = compo.replace("android.", "");
            if (compo.contains("samsung."))
                compo = compo.replace("samsung.", "");
            if (compo.contains("sec."))
                compo = compo.replace("sec.", "");
            if (compo.contains("app."))
                compo = compo.replace("app.", "");
            if (compo.contains("google."))
                compo = compo.replace("google.", "");
            if (compo.contains("org."))
                compo = compo.replace("org.", "");
            if (compo.contains(".service"))
                compo = compo.replace(".service", "");

            StringBuilder command = new StringBuilder();
            command.append(String.format("%20s", compo));
            StringBuilder command2 = new StringBuilder();
            command2.append("(");
            command2.append(pid);
            command2.append(")");
            command.append(String.format("%7s", command2.toString()));
            return command.toString();
        } else {
            StringBuilder command = new StringBuilder();
            command.append(String.format("%20s", "null"));
            StringBuilder command2 = new StringBuilder();
            command2.append("(");
            command2.append(pid);
            command2.append(")");
            command.append(String.format("%7s", command2.toString()));
            return command.toString();
        }
    }

    public void updateDHAParameter(){
        // The file sits under the program.root system property, which defaults to an empty prefix.
        // Each non-blank line is name, then = or :, then value. Known names are applied at once;
        // list, threshold and cached-bound rebuilds are deferred until the whole file has been
        // read.
        final String filePath = System.getProperty("program.root", "") + "/data/log/dha_parameter.dat";
        final String delimiter = "[=:]";
        int needCompoRes = 0;
        int needRemake = 0;
        int needLmkR = 0;
        int min = 0;
        int Max = 0;

        try {
            File file = new File(filePath);
            Slog.i(TAG, "Start updateDHAParameter");
            if ( file.exists()) {
                Slog.i(TAG, "updateDHAParameter exist");
                try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                String line = null;

                while ((line = br.readLine()) != null) {

                    if (!line.isEmpty() && !line.trim().equals("") && !line.trim().equals("\n") )
                    {
                        // split by [=:]
                        String name = line.split(delimiter)[0].trim();
                        // Only the first two pieces are used: "a=b:c" gives name a and value b. A
                        // line without any delimiter throws ArrayIndexOutOfBoundsException, which
                        // ends reading and skips the deferred rebuilds below.
                        String value = line.split(delimiter)[1].trim();
                        StringBuilder command = new StringBuilder();
                        command.append("name = [ ");
                        command.append(name);
                        command.append(" ], value = [ ");
                        command.append(value);
                        command.append(" ]");
                        Slog.i(TAG, command.toString());
                        // A number that fails to parse throws NumberFormatException, which the
                        // catches below do not handle, so it propagates to the caller.
                        if("ro.config.dha_cached_max".equals(name)) {
                            MAX_CACHED_APPS = Integer.parseInt(value);
                            needCompoRes = 1;
                            Max = 1;
                        } else if("ro.config.dha_cached_min".equals(name)) {
                            MIN_CACHED_APPS = Integer.parseInt(value);
                            needCompoRes = 1;
                            min = 1;
                        } else if("ro.config.dha_empty_max".equals(name)) {
                            MAX_EMPTY_APPS = Integer.parseInt(value);
                        } else if("ro.config.dha_empty_min".equals(name)) {
                            MIN_EMPTY_APPS = Integer.parseInt(value);
                        } else if("ro.config.dha_empty_init".equals(name)) {
                            INIT_EMPTY_APPS = Integer.parseInt(value);
                        } else if("mSzDHAStep".equals(name)) {
                            mSzDHAStep = Integer.parseInt(value);
                        } else if("mSzDHAThreshold".equals(name)) {
                            // Parsed as an int, so a value above Integer.MAX_VALUE fails to parse.
                            mSzDHAThreshold = Integer.parseInt(value);
                        } else if("ro.config.dha_th_rate".equals(name)) {
                            mSzDHAThresholdRate = Float.parseFloat(value);
                        } else if("DHA_INCREASE_THRESHOLD".equals(name)) {
                            DHA_INCREASE_THRESHOLD = Integer.parseInt(value);
                        } else if("ro.config.dha_lmk_scale".equals(name)) {
                            mLMKScale = Float.parseFloat(value);
                            needLmkR = 1;
                        } else if("ro.config.dha_lmk_array".equals(name)) {
                            mLMKArray = value;
                            needLmkR = 1;
                            StringBuilder command2 = new StringBuilder();
                            command2.append("dha_lmk_array mLMKArray =");
                            command2.append(mLMKArray);
                            Slog.i(TAG, command2.toString());
                        } else if("ro.config.dha_dirlmkadj_array".equals(name)) {
                            mDirectLMKADJArray = value;
                            needLmkR = 1;
                            StringBuilder command2 = new StringBuilder();
                            command2.append("dha_lmk_array mDirectLMKADJArray =");
                            command2.append(mDirectLMKADJArray);
                            Slog.i(TAG, command2.toString());
                        } else if("ro.config.dha_dirlmkmul_val".equals(name)) {
                            mDirectLMKMultiVal = Float.parseFloat(value);
                            needLmkR = 1;
                            StringBuilder command2 = new StringBuilder();
                            command2.append("dha_lmk_array mDirectLMKMultiVal =");
                            command2.append(mDirectLMKMultiVal);
                            Slog.i(TAG, command2.toString());
                        } else if("ro.config.dha_pwhitelist_enable".equals(name)) {
                            // The keep-empty switches and masks only take effect when
                            // makeLists(false) rebuilds the maps after the loop.
                            mDhaKeepEmptyEnable = Integer.parseInt(value);
                            needRemake = 1;
                        } else if("ro.config.dha_knox_plist_enable".equals(name)) {
                            mDhaKeepEmptyEnableKnox = Integer.parseInt(value);
                            needRemake = 1;
                        } else if("ro.config.dha_pwhl_key".equals(name)) {
                            dha_keepempty_key = Integer.parseInt(value);
                            needRemake = 1;
                        }  else if("ro.config.dha_pwhl_key_knox".equals(name)) {
                            dha_keepempty_key_knox = Integer.parseInt(value);
                            needRemake = 1;
                        }  else if("ro.config.ldha_es_enable".equals(name)) {
                            LDHA_ES_ENABLE = Boolean.parseBoolean(value);
                        }  else if("ro.config.ldha_spc_enable".equals(name)) {
                            LDHA_SPC_ENABLE = Boolean.parseBoolean(value);
                        }  else if("ro.config.ams_exception_enable".equals(name)) {
                            mAMSExceptionEnable = Boolean.parseBoolean(value);
                        }   else if("ro.config.ams_knoxexpt_enable".equals(name)) {
                            mKnoxAMSExceptionEnable = Boolean.parseBoolean(value);
                        } else if("ro.config.fha_enable".equals(name)) {
                            // Recent-cached blocking in isBlockedRecentCached follows this at
                            // once; the threshold is refreshed after the loop.
                            FHA_ENABLE = Boolean.parseBoolean(value);
                            needLmkR = 1;
                        } else if("ro.config.fha_cached_max".equals(name)) {
                            // FHA limits live in mConstants and are handed to
                            // ActivityManagerConstantsExt instead of being kept here.
                            ActivityManagerConstantsExt.updateMaxCachedProcessesNumFHA(mConstants, Integer.parseInt(value));
                        } else if("ro.config.fha_empty_rate".equals(name)) {
                            ActivityManagerConstantsExt.updateEmptyRate(mConstants, Float.parseFloat(value));
                        } else if("ro.config.fall_prevent_enable".equals(name)) {
                            FALL_PREVENT_ENABLE = Boolean.parseBoolean(value);
                        } else if("ro.config.dha_es_lru_en".equals(name)) {
                            ES_LRU_BASE_ENABLE = Boolean.parseBoolean(value);
                        } else if("ro.config.dha_package_enable".equals(name)) {
                            DHA_PACKAGE_ENABLE = Boolean.parseBoolean(value);
                        } else if("ro.config.hotness_LRU_Min".equals(name)) {
                            // This bypasses initForHotness's floor, so a value below
                            // MIN_CACHED_APPS is kept as written.
                            DHA_HOTNESS_LRU_PROTECT_MIN = Integer.parseInt(value);
                        } else if("ro.config.hotness_LFU_CaRate".equals(name)) {
                            DHA_HOTNESS_LFU_MINCachedRate = Float.parseFloat(value);
                        } else if("ro.config.hotness_LFU_EmRate".equals(name)) {
                            DHA_HOTNESS_LFU_MINEmptyRate = Float.parseFloat(value);
                        } else if("ro.config.dha_hotness_enable".equals(name)) {
                            DHA_HOTNESS_ENABLE = Boolean.parseBoolean(value);
                        } else if("ro.cfg.low".equals(name)) {
                            // Each lmkd value is sent under its LmkdParameter ordinal and mirrored
                            // in the static field; booleans are sent as 1 or 0.
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_LOW_ADJ.ordinal(),
                                    Integer.parseInt(value));
                            LMK_LOW_ADJ = Integer.parseInt(value);
                        }else if("ro.cfg.medium".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_MEDIUM_ADJ.ordinal(),
                                    Integer.parseInt(value));
                            LMK_MEDIUM_ADJ = Integer.parseInt(value);
                        }else if("ro.cfg.critical".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_CRITICAL_ADJ.ordinal(),
                                    Integer.parseInt(value));
                            LMK_CRITICAL_ADJ = Integer.parseInt(value);
                        }else if("ro.cfg.debug".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_DEBUG.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_DEBUG = Boolean.parseBoolean(value);
                        }else if("ro.cfg.critical_upgrade".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_CRITICAL_UPGRADE.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_CRITICAL_UPGRADE = Boolean.parseBoolean(value);
                        }else if("ro.cfg.upgrade_pressure".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_UPGRADE_PRESSURE.ordinal(),
                                    Integer.parseInt(value));
                            LMK_UPGRADE_PRESSURE = Integer.parseInt(value);
                        }else if("ro.cfg.downgrade_pressure".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_DOWNGRADE_PRESSURE.ordinal(),
                                    Integer.parseInt(value));
                            LMK_DOWNGRADE_PRESSURE = Integer.parseInt(value);
                        }else if("ro.cfg.kill_heaviest_task".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_KILL_HEAVIEST_TASK.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_KILL_HEAVIEST_TASK = Boolean.parseBoolean(value);
                        }else if("ro.cfg.kill_timeout_ms".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_KILL_TIMEOUT_MS.ordinal(),
                                    Integer.parseInt(value));
                            LMK_KILL_TIMEOUT_MS = Integer.parseInt(value);
                        }else if("ro.cfg.use_minfree_levels".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_USE_MINFREE_LEVELS.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_USE_MINFREE_LEVELS = Boolean.parseBoolean(value);
                        }else if("ro.cfg.enhance_batch_kill".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_ENHANCE_BATCH_KILL.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_ENHANCE_BATCH_KILL = Boolean.parseBoolean(value);
                        }else if("ro.cfg.enable_adaptive_lmk".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_ENABLE_ADAPTIVE_LMK.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_ENABLE_ADAPTIVE_LMK = Boolean.parseBoolean(value);
                        }else if("ro.cfg.enable_swapfree_limit".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_ENABLE_SWAPFREE_LIMIT.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_ENABLE_SWAPFREE_LIMIT = Boolean.parseBoolean(value);
                        }else if("ro.cfg.enable_cmarbinfree_sub".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_ENABLE_CMARBINFREE_SUB.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_ENABLE_CMARBINFREE_SUB = Boolean.parseBoolean(value);
                        }else if("ro.cfg.enable_multi_kill".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_ENABLE_MULTI_KILL.ordinal(),
                                    Boolean.parseBoolean(value) ? 1 : 0);
                            LMK_ENABLE_MULTI_KILL = Boolean.parseBoolean(value);
                        }else if("ro.cfg.custom_sw_limit".equals(name)) {
                            // The raw value is sent in the LMK_DOWNGRADE_PRESSURE slot while the
                            // mirror keeps a fifth of it. For example, 500 sends 500 and stores
                            // 100. The timeout line below does the same with a tenth.
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_DOWNGRADE_PRESSURE.ordinal(),
                                    Integer.parseInt(value));
                            LMK_DOWNGRADE_PRESSURE = Integer.parseInt(value)/ 5;
                        }else if("ro.cfg.custom_tm_limit".equals(name)) {
                            ProcessListExt.setLmkdParameter(mProcessList, LmkdParameter.LMK_KILL_TIMEOUT_MS.ordinal(),
                                    Integer.parseInt(value));
                            LMK_KILL_TIMEOUT_MS = Integer.parseInt(value) / 10;
                        }else if("ro.config.dha_rec_cch_enable".equals(name)) {
                            RECENT_CACHED_ENABLE = Boolean.parseBoolean(value);
                        }else if("ro.config.dha_rec_cch_limit".equals(name)) {
                            LIMITATION_RECENT_CACHED_SLOT = Boolean.parseBoolean(value);
                        }else if("ro.config.dha_rec_cch_max".equals(name)) {
                            MAX_REC_CACHED_APPS = Integer.parseInt(value);
                        }else if("ro.config.dha_hrt_min_enable".equals(name)) {
                            HRT_MinCached_Enable = Boolean.parseBoolean(value);
                        }else if("ro.cfg.dha_2ndprop_thMB".equals(name)) {
                            TOTAL_MEMORY = Integer.parseInt(value);
                        } else if(mTotalMemMb > TOTAL_MEMORY) {
                            if ("ro.cfg.dha_cached_max".equals(name)) {
                                MAX_CACHED_APPS = Integer.parseInt(value);
                                needCompoRes = 1;
                                Max = 1;
                            } else if("ro.cfg.dha_cached_min".equals(name)) {
                                MIN_CACHED_APPS = Integer.parseInt(value);
                                needCompoRes = 1;
                                min = 1;
                            }else if("ro.cfg.dha_empty_max".equals(name)) {
                                MAX_EMPTY_APPS = Integer.parseInt(value);
                            }else if("ro.cfg.dha_empty_init".equals(name)) {
                                INIT_EMPTY_APPS= Integer.parseInt(value);
                            }else if("ro.cfg.dha_empty_min".equals(name)) {
                                MIN_EMPTY_APPS = Integer.parseInt(value);
                            }else if("ro.cfg.dha_lmk_scale".equals(name)) {
                                mLMKScale = Float.parseFloat(value);
                                needLmkR = 1;
                            }
                        }
                        else {
                            Slog.w(TAG, "not matched parameter");
                        }
                    }
                }
                br.close();
                }

                // A rebuild from updated masks also resolves the four aliases, since it is not
                // dynamic.
                if(needRemake == 1) {
                    makeLists(false);
                }
                if(needLmkR == 1) {
                    ProcessListExt.updateLMKThreshold(mProcessList);
                    // The recomputed threshold uses only the ro.config level property, even on
                    // devices that read ro.cfg in initProperty.
                    mSzDHAThreshold = mProcessList.getMemLevel(
                        Integer.parseInt(SystemProperties.get("ro.config.dha_th_level",
                            Integer.toString(906))));
                }

                if(needCompoRes == 1) {
                    if(Max == 1) {
                        // Only the bound that changed is recomputed, so the other reduced pair
                        // keeps its value.
                        setResCached("Max");
                    }
                    if(min == 1) {
                        setResCached("Min");
                    }
                }

                Slog.i(TAG, "complete parameter");
            } else {
                Slog.w(TAG, "file does not exist");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Queue ids for getBgProcCount; any other id returns 0.
     */
    static final int BG_COUNT_CACHED = 1;
    static final int BG_COUNT_EMPTY = 2;
    static final int BG_COUNT_CACHED_HIDDEN = 3;
    static final int BG_COUNT_NON_CACHED = 4;

    private final int [] mOomAdj = new int[] {
        0, 100, 200, 300, 900, 906
    };

    /**
     * Total memory in MB, set in the constructor before initProperty, which branches on it.
     */
    private final long mTotalMemMb;

    ActivityManagerService mAm;
    ProcessList mProcessList;
    Context mContext;
    static boolean DEBUG = false;
    static boolean DEBUG_Component = false;
    /**
     * Shared by all instances. updateHotnessAdj refreshes it after each update, so each call
     * compares against the top app as it was at the previous call.
     */
    static volatile ProcessRecord curTopApp = null;

    /**
     * Per-pass counters, reset at the start of dhaProcessesLocked and read by getBgProcCount until
     * the next pass.
     */
    int numCached = 0;
    int numEmpty = 0;
    int numRecCached = 0;

    int mNumCachedHiddenProcs = 0;
    int mNumNonCachedProcs = 0;

    /**
     * pid to bytes, estimated as last PSS in kB times 1024. The total is added to available memory
     * in updateHiddenAppNum so that kills still in progress do not push the limits down again. A
     * pid is entered at most once.
     */
    HashMap<Integer, Long> killingProcessesUss = new HashMap<Integer, Long>();
    long killingProcessesUssTotal = 0;

    /**
     * Number of hot cached and hot empty processes selected in the last pass. updateHotnessAdj
     * reads hotnessCached > 0 as proof that mHotnessLFU is not empty.
     */
    int hotnessCached=0, hotnessEmpty=0;
    /**
     * Scores above this trigger the global halving in updateHotnessAdj when DHA_HOTNESS_ENABLE is
     * set.
     */
    private final int DHA_HOTNESS_MAX_VALUE = 1000000;
    static boolean isLogPrinted = false;

    private Thread mDecreaseHotnessScoreThread;
    boolean mDynamicLMKFlag = false;

    //ASKS Started - prevent Active and MachineLearning App Launch App kill
    int ActiveLaunchCount = 0;
    /**
     * ActiveLaunchCount and MlLaunchCount are shared between dhaProcessesLocked and the two
     * kill-check methods, and reset only at the start of a pass.
     */
    int MlLaunchCount = 0;
    /**
     * At most two active-launch and one ML-launch processes keep their slots per pass.
     */
    final int ActiveLaunchLimit =2;
    final int MlLaunchLimit = 1;
    ArrayList<ProcessRecord> ActiveLaunchSlot = new ArrayList<ProcessRecord>();
    ArrayList<ProcessRecord> MlLaunchSlot = new ArrayList<ProcessRecord>();
    //ASKS Ended

    public void initMLLaunchCountParam() {
        // Clears the list in place when it exists, so it is rebuilt on every pass.
        if(MlLaunchSlot == null) {
            MlLaunchSlot = new ArrayList<ProcessRecord>();
        } else {
            MlLaunchSlot.clear();
        }
        MlLaunchCount = 0;
    }

    public void initActiveLaunchParam() {
        if (ActiveLaunchSlot == null) {
            ActiveLaunchSlot = new ArrayList<ProcessRecord>();
        } else {
            ActiveLaunchSlot.clear();
        }
        ActiveLaunchCount = 0;
    }

    public DynamicHiddenApp(ActivityManagerService ams,
            ProcessList processList, Context context, ActivityManagerConstants constants) {

        // Every field used by initProperty, including mProcessList for getMemLevel and mContext
        // for alias resolution, is assigned before it is called.
        mAm = ams;
        mProcessList = processList;
        mContext = context;
        mConstants = constants;

        mInfo = new MemInfoReaderExt();

        // Whole megabytes, rounded down; 8,000,000,000 bytes gives 7629.
        mTotalMemMb = android.os.Process.getTotalMemory() / (1024 * 1024);

        initProperty();
   }

    int increment_ES_AppCount(int curCachedCount) {

        // Steps up from the current total, not from the counts. From 20 with a step of 2 it gives
        // 22; from 24 it stays at 24 when MAX_EMPTY_APPS is 24.
        int newCount = mMax_ES_Total;
        newCount += mSzDHAStep;

        if (newCount > MAX_EMPTY_APPS)
            newCount = MAX_EMPTY_APPS;


        // As in incrementEmptyAppCount, pending kill memory is forgotten once limits grow.
        if (FALL_PREVENT_ENABLE) {
            killingProcessesUss.clear();
            killingProcessesUssTotal = 0;
        }

        return newCount;
    }

    int decrement_ES_AppCount(int curEmptyCount, int curCachedCount) {

        // Steps down from the counts actually seen. With 10 empty, 8 cached and a step of 2 the
        // candidate is 16; a total of 20 drops to 16. A candidate not below the total keeps the
        // total, and nothing goes below MIN_EMPTY_APPS + MIN_CACHED_APPS.
        int newCount = curEmptyCount + curCachedCount;
        newCount -= mSzDHAStep;

        if (mMax_ES_Total > newCount) {
            if (newCount < MIN_EMPTY_APPS + MIN_CACHED_APPS)
                newCount = MIN_EMPTY_APPS + MIN_CACHED_APPS;
        } else {
            newCount = mMax_ES_Total;
        }

        return newCount;
    }

    private String getDefaultLauncher(int userId) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        String currentLauncher = null;

        IPackageManager pkgmanager = ActivityThread.getPackageManager();
        try {
            // Resolves the HOME intent for the user. A failed call is printed and leaves null, as
            // does a resolution without activityInfo.
            ResolveInfo selectedAppInfo = pkgmanager.resolveIntent(intent, null,
                    PackageManager.MATCH_DEFAULT_ONLY, userId);

            if (selectedAppInfo == null || null == selectedAppInfo.activityInfo)
                return null;
            currentLauncher = selectedAppInfo.activityInfo.packageName;
            StringBuilder command = new StringBuilder();
            command.append(" getDefaultLauncher currentLauncher -");
            command.append(currentLauncher);
            Slog.d(TAG, command.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLauncher;
    }

    private String getDefaultIMEPackage() {

        String currentIME = null;
        currentIME = Settings.Secure.getString(mAm.mContext.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds "package/class"; only the package part is kept. For example,
        // "a.b/.Ime" gives "a.b". A setting without "/" or with an empty package part is returned
        // unchanged.
        if (currentIME != null && currentIME.contains("/")) {
            String[] defaultIme = currentIME.split("/");
            if (defaultIme[0].length() > 0) {
                currentIME = defaultIme[0];
            }
        }
        return currentIME;
    }

    void setSkipPackage(String packageName, boolean skip) {
        synchronized (mHotnessAdjMap) {
        // Entries created here start with an empty-type score of 1, as new HotnessValue(1) sets
        // it.
        if (mHotnessAdjMap.containsKey(packageName)) {
             (mHotnessAdjMap.get(packageName)).skipPackage = skip;
        } else {
            HotnessValue initialValue = new HotnessValue(1); // empty
            initialValue.skipPackage = skip;
            mHotnessAdjMap.put(packageName, initialValue);
        }
        }
    }

    public void setSkipPackageForLauncher() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = mAm.mContext.getPackageManager();

        List<ResolveInfo> launchList =
            pm.queryIntentActivities(mainIntent,PackageManager.GET_META_DATA);
        if (launchList != null) {
            Iterator<ResolveInfo> it = launchList.iterator();
            while (it.hasNext()) {
                ResolveInfo launcher = it.next();
                if(launcher.activityInfo != null &&
                    launcher.activityInfo.packageName != null) {
                    if (DEBUG) {
                        StringBuilder command = new StringBuilder();
                        command.append("getLauncherPackage : ");
                        command.append(launcher.activityInfo.packageName);
                        Slog.e(TAG_HOTNESS, command.toString());
                    }
                    setSkipPackage(launcher.activityInfo.packageName, true);
                }
            }
        }
    }

    private String getMessagePackageName(Context context) {
        String pkg = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME",
                "com.android.mms");
        // The default name is returned without an install check. Any other configured package must
        // be installed, or the default is used.
        if("com.android.mms".equals(pkg))
            return "com.android.mms";
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(
                    pkg, 0);
        } catch (NameNotFoundException localNameNotFoundException) {
            pkg = "com.android.mms";
        }
        return pkg;
    }

    public String getContactsPackageName(Context context) {
        String pkg = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME",
                "com.android.contacts");
        // With the default configured, a non-empty CSC replacement wins and is returned without an
        // install check.
        if("com.android.contacts".equals(pkg)) {
            String replacePkg = SemCscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs");
            if (!TextUtils.isEmpty(replacePkg))
                return replacePkg;
            return "com.android.contacts";
        }

        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(
                    pkg, 0);
        } catch (NameNotFoundException localNameNotFoundException) {
            pkg = "com.android.contacts";
        }
        return pkg;
    }

    private String getInCallUIPackageName(Context context) {
        String pkg = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_VOICECALL_CONFIG_INCALLUI_PACKAGE_NAME",
                "com.android.incallui");
        // Same fallback rule as the message package: the configured package is used only if it is
        // installed.
        if ("com.android.incallui".equals(pkg))
            return "com.android.incallui";
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(
                    pkg, 0);
        } catch (NameNotFoundException localNameNotFoundException) {
            pkg = "com.android.incallui";
        }
        return pkg;
    }

    protected void runDecreaseHotnessScoreThread() {
        mDecreaseHotnessScoreThread = new Thread("DecreaseHotnessScoreThread") {
            @Override
            public void run() {
                boolean loop = true;
                int type;

                while (loop) {
                    try {
                        // Sleeps first, so the first halving happens a full period after start.
                        // Any exception, including an interrupt, is printed and the loop goes on;
                        // the thread has no exit.
                        Thread.sleep(DECREASE_SCORE_THREAD_TIME_INTERNAL);
                        if (DEBUG)
                            Slog.d(TAG_HOTNESS, "DecreaseHotnessScoreThread");
                        synchronized (mHotnessAdjMap) {
                        for (Map.Entry entry : mHotnessAdjMap.entrySet()) {
                            HotnessValue hotnessValue = (HotnessValue) entry.getValue();
                            for (type = 0; type < 2; type++) {
                                // Halves both the activity and empty scores; for example 9 becomes
                                // 4 and 1 becomes 0. Putting the same key back is not a structural
                                // change, so the entry-set iteration continues.
                                hotnessValue.setHalf(type);
                                mHotnessAdjMap.put(entry.getKey().toString(), hotnessValue);
                                if (DEBUG) {
                                    StringBuilder command = new StringBuilder();
                                    command.append("DecHotness! ");
                                    command.append(entry.getKey().toString());
                                    command.append(", value: ");
                                    command.append(hotnessValue.getHotness(type));
                                    Slog.d(TAG_HOTNESS, command.toString());
                                }
                            }
                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDecreaseHotnessScoreThread.start();
    }

    void setCallerHotnessAdj(ProcessRecord callerApp, ProcessRecord servingApp) {
        if (callerApp != null && callerApp.processName != null) {
            if (servingApp != null && servingApp.processName != null) {
                synchronized (mHotnessAdjMap) {
                    // Only a serving process with a positive activity score passes it to the
                    // caller. updateHotnessAdj later uses it as a floor for the caller's empty
                    // score.
                    if (mHotnessAdjMap.containsKey(servingApp.processName)) {
                        // serving app has an activity hotness value.
                        HotnessValue hotnessValue = mHotnessAdjMap.get(servingApp.processName);
                        if ((hotnessValue.getHotness(HOTNESS_ACTIVITY)) > 0) {
                            dha(callerApp).callerHotnessAdj = hotnessValue.getHotness(HOTNESS_ACTIVITY);
                            if (DEBUG)
                            {
                                StringBuilder command = new StringBuilder();
                                command.append("setCallerHotnessAdj ");
                                command.append(callerApp.processName);
                                command.append(", pid=");
                                command.append(callerApp.getPid());
                                command.append(", hotnessAdj=");
                                command.append(dha(callerApp).callerHotnessAdj);

                                Slog.d(TAG_HOTNESS, command.toString());
                            }
                        }
                        else {
                            if (DEBUG) {
                                StringBuilder command = new StringBuilder();
                                command.append("setCallerHotnessAdj ");
                                command.append(callerApp.processName);
                                command.append(", pid=");
                                command.append(callerApp.getPid());
                                command.append(", hotnessAdj is zero");
                                Slog.d(TAG_HOTNESS, command.toString());
                            }
                        }
                    }
                    else {
                        if (DEBUG) {
                            StringBuilder command = new StringBuilder();
                            command.append("setCallerHotnessAdj ");
                            command.append(servingApp.processName);
                            command.append(", pid=");
                            command.append(servingApp.getPid());
                            command.append(" doesn't have activity hotness!");
                            Slog.d(TAG_HOTNESS, command.toString());
                        }
                    }
                }
            }
            else
            {
                if (DEBUG)
                    Slog.d(TAG_HOTNESS, "setCallerHotnessAdj caller is null");
            }
        }
        else
        {
            if (DEBUG)
                Slog.d(TAG_HOTNESS, "setCallerHotnessAdj callee is null");
        }
    }

    final void updateHotnessAdj(ProcessRecord app, int type) {
        updateHotnessAdj(app, type, null);
    }
    final void updateHotnessAdj(ProcessRecord app, int type, ProcessRecord callee) {
        // Does nothing for the current top process, or for the same name as the previous call of
        // either type, since both types share strPrevAppForActivityHotness.
        if (app == null || app.processName == null)
            return;

        if (curTopApp != null && curTopApp.processName != null
                && app.processName.equals(curTopApp.processName)) // skip the current top app
        {
            if (DEBUG)
                Slog.e(TAG_HOTNESS, "TOP app is same!");
            return;
        }

        if (strPrevAppForActivityHotness.equals(app.processName))
            return;
        strPrevAppForActivityHotness = app.processName;
        // Resetting the other name lets a later decreaseHotnessAdj for the same process count
        // again.
        strPrevAppForEmptyHotness = "unknown";

        HotnessValue hotnessValue;
        synchronized (mHotnessAdjMap) {
            if (mHotnessAdjMap.containsKey(app.processName)) {
                hotnessValue = mHotnessAdjMap.get(app.processName);
                if (hotnessValue.skipPackage) {
                    if (DEBUG)
                        Slog.e(TAG_HOTNESS, "we don't need to update hotness");
                    return;
                }

                // An empty-type update never increments; it only raises the empty score to
                // callerHotnessAdj. For example, caller 7 over empty 3 gives 7, while caller 2
                // leaves 3. An activity-type update adds 1.
                if (type == HOTNESS_EMPTY) {
                    if (dha(app).callerHotnessAdj > hotnessValue.getHotness(HOTNESS_EMPTY))
                        hotnessValue.setHotness(dha(app).callerHotnessAdj, type);
                } else {
                    hotnessValue.increaseHotness(type);
                }

                hotnessValue.setPackageName(app.info.packageName);
                hotnessValue.setUid(app.uid);

                // mHotnessLFU is sorted by descending hotnessAdj, so its last entry is the
                // coldest. A score above that entry's hotnessAdj earns a place while the coldest
                // one is dropped, keeping the list length.
                if (hotnessCached > 0
                        && hotnessValue.getHotness(type) > dha(mHotnessLFU.get(mHotnessLFU.size()-1)).hotnessAdj) {
                    // insert into the LFU list, which is sorted by descending hotness
                    int i;
                    // Walks up from the tail past entries the new score at least equals; for
                    // example, inserting 6 into [9, 5, 3] stops at 9 and inserts at index 1.
                    for (i = mHotnessLFU.size() - 1; i >= 0
                            && hotnessValue.getHotness(type) >= dha(mHotnessLFU.get(i)).hotnessAdj; i--) {}
                    mHotnessLFU.add(i + 1, app);
                    hotnessValue.setIsHotness(true, type);

                    // The evicted tail loses both hot flags in the map, so dhaProcessesLocked no
                    // longer protects it.
                    HotnessValue replaceValue = mHotnessAdjMap.get(mHotnessLFU.get(mHotnessLFU.size() - 1).processName);
                    replaceValue.setIsHotness(false, 0);
                    replaceValue.setIsHotness(false, 1);
                    mHotnessAdjMap.put(mHotnessLFU.get(mHotnessLFU.size() - 1).processName, replaceValue);
                    mHotnessLFU.remove(mHotnessLFU.size()-1);

                    if(DEBUG){
                        Slog.i(TAG_HOTNESS, "hotness LFU changed");
                    }
                }

                mHotnessAdjMap.put(app.processName, hotnessValue);

                if (DEBUG) {
                    StringBuilder command = new StringBuilder();
                    command.append("hotness updated (");
                    command.append(type);
                    command.append(") ");
                    command.append(app.processName);
                    command.append(" to ");
                    command.append(hotnessValue.getHotness(type));
                    Slog.i(TAG_HOTNESS, command.toString());
                }
            } else {
                // A first-seen process starts at 1 for the given type and is not considered for
                // mHotnessLFU until a later update.
                hotnessValue = new HotnessValue(type);
                mHotnessAdjMap.put(app.processName, hotnessValue);

                if (DEBUG) {
                    StringBuilder command = new StringBuilder();
                    command.append("hotness newly updated (");
                    command.append(type);
                    command.append(") ");
                    command.append(app.processName);
                    command.append(" to ");
                    command.append(hotnessValue.getHotness(type));
                    Slog.i(TAG_HOTNESS, command.toString());
                }
            }

            // Once any score passes the maximum, that type is halved for every entry, so relative
            // order is mostly kept while values stay bounded.
            if(DHA_HOTNESS_ENABLE && hotnessValue.getHotness(type) > DHA_HOTNESS_MAX_VALUE) {
                if(DEBUG) {
                    Slog.d(TAG_HOTNESS,
                        "hotness value reached MAX, the hotness value of all app will be tuned half");
                }
                for (Map.Entry entry : mHotnessAdjMap.entrySet()) {
                    HotnessValue hotnessValue2 = (HotnessValue) entry.getValue();
                    hotnessValue2.setHalf(type);
                    mHotnessAdjMap.put(entry.getKey().toString(), hotnessValue2);
                    if (DEBUG) {
                        StringBuilder command = new StringBuilder();
                        command.append("HotnessMAX! ");
                        command.append(entry.getKey().toString());
                        command.append(", value: ");
                        command.append(hotnessValue2.getHotness(type));
                        Slog.d(TAG_HOTNESS, command.toString());
                    }
                 }
            }

        }

        if (DEBUG) {
            StringBuilder command = new StringBuilder();
            command.append("updateHotnessAdj (");
            command.append(type);
            command.append(") ");
            command.append(app.processName);
            command.append(", pid=");
            command.append(app.getPid());
            command.append(", hotness=");
            command.append(hotnessValue.getHotness(type));
            Slog.v(TAG_HOTNESS, command.toString());
        }

        // Taken last, so the next call skips the process that is on top now.
        curTopApp = mAm.getTopApp();
        return;
    }

    final void decreaseHotnessAdj(ProcessRecord app, int type) {
        if (app == null || app.processName == null)
            return;

        // A repeat for the same name is ignored, and scores never go below 0. Names without an
        // entry are left alone rather than created.
        if (strPrevAppForEmptyHotness.equals(app.processName))
            return;
        strPrevAppForEmptyHotness = app.processName;
        strPrevAppForActivityHotness = "unknown";

        if (DEBUG) {
            StringBuilder command = new StringBuilder();
            command.append("decreaseHotnessAdj ");
            command.append(app.processName);
            Slog.d(TAG_HOTNESS, command.toString());
        }
        HotnessValue hotnessValue;
        synchronized (mHotnessAdjMap) {
            if (mHotnessAdjMap.containsKey(app.processName)) {
                hotnessValue = mHotnessAdjMap.get(app.processName);

                if (DEBUG)
                {
                    StringBuilder command = new StringBuilder();
                    command.append("decreaseHotnessAdj ");
                    command.append(app.processName);
                    command.append(", hotness=");
                    command.append(hotnessValue.getHotness(type));
                    Slog.d(TAG_HOTNESS, command.toString());
                }

                if(hotnessValue.getHotness(type) > 0) {
                    hotnessValue.decreaseHotness(type);
                    mHotnessAdjMap.put(app.processName, hotnessValue);
                }

                if (DEBUG)
                {
                    StringBuilder command = new StringBuilder();
                    command.append("decreaseHotnessAdj ");
                    command.append(app.processName);
                    command.append(", pid=");
                    command.append(app.getPid());
                    command.append(", hotness=");
                    command.append(hotnessValue.getHotness(type));
                    Slog.d(TAG_HOTNESS, command.toString());
                }
            }
        }
    }

    public void setResCached(String resChangeMode){
        // Only "Max" or "Min" change anything; any other mode string is ignored. With
        // MAX_CACHED_APPS 16 the reduced maximum is 12.
        if (resChangeMode.equals("Max")){
            highRes_MaxCached = MAX_CACHED_APPS - 4;
            normalRes_MaxCached = MAX_CACHED_APPS;
            StringBuilder command = new StringBuilder();
            command.append("highRes_MaxCached : ");
            command.append(highRes_MaxCached);
            command.append(" normalRes_MaxCached : ");
            command.append(normalRes_MaxCached);
            Slog.i("DHA_PROPERTY", command.toString());
        } else if (resChangeMode.equals("Min")){
            highRes_MinCached = MIN_CACHED_APPS - 2;
            normalRes_MinCached = MIN_CACHED_APPS;
            StringBuilder command = new StringBuilder();
            command.append("highRes_MinCached : ");
            command.append(highRes_MinCached);
            command.append(" normalRes_MinCached : ");
            command.append(normalRes_MinCached);
            Slog.i("DHA_PROPERTY", command.toString());
        }
    }

    public void setResCached(){
        // Recomputes both pairs; with MAX 16 and MIN 4 that gives 12 and 16, then 2 and 4.
        highRes_MaxCached = MAX_CACHED_APPS - 4;
        normalRes_MaxCached = MAX_CACHED_APPS;
        highRes_MinCached = MIN_CACHED_APPS - 2;
        normalRes_MinCached = MIN_CACHED_APPS;
        StringBuilder command = new StringBuilder();
        command.append("highRes_MaxCached : ");
        command.append(highRes_MaxCached);
        command.append(" normalRes_MaxCached : ");
        command.append(normalRes_MaxCached);
        Slog.i("DHA_PROPERTY", command.toString());
        command = new StringBuilder();
        command.append("highRes_MinCached : ");
        command.append(highRes_MinCached);
        command.append(" normalRes_MinCached : ");
        command.append(normalRes_MinCached);
        Slog.i("DHA_PROPERTY", command.toString());
    }

    /**
     * Two slots per field, indexed by HOTNESS_ACTIVITY (0) and HOTNESS_EMPTY (1). isHotness marks
     * a process chosen for protection in the last pass.
     */
    private static class HotnessValue {
        private String packageName;
        private int uid;
        private int[] nHotness;
        private boolean[] isHotness;
        boolean skipPackage; // excluded from hotness updates

        HotnessValue(int type) {
            nHotness = new int[]{0,0};
            isHotness = new boolean[]{false,false};
            packageName=null;
            uid = 0;
            skipPackage = false;
            // Only the given type starts at 1; the other slot starts at 0.
            nHotness[type] = 1;
        }

        int getHotness(int type) { return nHotness[type]; }
        void setHotness(int hotness, int type) { nHotness[type] = hotness; }
        void increaseHotness(int type) { nHotness[type] += 1; }
        void decreaseHotness(int type) { nHotness[type] -= 1; }

        void setPackageName(String packageName) { this.packageName = packageName; }
        String getPackageName() { return packageName; }

        /**
         * Integer division: 5 becomes 2, 1 becomes 0.
         */
        void setHalf(int type){ nHotness[type] = nHotness[type] / 2; }

        void setIsHotness(boolean isHot, int type){isHotness[type] = isHot;}
        boolean getIsHotness(int type){return isHotness[type];}

        void setUid(int uid) {this.uid = uid;}
        int getUid() {return uid;}
    }

    public int updateHiddenAppNum(int curCachedCount, int curEmptyCount) {

        // With no reader, or with a free size of 0 or less, the current limit comes back
        // unchanged: mMaxEmpty, or mMax_ES_Total in combined mode.
        int errCount = mMaxEmpty;

        if (mInfo != null) {
            mInfo.readLightMemInfo();

            long freeSize = mInfo.getFreeSize();
            long cachedSize = mInfo.getCachedSizeLegacy();
            long fragedSize = 0;
            long rbinTotalSize = mInfo.getRbinTotalSize();
            long rbinAllocedSize = mInfo.getRbinAllocedSize();
            // Free plus cached memory, minus the unallocated part of the rbin pool, since that
            // part is counted as free but is not available.
            long availedMem = freeSize + cachedSize - (rbinTotalSize - rbinAllocedSize);


            errCount = mMaxEmpty;

            if (LDHA_ES_ENABLE)
                errCount = mMax_ES_Total;

            if (DEBUG) {

                int maxHiddenAppNum;

                if (LDHA_ES_ENABLE)
                    maxHiddenAppNum = mMax_ES_Total;
                else
                    maxHiddenAppNum = mMaxEmpty + mMaxCached;

                StringBuilder command = new StringBuilder();
                command.append("AvailableMem = ");
                command.append(availedMem / 1024);
                command.append("kB (Free: ");
                command.append(freeSize / 1024);
                command.append("kB, Cached: ");
                command.append(cachedSize / 1024);
                command.append("kB) Threshold = ");
                command.append(mSzDHAThreshold / 1024);
                command.append("kB [MaxHidden: ");
                command.append(maxHiddenAppNum);
                command.append(", Current Hidden");
                command.append(curCachedCount);
                command.append(", Current Empty");
                command.append(curEmptyCount);
                command.append("], Frag.Mem = ");
                command.append(fragedSize);
                command.append("KB, KPU Total = ");
                command.append(killingProcessesUssTotal / 1024);
                command.append("kB, RbinTotal = ");
                command.append(rbinTotalSize / 1024);
                command.append("kB, RbinAlloc = ");
                command.append(rbinAllocedSize / 1024);
                command.append("kB, RecCached = ");
                command.append(numRecCached);
                Slog.i(TAG, command.toString());
            }

            if (freeSize > 0) {

                int curHiddenCount = 0;
                int maxHiddenCount = 0;
                // Worked case: a base of 100 MB at rate 2.0 gives a 200 MB line. With
                // DHA_INCREASE_THRESHOLD at 2 MB, 150 MB available (plus pending kills) shrinks
                // the limits. 210 MB raises them only if the counts are at their limits. 201 MB
                // changes nothing.
                float threshold = mSzDHAThreshold*mSzDHAThresholdRate;

                if (LDHA_ES_ENABLE) {
                    // In combined mode both kinds count toward mMax_ES_Total; otherwise only
                    // empties are compared with mMaxEmpty.
                    curHiddenCount = curCachedCount + curEmptyCount;
                    maxHiddenCount = mMax_ES_Total;
                } else {
                    curHiddenCount = curEmptyCount;
                    maxHiddenCount = mMaxEmpty;
                }

                if ((availedMem + killingProcessesUssTotal) < threshold) {

                    // Pending kill memory is added before the comparison, so processes already
                    // asked to die are treated as freed and the limit does not shrink twice for
                    // the same shortfall.
                    if (LDHA_ES_ENABLE)
                        errCount = decrement_ES_AppCount(curEmptyCount, curCachedCount);
                    else
                        errCount = decrementEmptyAppCount(curEmptyCount,curCachedCount);

                    if(DEBUG) {
                        StringBuilder command = new StringBuilder();
                        command.append("Decrease Slot Value : cached - ");
                        command.append(curCachedCount);
                        command.append("(");
                        command.append((mMaxCached >= curCachedCount)?0:(mMaxCached-curCachedCount));
                        command.append("), empty - ");
                        command.append(curEmptyCount);
                        command.append("(");
                        command.append((errCount- curEmptyCount));
                        command.append(")");
                        Slog.i(TAG, command.toString());
                    }

                } else if (availedMem > (threshold + DHA_INCREASE_THRESHOLD) && (curHiddenCount >= maxHiddenCount || curCachedCount >= mMaxCached)){

                    // Growth is only asked for when a limit is actually full. Raising a limit that
                    // is not being reached would change nothing in the next pass.
                    if (LDHA_ES_ENABLE)
                        errCount = increment_ES_AppCount(curCachedCount);
                    else
                        errCount = incrementEmptyAppCount();

                    if(DEBUG) {
                        StringBuilder command = new StringBuilder();
                        command.append("Increase Slot Max : cached - ");
                        command.append(mMaxCached);
                        command.append(", empty - ");
                        command.append(errCount);
                        Slog.i(TAG, command.toString());
                    }
                }
            }
        }
        return errCount;
    }

    void dumpDHALocked(FileDescriptor fd, PrintWriter pw) {
        pw.println("ACTIVITY MANAGER DHA Hotness (dumpsys activity dhahot)");
        pw.println(" hotnessAdj value (mHotnessAdjMap) --");
        // The map is read without its lock, while the halving thread may change scores.
        for (Map.Entry entry : mHotnessAdjMap.entrySet()) {
            HotnessValue hotnessValue = (HotnessValue) entry.getValue();
            StringBuilder command = new StringBuilder();
            command.append(String.format("\tHotnessAdj: activity %8d , empty %8d , skip %s,", hotnessValue.getHotness(0), hotnessValue.getHotness(1), hotnessValue.skipPackage));
            command.append(" proc name: ");
            command.append(entry.getKey().toString());
            pw.println(command.toString());
        }
    }

    public void dhaProcessesLocked(
            ArrayList<ProcessRecord> lruList,
            ProcessRecord topApp
            ){

        // Walks the list from its end to its front. Processes at the end are counted first, so the
        // ones nearer the front are those that cross a limit and get killed. The new limit is
        // computed once the walk ends.
        int i;

        ArrayList<ProcessRecord> hotCachedAppList = new ArrayList<ProcessRecord>();
        ArrayList<ProcessRecord> hotEmptyAppList = new ArrayList<ProcessRecord>();
        ArrayList<ProcessRecord> lruCachedList = new ArrayList<ProcessRecord>();
        ArrayList<ProcessRecord> curEmptyList = new ArrayList<ProcessRecord>();
        final int lruSize = lruList.size();
        // empty processes idle since before this time may be trimmed
        final long oldTime = SystemClock.uptimeMillis() - 1800000L;

        // Counters start from zero each pass, so getBgProcCount reflects only this walk.
        numCached = 0;
        numEmpty = 0;
        numRecCached = 0;
        mNumNonCachedProcs = 0;
        mNumCachedHiddenProcs = 0;
        hotnessCached=0;
        hotnessEmpty=0;

        //Init Active Launch Max Cnt
        initActiveLaunchParam();
        //Init MachineLearning Max Cnt
        initMLLaunchCountParam();

        // Clamps the combined total before the walk, in case the bounds changed since the last
        // pass.
        if (LDHA_ES_ENABLE)
            setProcessLimit();

        for (i=lruSize-1; i>=0; i--) {
            ProcessRecord app = lruList.get(i);
            // Dead or dying processes are neither counted nor limited.
            if (app.isKilledByAm() || app.getThread() == null)
                continue;

            // Knox Keep Empty Handling - Flag Approach
            int isDhaKeepEmptyFlag = 0;

            // AMS Exception processes are left alone
            if (mAMSExceptionEnable) {
                if (!SemPersonaManager.isKnoxId(app.userId)) {
                    // Listed exceptions with flags up to 2 are skipped entirely and do not use up
                    // any slot. For other users, flags of 2 or more are skipped and flag 0 makes
                    // them keep-empty.
                    if (dha(app).isAMSException && dha(app).AMSExceptionFlag <= 2) {
                        continue;
                    }
                } else if (mKnoxAMSExceptionEnable && dha(app).isAMSException) {
                    if (dha(app).AMSExceptionFlag >= 2) {
                        continue;
                    }
                    if (dha(app).AMSExceptionFlag == 0) {
                        isDhaKeepEmptyFlag = 1;
                    }
                }
            }

            // As in checkKeptProcess, either switch honours both keys' entries.
            if ((mDhaKeepEmptyEnable == 1 || mDhaKeepEmptyEnableKnox == 1)
                    && dha(app).dhaKeepEmptyFlag > 0) {
                isDhaKeepEmptyFlag = 1;
            }

            // The states 15 to 18 named in these comments are Android 9's numbers of CACHED_ACTIVITY,
            // CACHED_ACTIVITY_CLIENT, CACHED_RECENT and CACHED_EMPTY (16 to 19 on Android 15; the
            // cases use the names). State 15, and state 16 not diverted below, fall out of the
            // switch to the cached-activity handling after it.
            switch (app.mState.getCurProcState()) {
            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY:
                break;

            case ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT:
                // With DHA_PACKAGE_ENABLE, or for a sandboxed process, a client-cached process
                // only counts as cached-hidden and is never limited.
                if (DHA_PACKAGE_ENABLE) {
                    mNumCachedHiddenProcs++;
                    continue;
                }
                if (app.processName.contains("sandboxed_process0")) {
                    mNumCachedHiddenProcs++;
                    continue;
                }
                break;

            case ActivityManager.PROCESS_STATE_CACHED_RECENT:
                 // Recent-cached processes count as non-cached and never reach the empty limits.
                 // With the slot limit on, keep-empty ones are uncounted and the others beyond
                 // MAX_REC_CACHED_APPS are killed; with a maximum of 4, the fifth is killed. With
                 // RECENT_CACHED_ENABLE off they fall into the empty handling below.
                 if (RECENT_CACHED_ENABLE) {
                    mNumNonCachedProcs++;
                    numRecCached++;
                    if (LIMITATION_RECENT_CACHED_SLOT) {
                        if (isDhaKeepEmptyFlag != 0) {
                            mNumNonCachedProcs--;
                            numRecCached--;
                            continue;
                        }
                        if (numRecCached > MAX_REC_CACHED_APPS) {
                            if (FALL_PREVENT_ENABLE) {
                                if (killingProcessesUss.get(app.getPid()) == null) {
                                    // Recorded in bytes, from the last PSS in kB.
                                    long key = app.mProfile.getLastPss() * 1024;
                                    killingProcessesUss.put(app.getPid(), key);
                                    killingProcessesUssTotal += key;
                                    StringBuilder command = new StringBuilder();
                                    command.append("KPU : put [");
                                    command.append(app.processName);
                                    command.append("] : ");
                                    command.append(key / 1024);
                                    command.append(" K");
                                    Slog.i(TAG, command.toString());
                                }
                            }
                            StringBuilder command = new StringBuilder();
                            command.append("DHA");
                            command.append(":REC_cached #");
                            command.append(numRecCached);
                            app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                            mNumNonCachedProcs--;
                            numRecCached--;
                        }
                    }
                    continue;
                 }
                 // fall through to the empty handling

            case ActivityManager.PROCESS_STATE_CACHED_EMPTY:
                {
                    // numEmpty has not yet counted this process. Idle trimming applies only past
                    // CUR_TRIM_EMPTY_PROCESSES empties and before the oldTime cutoff, and the
                    // trimmed process is not counted at all.
                    if(numEmpty > mConstants.CUR_TRIM_EMPTY_PROCESSES
                            && app.getLastActivityTime() < oldTime) {
                        StringBuilder command = new StringBuilder();
                        command.append("empty for ");
                        command.append((oldTime + 1800000L
                                - app.getLastActivityTime()) / 1000);
                        command.append("s");
                        app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                        continue;
                    }

                    // An active-launch process holds one of two slots for up to 3 s after launch
                    // and is not counted as empty. Past 3 s, or with both slots taken, it is
                    // killed.
                    if (dha(app).isActiveLaunch) {
                        long currentTime = SystemClock.elapsedRealtime();
                        long delta_activeLaunch = currentTime- dha(app).activeLaunchTime;
                        if(dha(app).activeLaunchTime != -1 && delta_activeLaunch > 3000){
                            app.killLocked("AL_Kill : over 3 sec", ApplicationExitInfo.REASON_OTHER, true);
                            if(DEBUG){
                                StringBuilder command = new StringBuilder();
                                command.append("AL_Kill : over 3 sec: ");
                                command.append(delta_activeLaunch);
                                Slog.i(TAG, command.toString());
                            }
                            continue;
                        } else if (ActiveLaunchCount < ActiveLaunchLimit) {
                            ActiveLaunchSlot.add(0, app);
                            ActiveLaunchCount++;
                            if(DEBUG){
                                StringBuilder command = new StringBuilder();
                                command.append("Active App Launch process < 2: ");
                                command.append(app.processName);
                                command.append(", ");
                                command.append(dha(app).isActiveLaunch);
                                command.append(", ");
                                command.append(ActiveLaunchCount);
                                command.append(", ");
                                command.append(delta_activeLaunch);
                                Slog.i(TAG, command.toString());
                            }
                            continue;
                        } else {
                            app.killLocked("AL_Kill : over 3 slots", ApplicationExitInfo.REASON_OTHER, true);
                            continue;
                        }
                    }

                    // Holding the single ML slot exempts the process from the empty count. A
                    // second ML process is killed.
                    if (dha(app).isMlLaunch) {
                        if (MlLaunchCount < MlLaunchLimit) {
                            MlLaunchSlot.add(0, app);
                            MlLaunchCount++;
                            if(DEBUG){
                                StringBuilder command = new StringBuilder();
                                command.append("Machine Learning App Launch process < 2: ");
                                command.append(app.processName);
                                command.append(", ");
                                command.append(dha(app).isMlLaunch);
                                command.append(", ");
                                command.append(MlLaunchCount);
                                Slog.i(TAG, command.toString());
                            }
                        } else {
                            app.killLocked("ML_Kill : over 2 slots, kill", ApplicationExitInfo.REASON_OTHER, true);
                        }
                        continue;
                    }

                    // 1. make a check flag ahead
                    boolean isDHAKill = false;

                    // Counted before the check, so with mMaxEmpty 24 the 25th empty is the first
                    // killed.
                    numEmpty++;
                    if (LDHA_ES_ENABLE) {
                        // Once cached plus empty exceeds the combined total, empties are capped at
                        // MIN_EMPTY_APPS; below the total they may reach MAX_EMPTY_APPS. With a
                        // total of 20, 15 cached and 6 empty, 21 > 20 but 6 ≤ 8, so nothing is
                        // killed.
                        isDHAKill = ((numCached + numEmpty) > mMax_ES_Total)
                            ?(numEmpty > MIN_EMPTY_APPS):(numEmpty > MAX_EMPTY_APPS);

                        if(DEBUG) {
                            StringBuilder command = new StringBuilder();
                            command.append("CE numC[ ");
                            command.append(numCached);
                            command.append(" ] numE [ ");
                            command.append(numEmpty);
                            command.append(" ], Total: ");
                            command.append(mMax_ES_Total);
                            command.append(" isDHAKill ");
                            command.append(isDHAKill);
                            command.append(" adj ");
                            command.append(app.mState.getCurAdj());
                            command.append(" pname: ");
                            command.append(app.processName);
                            Slog.i(TAG, command.toString());
                        }

                    } else {
                        isDHAKill = (numEmpty > mMaxEmpty);
                    }

                    // 2. add state into empty list to sort empty apps by hotness
                    String reason = isDHAKill ? "DHA" : null;
                    boolean isHotness = false;
                    // A hot empty process spends its flag here: it goes on the hot list and is
                    // cleared until the end of the pass marks it again. If it would be killed and
                    // an earlier non-hot empty is on curEmptyList, that one is killed instead and
                    // this process keeps its count.
                    if (PREVENT_HOTNESS) {
                        if (mHotnessAdjMap.get(app.processName) != null) {
                            isHotness = mHotnessAdjMap.get(app.processName).getIsHotness(1);
                        }
                        if (isHotness) {
                            hotEmptyAppList.add(0, app); // reverse order
                            mHotnessAdjMap.get(app.processName).setIsHotness(false,1);
                            if (reason != null && !curEmptyList.isEmpty() && curEmptyList.get(0) != null) {
                                // kill the least recent non-hot empty process instead
                                ProcessRecord victim = curEmptyList.get(0);
                                StringBuilder command = new StringBuilder();
                                command.append(reason);
                                command.append("_H:empty #");
                                command.append(numEmpty);
                                victim.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                                curEmptyList.remove(0);
                                numEmpty--;
                                if (DEBUG) {
                                    StringBuilder command2 = new StringBuilder();
                                    command2.append("EM hotness protected ");
                                    command2.append(app.processName);
                                    command2.append(", ");
                                    command2.append(dha(app).hotnessAdj);
                                    command2.append(", ");
                                    command2.append(numEmpty);
                                    command2.append("/");
                                    command2.append(mMaxEmpty);
                                    Slog.i(TAG_HOTNESS, command2.toString());
                                }
                                continue;   //to next process kill check
                            }
                        } else {
                            // Non-hot empties are queued at the front, so index 0 is the latest
                            // one visited, which is the one nearest the front of the LRU list so
                            // far.
                            curEmptyList.add(0, app); // reverse order
                        }
                    }

                    // 3. check dhakeepempty, then preload
                    if(isDhaKeepEmptyFlag != 0) {
                        // Keep-empty processes give up their empty score and are uncounted. A hot
                        // process that had no victim and reaches here is kept this way too.
                        if(mHotnessAdjMap.containsKey(app.processName))
                            mHotnessAdjMap.get(app.processName).setHotness(0, 1);
                        numEmpty--;
                        continue;
                    } else if (dha(app).isPreload) {
                        StringBuilder command = new StringBuilder();
                        command.append("Preload - ");
                        command.append(app.processName);
                        command.append(" skipped");
                        Slog.i(TAG,command.toString());
                        numEmpty--;
                        continue;
                    }

                    // The process stays counted until its kill is logged with its rank; then it is
                    // uncounted.
                    if (reason != null) {
                        if (FALL_PREVENT_ENABLE) {
                            if (killingProcessesUss.get(app.getPid()) == null) {
                                long key = app.mProfile.getLastPss() * 1024;
                                killingProcessesUss.put(app.getPid(), key);
                                killingProcessesUssTotal += key;
                                StringBuilder command = new StringBuilder();
                                command.append("KPU : put [");
                                command.append(app.processName);
                                command.append("] : ");
                                command.append(key / 1024);
                                command.append(" K");
                                Slog.i(TAG, command.toString());
                            }
                        }
                        StringBuilder command = new StringBuilder();
                        command.append(reason);
                        command.append(":empty #");
                        command.append(numEmpty);
                        app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                        numEmpty--;
                        continue;
                    }

                    // Surviving non-hot empties join the hot candidate list too, so the
                    // end-of-pass ranking sees every survivor, not only those already hot.
                    if (PREVENT_HOTNESS && !isHotness) {
                        hotEmptyAppList.add(0, app); // reverse order
                    }
                    continue;
                }

            default: {
                    // Non-cached states are counted as non-cached. With LDHA_SPC_ENABLE, those
                    // with an adj of 900 or more are then limited like cached or empty processes;
                    // each path that drops or kills one takes it back out of mNumNonCachedProcs.
                    mNumNonCachedProcs++;

                    if (LDHA_SPC_ENABLE && app.mState.getCurAdj() >= 900) {
                        // PWHL for DHA
                        if (isDhaKeepEmptyFlag != 0) {
                            // Keep-empty processes here are uncounted; their empty score is reset
                            // only when they hold no activities.
                            if (!app.hasActivities()
                                    && mHotnessAdjMap.containsKey(app.processName)) {
                                mHotnessAdjMap.get(app.processName).setHotness(0, 1);
                            }
                            mNumNonCachedProcs--;
                            continue;
                        }

                        if (dha(app).isPreload) {
                            StringBuilder command = new StringBuilder();
                            command.append("Preload - ");
                            command.append(app.processName);
                            command.append(" skipped");
                            Slog.i(TAG,command.toString());
                            mNumNonCachedProcs--;
                            continue;
                        }

                        // With activities the process is limited as cached, using the same rules
                        // as the cached-activity tail below and counting against numCached.
                        if (app.hasActivities()) {
                            numCached++;
                            String reason = null;
                            boolean isDHAKill = false;

                            if(LDHA_ES_ENABLE) {
                                if ((numCached + numEmpty) > mMax_ES_Total) {
                                    isDHAKill = (numCached > MIN_CACHED_APPS);
                                } else {
                                    isDHAKill = (numCached > MAX_CACHED_APPS);
                                    // Unless ES_LRU_BASE_ENABLE is set, cached processes also
                                    // leave room for MIN_EMPTY_APPS empties. With a total of 20
                                    // and a minimum of 8, the 13th cached process is killed.
                                    if (!ES_LRU_BASE_ENABLE && !isDHAKill)
                                        isDHAKill = (numCached > (mMax_ES_Total - MIN_EMPTY_APPS));
                                }

                                if(DEBUG) {
                                    StringBuilder command = new StringBuilder();
                                    command.append("CAS numC[ ");
                                    command.append(numCached);
                                    command.append(" ] numE [ ");
                                    command.append(numEmpty);
                                    command.append(" ], Total: ");
                                    command.append(mMax_ES_Total);
                                    command.append(" isDHAKill ");
                                    command.append(isDHAKill);
                                    command.append(" adj ");
                                    command.append(app.mState.getCurAdj());
                                    command.append(" pname: ");
                                    command.append(app.processName);
                                    Slog.i(TAG, command.toString());
                                }

                            } else {
                                isDHAKill =  (numCached > mMaxCached);
                            }

                            if (isDHAKill) reason = "DHA";
                            boolean isHotness = false;
                            if (PREVENT_HOTNESS) {
                                if (mHotnessAdjMap.get(app.processName) != null) {
                                    isHotness = mHotnessAdjMap.get(app.processName).getIsHotness(0);
                                }
                                if (isHotness) {
                                    hotCachedAppList.add(0, app);
                                    mHotnessAdjMap.get(app.processName).setIsHotness(false,0);
                                    // The victim is the latest non-hot cached process queued so
                                    // far; it leaves both the cached and the non-cached counts.
                                    if (reason != null && !lruCachedList.isEmpty() && lruCachedList.get(0) != null) {
                                        ProcessRecord victim = lruCachedList.get(0);
                                        StringBuilder command = new StringBuilder();
                                        command.append(reason);
                                        command.append("_H:cached #");
                                        command.append(numCached);
                                        victim.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                                        lruCachedList.remove(0);
                                        mNumNonCachedProcs--;
                                        numCached--;
                                        if (DEBUG) {
                                            StringBuilder command2 = new StringBuilder();
                                            command2.append("CA hotness protected ");
                                            command2.append(app.processName);
                                            command2.append(", ");
                                            command2.append(dha(app).hotnessAdj);
                                            command2.append(", ");
                                            command2.append(numCached);
                                            command2.append("/");
                                            command2.append(mMaxCached);
                                            Slog.i(TAG_HOTNESS, command2.toString());
                                        }
                                        continue;
                                    }
                                }
                                else {
                                    lruCachedList.add(0, app); // reverse order
                                }
                            }

                            // Removed from the non-cached count before the kill; numCached drops
                            // after it.
                            if (reason != null) {
                                mNumNonCachedProcs--;
                                if (FALL_PREVENT_ENABLE) {
                                    if (killingProcessesUss.get(app.getPid()) == null) {
                                        long key = app.mProfile.getLastPss() * 1024;
                                        killingProcessesUss.put(app.getPid(), key);
                                        killingProcessesUssTotal += key;
                                        StringBuilder command = new StringBuilder();
                                        command.append("KPU : put [");
                                        command.append(app.processName);
                                        command.append("] : ");
                                        command.append(key / 1024);
                                        command.append(" K");
                                        Slog.i(TAG, command.toString());
                                    }
                                }
                                StringBuilder command = new StringBuilder();
                                command.append(reason);
                                command.append(":SPC_cached #");
                                command.append(numCached);
                                app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                                numCached--;
                                continue;
                            }
                            if (PREVENT_HOTNESS && !isHotness) {
                                hotCachedAppList.add(0, app); // reverse order
                            }
                            continue;
                        }

                        // Without activities, a process in an active-launch slot or the ML slot is
                        // exempt from the empty count under the same time and slot rules as the
                        // empty branch.
                        if (dha(app).isActiveLaunch) {
                            long currentTime = SystemClock.elapsedRealtime();
                            long delta_activeLaunch = currentTime- dha(app).activeLaunchTime;
                            if(dha(app).activeLaunchTime != -1 && delta_activeLaunch > 3000){
                                app.killLocked("AL_Kill : over 3 sec", ApplicationExitInfo.REASON_OTHER, true);
                                if(DEBUG){
                                    StringBuilder command = new StringBuilder();
                                    command.append("AL_Kill : over 3 sec: ");
                                    command.append(delta_activeLaunch);
                                    Slog.i(TAG, command.toString());
                                }
                                continue;
                            } else if (ActiveLaunchCount < ActiveLaunchLimit) {
                                ActiveLaunchSlot.add(0, app);
                                ActiveLaunchCount++;
                                if(DEBUG){
                                    StringBuilder command = new StringBuilder();
                                    command.append("Active App Launch process < 2 : ");
                                    command.append(app.processName);
                                    command.append(", ");
                                    command.append(dha(app).isActiveLaunch);
                                    command.append(", ");
                                    command.append(ActiveLaunchCount);
                                    command.append(", ");
                                    command.append(dha(app).activeLaunchTime);
                                    Slog.i(TAG, command.toString());
                                }
                                continue;
                            } else {
                                app.killLocked("AL_Kill : over 3 slots", ApplicationExitInfo.REASON_OTHER, true);
                                continue;
                            }
                        }

                        if (dha(app).isMlLaunch) {
                            if (MlLaunchCount < MlLaunchLimit) {
                                MlLaunchSlot.add(0, app);
                                MlLaunchCount++;
                                if(DEBUG){
                                    StringBuilder command = new StringBuilder();
                                    command.append("MachineLearning App Launch process < 2 : ");
                                    command.append(app.processName);
                                    command.append(", ");
                                    command.append(dha(app).isMlLaunch);
                                    command.append(", ");
                                    command.append(MlLaunchCount);
                                    Slog.i(TAG, command.toString());
                                }
                                continue;
                            }
                            app.killLocked("ML_Kill : over 2 slots", ApplicationExitInfo.REASON_OTHER, true);
                            continue;
                        }

                        // The remaining high-adj processes are counted and limited as empty, and
                        // logged with the SPC tag.
                        numEmpty++;
                        boolean isDHAKill = false;
                        if (LDHA_ES_ENABLE) {
                            isDHAKill = ((numCached + numEmpty) > mMax_ES_Total)
                                ?(numEmpty > MIN_EMPTY_APPS):(numEmpty > MAX_EMPTY_APPS);

                            if(DEBUG) {
                                StringBuilder command = new StringBuilder();
                                command.append("CES numC[ ");
                                command.append(numCached);
                                command.append(" ] numE [ ");
                                command.append(numEmpty);
                                command.append(" ], Total: ");
                                command.append(mMax_ES_Total);
                                command.append(" isDHAKill ");
                                command.append(isDHAKill);
                                command.append(" adj ");
                                command.append(app.mState.getCurAdj());
                                command.append(" pname: ");
                                command.append(app.processName);
                                Slog.i(TAG, command.toString());
                            }
                        } else {
                            isDHAKill = (numEmpty > mMaxEmpty);
                        }

                        String reason = isDHAKill ? "DHA" : null;
                        boolean isHotness = false;
                        if (PREVENT_HOTNESS) {
                            if (mHotnessAdjMap.get(app.processName) != null) {
                                isHotness = mHotnessAdjMap.get(app.processName).getIsHotness(1);
                            }
                            if (isHotness) {
                                hotEmptyAppList.add(0, app);
                                mHotnessAdjMap.get(app.processName).setIsHotness(false,1);
                                if (reason != null && !curEmptyList.isEmpty() && curEmptyList.get(0) != null) {
                                    ProcessRecord victim = curEmptyList.get(0);
                                    StringBuilder command = new StringBuilder();
                                    command.append(reason);
                                    command.append("_H:empty #");
                                    command.append(numEmpty);
                                    victim.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                                    curEmptyList.remove(0);
                                    // A victim taken here is uncounted from both the non-cached
                                    // and empty counts.
                                    mNumNonCachedProcs--;
                                    numEmpty--;
                                    if (DEBUG) {
                                        StringBuilder command2 = new StringBuilder();
                                        command2.append("EM hotness protected ");
                                        command2.append(app.processName);
                                        command2.append(", ");
                                        command2.append(dha(app).hotnessAdj);
                                        command2.append(", ");
                                        command2.append(numEmpty);
                                        command2.append("/");
                                        command2.append(mMaxEmpty);
                                        Slog.i(TAG_HOTNESS, command2.toString());
                                    }
                                    continue;
                                }
                            } else {
                                curEmptyList.add(0, app); // reverse order
                            }
                        }

                        if (reason != null) {
                            mNumNonCachedProcs--;
                            if (FALL_PREVENT_ENABLE) {
                                if (killingProcessesUss.get(app.getPid()) == null) {
                                    long key = app.mProfile.getLastPss() * 1024;
                                    killingProcessesUss.put(app.getPid(), key);
                                    killingProcessesUssTotal += key;
                                    StringBuilder command = new StringBuilder();
                                    command.append("KPU : put [");
                                    command.append(app.processName);
                                    command.append("] : ");
                                    command.append(key / 1024);
                                    command.append(" K");
                                    Slog.i(TAG, command.toString());
                                }
                            }
                            StringBuilder command = new StringBuilder();
                            command.append(reason);
                            command.append(":SPC_empty #");
                            command.append(numEmpty);
                            app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                            numEmpty--;
                            continue;
                        }
                        if (PREVENT_HOTNESS && !isHotness) {
                            hotEmptyAppList.add(0, app); // reverse order
                        }
                    }
                    // Every default-state process ends here, so none reaches the cached-activity
                    // tail.
                    continue;
                }
            }

            // cached activity processes
            mNumCachedHiddenProcs++;
            // Only CACHED_ACTIVITY processes, and CACHED_ACTIVITY_CLIENT ones not diverted above,
            // reach this point; each counts as both cached and cached-hidden.
            numCached++;

            String reason = null;
            boolean isDHAKill = false;

            if(LDHA_ES_ENABLE) {
                // Same combined-mode rule as for high-adj processes with activities: once the
                // total is exceeded, cached processes are capped at MIN_CACHED_APPS, otherwise at
                // MAX_CACHED_APPS and, without ES_LRU_BASE_ENABLE, at the total minus
                // MIN_EMPTY_APPS.
                if ((numCached + numEmpty) > mMax_ES_Total) {
                    isDHAKill = (numCached > MIN_CACHED_APPS);
                } else {
                    isDHAKill = (numCached > MAX_CACHED_APPS);
                    if (!ES_LRU_BASE_ENABLE && !isDHAKill)
                        isDHAKill = (numCached > (mMax_ES_Total - MIN_EMPTY_APPS));
                }
                if(DEBUG) {
                    StringBuilder command = new StringBuilder();
                    command.append("CA numC[ ");
                    command.append(numCached);
                    command.append(" ] numE [ ");
                    command.append(numEmpty);
                    command.append(" ], Total: ");
                    command.append(mMax_ES_Total);
                    command.append(" isDHAKill ");
                    command.append(isDHAKill);
                    command.append(" adj ");
                    command.append(app.mState.getCurAdj());
                    command.append(" pname: ");
                    command.append(app.processName);
                    Slog.i(TAG, command.toString());
                }
            } else {
                // Outside combined mode the 17th cached process is killed when mMaxCached is 16.
                isDHAKill = (numCached > mMaxCached);
            }

            if (isDHAKill) reason = "DHA";
            boolean isHotness = false;
            if (PREVENT_HOTNESS) {
                if (mHotnessAdjMap.get(app.processName) != null) {
                    isHotness = mHotnessAdjMap.get(app.processName).getIsHotness(0);
                }
            }

            // A hot process is protected by killing the latest queued non-hot cached process
            // instead, which keeps this one counted. Without such a victim it falls through and
            // may itself be limited below.
            if (PREVENT_HOTNESS) {
                isHotness = false;
                if (mHotnessAdjMap.get(app.processName) != null) {
                    isHotness = mHotnessAdjMap.get(app.processName).getIsHotness(0);
                }
                if (!isHotness) {
                    lruCachedList.add(0, app); // reverse order
                } else {
                    hotCachedAppList.add(0, app);
                    mHotnessAdjMap.get(app.processName).setIsHotness(false,0);
                    if (reason != null && !lruCachedList.isEmpty() && lruCachedList.get(0) != null) {
                        ProcessRecord victim = lruCachedList.get(0);
                        StringBuilder command = new StringBuilder();
                        command.append(reason);
                        command.append("_H:cached #");
                        command.append(numCached);
                        victim.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                        lruCachedList.remove(0);
                        mNumCachedHiddenProcs--;
                        numCached--;
                        if (DEBUG) {
                            StringBuilder command2 = new StringBuilder();
                            command2.append("CA hotness protected ");
                            command2.append(app.processName);
                            command2.append(", ");
                            command2.append(dha(app).hotnessAdj);
                            command2.append(", ");
                            command2.append(numCached);
                            command2.append("/");
                            command2.append(mMaxCached);
                            Slog.i(TAG_HOTNESS, command2.toString());
                        }
                        continue;// possibly not killed
                    }
                }
            }

            // A keep-empty process over the limit only releases its activities and is not killed.
            // A flag other than 1, for example -1 when flag 0 in the exception map made it
            // keep-empty, takes the _knox branch.
            if (reason != null) {
                if (isDhaKeepEmptyFlag != 0) {
                    if (dha(app).dhaKeepEmptyFlag == 1) {
                        StringBuilder command = new StringBuilder();
                        command.append("PWHL - ");
                        command.append(app.processName);
                        command.append(" in Cached");
                        Slog.i(TAG,command.toString());
                        destroyActivities(app,
                                reason + ":Convert from hidden to empty");
                    } else {
                        StringBuilder command = new StringBuilder();
                        command.append("PWHL_KNOX - ");
                        command.append(app.processName);
                        command.append(" in Cached");
                        Slog.i(TAG,command.toString());
                        destroyActivities(app,
                                reason + ":Convert from hidden to empty knox");
                    }
                } else {
                    if (FALL_PREVENT_ENABLE) {
                        if (killingProcessesUss.get(app.getPid()) == null) {
                            long key = app.mProfile.getLastPss() * 1024;
                            killingProcessesUss.put(app.getPid(), key);
                            killingProcessesUssTotal += key;
                            StringBuilder command = new StringBuilder();
                            command.append("KPU : put [");
                            command.append(app.processName);
                            command.append("] : ");
                            command.append(key / 1024);
                            command.append(" K");
                            Slog.i(TAG, command.toString());
                        }
                    }
                    StringBuilder command = new StringBuilder();
                    command.append(reason);
                    command.append(":cached #");
                    command.append(numCached);
                    app.killLocked(command.toString(), ApplicationExitInfo.REASON_OTHER, true);
                }
                // Either way the process leaves both counts, so a keep-empty process with its
                // activities released frees a cached slot for older processes.
                mNumCachedHiddenProcs--;
                numCached--;
            } else if (PREVENT_HOTNESS && !isHotness) {
                // Surviving non-hot cached processes are ranked at the end of the pass along with
                // the hot ones.
                hotCachedAppList.add(0, app); // reverse order
            }
        }   // lru loop

        if (PREVENT_HOTNESS)
        {
            synchronized (mHotnessAdjMap) {
                // The hot list is rebuilt from this pass's survivors; entries from the previous
                // pass are dropped.
                mHotnessLFU.clear();

                final float CachedMinRate = DHA_HOTNESS_LFU_MINCachedRate;
                final float EmptyMinRate = DHA_HOTNESS_LFU_MINEmptyRate;

                // Copies each candidate's map score into hotnessAdj, empty score for empties and
                // activity score for cached; names missing from the map get 0.
                for (i = hotEmptyAppList.size() - 1; i >= 0; i--) {
                    ProcessRecord app = hotEmptyAppList.get(i);
                    if (mHotnessAdjMap.containsKey(app.processName)) {
                        dha(app).hotnessAdj = (mHotnessAdjMap.get(app.processName)).getHotness(1);
                    }
                    else
                        dha(app).hotnessAdj = 0;
                }

                for (i = hotCachedAppList.size() - 1; i >= 0; i--) {
                    ProcessRecord app = hotCachedAppList.get(i);
                    if (mHotnessAdjMap.containsKey(app.processName)) {
                        dha(app).hotnessAdj = (mHotnessAdjMap.get(app.processName)).getHotness(0);
                    }
                    else
                        dha(app).hotnessAdj = 0;
                }

                // Slots go to cached candidates beyond the LRU minimum, and empties get
                // EmptyMinRate times as many, but only when there are more empties than that. With
                // 10 cached, a minimum of 6 and rate 1.0, 4 cached slots. With rate 2.0 and 12
                // empties that gives 8 empty slots; with 7 empties, 0.
                float CachedLFUMax = (hotCachedAppList.size() - DHA_HOTNESS_LRU_PROTECT_MIN) * CachedMinRate;
                float EmptyLFUMax = 0;

                if ((hotEmptyAppList.size() - (CachedLFUMax * EmptyMinRate)) > 0) {
                    EmptyLFUMax = CachedLFUMax * EmptyMinRate;
                }

                // With no cached slots nothing is marked this pass; flags cleared during the walk
                // stay cleared.
                if (CachedLFUMax > 0) {
                    // Ascending order puts the hottest at the end, where the selection loops below
                    // start.
                    Collections.sort(hotCachedAppList, new Comparator<ProcessRecord>() {
                        @Override
                        public int compare(final ProcessRecord object1, final ProcessRecord object2) {
                            if (dha(object1).hotnessAdj < dha(object2).hotnessAdj)
                                return -1;
                            else if (dha(object1).hotnessAdj > dha(object2).hotnessAdj)
                                return 1;
                            else
                                return 0;
                        }
                    });

                    // Providers inherit the score of a hotter client, so a provider serving a hot
                    // process is ranked with it.
                    computeHotnessAdjLocked(hotCachedAppList);

                    Collections.sort(hotEmptyAppList, new Comparator<ProcessRecord>() {
                        @Override
                        public int compare(final ProcessRecord object1, final ProcessRecord object2) {
                            if (dha(object1).hotnessAdj < dha(object2).hotnessAdj)
                                return -1;
                            else if (dha(object1).hotnessAdj > dha(object2).hotnessAdj)
                                return 1;
                            else
                                return 0;
                        }
                    });

                    computeHotnessAdjLocked(hotEmptyAppList);

                    if(DEBUG){
                        StringBuilder command = new StringBuilder();
                        command.append("CachedLFUMax = ");
                        command.append(CachedLFUMax);
                        command.append(", EmptyLFUMax = ");
                        command.append(EmptyLFUMax);
                        Slog.i(TAG_HOTNESS, command.toString());
                    }

                    // Takes the last CachedLFUMax entries, comparing the index with a float. With
                    // 10 entries and 4 slots, indices 9 to 6 qualify; with 2.5 slots, only 9 and
                    // 8.
                    for (i = hotCachedAppList.size() - 1; i>= hotCachedAppList.size() - CachedLFUMax; i--) {
                        ProcessRecord app = hotCachedAppList.get(i);
                        if (mHotnessAdjMap.containsKey(app.processName)) {
                            HotnessValue hotnessValue = mHotnessAdjMap.get(app.processName);
                            hotnessValue.setIsHotness(true,0);
                            mHotnessAdjMap.put(app.processName, hotnessValue);
                            mHotnessLFU.add(app);
                            hotnessCached++;
                            if(DEBUG){
                                StringBuilder command = new StringBuilder();
                                command.append(" hotnessCachedP ");
                                command.append(app.processName);
                                Slog.i(TAG_HOTNESS, command.toString());
                            }
                        }
                    }

                    // With EmptyLFUMax at 0 the start index already fails the test, so no empty is
                    // marked.
                    for (i = hotEmptyAppList.size() - 1; i >= hotEmptyAppList.size() - EmptyLFUMax; i--) {
                        ProcessRecord app = hotEmptyAppList.get(i);
                        if (mHotnessAdjMap.containsKey(app.processName)) {
                            HotnessValue hotnessValue = mHotnessAdjMap.get(app.processName);
                            hotnessValue.setIsHotness(true,1);
                            mHotnessAdjMap.put(app.processName, hotnessValue);
                            mHotnessLFU.add(app);
                            hotnessEmpty++;
                            if(DEBUG){
                                StringBuilder command = new StringBuilder();
                                command.append(" hotnessEmptyP ");
                                command.append(app.processName);
                                Slog.i(TAG_HOTNESS, command.toString());
                            }
                        }
                    }

                    if(DEBUG){
                        StringBuilder command = new StringBuilder();
                        command.append("hotnessCached = ");
                        command.append(hotnessCached);
                        command.append(", hotnessEmpty = ");
                        command.append(hotnessEmpty);
                        Slog.i(TAG_HOTNESS, command.toString());
                    }

                    // Descending order restores what updateHotnessAdj expects: the coldest hot
                    // process at the tail.
                    Collections.sort(mHotnessLFU, new Comparator<ProcessRecord>() {
                        @Override
                        public int compare(final ProcessRecord object1, final ProcessRecord object2) {
                            if (dha(object1).hotnessAdj > dha(object2).hotnessAdj)
                                return -1;
                            else if (dha(object1).hotnessAdj < dha(object2).hotnessAdj)
                                return 1;
                            else
                                return 0;
                        }
                    });
                }
            }
        }

        // updateHiddenAppNum returns the combined total in combined mode and the empty limit
        // otherwise; both fields take the result for the next pass.
        mMaxEmpty = updateHiddenAppNum(numCached, numEmpty);
        mMax_ES_Total = mMaxEmpty;
    }

    /**
     * Walks every provider of each listed process and raises the provider process's hotnessAdj to
     * that of any hotter client. For example, a provider at 3 with a client at 7 ends at 7. A
     * process serving itself is ignored.
     */
    private final void computeHotnessAdjLocked(ArrayList<ProcessRecord> lruList) {
        for (int i=lruList.size()-1; i>=0; i--) {
            final ProcessRecord app = lruList.get(i);
            final int N = app.mProviders.numberOfProviders();
            for (int j=N-1; j>=0; j--) {  // providers connected to clients
                ContentProviderRecord cpr = app.mProviders.getProviderAt(j);
                for (int k=cpr.connections.size()-1; k>=0; k--) {
                    ContentProviderConnection cpc = cpr.connections.get(k);
                    ProcessRecord client = cpc.client;
                    if (client != app && dha(app).hotnessAdj < dha(client).hotnessAdj) {
                        if(DEBUG) {
                            StringBuilder command = new StringBuilder();
                            command.append("content provider process:");
                            command.append(app.processName);
                            command.append(" hotness:");
                            command.append(dha(app).hotnessAdj);
                            command.append(", client process:");
                            command.append(client.processName);
                            command.append(" hotness:");
                            command.append(dha(client).hotnessAdj);
                            Slog.d(TAG_HOTNESS, command.toString());
                        }
                        dha(app).hotnessAdj = dha(client).hotnessAdj;
                    }
                }
            }

            if(DEBUG) {
                StringBuilder command = new StringBuilder();
                command.append("app:");
                command.append(app.processName);
                command.append(" hotness:");
                command.append(dha(app).hotnessAdj);
                Slog.d(TAG_HOTNESS, command.toString());
            }
        }
    }

    public ArrayMap getTopHotProcess() {
        List<Map.Entry<String, HotnessValue>> list =
                new ArrayList<Map.Entry<String, HotnessValue>>(mHotnessAdjMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, HotnessValue>>() {
            @Override
            public int compare(Map.Entry<String, HotnessValue> o1, Map.Entry<String, HotnessValue> o2) {
                // Descending activity score; equal scores keep no defined order between
                // themselves.
                return o2.getValue().getHotness(0) - o1.getValue().getHotness(0);
            }
        });

        if (mProtectedTargetMap != null) {
            mProtectedTargetMap.clear();
        }
        for ( int i=0;i<2;i++) {
            // Map.Entry.toString gives "key=value", so the part before the first "=" is the
            // process name. Exactly two entries are read, so the map needs at least two.
            String tempString = list.get(i).toString().split("=")[0];
            if (tempString != null) {
                String tempPackageName = mHotnessAdjMap.get(tempString).getPackageName();
                int tempUid = mHotnessAdjMap.get(tempString).getUid();

                if (mProtectedTargetMap != null) {
                    // Package names are grouped per uid without repeats; the map is cleared at the
                    // start of each call.
                    ArrayList<String> mDHAProtectedApps = mProtectedTargetMap.get(tempUid);
                    if (mDHAProtectedApps != null) {
                        if (!mDHAProtectedApps.contains(tempPackageName))
                        {
                            mDHAProtectedApps.add(tempPackageName);
                        }
                    } else {
                        mDHAProtectedApps = new ArrayList<String>();
                        mDHAProtectedApps.add(tempPackageName);
                    }
                    mProtectedTargetMap.put(tempUid, mDHAProtectedApps);
                }
            }
        }
        return mProtectedTargetMap;
    }

    /**
     * Each constant's ordinal is the id sent through ProcessListExt.setLmkdParameter, so inserting
     * or reordering constants changes the ids that reach lmkd.
     */
    public static enum LmkdParameter {
        LMK_LOW_ADJ,
        LMK_MEDIUM_ADJ,
        LMK_CRITICAL_ADJ,
        LMK_DEBUG,
        LMK_CRITICAL_UPGRADE,
        LMK_UPGRADE_PRESSURE,
        LMK_DOWNGRADE_PRESSURE,
        LMK_KILL_HEAVIEST_TASK,
        LMK_KILL_TIMEOUT_MS,
        LMK_USE_MINFREE_LEVELS,
        LMK_ENHANCE_BATCH_KILL,
        LMK_ENABLE_ADAPTIVE_LMK,
        LMK_ENABLE_USERSPACE_LMK,
        LMK_ENABLE_SWAPFREE_LIMIT,
        LMK_ENABLE_CMARBINFREE_SUB,
        LMK_ENABLE_MULTI_KILL,
        LMK_CUSTOM_SW_LIMIT,
        LMK_CUSTOM_TM_LIMIT
    }

    private void setProcessLimit(){

        // Keeps the combined total between MIN_EMPTY_APPS + MIN_CACHED_APPS and MAX_EMPTY_APPS,
        // with the lower bound applied last. With the defaults that is 12 to 24; if the lower
        // bound exceeded MAX_EMPTY_APPS, the lower bound would win.
        if (mMax_ES_Total  > MAX_EMPTY_APPS)
            mMax_ES_Total  = MAX_EMPTY_APPS;

        if (mMax_ES_Total  < MIN_EMPTY_APPS + MIN_CACHED_APPS)
            mMax_ES_Total  = MIN_EMPTY_APPS + MIN_CACHED_APPS;
    }
}
