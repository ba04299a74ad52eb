/*
 * Turns app and process state events into small JSON messages and sends them over a local
 * seqpacket socket named "ommsocket" in the abstract namespace. AppRecordManager and the
 * front-activity monitor call the listeners. Each listener drops screen-off and persistent-process
 * events, maps isolated uids to their owner, and reads the flag bitmask of the AppRecord or
 * ProcRecord. It then passes that bitmask to a create* builder and hands the JSON text to
 * writeOMM. writeOMM holds one static lock around a shared socket that is opened on first use, and
 * it retries up to three times, reopening the socket after any failure. Process removal messages
 * take their kill reason from one-shot sets filled by the record*killbyhighpower methods.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OnePlusUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import libcore.io.IoUtils;

import org.json.JSONObject;

/**
 * Runs as a lazily created singleton, so the constructor's listener registrations happen once, on
 * the first getInstance call.
 */
public class SocketTransition extends SocketTransitionAbstract {
	public static final String TAG = "LORM-SocketTransition";
	private static final String NAME = "ORMSocketServerHandler";
    /**
     * Sentinel package name; a disconnect event carrying it clears every package tracked in
     * mBluetoothList instead of a single one.
     */
    private static final String BULETOOTH_PACKAGENAME_LIST_RESET = "com.bluetooth.resetAll";
	private AppStateListener mAppStateListener= new AppStateListener();
    /**
     * Process names already reported once through noteFrontPackageChanged; guarded by
     * synchronizing on the set itself, and removeProc takes names out again.
     */
    final Set<String> mProcList = new HashSet<String>();
    /**
     * Packages currently counted as bluetooth-connected, guarded by synchronizing on the set; it
     * lets a repeated connect event for the same package be skipped.
     */
    final Set<String> mBluetoothList = new HashSet<String>();

	/**
	 * JSON keys used inside every message body; the outer key names the message type
	 * (processStart, processRemove, processStateBM, appStateBM, pssUpdate).
	 */
	public static final String S_UID = "uid";
	public static final String S_PID = "pid";
	public static final String S_PROC = "proc";
	public static final String S_PKG = "pkg";
	public static final String S_PSS = "pss";
	public static final String S_BM = "bm";
	public static final String S_KILL_REASON = "reason";
	public static final String S_DIED_ADJ = "diedAdj";


	public static final String PROCESS_START  = "processStart";
	public static final String PROCESS_REMOVE = "processRemove";

    private Context mContext;

	/**
	 * Created on first use by getInstance.
	 */
	private static SocketTransition sIntance;
	public static final String PROCESSSTATE_BM = "processStateBM";
	public static final String APPSTATE_BM = "appStateBM";
	public static final String PSS_UPDATE  = "pssUpdate";
	private Runnable mRunnable;

	/**
	 * The only message code OMMHandler acts on.
	 */
	public static final int UPDATE_HIGH_USED = 1;
	/**
	 * Serializes every use of the shared socket and its streams, and also guards refreshes of
	 * mORMRestart.
	 */
	private static Object sOMMSocketLock = new Object();
	/**
	 * Null means closed; writeOMM reopens it on the next attempt, and the helpers set it back to
	 * null after any I/O failure.
	 */
	private static LocalSocket sOMMSocket;
	private static OutputStream sOMMOutputStream;
	private static InputStream sOMMInputStream;
	/**
	 * Exists only when the constructor's feature check passed; initOMMAppRecord and
	 * updateHighUsedApp post to it.
	 */
	private OMMHandler mHandler;
	private HandlerThread mThread = null;
	// The system server's own activity manager (null where ActivityManager.getService() is not it)
	private ActivityManagerService mAMS = ActivityManager.getService() instanceof ActivityManagerService
		? (ActivityManagerService) ActivityManager.getService() : null;


	private OMMFrontActivityListener mFGActivityListener = new OMMFrontActivityListener();
	private static final int INVALID = -1;
	/**
	 * uid and pid of the appbrand process last marked as front by OMMFrontActivityListener; -1
	 * (INVALID) means none is tracked.
	 */
	private int mLastminiprogramUid = -1;
	private int mLastminiprogramPid = -1;
	/**
	 * Decimal pid strings; each entry is consumed by the first removal that matches it in
	 * isKillByHigPower.
	 */
	private static Set<String> mPidKillbyHighPower = new HashSet<String>();  //kill by pid
	private static Set<String> mUidKillbyHighPower = new HashSet<String>(); //kill by uid
	/**
	 * Keys have the form "pkg@uid", built by getPkgUid.
	 */
	private static Set<String> mPkgKillbyHighPower = new HashSet<String>(); //kill by pkg@uid
	/**
	 * Previous and current front package and uid, shifted in noteFrontPackageChanged only when the
	 * package or uid changes.
	 */
	private String mLastFntFkg = null;
	private int mLastFntUid = 0;
	private String mCurFntFkg = null;
	private int mCurFntUid = 0;

