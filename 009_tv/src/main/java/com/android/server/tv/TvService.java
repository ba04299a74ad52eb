/*
 * Fronts the TV feature services behind one binder interface, delegating every getter to a
 * `TvServiceImpl` that can be torn down and rebuilt. When no implementation exists, a getter
 * returns null and posts a message so the `tv_service_handler` thread calls `resume()` to build a
 * new one; callers then retry. `systemReady()` must run first: it creates the database object,
 * that handler thread and the first implementation, and registers the broadcast receivers.
 * `shutdown()` and `resume()` swap the implementation under the instance lock. The receivers
 * forward hotkeys to a view handler, track TV start/end, inject a power key press, and mute the
 * audio and turn off the backlight on system shutdown. A settings observer mirrors the master
 * volume into the TV sound-setting table as a percentage.
 */
package com.android.server.tv;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.mstar.android.tv.ITvAtscChannel;
import com.mstar.android.tv.ITvAudio;
import com.mstar.android.tv.ITvCc;
import com.mstar.android.tv.ITvCec;
import com.mstar.android.tv.ITvChannel;
import com.mstar.android.tv.ITvCommon;
import com.mstar.android.tv.ITvEpg;
import com.mstar.android.tv.ITvFactory;
import com.mstar.android.tv.ITvGinga;
import com.mstar.android.tv.ITvIsdbChannel;
import com.mstar.android.tv.ITvMhl;
import com.mstar.android.tv.ITvParentalControl;
import com.mstar.android.tv.ITvPicture;
import com.mstar.android.tv.ITvPipPop;
import com.mstar.android.tv.ITvPvr;
import com.mstar.android.tv.ITvS3D;
import com.mstar.android.tv.ITvService;
import com.mstar.android.tv.ITvTimer;
import com.mstar.android.tv.TvPipPopManager;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumPipModes;
import com.mstar.android.tvapi.common.vo.MuteType;

public class TvService extends ITvService.Stub {
	static final String TAG = "TvService";
	static final boolean DEBUG = true;

	private HandlerThread mTvHandlerThread = null;
	/**
	 * Null before `systemReady()` and after `shutdown()`. The getters treat null as "not running"
	 * and request a rebuild instead of failing.
	 */
	private ITvService mTvServiceImpl = null;
	/**
	 * Created only in `systemReady()`. It runs `resume()` off the binder threads when a getter
	 * finds no implementation.
	 */
	private TvMsgHandler mBinderHandler = null;
	private TvStartOrEventReceiver mTvstartedReceiver;
	/**
	 * Stays null when `TvManager` has no instance at construction. Hotkey messages then fail
	 * inside the receiver's catch block and are only logged.
	 */
	private TvHanlder mViewHandler = null;
	protected static boolean isHotkeyEnable = true;
	private HandlerThread mHandlerThread;

	private VolumeObserver mVolumeObserver = null;

	DataBaseDeskImpl db;

	// set by the tvstart / tvend broadcasts
	static boolean sIsTvStart = false;

