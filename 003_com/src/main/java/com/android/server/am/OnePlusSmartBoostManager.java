/*
 * Drives kernel memory and I/O tuning from system_server by writing values into per-process proc
 * nodes and module parameter files, setting persistent system properties, and sending text
 * commands over the reserved local socket named by SOCKET_NAME. A single instance owns a dedicated
 * handler thread; most public callbacks run on caller threads, pack their arguments into a Bundle
 * and post a message, and SmartBoostHandler then does the file and socket work in the order
 * messages arrive. Package lists and the page-cache map are first filled from an XML file queued
 * by initEnv and then replaced by online config entries. Each config pass ends in updateSwitch,
 * which recomputes the static switches and attaches or detaches the touch-window and front-package
 * listeners to match the memplus policy. Collections shared between caller threads and the handler
 * thread are mostly guarded by synchronized blocks on the collection itself.
 */
package com.android.server.am;

import android.content.ContentResolver;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Implements both listener interfaces so updateSwitch can register or unregister this one object
 * with the touch-window judge and the front-package monitor; both callbacks only post messages, so
 * they do no file I/O on the caller's thread.
 */
public class OnePlusSmartBoostManager implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    public static final String TAG = "OnePlusSmartBoostManager";
    /**
     * Evaluated once at class load from a feature check; when false the constructor starts no
     * thread, and initEnv, initOnlineConfig, updateSwitch and notifyIOPrefetchStart return early,
     * so mSmartBoostHandler stays null.
     */
    public static final boolean IN_USING = OpFeatures.isSupport(new int[] { 105 });

    // Switch
    private static boolean sEnable = IN_USING;
    /**
     * Gates IOP work: notifyIOPrefetchStart and sendMsgIOPrefetchPreload do nothing while it is
     * false; read from PROP_IOPPRELOAD in the constructor and recomputed by updateSwitch.
     */
    private static boolean sIopPreload = IN_USING;
    /**
     * Changed only by the memplus_gc online config entry; while false, notifyMemPlusGC writes
     * nothing and resets its counter.
     */
    private static boolean sMemplusGc = true;
    private static boolean sDebug = false;
    /**
     * Combined in updateSwitch with the online switch properties: false forces sEnable and
     * sIopPreload off, selects MEMPLUS_DEFAULT_POLICY and writes 0 to the FSC toggle.
     */
    private static boolean mUserSwitch = IN_USING;

    //Property
    private static final String PROP_ENABLE = "persist.sys.ramboost.enable";
    private static final String PROP_DEBUG = "persist.sys.ramboost.debug";

    private static final String PROP_IOPPRELOAD = "persist.sys.ramboost.ioppreload";

    /**
     * Written with 1 or 0 by updateSwitch only on the boot pass from MSG_READ_XML; online config
     * passes leave this node unchanged.
     */
    private static final String PROP_RESIDE_SWITCH = "/sys/module/smartboost_core/parameters/page_cache_reside_switch";
    //SmartBoost online_config
    private static final String PROP_ONLINE_HOTCOUNT = "persist.sys.ramboost.olhotcount";
    private static final String PROP_ONLINE_IOP = "persist.sys.ramboost.oliop";

    private static final String PROP_FSC_TOGGLE = "/sys/module/fsc/parameters/enable";

    //Memplus online_config
    private static final String PROP_ONLINE_MEMPLUS = "persist.sys.ramboost.olmemplus";
    private static final String PROP_ONLINE_MEMPLUS_OPTION = "persist.sys.ramboost.olmemplus_option";
    private static final String PROP_MEMPLUS = "persist.vendor.memplus.enable";
    private static final String PROP_ONLINE_SWAPPINESS_OPTION = "persist.sys.memplus.swappiness";
    private static final String PROP_SWAPPINESS_PATH = "/proc/sys/vm/swappiness";
    private static final String PROP_ONLINE_DIRECT_SWAPPINESS = "persist.sys.memplus.direct_swappiness";
    private static final String PROP_DIRECT_SWAPPINESS_PATH = "/proc/sys/vm/direct_swappiness";
    /**
     * Type values written as a decimal digit to /proc/<pid>/memplus_type: 0 rarely used, 1
     * high-used, 2 system, 3 perceivable.
     */
    private static final int MEMPLUS_TYPE_RARELY = 0;
    private static final int MEMPLUS_TYPE_HIGHUSED = 1;
    private static final int MEMPLUS_TYPE_SYSTEM = 2;
    private static final int MEMPLUS_TYPE_PERCEIVABLE = 3;
    /**
     * Policy values kept in sMemplus and persisted to PROP_MEMPLUS as a decimal string.
     */
    private static final int MEMPLUS_POLICY_SWAPOFF = 0;
    private static final int MEMPLUS_POLICY_NORMAL = 1;
    private static final int MEMPLUS_POLICY_KSWAPD = 2;
    private static final int MEMPLUS_DEFAULT_POLICY = MEMPLUS_POLICY_KSWAPD;
    /**
     * Only MEMPLUS_POLICY_NORMAL turns on per-app type writes from the listeners and from
     * notifyMemPlus; every other value leaves those paths silent.
     */
    private static int sMemplus = IN_USING ? MEMPLUS_DEFAULT_POLICY : MEMPLUS_POLICY_SWAPOFF;

    /**
     * Same key for the config observer and the ConfigGrabber, so pushed updates and the pull in
     * updateOnlineConfig read the same config.
     */
    private static final String CONFIG_NAME = "RamBoost";

    /**
     * Resolved under the program.root system property by readXML.
     */
    private static final String smartboost_FILE = "/system/etc/smartboost.xml";
    // 1 DAY
    private static final long DAY_IN_MS = 24 * 60 * 60 * 1000;
    // IOP Timeout = 10 sec
    private static final long IOP_TIMEOUT = 10 * 1000;

    // Page Cache Reside Max hot count for high usage pkg
    private static final int MAX_HIGH_USE_HOTCOUNT = 900;

    /**
     * Hot count meaning no residency boost; getHotCountFromHighList returns it for blacklisted
     * packages and for packages outside the first 900 high-usage slots.
     */
    private static final String DEFAULT_END_HOTCOUTN = "0";

    /**
     * Created on the first getInstance call, which also builds mMemPlusGcFile.
     */
    private static OnePlusSmartBoostManager mInstance = null;

    // thread for smartBoost
    private HandlerThread mSmartBoostThread = null;
    // handler for smartBoost thread
    private SmartBoostHandler mSmartBoostHandler = null;

    // Network update config
    private ConfigObserver mMyConfigObserver = null;

    private Context mContext = null;
    private ContentResolver mResolver;

    private Uri mUrismartboostSwitch;

    // PageCachePkg map, K: pkgName, V: hotcount
    private HashMap<String, String> mPageCachePkgMap = new HashMap<String, String>();
    // High Usage pkg list
    private ArrayList<String> mHighUsagePkgList = new ArrayList<String>();
    private ArrayList<String> mBlackHighUsageList = new ArrayList<String>();
    private ArrayList<String> mBlackIopList = new ArrayList<String>();
    // AppPageCacheInfo map, K: pid, V: AppPageCacheInfo
    private HashMap<Integer, AppPageCacheInfo> mAppPageCacheInfoMap = new HashMap<Integer, AppPageCacheInfo>();
    // IOP list
    private ArrayList<String> mIopPkgList = new ArrayList<String>();

    /**
     * Source of the high-usage list; set in initEnv, so updateHighUsagePkg needs initEnv to have
     * run before MSG_INIT_ONLINECONFIG is handled.
     */
    private OpRestartProcessManager usageMgr = null;

    /**
     * Built only in getInstance; an instance made with the constructor directly leaves it null,
     * and notifyMemPlusGC then only logs.
     */
    private static File mMemPlusGcFile;
    private static String mMemPlusGcPath = "sys/module/memplus_core/parameters/memory_plus_wake_gcd";
    private static String mOemLockProp = "ro.boot.vbmeta.device_state";
    private static String mGloomPath = "/sys/module/proc/parameters/dbg_buf";
    /**
     * Written unchanged by the constructor to mGloomPath when the device reports a locked state.
     */
    private static String mGloomParm = "314572800 12 10485760 7 262144 4096 76546048 33554432";

    private static final String mHwuiBoostPath = "/sys/module/houston/parameters/hwui_boost_enable";

    private static final String mFuseBoostPath = "/sys/module/houston/parameters/fuse_boost";
    private static final String mFuseSctModePath = "/sys/module/fuse/parameters/sct_mode";
    private static final String mFuseShortCircuitPath = "/sys/module/fuse/parameters/shortcircuit";

    /**
     * Returns the shared instance, building it and the memplus GC file handle on first use.
     */
    public static final OnePlusSmartBoostManager getInstance() {
        if (null == mInstance) {
            mInstance = new OnePlusSmartBoostManager();
            mMemPlusGcFile = new File(mMemPlusGcPath);
            Slog.d(TAG, "MemPlusGC file created");
        }

        return mInstance;
    }

    /**
     * The handler thread and the persisted switch properties are set up only when the feature is
     * on, so property values override the IN_USING defaults; the locked-state check below runs
     * either way.
     */
    public OnePlusSmartBoostManager() {
        if (IN_USING) {
            mSmartBoostThread = new HandlerThread("smartBoost");
            mSmartBoostThread.start();
            mSmartBoostHandler = new SmartBoostHandler(mSmartBoostThread.getLooper());
            // prop
             sEnable = SystemProperties.getBoolean(PROP_ENABLE, sEnable);
             sIopPreload = SystemProperties.getBoolean(PROP_IOPPRELOAD, sIopPreload);
             sDebug = SystemProperties.getBoolean(PROP_DEBUG, sDebug);
        }
        //check locked device
        if("locked".equals(SystemProperties.get(mOemLockProp, "unlocked"))) {
            // The program.root system property, empty by default, prefixes every node path in this
            // class, so all writes can be redirected under another root directory.
            echo(System.getProperty("program.root", "") + mGloomPath, mGloomParm);
        }
    }

    /**
     * Queues MSG_READ_XML on the handler thread; since the handler runs messages in order, calling
     * this before initOnlineConfig loads the XML defaults before online values replace them and
     * sets usageMgr before MSG_INIT_ONLINECONFIG uses it.
     */
    public void initEnv(Context context) {
        if (IN_USING) {
            mContext = context;
            mResolver = mContext.getContentResolver();
            mUrismartboostSwitch = Settings.System.getUriFor("op_smartboost_enable");
            usageMgr = OpRestartProcessManager.getInstance();
            // init setting from xml file
            mSmartBoostHandler.sendMessage(mSmartBoostHandler.obtainMessage(MSG_READ_XML));
        }
    }

    /**
     * OnePlus: update prop switch based on the user <br>
     * switch or online-config switch <br>
     *
     * @return none
     */
    private void updateSwitch(boolean booting) {
        // Recomputes the switches from the online properties and mUserSwitch, persists them,
        // writes kernel toggles and sets listener registration to match the policy. With the
        // online hotcount property true and mUserSwitch true, sEnable becomes true; either one
        // false makes it false; a missing online property counts as true.
        if (!IN_USING)
            return;
        // update prop switch
        sEnable = SystemProperties.getBoolean(PROP_ONLINE_HOTCOUNT, true) ? mUserSwitch : false;
        sIopPreload = SystemProperties.getBoolean(PROP_ONLINE_IOP, true) ? mUserSwitch : false;
        // The policy comes from the online option property only while mUserSwitch is on; otherwise
        // it is MEMPLUS_DEFAULT_POLICY (kswapd), which also leaves the listeners detached below.
        sMemplus = mUserSwitch? SystemProperties.getInt(PROP_ONLINE_MEMPLUS_OPTION, MEMPLUS_DEFAULT_POLICY) : MEMPLUS_DEFAULT_POLICY;
        setPropValue(PROP_ENABLE, String.valueOf(sEnable));
        setPropValue(PROP_IOPPRELOAD, String.valueOf(sIopPreload));
        setPropValue(PROP_MEMPLUS, String.valueOf(sMemplus));

        // The reside switch is written only when booting is true; online config passes skip the
        // echo.
        if (booting && echo(System.getProperty("program.root", "") + PROP_RESIDE_SWITCH, sEnable ? "1" : "0"))
            Slog.i(TAG, "reside switch " + sEnable);
        else
            Slog.e(TAG, "echo PROP_RESIDE_SWITCH failed!");

        // FSC follows mUserSwitch alone and ignores the online switch properties.
        if (!echo(System.getProperty("program.root", "") + PROP_FSC_TOGGLE, mUserSwitch ? "1" : "0")) {
            Slog.e(TAG, "echo PROP_FSC_TOGGLE failed!");
        } else {
            Slog.i(TAG, "FSC switch " + mUserSwitch);
        }

        //register or unregister the listener of frontpackagechanged and touchwindowchanged
        //according to the memplus policy
        if (sMemplus == MEMPLUS_POLICY_NORMAL) {
            // Under the normal policy the listeners feed per-process memplus types through
            // MSG_WRITE_MEMPLUS and MSG_WRITE_MEMPLUS_JUSAGE; any other policy detaches them so
            // these sources stop writing types.
            Slog.d(TAG, "sMemplus = MEMPLUS_POLICY_NORMAL and registerTouchWindowListener!");
            OnePlusUtil.OnePlusTouchWinJudge.getInstance().registerTouchWindowListener(this);
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        } else {
            Slog.d(TAG, "sMemplus != MEMPLUS_POLICY_NORMAL and unregisterTouchWindowListener!");
            OnePlusUtil.OnePlusTouchWinJudge.getInstance().unregisterTouchWindowListener(this);
            OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontPackageListener(this);
        }
    }

    /**
     * Reports the value last set by the constructor or updateSwitch.
     */
    public static boolean isIopPreloadEnabled() {
        return sIopPreload;
    }

    /*
     * OnePlus::TouchWindowListener callback only for memory plus
     * @see
     * com.android.server.OnePlusUtil.OnePlusTouchWinJudge.TouchWindowListener
     */
    @Override
    public void touchWindowChanged(int uid, int pid, String pkgName, boolean showing) {
        // Only posts a message. A showing touch window marks the pid perceivable; a hidden one
        // lets the handler compute the type with skip set to true, so the touch-window lookup in
        // getMemPlusType is bypassed and the result is system, high-used or rarely used.
        if (sDebug)
            Slog.d(TAG, "touchWindowChanged: " + pkgName
                    + " uid:" + uid + " pid:" + pid + " showing:" + showing);
        Message msg;
        Bundle b = new Bundle();
        if (showing) {
            msg = mSmartBoostHandler.obtainMessage(MSG_WRITE_MEMPLUS);
            b.putInt("uid", uid);
            b.putInt("type", MEMPLUS_TYPE_PERCEIVABLE);
            b.putInt("pid", pid);
        } else {
            msg = mSmartBoostHandler.obtainMessage(MSG_WRITE_MEMPLUS_JUSAGE);
            b.putString("pkgName", pkgName);
            b.putInt("pid", pid);
            b.putInt("uid", uid);
        }
        msg.setData(b);
        msg.sendToTarget();        

    }

    /*
     * @see com.android.server.OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener
     */
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid, int lpid) {
        // Marks the new front pid perceivable at once, then posts a resume for the previous front
        // app.
        if (sDebug)
            Slog.d(TAG, "frontPackageChanged: " + packageName + " uid:" + uid + " pid:" + pid + " | " + lpackageName + " uid:" + luid + " pid:" + lpid);
        //send current pid and uid msg immediately after the front app changed
        Message msg = mSmartBoostHandler.obtainMessage(MSG_WRITE_MEMPLUS);
        Bundle b = new Bundle();
        b.putInt("pid", pid);
        b.putInt("uid", uid);
        b.putInt("type", MEMPLUS_TYPE_PERCEIVABLE);
        msg.setData(b);
        msg.sendToTarget();
        //send last pid and uid msg after 500ms to avoid the frequent front changed
        Message msgf = mSmartBoostHandler.obtainMessage(MSG_WRITE_MEMPLUS_RESUME);
        Bundle bf = new Bundle();
        bf.putInt("lastPid", lpid);
        bf.putInt("lastUid", luid);
        bf.putString("lastPkgName", lpackageName);
        msgf.setData(bf);
        // After 500 ms the handler recomputes the previous app's type with the touch-window check
        // enabled, so an app still holding a touch window stays perceivable while others drop
        // back; a last pid of 0 or less writes nothing.
        mSmartBoostHandler.sendMessageDelayed(msgf, 500);
    }

    /**
     * online config for Produce param
     *
     * @param context
     * @return none
     */
    public void initOnlineConfig(Context context) {
        if (!IN_USING)
            return;
        if (sDebug)
            Slog.d(TAG, "initOnlineConfig");
        // Keeps the context from initEnv when one was already set.
        if (null == mContext)
            mContext = context;

        // Registers for pushed updates handled by MyConfigUpdater, then queues one initial pull;
        // MSG_INIT_ONLINECONFIG also sends the IOP preload list and starts the daily high-usage
        // refresh.
        mMyConfigObserver = new ConfigObserver(mContext, mSmartBoostHandler, new MyConfigUpdater(), CONFIG_NAME);
        mMyConfigObserver.register();
        mSmartBoostHandler.sendMessage(mSmartBoostHandler.obtainMessage(MSG_INIT_ONLINECONFIG));
    }

    /*
     * update MP flag
     */

    public void notifyMemPlus(String pkgName, int uid, int pid) {
        // Posts only under the normal memplus policy; the handler then picks the type with the
        // touch-window check skipped.
        if (sMemplus == MEMPLUS_POLICY_NORMAL) {
            Message msg = mSmartBoostHandler.obtainMessage(MSG_WRITE_MEMPLUS_JUSAGE);
            Bundle b = new Bundle();
            b.putString("pkgName", pkgName);
            b.putInt("pid", pid);
            b.putInt("uid", uid);
            msg.setData(b);
            msg.sendToTarget();
        }

    }

    /**
     * Suffixes tried by filterSuffix in list order; the first match wins, so the longest entry
     * comes first.
     */
    private List<String> suffixList = new ArrayList<String>(Arrays.asList(
        new String[] { ".oppo.nearme.gamecenter", ".oppo", ".nearme.gamecenter" }));

    /**
     * Returns the text before the first matched suffix, with the suffix applied as a split regex,
     * or the input unchanged when it is null or matches no suffix.
     */
    private String filterSuffix(String packageName) {
        String ret = packageName;
        if (packageName != null) {
            for (String regex : suffixList) {
                if (packageName.endsWith(regex)) {
                    return packageName.split(regex)[0];
                }
            }
        }
        return ret;
    }

    // Current pkgName for iop_start
    private String mCurrentIopPkg = "";

    // message
    private static final int MSG_GET_ONLINECONFIG = 1;// online-config update
    private static final int MSG_INIT_ONLINECONFIG = 2;// online-config init
    private static final int MSG_WRITE_HOTCOUNT = 3;// write page cache hotcount
    private static final int MSG_RESUME_HOTCOUNT = 4;// resume Page cache reside hot count
    private static final int MSG_UPDATE_HIGHUSAGE_PKG = 5;// update high usage pkg list

    private static final int MSG_READ_XML = 7;// read smartboost.xml

    // IOP message
    private static final int MSG_IOP_START = 8;// send iop_start to vendor
    private static final int MSG_IOP_RECORD = 9;// send iop_record to vendor
    private static final int MSG_IOP_PRELOAD = 10;// send iop preload pkg to vendor
    private static final int MSG_IOP_PREDICT = 11;

    /**
     * Posted 500 ms after a front change to recompute the previous front app's type.
     */
    private static final int MSG_WRITE_MEMPLUS_RESUME = 13;   //resume and increase memplus
    private static final int MSG_WRITE_MEMPLUS_JUSAGE = 14; //increase memplus

    // MemPlus message
    private static final int MSG_WRITE_MEMPLUS = 16; //decrease memplus

    // Local socket
    private static final String SOCKET_NAME = "ramboost";

    // smartboost.xml tag
    private static final String XML_TAG_smartboost = "smartboost";
    private static final String XML_ATTR_VERSION = "version";

    private static final String XML_TAG_PKG = "pkg";
    private static final String XML_ATTR_NAME = "name";
    private static final String XML_ATTR_HOTCOUNT = "hotcount";

    private static final String XML_ATTR_SWITCH = "switch";
    private static final String XML_ATTR_IOPPRELOAD = "ioppreload";
    private static final String XML_TAG_IOP = "iop";

    /*
     * Notify IOP start, skipping packages in the iop blacklist
     */
    public void notifyIOPrefetchStart(int pid, String pkgName, String codePath) {
        // Works as a two-step handshake: a call with a negative pid records pkgName as the pending
        // package and still posts iop_start; a later call with a real pid goes through only for
        // that same package.
        if (!sIopPreload || !IN_USING)
            return;
        if (pid < 0) {
            mCurrentIopPkg = pkgName;
        } else if (!mCurrentIopPkg.equals(pkgName))
            return;
        // Packages from the blackiop online entry get no iop_start message at all.
        synchronized (mBlackIopList) {
            if (mBlackIopList.contains(pkgName)) {
                if (sDebug)
                    Slog.d(TAG, "notifyIOPrefetchStart # iop black pkg: " + pkgName);
                return;
            }
        }
        // send message to notify iop start
        Message msg = mSmartBoostHandler.obtainMessage(MSG_IOP_START);
        Bundle b = new Bundle();
        b.putInt("pid", pid);
        b.putString("pkgName", pkgName);
        b.putString("codePath", codePath);
        msg.setData(b);
        msg.sendToTarget();
    }

    // page cache reside hot count for each pid
    private class AppPageCacheInfo {
        /**
         * Set once at construction; instances are stored in mAppPageCacheInfoMap keyed by pid and
         * are otherwise only printed.
         */
        public String mPkgName;
        public String mHotCount;
        private int mPid;

        public AppPageCacheInfo(String pkgName, String hotCount, int pid) {
            this.mPkgName = pkgName;
            this.mHotCount = hotCount;
            this.mPid = pid;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("AppPageCacheInfo:{");
            sb.append(" pkg=").append(this.mPkgName);
            sb.append(",hotcount=").append(this.mHotCount);
            sb.append(",pid=").append(this.mPid);
            sb.append(" }");
            return sb.toString();
        }
    }

    /** @hide */
    public class SmartBoostHandler extends Handler {
        /**
         * Bound to the smartBoost thread's looper, so every case below runs serially on that one
         * thread.
         */
        public SmartBoostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (sDebug) {
                Slog.d(TAG, "handleMessage # " + msg);
            }

            // Each case unpacks the Bundle keys written by the posting method; a missing int key
            // reads as 0 and a missing string as null.
            switch (msg.what) {
                case MSG_GET_ONLINECONFIG: {
                    updateOnlineConfig();
                    break;
                }

                // Initial online pass: refresh config, push the IOP preload list, then load the
                // high-usage list, which also schedules the next refresh one day later.
                case MSG_INIT_ONLINECONFIG: {
                    updateOnlineConfig();
                    sendMsgIOPrefetchPreload();
                    updateHighUsagePkg(DAY_IN_MS);
                    break;
                }

                case MSG_IOP_PRELOAD: {
                    sendMsgIOPrefetchPreload();
                    break;
                }

                // Writes the hot count to the pid's proc node and records it; a null hot count
                // only logs.
                case MSG_WRITE_HOTCOUNT: {
                    Bundle b = msg.getData();
                    int pid = b.getInt("pid");
                    String pkgName = b.getString("pkgName");
                    String hotCount = b.getString("hotCount");
                    // update
                    writeHotCount(pkgName, hotCount, pid);
                    break;
                }
                // Writes the type chosen by the sender; writeMemplus still forces system for uids
                // below 10000.
                case MSG_WRITE_MEMPLUS: {
                    Bundle b = msg.getData();
                    int uid = b.getInt("uid");
                    int pid = b.getInt("pid");
                    int type = b.getInt("type");
                    writeMemplus(uid, pid, type);
                    break;
                }

                // Forgets the recorded hot count for the pid; no proc write happens here.
                case MSG_RESUME_HOTCOUNT: {
                    Bundle b = msg.getData();
                    int pid = b.getInt("pid");
                    // update
                    resumeHotCount(pid);
                    break;
                }

                // Each run reschedules itself, giving a refresh every DAY_IN_MS.
                case MSG_UPDATE_HIGHUSAGE_PKG: {
                    updateHighUsagePkg(DAY_IN_MS);
                    break;
                }

                case MSG_IOP_RECORD: {
                    Bundle b = msg.getData();
                    String pkgName = b.getString("pkgName");
                    // update
                    sendMsgIOPrefetchRecord(pkgName);
                    break;
                }
                case MSG_WRITE_MEMPLUS_RESUME: {
                    Bundle b = msg.getData();
                    int lpid = b.getInt("lastPid");
                    int luid = b.getInt("lastUid");
                    String lpkgName = b.getString("lastPkgName");
                    // update
                    writeMemplusAndResumeLast(luid, lpid, lpkgName);
                    break;
                }
                case MSG_WRITE_MEMPLUS_JUSAGE: {
                    Bundle b = msg.getData();
                    int pid = b.getInt("pid");
                    int uid = b.getInt("uid");
                    String pkgName = b.getString("pkgName");
                    // skip is true, so the touch-window lookup is bypassed and the type is system,
                    // high-used or rarely used.
                    int type = getMemPlusType(pkgName, uid, true);
                    writeMemplus(uid, pid, type);
                    break;
                }

                case MSG_IOP_START: {
                    Bundle b = msg.getData();
                    int pid = b.getInt("pid");
                    String pkgName = b.getString("pkgName");
                    String codePath = b.getString("codePath");
                    // update
                    sendMsgIOPrefetchStart(pid, pkgName, codePath);
                    break;
                }

                // Boot path: XML defaults load first, then updateSwitch(true) also sets the reside
                // switch.
                case MSG_READ_XML: {
                    readXML();
                    updateSwitch(true);
                    break;
                }

            } // end switch
        }
    }

    /**
     * Rules in order: a uid other than -1 below 10000 is system; otherwise, unless skip is set, a
     * uid held by the touch-window judge is perceivable; then a package in the high-usage list is
     * high-used; everything else is rarely used. Example: uid 1000 gives 2; uid 10123 with a
     * listed package and skip true gives 1; uid -1 with an unlisted package and skip true gives 0.
     */
    private int getMemPlusType(String pkgName, int uid, boolean skip) {
        if ((uid != -1) && ((uid < 10000)))
            return MEMPLUS_TYPE_SYSTEM;
        else if (!skip && OnePlusUtil.OnePlusTouchWinJudge.getInstance().isContainUid(uid))
            return MEMPLUS_TYPE_PERCEIVABLE;
        else if (mHighUsagePkgList.contains(pkgName))
            return MEMPLUS_TYPE_HIGHUSED;
        else {
            // normal background app to be swapoff

            return MEMPLUS_TYPE_RARELY;
        }
    }

    /**
     * write hotcount
     *
     * @param pkgName
     * @param hotCount
     * @param pid
     * @return
     */
    private boolean writeHotCount(String pkgName, String hotCount, int pid) {
        // A non-null hotCount sets ret to true whether or not the echo succeeds, so a failed proc
        // write is only logged; a true result records the pid, replacing any earlier entry for it.
        boolean ret = false;
        String path;

        if (null == hotCount) {
            if (sDebug)
                Slog.w(TAG, "writeHotCount # no " + pkgName + " in PkgMap.");
        } else {
            // For pid 1234 the path is /proc/1234/page_hot_count under program.root.
            path = getEchoPath(pid);
            ret = true;
            if (!echo(path, hotCount))
                Slog.e(TAG, "writeHotCount FAILED!!! # " + pkgName + ",path= " + path);
            if (sDebug)
                Slog.d(TAG, "writeHotCount # " + pkgName + ",path= " + path);
        }

        // Stores the package and count so resumeHotCount can later drop the pid's record.
        if (ret && (DEFAULT_END_HOTCOUTN != hotCount))
            synchronized (mAppPageCacheInfoMap) {
                mAppPageCacheInfoMap.put(pid, new AppPageCacheInfo(pkgName, hotCount, pid));
            }

        return ret;
    }

    /**
     * drop the recorded page cache hot count of the pid
     *
     * @param pid
     * @return whether the pid was recorded
     */
    private boolean resumeHotCount(int pid) {
        boolean ret = false;
        // Lookup and removal happen in one locked step; a removal is logged even with debug off.
        synchronized (mAppPageCacheInfoMap) {
            if (null != mAppPageCacheInfoMap.remove(pid))
                ret = true;
        }

        if (sDebug || ret) {
            Slog.d(TAG, "resumeHotCount: pid=" + pid);
        }

        return ret;
    }

    /**
     * Writes the type digit to /proc/<pid>/memplus_type; a uid below 10000 other than -1 is forced
     * to MEMPLUS_TYPE_SYSTEM whatever the caller asked. Returns true in every case, and a failed
     * write is logged only inside echo.
     */
    private boolean writeMemplus(int uid, int pid, int type) {
        StringBuilder sb = new StringBuilder(System.getProperty("program.root", "") + "/proc/");
        sb.append(pid).append("/memplus_type");
        if ((uid != -1) && ((uid < 10000)))
            type = MEMPLUS_TYPE_SYSTEM;

        if (!echo(sb.toString(), String.valueOf(type)))
            ;
        if (sDebug)
            Slog.d(TAG, "writeMemplus " + sb.toString() + " uid:" + uid + " ty:" + type);

        return true;
    }

    /**
     * A last pid of 0 or less writes nothing and still returns true.
     */
    private boolean writeMemplusAndResumeLast(int lastUid, int lastPid, String lastPkgName) {
        if (lastPid > 0) {
            //resume app and restart swapOff
            int resumeType = getMemPlusType(lastPkgName, lastUid, false);
            // skip is false here, so an app that still owns a touch window is written as
            // perceivable.
            writeMemplus(lastUid, lastPid, resumeType);
            if (sDebug)
                Slog.d(TAG, "writeMemplusAndResumeLast: resume:" + lastPkgName +
                    " uid:" + lastUid + " pid:" + lastPid + " rty=" + resumeType);
        }
        return true;
    }

    /**
     * get proc path
     *
     * @param pid
     * @return
     */
    private String getEchoPath(int pid) {
        StringBuilder sb = new StringBuilder(System.getProperty("program.root", "") + "/proc/");
        sb.append(pid).append("/page_hot_count");
        return sb.toString();
    }

    /**
     * whether the pkg in High Usage List
     *
     * @param pkgName
     * @return
     */
    private boolean isHighUsedPkg(String pkgName) {
        // Checks membership under the list's lock, so it never sees the list mid-refresh.
        synchronized (mHighUsagePkgList) {
            return mHighUsagePkgList.contains(pkgName);
        }
    }

    /**
     * get the index of the array high-usage pkg and return hot-count
     *
     * @param pkgName
     * @return
     */
    private String getHotCountFromHighList(String pkgName) {
        // The blacklist check comes before the rank lookup, so a blacklisted package gets the end
        // hot count even if it ranks first.
        synchronized (mBlackHighUsageList) {
            if (mBlackHighUsageList.contains(pkgName)) {
                if (sDebug)
                    Slog.d(TAG, "getHotCountFromHighList # blacklist has " + pkgName);
                return DEFAULT_END_HOTCOUTN;
            }
        }

        int index = 0;
        synchronized (mHighUsagePkgList) {
            index = mHighUsagePkgList.indexOf(pkgName);

            if (sDebug) {
                Slog.d(TAG, "getHotCountFromHighList: " + pkgName + "|index=" + index);
            }

            // The hot count falls by one per rank: index 0 gives "900", index 5 gives "895", index
            // 899 gives "1"; index 900 or more, or -1 for an absent package, gives "0".
            if ((0 <= index) && (index < 900))
                return String.valueOf(MAX_HIGH_USE_HOTCOUNT - index);
            else
                return DEFAULT_END_HOTCOUTN;
        }
    }

    /**
     * Replaces the list with usageMgr's high-usage packages in the order returned, which sets each
     * package's hot-count rank, then posts MSG_UPDATE_HIGHUSAGE_PKG after timeout so each run
     * schedules the next.
     */
    private void updateHighUsagePkg(long timeout) {

        if (sDebug) {
            Slog.d(TAG, "updateHighUsagePkg");
        }

        synchronized (mHighUsagePkgList) {
            mHighUsagePkgList.clear();
            mHighUsagePkgList.addAll(usageMgr.getHighUsedPackageList(false));
        }

        // send message to update timer
        mSmartBoostHandler.sendMessageDelayed(mSmartBoostHandler.obtainMessage(MSG_UPDATE_HIGHUSAGE_PKG), timeout);
    }

    /**
     * write value to the file at path if it exists
     *
     * @param path
     * @param value
     * @return
     */
    private boolean echo(String path, String value) {
        // Writes value only to a path that already exists; a missing path returns false without
        // creating a file. FileOutputStream truncates, the bytes use the default charset, and an
        // IOException on write or close returns false while other exceptions propagate.
        FileOutputStream fos = null;
        boolean ret = true;
        File f = null;
        try {
            f = new File(path);
            if (!f.exists()) {
                Slog.e(TAG, "Exception : file not exits :" + path);
                return false;
            }
            fos = new FileOutputStream(path);
            byte[] statebuffer = value.getBytes();
            fos.write(statebuffer);

            if (sDebug)
                Slog.d(TAG, "echo path = " + path + ", " + value);

        } catch (IOException ex) {
            Slog.e(TAG, "echo failed : path=" + path + ",ex->" + ex.getMessage());
            ret = false;
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException ex) {
                Slog.e(TAG, "IO close failed : path=" + path + ",ex->" + ex.getMessage());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * connect ramboost server program by local socket
     *
     * @return LocalSocket
     */
    private LocalSocket connectServer() {
        // connect to ramboost socket
        LocalSocketAddress address;
        // Opens the reserved-namespace socket and sets a read timeout; returns null on a connect
        // failure, so every sender checks for null before writing.
        LocalSocket socket = null;
        try {
            address = new LocalSocketAddress(SOCKET_NAME, LocalSocketAddress.Namespace.RESERVED);
            socket = new LocalSocket();
            socket.connect(address);
            // IOP_TIMEOUT is in milliseconds; the int cast keeps 10000.
            socket.setSoTimeout((int) IOP_TIMEOUT);
        } catch (IOException ex) {
            Slog.e(TAG, "connect fail " + ex);
            try {
                socket.close();
            } catch (IOException e) {
            }
            return null;
        }
        return socket;
    }

    /**
     * short to bytes
     *
     * @param n
     * @return byte[]
     */
    private static byte[] shortToBytes(short n) {
        // Little-endian, low byte first: a 300-byte command (0x012C) gives 0x2C then 0x01. Each
        // sender writes these two bytes before the command text as a length prefix.
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);

        return b;
    }

    /**
     * send MSG to notify vendor iop is start <format> iop_start $pid
     * $pkgName $codePath $inIopPkgList </format>
     *
     * @param pid
     * @param pkgName
     * @param codePath
     * @return
     */
    private int sendMsgIOPrefetchStart(int pid, String pkgName, String codePath) {
        LocalSocket socket;
        boolean inIopPkgList = false;
        synchronized (mIopPkgList) {
            inIopPkgList = mIopPkgList.contains(pkgName);
        }
        // Space-separated fields: command, pid, package, code path and whether the package is in
        // mIopPkgList, for example iop_start 1234 com.example.app /data/app/x true.
        String cmd = "iop_start " + pid + " " + pkgName + " " + codePath + " " + inIopPkgList;
        byte[] data = cmd.getBytes();

        // One connection per command; the socket is closed right after the write, so the server
        // receives one length-prefixed message per connection.
        socket = connectServer();
        if (null == socket)
            return -1;

        try {
            OutputStream out = socket.getOutputStream();
            // send data
            out.write(shortToBytes((short) data.length), 0, 2);
            out.write(data, 0, data.length);
            // close socket
            socket.close();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ex) {
            }
            return -1;
        }

        // send message with 10 sec later to record iop_state
        if (pid > 0) {
            // Only a real pid ends the pending handshake from notifyIOPrefetchStart and schedules
            // iop_record 10 seconds later; a failed connect or write returns earlier, so nothing
            // is scheduled then.
            mCurrentIopPkg = "";
            Message msg = mSmartBoostHandler.obtainMessage(MSG_IOP_RECORD);
            Bundle b = new Bundle();
            b.putString("pkgName", pkgName);
            msg.setData(b);
            mSmartBoostHandler.sendMessageDelayed(msg, IOP_TIMEOUT);
        }

        return 0;

    }

    /**
     * send message to vendor to notify iop active timeout
     *
     * @param pkgName
     * @return
     */
    private int sendMsgIOPrefetchRecord(String pkgName) {
        LocalSocket socket;
        String cmd = "iop_record " + pkgName;
        byte[] data = cmd.getBytes();

        socket = connectServer();
        if (null == socket)
            return -1;

        try {
            OutputStream out = socket.getOutputStream();
            // send data
            if (sDebug) {
                Slog.e(TAG, cmd.toString());
            }
            // Same two-byte length prefix as iop_start, written with the whole-array overloads.
            out.write(shortToBytes((short) data.length));
            out.write(data);
            // close socket
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ex) {
            }
            return -1;
        }
        return 0;
    }

    /**
     * send iop pkg list to preload files
     *
     * @param none
     * @return
     */
    private int sendMsgIOPrefetchPreload() {
        LocalSocket socket;
        // Sends nothing while IOP preload is off or the IOP list is empty.
        if (!sIopPreload)
            return -1;

        String cmd = getPreloadString();
        if (null == cmd)
            return -1;
        byte[] data = cmd.getBytes();

        socket = connectServer();
        if (null == socket)
            return -1;

        try {
            OutputStream out = socket.getOutputStream();
            // send data
            if (sDebug) {
                Slog.e(TAG, "iop_preload=>\t" + cmd);
            }
            out.write(shortToBytes((short) data.length));
            out.write(data);
            // close socket
            socket.close();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ex) {
            }
            return -1;
        }

        return 0;
    }

    /**
     * get preload string that ready to send
     *
     * @param none
     * @return
     */
    private String getPreloadString() {
        StringBuilder sb = new StringBuilder();
        synchronized (mIopPkgList) {
            // Returns null for an empty list so callers skip the socket; otherwise the list [a, b]
            // gives "iop_preload a b".
            if (mIopPkgList.size() <= 0)
                return null;

            sb.append("iop_preload ");
            for (String pkgName : mIopPkgList)
                sb.append(pkgName).append(" ");
        }
        // Removes the trailing space appended after the last name.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * refresh online config
     *
     * @param none
     * @return
     */
    private void updateOnlineConfig() {
        if (sDebug)
            Slog.d(TAG, "updateOnlineConfig");

        // Pulls the stored config synchronously and applies it through the same parser as pushed
        // updates.
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
        resolveConfigFromJSON(configGrabber.grabConfig());
    }

    /**
     * Receives pushed config arrays from the observer and applies them through
     * resolveConfigFromJSON.
     */
    class MyConfigUpdater implements ConfigObserver.ConfigUpdater {

        @Override
        public void updateConfig(JSONArray configJSONArray) {
            if (sDebug) {
                Slog.d(TAG, "updateConfig");
            }
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * resolve config info from json array
     *
     * @param jsonArray
     * @return
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        // Walks the array once; each object's name selects how its value is applied, and unknown
        // names are ignored. List entries clear their collection before refilling, so each
        // replaces earlier contents instead of merging; the rest write a property, a flag or a
        // kernel node. After the loop updateSwitch(false) applies the new properties without
        // touching the reside switch.
        if (sDebug) {
            Slog.d(TAG, "resolvePerfConfigFromJSON " + jsonArray);
        }
        // A null array leaves all state and switches unchanged.
        if (null == jsonArray)
            return;

        // An exception on any entry stops the loop there and skips updateSwitch; entries already
        // applied stay applied.
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                // PkgMap values are objects with name and hotcount strings, stored as given in
                // mPageCachePkgMap keyed by package.
                if (json.getString("name").equals("PkgMap")) {
                    synchronized (mPageCachePkgMap) {
                        mPageCachePkgMap.clear();
                        if (sDebug)
                            Slog.d(TAG, "[OnlineConfig] clear PageCacheList");
                    }
                    JSONArray pkgInfoJsonArray = json.getJSONArray("value");
                    for (int i = 0; i < pkgInfoJsonArray.length(); i++) {
                        JSONObject pkgInfoJsonObject = pkgInfoJsonArray.getJSONObject(i);
                        String pkgName = pkgInfoJsonObject.getString("name");
                        String hotCount = pkgInfoJsonObject.getString("hotcount");

                        if (pkgName != null) {
                            synchronized (mPageCachePkgMap) {
                                mPageCachePkgMap.put(pkgName, hotCount);
                                if (sDebug)
                                    Slog.d(TAG, "[OnlineConfig] add pkg:" + pkgName + ", " + hotCount);
                            }
                        }
                    }
                }

                // iop names fill mIopPkgList, which sets the in-list flag of iop_start and the
                // contents of iop_preload.
                if (json.getString("name").equals("iop")) {
                    synchronized (mIopPkgList) {
                        mIopPkgList.clear();
                        if (sDebug)
                            Slog.d(TAG, "[OnlineConfig] clear IopPkgList");
                    }
                    JSONArray iopInfoJsonArray = json.getJSONArray("value");
                    for (int i = 0; i < iopInfoJsonArray.length(); i++) {
                        JSONObject iopInfoJsonObject = iopInfoJsonArray.getJSONObject(i);
                        String pkgName = iopInfoJsonObject.getString("name");

                        if (pkgName != null) {
                            synchronized (mIopPkgList) {
                                mIopPkgList.add(pkgName);
                                if (sDebug)
                                    Slog.d(TAG, "[OnlineConfig] add iop pkg: " + pkgName);
                            }
                        }
                    }
                }

                // blackhigh names force the end hot count in getHotCountFromHighList.
                if (json.getString("name").equals("blackhigh")) {
                    synchronized (mBlackHighUsageList) {
                        mBlackHighUsageList.clear();
                        if (sDebug)
                            Slog.d(TAG, "[OnlineConfig] clear mBlackHighUsageList");
                    }
                    JSONArray blackJsonArray = json.getJSONArray("value");
                    for (int i = 0; i < blackJsonArray.length(); i++) {
                        JSONObject blackJsonObject = blackJsonArray.getJSONObject(i);
                        String pkgName = blackJsonObject.getString("name");

                        if (pkgName != null) {
                            synchronized (mBlackHighUsageList) {
                                mBlackHighUsageList.add(pkgName);
                                if (sDebug)
                                    Slog.d(TAG, "[OnlineConfig] add black high-usage pkg: " + pkgName);
                            }
                        }
                    }
                }

                // blackiop names stop notifyIOPrefetchStart from posting for those packages.
                if (json.getString("name").equals("blackiop")) {
                    synchronized (mBlackIopList) {
                        mBlackIopList.clear();
                        if (sDebug)
                            Slog.d(TAG, "[OnlineConfig] clear mBlackIopList");
                    }
                    JSONArray blackJsonArray = json.getJSONArray("value");
                    for (int i = 0; i < blackJsonArray.length(); i++) {
                        JSONObject blackJsonObject = blackJsonArray.getJSONObject(i);
                        String pkgName = blackJsonObject.getString("name");

                        if (pkgName != null) {
                            synchronized (mBlackIopList) {
                                mBlackIopList.add(pkgName);
                                if (sDebug)
                                    Slog.d(TAG, "[OnlineConfig] add black iop pkg: " + pkgName);
                            }
                        }
                    }
                }

                // These four entries only store properties; updateSwitch reads the switch,
                // ioppreload and memplus_option properties after the loop.
                if (json.getString("name").equals("switch")) {
                    String onlineEnable = json.getString("value");
                    setPropValue(PROP_ONLINE_HOTCOUNT, onlineEnable);
                    Slog.v(TAG, "[OnlineConfig] smartboost switch: " + onlineEnable);
                }

                if (json.getString("name").equals("ioppreload")) {
                    String onlineIop = json.getString("value");
                    setPropValue(PROP_ONLINE_IOP, onlineIop);
                    Slog.v(TAG, "[OnlineConfig] smartboost ioppreload: " + onlineIop);
                }

                if (json.getString("name").equals("memplus")) {
                    String onlineMemplus = json.getString("value");
                    setPropValue(PROP_ONLINE_MEMPLUS, onlineMemplus);
                    Slog.v(TAG, "[OnlineConfig] smartboost memplus: " + onlineMemplus);

                }

                if (json.getString("name").equals("memplus_option")) {
                    String onlineMemplusOption = json.getString("value");
                    setPropValue(PROP_ONLINE_MEMPLUS_OPTION, onlineMemplusOption);
                    Slog.v(TAG, "[OnlineConfig] smartboost memplus_option: " + onlineMemplusOption);

                }

                if (json.getString("name").equals("memplus_gc")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text turns memplus GC off.
                    sMemplusGc = Boolean.valueOf(json.getString("value"));
                    Slog.v(TAG, "[OnlineConfig] smartboost memplus_gc: " + sMemplusGc);
                }

                // value is an array of mem/value pairs; only the pair for this device's memory
                // bucket is stored.
                if (json.getString("name").equals("swappiness")) {
                    JSONArray swappinessJsonArray = json.getJSONArray("value");
                    setPropValueBytotalMem(PROP_ONLINE_SWAPPINESS_OPTION, swappinessJsonArray);
                }

                if (json.getString("name").equals("direct_swappiness")) {
                    JSONArray dswappinessJsonArray = json.getJSONArray("value");
                    setPropValueBytotalMem(PROP_ONLINE_DIRECT_SWAPPINESS, dswappinessJsonArray);
                }

                if (json.getString("name").equals("hwui_boost")) {
                    // Integer.valueOf throws on non-numeric text and the generic catch then ends
                    // the whole pass; any nonzero number is written as 1.
                    int value = Integer.valueOf(json.getString("value"));
                    Slog.v(TAG, "[OnlineConfig] hwui boost: " + value);
                    echo(System.getProperty("program.root", "") + mHwuiBoostPath, value == 0 ? "0" : "1");
                }

                // The number is parsed only as a check; the config text itself is written as
                // given, so "02" stays "02".
                if (json.getString("name").equals("fuse_boost")) {
                    int value = Integer.valueOf(json.getString("value"));
                    Slog.v(TAG, "[OnlineConfig] fuse_boost " + value);
                    echo(System.getProperty("program.root", "") + mFuseBoostPath, json.getString("value"));
                }

                if (json.getString("name").equals("fuse_sct_mode")) {
                    int value = Integer.valueOf(json.getString("value"));
                    Slog.v(TAG, "[OnlineConfig] fuse_sct_mode " + value);
                    echo(System.getProperty("program.root", "") + mFuseSctModePath, json.getString("value"));
                }

                if (json.getString("name").equals("fuse_shortcircuit")) {
                    int value = Integer.valueOf(json.getString("value"));
                    Slog.v(TAG, "[OnlineConfig] fuse_shortcircuit " + value);
                    echo(System.getProperty("program.root", "") + mFuseShortCircuitPath, json.getString("value"));
                }
            }

            updateSwitch(false);

            Slog.v(TAG, "[OnlineConfig] smartboost updated complete");

        } catch (JSONException e) {
            // JSONException is caught first to label it separately; any other exception, such as a
            // number format error, lands in the second catch.
            Slog.e(TAG, "[OnlineConfig] smartboost JSONException:" + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] smartboost Exception:" + e.getMessage());
        }
    }

    /**
     * Skips the set when the property already holds the value, so repeated config passes leave
     * unchanged properties alone; a missing property reads as empty. A failed set is logged and
     * the caller continues.
     */
    private void setPropValue(String key, String value) {
        String curValue = SystemProperties.get(key, "");
        Slog.d(TAG, "setprop:" + key + " |value:" + value + " |curValue:" + curValue);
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

    private void setPropValueBytotalMem(String key, JSONArray value) {
        // Integer division by 1 GiB truncates: 5.8 GiB gives 5 and bucket "6G", 7.6 GiB gives 7
        // and "8G", 12.9 GiB gives 12 and "12G"; 13 or more whole GiB picks none of the three
        // buckets.
        long memTotal = android.os.Process.getTotalMemory() / (1024 * 1024 * 1024);
        String mem = "";
        if (memTotal <= 6) {
            mem = "6G";
        } else if (memTotal > 6 && memTotal <= 8) {
            mem = "8G";
        } else if (memTotal > 8 && memTotal <= 12) {
            mem = "12G";
        }

        try {
            for (int i = 0; i < value.length(); i++) {
                JSONObject swappinessJsonObject = value.getJSONObject(i);
                String totalMem = swappinessJsonObject.getString("mem");
                String memvalue = swappinessJsonObject.getString("value");
                // If several pairs name the same bucket, each is set in turn and the last one
                // stays.
                if (totalMem.equals(mem)) {
                    setPropValue(key, memvalue);
                    Slog.v(TAG, "[OnlineConfig]" + mem + " swappiness_option: " + memvalue);
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] swappiness Exception:" + e.getMessage());
        }
    }

    /**
     * read page cache pkg (pkg name/hotcount attributes) and iop pkg
     * (iop name attribute) from smartboost.xml
     *
     * @param none
     * @return 0 : success -1 : fail
     */
    private int readXML() {
        // Entries are added on top of what the collections hold, without clearing: pkg elements
        // give name and hotcount pairs for mPageCachePkgMap and iop elements give names for
        // mIopPkgList. Returns -1 if the file is missing or any parse or attribute lookup throws,
        // and entries added before the failure stay.
        if (sDebug)
            Slog.d(TAG, "readXML");
        DocumentBuilder builder = null;
        Document doc = null;

        File f = new File(System.getProperty("program.root", "") + smartboost_FILE);
        if (!f.exists()) {
            if (sDebug)
                Slog.e(TAG, "# readXml # file not exists");
            return -1;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            builder = factory.newDocumentBuilder();
            doc = builder.parse(f);
            NodeList nodes = doc.getElementsByTagName(XML_TAG_smartboost);
            // The root element must exist with a version attribute; otherwise the exception is
            // caught below and the method returns -1 before any package is read.
            NamedNodeMap attrs = nodes.item(0).getAttributes();
            String version = attrs.getNamedItem(XML_ATTR_VERSION).getNodeValue();

            // <pkg ...>...</pkg>
            nodes = doc.getElementsByTagName(XML_TAG_PKG);
            if (null == nodes) {
                Slog.e(TAG, "# readXml # error # pkg nl = null");
            } else {
                for (int i = 0; i < nodes.getLength(); i++) {
                    attrs = nodes.item(i).getAttributes();
                    // Each pkg element needs both attributes; a missing one throws and stops the
                    // read.
                    String pkgName = attrs.getNamedItem(XML_ATTR_NAME).getNodeValue();
                    String hotCount = attrs.getNamedItem(XML_ATTR_HOTCOUNT).getNodeValue();
                    synchronized (mPageCachePkgMap) {
                        mPageCachePkgMap.put(pkgName, hotCount);
                    }
                    if (sDebug)
                        Slog.d(TAG, "PageCachePkgMap add # " + pkgName + "," + hotCount);
                }
            }

            // <iop>...</iop>
            nodes = doc.getElementsByTagName(XML_TAG_IOP);
            if (null == nodes) {
                Slog.w(TAG, "# readXml # error # iop nl = null");
            } else {
                for (int i = 0; i < nodes.getLength(); i++) {
                    attrs = nodes.item(i).getAttributes();
                    String pkgName = attrs.getNamedItem(XML_ATTR_NAME).getNodeValue();
                    if (sDebug)
                        Slog.d(TAG, "IopPkgList add: " + pkgName);
                    // Duplicates are kept; a later iop online entry clears and replaces the whole
                    // list.
                    synchronized (mIopPkgList) {
                        mIopPkgList.add(pkgName);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            Slog.e(TAG, "# readXml # parse error [" + e.getMessage() + "]");
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Counts notifications for the log only; reset to 1 whenever GC notification is off.
     */
    private int mMemPlusGcCnt = 1;

    /**
     * Runs on the caller's thread rather than the handler; when enabled it writes the single
     * character 1 to the memplus GC node if the file exists, and an IOException is logged and
     * swallowed.
     */
    public void notifyMemPlusGC(){
        if(!sMemplusGc){
            mMemPlusGcCnt = 1;
            Slog.d(TAG, "MemPlusGC online config: " + sMemplusGc);
            return;
        }
        Slog.d(TAG, "MemPlusGC online config: " + sMemplusGc);

        Slog.d(TAG, "Notify MemPlusGC node: Notify for " + mMemPlusGcCnt + " times!");
        mMemPlusGcCnt++;
        try{
            if(mMemPlusGcFile != null && mMemPlusGcFile.exists()) {
                // FileWriter truncates the node, and the finally block closes it even when write
                // throws.
                FileWriter writer = new FileWriter(mMemPlusGcFile);
                char value = '1';
                try {
                    writer.write(value);
                } finally {
                    writer.close();
                }
            }else{
                Slog.d(TAG, "Notify MemPlusGC node: File Not exist!");
            }
        }catch (IOException e){
            Slog.d(TAG, "Notify MemPlusGC node: IOException: " + e.getMessage());
        }
    }
}
