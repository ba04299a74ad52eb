/*
 * Tracks per-app and total network download speed and reports state changes to a limit handler
 * owned by NetSpeedPolicy. A process observer keeps the set of foreground uids from process
 * callbacks. A broadcast receiver turns connectivity, screen and download-provider events into
 * handler messages. The poll methods work in a fixed order: saveAllAppsNetTraf and reFillBGAppList
 * store byte baselines, checkFGBGAppChange moves apps between the foreground and background lists,
 * and updateFGBGAppsNetSpeed turns new byte counts into speeds in KB per interval unit. mEnable,
 * set from dump, gates the foreground and broadcast callbacks.
 */
package com.android.server.NetSpeedAllocation;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IProcessObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.NetworkStatsServiceExt;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetSpeedMonitor{
	private static final String DOWNLOADPROVIDER_COMPLETE = "com.android.providers.downloads.complete";
	private static final String DOWNLOADPROVIDER_START = "com.android.providers.downloads.start";
	public static final String TAG = "NetSpeedMonitor";
	private static final String UID_STATE_TAG = "mState";
	private static final String UID_TAG = "mUid";

	/**
	 * Foreground and background NetSpeedStatus lists; these are not guarded by mLockFgAct, unlike
	 * the uid and process collections below.
	 */
	private Context mContext;
	private List<NetSpeedStatus> mFGAppList;
	private List<NetSpeedStatus> mBGAppList;
	public INetworkStatsService mStatsService;
	private ActivityManager mManager;

	/**
	 * Speeds in KB per interval unit from the last update round; getExtraspeed relies on all three
	 * coming from the same round.
	 */
	private int mFgTotalSpeed;
	private int mBgTotalSpeed;
	private int mTotalSpeed;

	/**
	 * Total received KB at the last poll, starting at 0, so saveAllAppsNetTraf must run before the
	 * first updateTotalSpeed or the first speed covers the whole counter.
	 */
	private long mLastTotalTrafs;
	private ConnectivityManager mConnectivityManager = null;

	private NetSpeedPolicy mNetSpeedPolicy;
	public NetSpeedPolicy.LimitHandler mHandler;
	public NetSpeedWhiteList mNetSpeedWhiteList;

	public boolean WifiConnected = false;
	public boolean VPNConnected = false;
	/**
	 * Holds at most five recently accepted total-speed samples, which mAvgPhySpeed averages.
	 */
	private List<Integer> mTotalSpeedList;
	public int mAvgPhySpeed;
	private NetSpeedPolicy.JitterProtect mJP;
	/**
	 * Distinct foreground uids, with mFgProcessList mapping each top-state pid to its uid; a uid
	 * stays foreground while any of its pids remains in the map. Both are read and written only
	 * inside mLockFgAct.
	 */
	private List<Integer> mFgUidList;
    private Map<Integer, Integer>mFgProcessList;
	private Object mLockFgAct = new Object();

	/**
	 * Switched by the "dnba" dump command; it gates onForegroundActivitiesChanged and the
	 * broadcast receiver, but not onProcessDied.
	 */
	public boolean mEnable = true;

    final IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        if(!mEnable){
            return;
        }
        NetSpeedPolicy.logOnEng(TAG,"onForegroundActivitiesChanged:" + uid + ",foregroundActivities:" + foregroundActivities);
        // message 4: foreground/background change of a uid
        Message message = Message.obtain(mHandler, 4);
        message.arg1 = (foregroundActivities ? 1 : 0);
        message.arg2 = uid;
        // A whitelisted uid coming to the foreground is reported with arg1 0, as if background,
        // and the uid and process collections are left unchanged.
        if(foregroundActivities && mNetSpeedWhiteList.isWhitelistNONetworkBandwidth(uid)){
            NetSpeedPolicy.logOnEng(TAG, "onForegroundActivitiesChanged: Foreground whiteList");
            message.arg1=0;
        }
        else{
            synchronized(mLockFgAct){
                // Only a pid that the activity manager currently lists in the top process state is
                // recorded as foreground.
                if(foregroundActivities && isProcessStateTop(pid,uid)){
                    mFgProcessList.put(pid, uid);
                    if(!mFgUidList.contains(uid)){
                        mFgUidList.add(uid);
                    }else{
                       //duplicate uid, we return while simply replace pid -> uid
                       return;
                    }
                }else{
                    //not foreground process
                    mFgProcessList.remove(pid);
                    //if process list contains above uid then return,
                    //otherwise it will be no foreground uid
                    if(mFgProcessList.containsValue(uid)){
                        return;
                    }
                    if(mNetSpeedWhiteList.isWhitelistNONetworkBandwidth((uid))){
                        return;
                    }
                    mFgUidList.remove(Integer.valueOf(uid));
                }
            }
        }
        // The message arg1 carries the foreground flag as received, or 0 for a whitelisted uid.
        mHandler.sendMessage(message);
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessDied(int pid, int uid) {
        // Only pids recorded as top are handled; when the last recorded pid of a uid dies, the uid
        // is dropped and message 4 reports it with arg1 0.
        synchronized(mLockFgAct){
            if(mFgProcessList.containsKey(pid)){
               mFgProcessList.remove(pid);
               if(!mFgProcessList.containsValue(uid)){
                  mFgUidList.remove(Integer.valueOf(uid));
                  Message message = Message.obtain(mHandler, 4);
                  message.arg1 = 0;
                  message.arg2 = uid;
                  mHandler.sendMessage(message);
               }
            }
        }
    }
	};

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!mEnable){
				return;
			}
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				WifiConnected = isWifiConnected();
				VPNConnected = isVPNConnected();
				// VPN state is checked first and sends message 11 whenever a VPN is up; otherwise
				// message 10 goes out when Wi-Fi is down and message 1 when it is up.
				if(VPNConnected){
					mHandler.sendEmptyMessage(11);
				}else if(!WifiConnected || VPNConnected){
					NetSpeedPolicy.logOnEng(TAG,"Network disconnect");
					mHandler.sendEmptyMessage(10);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				mNetSpeedPolicy.isScreenOn = false;
				NetSpeedPolicy.logOnEng(TAG,"LCD OFF");
				mHandler.sendEmptyMessage(6);
			}else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
				NetSpeedPolicy.logOnEng(TAG,"screen on off switch.");
				mNetSpeedPolicy.isScreenOn = true;
				mHandler.sendEmptyMessage(5);
			}else if(DOWNLOADPROVIDER_START.equals(intent.getAction())){
				// Missing extras read as 0, so a start broadcast lacking either the id or the uid
				// is not recorded.
				long id = intent.getLongExtra("key_id", 0);
				int uid = intent.getIntExtra("value_uid", 0);
				if(id != 0 && uid != 0){
					providerDownload.put(id, uid);
					NetSpeedPolicy.logOnEng(TAG,"download start id = " + id+" uid = "+uid);
				}
			}else if(DOWNLOADPROVIDER_COMPLETE.equals(intent.getAction())){
				long id = intent.getLongExtra("key_id", 0);
				int uid = intent.getIntExtra("value_uid", 0);
				NetSpeedPolicy.logOnEng(TAG,"download complete id = " + id +" uid = "+uid+" providerDownload size = "+providerDownload.size()+"isContained:"+providerDownload.containsKey(id));
				if(providerDownload.containsKey(id)){
					providerDownload.remove(id);
					NetSpeedPolicy.logOnEng(TAG,"download complete id = " + id +" uid = "+uid+" providerDownload size = "+providerDownload.size());
					// Message 17 with the provider's uid goes out only when the last tracked
					// download finishes and the download provider is a limited app; unknown ids
					// are ignored.
					if(providerDownload.size() == 0){
						if(mNetSpeedPolicy.isLimitedApp(mNetSpeedPolicy.mDownloadProvider)){
							Message message = mHandler.obtainMessage();
							message.arg1 = mNetSpeedPolicy.mDownloadProvider.getUid();
							message.what = 17;
							mHandler.sendMessage(message);
						}
					}
				}
			}
		}
	};
    /**
     * Download id to the uid that started it, filled by start broadcasts and emptied by complete
     * broadcasts.
     */
    public Map<Long, Integer> providerDownload;

	public NetSpeedMonitor(Context context) {
		mContext = context;
		mFGAppList = new ArrayList<NetSpeedStatus>();
		mBGAppList = new ArrayList<NetSpeedStatus>();
		mFgUidList = new ArrayList<Integer>();
		mTotalSpeedList = new ArrayList<Integer>();
		providerDownload = new HashMap<Long, Integer>();
        mFgProcessList = new HashMap<Integer, Integer>();

		mStatsService = getStatsService();
		mManager = (ActivityManager) mContext.getSystemService(
		Context.ACTIVITY_SERVICE);
		mNetSpeedPolicy = new NetSpeedPolicy(mContext, this);
		// The handler and jitter protector are taken from the newly built policy, and the
		// whitelist needs that handler, so this order must hold; the receiver and observer are
		// registered afterwards because their callbacks use both.
		mHandler = mNetSpeedPolicy.mHandler;
		mNetSpeedWhiteList = new NetSpeedWhiteList(mContext, mHandler);
		mJP = mNetSpeedPolicy.mJP;

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		localIntentFilter.addAction(DOWNLOADPROVIDER_START);
		localIntentFilter.addAction(DOWNLOADPROVIDER_COMPLETE);
		// The download actions are taken only from the download provider, which holds this permission; the
		// connectivity and screen broadcasts come from the system, which holds every permission.
		mContext.registerReceiver(mIntentReceiver, localIntentFilter, "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS", null);

       try{
          ActivityManagerNative.getDefault().registerProcessObserver(mProcessObserver);
       }catch(RemoteException e){
          // If registration fails, only the log records it, and the foreground uid list then stays
          // empty.
          Log.e(TAG, "RemoteException - registerProcessObserver");
          e.printStackTrace();
       }
	}

	private boolean contain(List<NetSpeedStatus> list, int uid) {
		for(NetSpeedStatus netSpeedStatus : list) {
			if(netSpeedStatus.getUid() == uid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one entry per app uid from the running processes, named by the first process seen for
	 * that uid, skipping foreground, whitelisted and already-added uids; a null process list
	 * yields an empty result.
	 */
	private List<NetSpeedStatus> getBackgroundApps(List<Integer> fgAppList) {
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = mActivityManager.getRunningAppProcesses();
		List<NetSpeedStatus> bgApps = new ArrayList<NetSpeedStatus>();
		if(apps == null) {
			return bgApps;
		}
		for(ActivityManager.RunningAppProcessInfo aInfo : apps) {
			if (!UserHandle.isApp(aInfo.uid)) {
				continue;
			}
			if(fgAppList.contains(aInfo.uid) || contain(bgApps, aInfo.uid) || mNetSpeedWhiteList.isWhitelistNONetworkBandwidth(aInfo.uid)){
				continue;
			}
			NetSpeedStatus nss = new NetSpeedStatus(aInfo.uid, aInfo.processName);
			bgApps.add(nss);
		}
		return bgApps;
	}

	/**
	 * Returns null when the running process list is null, an empty string when no process has the
	 * uid, and otherwise the first matching process name.
	 */
	private String getPackageNameFromUid(int uid) {
		List<ActivityManager.RunningAppProcessInfo> apps = mManager.getRunningAppProcesses();
		String packagename = "";
		if(apps == null) {
			return null;
		}
		for(ActivityManager.RunningAppProcessInfo aInfo : apps) {
			if(aInfo.uid == uid) {
				packagename = aInfo.processName;
				NetSpeedPolicy.logOnEng(TAG,"getPackageNameFromUid uid = "+uid+" packagename = "+packagename);
				break;
			}
		}
		return packagename;
	}

	/**
	 * Returns received bytes in KB; on failure it returns mLastTotalTrafs, so the next total speed
	 * works out to 0 instead of failing.
	 */
	private long getTotalTraffic() {
		long total = 0L;
		try {
			total = NetworkStatsServiceExt.getTotalRxBytesBuffered(mStatsService);
		} catch (Exception e) {
			return mLastTotalTrafs;
		}
		return total / 1024L;
	}

	/**
	 * On failure the app's last stored traffic is returned, so its speed for that round is based
	 * on no new bytes.
	 */
	private long getTraffic(NetSpeedStatus nss) {
		long traffic = 0L;
		try {
			traffic = NetworkStatsServiceExt.getUidRxBytesBuffered(this.mStatsService, nss.getUid());
		} catch (Exception e) {
			return nss.getTrafs();
		}
		return traffic / 1024L;
	}

	private boolean isProcessStateTop(int pid, int uid){
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		list = mManager.getRunningAppProcesses();
		NetSpeedPolicy.logOnEng(TAG,"isProcessStateTop");
		if (list != null && list.size() > 0){
			for (ActivityManager.RunningAppProcessInfo appProcess : list) {
				if(appProcess.uid == uid && appProcess.pid == pid && appProcess.processState == ActivityManager.PROCESS_STATE_TOP){
					NetSpeedPolicy.logOnEng(TAG,"process pid = "+appProcess.pid+ "uid = "+appProcess.uid+"process name ="+appProcess.processName);
					return true;
				}
			}
		}
		NetSpeedPolicy.logOnEng(TAG,"isProcessStateTop return false");
		return false;
	}

	private boolean isVPNConnected(){
		if(mConnectivityManager == null){
			mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
		return info != null && info.isConnected();
	}

	private void saveTrafList(List<NetSpeedStatus> list) {
		for(NetSpeedStatus nss :list) {
			nss.setTrafs(getTraffic(nss));
		}
	}

	/**
	 * Speeds below two thirds of the average are only adopted when mJP.trigger on AvgPhySpeedHigh
	 * returns true, and speeds above twice the average are skipped unless mJP.trigger on
	 * AvgPhySpeedLow returns true. Example with avg 300: a speed of 150 is under (300*2)/3 = 200;
	 * a speed of 650 is over 600; a speed of 400 is added to the window.
	 */
	private void updateAVGPhySpeed(boolean wifiConnected){
		mJP.prepare("AvgPhySpeedHigh");
		mJP.prepare("AvgPhySpeedLow");
		// Without Wi-Fi the average is left as it is, though both jitter counters are still
		// prepared.
		if(!wifiConnected){
			return;
		}
		// The first sample seeds the average, so it falls in neither outlier branch and is added.
		if(mAvgPhySpeed == 0){
			mAvgPhySpeed = mTotalSpeed;
		}

		// Reset AVG to the current speed if DL speed is continuously low
		if(mTotalSpeed < (mAvgPhySpeed * 2/3)){
			Log.d(TAG, "total speed is down");
			if(mJP.trigger("AvgPhySpeedHigh", 5)){
				mAvgPhySpeed = mTotalSpeed;
			}
			return;
		}
		// Only count a much higher speed if it is continuously high
		else if((mTotalSpeed > 2*mAvgPhySpeed)&&!mJP.trigger("AvgPhySpeedLow", 2)){
			return;
		}
		else{
			mTotalSpeedList.add(mTotalSpeed);
		}
		// Average over the window, e.g. samples 100, 200, 300 plus a new 240 give 840 / 4 = 210;
		// the window is never empty here because a sample was just added.
		int total = 0;
		for(int i=0; i<mTotalSpeedList.size();i++){
			total += mTotalSpeedList.get(i);
		}

		mAvgPhySpeed = total /mTotalSpeedList.size();

		// Trimming after averaging keeps four samples, so each later average covers the new sample
		// plus up to four before it.
		if(mTotalSpeedList.size() == 5){
			mTotalSpeedList.remove(0);
		}
	}

	/**
	 * Iterates backwards so remove(i) does not skip entries; interval must be non-zero.
	 */
	private void updateBGAppsSpeed(int interval) {
		mBgTotalSpeed = 0;
		for(int i = mBGAppList.size()-1; i>=0; i--){
			NetSpeedStatus nss = mBGAppList.get(i);
			int diff = (nss.setTrafs(getTraffic(nss)))/interval;
			// An app with no new traffic that its status allows to be removed leaves the list, and
			// a limited one also gets message 17 with its uid.
			if(diff==0 && nss.canRemove()){
				// when we found a limited application died, just clear the BW limit and remove it from the limited app-list.
				if(mNetSpeedPolicy.isLimitedApp(nss)){
					Message message = mHandler.obtainMessage();
					message.arg1 = nss.getUid();
					message.what = 17;
					mHandler.sendMessage(message);
				}
				mBGAppList.remove(i);
			}else{
				nss.setCurSpeed(diff);
				mBgTotalSpeed += diff;
			}
		}
	}

	/**
	 * Works on a snapshot of the foreground uids so the observer can keep changing them. Apps that
	 * left the foreground move to the background list, background apps that came back move to the
	 * foreground list, and new foreground app uids get a fresh entry. Returns the uid of a limited
	 * app moved back to the foreground, the last one handled when there are several, or 0 when
	 * there is none.
	 */
	public int checkFGBGAppChange() {
		int uid = 0;

		List<Integer> nowForegroundList = getForegroundUids();

		// Backwards iteration keeps indexes valid across remove(i).
		for(int i = mFGAppList.size() - 1; i >= 0; i--){
			NetSpeedStatus nss = mFGAppList.get(i);
			if(!nowForegroundList.contains(nss.getUid())) {
				NetSpeedPolicy.logOnEng(TAG, "add uid = "+nss.getUid());
				if(!mBGAppList.contains(nss)){
					Log.d(TAG,"fg switch to bg, app uid = "+nss.getUid()+" package name = "+nss.getPackageName());
					mBGAppList.add(nss);
				}
				mFGAppList.remove(i);
			}
		}
		for(int i = nowForegroundList.size() - 1; i >= 0; i--){
			int fgUid = nowForegroundList.get(i);
			NetSpeedStatus nss;
			int idx = getIndexOfList(mBGAppList, fgUid);
			if(idx >= 0){
				nss = mBGAppList.get(idx);;
				if(!mFGAppList.contains(nss)){
					Log.d(TAG,"bg switch to fg, app uid = "+nss.getUid()+" package name = "+nss.getPackageName());
					mFGAppList.add(nss);
				}
				mBGAppList.remove(idx);
				if(mNetSpeedPolicy.isLimitedApp(nss)){
					uid = nss.getUid();
				}
			}
			else if(!contain(mFGAppList, fgUid)) {
				// Non-app uids are never tracked in the foreground list.
				if (!UserHandle.isApp(fgUid)) {
					continue;
				}
				String packagename = getPackageNameFromUid(fgUid);
				Log.d(TAG,"fg app list add new app uid = "+fgUid+" package name = "+packagename);
				nss = new NetSpeedStatus(fgUid, packagename);
				mFGAppList.add(nss);
			}
		}

		for(int i=0; i<mFGAppList.size(); i++){
			NetSpeedStatus nss = mFGAppList.get(i);
			NetSpeedPolicy.logOnEng(TAG,"fg app uid = "+nss.getUid()+ " packagename "+nss.getPackageName());
		}
		for(int j=0; j<mBGAppList.size(); j++){
			NetSpeedStatus nss = mBGAppList.get(j);
			Log.i(TAG,"bg app uid = "+nss.getUid()+ " packagename "+nss.getPackageName());
		}
		return uid;
	}

	/**
	 * Message 19 is queued first, and both go to the same handler, so it is handled before message
	 * 27, which carries the enabled flag in arg1 and the percent in arg2.
	 */
	public void controlAllBackgroundAppsSpeed(boolean enabled, int percent) {
			//cancel last control/monitor
			mHandler.sendEmptyMessage(19);

			Message message = mHandler.obtainMessage();
			if(enabled){
				message.arg1 = 1;
			}else{
				message.arg1 = 0;
			}
			message.arg2 = percent;
			message.what = 27;
			mHandler.sendMessage(message);
	}

	/**
	 * As above, message 19 goes first; message 26 carries the uid in arg1, the enabled flag in
	 * arg2 and the percent, boxed as an Integer, in obj.
	 */
	public void controlAppSpeed(int uid, int percent, boolean enabled) {
		//cancel last control/monitor
		mHandler.sendEmptyMessage(19);

		Message message = mHandler.obtainMessage();
		message.arg1 = uid;
		if(enabled){
			message.arg2 = 1;
		}else{
			message.arg2 = 0;
		}

		message.obj = percent;
		message.what = 26;
		mHandler.sendMessage(message);
	}

	public void dump(PrintWriter pw, String[] args) {

		// The command "dnba" followed by a value switches the feature; Boolean.parseBoolean maps
		// anything other than "true", in any case, to false, which also sends message 19, and
		// nothing is printed.
		if(args.length == 2 && "dnba".equals(args[0])){
			mEnable = Boolean.parseBoolean(args[1]);

			//cancel all control/monitor in this case.
			if (!mEnable){
				mHandler.sendEmptyMessage(19);
			}
			return;
			}
		pw.println("");
		pw.println("DNBA feature enabled :" + mEnable);
		pw.println("DNBA solution log:");
		pw.println("FgApp dump");
		pw.println("FgApp size:" + mFGAppList.size());
		for(NetSpeedStatus s : mFGAppList) {
			pw.println(s.toString());
		}
		pw.println("mFgUidList dump");
		synchronized(mLockFgAct){
			pw.println("mFgUidList size:" + mFgUidList.size());
			for(int i : mFgUidList){
				pw.println(i);
			}
		}
		pw.println("mFgProcessList dump");
		synchronized(mLockFgAct){
			pw.println("mFgProcessList:" + mFgProcessList.values());
		}
		pw.println("BgApp dump");
		pw.println("BgApp size:" + mBGAppList.size());
		for(NetSpeedStatus s : mBGAppList) {
		pw.println(s.toString());
		}
		pw.println("mTotalSpeed:" + mTotalSpeed);
		pw.println("mAvgPhySpeed:" + mAvgPhySpeed);
		mNetSpeedPolicy.dump(pw);
		mNetSpeedWhiteList.dump(pw);
	}

	public int getAvgPhySpeed(){
		return mAvgPhySpeed;
	}

	public List<NetSpeedStatus> getBGAppList() {
		return mBGAppList;
	}

	public int getBgTotalSpeed() {
		return mBgTotalSpeed;
	}

	/**
	 * Speed of traffic not counted by tracked apps, e.g. total 1000 minus foreground 600 and
	 * background 300 gives 100; it can go negative when the rounds' counts differ.
	 */
	public int getExtraspeed() {
		return mTotalSpeed - (mFgTotalSpeed + mBgTotalSpeed);
	}

	public List<NetSpeedStatus> getFGAppList() {
		return mFGAppList;
	}

	public int getFgTotalSpeed() {
		return mFgTotalSpeed;
	}

	/**
	 * Returns a copy made under mLockFgAct, so callers can iterate it while observer callbacks
	 * run.
	 */
	public List<Integer> getForegroundUids(){
		List<Integer> tasks = new ArrayList<Integer>();
        synchronized(mLockFgAct) {
            tasks.addAll(mFgUidList);
        }
		return tasks;
	}

	/**
	 * Returns the index of the first entry with the uid, or -1 when there is none.
	 */
	public int getIndexOfList(List<NetSpeedStatus> list, int uid) {
		NetSpeedStatus nss;
		for(int i=0; i<list.size();i++){
			nss = list.get(i);
			if(nss.getUid() == uid){
				return i;
			}
		}
		return -1;
	}

	public INetworkStatsService getStatsService() {
		if(mStatsService==null){
			mStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
		}
		return mStatsService;
	}

	public int getTotalSpeed() {
		return mTotalSpeed;
	}

	/**
	 * Returns 0 when the package cannot be found.
	 */
	public int getUidForPackageName(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ainfo = null;
		try {
			// flags 0xA200: include disabled and uninstalled packages
			ainfo = pm.getApplicationInfo(packageName, 41472);
		} catch (PackageManager.NameNotFoundException nnfe) {
			ainfo = null;
		}
		if (ainfo != null) {
			return ainfo.uid;
		}
		return 0;
	}

	public boolean isWifiConnected() {
		if(mConnectivityManager == null){
			mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public void print() {
		Log.i(TAG, "FG App print");
		for(NetSpeedStatus s : mFGAppList){
			Log.i(TAG, s.toString());
		}
		Log.i(TAG, "BG App print");
		for(NetSpeedStatus s : mBGAppList){
			Log.i(TAG, s.toString());
		}
		Log.i(TAG, "mTotalSpeed:" + mTotalSpeed);
	}

	/**
	 * Adds running background apps not yet tracked, then stores byte baselines for every
	 * background entry so that their next speed counts only new traffic.
	 */
	public void reFillBGAppList() {
		List<NetSpeedStatus> bgApps = getBackgroundApps(getForegroundUids());
		NetSpeedStatus nss;
		for(int i=0;i<bgApps.size();i++){
			nss = bgApps.get(i);
			if(!contain(mBGAppList, nss.getUid())) {
				mBGAppList.add(nss);
			}
		}
		saveTrafList(mBGAppList);
	}

	public void saveAllAppsNetTraf() {
		saveTrafList(mBGAppList);
		saveTrafList(mFGAppList);
		mLastTotalTrafs = getTotalTraffic();
	}

	/**
	 * Unlike the background pass, foreground entries are never removed here, even with zero
	 * traffic.
	 */
	public void updateFGAppsSpeed(int interval) {
		mFgTotalSpeed = 0;
		for(int i = mFGAppList.size()-1; i>=0; i--){
			NetSpeedStatus nss = mFGAppList.get(i);
			int diff = nss.setTrafs(getTraffic(nss))/interval;
			nss.setCurSpeed(diff);
			mFgTotalSpeed += diff;
		}
	}

	/**
	 * The total must be updated before the average, since updateAVGPhySpeed reads the new
	 * mTotalSpeed.
	 */
	public void updateFGBGAppsNetSpeed(int interval, boolean isWifiConnected) {
		//update foreground apps' speed
		updateFGAppsSpeed(interval);
		//update background apps' speed
		updateBGAppsSpeed(interval);
		//update total speed
		updateTotalSpeed(interval);
		//update AVG physical speed(total BW at rated speed)
		updateAVGPhySpeed(isWifiConnected);
	}

	public void updateTotalSpeed(int interval) {
		//update total speed
		long totalTrafs = getTotalTraffic();
		// Example: 5120 KB now against 2048 KB last time with interval 2 gives 3072 / 2 = 1536.
		mTotalSpeed = (int) (totalTrafs-mLastTotalTrafs)/interval;
		mLastTotalTrafs = totalTrafs;
	}

}
