/*
 * Switches modem features on and off depending on which app is in the foreground. While a listed
 * game is in front it turns off dual LTE (or, for a second list, clears a dual LTE flag), turns on
 * NR silence and turns on low latency mode. After the game exits it undoes these after a
 * configurable delay. Foreground and screen events, plus SIM-state and default-data-subscription
 * broadcasts, update shared readiness flags and post messages to one handler thread. On that
 * thread handlePkgChanged decides what to change, and the setter methods call
 * IExtTelephony.generalSetter through reflection. System properties remember a dual LTE switch-off
 * across restarts, and an online config can replace the game lists, operator pairs, enable flag
 * and delay.
 */
package com.android.server.am;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton created by init(Context). Event entry points run on caller threads, while
 * all modem calls run on the private handler thread.
 */
public final class OnePlusDuallteManager
        implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    private static final String TAG = "OnePlusDuallteManager";

    /**
     * Debug broadcast whose "code" extra selects "dump" (log settings and the game list) or
     * "dumpTest" (send a raw dual LTE switch). It is only accepted from senders holding the DUMP
     * permission.
     */
    private static final String ACTION_DEBUG = "com.Duallte.action.debug";
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final boolean DBG = Build.IS_DEBUGGABLE;// to display some detail info
    /**
     * Only written to the log by the constructor and dumpInfo.
     */
    private static final int VERSION = 2018061601;

    /**
     * Set both by init and at the end of the constructor, so getInstance returns null until the
     * first construction finishes.
     */
    private static OnePlusDuallteManager mOnePlusDuallteManager = null;
    /**
     * Held by initSpecialGameList and dumpPkgInfos, while handlePkgChanged and
     * resolveConfigFromJSON synchronize on mSpecialGameList itself.
     */
    private static Object mGamePkgLock = new Object(); //判断是不是游戏应用容器锁

    /**
     * Read as "1" or "0". handlePkgChanged writes "0" when it switches dual LTE off for a game and
     * "1" when it schedules the switch back on.
     */
    private static final String DUALLTE_KEY = "persist.radio.duallte.enable";
    /**
     * Set to "1" just before dual LTE is switched off for a game and reset to "0" once restored.
     * initSysPropt reads it at startup to undo a switch-off left from the previous run.
     */
    private static final String DUALLTE_OPERATED = "persist.radio.duallte.operated";

    /**
     * Handler message codes. LLM and NR silence use a two-stage pattern: the plain code stores the
     * wanted value and (re)schedules its _FINAL code 5 s later, so only the last request in a
     * burst reaches the modem.
     */
    private static final int MESSAGE_UPDATE_FORGEGROUND = 1;
    private static final int MESSAGE_SETDUALLTE = 2;
    private static final int MSG_GET_ONLINECONFIG = 3;
    private static final int MESSAGE_SET_LLM = 4;
    private static final int MESSAGE_SET_NR_SILENCE = 5;
    private static final int MESSAGE_SET_LLM_FINAL = 6;
    private static final int MESSAGE_SET_NR_SILENCE_FINAL = 7;
    private static final int MESSAGE_SET_DUAL_LTE_FLAG = 8;

    /**
     * States of mPkgStatus. Entering a listed game sets 1. The first unlisted package afterwards
     * sets 2 and triggers the delayed restore. The next unlisted package sets 0.
     */
    private static final int VALUE_NOT_FIRST_EXIT_PKG = 0;
    private static final int VALUE_IN_SPECIAL_GAME = 1;
    private static final int VALUE_FIRST_EXIT_PKG = 2;

    /**
     * Values put in the setLowLatencyMode bundle: the rat is always RADIO_WWAN, and the link
     * levels are LEVEL_1 when restoring and LEVEL_4 while a game is in front.
     */
    private static final long RADIO_WWAN = 0;
    private static final long RADIO_WLAN = 1;

    private static final long LEVEL_1 = 1;
    private static final long LEVEL_4 = 4;

    /**
     * Milliseconds to wait after leaving a game before restoring each feature. The online config
     * entry "delaytime" can replace it.
     */
    private static long operateDelayTime = 45000;//45s
    /**
     * Gates the public event methods. It starts from the project resource flag, and the online
     * config "enable" entry can overwrite it.
     */
    public static boolean sEnable = false;

    /**
     * Empty-string sentinel meaning no package is remembered.
     */
    private static final String DEFAULT_NONE = "";

    private int mPkgStatus = 0;
    /**
     * Foreground package seen while the screen was off. It is replayed through
     * frontPkgChangedEvent when the screen turns on and then cleared.
     */
    private String offScreenPkgName = DEFAULT_NONE;
    private String mCurFrontPkg = DEFAULT_NONE;
    /**
     * Set true by the constructor. While it is false, foreground changes are only recorded and no
     * handler work is posted.
     */
    private boolean screenOn = false;
    /**
     * True after handlePkgChanged switched dual LTE off for a special game. It is cleared on the
     * first exit or by a successful recover in setDuallte.
     */
    private boolean isOperated = false;
    /**
     * True after the dual LTE flag was cleared for a no-paging game. It is cleared when the
     * delayed restore is posted on exit.
     */
    private boolean isNoPagingOperated = false;

    private Context mContext = null;
    private Handler mOnePlusDuallteManagerHandler = null;

    /**
     * Packages for which dual LTE itself is switched off. The default set comes from
     * initSpecialGameList.
     */
    private List<String> mSpecialGameList = new ArrayList<String>();
    /**
     * Packages for which only the dual LTE flag is cleared instead of switching dual LTE.
     */
    private List<String> mNoPagingGameList = new ArrayList<String>();

    /**
     * Parallel lists from the online config. Entry i of each forms one (default-data slot
     * operator, other slot operator) pair that matchOnlineConfigOperators tests.
     */
    private List<String> mDdsOperator = new ArrayList<String>();
    private List<String> mNoneDdsOperator = new ArrayList<String>();

    private ConfigObserver mOnePlusDuallteConfigObserver;
    private static final String DUALLTE_CONFIG_NAME = "Duallte";

    /**
     * Cached reflective handle to generalSetter and the remote proxy it is invoked on. Each is
     * fetched lazily when null and fetched again after any exception during an invoke.
     */
    private Method method = null;
    private Object iExtTelephony = null;

    private TelephonyManager telephonyManager = null;

    private ConnectivityManager connectivityManager = null;
    private static int sim1State = 0;
    private static int sim2State = 0;
    /**
     * True while both slots are LOADED and matchOperators passes. Together with
     * mMobile4gStateReady it gates the dual LTE and dual LTE flag actions.
     */
    private static boolean mDualSimStateReady = false;
    /**
     * Starts true, so isStateReady depends only on mDualSimStateReady unless
     * handleMobile4gStateReady lowers it.
     */
    private static boolean mMobile4gStateReady = true;
    /**
     * True while the default data slot, read from persist.radio.dds.phone, is 0 or 1 and that slot
     * is LOADED. Gates NR silence and the settings flag.
     */
    private static boolean mDDSChangeDone = false;
    /**
     * True while exactly one slot is LOADED. Gates low latency mode.
     */
    private static boolean mSingleSimStateReady = false;
    /**
     * Resource-derived support flag. The constructor also copies it into sEnable.
     */
    public static boolean sIsUsing = true;
    /**
     * While true, the setters skip the remote invoke but still report success and keep their
     * bookkeeping.
     */
    private boolean inEsportMode = false;
    /**
     * Latest values requested through MESSAGE_SET_LLM and MESSAGE_SET_NR_SILENCE, applied when the
     * matching _FINAL message runs.
     */
    private boolean finalLlmState = false;
    private boolean finalNrState = false;

    /**
     * Project codename. The NR silence final step is only scheduled for two specific codenames.
     */
    private String mProjectName = SystemProperties.get("ro.boot.project_codename", "0");

    /**
     * Per-slot LOADED flags indexed by phone id 0 or 1, written only by the SIM-state receiver.
     */
    private static boolean[] isSimLoad  = new boolean[]{false,false};
    /**
     * Last seen and newest SIM state per slot.
     */
    private String[] simState  = new String[]{DEFAULT_NONE , DEFAULT_NONE};
    private String[] simNewState  = new String[]{DEFAULT_NONE , DEFAULT_NONE};

    /**
     * Returns null until init has created the instance.
     */
    public static final OnePlusDuallteManager getInstance(){
        return mOnePlusDuallteManager;
    }

    /**
     * Creates the instance on the first call. Later calls return the existing one and ignore their
     * context.
     */
    public static final OnePlusDuallteManager init(Context context) {
        if (mOnePlusDuallteManager == null) {
            mOnePlusDuallteManager = new OnePlusDuallteManager(context);
        }
        return mOnePlusDuallteManager;
    }

    private boolean isSupportDualLTEProject(Context context) {
        // framework boolean resource telling whether this project supports dual LTE
        return context.getResources().getBoolean(17891433);
    }

    /**
     * Order matters: the handler thread must exist before init() because init posts delayed
     * messages and creates the config observer on that handler. The receivers are registered
     * afterwards.
     */
    protected OnePlusDuallteManager(Context context) {
        sIsUsing = isSupportDualLTEProject(context);
        sEnable = sIsUsing;
        Slog.i(TAG, "OnePlusDuallteManager VERSION = v" + VERSION + " |sEnable:" + sEnable);

        mContext = context;
        screenOn = true;

        telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int numSlots = 0;
        if (telephonyManager != null) {
            numSlots = telephonyManager.getSimCount();
            // Both isSimLoad flags start false and are only set by the SIM-state receiver
            // registered later in this constructor.
            if (numSlots == 2 && isSimLoad[0] && isSimLoad[1]) {
                mDualSimStateReady = true;
            }
        }

        // Dedicated looper thread, so every handler message, including all modem calls and config
        // parsing, runs serially off the caller threads.
        HandlerThread mOnePlusDuallteManagerThread = new HandlerThread("mOnePlusDuallteManagerThread");
        mOnePlusDuallteManagerThread.start();
        mOnePlusDuallteManagerHandler = new OnePlusDuallteManagerHandler(mOnePlusDuallteManagerThread.getLooper());
        connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // mMobile4gStateReady is already true by default, so this check can only confirm it.
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mMobile4gStateReady = true;
            }
        }

        // Fills the default game lists, starts the online config and schedules startup restores.
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        mContext.registerReceiver(mGeneralReceiver, filter);
        mContext.registerReceiver(mGeneralReceiver, new IntentFilter(ACTION_DEBUG),
                android.Manifest.permission.DUMP, null);

        // From here on frontPackageChanged receives every foreground switch.
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        mOnePlusDuallteManager = this;
    }

    /**
     * The lists are filled before initOnlineConfig so a later config update replaces the defaults
     * rather than the other way round.
     */
    private void init() {
        initSpecialGameList();
        initNoPagingGameList();
        initOnlineConfig();
        initSysPropt();
    }

    /**
     * Startup recovery. If the previous run left DUALLTE_OPERATED at "1", it is cleared. If
     * DUALLTE_KEY is "0", the key is set to "1" and a recovering switch is posted after 60 s. NR
     * silence and LLM recovery are always posted 45 s out, which resets the modem to the non-game
     * state.
     */
    private void initSysPropt() {
        String lastOperated = SystemProperties.get(DUALLTE_OPERATED, "-1");
        String curDuallteState = SystemProperties.get(DUALLTE_KEY, "0");
        Slog.d(TAG, "initSysPropt() lastOperated:" + lastOperated
                + " |curDuallteState:" + curDuallteState);

        if ("1".equals(lastOperated)) {
            setProptValue(DUALLTE_OPERATED, "0");
            if ("0".equals(curDuallteState)) {
                setProptValue(DUALLTE_KEY, "1");
                Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SETDUALLTE, 0, 0,
                        Boolean.valueOf(true));
                mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, 60000L);
            }
        }

        Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_NR_SILENCE, 0, 0,
                Boolean.valueOf(true));
        mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, 45000L);

        msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_LLM, 0, 0,
                Boolean.valueOf(true));
        mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, 45000L);
    }

    /**
     * Ignores repeated values. Leaving e-sport mode replays the current front package so the game
     * or non-game settings are re-applied. Entering it only makes the setters skip their remote
     * calls.
     */
    public void updateEsportModeStatus(boolean enable) {
        synchronized(this) {
            if (DBG) {
                Slog.d(TAG, "updateEsportModeStatus "
                        + " | sEnable:"  + sEnable
                        + " |inEsportMode: " + inEsportMode
                        + " |enable: " + enable);
            }

            if (inEsportMode == enable) {
                return;
            }

            inEsportMode = enable;

            if (!inEsportMode) {
                frontPkgChangedEvent(OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName());
            }
        }
    }

    /**
     * Runs every message on the dedicated thread. In each obj Boolean, true means restore the
     * normal state and false means apply the in-game state.
     */
    private class OnePlusDuallteManagerHandler extends Handler{

        public OnePlusDuallteManagerHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {

            if(DBG){
                Slog.d(TAG, "handleMessage(): msg=" + msg);
            }

            switch(msg.what){
                case MESSAGE_UPDATE_FORGEGROUND : {
                    handlePkgChanged((String)msg.obj);
                    break;
                }
                case MESSAGE_SETDUALLTE : {
                    setDuallte((boolean)msg.obj);
                    break;
                }
                case MSG_GET_ONLINECONFIG:
                    // Fetches the config synchronously on this thread and parses it like an
                    // observer update.
                    ConfigGrabber configGrabber = new ConfigGrabber(mContext, DUALLTE_CONFIG_NAME);
                    resolveConfigFromJSON(configGrabber.grabConfig());
                    break;
                // Debounce. Example: SET_LLM(false) at 0 s schedules FINAL at 5 s. SET_LLM(true)
                // at 2 s removes it and schedules FINAL at 7 s, so only true is applied.
                case MESSAGE_SET_LLM:
                    finalLlmState = (boolean)msg.obj;
                    removeMessages(MESSAGE_SET_LLM_FINAL);
                    sendEmptyMessageDelayed(MESSAGE_SET_LLM_FINAL, 5000);
                    break;
                case MESSAGE_SET_LLM_FINAL:
                    setLLMState(finalLlmState);
                    break;
                case MESSAGE_SET_NR_SILENCE:
                    // The value is stored on every project, but setNrSilence is reached only when
                    // the codename is one of the two listed.
                    finalNrState = (boolean)msg.obj;

                    if(mProjectName.equals("instantnoodle")||mProjectName.equals("instantnoodlep"))
                    {
                        removeMessages(MESSAGE_SET_NR_SILENCE_FINAL);
                        sendEmptyMessageDelayed(MESSAGE_SET_NR_SILENCE_FINAL,5000);
                    }
                    break;
                case MESSAGE_SET_NR_SILENCE_FINAL:
                    setNrSilence(finalNrState);
                    break;
                case MESSAGE_SET_DUAL_LTE_FLAG:
                    setDuallteFlag((boolean)msg.obj);
                    break;
            }
        }
    }

    /**
     * Default special games. An online config entry named "mSpecialGameList" replaces this list
     * completely.
     */
    private void initSpecialGameList() {
        synchronized (mGamePkgLock) {
            /* game package list */
            mSpecialGameList.add("com.tencent.tmgp.cf");
            mSpecialGameList.add("com.tencent.tmgp.dwrg");
            mSpecialGameList.add("com.tencent.tmgp.pubgm");
            mSpecialGameList.add("com.tencent.tmgp.pubgmhd");
            mSpecialGameList.add("com.tencent.tmgp.speedmobile");
            mSpecialGameList.add("com.tencent.tmgp.supercell.clashroyale");
            mSpecialGameList.add("com.tencent.tmgp.supercell.clashofclans");
            mSpecialGameList.add("com.netease.dwrg");
            mSpecialGameList.add("com.netease.dwrg.baidu");
            mSpecialGameList.add("com.netease.dwrg.aligames");
            mSpecialGameList.add("com.netease.dwrg.nearme.gamecenter");
            mSpecialGameList.add("com.netease.hyxd");
            mSpecialGameList.add("com.netease.hyxd.baidu");
            mSpecialGameList.add("com.netease.hyxd.aligames");
            mSpecialGameList.add("com.netease.hyxd.nearme.gamecenter");
            mSpecialGameList.add("com.supercell.clashroyale.uc");
            mSpecialGameList.add("com.supercell.clashofclans.uc");
            mSpecialGameList.add("com.supercell.clashroyale.baidu");
            mSpecialGameList.add("com.supercell.clashofclans.qihoo");
            mSpecialGameList.add("com.supercell.clashofclans.baidu");
            mSpecialGameList.add("com.supercell.clashroyale.kunlun");
            mSpecialGameList.add("com.supercell.clashofclans.kunlun");
            mSpecialGameList.add("com.supercell.clashroyale.nearme.gamecenter");
            mSpecialGameList.add("com.supercell.clashofclans.nearme.gamecenter");
            mSpecialGameList.add("com.blizzard.wtcg.hearthstone");
            /* Douyu Player */
            mSpecialGameList.add("air.tv.douyu.android");
            mSpecialGameList.add("com.douyu.rush");
            mSpecialGameList.add("com.douyu.hd.air.douyutv");
            mSpecialGameList.add("com.duowan.kiwi");
            mSpecialGameList.add("com.duowan.mobile");
            mSpecialGameList.add("com.tencent.KiHan");

            mSpecialGameList.add("com.youzu.bs");
            mSpecialGameList.add("com.youzu.bs.nearme.gamecenter");
            mSpecialGameList.add("com.tencent.tmgp.supercell.brawlstars");
        }
    }

    private void initNoPagingGameList() {
        /* noPaging package list */
        mNoPagingGameList.add("com.tencent.tmgp.sgame");
    }

    /**
     * Handles the debug action, SIM state changes and default data subscription changes.
     * Connectivity broadcasts are received but change no state here.
     */
    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Slog.d(TAG, "# mGeneralReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d(TAG, "# mGeneralReceiver # onReceive # action=" + action);

            if (ACTION_DEBUG.equals(action)) {
                String code = intent.getStringExtra("code");
                Slog.d(TAG, "# mGeneralReceiver # onReceive # code = " + code);
                if ("dump".equals(code)) {
                    dumpInfo();
                    dumpPkgInfos();
                } else if ("dumpTest".equals(code)) {
                    setDuallteTest();
                }
            } else if (ACTION_SIM_STATE_CHANGED.equals(action)) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                }
                int numSlots = 0;
                if (telephonyManager != null) {
                    numSlots = telephonyManager.getSimCount();
                    if (numSlots == 2) {
                        // Slot index of the broadcast. Anything other than 0 or 1 is ignored,
                        // matching the two-element state arrays.
                        int phoneId = intent.getIntExtra("phone", -1);
                        if (phoneId < 0 || phoneId > 1) {
                            return;
                        }

                        // Only the exact state string "LOADED" marks the slot as loaded; any other
                        // string clears it.
                        simNewState[phoneId] = intent.getStringExtra("ss");
                        if (DBG) {
                            Slog.d(TAG, "simstate " + phoneId + "=" + simNewState[phoneId]);
                        }

                        if (simNewState[phoneId].equals("LOADED")) {
                            isSimLoad[phoneId] = true;
                            // The default data slot may have just become usable, so DDS readiness
                            // is re-evaluated on each LOADED broadcast, even a repeated one.
                            handleDDSChangeIfNeed();
                        } else {
                            isSimLoad[phoneId] = false;
                        }

                        // Dual and single SIM readiness are re-evaluated only when the slot's
                        // state string differs from the last one seen.
                        if (!simNewState[phoneId].equals(simState[phoneId])) {
                            handleDualSimStateReadyIfNeed();
                            handleSingleSimStateReadyIfNeed();
                        }

                        simState[phoneId] = simNewState[phoneId];
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (DBG) {
                }
            } else if (action.equals("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED")) {
                // A default data change can make the new slot usable or unusable, so DDS readiness
                // is re-evaluated.
                handleDDSChangeIfNeed();
            }
        }
    };

    private void dumpInfo(){
        Slog.d(TAG, "# dump # VERSION # " + VERSION);
        Slog.d(TAG, "# dump # sEnable # " + sEnable);
        Slog.d(TAG, "# dump # operateDelayTime # " + operateDelayTime);
    }

    /**
     * Logs each special game with a 1-based index, or a single line when the list is empty.
     */
    private void dumpPkgInfos(){
        synchronized(mGamePkgLock) {
            if (mSpecialGameList == null || mSpecialGameList.size() < 1) {
                Slog.d(TAG, "# dump # mSpecialGameList = null, return");
                return;
            }

            int index = 0;
            for (String pkg : mSpecialGameList) {
                Slog.d(TAG, "# dump # mSpecialGameList # " + ++index + " : " + pkg);
            }
        }
    }

    /**
     * On screen off, remembers the current front package. On screen on, replays it through
     * frontPkgChangedEvent and clears it. Example: a game in front at screen off is re-handled at
     * screen on, even if the app did not change meanwhile.
     */
    public void screenStateChangedEvent(boolean done){
        if(!sEnable){
            return;
        }

        if (DBG) {
            Slog.d(TAG, "screenStateChangedEvent done:" + done
                    + " |offScreenPkgName:" + offScreenPkgName
                    + " |mCurFrontPkg:" + mCurFrontPkg);
        }

        screenOn = done;

        if (done) {
            if (!DEFAULT_NONE.equals(offScreenPkgName)) {
                frontPkgChangedEvent(offScreenPkgName);
                offScreenPkgName = DEFAULT_NONE;
            }
        } else {
            offScreenPkgName = mCurFrontPkg;
        }
    }

    /**
     * Ignores switches where the new uid equals the previous one. Otherwise it updates the game
     * state and always tells the LLM controller the new package name.
     */
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid,
            String lpackageName, int luid, int lpid) {
        if(!sEnable){
            return;
        }

        if(uid==luid){
            return;
        }

        if (DBG) {
            Slog.d(TAG, "event frontPackageChanged" + " packageName:" + packageName + " |uid:" + uid + " |luid:" + luid);
        }

        frontPkgChangedEvent(packageName);
        notifyFrontPkgToLlmController(packageName);
    }

    /**
     * Sends the package name through generalSetter("setLLMPackageName"). It is not gated by
     * readiness or e-sport mode, and it runs on the caller's thread rather than the handler. On
     * failure the handles are re-fetched but the call is not retried.
     */
    public void notifyFrontPkgToLlmController(String pkgName){
        Bundle mBundle;
        Slog.d(TAG, "notifyFrontPkgToLlmController :" + pkgName);
        try {
            if(method == null){
                method = getMethod();
            }
            if(iExtTelephony == null){
                iExtTelephony = getIExtTelephony();
            }
            if(method == null || iExtTelephony == null) {
                Slog.e(TAG, "notifyFrontPkgChangedToLlmController method or iExtTelephony is null, return");
                return;
            }

            method.setAccessible(true);
            mBundle = new Bundle();
            Slog.d(TAG, "notifyFrontPkgToLlmController setLLMPackageName :" + pkgName);
            mBundle.putString("setLLMPackageName", pkgName);
            method.invoke(iExtTelephony, "setLLMPackageName", mBundle);
        } catch (Exception e) {
            Slog.e(TAG, "exception: " + e);
            method = getMethod();
            iExtTelephony = getIExtTelephony();
            e.printStackTrace();
        }
    }

    /**
     * Records the package as current. With the screen off it only remembers it for
     * screenStateChangedEvent. With the screen on it posts the change only if some readiness flag
     * is set. Otherwise nothing is posted, and mCurFrontPkg is replayed later when a readiness
     * flag turns true.
     */
    public void frontPkgChangedEvent(String pkgName){
        if(!sEnable){
            return;
        }

        if (DBG) {
            Slog.d(TAG, "frontPkgChangedEvent:" + pkgName + " |mCurFrontPkg:" + mCurFrontPkg);
        }

        mCurFrontPkg = pkgName;
        if (!screenOn) {
            if (pkgName != null) {
                offScreenPkgName = pkgName;
            } else {
                offScreenPkgName = DEFAULT_NONE;
            }
        } else {
            if (isStateReady() || mDDSChangeDone || mSingleSimStateReady) {
                Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_UPDATE_FORGEGROUND, 0, 0, pkgName);
                mOnePlusDuallteManagerHandler.sendMessage(msg);
            }
        }
    }

    private boolean isStateReady() {
        return mDualSimStateReady && mMobile4gStateReady;
    }

    /**
     * Skips the write when the property already holds the value, with a missing property compared
     * as "". A failed write is logged and not rethrown.
     */
    private void setProptValue(String key, String value) {
        String curValue = SystemProperties.get(key, DEFAULT_NONE);
        Slog.d(TAG, "set system property key:" + key + " |value:" + value + " |curValue:" + curValue);
        if (curValue.equals(value)) {
            return;
        }

        try {
            SystemProperties.set(key, value);
        } catch (Exception e) {
            Slog.d(TAG, "failed to set system property");
            e.printStackTrace();
        }
    }

    /**
     * Runs when dual readiness is lost. If dual LTE had been switched off, any pending delayed
     * switch is replaced by an immediate recovering one. The flag recovery is posted
     * unconditionally.
     */
    private void recoverOperatedImmediately() {
        if (DBG) {
            Slog.d(TAG, "recoverOperatedImmediately isOperated:" + isOperated);
        }

        if (isOperated) {
            if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SETDUALLTE)) {
                mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SETDUALLTE);
            }

            setProptValue(DUALLTE_KEY, "1");
            Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SETDUALLTE, 0, 0,
                    Boolean.valueOf(true));
            mOnePlusDuallteManagerHandler.sendMessage(msg);
        }

        if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_DUAL_LTE_FLAG)) {
            mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_DUAL_LTE_FLAG);
        }
        Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_DUAL_LTE_FLAG, 0, 0,
                Boolean.valueOf(true));
        mOnePlusDuallteManagerHandler.sendMessage(msg);
    }

    /**
     * Replaces any pending NR silence request with an immediate restore, which still passes
     * through the 5 s final step.
     */
    private void recoverNrSilenceImmediately() {
        if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_NR_SILENCE)) {
            mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_NR_SILENCE);
        }

        Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_NR_SILENCE, 0, 0,
                Boolean.valueOf(true));
        mOnePlusDuallteManagerHandler.sendMessage(msg);
    }

    /**
     * Replaces any pending LLM request with an immediate restore, again debounced by the final
     * step.
     */
    private void recoverLlmImmediately() {
        if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_LLM)) {
            mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_LLM);
        }

        Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_LLM, 0, 0,
                Boolean.valueOf(true));
        mOnePlusDuallteManagerHandler.sendMessage(msg);
    }

    /**
     * Dual readiness needs both slots loaded and matchOperators true. handleDualSimStateReady is
     * only called on a transition in either direction.
     */
    private void handleDualSimStateReadyIfNeed() {
        if (isSimLoad[0] && isSimLoad[1] && matchOperators()) {
            if (!mDualSimStateReady) {
                handleDualSimStateReady(true);
            }
        } else if (mDualSimStateReady) {
            handleDualSimStateReady(false);
        }
    }

    /**
     * On becoming ready while dual SIM is ready, it replays the current package. On losing
     * readiness, it restores dual LTE.
     */
    private void handleMobile4gStateReady(Boolean ready) {
        if (DBG) {
        }

        if (mMobile4gStateReady != ready.booleanValue()) {
            mMobile4gStateReady = ready.booleanValue();
            if (mMobile4gStateReady) {
                if (mDualSimStateReady) {
                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_UPDATE_FORGEGROUND, 0, 0, mCurFrontPkg);
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }
            } else {
                recoverOperatedImmediately();
            }
        }
    }

    /**
     * A rise with 4G ready replays the current front package so a game already in front is
     * handled. A drop undoes any dual LTE changes at once.
     */
    private void handleDualSimStateReady(Boolean ready) {
        if (DBG) {
            Slog.d(TAG, "handleDualSimStateReady ready:" + ready + " |mCurFrontPkg:" + mCurFrontPkg);
        }

        if (mDualSimStateReady != ready.booleanValue()) {
            mDualSimStateReady = ready.booleanValue();
            if (mDualSimStateReady) {
                if (mMobile4gStateReady) {
                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_UPDATE_FORGEGROUND, 0, 0, mCurFrontPkg);
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }
            } else {
                recoverOperatedImmediately();
            }
        }
    }

    /**
     * Central decision on the handler thread. Each feature has its own gate: dual LTE and its flag
     * need isStateReady, NR silence and the settings flag need mDDSChangeDone, and LLM needs
     * mSingleSimStateReady.
     */
    private void handlePkgChanged(String pkg) {
        if (DBG) {
            Slog.d(TAG, "handlePkgChanged:" + pkg);
        }

        if (DBG) {
            Slog.e(TAG, "isStateReady = " + isStateReady() + ",DDSChangeDone = "
                    + mDDSChangeDone + ",SingleSIMState = " + mSingleSimStateReady);
        }

        synchronized(mSpecialGameList){
            // Packages in either list count as in-game for mPkgStatus, NR silence and LLM. Only
            // the dual LTE handling differs between the lists.
            if(mSpecialGameList.contains(pkg) || mNoPagingGameList.contains(pkg)){
                mPkgStatus = VALUE_IN_SPECIAL_GAME;
                if (isStateReady()) {
                    //if DUAL_LTE is enable then close it
                    if (mSpecialGameList.contains(pkg)){
                        // Cancels a delayed restore still pending from an earlier game exit, so
                        // re-entering a game within operateDelayTime does not switch dual LTE back
                        // on.
                        if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SETDUALLTE)) {
                            mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SETDUALLTE);
                        }

                        // Acts only when dual LTE is "1". The operated marker is written before
                        // the key so a restart can restore it. The switch call carries an empty
                        // bundle, so the property written here is what records the wanted state.
                        String curDuallteState = SystemProperties.get(DUALLTE_KEY, "0");
                        if ("1".equals(curDuallteState)) {
                            isOperated = true;
                            setProptValue(DUALLTE_OPERATED, "1");
                            setProptValue(DUALLTE_KEY, "0");
                            Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SETDUALLTE, 0, 0,
                                    Boolean.valueOf(false));
                            mOnePlusDuallteManagerHandler.sendMessage(msg);
                        }
                    } else {
                        if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_DUAL_LTE_FLAG)) {
                            mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_DUAL_LTE_FLAG);
                        }

                        // No-paging games clear the dual LTE flag instead of switching dual LTE,
                        // and the later restore posts the flag back.
                        isNoPagingOperated = true;
                        Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_DUAL_LTE_FLAG, 0, 0,
                                Boolean.valueOf(false));
                        mOnePlusDuallteManagerHandler.sendMessage(msg);
                    }
                }

                if (mDDSChangeDone) {
                    // Global marker that a listed game is in front: 1 on entry, 0 on the first
                    // exit.
                    Settings.System.putInt(mContext.getContentResolver(), "in_top_list_game_op_telephony", 1);

                    if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_NR_SILENCE)) {
                        mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_NR_SILENCE);
                    }

                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_NR_SILENCE, 0, 0,
                            Boolean.valueOf(false));
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }

                if (mSingleSimStateReady) {
                    if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_LLM)) {
                        mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_LLM);
                    }

                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_LLM, 0, 0,
                            Boolean.valueOf(false));
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }
            } else{
                // Unlisted package. Restores run only on the transition from 1 to 2, so later app
                // switches do not repeat them.
                switch(mPkgStatus ){
                    case VALUE_NOT_FIRST_EXIT_PKG:
                        mPkgStatus = VALUE_NOT_FIRST_EXIT_PKG;
                        break;
                    case VALUE_IN_SPECIAL_GAME:
                        mPkgStatus = VALUE_FIRST_EXIT_PKG;
                        if (isStateReady()) {
                            //if we set LTE before,we should recover the flag after exit game for 45s
                            if (isOperated) {
                                isOperated = false;
                                String curDuallteState = SystemProperties.get(DUALLTE_KEY, "0");
                                // If the key is still "0", it sets "1" and schedules the
                                // recovering switch after operateDelayTime. If it is already "1",
                                // only the operated marker is cleared, since nothing needs
                                // switching back.
                                if ("0".equals(curDuallteState)) {
                                    setProptValue(DUALLTE_KEY, "1");
                                    if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SETDUALLTE)) {
                                        mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SETDUALLTE);
                                    }

                                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SETDUALLTE, 0, 0,
                                        Boolean.valueOf(true));
                                    mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, operateDelayTime);
                                } else if ("1".equals(curDuallteState)) {
                                    setProptValue(DUALLTE_OPERATED, "0");
                                }
                            }

                            if (isNoPagingOperated) {
                                isNoPagingOperated = false;
                                Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_DUAL_LTE_FLAG, 0, 0,
                                        Boolean.valueOf(true));
                                mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, operateDelayTime);
                            }
                        }

                        if (mDDSChangeDone) {
                            Settings.System.putInt(mContext.getContentResolver(), "in_top_list_game_op_telephony", 0);

                            if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_NR_SILENCE)) {
                                mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_NR_SILENCE);
                            }

                            Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_NR_SILENCE, 0, 0,
                                    Boolean.valueOf(true));
                            mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, operateDelayTime);
                        }

                        if (mSingleSimStateReady) {
                            if (mOnePlusDuallteManagerHandler.hasMessages(MESSAGE_SET_LLM)) {
                                mOnePlusDuallteManagerHandler.removeMessages(MESSAGE_SET_LLM);
                            }

                            Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_SET_LLM, 0, 0,
                                    Boolean.valueOf(true));
                            mOnePlusDuallteManagerHandler.sendMessageDelayed(msg, operateDelayTime);
                        }

                        break;
                    // A second unlisted package after a game returns to the idle state without
                    // further actions.
                    case VALUE_FIRST_EXIT_PKG:
                        mPkgStatus = VALUE_NOT_FIRST_EXIT_PKG;
                        break;
                }
            }
        }
    }

    /**
     * True when exactly one slot is loaded, that is, the two flags differ.
     */
    private void handleSingleSimStateReadyIfNeed() {

        if ((isSimLoad[0] && (!isSimLoad[1]))
            || ((!isSimLoad[0]) && isSimLoad[1])) {
            handleSingleSimChangeDone(true);
        } else {
            handleSingleSimChangeDone(false);
        }
    }

    /**
     * A rise with 4G ready replays the current package. A drop restores low latency mode at once.
     */
    private void handleSingleSimChangeDone(boolean state) {
        if (DBG) {
            Slog.d(TAG, "handleSingleSimChangeDone:" + state + " |mCurFrontPkg:" + mCurFrontPkg);
        }

        if (mSingleSimStateReady != state) {
            mSingleSimStateReady = state;
            if (mSingleSimStateReady) {
                if (mMobile4gStateReady) {
                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_UPDATE_FORGEGROUND, 0, 0, mCurFrontPkg);
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }
            } else {
                recoverLlmImmediately();
            }
        }
    }

    /**
     * The default data slot must be 0 or 1 and loaded. On success dual readiness is re-checked
     * too, because operator matching depends on which slot is the data slot.
     */
    private void handleDDSChangeIfNeed() {
        if (getDDSPhoneId() >= 0 && getDDSPhoneId() <= 1 && isSimLoad[getDDSPhoneId()]) {
            handleDDSChangeDone(true);
            handleDualSimStateReadyIfNeed();
        } else {
            handleDDSChangeDone(false);
        }
    }

    /**
     * A rise with 4G ready replays the current package. A drop restores NR silence at once.
     */
    private void handleDDSChangeDone(boolean state) {
        if (DBG) {
            Slog.d(TAG, "handleDDSChangeDone:" + state + " |mCurFrontPkg:" + mCurFrontPkg);
        }

        if (mDDSChangeDone != state) {
            mDDSChangeDone = state;
            if (mDDSChangeDone) {
                if (mMobile4gStateReady) {
                    Message msg = Message.obtain(mOnePlusDuallteManagerHandler, MESSAGE_UPDATE_FORGEGROUND, 0, 0, mCurFrontPkg);
                    mOnePlusDuallteManagerHandler.sendMessage(msg);
                }
            } else {
                recoverNrSilenceImmediately();
            }
        }
    }

    /**
     * Returns false when every slot passes isCtccSimCard, or when some online-config pair matches,
     * and true otherwise. With a SIM count of 0 the loop never runs, matchState stays true, and
     * the result is false. The log shows the running conjunction, not the single slot's result.
     */
    private boolean matchOperators() {
        boolean matchState = true;
        int mNumPhones = telephonyManager.getSimCount();

        for (int i = 0; i < mNumPhones; i++) {
            matchState = matchState && isCtccSimCard(i);
            Slog.e(TAG, "sim"+i +" is CT:"+matchState);
        }
        if (matchState) {
            return false;
        }

        matchState = true;
        if (matchOnlineConfigOperators()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the slot's MCC+MNC string against five fixed codes. An empty or null string gives
     * false.
     */
    private boolean isCtccSimCard(int slot) {
        String mccmnc = telephonyManager.getSimOperatorNumericForPhone(slot);
        if (DBG) Slog.e(TAG, "ct"+slot+" mccmnc = "+mccmnc);

           if (TextUtils.isEmpty(mccmnc)) {
               Slog.e(TAG,"slot = " + slot + " is null");
               return false;
           }

        return mccmnc.equals("46003") || mccmnc.equals("46005")
                || mccmnc.equals("46011") || mccmnc.equals("46012")
                || mccmnc.equals("46059");
    }

    /**
     * Same pattern as isCtccSimCard with six fixed codes.
     */
    private boolean isCmccSimCard(int slot) {
        String mccmnc = telephonyManager.getSimOperatorNumericForPhone(slot);
        if (TextUtils.isEmpty(mccmnc)) {
           Slog.e(TAG,"slot = " + slot + " is null");
           return false;
        }
        if (DBG) Slog.e(TAG, "cmcc"+slot+" mccmnc = "+mccmnc);
        return mccmnc.equals("46000") || mccmnc.equals("46002")
                || mccmnc.equals("46004") || mccmnc.equals("46007")
                || mccmnc.equals("46008") || mccmnc.equals("46013");
    }

    /**
     * Same pattern with three fixed codes.
     */
    private boolean isCuSimCard(int slot) {
        String mccmnc = telephonyManager.getSimOperatorNumericForPhone(slot);
        if (TextUtils.isEmpty(mccmnc)) {
           Slog.e(TAG,"slot = " + slot + " is null");
           return false;
        }
        if (DBG) Slog.e(TAG, "cu"+slot+" mccmnc = "+mccmnc);
        return mccmnc.equals("46001") || mccmnc.equals("46009")
               || mccmnc.equals("46006");
    }

    /**
     * True only when both slots are loaded and every slot passes isCmccSimCard. Otherwise false.
     */
    private boolean isDualCmcc() {
        boolean twoCmccSim = true;
        int mNumPhones = telephonyManager.getSimCount();

        if (isSimLoad[0] && isSimLoad[1]) {
            for (int i = 0; i < mNumPhones; i++) {
                twoCmccSim = twoCmccSim && isCmccSimCard(i);
            }

            Slog.e(TAG, "sim is two CMCC:" + twoCmccSim);
            if (twoCmccSim) {
                return true;
            }

        }
        return false;
    }

    /**
     * Reads the data subscription id from Settings.Global, takes its PS registration on WWAN and
     * falls back to CS when that or its cell identity is missing. For an LTE cell it takes the
     * first listed band. The result is true only for band 3 or 39 with the default data slot
     * passing isCmccSimCard. A non-LTE cell or an empty band list leaves band at -1, which gives
     * false.
     */
    private boolean checkCurrentBandAndOperator() {
        ServiceState mSS;
        CellIdentity id;
        int band = -1;
        int mDataSub = -1;

        mDataSub = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.MULTI_SIM_DATA_CALL_SUBSCRIPTION, -1);
        if (mDataSub >= 0 && mDataSub < Integer.MAX_VALUE) {
            mSS = telephonyManager.getServiceStateForSubscriber(mDataSub);
            if (mSS != null) {
                NetworkRegistrationInfo regInfo = mSS.getNetworkRegistrationInfo(NetworkRegistrationInfo.DOMAIN_PS, AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
                if (regInfo == null || regInfo.getCellIdentity() == null) {
                    if (DBG){
                        Slog.e(TAG, "ps regInfo null or cell indentity null");
                    }
                    regInfo = mSS.getNetworkRegistrationInfo(NetworkRegistrationInfo.DOMAIN_CS, AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
                }

                if (regInfo != null) {
                    id = regInfo.getCellIdentity();
                    if (DBG){
                        Slog.e(TAG, "regInfo = "+regInfo);
                        Slog.e(TAG, "id = "+id);
                    }

                    if (id == null) {
                        return false;
                    }
                    switch (id.getType()) {
                        case CellInfo.TYPE_LTE:
                            int[] bands = ((CellIdentityLte)id).getBands();

                            if (bands.length > 0){
                                band = bands[0];
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (DBG) Slog.e(TAG, "band = "+band);

                if (band == 3 || band == 39) {
                    if (getDDSPhoneId() >= 0 && getDDSPhoneId() <= 1 && isCmccSimCard(getDDSPhoneId())) {
                        return true;
                    }
                }
            }
        }
         return false;
    }

    /**
     * Parses persist.radio.dds.phone, defaulting to "0". Callers range-check the result before
     * using it as a slot index.
     */
    private int getDDSPhoneId() {
        String defaultPhoneId = SystemProperties.get("persist.radio.dds.phone","0");
        return Integer.valueOf(defaultPhoneId);
    }

    /**
     * Walks both lists in lockstep and stops at the shorter one. The DDS name is checked on the
     * default data slot and the other name on slot 1 - dds. An unrecognised other-slot name leaves
     * the DDS result alone. Example: pair ("CT", "X") matches whenever the data slot passes
     * isCtccSimCard.
     */
    private boolean matchOnlineConfigOperators() {
        boolean isOperatorMatch = false;

        if (DBG) {
            Slog.e(TAG, "matchOnlineConfigOperators");
        }
        Iterator iterator = mDdsOperator.iterator();
        Iterator nIterator =  mNoneDdsOperator.iterator();
        while (iterator.hasNext() && nIterator.hasNext()) {
            String ddsoperator = (String)iterator.next();
            String nddsoperator = (String)nIterator.next();

            if (ddsoperator.equals("CT")) {
                isOperatorMatch = isCtccSimCard(getDDSPhoneId());
            } else if (ddsoperator.equals("CMCC")) {
                isOperatorMatch = isCmccSimCard(getDDSPhoneId());
            } else if (ddsoperator.equals("CU")) {
                isOperatorMatch = isCuSimCard(getDDSPhoneId());
            }

            if (nddsoperator.equals("CU")) {
                isOperatorMatch = isOperatorMatch && isCuSimCard(1 - getDDSPhoneId());
            } else if (nddsoperator.equals("CT")) {
                isOperatorMatch = isOperatorMatch && isCtccSimCard(1 - getDDSPhoneId());
            } else if (nddsoperator.equals("CMCC")) {
                isOperatorMatch = isOperatorMatch && isCmccSimCard(1 - getDDSPhoneId());
            }

            if (isOperatorMatch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applying (isRecover false) requires matchOperators, while recovering skips the check. It
     * sends setDualLteFlag with enable = !isRecover. In e-sport mode it skips the invoke but
     * returns true.
     */
    private boolean setDuallteFlag(boolean isRecover){
        if (!isRecover && !matchOperators()) {
            return false;
        }

        if (DBG) {
            Slog.d(TAG, "setDuallteFlag isRecover:" + isRecover);
        }

        try {
            if(method == null){
                method = getMethod();
            }
            if(iExtTelephony == null){
                iExtTelephony = getIExtTelephony();
            }
            if(method == null || iExtTelephony == null) {
                Slog.e(TAG, "setDuallteFlag method or iExtTelephony is null, return");
                return false;
            }

            method.setAccessible(true);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("enable",!isRecover);
            if (!inEsportMode) {
                method.invoke(iExtTelephony, "setDualLteFlag", mBundle);
            }
            return true;
        } catch (Exception e) {
            Slog.e(TAG,"exception: "+e);
            method = getMethod();
            iExtTelephony = getIExtTelephony();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Applying needs matchOperators. It sends oemDualLteSwitch with an empty bundle unless in
     * e-sport mode. A successful recover also clears isOperated and the operated property, even
     * when the invoke was skipped.
     */
    private boolean setDuallte(boolean isRecover){
        if (!isRecover && !matchOperators()) {
            return false;
        }

        if (DBG) {
            Slog.d(TAG,"setDuallte isRecover:" + isRecover);
        }

        try {
            if(method == null){
                method = getMethod();
            }
            if(iExtTelephony == null){
                iExtTelephony = getIExtTelephony();
            }
            if(method == null || iExtTelephony == null) {
                Slog.e(TAG, "setDuallte method or iExtTelephony is null, return");
                return false;
            }

            method.setAccessible(true);
            if (!inEsportMode) {
                method.invoke(iExtTelephony, "oemDualLteSwitch", new Bundle());
            }
        } catch (Exception e) {
            Slog.e(TAG,"exception: "+e);
            method = getMethod();
            iExtTelephony = getIExtTelephony();
            e.printStackTrace();
            return false;
        }

        if (isRecover) {
            isOperated = false;
            setProptValue(DUALLTE_OPERATED, "0");
        }

        return true;
    }

    /**
     * Applying needs mSingleSimStateReady. Applying sends extension and priority on with uplink
     * and downlink at LEVEL_4. Recovering sends both off with LEVEL_1.
     */
    private boolean setLLMState(boolean isRecover) {
        if (DBG) Slog.d(TAG,"setLLMState isRecover:" + isRecover);

        if (!isRecover && !mSingleSimStateReady) return false;

        try {
            if(method == null){
                method = getMethod();
            }

            if(iExtTelephony == null){
                iExtTelephony = getIExtTelephony();
            }

            if(method == null || iExtTelephony == null) {
                Slog.e(TAG, "setLLMState method or iExtTelephony is null, return");
                return false;
            }

            method.setAccessible(true);
            Bundle mBundle = new Bundle();

            if (isRecover) {
                mBundle.putBoolean("enableConnectionExtension", false);
                mBundle.putBoolean("priority", false);
                mBundle.putLong("rat", RADIO_WWAN);
                mBundle.putLong("uplink", LEVEL_1);
                mBundle.putLong("downlink", LEVEL_1);
            } else {
                mBundle.putBoolean("enableConnectionExtension", true);
                mBundle.putBoolean("priority", true);
                mBundle.putLong("rat", RADIO_WWAN);
                mBundle.putLong("uplink", LEVEL_4);
                mBundle.putLong("downlink", LEVEL_4);
            }

            if (!inEsportMode) {
                method.invoke(iExtTelephony, "setLowLatencyMode", mBundle);
            }
            return true;
        } catch (Exception e) {
            Slog.e(TAG,"exception: "+e);
            method = getMethod();
            iExtTelephony = getIExtTelephony();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Applying needs either the band-and-operator check or isDualCmcc, while recovering is
     * unconditional. It sends enable = !isRecover with a fixed reason value of 4.
     */
    private boolean setNrSilence(boolean isRecover) {
        if (DBG) Slog.d(TAG,"setNrSilence isRecover:" + isRecover);

        if (!isRecover && !checkCurrentBandAndOperator() && !isDualCmcc()) {
            return false;
        }

        try {
            if(method == null){
                method = getMethod();
            }

            if(iExtTelephony == null){
                iExtTelephony = getIExtTelephony();
            }

            if(method == null || iExtTelephony == null) {
                Slog.e(TAG, "setNrSilence method or iExtTelephony is null, return");
                return false;
            }

            method.setAccessible(true);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("enable",!isRecover);
            mBundle.putInt("reason", 4);
            if (!inEsportMode) {
                method.invoke(iExtTelephony, "setNrSilenceMode", mBundle);
            }
            return true;
        } catch (Exception e) {
            Slog.e(TAG,"exception: "+e);
            e.printStackTrace();
            method = getMethod();
            iExtTelephony = getIExtTelephony();
        }

        return false;
    }

   /**
    * Looks up the "extphone" binder service and turns it into an IExtTelephony proxy through the
    * stub's asInterface, all by reflection. It writes the field directly and returns null on any
    * failure.
    */
   private Object getIExtTelephony() {
        if (DBG) {
            Slog.d(TAG, "getIExtTelephony()");
        }
        try {
            Object remoteService = ServiceManager.getService("extphone");
            Class<?> cStub = Class.forName("org.codeaurora.internal.IExtTelephony$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            iExtTelephony = asInterface.invoke(null , new Object[]{remoteService});
        } catch (Exception e) {
            Slog.e(TAG,"getIExtTelephony() exception: "+e);
            e.printStackTrace();
            return null;
        }
        return iExtTelephony;
    }

    /**
     * Resolves generalSetter(String, Bundle). Every modem command in this class goes through it,
     * with the command name as the first argument.
     */
    private Method getMethod() {
        if (DBG) {
            Slog.d(TAG, "getMethod()");
        }
        try {
            Class<?> clazz = Class.forName("org.codeaurora.internal.IExtTelephony");
            /* try to get setter method from IExtTelephony */
            method =  clazz.getDeclaredMethod("generalSetter",String.class, Bundle.class );
        } catch (Exception e) {
            Slog.e(TAG, "getMethod() exception: " + e);
            e.printStackTrace();
            return null;
        }
        return method;
    }

    /**
     * Logs the interface's method names, then sends oemDualLteSwitch directly with fresh local
     * handles. This skips the operator checks, e-sport mode and property bookkeeping.
     */
    private void setDuallteTest(){
        if (DBG) {
            Slog.d(TAG, "setDuallteTest");
        }
        try {
            Class<?> clazz = Class.forName("org.codeaurora.internal.IExtTelephony");
            Method[] methods=clazz.getMethods();

            for (Method method  :  methods )
            Slog.d(TAG, "getMethods:" + method.getName() + ", ");

            Method[] methods2 = clazz.getDeclaredMethods();
            for (Method method  :  methods2 )
                Slog.d(TAG,"getDeclaredMethods:" + method.getName() + ", ");

            Object remoteService = ServiceManager.getService("extphone");
            Class<?> cStub = Class.forName("org.codeaurora.internal.IExtTelephony$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            Object iExtTelephony = asInterface.invoke(null , new Object[]{remoteService});

            Method method = clazz.getDeclaredMethod("generalSetter",String.class, Bundle.class );
            method.setAccessible(true);
            method.invoke(iExtTelephony, "oemDualLteSwitch", new Bundle());

        } catch (Exception e) {
            Slog.e(TAG, "setDuallteTest() exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Config updates arrive through DuallteConfigUpdater on the handler, and a first explicit
     * fetch is queued 30 s after startup.
     */
    public void initOnlineConfig() {
        mOnePlusDuallteConfigObserver = new ConfigObserver(mContext, mOnePlusDuallteManagerHandler,
            new DuallteConfigUpdater(), DUALLTE_CONFIG_NAME);
        mOnePlusDuallteConfigObserver.register();
        mOnePlusDuallteManagerHandler.sendMessageDelayed(
            mOnePlusDuallteManagerHandler.obtainMessage(MSG_GET_ONLINECONFIG), 30000L);
    }

    class DuallteConfigUpdater
            implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Expects an array of objects, each with a "name" and a "value" array. The operator lists are
     * cleared on every call even if the new config lacks them, while the game lists change only
     * when their entry is present. An exception part-way keeps the entries already applied.
     * Duplicates are dropped from the game lists, so ["a","a","b"] stores [a, b].
     */
    private void resolveConfigFromJSON(JSONArray jsonArray){
        if (jsonArray == null) {
            Slog.e(TAG, "[OnlineConfig] resolveConfigFromJSON jsonArray is null, return");
            return;
        }

        try {
            JSONArray jArray;

            mNoneDdsOperator.clear();
            mDdsOperator.clear();

            for(int index = 0; index < jsonArray.length(); index++){
                JSONObject json = jsonArray.getJSONObject(index);

                if(json.getString("name").equals("enable")) {
                    jArray = json.getJSONArray("value");
                    sEnable = jArray.getBoolean(0);
                } else if (json.getString("name").equals("delaytime")) {
                    jArray = json.getJSONArray("value");
                    operateDelayTime = jArray.getInt(0);
                } else if (json.getString("name").equals("nddsoperators")) {
                    jArray = json.getJSONArray("value");
                    for (int i = 0 ; i < jArray.length(); i++) {
                        String value = jArray.getString(i);
                        mNoneDdsOperator.add(value);
                    }
                } else if (json.getString("name").equals("ddsoperators")) {
                    jArray = json.getJSONArray("value");
                    for (int i = 0 ; i < jArray.length(); i++) {
                        String value = jArray.getString(i);
                        mDdsOperator.add(value);
                    }
                } else if (json.getString("name").equals("mSpecialGameList")) {
                    synchronized(mSpecialGameList) {
                        jArray = json.getJSONArray("value");
                        mSpecialGameList.clear();
                        for (int i = 0 ; i < jArray.length(); i++) {
                            String value = jArray.getString(i);
                            if (!mSpecialGameList.contains(value)) {
                                mSpecialGameList.add(value);
                            }
                        }
                    }
                } else if (json.getString("name").equals("mNoPagingGameList")) {
                    jArray = json.getJSONArray("value");
                    mNoPagingGameList.clear();
                    for (int i = 0 ; i < jArray.length(); i++) {
                        String value = jArray.getString(i);
                        if (!mNoPagingGameList.contains(value)) {
                            mNoPagingGameList.add(value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON sEnable:" + sEnable);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON operateDelayTime:" + operateDelayTime);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mDdsOperator:" + mDdsOperator);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mNoneDdsOperator:" + mNoneDdsOperator);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mSpecialGameList:" + mSpecialGameList);
        }
    }
}