	/**
	 * Routes each of the four hotkey actions to `mViewHandler` as a message with its own `what`
	 * code. Any other action is ignored. Every failure is caught and printed, so a bad broadcast
	 * never propagates out of `onReceive`.
	 */
	private BroadcastReceiver mHotKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent broadcastIntent) {
			try {
				boolean handlerKey = false;
				Intent intent = null;
				String action = broadcastIntent.getAction();
				Message msg;

				if (action
						.equals("com.mstar.android.intent.action.PICTURE_MODE_BUTTON")) {
					Log.i("TvService",
							"------------HotKey------ACTION_PICTURE_MODE_BUTTON");
					msg = mViewHandler.obtainMessage();
					msg.what = 333;
					msg.sendToTarget();
					handlerKey = true;
				} else if (action
						.equals("com.mstar.android.intent.action.SOUND_MODE_BUTTON")) {
					Log.i("TvService",
							"------------HotKey------ACTION_SOUND_MODE_BUTTON");
					msg = mViewHandler.obtainMessage();
					msg.what = 777;
					msg.sendToTarget();
					handlerKey = true;
				} else if (action
						.equals("com.mstar.android.intent.action.ASPECT_RATIO_BUTTON")) {
					Log.i("TvService",
							"------------HotKey------ACTION_ASPECT_RATIO_BUTTON");
					msg = mViewHandler.obtainMessage();
					msg.what = 666;
					msg.sendToTarget();
					handlerKey = true;
				} else if (action.equals("com.mstar.android.intent.action.SLEEP_BUTTON")) {
					Log.i("TvService",
							"------------HotKey------ACTION_SLEEP_BUTTON");
					msg = mViewHandler.obtainMessage();
					msg.what = 888;
					msg.sendToTarget();
					handlerKey = true;
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * On system shutdown, sets the LVDS-off property and then, if the TV manager exists, mutes all
	 * audio and disables the backlight. The property is set even when the TV manager is absent.
	 */
	private BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				//power off.lvds off and enable mute				
				SystemProperties.set("mstar.lvds-off", "1");
				if (null != TvManager.getInstance()) {
					TvManager.getInstance().getAudioManager().enableMute(
							MuteType.EnumMuteType.E_MUTE_ALL);	
					TvManager.getInstance().getPictureManager().disableBacklight();
				}

			} catch (Throwable ex) {
				ex.printStackTrace();
			}

		}
	};

	private Context mContext = null;

	/**
	 * The view handler thread is always started, but the handler itself is built only when the TV
	 * manager singleton exists. It receives the player manager and this service.
	 */
	public TvService(Context context) {
		mContext = context;
		mHandlerThread = new HandlerThread("tv_view_handler");
		mHandlerThread.start();
		if (null != TvManager.getInstance()) {			
			mViewHandler = new TvHanlder(mHandlerThread, context, TvManager
					.getInstance().getPlayerManager(), this);
		}
	}

	/**
	 * Synchronized with `shutdown()` and `resume()`, so the implementation is never created and
	 * destroyed at the same time. Only the block guarded by the null check is one-time. The
	 * shutdown receiver registration and the volume restore run again on every call.
	 */
	public synchronized void systemReady() {
		try {
            if (null != TvManager.getInstance()){
              TvManager.getInstance().disableTvosIr();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
		if (null == mTvServiceImpl) {
			// `db` is assigned only here. `resume()` reuses it, so a rebuild before
			// `systemReady()` would pass a null database to the implementation.
			db = DataBaseDeskImpl.getDataBaseMgrInstance(mContext);
			mTvHandlerThread = new HandlerThread("tv_service_handler");
			mTvHandlerThread.start();
			mBinderHandler = new TvMsgHandler(mTvHandlerThread.getLooper());
			/* Start all client and server */
			mTvServiceImpl = new TvServiceImpl(mContext, db);
			/* register the tv start/end, power key and hotkey broadcasts */
			registerTvStartReceiver();
			Log.i(TAG, "TvService systemReady!");
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
		mContext.registerReceiver(mShutdownReceiver, filter);
		// power off.lvds off and enable mute

		restoreTvVolume();

		// The observer registers itself in its constructor. The null check keeps repeated
		// `systemReady()` calls from registering it twice.
		if (null == mVolumeObserver) {
			mVolumeObserver = new VolumeObserver();
		}
	}

    /**
     * Requires the SHUTDOWN permission. Receivers are unregistered before the implementation is
     * torn down, so no hotkey or start/end broadcast arrives mid-teardown. A second call finds
     * null and does nothing.
     */
    public synchronized void shutdown() throws RemoteException {
		if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.SHUTDOWN)
		        != PackageManager.PERMISSION_GRANTED) {
		    throw new SecurityException(String.format("Requires %s permission",
					android.Manifest.permission.SHUTDOWN));
		}
		if (null != mTvServiceImpl) {
			unRegisterTvStartReceiver();
			mTvServiceImpl.shutdown();
			mTvServiceImpl = null;
			Log.i(TAG, "TvService shutdown!");
		}
	}

    /**
     * Uses the same SHUTDOWN permission check. When called from `TvMsgHandler`, no binder call is
     * in progress, so `checkCallingOrSelfPermission` checks this process's own permission. A no-op
     * if an implementation already exists.
     */
    public synchronized void resume() throws RemoteException {
		if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.SHUTDOWN)
		        != PackageManager.PERMISSION_GRANTED) {
		    throw new SecurityException(String.format("Requires %s permission",
					android.Manifest.permission.SHUTDOWN));
		}
		if (null == mTvServiceImpl) {
			mTvServiceImpl = new TvServiceImpl(mContext, db);
			/* register the tv start/end, power key and hotkey broadcasts */
			registerTvStartReceiver();
		}
		Log.i(TAG, "TvService resume!");
	}

    /**
     * Every getter below follows this pattern. The field is copied to a local so a concurrent
     * `shutdown()` nulling it cannot strike between the null test and the call. With no
     * implementation, the getter returns null after asking for an asynchronous rebuild.
     */
    public ITvAudio getTvAudio() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvAudio();
		}
		// Several getters called while stopped each queue a `START_TV_SERVICE`. Only the first
		// `resume()` builds anything; the rest see a non-null implementation and do nothing.
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvChannel getTvChannel() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvChannel();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvCommon getTvCommon() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvCommon();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvPicture getTvPicture() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvPicture();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;

	}

    public ITvS3D getTvS3D() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvS3D();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvTimer getTvTimer() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvTimer();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvAtscChannel getTvAtscChannel() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvAtscChannel();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

    public ITvIsdbChannel getTvIsdbChannel() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvIsdbChannel();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

	public ITvCc getTvCc() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvCc();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	
	public ITvCec getTvCec() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvCec();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	
	public ITvEpg getTvEpg() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvEpg();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	public ITvFactory getTvFactory() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {			
			return impl.getTvFactory();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

	public ITvPipPop getTvPipPop() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvPipPop();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	public ITvMhl getTvMhl() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvMhl();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	
	public ITvPvr getTvPvr() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvPvr();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	public ITvGinga getTvGinga() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvGinga();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}
	
	public ITvParentalControl getTvParentalControl() throws RemoteException {
		ITvService impl = mTvServiceImpl;
		if (null != impl) {
			return impl.getTvParentalControl();
		}
		mBinderHandler.sendEmptyMessage(TvMsgHandler.START_TV_SERVICE);
		return null;
	}

	// Register "action" when Tvapp is starting
	private void registerTvStartReceiver() {

		// 接收TvStart的广播
		mTvstartedReceiver = new TvStartOrEventReceiver();
		// One receiver instance covers the start and end actions here and the power-off action
		// below. Each registration has its own try block, so one failure does not skip the rest.
		IntentFilter startFilter = new IntentFilter();

		startFilter
				.addAction("com.mstar.android.tv.ui.tvstart");
		startFilter.addAction("com.mstar.android.tv.ui.tvend");
		try {
			mContext.registerReceiver(mTvstartedReceiver, startFilter);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		IntentFilter powerOffFilter = new IntentFilter("com.konka.tv.hotkey.POWER_OFF");
		try {
			// Only senders holding DEVICE_POWER can deliver the power-off action, because that
			// action injects a real power key press.
			mContext.registerReceiver(mTvstartedReceiver, powerOffFilter,
					android.Manifest.permission.DEVICE_POWER, null);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		// hotkey buttons
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mstar.android.intent.action.PICTURE_MODE_BUTTON");
		filter.addAction("com.mstar.android.intent.action.SOUND_MODE_BUTTON");
		filter.addAction("com.mstar.android.intent.action.ASPECT_RATIO_BUTTON");
		filter.addAction("com.mstar.android.intent.action.SLEEP_BUTTON");

		try {
			mContext.registerReceiver(mHotKeyReceiver, filter);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the Volume column (0–100) from the first row of the TV sound-setting provider and
	 * scales it to the music stream range with integer arithmetic. For example, 50 with a stream
	 * maximum of 15 gives 50*15/100 = 7. With no cursor or no row, `val` stays 0 and the stream is
	 * set to 0. Flags of 0 mean no volume UI is shown.
	 */
	private void restoreTvVolume(){
		int val = 0;
		Uri uri = Uri.parse("content://mstar.tv.usersetting/soundsetting");

		Cursor c = mContext.getContentResolver().query(uri, null, null, null,null);
		if(null != c) {
			if (c.moveToFirst()) {
				val = c.getInt(c.getColumnIndex("Volume"));
			}
			c.close();
		}		
		Log.d(TAG, "restoreTvVolume get from usersetting.db vol = "+val);
		AudioManager mAudioManager = (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);
	    if (null != mAudioManager) {
	        Log.d(TAG, "restoreTvVolume = " + val);
	     	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, val * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
		}
	}

	/**
	 * Undoes only `registerTvStartReceiver()`. The shutdown receiver registered in `systemReady()`
	 * stays registered. The field is cleared so `resume()` registers a fresh receiver instance.
	 */
	private void unRegisterTvStartReceiver() {
		try {
			mContext.unregisterReceiver(mTvstartedReceiver);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		mTvstartedReceiver = null;
		try {
			mContext.unregisterReceiver(mHotKeyReceiver);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the `tv_service_handler` looper, so `resume()`, which builds every client, runs off
	 * the binder and main threads.
	 */
	class TvMsgHandler extends Handler {
		static final int START_TV_SERVICE = 0x0101;

		public TvMsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "TvMsgHandler handler msg:" + msg.what);
			switch (msg.what) {
			// A RemoteException from `resume()` is only printed. The next getter call queues
			// another attempt.
			case START_TV_SERVICE:
				try {
					/* call resume */
					resume();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Tracks tv start / end and handles the hotkey power-off broadcast.
	 */
	private class TvStartOrEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The three actions are tested independently. Each intent matches at most one, so the
			// effect matches an else-if chain.
			if (action.equals("com.mstar.android.tv.ui.tvstart")) {
				sIsTvStart = true;
				Log.i("TvStartOrNoEventReceiver",
						"------xxxxx--------true----------");
			}
			if (action.equals("com.mstar.android.tv.ui.tvend")) {
				sIsTvStart = false;
				Log.i("TvStartOrNoEventReceiver",
						"------xxxxx--------false----------");
			}
			if (action.equals("com.konka.tv.hotkey.POWER_OFF")) {
				// inject a power key press
			    new Thread() {
		            @Override
		            public void run() {
		                try {
		                    Instrumentation inst = new Instrumentation(); 
		                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_POWER); 
		                } catch (Exception e) { 
		                    Log.e("Exception when sendPointerSync", e.toString()); 
		                } 
		            }
		        }.start();
		    }            
		}
	}

	/**
	 * Watches the system `volume_master` setting. Its handler is bound to the looper of the thread
	 * that calls `systemReady()`, so that thread must have a Looper.
	 */
	private class VolumeObserver extends ContentObserver {

		VolumeObserver() {
			super(new Handler());
			mContext.getContentResolver().registerContentObserver(
					Settings.System.getUriFor("volume_master"), false, this);
		}

		@Override
		public void onChange(boolean selfChange) {
			final String TABLE_USERSETTING_URI = "content://mstar.tv.usersetting/soundsetting";
			super.onChange(selfChange);

			synchronized (this) {
				Log.d(TAG, "VolumeObserver onChange");
				// read Settings.System volume_master
				float MasterVol = Settings.System.getFloat(mContext
						.getContentResolver(), "volume_master", -1);

				if (MasterVol >= 0) {
					// Converts the 0.0–1.0 master volume to the table's percentage. For example,
					// 0.35 becomes 35, and the cast truncates, so 0.999 becomes 99.
					int vol = (int) (MasterVol * 100);
					ContentValues values = new ContentValues();
					values.put("Volume", vol);
					Log.i(TAG, "\n-->update volume db = " + vol);

					// sync headphone volume only when pip is off
					EnumPipModes mode = TvPipPopManager.getInstance().getPipMode();
					// The headphone volume follows the main volume only when picture-in-picture is
					// off. Otherwise HPVolume keeps its own value.
					if (EnumPipModes.E_PIP_MODE_OFF == mode) {
						Log.d(TAG, "E_PIP_MODE_OFF sync Volume & HPVolume");
						values.put("HPVolume", vol);
					}
					mContext.getContentResolver().update(
							Uri.parse(TABLE_USERSETTING_URI), values, null,
							null);
					// save vol value to database
					try {
						// After the provider update, marks the native database dirty through the
						// TV manager. This is skipped when no TV manager instance exists.
						if(null != TvManager.getInstance()){
							TvManager.getInstance().getDatabaseManager()
							.setDatabaseDirtyByApplication((short) 23);
						}
						

					} catch (TvCommonException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