	/**
	 * Read once when the class loads, defaulting to true; later property changes do not affect it.
	 */
	private static boolean mORMFeaturEnable = 
		SystemProperties.getBoolean("persist.sys.orm.feature.enable", true);

	/**
	 * While true, writeOMM drops every message; it is re-read by mSystemPropertiesChangedCallback
	 * when system properties change.
	 */
	private static boolean mORMRestart = SystemProperties.getBoolean("persist.vendor.orm.restart", false);

	public SocketTransition() {
		super(NAME);

		// Creates the handler thread and registers the listener for all event types only when not
		// in test mode, feature 247 is supported and the ORM property is enabled; otherwise
		// mHandler stays null.
		if (!AppRecordTransitionUtil.OMM_TEST && 
			OpFeatures.isSupport(new int[] {247}) && mORMFeaturEnable) {
			mThread = new HandlerThread("SocketTransition");
			mThread.start();
			mHandler = new OMMHandler(mThread.getLooper());
			AppRecordManager.registerListener(AppRecordManager.ListenerType.GPS,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO_PID,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.PSSSTATE,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.PREDCTIONSTATE,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.HIGHUSEDAPP,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.FRONTAPP,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.TRAFFIC,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.FREEZEAPP,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.PROCESSSTATE,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.USERLOCK,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.HASNOCLEAR,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.FLOATWIN,
			 		mAppStateListener);
			AppRecordManager.registerListener(AppRecordManager.ListenerType.BlUETOOTH,
			 		mAppStateListener);
			Slog.d(TAG,"SocketTransition init part1");
		}
		// Registered whatever the gate above decided, so mORMRestart tracks the property even when
		// no listeners exist.
		SystemProperties.addChangeCallback(mSystemPropertiesChangedCallback);
	}

	@Override
	public void handleMessageAsync(String data) {
	}

	// writes the data back to the given stream
	@Override
	public void handleMessageSync(String data, OutputStream os) {
		// A null stream is ignored, and an IOException is only printed; the string is encoded with
		// the platform default charset.
		try {
			if (os != null) {os.write(data.getBytes());}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Receives AppRecordManager callbacks; most handlers return at once in test mode, drop
	 * screen-off data, and send either a per-process or a per-app bitmask message.
	 */
	private class AppStateListener extends AppRecordListener{
		@Override
		public void noteGpsChanged(int uid, String packageName,
				boolean sensorOn) {
			AppRecordTransitionUtil.slogger("noteGpsChanged + uid = " +
			 uid + "packageName" + packageName + " using = " + sensorOn);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			// Isolated uids are reported under their owner uid so the receiver sees one app.
			final int curUid = checkIsolatedUid(uid);
			createAppStateBM(curUid, packageName);
		}

		@Override
		public void noteAudioChanged(int uid, int pid,
				boolean sensorOn) {
			AppRecordTransitionUtil.slogger("noteAudioChanged + uid = " +
			 uid + " pid = " + pid + " using = " + sensorOn);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			// Audio events for screen-off data or persistent processes are not reported.
			if(isDataNeedFilter(uid,pid) || isPersistProcess(uid,pid)){return;}
			final int curUid = checkIsolatedUid(uid);
			createPorcessStateBM(curUid,pid);
		}

		@Override
		public void noteVideoChanged(int uid, int pid,boolean sensorOn) {
			AppRecordTransitionUtil.slogger("noteVideoChanged + uid = " +
			 uid + " pid = " + pid + " using = " + sensorOn);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(uid,pid) || isPersistProcess(uid,pid)){return;}
			final int curUid = checkIsolatedUid(uid);
			createPorcessStateBM(curUid,pid);
		}

		@Override
		public void noteTrafficChanged(int uid, String packageName, boolean sensorOn) {
			AppRecordTransitionUtil.slogger("noteTrafficChanged + uid = " +
			 uid + " using = " + sensorOn);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			final int curUid = checkIsolatedUid(uid);
			createAppStateBM(curUid, packageName);
		}

		@Override
		public void notePSSChanged(int uid, int pid) {
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(uid,pid) || isPersistProcess(uid,pid)){return;}
			// Returns early when no record exists, so the chained getProcRecord call below is only
			// reached with a record.
			if(AppRecordManager.getAppRecord(uid,pid) == null) {return;}
			ProcRecord pr = AppRecordManager.getAppRecord(uid,pid).getProcRecord(pid);
			if(pr != null) {
				final int curUid = checkIsolatedUid(uid);
				String pkg = AppRecordManager.getPackageName(curUid,pid);
				long pss = pr.getPss();
				// Processes whose name starts with the appbrand prefix are reported under their
				// process name, so each appears as its own entry rather than under the shared
				// package.
				if(pr.mProcName != null && pr.mProcName.startsWith("com.tencent.mm:appbrand")) {
					pkg = pr.mProcName;
				}
				JSONObject obj = createPssUpdate(pkg,curUid,pid,pss);
				if (obj != null) {
					final String strObj = obj.toString();
					SocketTransition.writeOMM(strObj.getBytes(), null);
				}
				AppRecordTransitionUtil.slogger("notePSSChanged + uid = " + uid +
				 " pid = " + pid + "pss = " + pss);
			}
		}

		@Override
		public void notePredctionAppChanged(String packageName, boolean predictApp) {
			AppRecordTransitionUtil.slogger("notePredctionAppChanged  packageName = " +
			 packageName + " isPredctionApp = " + predictApp);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			createAppStateBM(packageName);
		}

		@Override
		public void noteHighUsedAppChanged(String packageName, boolean highUsedApp) {
			AppRecordTransitionUtil.slogger("noteHighUsedAppChanged  packageName = " +
			 packageName + " isHighUsedApp = " + highUsedApp);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			createAppStateBM(packageName);
		}


		@Override
		public void noteFreezeStateChange(int uid, boolean isFreeze) {
			AppRecordTransitionUtil.slogger("noteFreezeStateChange  uid = " +
			 uid + " isFreeze = " + isFreeze);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(uid)) {return;}
			final int curUid = checkIsolatedUid(uid);
			createAppStateBM(curUid);
		}

