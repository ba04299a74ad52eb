/*
 * Runs TV overlay and playback-window commands on a HandlerThread, dispatching each Message by its
 * what code inside handleMessage. Codes 4, 6 and 5 create, move and remove a video SurfaceView
 * whose rectangle is also pushed to the scaler main window. Codes 1 and 2 forward
 * picture-in-picture requests to an external service while the TV is not started. Codes 333, 666,
 * 777 and 888 drive hotkey overlays for picture, aspect, sound and sleep mode: a first press shows
 * the current value, later presses cycle and store it, and a delayed KILL_VIEW_MSG removes the
 * overlay five seconds after the last press. The sleep countdown lives in mSleepLeftMinutes, is
 * ticked once a minute by self-posted messages and is reset by a broadcast; shutdown is meant to
 * be the last call.
 */
package com.android.server.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mstar.android.tv.ITvService;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.TvPlayer;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoInfo;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Message handling runs on the looper of the thread passed to the constructor; the static
 * showed-flags, PIPView, barVol and textView are shared by every instance of the class.
 */
public class TvHanlder extends Handler implements SurfaceHolder.Callback  {
	
	private WindowManager wm = null; 
    private View muteView = null; 
    private SurfaceView sufaceView;
    /**
     * True from openSurfaceView until closeSurfaceView; it stops the video SurfaceView from being
     * added twice and stops it from being moved or removed when it is absent.
     */
    private boolean sufaceViewFlag = false;
    /**
     * Geometry of the video surface. Its x and y count from the top-left corner because of the
     * LEFT|TOP gravity, and surfaceCreated and setSurfaceView copy it into the scaler window
     * rectangle.
     */
    private WindowManager.LayoutParams surfaceParams;

	/**
	 * Picture-in-picture geometry, stored by setPIPSurfacePara and applied by PIPSurface(true);
	 * pipSurfaceInit zeroes it first.
	 */
	private int PIP_xPos;
	private int PIP_yPos;
	private int PIP_width;
	private int PIP_height;
	
	private WindowManager PIPwm = null;
	private static View PIPView;
	private SurfaceView PIPSurface;	
	/**
	 * Cancelled in shutdown; a cancelled Timer accepts no new tasks.
	 */
	protected Timer timer;   
    protected WriteVolToDBTask timerTask;
	
	private SurfaceHolder mSurfaceHolder = null;
	private boolean isPipSurfaceOn = false;
	/**
	 * One flag per hotkey overlay, true while that overlay is attached; the first press of a
	 * hotkey shows it, and later presses while the flag is true advance the value instead.
	 */
	private static boolean isSleepModeShowed = false;
	private static boolean isVolShowed = false;
	private static boolean isAudioModeShowed = false;
	private static boolean isPicModeShowed = false;
	private static boolean isZoomShowed = false;
	/**
	 * Labels reloaded from resources on each press; the matching index fields below point into
	 * these arrays and keep their values between presses.
	 */
	private String[] sleepModeVals = null;
	private String[] audioModeVals = null;
	private String[] picModeVals = null;
	private String[] zoomVals = null;
	
	private View volView;   
	private View sleepModeView;
	private View audioModeView;
	private View picModeView;
	private View zoomView;
	
	private static ProgressBar barVol;   
    private static TextView textView;
	/**
	 * Internal message codes; the externally sent commands are the bare numbers handled in
	 * handleMessage.
	 */
	private static final int KILL_VIEW_MSG = 11;
	private static final int KILL_VIEW_FOR_VOL_MSG = 12;
	private static final int COUNTDOWN_SLEEP_TIMER_MSG = 13;
	private static final int CANCEL_SLEEP_TIMER_MSG = 14;
	
