/*
 * Runs background dexopt for apps on a dedicated low-priority handler thread, driven by
 * foreground-app changes and by requests to compile secondary dex files. Public entry points
 * filter their input and post messages to MainHandler, and its handleMessage calls performDexOpt
 * through the PackageManagerService set in initInstance. Packages whose primary dexopt succeeded
 * are kept in mAllDexOptLists, restored from a '#'-separated file shortly after initInstance and
 * written back on shutdown. Callers need getInstance first, then initInstance before any dexopt
 * can succeed, and initOnlineConfig after a context is set. Online config can change the enable
 * flags and grow the blacklists.
 */
package com.android.server.pm;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import com.android.server.ServiceThread;
import com.android.server.pm.dex.DexoptOptions;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnePlusDexOptManager implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener,IOnePlusDexOptManager{

    /**
     * Created lazily in getInstance with no locking, so the first call must not race with another.
     */
    private static OnePlusDexOptManager mInstance = null;
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static Context mContext;
    private ConfigObserver mConfigObserver;

    private PackageManagerService mPms;
    /**
     * Read from PROP_ENABLE at construction; setEnable changes it and also stores it back in the
     * property, so the value holds across restarts.
     */
    private static boolean isUSING = true;
    private static boolean mSecondaryDexEnable = true;
    private static boolean mCpuSetEnable = true;
    private static boolean mThreadConfigEnable = true;

    private static final int DO_FRIST_OPT = 1;
    private static final int RESTORE_FROM_DISK = 2;
    private static final int DO_DEXOPT_FOR_SECONDARY_DEX = 3;
    private static final int MSG_PACKAGE_REMOVED = 4;
    private static final int MSG_PRIMARY_DEX_DONE = 5;

    /**
     * Set only by restoreFromDisk; while false, initInstance schedules a restore.
     */
    private boolean mRestoreDone = false;

    private static final String PROP_ENABLE = "persist.sys.opdom.enable";

    /**
     * Holds the package whose primary dexopt is in progress, or the sentinel "unlocked" between
     * runs.
     */
    private volatile String mLastDexoptPkg = "unlocked";
    /**
     * Any value other than 0 turns every entry point and performDexOpt into a no-op.
     */
    private int mCurrentUserId = 0;

    /**
     * A foreground package in this list makes frontPackageChanged ignore the whole switch.
     */
    private ArrayList<String> mSkipList = new ArrayList<String>();
    /**
     * Packages here never get primary dexopt, even after leaving the front a second time.
     */
    private ArrayList<String> mBlackList = new ArrayList<String>();
    /**
     * Packages whose primary dexopt is done; this is the list persisted to OPTDOM_PATH.
     */
    private ArrayList<String> mAllDexOptLists = new ArrayList<String>();
    /**
     * Packages seen leaving the front at least once; entries are removed only by packageRemoved.
     */
    private ArrayList<String> mTmpDexOptLists = new ArrayList<String>();
    private ArrayList<String> mSecondaryDexBlackList = new ArrayList<String>();
    private ArrayList<String> mSecondaryDexPkgBlackList = new ArrayList<String>();
    /**
     * Secondary dex paths queued or being compiled, used to drop duplicate requests.
     */
    private ArrayList<String> mTmpSecondaryDexOptLists = new ArrayList<String>();

    private static final String OPTDOM_PATH = "/data/system/opdom";

    public static final String TAG = "OPDOM";
    final ServiceThread mHandlerThread;
    final MainHandler mHandler;

    /**
     * Private so instances come only from getInstance; the listener is registered only while the
     * property is enabled, but the thread and handler are always created.
     */
    private OnePlusDexOptManager(){
        isUSING = SystemProperties.getBoolean(PROP_ENABLE,true);
        if(isUSING){
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        }
        mHandlerThread = new ServiceThread(TAG, Process.THREAD_PRIORITY_BACKGROUND, true);
        mHandlerThread.start();
        mHandler = new MainHandler(mHandlerThread.getLooper());
        // do not dexopt for com.android.packageinstaller after receive front package changed from app monitor
        //do not dexopt for SCREEN OFF
        mSkipList.add("com.android.packageinstaller");
        mSkipList.add("com.android.permissioncontroller");
        mSkipList.add("SCREEN OFF");
        mBlackList.add("SCREEN OFF");
        mBlackList.add("net.oneplus.launcher");
    }

    /**
     * The context is overwritten on every call, and initOnlineConfig uses whichever context was
     * stored last.
     */
    public static OnePlusDexOptManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OnePlusDexOptManager();
        }
        mContext = context;
        return mInstance;
    }

    /**
     * The restore runs on the handler thread 5000 ms later; until initInstance sets mPms,
     * performDexOpt returns false.
     */
    public void initInstance(PackageManagerService mPms){
        this.mPms = mPms;
        if(!mRestoreDone){
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RESTORE_FROM_DISK), 5000);
        }
    }

    /**
     * Config updates go to OneplusDexConfigUpdater and then resolveConfigCommon; mHandler is
     * passed so the observer can use the background thread.
     */
    public void initOnlineConfig() {
          Slog.d(TAG,"initOnlineConfig");
          mConfigObserver = new ConfigObserver(mContext, mHandler, new OneplusDexConfigUpdater(), "OneplusDexoptConfig");
          mConfigObserver.register();
    }

    /**
     * Implement OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener
     */
    @Override
    public void frontPackageChanged(String curPkg, int curUid, int curPid,String lastPkg, int lastUid, int lastPid){
        //do not dexopt if disabled, not the owner user, or either package is unknown
        if(!isUSING || mCurrentUserId !=0 || lastPkg == null || curPkg == null)return;
        // Only the incoming package is checked against the skip list, so switching to the package
        // installer or to "SCREEN OFF" triggers nothing for the app that left.
        if(mSkipList.contains(curPkg)){
            return;
        }else{
            synchronized(mTmpDexOptLists){
                //the first time a package leaves the front it is only recorded
                if(!mTmpDexOptLists.contains(lastPkg)){
                    // Example: the first time app A goes to the background it is only added here;
                    // the next time A leaves the front, a DO_FRIST_OPT message is posted for A.
                    mTmpDexOptLists.add(lastPkg);
                    return;
                }
            }
            if (DEBUG) Slog.d(TAG, "Start to dexopt for "+lastPkg+" mTmpDexOptLists# "+mTmpDexOptLists);
            mHandler.sendMessage(mHandler.obtainMessage(DO_FRIST_OPT,lastPkg));
        }
    }

    /**
     * Clearing the temp entry means a reinstalled package must again leave the front twice; the
     * done list is changed on the handler thread so it stays ordered with queued dexopt messages.
     */
    public void packageRemoved(String packageName){
        if(!isUSING || mCurrentUserId !=0 || packageName == null)return;
        synchronized(mTmpDexOptLists){
            if(mTmpDexOptLists.contains(packageName)){
                mTmpDexOptLists.remove(packageName);
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PACKAGE_REMOVED,packageName));
    }

    private void handlePackageRemoved(String packageName){
        synchronized(mAllDexOptLists){
            if(mAllDexOptLists.contains(packageName)){
                mAllDexOptLists.remove(packageName);
            }
        }
    }

    /**
     * Lets code outside this class mark a package as having primary dexopt, so DO_FRIST_OPT skips
     * it later.
     */
    public void notifyPrimaryDexDone(String key){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIMARY_DEX_DONE,key));
    }

    private void handlePrimaryDexDone(String key){
        synchronized(mAllDexOptLists){
            if(!mAllDexOptLists.contains(key)){
                mAllDexOptLists.add(key);
            }
        }
    }

    /**
     * Checks run in order: global flag and user, package blacklist, then dedup by dexPath. A path
     * stays in mTmpSecondaryDexOptLists until the handler finishes compiling it, so repeated loads
     * while queued post only one message.
     */
    public void notifyDexoptSecondaryDex(String packageName,String dexPath){
        if(!mSecondaryDexEnable || mCurrentUserId !=0 || packageName == null|| dexPath ==null)return;
        synchronized(mSecondaryDexPkgBlackList){
            if(mSecondaryDexPkgBlackList.contains(packageName)){
                return;
            }
        }
        synchronized(mTmpSecondaryDexOptLists){
            if(!mTmpSecondaryDexOptLists.contains(dexPath)){
                mTmpSecondaryDexOptLists.add(dexPath);
            }else{
                if (DEBUG) Slog.d(TAG, "Skip, because alrealy exist secondarydex for "+dexPath);
                return;
            }
        }
        if (DEBUG) Slog.d(TAG, "enter notifyDexoptSecondaryDex for "+dexPath);
        sendMessage(DO_DEXOPT_FOR_SECONDARY_DEX, packageName, dexPath);
    }

    //send message to mhandler
    private void sendMessage(int id,String packageName,String dexPath){
        Message msg = mHandler.obtainMessage(id);
        Bundle dataBundle = new Bundle();
        dataBundle.putString("packageName", packageName);
        dataBundle.putString("dexPath", dexPath);
        msg.setData(dataBundle);
        mHandler.sendMessage(msg);
    }

    /**
     * IOnePlusDexOptManager
     */
    public void startUser(int mUserId, boolean usefocus) {
        //update the current user id
        Slog.d(TAG, "update config for user change :" + mUserId);
        mCurrentUserId = mUserId;
    }

    private boolean performDexOpt(String packageName, String dexPath, boolean secondaryDex){
        //do not dexopt if not the owner user or the package manager is not set yet
        if(mCurrentUserId !=0 || mPms==null)return false;
        if (DEBUG) Slog.d(TAG, "performDexOpt "+(secondaryDex?"secondaryDex":"launch opt")+" for "+packageName);
        // The OEM bits are cleared below before use. Worked example: primary gives 0x4006 | 131073
        // = 0x24007, masked to 0x7; secondary with both toggles on gives 0x1C00E, masked to 0xE,
        // so the CPU-set and thread toggles no longer change the flags passed on.
        int flags = 0x4006
            | (secondaryDex ? 8:0)
            | (mCpuSetEnable && secondaryDex? 32768:0)
            | (mThreadConfigEnable && secondaryDex? 65536:0)
            | (!secondaryDex ? 131073:0);

        boolean sucessed = false;
        // Any Throwable from the dexopt helper counts as failure, so the handler always reaches
        // its cleanup and resets mLastDexoptPkg.
        try{
            // Android 15's options take a compilation reason (no -1) and none of the OEM flag bits
            // (0x4000, cpuset 32768, thread count 65536, 131072)
            sucessed = mPms.getDexOptHelper().performDexOpt(
                new DexoptOptions(packageName, PackageManagerService.REASON_BACKGROUND_DEXOPT,
                secondaryDex ? "quicken" : "speed-profile",//secondary dex use quicken filter
                null,
                flags & ~0x3C000));
            }catch(Throwable e){
                sucessed = false;
        }
        return sucessed;
    }

    public void setEnable(boolean setting) {
        Slog.d(TAG, "setEnable cur="+isUSING+", next="+setting);
        // An unchanged value returns early, which stops the listener being registered twice.
        if(isUSING == setting)return;
        isUSING = setting;
        if(isUSING){
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        }else{
            OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontPackageListener(this);
        }
        setPropValue(PROP_ENABLE,String.valueOf(setting));
    }

    /**
     * Reading the property first avoids a write when it already holds the value; a failed write is
     * only logged.
     */
    private void setPropValue(String key,String value){
        String curValue = SystemProperties.get(key,"");
        Slog.d(TAG, "setprop:" + key + " |value:" + value + " |curValue:"+curValue);
        if (curValue.equals(value)){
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
     * Reads the text that flushToStorage wrote, where every entry ends in '#'. String.split drops
     * the trailing empty piece, so "a#b#" gives [a, b]; names are added without a duplicate check.
     */
    private void restoreFromDisk(){
        try {
            synchronized(mAllDexOptLists){
                File file = new File(onDevice(OPTDOM_PATH));
                if(file.exists()){
                    String data = FileUtils.readTextFile(file, 0, null);
                    String[] apps = data.split("#");
                    for(int i=0;i<apps.length;i++){
                        mAllDexOptLists.add(apps[i]);
                    }
                }
                mRestoreDone = true;
                if (DEBUG) Slog.d(TAG,"After restoreFromDisk mAllDexOptLists "  +mAllDexOptLists);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only primary-dex state is saved; the secondary blacklists and temp lists are lost at
     * shutdown.
     */
    public void shutdown(){
        flushToStorage();
    }

    /**
     * An empty list returns early, so any file written before is left unchanged.
     */
    private synchronized void flushToStorage(){
        Slog.d(TAG,"Flush to storage");
        if(mAllDexOptLists.size() <=0 )return;
        try{
            StringBuilder sb = new StringBuilder(64);
            synchronized(mAllDexOptLists){
                for(int i = 0; i < mAllDexOptLists.size(); i++){
                    sb.append(mAllDexOptLists.get(i));
                    sb.append("#");
                }
            }
            // The whole file is replaced with the current list; onDevice maps the fixed path
            // before writing.
            FileUtils.stringToFile(onDevice(OPTDOM_PATH),sb.toString());
            if (DEBUG) Slog.d(TAG,"After flush mAllDexOptLists # "  +mAllDexOptLists);
        }catch(Exception e){
            Slog.e(TAG, "opdom flush failed", e);
        }
    }

    /**
     * dumpState
     */
    public void dumpState(PrintWriter pw){
        // Writes the four enable flags, then each list with its size; only the mAllDexOptLists
        // loop runs under its lock.
        pw.println();
        pw.println(isUSING?"mPrimaryDex Enabled":"mPrimaryDex Disabled");
        pw.println(mSecondaryDexEnable?"mSecondaryDex Enabled":"mSecondaryDex Disabled");
        pw.println(mCpuSetEnable?"CPUSET Enabled":"CPUSET Disabled");
        pw.println(mThreadConfigEnable ?"ThreadCount Enabled":"ThreadCount Disabled");
        pw.println();
        //mSecondaryDexBlackList
        try{
           pw.println("mSecondaryDexBlackList: " + mSecondaryDexBlackList.size());
           for(int i =0;i<mSecondaryDexBlackList.size();i++){
               pw.println(mSecondaryDexBlackList.get(i));
           }
           pw.println();
           pw.println("mSecondaryDexPkgBlackList: " + mSecondaryDexPkgBlackList.size());
           for(int i =0;i<mSecondaryDexPkgBlackList.size();i++){
               pw.println(mSecondaryDexPkgBlackList.get(i));
           }
           pw.println();
           pw.println("mAllDexOptLists: " + mAllDexOptLists.size());
           synchronized(mAllDexOptLists){
               for(int i =0;i<mAllDexOptLists.size();i++){
                  pw.println(mAllDexOptLists.get(i));
               }
           }
        }catch(Exception e){
           Slog.e(TAG,"dumpState failed",e);
        }
    }

    /**
     * Runs all queued work one message at a time on the background thread, so two dexopts never
     * run at once; the third constructor argument makes its messages asynchronous.
     */
    final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            // Passing true marks this handler's messages asynchronous, so sync barriers on the
            // looper do not hold them back.
            super(looper, null, true);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_FRIST_OPT:{
                       String packageName = (String)msg.obj;
                       synchronized(mAllDexOptLists){
                           //if hits, means we have done primary dexopt for the package
                           if(mAllDexOptLists.contains(packageName))return;
                       }
                       // The done list is checked first, then the blacklist and the
                       // running-package marker; any hit leaves handleMessage at once.
                       synchronized(mBlackList){
                           //if hits, we won't dexopt for the package
                           if(mBlackList.contains(packageName))return;
                       }
                       //skip if the same package is already being optimized
                       if(mLastDexoptPkg.equals(packageName)){
                           if (DEBUG) Slog.d(TAG,"Skip, already have the same task running " + mLastDexoptPkg);
                           return;
                       }
                       // Set before the call and reset to "unlocked" after it, on success or
                       // failure.
                       mLastDexoptPkg = packageName;
                       if (DEBUG) Slog.d(TAG,"performDexOpt begin for " + packageName);
                       boolean sucessed = performDexOpt(packageName,null,false);
                       // Only success is recorded, so a failed package is tried again the next
                       // time it leaves the front.
                       if(sucessed){
                           Slog.d(TAG,"performDexOpt primaryDex end for " + packageName+" sucessed! ");
                           synchronized(mAllDexOptLists){
                              mAllDexOptLists.add(packageName);
                           }
                       }else{
                           Slog.d(TAG,"performDexOpt primaryDex end for " + packageName+" failed!");
                       }
                       mLastDexoptPkg = "unlocked";
                       break;
                }
                case RESTORE_FROM_DISK:{
                     restoreFromDisk();
                     break;
                }
                case DO_DEXOPT_FOR_SECONDARY_DEX:{
                     Bundle dataBundle = msg.getData();
                     String packageName = dataBundle.getString("packageName");
                     String dexPath = dataBundle.getString("dexPath");
                     //skip dex files and packages that are blacklisted
                     if (!mSecondaryDexBlackList.contains(dexPath) && !mSecondaryDexPkgBlackList.contains(packageName)){
                           // The path leaves the pending list whether or not compilation works, so
                           // a later request can queue it again unless it failed.
                           boolean sucessed = performDexOpt(packageName,dexPath,true);
                           synchronized(mTmpSecondaryDexOptLists){
                               mTmpSecondaryDexOptLists.remove(dexPath);
                           }
                           if(!sucessed){
                             // A failed path is blacklisted for the rest of this process, and the
                             // check above then skips it.
                             mSecondaryDexBlackList.add(dexPath);
                           }
                           Slog.d(TAG,"performDexOpt secondaryDex end for " + dexPath +" sucessed: "+sucessed);
                     }
                     break;
                }
                case MSG_PACKAGE_REMOVED:{
                      String packageName = (String)msg.obj;
                      handlePackageRemoved(packageName);
                      break;
                }
                case MSG_PRIMARY_DEX_DONE:{
                      String packageName = (String)msg.obj;
                      handlePrimaryDexDone(packageName);
                      break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Adapts the observer callback to resolveConfigCommon, which runs wherever the observer calls
     * it.
     */
    class OneplusDexConfigUpdater implements ConfigObserver.ConfigUpdater{
        @Override
        public void updateConfig(JSONArray jsonArray) {
            resolveConfigCommon(jsonArray);
        }
    }

    /**
     * Items are matched by their "name" field and unknown names are ignored. An exception stops
     * the loop, but earlier items keep their effect.
     */
    private void resolveConfigCommon(JSONArray jsonArray){
        if (jsonArray == null){
            Slog.i(TAG, "[OnlineConfig] oneplus dexopt jsonArray is null");
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String itemName = jsonObject.getString("name");
                if(itemName.equals("dexopt_secondary_dex_blacklist")){
                    JSONArray currentAppJsonArray = jsonObject.getJSONArray("value");
                    ArrayList<String> currentblackAppList = new ArrayList<String>(currentAppJsonArray.length());
                    for(int m =0; m< currentAppJsonArray.length(); m++){
                        currentblackAppList.add(currentAppJsonArray.getString(m));
                    }
                    // Blacklists only grow: new names are merged in without duplicates, and names
                    // missing from a later config stay listed.
                    if(currentblackAppList.size()>0){
                        currentblackAppList.removeAll(mSecondaryDexBlackList);
                        mSecondaryDexBlackList.addAll(currentblackAppList);
                    }
                }else if(itemName.equals("dexopt_secondary_pkg_blacklist")){
                    JSONArray currentAppJsonArray = jsonObject.getJSONArray("value");
                    ArrayList<String> currentblackAppList = new ArrayList<String>(currentAppJsonArray.length());
                    for(int m =0; m< currentAppJsonArray.length(); m++){
                        currentblackAppList.add(currentAppJsonArray.getString(m));
                    }
                    if(currentblackAppList.size()>0){
                        synchronized(mSecondaryDexPkgBlackList){
                             currentblackAppList.removeAll(mSecondaryDexPkgBlackList);
                             mSecondaryDexPkgBlackList.addAll(currentblackAppList);
                        }
                    }
                }else if(itemName.equals("dexopt_secondary_dex_enable")){
                   JSONArray nextArray = jsonObject.getJSONArray("value");
                   // Only the first element of "value" is read; Boolean.valueOf gives true only
                   // for "true", ignoring case, so any other string disables the feature.
                   boolean nextVaule = Boolean.valueOf(nextArray.getString(0));
                   if(nextVaule != mSecondaryDexEnable){
                      mSecondaryDexEnable = nextVaule;
                      Slog.i(TAG, "[OnlineConfig] update secondary dex with newVaule " + nextVaule);
                   }
                }else if(itemName.equals("dexopt_primary_dex_enable")){
                   JSONArray nextArray = jsonObject.getJSONArray("value");
                   boolean nextVaule = Boolean.valueOf(nextArray.getString(0));
                   // Goes through setEnable so the listener registration and the persisted
                   // property follow the new value.
                   setEnable(nextVaule);
                }else if(itemName.equals("dexopt_cpuset_enable")){
                   JSONArray nextArray = jsonObject.getJSONArray("value");
                   // Has an effect only on the flags computed for secondary dexopt in
                   // performDexOpt.
                   mCpuSetEnable = Boolean.valueOf(nextArray.getString(0));
                }else if(itemName.equals("dexopt_thread_config")){
                   JSONArray nextArray = jsonObject.getJSONArray("value");
                   mThreadConfigEnable = Boolean.valueOf(nextArray.getString(0));
                }

            }
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] resolve error message:" + e.getMessage(), e);
        }
    }
}
