/*
 * Loads per-app boost rules from an XML file under the system etc directory and later from online
 * JSON config, then applies them as the foreground package changes: a perf lock through
 * BoostFramework or a set of schedtune sysfs writes, undone when the package leaves or the screen
 * turns off. A single background handler thread serialises timed work: short start-speed schedtune
 * boosts, SurfaceFlinger cpuset requests with delayed resets, and UX-priority marking of launcher,
 * animation, input and system_server threads, with a timeout message for each that clears the
 * mark. The record currentSPI holds the one active boost, and its monitor guards both it and the
 * mode switches. The constructor must finish, which starts the thread and reads the XML, before
 * any callback can post to the handler.
 */
package com.android.server.wm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.BoostFramework;
import android.util.Slog;

import com.android.server.AnimationThread;
import com.android.server.DisplayThread;
import com.android.server.OnePlusUtil;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.ActivityManagerServiceInjector;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.uifirst.UIFirstUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Process-wide singleton that is also registered as a front-package listener, so foreground
 * changes flow in through frontPackageChanged and are handled on the perf thread.
 */
public class OnePlusPerfManager implements IOnePlusPerfManager, OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    public static final String TAG = "OPPerf";

    /**
     * Master switch read from a system property in the constructor; when false, the package-driven
     * boost paths return at once, but the pccore and UX-thread helpers do not consult it.
     */
    public static boolean mEnable = true;
    /**
     * Gates myLog output and the extra per-write logs in echo and writeSchedtuneValue.
     */
    public static boolean mDebug = false;
    /**
     * These four switches are set together from the "switch" value by deciedEnableModes, under the
     * currentSPI lock, and decide which modes perfAcquire and acquirePerfForStart act on.
     */
    public boolean mEnableModePerflock = false;
    public boolean mEnableModePerfhint = false;
    public boolean mEnableModeSchedtune = false;
    public boolean mEnableModeStartSpeed = false;

    private static OnePlusPerfManager mInstance = null;
    /**
     * Used for the per-package perf lock; only one lock is tracked at a time, through currentSPI.
     */
    private BoostFramework mPerfBoost = null;
    private BoostFramework mPerfBoostForStartSpeed = null;

    private static final String PROP_ENABLE = "persist.sys.opperf.enable";
    private static final String PROP_DEBUG = "persist.sys.opperf.debug";
    /**
     * Read relative to the "program.root" system property, which defaults to empty, so on a device
     * the path is used as written.
     */
    private static final String OPPERF_FILE = "/system/etc/opperf.xml";
    private static final String XML_TAG_NAMESPACE = "";
    private static final String XML_TAG_PERF    = "perf";
    private static final String XML_ATTR_VERSION  = "version";
    private static final String XML_ATTR_SWITCH  = "switch";

    private static final String XML_TAG_PKG = "pkg";
    private static final String XML_ATTR_NAME  = "name";
    private static final String XML_ATTR_PERFLOCK   = "perflock";
    private static final String XML_ATTR_GAMINGCORE = "gamingcore";
    private static final String XML_TAG_SPKG = "spkg";
    private static final String XML_ATTR_MODE  = "mode";
    private static final String XML_ATTR_LEVEL  = "level";
    private static final String XML_ATTR_TIMEOUT  = "timeout";
    private static final String XML_ATTR_DOFRAMEOPT  = "doframe";

    private static final String XML_TAG_PERFLOCK = "perflock";
    private static final String XML_TAG_PERFHINT = "perfhint";
    private static final String XML_TAG_COMPANYLIST = "gamingcorecompanylist";
    private static final String XML_TAG_GAMELIST = "gamingcoregamelist";
    private static final String XML_TAG_SCHEDTUNE = "schedtune";
    private static final String XML_TAG_SCHEDTUNE_ITEM = "item";
    private static final String XML_ATTR_SCHEDTUNE_PATH = "path";
    private static final String XML_ATTR_PERF_PARAM = "param";
    private static final String XML_ATTR_SCHEDTUNE_DEFAULT = "default";

    private static final String XML_TAG_CPULOCK = "cpulock";
    private static final String XML_TAG_CPULOCKLIST = "cpublacklocklist";
    private static final String XML_TAG_CPULOCKNODE = "/main_boost_switch";
    private static final String XML_ATTR_CPULOCK_DELAY = "cpulockdelay";
    private static final String XML_ATTR_CPULOCK_TIMEOUT = "cpulocktimeout";

    //dex optimize
    private static final String XML_ATTR_DEXOPT = "dex2oat";
    
    /**
     * Separator for the comma-joined perf-lock parameter lists parsed by PerfLockLevel.
     */
    private static final String PARAM_PATTERN = ",";

    private static final String XML_ATTR_USBCONTECTOR_DISABLE = "usb";
    private static final String XML_ATTR_USBCONTECTOR_TEMP = "usb_temp";
    private static final String XML_ATTR_USBCONTECTOR_INTERVAL = "usb_interval";

    /**
     * Bit masks over the decimal "switch" value; for example, switch 160 is 0x80 plus 0x20, which
     * turns on perflock and schedtune and leaves perfhint and start speed off.
     */
    private static final int ENABLE_FLAG_MODE_PERFLOCK = 0x80;//perflock  bit:7
    private static final int ENABLE_FLAG_MODE_PERFHINT = 0x40;//perfhint  bit:6
    private static final int ENABLE_FLAG_MODE_SCHEDTUNE = 0x20;//schedtune  bit:5
    private static final int ENABLE_FLAG_MODE_STARTSPEED = 0x10;//startspeed  bit:4

    /**
     * Package name to perf-lock timeout and level, filled from XML "pkg" entries and the online
     * "PkgMap"; guarded by its own monitor.
     */
    private HashMap<String, PerfInfo> mPkgMap = new HashMap<String, PerfInfo>();
    /**
     * Package name to mode, level and timeout, filled from "spkg" entries; the foreground package
     * is looked up here to choose a perf lock or schedtune level.
     */
    private HashMap<String, SPerfInfo> mSpecialPkgMap = new HashMap<String, SPerfInfo>();
    /**
     * Level string to the parsed perf-lock parameter array passed to BoostFramework.
     */
    private HashMap<String, PerfLockLevel> mPerfLockLevelMap = new HashMap<String, PerfLockLevel>();
    /**
     * Level string to the group of sysfs files and values written for that schedtune level;
     * start-speed and pccore levels share this map.
     */
    private HashMap<String, SchedtuneParam> mSchedtuneParamMap = new HashMap<String, SchedtuneParam>();
    private static final String DEFAULT_NONE = "";
    private static final int    DEFAULT_MODE = 0;
    private static final String DEFAULT_LEVEL = "0";
    /**
     * Static and shared by all SPerfInfo records: new records and resetValue pick up its value at
     * that moment, so later changes from the XML or online config affect only records built or
     * reset afterwards.
     */
    private static int mDefaultTimeout = 20000;//20s
    /**
     * The one active package boost, also used as the lock for mode switches and boost changes; an
     * empty package name means nothing is held, which is the state mayPerfRelease checks.
     */
    private final SPerfInfo currentSPI = new SPerfInfo(DEFAULT_NONE, DEFAULT_MODE, DEFAULT_LEVEL, mDefaultTimeout);

    /**
     * Schedtune level kept for pccore: perfAcquire refuses it for ordinary packages, and only
     * acquirePccore and releasePccore write or reset it.
     */
    private static final String STR_PCCORE_VIDEO_LEVEL = "100";
    //Mode value
    private static final int PERF_MODE_PERFLOCK = 7;//PerfLock
    /**
     * Values for an spkg "mode" attribute; they match the bit numbers of the ENABLE_FLAG masks,
     * for example mode 7 is gated by bit 7 (0x80).
     */
    private static final int PERF_MODE_PERFHINT = 6;//PerfHint
    private static final int PERF_MODE_SCHEDTUNE = 5;//Schedtune
    private static final int PERF_MODE_STARTSPEED = 4;//startSpeed schedtune

    /**
     * Has two roles: it marks that no start-speed level is active in mCurrentSpeedLevel, and as an
     * online-config level it asks for a package entry to be removed.
     */
    private static final String LEVEL_REMOVE = "-1";

    //black package cpulock list
    private List<String> mCpuBlackPackageList = new ArrayList<String>();
    private HashMap<String,Integer> mCpuPerfTimeList = new HashMap<String,Integer>();
    /**
     * Static flag that keeps acquirePccore and releasePccore from writing the reserved level twice
     * in a row.
     */
    private static boolean mPccoreActivated = false;
    /**
     * These cpu-lock and binder settings take property defaults in the constructor and are
     * overwritten by the online config.
     */
    public static boolean mEnableCpuLock = true;
    public static boolean mEnableBinderTop = true;
    private static final String PROP_ENABLE_CPULOCK = "persist.sys.opperf.enablecpulock";
    private static final String PROP_ENABLE_BINDERTOP = "persist.sys.opperf.enablebindertop";
    private static final String PROP_NODE_CPULOCK = "persist.sys.opperf.cpulocknode";
    /**
     * Cpu-lock delay and timeout in milliseconds, replaced by the "cpulockdelay" and
     * "cpulocktimeout" online entries.
     */
    private int mCpuLockDelay = 250;
    private int mDefaultCpuLockTimeout = 2000;
    private String mCpuLockNode = "/main_boost_switch";

    // sf surfaceflinger cpuset
    private final int mSurafaceFlingerCpusetTimeout = 600;

    //launcher threads
    private int mLauncherPid = 0;
    /**
     * Cached thread ids of the last process scanned by getSpecialThreadOfLauncher, reused while
     * the same pid is asked for again; zero means not found.
     */
    private int mRenderThreadTid = 0;
    private int mHwuiThreadTid0 = 0;
    private int mHwuiThreadTid1 = 0;
    /**
     * Set by updateCurrentLauncherPid; a render thread in this process keeps its UX mark when
     * setThreadToUxInternal disables the others.
     */
    private int mCurrentLauncherPid = 0;
    /**
     * Millisecond delays after which the SurfaceAnimationThread and key-dispatch thread UX marks
     * are cleared by a handler message.
     */
    private final int mAnimLFTimeout = 300;
    private final int mKeyDispatchingTimeout = 500;

    /**
     * Stays null until screenFrozenBoost fetches it, and getWindowProcessController dereferences
     * it, so that method only works after a screenFrozenBoost call.
     */
    private WindowManagerService mWms;
    /**
     * Processes marked UX by screenFrozenBoost(true); a process with several windows appears once
     * per window, and the list is emptied by screenFrozenBoost(false).
     */
    private ArrayList<WindowProcessController> mUxBoostList = new ArrayList<WindowProcessController>();
    private ActivityManagerService mAms;

    /**
     * Lazily creates the single instance on first call; the constructor starts a thread and reads
     * the XML, so the first call carries that cost.
     */
    public static final OnePlusPerfManager getInstance(){
        if(null == mInstance) {
            mInstance = new OnePlusPerfManager();
        }
        return mInstance;
    }

    /**
     * Setup order matters: the handler exists before readXml and before the listener is
     * registered, so a front-package callback that arrives during registration can already post to
     * it.
     */
    private OnePlusPerfManager(){
        mEnable = SystemProperties.getBoolean(PROP_ENABLE, mEnable);
        // One BoostFramework for the package perf lock; a second one is kept for start speed.
        mPerfBoost = new BoostFramework();
        //process faster start when run a new app
        mPerfManagerThread = new HandlerThread("PerfThread");
        // The thread must be started before getLooper, which waits until the looper is ready.
        mPerfManagerThread.start();
        // Every message constant below is handled on this thread, one message at a time.
        mPerfHandler = new PerfProcessHandler(mPerfManagerThread.getLooper());
        mPerfBoostForStartSpeed = new BoostFramework();

        // Property values override the field defaults; each property falls back to the current
        // field value when unset.
        mDebug = SystemProperties.getBoolean(PROP_DEBUG, mDebug);
        // cpulock
        mEnableCpuLock = SystemProperties.getBoolean(PROP_ENABLE_CPULOCK, mEnableCpuLock);
        // binder & top-app
        mEnableBinderTop = SystemProperties.getBoolean(PROP_ENABLE_BINDERTOP, mEnableBinderTop);
        //cpulock node
        mCpuLockNode = SystemProperties.get(PROP_NODE_CPULOCK, XML_TAG_CPULOCKNODE);

        //usb replug protector init
        initUsbConnectorProtector();

        // The return code is ignored; a missing or bad file leaves only the entries parsed before
        // the failure in the maps.
        readXml();
        //listen for front package changes
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
    }

    /**
     * return perflock timeout of pkgName
     * or 0 if not in list or disabled
     */
    private int getPkgPerfLock(String pkgName){
        // Returns 0 when disabled, when the filtered name has no entry, or when the entry's level
        // is "FST", which marks a package handled by mayChangeInodeIndex instead.
        if(!mEnable){
            return 0;
        }
        synchronized(mPkgMap){
            // Looks up by the filtered name, so all packages matching one suffix share one entry.
            PerfInfo pi = mPkgMap.get(filterSuffix(pkgName));
            if((null != pi)&&(!"FST".equals(pi.mLevel))){
                return pi.mPerfLock;
            }
        }
        return 0;
    }

    /**
     * Default match lists for filterSuffix, replaced wholesale by the online
     * "gamingcorecompanylist" and "gamingcoregamelist" entries; each list is locked on itself.
     */
    private List<String> suffixListCompany =
            new ArrayList<String>(Arrays.asList("com.netease.","com.pwrd.","com.bilibili.","com.miHoYo."));
    private List<String> suffixListGame =
            new ArrayList<String>(Arrays.asList("com.happyelements.AndroidAnimal","com.zlongame.mhmnz"));
    /**
     * Maps a package name to its map key: a name containing a game entry collapses to that entry,
     * and a name containing a company prefix collapses to the prefix plus its third dot segment;
     * for example, with prefix "com.example." the name "com.example.foo.bar" splits into com,
     * example, foo, bar and becomes "com.example.foo". Otherwise, or for null, the name is
     * returned unchanged.
     */
    private String filterSuffix(String packageName){
        String ret = packageName;
        Iterator iter;
        if(null != packageName){
            // The game list is checked first, so a name matching both lists uses the game entry.
            synchronized (suffixListGame){
                iter = suffixListGame.iterator();
                while(iter.hasNext()){
                    String suffix = (String)iter.next();
                    if(packageName.contains(suffix))
                    {
                        ret = suffix;
                        return ret;
                    }
                }
            }
            synchronized (suffixListCompany){
                iter = suffixListCompany.iterator();
                while(iter.hasNext()){
                    String suffix = (String)iter.next();
                    if(packageName.contains(suffix)){
                        // Index 2 assumes the name has at least three dot-separated parts, which a
                        // matching prefix of two parts plus a following segment gives.
                        ret = suffix + packageName.split("\\.")[2];
                        return ret;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Unlike getPkgPerfLock this looks up the raw package name, without filterSuffix.
     */
    public void mayChangeInodeIndex(String pkgName, String pid){
        if(!mEnable){
            return;
        }
        synchronized(mPkgMap){
            PerfInfo pi = mPkgMap.get(pkgName);
            // Only packages whose level is "FST" get "1" written to their /proc
            // inode_index_disabled node; echo skips the write if that node does not exist.
            if((null != pi)&&("FST".equals(pi.mLevel))){
                //DISABLE 1
                echo(getInodeIndexPath(pid),"1");
            }
        }
    }

    /**
     * Interface for OnePlusFrontMonitor
     * called when front package changed
     */
    @Override
    public void frontPackageChanged(
    			String packageName, /* front package name */
    			int uid,/*front package uid*/
    			int pid,/*front package pid*/
    			String lpackageName,/*last front package name*/
    			int luid,/*last front package uid*/
    			int lpid){/*last front package pid*/
        // Only the new package name is used; the work is posted so map lookups and sysfs writes
        // run on the perf thread rather than the caller's.
        mPerfHandler.post(() -> runAppMayWithPerf(packageName,0));
    }

    /**
     * cpu resource restore when screen on/off
     * called when screen on/off
     */
    private String offScreenPkgName = DEFAULT_NONE;
    /**
     * Starts false, so no package boost is applied until initOnlineConfig or
     * autoAcquireOrRelease(true) sets it.
     */
    private boolean screenOn = false;
    /**
     * On screen off, remembers the boosted package and drops its boost; on screen on, re-applies
     * the remembered package and clears it only if the acquire worked. The value returned is
     * whether a boost was acquired or released.
     */
    public boolean autoAcquireOrRelease(boolean done){
        if(!mEnable){
            return false;
        }
        myLog("autoAcquireOrRelease(" + done + ") " + currentSPI + " " + offScreenPkgName);
        screenOn = done;
        // If the re-acquire fails, offScreenPkgName is kept, so the next screen-on tries again.
        if(done){
            if((!DEFAULT_NONE.equals(offScreenPkgName)) &&
                    runAppMayWithPerf(offScreenPkgName, 0)){
                offScreenPkgName = DEFAULT_NONE;
                return true;
            }
        } else {
            // Read under the currentSPI lock because perfAcquire updates that record on the perf
            // thread.
            synchronized(currentSPI){
                offScreenPkgName = currentSPI.mPkgName;
            }
            return mayPerfRelease();
        }
        return false;
    }

    /**
     * when run an App, may need acquire perf, see opperf.xml
     * recive front package changed info, if pkg in list, boost it.
     */
    private boolean runAppMayWithPerf(String pkgName, int duration){
        // While the screen is off, the latest foreground package is stored so that
        // autoAcquireOrRelease(true) can boost it later, and nothing is acquired.
        if(!mEnable){
            return false;
        }
        //No need to do perf when is screen off.
        if(!screenOn){
            if(pkgName != null){
                offScreenPkgName = pkgName;
            }else{
                offScreenPkgName = DEFAULT_NONE;
            }
            return false;
        }
        SPerfInfo spi = null;
        synchronized(mSpecialPkgMap){
            spi = mSpecialPkgMap.get(pkgName);
        }
        myLog("spi = " + spi + " # packageName = " + pkgName + ", duration = " + duration);
        // A package with no spkg entry drops whatever boost the previous package held.
        if(null == spi){
            //current need release must be perflock or schedtune
            return mayPerfRelease();
        }
        // duration is passed through to perfAcquire, which works from the spkg entry's mode and
        // level.
        return perfAcquire(spi,duration);

    }

    /**
     * Switches the active boost to spi's mode and level: a request for the level already held
     * returns true without touching hardware; otherwise the old boost is released before the new
     * one is applied. currentSPI changes only on success, so a failed acquire leaves it in the
     * state mayPerfRelease left.
     */
    private boolean perfAcquire(SPerfInfo spi, int duration){
        int mode = spi.mMode;
        boolean ret = false;
        // The whole switch runs under this lock; mayPerfRelease takes the same lock again, which
        // Java monitors allow.
        synchronized(currentSPI){
            if((mEnableModePerflock)&&(mode == PERF_MODE_PERFLOCK)){
                // Only mode and level are compared, so a different package with the same level
                // keeps the current lock; setValue then records that package.
                if( (currentSPI.mMode == mode) && (currentSPI.mLevel.equals(spi.mLevel)) ){
                    ret = true;
                    Slog.i(TAG, "perfAcquire # perflock change #: " + spi);
                }else{
                    // The release happens first, so if the new acquire fails the device is left
                    // with no boost.
                    mayPerfRelease();
                    PerfLockLevel pll = null;
                    synchronized(mPerfLockLevelMap){
                        pll = mPerfLockLevelMap.get(spi.mLevel);
                    }
                    if(null != pll){
                        // BoostFramework returns -1 on failure; the first argument of 0 is the
                        // duration passed through.
                        if(mPerfBoost.perfLockAcquire(0, pll.getParam()) != -1){
                            ret = true;
                            Slog.i(TAG, "perfAcquire # " + spi);
                        }else{
                            Slog.e(TAG, "perfAcquire # acquire failed: " + spi);
                        }
                    }else{
                        Slog.e(TAG, "perfAcquire failed # pll = null : " + spi);
                    }
                }
            }else if((mEnableModeSchedtune)&&(mode == PERF_MODE_SCHEDTUNE)){
                //level reserved for pccore
                if(spi.mLevel.equals(STR_PCCORE_VIDEO_LEVEL)){
                    // Returns before any release, so a package configured with the pccore level
                    // does not disturb the current boost.
                    return false;
                }
                if( (currentSPI.mMode == mode) && (currentSPI.mLevel.equals(spi.mLevel)) ){
                    ret = true;
                    Slog.i(TAG, "perfAcquire # SCHEDTUNE change # : " + spi);
                }else{
                    mayPerfRelease();
                    SchedtuneParam stp = null;
                    synchronized(mSchedtuneParamMap){
                        stp = mSchedtuneParamMap.get(spi.mLevel);
                    }
                    if(null != stp){
                        // writePerfFiles rolls back to defaults on a partial failure, so a false
                        // result leaves the level's files at their defaults.
                        if(stp.writePerfFiles(spi.mLevel)){
                            Slog.i(TAG, "perfAcquire # set SCHEDTUNE #: " + spi);
                            ret = true;
                        }else{
                            Slog.e(TAG, "perfAcquire # write schedtune failed: " + spi);
                        }
                    }else{
                        Slog.e(TAG, "perfAcquire # write schedtune failed # stp = null : " + spi);
                    }
                }
            }else{//release for other mode
                // Perfhint, start speed, unknown modes and disabled modes all end up here and only
                // drop the current boost.
                mayPerfRelease();
            }
            // currentSPI is never set to a mode other than perflock or schedtune, which is what
            // mayPerfRelease relies on.
            if(ret){
                currentSPI.setValue(spi);
            }
        }
        return ret;
    }

    /**
     * Return the status of pccore
     * true if pccore is activated, otherwise false
     */
    public boolean getPccoreState(){
        // Reflects only the last acquirePccore or releasePccore through this class.
        return mPccoreActivated;
    }

    /**
     * Return true if pkgName is using pccore, otherwise false
     */
    public boolean isUsingPccore(String pkgName){
        // True only when schedtune mode is enabled and the package's spkg entry is mode 5 with the
        // reserved pccore level; it does not check whether pccore is active.
        boolean result = false;
        SPerfInfo spi = null;
        synchronized(mSpecialPkgMap){
            spi = mSpecialPkgMap.get(pkgName);
        }
        if(null == spi){
            return result;
        }
        synchronized(currentSPI){
            // Held under currentSPI because deciedEnableModes updates the mode switches under the
            // same lock.
            if((mEnableModeSchedtune)&&(spi.mMode == PERF_MODE_SCHEDTUNE)){
                if(spi.mLevel.equals(STR_PCCORE_VIDEO_LEVEL)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Activate pccore
     * Write schedtune value to activate pccore
     */
    public void acquirePccore(){
        myLog("acquirePccore");
        // Returns early so that repeated acquires never write the files twice.
        if(mPccoreActivated){
            myLog("PCCORE is already acquired");
            return ;
        }
        SchedtuneParam stp = null;
        synchronized(mSchedtuneParamMap){
            stp = mSchedtuneParamMap.get(STR_PCCORE_VIDEO_LEVEL);
        }
        if(null != stp){
            // The flag is set only after every file was written; on a partial failure
            // writePerfFiles has already rolled back to defaults.
            if(stp.writePerfFiles(STR_PCCORE_VIDEO_LEVEL)){
                mPccoreActivated = true;
                Slog.d(TAG, "acquirePccore # set pccore");
            }else{
                Slog.w(TAG, "acquirePccore # write pccore failed");
            }
        }else{
            Slog.w(TAG, "acquirePccore # write pccore failed # stp = null");
        }

    }

    /**
     * Disable pccore
     * Write schedtune value to disable pccore
     */
    public void releasePccore(){
        myLog("releasePccore");
        if(!mPccoreActivated){
            Slog.d(TAG, "PCCORE is already released");
            return ;
        }
        SchedtuneParam stp = null;
        synchronized(mSchedtuneParamMap){
            stp = mSchedtuneParamMap.get(STR_PCCORE_VIDEO_LEVEL);
        }
        if(null != stp){
            stp.resetPerfFiles(STR_PCCORE_VIDEO_LEVEL);
            // The flag is cleared once the level entry exists, whatever resetPerfFiles returned.
            mPccoreActivated = false;
            Slog.i(TAG, "releasePccore # reset PCCORE # : ");
        }else{
            Slog.e(TAG, "releasePccore # reset PCCORE # stp = null : ");
        }
    }

    /**
     * Reset all perf parameters immediately
     * for now, we reset perflock and schedtune
     */
    private boolean mayPerfRelease(){
        // Undoes the boost recorded in currentSPI and clears the record; returns false when
        // nothing is held, when the release or lookup fails (the record is then kept), or when the
        // held mode is neither perflock nor schedtune.
        synchronized(currentSPI){
            // An empty package name is the "nothing held" state set by resetValue.
            if(!currentSPI.mPkgName.equals(DEFAULT_NONE)){
                if(currentSPI.mMode == PERF_MODE_PERFLOCK){
                    // BoostFramework reports failure as -1; the record is cleared only after a
                    // successful release.
                    if(mPerfBoost.perfLockRelease() != -1){
                        Slog.i(TAG, "mayPerfRelease # : " + currentSPI);
                        currentSPI.resetValue();
                        return true;
                    }else{
                        Slog.e(TAG, "mayPerfRelease # release failed : " + currentSPI);
                    }
                }else if(currentSPI.mMode == PERF_MODE_SCHEDTUNE){
                    //reset schedtune
                    SchedtuneParam stp = null;
                    synchronized(mSchedtuneParamMap){
                        stp = mSchedtuneParamMap.get(currentSPI.mLevel);
                    }
                    if(null != stp){
                        // The result of the reset is not checked; the record is cleared once the
                        // level's entry is found.
                        stp.resetPerfFiles(currentSPI.mLevel);
                        Slog.i(TAG, "mayPerfRelease # reset SCHEDTUNE # : " + currentSPI);
                        currentSPI.resetValue();
                        return true;
                    }else{
                        Slog.e(TAG, "mayPerfRelease # reset SCHEDTUNE # stp = null : " + currentSPI);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 if the file is missing, -3 if parsing throws anything, otherwise the number of
     * pkg plus spkg entries loaded; perflock and schedtune levels are loaded but not counted.
     * Entries added before an exception stay in the maps.
     */
    private int readXml(){
        myLog("# readXml");
        int ret = 0;
        // "program.root" lets the same code read from another root directory; an unset property
        // means the absolute path is used.
        File f = new File(System.getProperty("program.root", "") + OPPERF_FILE);
        if(!f.exists()){
            myLog("# readXml # file not exists");
            return -1;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document doc = null;
        try{
            builder = factory.newDocumentBuilder();
            doc = builder.parse(f);

            NodeList nl = doc.getElementsByTagName(XML_TAG_PERF);
            NamedNodeMap nnm = null;
            // Only the first perf element is read; "version" and "switch" are required, and if
            // either is missing getNamedItem returns null and the parse ends with -3.
            nnm = nl.item(0).getAttributes();
            String versionStr = nnm.getNamedItem(XML_ATTR_VERSION).getNodeValue();
            String switchStr = nnm.getNamedItem(XML_ATTR_SWITCH).getNodeValue();
            // The optional timeout replaces the shared default before any spkg records are built,
            // so records created later start from it.
            Node timeoutNode = nnm.getNamedItem(XML_ATTR_TIMEOUT);
            if(null != timeoutNode){
                String dftimeoutStr = timeoutNode.getNodeValue();
                mDefaultTimeout = Integer.parseInt(dftimeoutStr);
            }

            myLog("version " + versionStr + " #switch " + switchStr + " #timeout " + mDefaultTimeout);

            // A non-numeric switch throws NumberFormatException here, which is caught below and
            // returns -3 before any package entry is read.
            deciedEnableModes(switchStr);

            String pkgName;
            String level;
            int perfLockTime;
            String perfLockTimeStr;
            //normal app config scan
            nl = doc.getElementsByTagName(XML_TAG_PKG);
            if(nl == null){
                Slog.e(TAG, "# readXml # error # nl = null");
            }else{
                for(int i=0; i<nl.getLength(); i++){
                    nnm = nl.item(i).getAttributes();
                    pkgName = nnm.getNamedItem(XML_ATTR_NAME).getNodeValue();
                    perfLockTimeStr = nnm.getNamedItem(XML_ATTR_PERFLOCK).getNodeValue();
                    // Only "level" is optional for pkg entries; "name" and "perflock" are required
                    // and the perflock value must be a decimal integer.
                    level = DEFAULT_LEVEL;//default value
                    Node n = nnm.getNamedItem(XML_ATTR_LEVEL);
                    if(null != n){
                        level = n.getNodeValue();
                    }
                    // A repeated package name replaces the earlier entry, but the return count
                    // still includes both.
                    perfLockTime = Integer.parseInt(perfLockTimeStr);
                    PerfInfo pi = new PerfInfo(pkgName, perfLockTime, level);
                    myLog("readXml: " + pi);
                    synchronized(mPkgMap){
                        mPkgMap.put(pkgName, pi);
                        ret++;
                    }
                }
            }

            //Scan for speciall pkg
            nl = doc.getElementsByTagName(XML_TAG_SPKG);
            if(nl == null){
                Slog.e(TAG, "# readXml # error spkg# nl = null");
            }else{
                for(int i=0; i<nl.getLength(); i++){
                    nnm = nl.item(i).getAttributes();
                    pkgName = nnm.getNamedItem(XML_ATTR_NAME).getNodeValue();

                    // All four spkg attributes are required; mode and timeout are decimal, with
                    // the timeout in milliseconds for start-speed levels.
                    String modeStr = nnm.getNamedItem(XML_ATTR_MODE).getNodeValue();
                    level = nnm.getNamedItem(XML_ATTR_LEVEL).getNodeValue();
                    String timeoutStr = nnm.getNamedItem(XML_ATTR_TIMEOUT).getNodeValue();

                    myLog("spkg " + pkgName + " # mode " + modeStr + " # level " + level + " # timeout " + timeoutStr);
                    int mode = Integer.parseInt(modeStr);
                    int timeout = Integer.parseInt(timeoutStr);

                    synchronized(mSpecialPkgMap){
                        mSpecialPkgMap.put(pkgName, new SPerfInfo(pkgName, mode, level, timeout));
                        ret++;
                    }
                }
            }

            //mode perflock scan
            nl = doc.getElementsByTagName(XML_TAG_PERFLOCK);
            if(null == nl){
                Slog.w(TAG, "mode perflock is null!");
            }else{
                for(int i=0; i<nl.getLength(); i++){
                    nnm = nl.item(i).getAttributes();
                    // getElementsByTagName only matches elements, so these are the standalone
                    // perflock elements, not the perflock attribute on pkg.
                    level = nnm.getNamedItem(XML_ATTR_LEVEL).getNodeValue();
                    String param = nnm.getNamedItem(XML_ATTR_PERF_PARAM).getNodeValue();
                    myLog("perflockMap add : [" + level + "], " + param );
                    synchronized(mPerfLockLevelMap){
                        mPerfLockLevelMap.put(level, new PerfLockLevel(param));
                    }
                }
            }

            //mode schedtune scan
            nl = doc.getElementsByTagName(XML_TAG_SCHEDTUNE);
            if(null == nl){
                Slog.w(TAG, "mode schedtune is null!");
            }else{
                for(int i=0; i<nl.getLength(); i++){
                    nnm = nl.item(i).getAttributes();
                    level = nnm.getNamedItem(XML_ATTR_LEVEL).getNodeValue();
                    //all runtime attribute info
                    SchedtuneParam stp = new SchedtuneParam();
                    Element e = (Element)nl.item(i);
                    // Items are searched below this schedtune element only, so each level gets its
                    // own file group; a level repeated later replaces the earlier group.
                    NodeList nlitem = e.getElementsByTagName(XML_TAG_SCHEDTUNE_ITEM);
                    for(int j=0; j < nlitem.getLength(); j++){
                        NamedNodeMap nnmitem = nlitem.item(j).getAttributes();
                        String path = nnmitem.getNamedItem(XML_ATTR_SCHEDTUNE_PATH).getNodeValue();
                        String param = nnmitem.getNamedItem(XML_ATTR_PERF_PARAM).getNodeValue();
                        String defaultParam = nnmitem.getNamedItem(XML_ATTR_SCHEDTUNE_DEFAULT).getNodeValue();
                        stp.addSchedtuneParamItem(new SchedtuneParamItem(path, param, defaultParam));
                    }
                    myLog("schedtuneMap add : " + level);
                    synchronized(mSchedtuneParamMap){
                        mSchedtuneParamMap.put(level, stp);
                    }
                }
            }

        }catch(Exception e){
            Slog.e(TAG,"# readXml # parse error ["+e.getMessage()+"]");
            e.printStackTrace();
            // Any failure, including a missing attribute or a bad number, ends up here.
            return -3;
        }
        return ret;
    }

    /**
     * Parses switchStr as decimal and splits it into the four mode flags by bit; a non-numeric
     * value throws NumberFormatException to the caller before any flag changes.
     */
    private void deciedEnableModes(String switchStr){
        int modes = Integer.parseInt(switchStr);
        // Taken under currentSPI so perfAcquire and isUsingPccore see all four flags change
        // together.
        synchronized(currentSPI){
            mEnableModePerflock = ((modes & ENABLE_FLAG_MODE_PERFLOCK) != 0);
            mEnableModePerfhint = ((modes & ENABLE_FLAG_MODE_PERFHINT) != 0);
            mEnableModeSchedtune = ((modes & ENABLE_FLAG_MODE_SCHEDTUNE) != 0);
            mEnableModeStartSpeed = ((modes & ENABLE_FLAG_MODE_STARTSPEED) != 0);
        }
        Slog.i(TAG,"newest switch = " + modes);
    }

    /**
     * Debug-only logging, silent unless the debug property is set.
     */
    public void myLog(String msg){
        if(mDebug){
            Slog.d(TAG,msg);
        }
    }

    /**
     * One pkg entry: a perf-lock timeout used by getPkgPerfLock and a level, where "FST" switches
     * the package to the inode-index path.
     */
    public static class PerfInfo {//normal pkgname map
        public String mPkgName = null;
        public int mPerfLock   = 0;
        public String mLevel   = DEFAULT_LEVEL;//default value

        public PerfInfo(String pkgName, int perfLock, String level){
            this.mPkgName = pkgName;
            this.mPerfLock = perfLock;
            this.mLevel = level;
        }

        public PerfInfo(String pkgName){
            this.mPkgName = pkgName;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PerfInfo{");
            sb.append(mPkgName).append(' ')
                    .append(mPerfLock).append(' ')
                    .append(mLevel).append('}');
            return sb.toString();
        }

    }

    /**
     * One spkg entry or the active-boost record; as currentSPI it is changed in place by setValue
     * and resetValue, so other code must hold its monitor when reading it.
     */
    public static class SPerfInfo {//speciall pkgname map
        public String mPkgName = DEFAULT_NONE;
        public int mMode     = DEFAULT_MODE;
        public String mLevel   = DEFAULT_LEVEL;
        /**
         * Captured from the shared default when the object is created, before the constructor
         * overwrites it.
         */
        public int mTimeout    = mDefaultTimeout;

        public SPerfInfo(String pkgName, int mode, String level, int timeout ){
            this.mPkgName = pkgName;
            this.mMode = mode;
            this.mLevel = level;
            this.mTimeout = timeout;
        }

        /**
         * Copies every field rather than keeping a reference, so later online edits to the spkg
         * entry do not change the active record.
         */
        public void setValue(SPerfInfo spi){
            this.mPkgName = spi.mPkgName;
            this.mMode = spi.mMode;
            this.mLevel = spi.mLevel;
            this.mTimeout = spi.mTimeout;
        }

        /**
         * Puts back the "nothing held" state checked by mayPerfRelease, with the timeout taken
         * from the shared default as it stands now.
         */
        public void resetValue(){
            this.mPkgName = DEFAULT_NONE;
            this.mMode = DEFAULT_MODE;
            this.mLevel = DEFAULT_LEVEL;
            this.mTimeout = mDefaultTimeout;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SPerfInfo{");
            sb.append(mPkgName).append(' ')
                    .append(mMode).append(' ')
                    .append(mLevel).append(' ')
                    .append(mTimeout).append('}');
            return sb.toString();
        }
    }

    /**
     * Holds the int array handed to BoostFramework.perfLockAcquire for one level.
     */
    public static class PerfLockLevel {//level number to parameter
        private int[] mParam;

        public PerfLockLevel(String param){
            readParam(param);
        }

        private void readParam(String param){
            // For example "0x10,5" splits into "0x10" and "5" and yields {16, 5}.
            List<String> list = Arrays.asList(param.split(PARAM_PATTERN));
            int size = list.size();
            try{
                // The array is allocated before parsing, so a bad element leaves the values parsed
                // so far followed by zeros, and the bad entry is only logged.
                mParam = new int[size];
                for(int i=0; i<size; i++){
                    mParam[i] = numberStringToInt(list.get(i));
                }
            }catch(Exception ex){
                Slog.e(TAG, "Exception readParam: " + param + " ex->" + ex.getMessage());
            }
        }

        public int[] getParam(){
            return mParam;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PerfLockLevel{");
            if(null != mParam && mParam.length > 0){
                for(int i=0; i<mParam.length - 1; i++){
                    sb.append(Integer.toHexString(mParam[i]));
                    sb.append(PARAM_PATTERN);
                }
                sb.append(Integer.toHexString(mParam[mParam.length-1]));
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Accepts decimal or 0x/0X hexadecimal: "0x1F" gives 31 and "12" gives 12. Hex values above
     * 0x7FFFFFFF, such as "0xFFFFFFFF", do not fit Integer.valueOf and throw
     * NumberFormatException, as does any non-numeric text.
     */
    public static int numberStringToInt(String numStr){
        if(numStr.startsWith("0x")||numStr.startsWith("0X")){
            numStr = numStr.substring(2);
            return Integer.valueOf(numStr, 16).intValue();
        }
        return Integer.valueOf(numStr).intValue();
    }

    /*
        <schedtune level="1">
            <item path="xxx" param="a" default="aa"></item>
            ... ...
        </schedtune>
    */
    public class SchedtuneParamItem{
        /**
         * One file to write: param on acquire and the default on reset. The class keeps Object
         * identity equality, so HashSet never merges two items with the same path.
         */
        private String mPath = null;
        private String mParam = "0";
        private String mDefaultParam = "0";

        public SchedtuneParamItem(String path, String param, String defaultParam){
            this.mPath = path;
            this.mParam = param;
            this.mDefaultParam = defaultParam;
        }

        public String getPath(){
            return mPath;
        }

        public String getParam(){
            return mParam;
        }

        public String getDefaultParam(){
            return mDefaultParam;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SchedtuneParamItem{");
            sb.append(mPath).append(',')
                    .append(mParam).append(',')
                    .append(mDefaultParam).append('}');
            return sb.toString();
        }

    }

    /**
     * The group of files for one schedtune level; writes cover the whole set, in HashSet order,
     * which is not the order of the configuration.
     */
    public static class SchedtuneParam{
        /**
         * Locked during both adds and writes, so a group cannot change while it is being written.
         */
        private HashSet<SchedtuneParamItem> mItemSet = new HashSet<SchedtuneParamItem>();

        public void addSchedtuneParamItem(SchedtuneParamItem item){
            synchronized(mItemSet){
                mItemSet.add(item);
            }
        }

        /**
         * Writes every acquire value; if any write fails it writes every default value to undo
         * what was done and returns false, so a level is either fully applied or put back to
         * defaults.
         */
        public boolean writePerfFiles(String level){
            if(!writeSchedtuneValue(true,level)){
                writeSchedtuneValue(false,level);
                return false;
            }
            return true;
        }

        public boolean resetPerfFiles(String level){
            return writeSchedtuneValue(false, level);
        }

        /**
         * Returns false as soon as a file is missing or an IOException occurs, leaving the items
         * already handled written and the rest untouched.
         */
        private boolean writeSchedtuneValue(boolean acquire, String level){
            FileOutputStream fos = null;
            File f = null;
            boolean ret = true;
            try{
                synchronized(mItemSet){
                    // Each item opens, writes and closes its own stream; the finally block closes
                    // the last stream again, which is harmless once it is closed.
                    for(SchedtuneParamItem item : mItemSet){ 
                        f = new File(item.getPath());
                        // A missing file stops the whole group, not only that item.
                        if(!f.exists()){
                            Slog.e(TAG, "Exception : file not exits :" + item.getPath());
                            return false;
                        }
                        fos = new FileOutputStream(item.getPath());
                        String cmd = acquire ? item.getParam() : item.getDefaultParam();
                        byte[] statebuffer = cmd.getBytes();
                        fos.write(statebuffer);
                        if(mDebug){
                            Slog.i(TAG, "writeSchedtuneValue : level =" + level + ", " + item);
                        }
                        fos.close();
                    }
                }
            }catch(IOException ex){
                Slog.e(TAG, "writeSchedtuneValue failed : level = " + level + ",ex->" + ex.getMessage());
                ret = false;
            }finally{
                try{
                    if(fos != null){
                        fos.close();
                        fos = null;
                    }
                }catch(IOException ex){
                    Slog.e(TAG, "IO close failed : level = " + level + ",ex->" + ex.getMessage());
                    ret = false;
                }
            }
            return ret;
        }
    }

    //process faster start when run a new app
    private boolean acquirePerfForStart(String pkgName) {
        // Also requires the start-speed mode bit; the lookup and writes happen on the perf thread.
        if(null == pkgName || !mEnable || !mEnableModeStartSpeed){
            return false;
        }
        Message msg = Message.obtain(mPerfHandler,MSG_STARTSPEED_SCHEDTUNE);
        msg.obj = pkgName;
        // Put at the front of the queue so a launch boost is not held up behind delayed or queued
        // work.
        mPerfHandler.sendMessageAtFrontOfQueue(msg);
        return true;
    }

    /**
     * Boost start speed of pkgName
     * always returns true
     */
    public boolean acquirePerfForStartSpeed(String pkgName, BoostFramework perfBoost){
        // The perf-lock timeout is only logged; the boost itself is the start-speed schedtune
        // queued by acquirePerfForStart.
        int timeout = getPkgPerfLock(pkgName);
        if(timeout > 0){
            myLog("perfLock : boost "+ pkgName + " " +timeout);
        }
        acquirePerfForStart(pkgName);
        return true;
    }

    /**
     * The handler thread and its handler, created in the constructor and used for all posted and
     * delayed work below.
     */
    HandlerThread mPerfManagerThread = null;
    PerfProcessHandler mPerfHandler = null;

    /**
     * Message codes for PerfProcessHandler; the TIMEOUT codes are the delayed undo for the
     * matching set calls.
     */
    private static final int MSG_STARTSPEED_SCHEDTUNE = 1;
    private static final int MSG_STARTSPEED_SCHEDTUNE_TIMEOUT = 2;
    private static final int MSG_GET_ONLINECONFIG = 3;
    private static final int MSG_SET_CPUSET_SURFACEFLINGER = 4;
    private static final int MSG_RESET_CPUSET_SURFACEFLINGER = 5;
    private static final int MSG_SYSTEMSERVER_UX_TIMEOUT = 6;
    private static final int MSG_SET_LAUNCHER_UX = 7;
    private static final int MSG_SET_ANIMLF_UX_TIMEOUT = 8;
    private static final int MSG_SET_KEYDISPATCHING_UX_TIMEOUT = 9;

    /**
     * Runs every delayed and posted task on the perf thread, so start-speed state, config updates
     * and UX timeouts never run at the same time as each other.
     */
    private class PerfProcessHandler extends Handler{

        public PerfProcessHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            myLog("handleMessage # msg=" + msg);
            switch(msg.what){
                case MSG_STARTSPEED_SCHEDTUNE:{
                    startSpeedSchedtune((String)msg.obj);
                    break;
                }
                case MSG_STARTSPEED_SCHEDTUNE_TIMEOUT:{
                    finishSpeedSchedtune((String)msg.obj);
                    break;
                }
                case MSG_GET_ONLINECONFIG:{
                    forceUpdateOnlineConfigImmediately();
                    break;
                }
                case MSG_SET_CPUSET_SURFACEFLINGER:{
                    doSetCpusetOfSurfaceFlinger("display");
                    break;
                }
                case MSG_RESET_CPUSET_SURFACEFLINGER:{
                    doSetCpusetOfSurfaceFlinger("foreground");
                    break;
                }
                case MSG_SYSTEMSERVER_UX_TIMEOUT:{
                    setSystemServerToUx(false);
                    break;
                }
                case MSG_SET_LAUNCHER_UX:{
                    Bundle bLauncher = msg.getData();
                    int pidLauncher = bLauncher.getInt("pid");
                    boolean enable = bLauncher.getBoolean("enable");
                    setThreadToUxInternal(pidLauncher, enable);
                    break;
                }
                case MSG_SET_ANIMLF_UX_TIMEOUT:{
                    setAnimLfThreadToUxInternal(false);
                    break;
                }
                case MSG_SET_KEYDISPATCHING_UX_TIMEOUT:{
                    // msg.obj carries the boxed thread id set by
                    // setInterceptKeyBeforeDispatchingToUx.
                    setInterceptKeyBeforeDispatchingToUxInternal((int)msg.obj, false);
                    break;
                }
                default:{
                    break;
                }
            }
        }

    }

    /**
     * The start-speed schedtune level now written, or "-1" when none is; only touched on the perf
     * thread.
     */
    private String mCurrentSpeedLevel = "-1";

    /**
     * Chooses the level and timeout for a launch: a mode 4 spkg entry gives its own, any other
     * package uses level "0" with the shared default timeout. For example, launching one app with
     * level "2" and 3000 ms writes level 2 and schedules its reset 3 s later; another launch with
     * level "2" within that time only pushes the reset back.
     */
    private void startSpeedSchedtune(String pkgName){
        SPerfInfo spi = null;
        String level = DEFAULT_LEVEL;
        int timeout = mDefaultTimeout;
        synchronized(mSpecialPkgMap){
            spi = mSpecialPkgMap.get(pkgName);
        }
        // An spkg entry of another mode (perflock or schedtune) does not count here, so such a
        // package gets the default start level.
        if(null != spi && spi.mMode == PERF_MODE_STARTSPEED){
            level = spi.mLevel;
            timeout = spi.mTimeout;
        }
        //only need remove message to change message executing time
        if(level.equals(mCurrentSpeedLevel)){
            // The level's files are already written, so only the pending reset is replaced with
            // one the new timeout away.
            mPerfHandler.removeMessages(MSG_STARTSPEED_SCHEDTUNE_TIMEOUT);
            Message msg = Message.obtain(mPerfHandler,MSG_STARTSPEED_SCHEDTUNE_TIMEOUT);
            msg.obj = level;
            mPerfHandler.sendMessageDelayed(msg, timeout);
            Slog.i(TAG, "startSpeedSchedtune # level:"+ level +" # change TIMEOUT:"+timeout);
        }else{
            SchedtuneParam stp = null;
            synchronized(mSchedtuneParamMap){
                stp = mSchedtuneParamMap.get(level);
            }
            if(null != stp){
                // A different level is active, so it is reset first; its pending timeout is
                // removed so it cannot reset the wrong level later.
                if(!LEVEL_REMOVE.equals(mCurrentSpeedLevel)){
                    mPerfHandler.removeMessages(MSG_STARTSPEED_SCHEDTUNE_TIMEOUT);
                    finishSpeedSchedtune(mCurrentSpeedLevel);
                }
                // mCurrentSpeedLevel changes only on success; if the write fails the previous
                // level has already been reset.
                if(stp.writePerfFiles(level)){
                    mCurrentSpeedLevel = level;
                    Message msg = Message.obtain(mPerfHandler,MSG_STARTSPEED_SCHEDTUNE_TIMEOUT);
                    msg.obj = level;
                    mPerfHandler.sendMessageDelayed(msg, timeout);
                    Slog.i(TAG, "startSpeedSchedtune # level = " + level);
                }else{
                    Slog.e(TAG, "startSpeedSchedtune # level:"+ level +" write failed!!!");
                }
            }else{
                Slog.e(TAG, "startSpeedSchedtune # stp = null : " + level);
            }
        }
    }

    /**
     * Writes the defaults for level and marks no start level active; on failure mCurrentSpeedLevel
     * keeps its value, so the next launch tries to reset it again.
     */
    private void finishSpeedSchedtune(String level){
        SchedtuneParam stp = null;
        synchronized(mSchedtuneParamMap){
            stp = mSchedtuneParamMap.get(level);
        }
        if(null != stp){
            if(!stp.resetPerfFiles(level)){
                Slog.e(TAG, "finishSpeedSchedtune # level:"+ level +" reset failed!!!");
            }else{
                // Only now can the next startSpeedSchedtune skip the reset of the old level.
                mCurrentSpeedLevel = LEVEL_REMOVE;
                Slog.i(TAG, "finishSpeedSchedtune # level = " + level);
            }
        }else{
            Slog.e(TAG, "finishSpeedSchedtune # stp = null : " + level);
        }
    }

    //gaming core
    private static final String GAMING_CORE_SWITCH_PATH = "/sys/module/opchain/parameters/boost_tl";
    /**
     * Persisted USB connector settings; initUsbConnectorProtector writes them back to the matching
     * sysfs nodes at each start.
     */
    private static final String PROP_USB_CONNECTOR = "persist.sys.opperf.usb";
    private static final String PROP_USB_CONNECTOR_TEMP = "persist.sys.opperf.usb_temp";
    private static final String PROP_USB_CONNECTOR_INTERVAL = "persist.sys.opperf.usb_interval";
    /**
     * Charger driver parameter nodes; echo skips them when absent.
     */
    private static final String PATH_USB_CONNECTOR = "/sys/module/qpnp_smb5/parameters/disable_connector_protect";
    private static final String PATH_USB_CONNECTOR_TEMP = "/sys/module/qpnp_smb5/parameters/usb_connector_temp";
    private static final String PATH_USB_CONNECTOR_INTERVAL = "/sys/module/qpnp_smb5/parameters/usb_interval_temp";

    /**
     * Callback given to ConfigObserver; it hands each received JSON array to the same parser used
     * at startup.
     */
    class MyConfigUpdater implements ConfigObserver.ConfigUpdater{
        @Override
        public void updateConfig(JSONArray configJSONArray){
            myLog("updateConfig");
            resolvePerfConfigFromJSON(configJSONArray);
        }
    }

    private Context mContext = null;
    private ConfigObserver mMyConfigObserver;
    private static final String CONFIG_NAME = "OPPerf";

    /**
     * online configs update
     * abstract online config into this module
     */
    public void initOnlineConfig(Context context){
        // Must be called once a Context exists; it also sets screenOn, since the screen is taken
        // to be on at that point.
        myLog("initOnlineConfig");
        mContext = context;
        // The perf handler is passed to the observer, alongside the posted fetch below.
        mMyConfigObserver = new ConfigObserver(mContext, mPerfHandler, new MyConfigUpdater(), CONFIG_NAME);
        mMyConfigObserver.register();
        // Queues an immediate fetch so the stored config is applied without waiting for a change
        // notice.
        mPerfHandler.sendMessage(mPerfHandler.obtainMessage(MSG_GET_ONLINECONFIG));
        screenOn = true;
    }

    /**
     * Runs on the perf thread from MSG_GET_ONLINECONFIG; a null config from grabConfig leaves
     * everything unchanged.
     */
    private void forceUpdateOnlineConfigImmediately(){
        myLog("forceUpdateOnlineConfigImmediately");
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
        resolvePerfConfigFromJSON(configGrabber.grabConfig());
    }

    /**
     * Writes "1" or "0" to the gaming core module parameter; a missing node is only logged.
     */
    private void deciedGamingCoreEnable(boolean enable){
        myLog("ATTENTION!!!\tdeciedGCEnable: => "+enable);
        if (!echo(System.getProperty("program.root", "") + GAMING_CORE_SWITCH_PATH, enable? "1" : "0")) {
            Slog.e(TAG, "deciedGCEnable failed!");
        }
    }

    /**
     * Stores the value in a persistent system property as given, without checking it.
     */
    private void deciedDoFrameEnable(String enable){
        myLog("ATTENTION!!!\tdeciedDoFrameEnable: => "+enable);
        SystemProperties.set("persist.oneplus.frameopts",enable);
    }

    private String mUsbProtectorDisable = "NA";
    private String mUsbProtectorTemp = "NA";
    private String mUsbProtectorIntervalTemp = "NA";

    /**
     * Re-applies any stored USB protector values at startup; "NA" means never set and is skipped.
     */
    private void initUsbConnectorProtector(){
        mUsbProtectorDisable = SystemProperties.get(PROP_USB_CONNECTOR,"NA");
        mUsbProtectorTemp = SystemProperties.get(PROP_USB_CONNECTOR_TEMP,"NA");
        mUsbProtectorIntervalTemp = SystemProperties.get(PROP_USB_CONNECTOR_INTERVAL,"NA");
        if(!mUsbProtectorDisable.equals("NA")){
            echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR,mUsbProtectorDisable);
        }
        if(!mUsbProtectorTemp.equals("NA")){
            echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR_TEMP,mUsbProtectorTemp);
        }
        if(!mUsbProtectorIntervalTemp.equals("NA")){
            echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR_INTERVAL,mUsbProtectorIntervalTemp);
        }
    }

    /**
     * Each of these setters writes the persistent property, the cached field and the sysfs node,
     * so the value is re-applied after a reboot by initUsbConnectorProtector.
     */
    private void setUsbConnectorDisbaled(String disable){
        myLog("setUsbConnectorDisbaled: => "+disable);
        SystemProperties.set(PROP_USB_CONNECTOR,disable);
        mUsbProtectorDisable = disable;
        echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR,disable);
    }

    private void setUsbConnectorTemp(String temp){
        myLog("setUsbConnectorTemp: => "+temp);
        SystemProperties.set(PROP_USB_CONNECTOR_TEMP,temp);
        mUsbProtectorTemp = temp;
        echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR_TEMP,temp);
    }

    private void setUsbConnectorIntervalTemp(String temp){
        myLog("setUsbConnectorIntervalTemp: => "+temp);
        SystemProperties.set(PROP_USB_CONNECTOR_INTERVAL,temp);
        mUsbProtectorIntervalTemp = temp;
        echo(System.getProperty("program.root", "") + PATH_USB_CONNECTOR_INTERVAL,temp);
    }

    /**
     * Writes value to an existing file and returns true on success; returns false without creating
     * the file when path does not exist, or when the write or close fails.
     */
    private boolean echo(String path,String value){
        FileOutputStream fos = null;
        File f = null;
        boolean ret = true;
        try{
            f = new File(path);
            // The existence check keeps FileOutputStream from creating a plain file at a sysfs or
            // proc path.
            if(!f.exists()){
                Slog.e(TAG, "Exception : file not exits :" + path);
                return false;
            }
            fos = new FileOutputStream(path);
            byte[] statebuffer = value.getBytes();
            fos.write(statebuffer);
            if(mDebug){
                Slog.d(TAG, "echo path = " + path + ", "+value);
            }
        }catch(IOException ex){
            Slog.e(TAG, "echo failed : path="+path+",ex->" + ex.getMessage());
            ret = false;
        }finally{
            try{
                if(fos != null){
                    fos.close();
                    fos = null;
                }
            }catch(IOException ex){
                Slog.e(TAG, "IO close failed : path="+path+",ex->" + ex.getMessage());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Applies one online config array, entry by entry, choosing each by its "name"; a JSON or
     * number error stops at that entry, leaving earlier entries applied and later ones skipped.
     */
    private void resolvePerfConfigFromJSON(JSONArray jsonArray) {
    	myLog("resolvePerfConfigFromJSON " + jsonArray);
    	// A null array means nothing was fetched; the active boosts are then left as they are.
    	if(null == jsonArray){
            return;
        }
        //reset perf and schedtune parameters when update online config
        mayPerfRelease();
        // Both the package boost and any start-speed level are dropped before the maps change, so
        // no level is left written with values the new config might replace; boosts come back with
        // the next foreground change or launch.
        if(!LEVEL_REMOVE.equals(mCurrentSpeedLevel)){
            finishSpeedSchedtune(mCurrentSpeedLevel);
        }
        try{
            //each jsonObject contains all running params of each module
            JSONObject json;
            // Entries are handled in array order, so a later entry with the same name overrides an
            // earlier one.
            for(int index = 0; index < jsonArray.length(); index++){
                json = jsonArray.getJSONObject(index);
                if(json.getString("name").equals("PkgMap")){
                    JSONArray pkgInfoJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < pkgInfoJsonArray.length(); i++){
                        String pkgName = null;
                        String perflockStr;
                        JSONObject pkgInfoJsonObject = pkgInfoJsonArray.getJSONObject(i);
                        pkgName = pkgInfoJsonObject.getString("name");
                        perflockStr = pkgInfoJsonObject.getString("perflock");
                        int perflock = Integer.parseInt(perflockStr);
                        // optString gives "" when the key is absent, which then becomes the
                        // default level "0".
                        String level = pkgInfoJsonObject.optString("level");
                        if((null == level)||("".equals(level))){
                            level = DEFAULT_LEVEL;
                        }

                        synchronized (mPkgMap){
                            if(null != pkgName){
                                PerfInfo pi = mPkgMap.get(pkgName);
                                if(null != pi){
                                    // Level "-1" removes an existing entry; any other level
                                    // updates the existing PerfInfo in place, so no new object is
                                    // created.
                                    if(LEVEL_REMOVE.equals(level)){//remove pkg from map when level is "-1"
                                        mPkgMap.remove(pkgName);
                                    }else{
                                        pi.mPerfLock = perflock;
                                        pi.mLevel = level;
                                    }
                                }else{
                                    mPkgMap.put(pkgName, new PerfInfo(pkgName,perflock,level));
                                }
                            }
                            myLog("resolvePerfConfigFromJSON # " + mPkgMap.get(pkgName));
                        }
                    }
                }else if(json.getString("name").equals("switch")){
                    String switchStr = json.getString("value");
                    deciedEnableModes(switchStr);
                    myLog("resolvePerfConfigFromJSON # switch = " + switchStr);
                }else if(json.getString("name").equals("gamingcore")){
                    String gaming = json.getString("value");
                    deciedGamingCoreEnable(Boolean.parseBoolean(gaming));
                    myLog("resolvePerfConfigFromJSON # GamingCore = " + gaming);
                }else if(json.getString("name").equals("usb")){
                    String usb = json.getString("value");
                    setUsbConnectorDisbaled(usb);
                    myLog("resolvePerfConfigFromJSON # usb = " + usb);
                }else if(json.getString("name").equals("usb_temp")){
                    String temp = json.getString("value");
                    setUsbConnectorTemp(temp);
                    myLog("resolvePerfConfigFromJSON # temp = " + temp);
                }else if(json.getString("name").equals("usb_interval")){
                    String temp = json.getString("value");
                    setUsbConnectorIntervalTemp(temp);
                    myLog("resolvePerfConfigFromJSON # interval_temp = " + temp);
                }else if(json.getString("name").equals("doframe")){
                    String doFrame = json.getString("value");
                    deciedDoFrameEnable(doFrame);
                    myLog("resolvePerfConfigFromJSON # DoFrame = " + doFrame);
                }else if(json.getString("name").equals("timeout")){
                     String timeoutStr = json.getString("value");
                    // Changes the shared default for records built or reset later; existing spkg
                    // entries keep their own timeouts.
                    mDefaultTimeout = Integer.parseInt(timeoutStr);
                    myLog("resolvePerfConfigFromJSON # timeout = " + timeoutStr);
                }else if(json.getString("name").equals("spkg")){
                    JSONArray spkgInfoJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < spkgInfoJsonArray.length(); i++){
                        String pkgName = null;
                        String modeStr;
                        String level;
                        String timeoutStr;
                        JSONObject spkgInfoJsonObject = spkgInfoJsonArray.getJSONObject(i);
                        pkgName   = spkgInfoJsonObject.getString("name");
                        modeStr   = spkgInfoJsonObject.getString("mode");
                        int mode = Integer.parseInt(modeStr);
                        level     = spkgInfoJsonObject.getString("level");
                        timeoutStr = spkgInfoJsonObject.getString("timeout");
                        int timeout = Integer.parseInt(timeoutStr);

                        synchronized (mSpecialPkgMap){
                            if(null != pkgName){
                                SPerfInfo spi = mSpecialPkgMap.get(pkgName);
                                if(null != spi){
                                    // Same rule as PkgMap: "-1" removes an existing entry,
                                    // otherwise mode, level and timeout are overwritten in place.
                                    if(LEVEL_REMOVE.equals(level)){//remove pkg from map when level is "-1"
                                        mSpecialPkgMap.remove(pkgName);
                                    }else{
                                        spi.mMode = mode;
                                        spi.mLevel = level;
                                        spi.mTimeout = timeout;
                                    }
                                }else{
                                    mSpecialPkgMap.put(pkgName, new SPerfInfo(pkgName,mode,level,timeout));
                                }
                            }
                            myLog("resolvePerfConfigFromJSON # " + mSpecialPkgMap.get(pkgName));
                        }
                    }
                }else if(json.getString("name").equals("perflock")){
                    JSONArray perflockJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < perflockJsonArray.length(); i++){
                        String level;
                        String param;
                        JSONObject perflockJsonObject = perflockJsonArray.getJSONObject(i);
                        level = perflockJsonObject.getString("level");
                        param = perflockJsonObject.getString("param");
                        // Parsed outside the map lock; a malformed param leaves zeros in the array
                        // and is only logged.
                        PerfLockLevel pll = new PerfLockLevel(param);
                        synchronized(mPerfLockLevelMap){
                            mPerfLockLevelMap.put(level, pll);
                            myLog("resolvePerfConfigFromJSON #  " + mPerfLockLevelMap.get(level));
                        }
                    }
                }else if(json.getString("name").equals("schedtune")){
                    JSONArray schedtuneJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < schedtuneJsonArray.length(); i++){
                        String level;
                        // Each level's file group is rebuilt and replaces the old one entirely, so
                        // items left out of the new config are no longer written or reset.
                        SchedtuneParam stp = new SchedtuneParam();
                        JSONObject schedtuneJsonObject = schedtuneJsonArray.getJSONObject(i);
                        level = schedtuneJsonObject.getString("level");
                        JSONArray schedtuneJsonArrayForItem = schedtuneJsonObject.getJSONArray("item");
                        for(int j = 0; j < schedtuneJsonArrayForItem.length(); j++){
                            JSONObject jsitem = schedtuneJsonArrayForItem.getJSONObject(j);
                            String path = jsitem.getString("path");
                            String param = jsitem.getString("param");
                            String defaultParam = jsitem.getString("default");
                            SchedtuneParamItem item = new SchedtuneParamItem(path, param, defaultParam);
                            stp.addSchedtuneParamItem(item);
                            myLog("resolvePerfConfigFromJSON # schedtune, level = " + level + "# " + item);
                        }
                        synchronized(mSchedtuneParamMap){
                            mSchedtuneParamMap.put(level, stp);
                            myLog("resolvePerfConfigFromJSON # schedtune, add level " + level);
                        }
                    }
                }else if(json.getString("name").equals("gamingcorecompanylist")){
                    // The list is cleared first, so between the clear and the adds filterSuffix
                    // may match against an empty or partial list.
                    synchronized(suffixListCompany){
                        suffixListCompany.clear();
                    }
                    JSONArray iopInfoJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < iopInfoJsonArray.length(); i++){
                        String companyName = null;
                        JSONObject iopInfoJsonObject = iopInfoJsonArray.getJSONObject(i);
                        companyName = iopInfoJsonObject.getString("name");
                        if(null != companyName){
                            synchronized(suffixListCompany){
                                suffixListCompany.add(companyName);
                            }
                        }
                    }
                }else if(json.getString("name").equals("gamingcoregamelist")){
                    synchronized(suffixListGame){
                        suffixListGame.clear();
                    }
                    JSONArray iopInfoJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < iopInfoJsonArray.length(); i++){
                        String gameName = null;
                        JSONObject iopInfoJsonObject = iopInfoJsonArray.getJSONObject(i);
                        gameName = iopInfoJsonObject.getString("name");
                        if(null != gameName){
                            synchronized(suffixListGame){
                                suffixListGame.add(gameName);
                            }
                        }
                    }
                }else if(json.getString("name").equals("cpublacklocklist")){ // cpu lock
                    synchronized(mCpuBlackPackageList){
                        mCpuBlackPackageList.clear();
                    }
                    JSONArray iopInfoJsonArray = json.getJSONArray("value");
                    for(int i = 0; i < iopInfoJsonArray.length(); i++){
                        String pkgName = null;
                        JSONObject iopInfoJsonObject = iopInfoJsonArray.getJSONObject(i);
                        pkgName = iopInfoJsonObject.getString("name");
                        if(null != pkgName){
                            synchronized(mCpuBlackPackageList){
                                mCpuBlackPackageList.add(pkgName);
                            }
                        }
                    }
                }
                else if(json.getString("name").equals("cpulock")){
                    String cpulock = json.getString("value");
                    mEnableCpuLock = Boolean.parseBoolean(cpulock);
                    myLog("resolvePerfConfigFromJSON # mEnableCpuLock = " + cpulock);
                }else if(json.getString("name").equals("cpulockdelay")){
                    String delayStr = json.getString("value");
                    mCpuLockDelay = Integer.parseInt(delayStr);
                    myLog("resolvePerfConfigFromJSON # mCpuLockDelay = " + delayStr);
                }else if(json.getString("name").equals("cpulocktimeout")){
                    String timeoutStr = json.getString("value");
                    mDefaultCpuLockTimeout = Integer.parseInt(timeoutStr);
                    myLog("resolvePerfConfigFromJSON # cpuLockTimeout = " + timeoutStr);
                }else if(json.getString("name").equals(XML_TAG_CPULOCKNODE)){
                    String nodeStr = json.getString("value");
                    mCpuLockNode = nodeStr;
                    myLog("resolvePerfConfigFromJSON # mCpuLockNode = " + nodeStr);
                }
            }
            Slog.v(TAG, "[OnlineConfig] OPPerf updated complete");
        }catch(JSONException e){
            Slog.e(TAG, "[OnlineConfig] OPPerf JSONException:" + e.getMessage());
        }catch(Exception e){
            Slog.e(TAG, "[OnlineConfig] OPPerf Exception:" + e.getMessage());
        }
    }

    /**
     * Builds the per-process proc node path; for pid "1234" with no root property it gives
     * "/proc/1234/inode_index_disabled".
     */
    private String getInodeIndexPath(String pid){
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("program.root", "") + "/proc/");
        sb.append(pid);
        sb.append("/inode_index_disabled");
        return sb.toString();
    }

    //path must exists and can be read
    private String readNode(String path){
        // Returns the first line of the file, or "empty" if opening or reading fails.
        String result="empty";
        BufferedReader reader=null;
        try{
            reader=new BufferedReader(new FileReader(path));
            result=reader.readLine();
        }catch(IOException e){
            e.printStackTrace();
            Slog.i(TAG," ***ERROR*** Here is what I know: "+e.getMessage());
        }finally{
            if(reader!=null){
                try{
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Packs pid and flag into a Bundle and posts them, so the /proc scans and UX writes run on the
     * perf thread.
     */
    public void setThreadToUx(int pid,boolean enable){
        Message msg = mPerfHandler.obtainMessage(MSG_SET_LAUNCHER_UX);
        Bundle b = new Bundle();
        b.putInt("pid",pid);
        b.putBoolean("enable",enable);
        msg.setData(b);
        mPerfHandler.sendMessage(msg);
    }

    /**
     * Enabling marks the render thread as UX and both hwui tasks as special UX, then takes the UX
     * lock for pid; disabling releases the lock first and then clears the marks.
     */
    private void setThreadToUxInternal(int pid,boolean enable){
        if(enable){
            // Also queues the SurfaceFlinger "display" cpuset request, which resets itself 600 ms
            // later.
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                setCpusetOfSurfaceFlinger("display");
                UIFirstUtils.setUxThread(pid,getRenderThreadId(pid),"1");
                UIFirstUtils.setSpecialUxThread(pid,getHwuiThread0Id(pid),"1");
                UIFirstUtils.setSpecialUxThread(pid,getHwuiThread1Id(pid),"1");

                UIFirstUtils.applyUxThreadLock(pid);
            }
        }else{
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                // The render thread of the pid passed to updateCurrentLauncherPid keeps its mark;
                // only other processes lose it.
                UIFirstUtils.releaseUxThreadLock(pid);
                //keep the render thread of the current launcher boosted
                if(getCurrentLauncherPid() != pid){
                    UIFirstUtils.setUxThread(pid,getRenderThreadId(pid),"0");
                }
                UIFirstUtils.setSpecialUxThread(pid,getHwuiThread0Id(pid),"0");
                UIFirstUtils.setSpecialUxThread(pid,getHwuiThread1Id(pid),"0");
            }
        }
    }

    /**
     * Returns 0 for pid 0; reuses the cached tid when pid is the last scanned process; otherwise
     * asks the activity manager when one has been given, and if none has, returns whatever tid is
     * cached from before.
     */
    private int getRenderThreadId(int pid){
        if(pid == 0)
            return pid;
        // mLauncherPid is set only by getSpecialThreadOfLauncher, so the render tid is cached for
        // the process last scanned for hwui threads.
        if(pid == mLauncherPid && mRenderThreadTid != 0)
            return mRenderThreadTid;
        if(mAms != null){
            mRenderThreadTid= ActivityManagerServiceInjector.getRenderThreadTid(mAms, pid);
        }
        return mRenderThreadTid;
    }

    /**
     * Same caching rule as the render thread: a cached nonzero tid for the same pid skips the
     * /proc scan.
     */
    private int getHwuiThread0Id(int pid){
        if(pid == 0)
            return pid;
        if(pid == mLauncherPid && mHwuiThreadTid0 != 0)
            return mHwuiThreadTid0;
        // The scan fills both hwui tids, so a call for thread 1 after thread 0 reuses the result
        // when thread 1 was found.
        getSpecialThreadOfLauncher(pid);
        return mHwuiThreadTid0;
    }

    private int getHwuiThread1Id(int pid){
        if(pid == 0)
            return pid;
        if(pid == mLauncherPid && mHwuiThreadTid1 != 0)
            return mHwuiThreadTid1;
        getSpecialThreadOfLauncher(pid);
        return mHwuiThreadTid1;
    }

    //Get tid for hwuiTask0 & hwuiTask1
    private int getSpecialThreadOfLauncher(int pid){
        // Walks /proc/<pid>/task and reads each thread's comm to find the hwuiTask0 and hwuiTask1
        // threads; returns 1 after a scan, 0 when the task directory cannot be listed.
        final String path = System.getProperty("program.root", "") + "/proc/"+String.valueOf(pid)+"/task";
        File file = new File(path);
        File[] files = file.listFiles();
        // Both tids are cleared before scanning, so a thread that no longer exists reports 0.
        mHwuiThreadTid0 = 0;
        mHwuiThreadTid1 = 0;
        // On this path mLauncherPid keeps its old value, so the cleared tids are not cached for
        // pid.
        if(files==null){
            Slog.i(TAG, "getSpecialThreadOfLauncher empty");
            return 0;
        }
        for (File f:files){
            // For example "/proc/1234/task/1250" splits into "/proc/1234" and "1250", and the
            // second part is the thread id.
            String[] arr = f.getPath().split("/task/");
            if(arr.length >= 2){
                final String comm = readNode(System.getProperty("program.root", "") + "/proc/"+arr[1]+"/comm");
                if(comm.equals("hwuiTask0")){
                    mHwuiThreadTid0 = Integer.parseInt(arr[1]);
                    Slog.i(TAG, "getSpecialThreadOfLauncher mHwuiThreadTid0 = " + mHwuiThreadTid0);
                }else if(comm.equals("hwuiTask1")){
                    mHwuiThreadTid1 =  Integer.parseInt(arr[1]);
                    Slog.i(TAG, "getSpecialThreadOfLauncher mHwuiThreadTid1 = " + mHwuiThreadTid1); 
                }
            }
        }
        // Recorded only after a complete scan, which makes the cached tids valid for this pid.
        mLauncherPid = pid;
        return 1;
    }

    /**
     * Marks the system_server main thread (tid equal to its pid) as special UX for 5000 ms; each
     * enable restarts that timer, and a disable clears both the mark and the pending timeout.
     */
    public void setSystemServerToUx(boolean enable){
        if(enable){
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),android.os.Process.myPid(),"1");
                // The old timeout is removed first so that several enables leave just one reset, 5
                // s after the last.
                mPerfHandler.removeMessages(MSG_SYSTEMSERVER_UX_TIMEOUT);
                Message msg = mPerfHandler.obtainMessage(MSG_SYSTEMSERVER_UX_TIMEOUT);
                mPerfHandler.sendMessageDelayed(msg,5000);
            }
        }else{
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                mPerfHandler.removeMessages(MSG_SYSTEMSERVER_UX_TIMEOUT);
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),android.os.Process.myPid(),"0");
            }
        }
    }

    public void setAnimThreadToUx(boolean enable){
        //set AnimationThread & DisplayThread
        if(enable){
            // There is no timeout here; the caller must call with false to clear the animation and
            // display thread marks.
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                setCpusetOfSurfaceFlinger("display");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),AnimationThread.get().getThreadId(),"1");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),DisplayThread.get().getThreadId(),"1");
            }
        }else{
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),AnimationThread.get().getThreadId(),"0");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),DisplayThread.get().getThreadId(),"0");
            }
        }
    }

    /**
     * The mark is set at once on the caller's thread and cleared 300 ms later on the perf thread;
     * a repeat call within that time restarts the 300 ms.
     */
    public void setAnimLfThreadToUx(){
        //set SurfaceAnimationThread
        setAnimLfThreadToUxInternal(true);
        mPerfHandler.removeMessages(MSG_SET_ANIMLF_UX_TIMEOUT);
        Message msg = Message.obtain(mPerfHandler,MSG_SET_ANIMLF_UX_TIMEOUT);
        mPerfHandler.sendMessageDelayed(msg,mAnimLFTimeout);
    }

    private void setAnimLfThreadToUxInternal(boolean enable){
        //set SurfaceAnimationThread
        if(enable){
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                Slog.i(TAG,"setAnimLfThreadToUxInternal true");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),SurfaceAnimationThread.get().getThreadId(),"1");
            }
        }else{
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                Slog.i(TAG,"setAnimLfThreadToUxInternal false");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),SurfaceAnimationThread.get().getThreadId(),"0");
            }
        }
    }

    public void setInterceptKeyBeforeDispatchingToUx(int tid){
        //set interceptKeyBeforeDispatching
        setInterceptKeyBeforeDispatchingToUxInternal(tid,true);
        // Only one clear is pending at a time: a newer call replaces the pending clear even when
        // it carries a different tid.
        mPerfHandler.removeMessages(MSG_SET_KEYDISPATCHING_UX_TIMEOUT);
        Message msg = Message.obtain(mPerfHandler,MSG_SET_KEYDISPATCHING_UX_TIMEOUT);
        // The tid travels in msg.obj so that the timeout clears the same thread.
        msg.obj = Integer.valueOf(tid);
        mPerfHandler.sendMessageDelayed(msg,mKeyDispatchingTimeout);
    }

    private void setInterceptKeyBeforeDispatchingToUxInternal(int tid,boolean enable){
        //set key dispatching thread
        if(enable){
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                Slog.i(TAG,"setInterceptKeyBeforeDispatchingToUxInternal true");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),tid,"1");
            }
        }else{
            if(UIFirstUtils.IS_SUPPORT_UIFIRST){
                Slog.i(TAG,"setInterceptKeyBeforeDispatchingToUxInternal false");
                UIFirstUtils.setSpecialUxThread(android.os.Process.myPid(),tid,"0");
            }
        }
    }

    /**
     * A null ams leaves the previous service in place; until one is given, getRenderThreadId
     * cannot query render thread ids.
     */
    public void updateCurrentLauncherPid(int pid,ActivityManagerService ams){
        mCurrentLauncherPid = pid;
        Slog.i(TAG, "updateCurrentLauncherPid mCurrentLauncherPid = " + mCurrentLauncherPid);
        if(ams != null){
            mAms = ams;
            Slog.i(TAG, "updateCurrentLauncherPid mAms set");
        }
    }

    /**
     * Set only through updateCurrentLauncherPid; 0 until then.
     */
    private int getCurrentLauncherPid(){
        return mCurrentLauncherPid;
    }

    //cpuset
    public boolean setCpusetOfSurfaceFlinger(String path)
    {
        //only allowed to set cpuset of surfaceflinger to be display
        if (path != null && path.equals("display"))
        {
            // Only "display" is allowed from outside; the "foreground" reset is sent only by the
            // handler's own timeout.
            Message msg = Message.obtain(mPerfHandler,MSG_SET_CPUSET_SURFACEFLINGER);
            mPerfHandler.sendMessage(msg);
            return true;
        }
        else
        {
            Slog.i(TAG,"not allowed to set cpuset of surfaceflinger to: " + path);
            return false;
        }
    }

    /**
     * Sends SurfaceFlinger a one-way binder transaction chosen by path, and after a "display"
     * request schedules the reset 600 ms later; returns false if the service is not found or the
     * transaction throws.
     */
    private boolean doSetCpusetOfSurfaceFlinger(String path){
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,"doSetCpusetOfSurfaceFlinger#"+path);
        IBinder mSurfaceFlinger;
        // Looked up on every call rather than cached.
        mSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        if (mSurfaceFlinger == null)
        {
            return false;
        }
        // "display" selects the first transaction code; any other path, which here is only
        // "foreground", selects the second.
        int code = path.equals("display") ? 20008 : 20009;
        boolean succeed = true;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        try {
            mSurfaceFlinger.transact(code, data, null, 0);
            // Each new display request pushes back the pending reset, so the reset happens 600 ms
            // after the last request.
            if(code == 20008){
                mPerfHandler.removeMessages(MSG_RESET_CPUSET_SURFACEFLINGER);
                Message msg = Message.obtain(mPerfHandler,MSG_RESET_CPUSET_SURFACEFLINGER);
                mPerfHandler.sendMessageDelayed(msg, mSurafaceFlingerCpusetTimeout);
            }
        } catch (Exception  e) {
            e.printStackTrace();
            succeed = false;
        } finally {
            // The parcel is recycled on both success and failure; no reply parcel is used.
            data.recycle();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return succeed;
    }

    /**
     * Finds the process that owns window w, using the parent's session for child windows; returns
     * null for windows owned by system_server or with a negative session pid.
     */
    public WindowProcessController getWindowProcessController(WindowState w){
        final WindowState parentWindow = w.getParentWindow();
        Session session = parentWindow != null?parentWindow.mSession:w.mSession;
        // Needs mWms, which screenFrozenBoost sets before calling this.
        if(session.mPid != ActivityManagerService.MY_PID && session.mPid >= 0){
            final WindowProcessController app = mWms.mAtmService.getProcessController(
                            session.mPid,session.mUid);
            return app;
        }else{
            return null;
        }
    }

    /**
     * Enable marks the main thread of every window-owning process as UX and remembers it; disable
     * clears those marks, except for processes now in the top process state, and forgets the list.
     */
    public void screenFrozenBoost(boolean enable){
        // Fetched through ServiceManager each time, which also sets the field that
        // getWindowProcessController relies on.
        mWms = (WindowManagerService) ServiceManager.getService(Context.WINDOW_SERVICE);
        // Holding the window manager's global lock keeps the window tree and process controllers
        // stable while they are walked.
        synchronized(mWms.mGlobalLock){
            if(enable){
                // Every window is visited, so a process with several windows is added and marked
                // once per window.
                mWms.mRoot.forAllWindows((w) -> {
                    WindowProcessController app = getWindowProcessController(w);
                    if(app != null){
                        myLog("add to boost list:"+ w + " in pid "+app);
                        mUxBoostList.add(app);
                        UIFirstUtils.setUxThread(app.getPid(), app.getPid(), "1");
                    }
                },true);
            }else{
                for(WindowProcessController app:mUxBoostList){
                    // The top process keeps its UX mark and is still dropped from the list below.
                    if(app.getCurrentProcState() == ActivityManager.PROCESS_STATE_TOP){
                        continue;
                    }
                    UIFirstUtils.setUxThread(app.getPid(), app.getPid(), "0");
                    myLog("deboost ->" +app.getPid());
                }
                // Clearing the list after the loop means a later enable starts fresh, without the
                // processes from the previous freeze.
                mUxBoostList.clear();
            }
        }
    }

}//OnePlusPerfManager