	// process start or remove
		@Override
		public void noteProcessStateChanged(int uid, int pid, String pkg, 
			String procName, boolean processStart, int killReason, int diedAdj) {
			AppRecordTransitionUtil.slogger("noteProcessStateChanged  uid = " + uid +
			 " pid = " + pid + " pkg = " + pkg + " isProcessStart = " +
			 processStart + " diedAdj = " + diedAdj + " killReason = " + killReason);
			JSONObject obj = null;
			if(processStart) {
				// The test-mode check covers only the start branch; removal events are still built
				// in test mode, though writeOMM can still drop them.
				if (AppRecordTransitionUtil.OMM_TEST) {return;}
				if(isDataNeedFilter(pkg) || isPersistProcess(uid,pid)){return;}
				AppRecord ar = AppRecordManager.getAppRecord(uid,pid);
				ProcRecord pr = null;
				if(ar != null) {
					pr = ar.getProcRecord(pid);
				}
				if(pr != null) {
					if(procName != null && procName.startsWith("com.tencent.mm:appbrand")) {
						pkg = procName;
					}
					// When the package equals the process name, flag bit 8 is set on the
					// ProcRecord before the bitmask is read, so the start message already carries
					// it.
					if(pkg.equals(procName)) {
						pr.addFlagLocked(8);
					}
					final int bm = pr.getFlag();
					obj = createProcessStart(pkg,uid,pid,procName,bm);
				}
			} else {
				// The result is discarded.
				AppRecordManager.getAppRecord(uid,pid);

				if(procName != null && procName.startsWith("com.tencent.mm:appbrand")) {
					pkg = procName;
				}

				// A recorded high-power kill overrides any passed reason with 3. Otherwise reason
				// 0 becomes 9 when isRemoveTsk accepts "pkg@userId", for example uid 10123 giving
				// user 0 and the key "pkg@0".
				if (isKillByHigPower(uid, pid, pkg)) {
					killReason = 3;
				} else {
					int userId = UserHandle.getUserId(uid);
					String pkgbyUserId = pkg + "@" + userId;
					if (killReason == 0
						&& ActivityManagerServiceInjector.isRemoveTsk(pkgbyUserId)) {
						killReason = 9;
					}
				}

				obj = createProcessRemove(pkg, uid, pid, procName, 
					killReason, diedAdj);
				// Called for every removal after the message is built, before it is sent.
				AppRecordTransitionUtil.updateORMSystemProperties(pkg);
			}

			if (obj != null) {
				final String strObj = obj.toString();
				SocketTransition.writeOMM(strObj.getBytes(), null);
			}
		}

		@Override
		public void noteFrontPackageChanged(String packageName, int uid,int pid,
			String lpackageName,int luid,int lpid) {
			AppRecordTransitionUtil.slogger("noteFrontPackageChanged  packageName  = " +
				packageName + " uid = " + uid + " pid = " + pid + " lpackageName = "
				 + lpackageName + " luid = " + luid + " lpid = " + lpid);
			// The first front report of a process name adds app flag 0x40000000. The flag is
			// removed right after the message is built, so only that one message carries the bit.
			if (!AppRecordTransitionUtil.OMM_TEST && !isDataNeedFilter(packageName)) {
				final int curUid = checkIsolatedUid(uid);
				final AppRecord ar = AppRecordManager.getAppRecord(curUid, pid);
				final ProcRecord pr = ar != null ? ar.getProcRecord(pid) : null;

				synchronized(mProcList) {
					if(pr != null && !mProcList.contains(pr.mProcName)) {
						mProcList.add(pr.mProcName);
						ar.addFlagLocked(0x40000000);
					}
				}
				if (ar != null) createAppStateBM(curUid, pid, packageName);
				if(ar != null && (ar.getFlag() & 0x40000000) != 0) {
					ar.removeFlagLocked(0x40000000);
				}
			}
			// The front-package history is updated even in test mode or when the event was
			// filtered.
			if (!Objects.equals(mCurFntFkg, packageName) || mCurFntUid != uid) {
				mLastFntFkg = mCurFntFkg;
				mLastFntUid = mCurFntUid;
				mCurFntFkg = packageName;
				mCurFntUid = uid;
			}
		}