	/**
	 * Broadcast action that cancels the sleep timer; the receiver below turns it into
	 * CANCEL_SLEEP_TIMER_MSG.
	 */
	private static final String TIME_EVENT_CANCEL_SLEEP_TIMER = "com.android.server.tv.TIME_EVENT_CANCEL_SLEEP_TIMER"; 
	private final String TAG = "TvHanlder";
	private TvPlayer mTvPlayer = null;
	private HandlerThread mHandlerThread;
	private Context mContext = null;
	private ITvService mTvService = null;
	/**
	 * Minutes left in the running sleep countdown; zero or less means no countdown, and the sleep
	 * overlay then shows the mode label instead.
	 */
	private int mSleepLeftMinutes = 0;
	
	
	private int vol;
	private int sleepModeIdx;
	private int audioModeIdx;
	/**
	 * Position in the filtered zoomVals list, not the raw aspect value; zoomArcs maps it back when
	 * the value is stored.
	 */
	private int zoomModeIdx;
	private int picModeIdx;
	private DisplayMetrics dm;
	
	/**
	 * Identifies one hotkey overlay so removeOtherView can keep it and remove the rest.
	 */
	enum HotKey{
		SleepMode,
		Volume,
		AudioMode,
		PicMode,
		Zoom
	}
	
	// Sleep timer length in minutes for each sleep mode index
	private int[] sleepMode = {0, 10, 20, 30, 60, 90, 120, 180, 240};
	
	/**
	 * Registered without a Handler, so onReceive runs on the main thread; posting a message moves
	 * the cancel onto this handler's thread, where the countdown state is otherwise changed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){  
		@Override 
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(TIME_EVENT_CANCEL_SLEEP_TIMER.equals(action)) {
				sendEmptyMessage(CANCEL_SLEEP_TIMER_MSG);
			} 
		} 
	}; 

	/**
	 * The thread must already be started so getLooper returns a looper. Display metrics are read
	 * once here, and the receiver registered here is unregistered in shutdown.
	 */
	public TvHanlder(HandlerThread mHandlerThread, Context mContext, TvPlayer mTvPlayer, ITvService mTvService){
		super(mHandlerThread.getLooper());

		this.mHandlerThread = mHandlerThread;
		this.mContext = mContext;
		this.mTvPlayer = mTvPlayer;
		this.mTvService = mTvService;
		
		wm = (WindowManager) mContext.getSystemService("window");
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		timer = new Timer();
		
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(TIME_EVENT_CANCEL_SLEEP_TIMER); 
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}
	