        @Override
		public void noteUserLockAppChanged(String packageName, int uid,  boolean isUserLock) {
		    AppRecordTransitionUtil.slogger("noteUserLockAppChanged  packageName = " +
			 packageName + "uid = " + uid + " isUserLock = " + isUserLock);
		    if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			createAppStateBM(uid, packageName);
        }

        @Override
		public void noteNotificationChanged(String packageName,int uid,
			int pid, boolean hasNoClear) {
		    AppRecordTransitionUtil.slogger("noteNotificationChanged  packageName = " +
			 packageName + " uid = " + uid + " pid = " + pid + " hasNoClear = " + hasNoClear);
		    if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			createAppStateBM(uid, packageName);
        }

		@Override
		public void noteFloatWindowChange(String packageName,int uid,int pid,
			boolean hasFloatWid) {
            AppRecordTransitionUtil.slogger("noteFloatWindowChange  packageName = " +
			 packageName + " uid = " + uid + " pid = " + pid + " hasFloatWid = " + hasFloatWid);
            if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}
			createAppStateBM(uid, packageName);
        }

		@Override
		public void noteBluetoothConnectedChanged(String packageName,  boolean isConnetcted) {

			AppRecordTransitionUtil.slogger("noteBluetoothConnectedChanged  packageName = " +
			 packageName + " isConnetcted = " + isConnetcted);
			if (AppRecordTransitionUtil.OMM_TEST) {return;}
			if(isDataNeedFilter(packageName)) {return;}

			// Connect sends a message only the first time a package is added. The reset sentinel
			// clears flag 131072 on every tracked app, resends each one and empties the set. Any
			// other disconnect clears the flag for that one package, sends it and untracks it.
			synchronized(mBluetoothList) {
				if(isConnetcted){
					if(!mBluetoothList.contains(packageName)){
						mBluetoothList.add(packageName);
						createAppStateBM(packageName);
					}
				} else if (BULETOOTH_PACKAGENAME_LIST_RESET.equals(packageName)) {
					for (String pkg : mBluetoothList) {
						final AppRecord ar = AppRecordManager.getAppRecord(pkg);
						ar.removeFlagLocked(131072);
						createAppStateBM(pkg);
					}
					mBluetoothList.clear();
				} else {
					final AppRecord ar = AppRecordManager.getAppRecord(packageName);
					ar.removeFlagLocked(131072);
					createAppStateBM(packageName);
					mBluetoothList.remove(packageName);
				}
			}
		}
   }

	 /**
	  * Must run after the constructor set up mHandler under the same feature conditions. It sends
	  * one immediate high-used update and schedules updateHighUsedApp after 86,400,000 ms (24
	  * hours), which then re-posts itself.
	  */
	 void initOMMAppRecord(Context context) {
		if(AppRecordTransitionUtil.OMM_TEST)return;
		if(OpFeatures.isSupport(new int[] {247}) && mORMFeaturEnable) {
			mContext = context;
			OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(mFGActivityListener);
			sendUpdateHighUsedMsg();
			mRunnable = new Runnable() {
				@Override
				public void run() {
					updateHighUsedApp();
				}
			};
			mHandler.postDelayed(mRunnable, 24*60*60*1000L);
			Slog.d(TAG,"SocketTransition init part2");
		}
	 }

	private void sendUpdateHighUsedMsg() {
		// The message carries no obj, so OMMHandler's Bundle cast yields null.
		Message msg = Message.obtain();
		msg.what= UPDATE_HIGH_USED;
		mHandler.sendMessage(msg);
	}

	/**
	 * Caller must hold sOMMSocketLock. On failure the socket is closed and nulled, and false tells
	 * writeOMM to sleep and retry.
	 */
	private static boolean openOMMSocketLS() {
		try {
			sOMMSocket = new LocalSocket(LocalSocket.SOCKET_SEQPACKET);
			sOMMSocket.connect(new LocalSocketAddress("ommsocket",LocalSocketAddress.Namespace.ABSTRACT));
			sOMMOutputStream = sOMMSocket.getOutputStream();
			sOMMInputStream = sOMMSocket.getInputStream();
		} catch (IOException ex) {
			Slog.e(TAG, "ommsocket open failed");
			IoUtils.closeQuietly(sOMMSocket);
			sOMMSocket = null;
			return false;
		}
		return true;
	}

	/**
	 * A failed write nulls the socket so the next attempt in writeOMM reopens it and resends the
	 * whole packet.
	 */
	static boolean writeOMMCommandLS(byte[] b) {
		try {
			sOMMOutputStream.write(b);
		} catch (IOException ex) {
			Slog.e(TAG, "Error writing to omm socket");
			IoUtils.closeQuietly(sOMMSocket);
			sOMMSocket = null;
			return false;
		}
		return true;
	}

	/**
	 * A reply counts only if a single read fills the entire buffer; a short read or an error also
	 * closes the socket. For example, a 16-byte buffer receiving a 12-byte packet returns false.
	 */
	static boolean readOMMReplyLS(ByteBuffer buf) {
		final InputStream inputStream = sOMMInputStream;
		try {
			int len;
			len = inputStream.read(buf.array(), 0, buf.array().length);
			if (len == buf.array().length)
				return true;
		} catch (IOException ex) {
			Slog.e(TAG, "Error reading from omm socket");
		}
		IoUtils.closeQuietly(sOMMSocket);
		sOMMSocket = null;
		return false;
	}



	/**
	 * Returns false without trying when the online config disables the feature or mORMRestart is
	 * set. Otherwise it makes up to three attempts, each opening the socket if needed, writing,
	 * and reading a reply when repl is non-null. The loop index reaching 3 means every attempt
	 * failed.
	 */
	public static boolean writeOMM(byte[] b, ByteBuffer repl) {
		synchronized (sOMMSocketLock) {
			if (!OpORMOnLineConfig.getInstance().getORMFratureEnable() ||mORMRestart) {
				return false;
			}
			int i = 0;
			for (i = 0; i < 3; i++) {
				if (sOMMSocket == null) {
					if (!openOMMSocketLS()) {
						try {
							// A short pause before the next attempt when the socket could not be
							// opened.
							Thread.sleep(10);
						} catch (InterruptedException ie) {
							Slog.e(TAG, "writeOMM InterruptedException "+ie.fillInStackTrace());
						}
						continue;
					}
				}
				if (writeOMMCommandLS(b)
							&& (repl == null || readOMMReplyLS(repl))) {
					break;
				}
			}
			if (i == 3) {
				Slog.e(TAG, "openOMMSocketLS times out");
				return false;
			}
		}
		return true;
	}

	/*Feature ORM. for ProcessStateChanged,such as Start ,Remove,BM info*/
	public	JSONObject createProcessStart(String pkg, int uid, int pid,String procName, int bm) {
		JSONObject objProcess = new JSONObject();
		JSONObject objProcessStart = new JSONObject();
		try {
			objProcess.put(S_PKG, pkg);
			objProcess.put(S_UID, uid);
			objProcess.put(S_PID, pid);
			objProcess.put(S_PROC, procName);
			objProcess.put(S_BM, bm);
			objProcessStart.put(PROCESS_START,objProcess);
		} catch (Exception e) {
			Slog.e(TAG, "createProcessStart Exception",e.fillInStackTrace());
		}
		AppRecordTransitionUtil.slogger(objProcessStart.toString());
		return objProcessStart;
	}

	/**
	 * Builds {"processRemove":{pkg,uid,pid,proc,reason,diedAdj}}; the reason may already have been
	 * rewritten to 3 or 9 by noteProcessStateChanged.
	 */
	public	JSONObject createProcessRemove(String pkg, int uid, int pid, String procName,
	 int killReason, int diedAdj) {
		JSONObject objProcess = new JSONObject();
		JSONObject objProcessRemove = new JSONObject();
		try {
			objProcess.put(S_PKG, pkg);
			objProcess.put(S_UID, uid);
			objProcess.put(S_PID, pid);
			objProcess.put(S_PROC, procName);
			objProcess.put(S_KILL_REASON, killReason);
			objProcess.put(S_DIED_ADJ, diedAdj);
			objProcessRemove.put(PROCESS_REMOVE, objProcess);
		} catch (Exception e) {
			Slog.e(TAG, "createProcessRemove Exception",e.fillInStackTrace());
		}
		AppRecordTransitionUtil.slogger(objProcessRemove.toString());
		return objProcessRemove;
	}

	/**
	 * Builds {"processStateBM":{pkg,uid,pid,bm}}, with bm widened to long.
	 */
	public JSONObject createProcessStateBM(String pkg, int uid, int pid, long bm) {
		JSONObject objProcess = new JSONObject();
		JSONObject objProcessStateBM = new JSONObject();
		try {
			objProcess.put(S_PKG, pkg);
			objProcess.put(S_UID, uid);
			objProcess.put(S_PID, pid);
			objProcess.put(S_BM, bm);
			objProcessStateBM.put(PROCESSSTATE_BM,objProcess);
		} catch (Exception e) {
			Slog.e(TAG, "createProcessStateBM Exception",e.fillInStackTrace());
		}
		AppRecordTransitionUtil.slogger(objProcessStateBM.toString());
		return objProcessStateBM;
	}

	/**
	 * Static so the static createAppStateBM(int, String) can use it; app-wide messages pass pid
	 * -1.
	 */
	public static JSONObject createAppStateBM(String pkg, int uid, int pid, long bm) {
		JSONObject objAppInfo = new JSONObject();
		JSONObject objAppStateBM = new JSONObject();
		try {
			objAppInfo.put(S_PKG, pkg);
			objAppInfo.put(S_UID, uid);
			objAppInfo.put(S_PID, pid);
			objAppInfo.put(S_BM, bm);
			objAppStateBM.put(APPSTATE_BM,objAppInfo);
		} catch (Exception e) {
			Slog.e(TAG, "createAppStateBM Exception",e.fillInStackTrace());
		}
		AppRecordTransitionUtil.slogger(objAppStateBM.toString());
		return objAppStateBM;
	}

	/**
	 * Builds {"pssUpdate":{pkg,uid,pid,pss}} from the ProcRecord's current PSS value.
	 */
	public JSONObject createPssUpdate(String pkg, int uid, int pid, long pss) {
		JSONObject objPss = new JSONObject();
		JSONObject objPssUpdate  = new JSONObject();
		try {
			objPss.put(S_PKG, pkg);
			objPss.put(S_UID, uid);
			objPss.put(S_PID, pid);
			objPss.put(S_PSS, pss);
			objPssUpdate.put(PSS_UPDATE, objPss);
		} catch (Exception e) {
			Slog.e(TAG, "createPssUpdate Exception",e.fillInStackTrace());
		}
		AppRecordTransitionUtil.slogger(objPssUpdate.toString());
		return objPssUpdate;
	}

	/**
	 * Taking the name out of mProcList lets the next front report of that process carry the
	 * first-seen flag again.
	 */
	void removeProc(int uid, int pid){
		final AppRecord ar = AppRecordManager.getAppRecord(uid,pid);
		final ProcRecord pr = ar.getProcRecord(pid);
		synchronized(mProcList) {
			if(pr != null && mProcList.contains(pr.mProcName)) {
				mProcList.remove(pr.mProcName);
			}
		}
	}

	/**
	 * uid 0 is skipped; this variant sends the app-level flag under the processStateBM key.
	 */
	private void createPorcessStateBM(int uid, int pid, String pkg){
		if(uid == 0) {
			return;
		}
		final int bm = AppRecordManager.getAppRecord(uid,pid).getFlag();
		JSONObject obj = createProcessStateBM(pkg,uid,pid,bm);
		if (obj != null) {
			final String strObj = obj.toString();
			writeOMM(strObj.getBytes(), null);
		}
	}

	private void createPorcessStateBM(int uid, int pid){
		if (AppRecordManager.getAppRecord(uid,pid) == null) {return;}
		// Holds the AppRecord's process list lock so the ProcRecord looked up below cannot change
		// between the check and the read.
		synchronized (AppRecordManager.getAppRecord(uid,pid).getProcRecordList()) {
			if(AppRecordManager.getAppRecord(uid,pid).getProcRecord(pid) != null) {
				String pkg = AppRecordManager.getPackageName(uid,pid);
				int tbm = AppRecordManager.getAppRecord(uid,pid).getProcRecord(pid).getFlag();
				// Clears bit 4 before sending, for example flag 13 (0b1101) becomes 9 (0b1001).
				final int bm = tbm & ~4;
				JSONObject obj = createProcessStateBM(pkg,uid,pid,bm);
				if (obj != null) {
					final String strObj = obj.toString();
					writeOMM(strObj.getBytes(), null);
				}
			}
		}
	}

	/**
	 * Sends the whole app's flag together with the caller's real pid.
	 */
	private void createAppStateBM(int uid, int pid, String pkg){
		final int bm = AppRecordManager.getAppRecord(uid,pid).getFlag();
		JSONObject obj = createAppStateBM(pkg,uid,pid,bm);
		if (obj != null) {
			final String strObj = obj.toString();
			writeOMM(strObj.getBytes(), null);
		}
	}

	/**
	 * Sends one message per package that shares the uid, each with pid -1 and that package's own
	 * app flag.
	 */
	private void createAppStateBM(int uid) {
		ArrayList<String> pArrayList =
		 AppRecordManagerService.getInstance().getPackagesFromUid(uid);
		int size = pArrayList.size();
		for(int i = 0; i < size; i++) {
			String pkg = pArrayList.get(i);
			int pid = INVALID;
			final int bm = AppRecordManager.getAppRecord(uid,pkg).getFlag();
			JSONObject obj = createAppStateBM(pkg,uid,pid,bm);
			if (obj != null) {
				final String strObj = obj.toString();
				writeOMM(strObj.getBytes(), null);
			}
		}
	}

	private void createAppStateBM(String pkg) {
		// The uid is derived from the package and then mapped to its owner before the lookup.
		int uid = AppRecordManager.getUidFromPackageName(pkg);
		final int curUid = checkIsolatedUid(uid);
		int pid = INVALID;
		final int bm = AppRecordManager.getAppRecord(curUid,pkg).getFlag();
		JSONObject obj = createAppStateBM(pkg,curUid,pid,bm);
		if (obj != null) {
			final String strObj = obj.toString();
			writeOMM(strObj.getBytes(), null);
		}
	}

	/**
	 * Static so other classes can trigger an app refresh. The flag is looked up with the uid as
	 * given, while the message carries the owner-mapped uid.
	 */
	static void createAppStateBM(int uid, String pkg) {
		final int curUid = checkIsolatedUid(uid);
		int pid = INVALID;
		final int bm = AppRecordManager.getAppRecord(uid,pkg).getFlag();
		JSONObject obj = createAppStateBM(pkg,curUid,pid,bm);
		if (obj != null) {
			final String strObj = obj.toString();
			writeOMM(strObj.getBytes(), null);
		}
	}


	/**
	 * getOwnerUid returns -1 when the uid has no owner, in which case the uid is kept unchanged.
	 */
	private static int checkIsolatedUid(int uid) {
		int curUid = AppRecordManagerService.getInstance().getOwnerUid(uid);
		if(curUid != INVALID) {
			return curUid;
		}
		return uid;
	}

	/**
	 * An event is filtered when the package lookup yields the literal "SCREEN OFF".
	 */
	private boolean isDataNeedFilter(int uid,int pid) {
		String pkg = AppRecordManager.getPackageName(uid,pid);
		boolean isScreenOff = "SCREEN OFF".equals(pkg);
		return isScreenOff;
	}

	private boolean isDataNeedFilter(int uid) {
		String pkg = AppRecordManager.getPackageNameFromUid(uid);
		boolean isScreenOff = "SCREEN OFF".equals(pkg);
		return isScreenOff;
	}

	private boolean isDataNeedFilter(String pkg) {
		boolean isScreenOff = "SCREEN OFF".equals(pkg);
		return isScreenOff;
	}

	/**
	 * Returns false when either the app record or its process record is missing.
	 */
	boolean isPersistProcess(int uid,int pid) {
		boolean isPersistProcess = false;
		AppRecord ar = AppRecordManager.getAppRecord(uid,pid);
		ProcRecord pr = null;
		if(ar != null) {
			pr = ar.getProcRecord(pid);
		}
		if(pr != null) {
			isPersistProcess = pr.mIsPersist;
		}
		return isPersistProcess;
	}

	boolean isPersistProcessFromAMS(String processName, int uid) {
		boolean isPersistProcess = false;
		// Returns false when this process has no ActivityManagerService or the process is not
		// found.
		ProcessRecord processRecord = mAMS == null ? null : mAMS.getProcessRecordLocked(processName, uid);
		if (processRecord != null) {
			isPersistProcess = processRecord.isPersistent();
		}
		return isPersistProcess;
	}

	/**
	 * Lazy creation without locking; the first caller runs the constructor and its listener
	 * registrations.
	 */
	public static SocketTransition getInstance() {
		if (sIntance == null) {
			sIntance = new SocketTransition();
		}
		return sIntance;
	}

	class OMMHandler extends Handler{

		public OMMHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is never read after this cast.
			Bundle data = (Bundle) msg.obj;
			// Only UPDATE_HIGH_USED is handled. It asks OpRestartProcessManager for the high-used
			// package list and only logs the result.
			if(msg.what == UPDATE_HIGH_USED) {
				final ArrayList<String> list = OpRestartProcessManager.getInstance()
							.getHighUsedPackageList(true);
				if (list == null) {
					Slog.d(TAG, "SocketTransition init list is null");
				} else {
					Slog.d(TAG, "SocketTransition init list = " + list.toString());
				}
			}
		}
	}

	/**
	 * Keeps the daily cycle going by re-posting the same runnable 24 hours ahead after each
	 * update.
	 */
	private void updateHighUsedApp() {
		sendUpdateHighUsedMsg();
		mHandler.postDelayed(mRunnable, 24*60*60*1000L);
	}

	/**
	 * When the hard-coded package comes front in an appbrand process, that process gets flags
	 * 0x800 and 0x20000000 and is reported. The previously tracked process loses both flags when
	 * focus moves to another such process or to any other package.
	 */
	class OMMFrontActivityListener implements OnePlusUtil.OnePlusFrontMonitor.FrontActivityListener {
         @Override  
         public void frontActivityChanged(String activityName, String packageName,
         	int uid,int pid) {
			AppRecordTransitionUtil.slogger("frontActivityChanged activityName = " +
			 activityName + " packageName = " + packageName + " uid = " + uid  + 
			 " pid = " + pid);
			if("com.tencent.mm".equals(packageName)) {
				final AppRecord ar = AppRecordManager.getAppRecord(uid,pid);
				if(ar != null) {
					final ProcRecord pr = ar.getProcRecord(pid);
					if(pr != null && pr.mProcName != null && pr.mProcName.startsWith(
						"com.tencent.mm:appbrand")) {
						pr.addFlagLocked(0x800);
						pr.addFlagLocked(0x20000000);
						int bm = pr.getFlag();
						JSONObject obj = createAppStateBM(pr.mProcName,uid,pid,bm);
						if (obj != null) {
							final String strObj = obj.toString();
							writeOMM(strObj.getBytes(), null);
						}
						if(mLastminiprogramUid != uid ||
						 mLastminiprogramPid != pid) {
							AppRecord lar = AppRecordManager.getAppRecord(mLastminiprogramUid,
							mLastminiprogramPid);
							// When the previous record is gone, the new process is simply adopted
							// as the tracked one.
							if(lar == null) {
								mLastminiprogramUid = uid;
								mLastminiprogramPid = pid;
								return;
							}
							ProcRecord lpr = lar.getProcRecord(mLastminiprogramPid);
							// Only a process that still holds 0x800 is cleared and re-reported, so
							// an already-cleared one causes no message.
							if(lpr != null && (lpr.getFlag() & 0x800) != 0) {
								lpr.removeFlagLocked(0x800);
								lpr.removeFlagLocked(0x20000000);
								int lbm = lpr.getFlag();
								JSONObject lobj = createAppStateBM(lpr.mProcName, mLastminiprogramUid,
								mLastminiprogramPid, lbm);
								if (lobj != null) {
									final String strlObj = lobj.toString();
									writeOMM(strlObj.getBytes(), null);
								}
							}
							mLastminiprogramUid = uid;
							mLastminiprogramPid = pid;
						}
					}
				}
			} else if (mLastminiprogramUid!= INVALID &&
				mLastminiprogramPid != INVALID){
				AppRecord ar = AppRecordManager.getAppRecord(mLastminiprogramUid,
				mLastminiprogramPid);
				if(ar == null) {
					mLastminiprogramUid = INVALID;
					mLastminiprogramPid = INVALID;
					return;
				}
				ProcRecord pr = ar.getProcRecord(mLastminiprogramPid);
				if(pr != null && (pr.getFlag() & 0x800) != 0) {
					pr.removeFlagLocked(0x800);
					pr.removeFlagLocked(0x20000000);
					int bm = pr.getFlag();
					JSONObject obj = createAppStateBM(pr.mProcName, mLastminiprogramUid,
					mLastminiprogramPid, bm);
					if (obj != null) {
						final String strObj = obj.toString();
						writeOMM(strObj.getBytes(), null);
					}
				}
				mLastminiprogramUid = INVALID;
				mLastminiprogramPid = INVALID;
			}
    	}
	}

	public static void recordProcesskillbyhighpower(int pid) {
		// Stored as decimal strings to match the lookup in isKillByHigPower.
		mPidKillbyHighPower.add(Integer.toString(pid));
	}

	public static void recordUidkillbyhighpower(int uid) {
		mUidKillbyHighPower.add(Integer.toString(uid));
	}

	public static void recordPkgkillbyhighpower(String pkg, int uid) {
		final StringBuilder sb = getPkgUid(pkg, uid);
		mPkgKillbyHighPower.add(sb.toString());
	}

	/**
	 * For example ("a.b", 10123) gives "a.b@10123"; note that isRemoveTsk keys use the user id
	 * instead.
	 */
	private static StringBuilder getPkgUid(String pkg, int uid) {
		final StringBuilder sb = new StringBuilder(pkg);
		sb.append("@");
		sb.append(Integer.toString(uid));
		return sb;
	}

	public static void recordkillReason(int pid, int killReason) {
	}

	/**
	 * Checks pid, then pkg@uid, then uid, and removes only the first matching entry. For example,
	 * with pid 4321 and uid 10123 both recorded, a removal of pid 4321 consumes only the pid
	 * entry, leaving the uid entry for a later removal.
	 */
	private static boolean isKillByHigPower(int uid, int pid, String pkg) {
		boolean isKillByHigPower = false;
		final String strUid = Integer.toString(uid);
		final String strPid = Integer.toString(pid);
		// The returned record is discarded.
		AppRecordManagerService.getInstance().getAppRecord(uid, pkg);
		final StringBuilder sbUidPkg = getPkgUid(pkg, uid);

		if (mPidKillbyHighPower.contains(strPid)) {
			mPidKillbyHighPower.remove(strPid);
			isKillByHigPower = true;
		} else if (mPkgKillbyHighPower.contains(sbUidPkg.toString())) {
			mPkgKillbyHighPower.remove(sbUidPkg.toString());
			isKillByHigPower = true;
		} else if (mUidKillbyHighPower.contains(strUid)) {
			mUidKillbyHighPower.remove(strUid);
			isKillByHigPower = true;
		}
		return isKillByHigPower;
	}

	/**
	 * Refreshes mORMRestart under the socket lock, so the change takes effect between two writeOMM
	 * calls, never during one.
	 */
	private Runnable mSystemPropertiesChangedCallback = new Runnable() {
		@Override
		public void run() {
			synchronized (sOMMSocketLock) {
				mORMRestart = SystemProperties.getBoolean("persist.vendor.orm.restart", false);
				}
			}
	};
}