	/**
	 * Tears the handler down in order: removes each attached overlay, clears the shared flags,
	 * cancels the timer, unregisters the receiver and quits the thread. The service, player and
	 * window references are nulled at the end.
	 */
	public void shutdown(){
		if(isVolShowed && volView != null){
			try{
				wm.removeView(volView);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(isSleepModeShowed && sleepModeView != null){
			try{
				wm.removeView(sleepModeView);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(isAudioModeShowed && audioModeView != null){
			try{
				wm.removeView(audioModeView);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(isPicModeShowed && picModeView != null){
			try{
				wm.removeView(picModeView);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(isZoomShowed && zoomView != null){
			try{
				wm.removeView(zoomView);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// The flags are static and shared by every instance, so resetting them here also affects
		// any other instance. The 300 ms pause happens only when at least one overlay was marked
		// shown.
		if(isVolShowed || isSleepModeShowed || isAudioModeShowed || isPicModeShowed || isZoomShowed){
			isPicModeShowed = false;
			isAudioModeShowed = false;
			isSleepModeShowed = false;
			isVolShowed = false;
			isZoomShowed = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		timer.cancel();
		try{
			// Unregistering a receiver that is not registered throws; the exception is caught so
			// the thread still quits.
			mContext.unregisterReceiver(mBroadcastReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Quitting the looper drops queued messages, including a pending KILL_VIEW_MSG and
		// countdown ticks.
		mHandlerThread.quit();
		mHandlerThread = null;
		mTvPlayer = null;
		mTvService = null;
		wm = null;
	}
	
    @Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.i("TvService", "TvHanlder handler msg:" + msg.what);
		
		try {
			switch (msg.what){
			// PIP requests go to the external pip service only when TvService.sIsTvStart is false;
			// otherwise they are dropped. The message bundle is passed along unchanged as pipdata.
			case 1:
				Log.d("TvService", "PIP_CREATE");
				Bundle pipData = msg.getData();	
		    	if(!TvService.sIsTvStart){
		    		Intent pipIntent = new Intent("com.mstar.pipservice").setPackage("com.mstar.pipservice");
		    		pipIntent.putExtra("cmd", "showpip");
		    		pipIntent.putExtra("pipdata", pipData);	    	
		    		try {
		    			mContext.startService(pipIntent);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	}
				break;
			case 2:
				Log.d("TvService", "PIP_DESTROY");
			    if(!TvService.sIsTvStart){
			    	Intent pipIntent = new Intent("com.mstar.pipservice").setPackage("com.mstar.pipservice");
			    	pipIntent.putExtra("cmd", "removepip");      
			    	try {
			    		mContext.startService(pipIntent);
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}				
			    }
				break;
			// Missing keys default to a 500 by 500 window at the origin; openSurfaceView ignores a
			// second open while a surface already exists.
			case 4:	
		    	Bundle d = msg.getData();	    		    	
		    	openSurfaceView(d.getInt("x", 0),d.getInt("y", 0),d.getInt("width", 500),d.getInt("height", 500));	    	
		    	break;
		    case 6:
		    	Bundle b = msg.getData();
		    	setSurfaceView(b.getInt("x", 0),b.getInt("y", 0),b.getInt("width", 500),b.getInt("height", 500));
		    	break;
		    case 5:
				closeSurfaceView();
				break;
		    // Each tick decrements once and reposts itself a minute later while minutes remain.
		    // Example: starting from 30, the ticks leave 29, 28 and so on, and the tick that
		    // reaches 0 does not repost, so the countdown ends 30 minutes after the mode was
		    // chosen.
		    case COUNTDOWN_SLEEP_TIMER_MSG:
		    	if(--mSleepLeftMinutes > 0) {
		    		Log.d("TvHandler", "Left Minutes:" + mSleepLeftMinutes);
		    		this.sendEmptyMessageDelayed(COUNTDOWN_SLEEP_TIMER_MSG, (60 * 1000));
		    	}
		    	break;
		    // Resets both the local countdown and the service's sleep mode to index 0; pending
		    // ticks are removed first so none decrements after the reset.
		    case CANCEL_SLEEP_TIMER_MSG:
		    	Log.d("TvHandler", "Cancel sleep timer!");
		    	sleepModeIdx = 0;
		    	try {
					this.removeMessages(COUNTDOWN_SLEEP_TIMER_MSG);
			    	mSleepLeftMinutes = 0;
					mTvService.getTvTimer().setSleepMode(sleepModeIdx);		
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		    	break;
			// The volume overlay is removed by its own message, separate from KILL_VIEW_MSG, so
			// hiding the mode overlays leaves it alone.
			case KILL_VIEW_FOR_VOL_MSG:
				isVolShowed = false;
				if(timerTask != null){
					timerTask.cancel();
				}
				if(volView != null){
					try{
						wm.removeView(volView);
					}catch(Exception e){
						Log.d("hotkey", "remove fail");
					}
				}
				break;
			// Removes all four mode overlays regardless of which one is shown; removing a view
			// that is not attached throws and is only logged.
			case KILL_VIEW_MSG:
				isSleepModeShowed = false;
				isAudioModeShowed = false;
				isPicModeShowed = false;
				isZoomShowed = false;
				if(sleepModeView != null){
					try{
						wm.removeView(sleepModeView);
					}catch(Exception e){
						Log.d("hotkey", "remove sleepModeView fail");
					}
				}
				if(audioModeView != null){
					try{
						wm.removeView(audioModeView);
					}catch(Exception e){
						Log.d("hotkey", "remove audioModeView fail");
					}
				}
				if(picModeView != null){
					try{
						wm.removeView(picModeView);
					}catch(Exception e){
						Log.d("hotkey", "remove picModeView fail");
					}
				}
				if(zoomView != null){
					try{
						wm.removeView(zoomView);
					}catch(Exception e){
						Log.d("hotkey", "remove zoomView fail");
					}
				}
				break;
			// Picture-mode hotkey. The stored index is used directly as an array position, so it
			// has to lie within video_picture_mode.
			case 333:
				picModeVals = mContext.getResources().getStringArray(R.array.video_picture_mode);
				LayoutInflater picLi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WindowManager.LayoutParams picWmParams = new WindowManager.LayoutParams(500, 200);
				picWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				picWmParams.format = PixelFormat.RGBA_8888;
				
				// shutdown nulls wm, so it is fetched again here.
				if(wm == null)
					wm = (WindowManager) mContext.getSystemService("window");

				if(!isPicModeShowed){
					picModeView = picLi.inflate(R.layout.dialog_video_picselect, null);
					picModeIdx = mTvService.getTvPicture().getPictureModeIdx();
					Log.i("TvVIewHandler", "@@@@@@_________picMode is " + mTvService.getTvPicture().getPictureModeIdx());
					Log.i("TvVIewHandler", "@@@@@@_________picModeIdx is " + picModeIdx);

					TextView picTextView = (TextView)picModeView.findViewById(16909407);
					picTextView.setText(picModeVals[picModeIdx]);
					wm.addView(picModeView, picWmParams);
					
					// The new overlay is added before the others are removed, so one mode overlay
					// stays attached.
					removeOtherView(HotKey.PicMode);
					isPicModeShowed = true;
					
					// Removing any pending KILL_VIEW_MSG before reposting restarts the five second
					// timeout, so the overlay closes five seconds after the last press.
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
				} else {
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
		    		// Wraps around: with four modes, index 3 goes back to 0. The new index is
		    		// written to the service at once, not when the overlay closes.
		    		if(picModeIdx < picModeVals.length - 1 ){
		    			picModeIdx++;
		    		} else {
		    			picModeIdx = 0;
		    		}
		    		TextView picTextView = (TextView)picModeView.findViewById(16909407);
		    		Log.i("TvVIewHandler", "@@@@@@~~~~~~~~~~~_picModeIdx is " + picModeIdx);
		    		picTextView.setText(picModeVals[picModeIdx]);
		    		mTvService.getTvPicture().setPictureModeIdx(picModeIdx);
		    		wm.updateViewLayout(picModeView, picWmParams);
				}
				break;
			case 666:
				Log.i("TvHanlder", "TvHanlder handler msg:" + msg.what);
				// Aspect hotkey. The full video_arc list is filtered by source and signal, so an
				// entry's position in the list and its aspect value can differ.
				String[] tmpVals = mContext.getResources().getStringArray(R.array.video_arc);
				int arrLenght = tmpVals.length;
				VideoInfo videoInfo = null;
				boolean isHdmiMode = false;
				boolean isSignalStable = false;
				EnumInputSource currInputSource = EnumInputSource.E_INPUT_SOURCE_NONE;

				try{
					currInputSource = TvManager.getInstance().getCurrentInputSource();
					videoInfo = TvManager.getInstance().getPlayerManager().getVideoInfo();
					isHdmiMode = TvManager.getInstance().getPlayerManager().isHdmiMode();
					isSignalStable = TvManager.getInstance().getPlayerManager().isSignalStable();
					
					// Interlaced video or a YPbPr source drops DotByDot; the compaction loop below
					// removes the nulled slots.
					if(videoInfo.getScanType() == VideoInfo.EnumScanType.E_INTERLACED
							|| currInputSource == EnumInputSource.E_INPUT_SOURCE_YPBPR
							|| currInputSource == EnumInputSource.E_INPUT_SOURCE_YPBPR2
							|| currInputSource == EnumInputSource.E_INPUT_SOURCE_YPBPR3){
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_DotByDot.ordinal()] = null;
						arrLenght--;
					}
					// VGA, DVI, and HDMI sources not in HDMI mode drop five scaling modes. If
					// TvManager throws, the catch keeps whatever was filtered so far and the list
					// is built from that.
					if(currInputSource == EnumInputSource.E_INPUT_SOURCE_VGA
							|| (currInputSource.ordinal() >= EnumInputSource.E_INPUT_SOURCE_DVI.ordinal() && currInputSource.ordinal() < EnumInputSource.E_INPUT_SOURCE_DVI_MAX.ordinal())
							|| (currInputSource.ordinal() >= EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal() && currInputSource.ordinal() < EnumInputSource.E_INPUT_SOURCE_HDMI_MAX.ordinal() && !isHdmiMode)){
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_AUTO.ordinal()] = null;
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_JustScan.ordinal()] = null;
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_Panorama.ordinal()] = null;
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_Zoom1.ordinal()] = null;
						tmpVals[DataBaseDesk.MAPI_VIDEO_ARC_Type.E_AR_Zoom2.ordinal()] = null;
						arrLenght-=5;
					}
				}catch(TvCommonException e){
					e.printStackTrace();
				}

				zoomVals = new String[arrLenght];
				int[] zoomArcs = new int[arrLenght];
				// Walks backwards and fills from the end, so kept entries keep their order and
				// zoomArcs records each entry's index in video_arc. Example: four labels with
				// index 1 nulled give arrLenght 3, then zoomVals receives entries 3, 2 and 0 at
				// positions 2, 1 and 0, and zoomArcs becomes {0, 2, 3}.
				for(int i = tmpVals.length - 1; i >=0; i--){
					if(tmpVals[i] != null && arrLenght > 0){
						zoomVals[--arrLenght] = tmpVals[i];
						zoomArcs[arrLenght] = i;
					}
				}

				LayoutInflater zoomLi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WindowManager.LayoutParams zoomWmParams = new WindowManager.LayoutParams(500, 200);
				zoomWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				zoomWmParams.format = PixelFormat.RGBA_8888;

				if(wm == null)
					wm = (WindowManager) mContext.getSystemService("window");
				if(!isZoomShowed){
					zoomView = zoomLi.inflate(R.layout.dialog_video_zoomselect, null);
					int storedArc = mTvService.getTvPicture().getVideoArc();
					// The stored aspect mode is mapped to its position in the filtered list. A
					// mode that was filtered out maps to the next kept one.
					zoomModeIdx = zoomVals.length;
					for(int j = 0; j < zoomArcs.length; j++){
						if(zoomArcs[j] >= storedArc){
							zoomModeIdx = j;
							break;
						}
					}
					TextView picTextView = (TextView)zoomView.findViewById(16909410);
					// Example: with zoomArcs {0, 2, 3}, a stored value of 1 maps to position 1,
					// while a stored value of 5 matches nothing, leaves the index at 3 and is
					// clamped here to the last position, 2.
					if (zoomModeIdx >= zoomVals.length){
						zoomModeIdx = zoomVals.length - 1;
					}
					picTextView.setText(zoomVals[zoomModeIdx]);
					wm.addView(zoomView, zoomWmParams);

					removeOtherView(HotKey.Zoom);

					isZoomShowed = true;
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
				} else {
					// On DTV and HDMI sources the zoom mode only changes with a stable signal
					if ((currInputSource == EnumInputSource.E_INPUT_SOURCE_DTV)
							|| (currInputSource.ordinal() >= EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal()
							&& currInputSource.ordinal() <= EnumInputSource.E_INPUT_SOURCE_HDMI4.ordinal())) {
						// Without a stable signal the press is ignored entirely: the index is
						// unchanged and the five second timeout is not restarted.
						if (isSignalStable) {
							removeMessages(KILL_VIEW_MSG);
							sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
							if(zoomModeIdx < zoomVals.length-1){
								zoomModeIdx++;
							} else {
								zoomModeIdx = 0;
							}
							TextView picTextView = (TextView)zoomView.findViewById(16909410);
							picTextView.setText(zoomVals[zoomModeIdx]);
							mTvService.getTvPicture().setVideoArc(zoomArcs[zoomModeIdx]);
							wm.updateViewLayout(zoomView, zoomWmParams);
						}
					} else {
						// Other sources cycle on every press, in the same way as the stable-signal
						// branch.
						removeMessages(KILL_VIEW_MSG);
						sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
						if(zoomModeIdx < zoomVals.length-1){
							zoomModeIdx++;
						} else {
							zoomModeIdx = 0;
						}
						TextView picTextView = (TextView)zoomView.findViewById(16909410);
						picTextView.setText(zoomVals[zoomModeIdx]);
						mTvService.getTvPicture().setVideoArc(zoomArcs[zoomModeIdx]);
						wm.updateViewLayout(zoomView, zoomWmParams);
					}
				}
				break;
			// Sound-mode hotkey. The service's sound mode is used directly as a position in
			// sound_mode and is cycled like the picture mode.
			case 777:
				Log.i("TvHanlder", "TvHanlder handler msg:" + msg.what);
				audioModeVals = mContext.getResources().getStringArray(R.array.sound_mode);
				LayoutInflater audioLi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WindowManager.LayoutParams audioWmParams = new WindowManager.LayoutParams(500, 200);
				audioWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				audioWmParams.format = PixelFormat.RGBA_8888;
				
				if(wm == null)
					wm = (WindowManager) mContext.getSystemService("window");
				if(!isAudioModeShowed){
					audioModeView = audioLi.inflate(R.layout.dialog_video_audioselect, null);
					audioModeIdx = mTvService.getTvAudio().getSoundMode();
					TextView picTextView = (TextView)audioModeView.findViewById(16909409);
					picTextView.setText(audioModeVals[audioModeIdx]);
					wm.addView(audioModeView, audioWmParams);
					
					removeOtherView(HotKey.AudioMode);
					isAudioModeShowed = true;
					
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
				} else {
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
		    		if(audioModeIdx < audioModeVals.length-1){
		    			audioModeIdx++;
		    		} else {
		    			audioModeIdx = 0;
		    		}
		    		TextView picTextView = (TextView)audioModeView.findViewById(16909409);
		    		picTextView.setText(audioModeVals[audioModeIdx]);
		    		mTvService.getTvAudio().setSoundMode(audioModeIdx);
		    		wm.updateViewLayout(audioModeView, audioWmParams);
				}
				break;
			// Sleep-mode hotkey. Unlike the other hotkeys, a RemoteException from reading the mode
			// is caught locally, so the overlay still opens with the previous index.
			case 888:
				Log.i("TvHanlder", "TvHanlder handler msg:" + msg.what);

				sleepModeVals = mContext.getResources().getStringArray(R.array.sleep_mode); 
			    LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(500, 200);
				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			    wmParams.format = PixelFormat.RGBA_8888;
			    
				if(wm == null)
				   wm = (WindowManager) mContext.getSystemService("window");
				
				if(!isSleepModeShowed){
					sleepModeView = li.inflate(R.layout.dialog_video_sleepmodeselect, null);
					try {
						Log.i("TvHanlder", "TvHanlder sleepModeIdx:" + sleepModeIdx);
						sleepModeIdx = mTvService.getTvTimer().getSleepMode();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					TextView picTextView = (TextView)sleepModeView.findViewById(16909408);
					// An out-of-range stored mode is clamped to the last label.
					if (sleepModeIdx >= sleepModeVals.length)
					{
						sleepModeIdx = sleepModeVals.length - 1;
					}

					// While a countdown runs, the first press shows the minutes left rather than
					// the mode name.
					if(mSleepLeftMinutes > 0) {
						picTextView.setText(mSleepLeftMinutes + " minutes");
					} else {
						picTextView.setText(sleepModeVals[sleepModeIdx]);
					}

					wm.getDefaultDisplay();
					
					wm.addView(sleepModeView, wmParams);
					
					removeOtherView(HotKey.SleepMode);
					isSleepModeShowed = true;
					
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
				} else {
					removeMessages(KILL_VIEW_MSG);
					sendEmptyMessageDelayed(KILL_VIEW_MSG, 5000);
		    		if(sleepModeIdx < sleepModeVals.length - 1){
		    			sleepModeIdx++;
		    		} else {
		    			sleepModeIdx = 0;
		    		}
		    		TextView picTextView = (TextView)sleepModeView.findViewById(16909408);
		    		picTextView.setText(sleepModeVals[sleepModeIdx]);
		    		try {
						mTvService.getTvTimer().setSleepMode(sleepModeIdx);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		    		// The chosen mode restarts the countdown from its table length. For example,
		    		// index 3 gives 30 minutes, and index 0 gives 0, whose first tick takes it
		    		// below zero without reposting.
		    		mSleepLeftMinutes = sleepMode[sleepModeIdx];
					removeMessages(COUNTDOWN_SLEEP_TIMER_MSG);
					sendEmptyMessageDelayed(COUNTDOWN_SLEEP_TIMER_MSG, (60 * 1000));
		    		wm.updateViewLayout(sleepModeView, wmParams);
				}
				break;
			default:
		    	Log.d("TvService", "Unknown command!");
		    	break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		

	
	/**
	 * Attaches PIPView as a top-left overlay. The geometry fields are zeroed just before, so the
	 * view is attached at zero size and position. PIPSurface relies on the PIPwm set here.
	 */
	private void pipSurfaceInit() {		
		this.restorePIPSurfacePara();
		PIPwm = (WindowManager) mContext.getSystemService("window");
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager.LayoutParams pipParams = new WindowManager.LayoutParams();
		pipParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		pipParams.x = PIP_xPos;
		pipParams.y = PIP_yPos;
		pipParams.width = PIP_width;
		pipParams.height = PIP_height;
		pipParams.gravity = Gravity.LEFT|Gravity.TOP;
		PIPwm.addView(PIPView, pipParams);
	}
	
	private void restorePIPSurfacePara() {
		this.PIP_width = 0;
		this.PIP_height = 0;
		this.PIP_xPos = 0;
		this.PIP_yPos = 0;
	}

    /**
     * Creates the video SurfaceView once. The player and scaler are bound inside the callback when
     * the surface is actually created, not at addView time.
     */
    private void openSurfaceView(int x,int y,int width,int height) {
    	if (sufaceViewFlag == false) {
    		sufaceViewFlag = true;
    		sufaceView = new SurfaceView(mContext);
		    sufaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		    surfaceParams = new WindowManager.LayoutParams();
		    surfaceParams.x = x;
		    surfaceParams.y = y;
		    surfaceParams.width = width;
		    surfaceParams.height = height;		
		    surfaceParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		    surfaceParams.gravity = Gravity.LEFT|Gravity.TOP;
		    
		    // The callback reads surfaceParams when the surface is created, so a setSurfaceView
		    // that runs before then changes the rectangle it sends.
		    SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback()
		    {
		    	public void surfaceCreated(SurfaceHolder holder)
		        {
		    		try {
		    			mTvPlayer.setDisplay(holder);
		    			VideoWindowType motionRect = new VideoWindowType();
		    			motionRect.height = surfaceParams.height;
		    			motionRect.width= surfaceParams.width;
		    			motionRect.x =surfaceParams.x;
		    			motionRect.y= surfaceParams.y;
		    			// The window's rectangle is also set as the main scaler window, so video
		    			// output and overlay share one area; any failure is only logged.
		    			if(TvManager.getInstance() != null){
		    				TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
		    				TvManager.getInstance().getPictureManager().setDisplayWindow(motionRect);
		    				TvManager.getInstance().getPictureManager().scaleWindow();
		    			}
					} catch (Throwable e) {					
						e.printStackTrace();					
					}
		        }
		    	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		    	{
		    	}
		    	
		        public void surfaceDestroyed(SurfaceHolder holder)
		        {
		        }
		    };
		    
		    sufaceView.getHolder().addCallback(mCallback);
		    wm = (WindowManager) mContext.getSystemService("window");
		    wm.addView(sufaceView, surfaceParams);		    
    	}
    }
    
    /**
     * Moves or resizes an open video surface and is ignored when none is open. The scaler is
     * updated before the window layout, and a scaler failure does not stop the layout update.
     */
    private void setSurfaceView(int x,int y,int width,int height) {
    	if (sufaceViewFlag == true) {    		
		    surfaceParams.x = x;
		    surfaceParams.y = y;
		    surfaceParams.width = width;
		    surfaceParams.height = height;	
			VideoWindowType motionRect = new VideoWindowType();
			motionRect.height = surfaceParams.height;
			motionRect.width= surfaceParams.width;
			motionRect.x =surfaceParams.x;
			motionRect.y= surfaceParams.y;
			try {
				if(TvManager.getInstance() != null){
					TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
					TvManager.getInstance().getPictureManager().setDisplayWindow(motionRect);
					TvManager.getInstance().getPictureManager().scaleWindow();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		    wm.updateViewLayout(sufaceView, surfaceParams);			    	
    	}
    }
    
    /**
     * Removes the surface if present, then writes the current aspect value back to the service to
     * apply it again. This write happens even when no surface was open, and its RemoteException
     * propagates to handleMessage.
     */
    private void closeSurfaceView() throws RemoteException {
    	if (sufaceViewFlag == true) {
		    wm.removeView(sufaceView);
		    sufaceViewFlag = false;
    	} 
		mTvService.getTvPicture().setVideoArc(mTvService.getTvPicture().getVideoArc());
    }
    
    /**
     * Stores PIP geometry only; nothing is redrawn until PIPSurface(true).
     */
    public void setPIPSurfacePara(int positionX, int positionY, int width, int height) {
		this.PIP_xPos = positionX;
		this.PIP_yPos = positionY;
		this.PIP_width = width;
		this.PIP_height = height;	
	}
	
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    	Log.i("TvService", "surfaceChanged.");
	}

    /**
     * Binds the player to the mSurfaceHolder field, not to the holder passed in.
     */
    public void surfaceCreated(SurfaceHolder arg0) {
    	Log.i("TvService", "surfaceCreated.");
		try {			
			mTvPlayer.setDisplay(mSurfaceHolder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
    public void surfaceDestroyed(SurfaceHolder arg0) {
    	Log.i("TvService", "surfaceDestroyed.");
	}

    /**
     * Requires pipSurfaceInit to have set PIPwm and attached PIPView. Turning PIP off keeps the
     * view attached but shrinks it to zero size at the origin.
     */
    private void PIPSurface(boolean IsPIPOn) {
		if (IsPIPOn)
		{
			WindowManager.LayoutParams pipParams = new WindowManager.LayoutParams();
			pipParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			pipParams.x = PIP_xPos;
			pipParams.y = PIP_yPos;
			pipParams.width = PIP_width;
			pipParams.height = PIP_height;
			pipParams.gravity = Gravity.LEFT|Gravity.TOP;
			PIPwm.updateViewLayout(PIPView, pipParams);
		}
		else
		{
			WindowManager.LayoutParams pipParams = new WindowManager.LayoutParams();
			pipParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			pipParams.x = 0;
			pipParams.y = 0;
			pipParams.width = 0;
			pipParams.height = 0;
			pipParams.gravity = Gravity.LEFT|Gravity.TOP;
			PIPwm.updateViewLayout(PIPView, pipParams);
		}
	}
    
    /**
     * Clears the shown flag and detaches the overlay for every hotkey except the given one; the
     * volume overlay is not among them. Removing a view that is not attached throws, and the
     * exception is logged and ignored.
     */
    private void removeOtherView(HotKey enHotKeyNotRemote){
    	if(HotKey.SleepMode != enHotKeyNotRemote){
			isSleepModeShowed = false;
    		if(sleepModeView != null){
				try{
					wm.removeView(sleepModeView);
				}catch(Exception e){
					Log.d("hotkey", "removeOtherView sleepModeView fail");
				}
			}
    	}
    	if(HotKey.AudioMode != enHotKeyNotRemote){
			isAudioModeShowed = false;
    		if(audioModeView != null){
				try{
					wm.removeView(audioModeView);
				}catch(Exception e){
					Log.d("hotkey", "removeOtherView audioModeView fail");
				}
			}
    	}
    	if(HotKey.PicMode != enHotKeyNotRemote){
			isPicModeShowed = false;
    		if(picModeView != null){
				try{
					wm.removeView(picModeView);
				}catch(Exception e){
					Log.d("hotkey", "removeOtherView picModeView fail");
				}
			}
    	}
    	if(HotKey.Zoom != enHotKeyNotRemote){
			isZoomShowed = false;
    		if(zoomView != null){
				try{
					wm.removeView(zoomView);
				}catch(Exception e){
					Log.d("hotkey", "removeOtherView zoomView fail");
				}
			}
    	}
    }
    /**
     * Type of timerTask, which KILL_VIEW_FOR_VOL_MSG cancels when it is set.
     */
    private class WriteVolToDBTask  extends TimerTask{  
    	WriteVolToDBTask() {
    	}

    	@Override
    	public void run() {
    	}
    }

}
