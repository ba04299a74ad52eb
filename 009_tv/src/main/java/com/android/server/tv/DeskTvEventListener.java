/*
 * Receives TV-layer events through OnTvEventListener and either passes them on to registered
 * remote clients or handles them itself. One shared instance from getInstance holds a map of
 * clients keyed by package name. The simple callbacks forward their arguments to each client and
 * return false. onUnityEvent branches on arg1 to switch input sources by starting activities, set
 * the system clock, post to the handler, or broadcast input-source changes. It reads the context
 * and handler stored by setContext and setHandler, so those calls must come first.
 */
package com.android.server.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.mstar.android.tv.ITvEventClient;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.listener.OnTvEventListener;
import com.mstar.android.tvapi.common.vo.Enum3dType;
import com.mstar.android.tvapi.common.vo.TvOsType;

import java.util.HashMap;

public class DeskTvEventListener  implements OnTvEventListener
{
    /**
     * Keyed by package name; setClient with a name already present replaces the earlier client,
     * and iteration order over a HashMap is unspecified.
     */
    private HashMap<String, ITvEventClient> clients = null;
	private static DeskTvEventListener tvEventListener = null;
	private static String TAG = "DeskTvEventListener";
	/**
	 * Target source of the most recent SWITCH_INPUT_SOURCE event, written only in that branch and
	 * kept between calls.
	 */
	private TvOsType.EnumInputSource inputSource;
    private Context bossContext;
    
    /**
     * Codes compared against arg1 in onUnityEvent; each matches exactly one branch there, and any
     * other code falls through to return false.
     */
    final int SWITCH_INPUT_SOURCE 				= 0x111;
    final int UPDATE_INPUT_SOURCE_STATUS 		= 0x112;
    final int AUTO_SWITCH_INPUT_SOURCE 			= 0x113;
    final int CURRENT_INPUT_SOURCE_PLUG_OUT 	= 0x114;
	
    final int ENABLE_3D_FORMAT = 0x767;
    final int DISABLE_3D_FORMAT = 0x768;
	
    final int SYNC_TIME_ANDROID = 0x789;
	
    final int GOLDEN_LEFT_EYE = 0x400;
    
    final int EXIT_SUBWIN = 0x300;

    private TvHanlder bossHandler;
    /**
     * Holds the last result of the GetInputSourceStatus command; if a later query throws, the
     * previous array (or null) is kept and passed on again.
     */
    short[] sourcestatus = null;

    /**
     * Replaced by a fresh instance at the start of every onUnityEvent call, whatever the event
     * code.
     */
    private TvCommonClient mTvCommocClient;
    // Auto-switch priority per input source ordinal; higher wins, 0 never auto-selected
    private int[] sourceSwitchLevel = {
    		37,1,2,0,0,
    		0,0,0,0,0,
    		0,0,0,0,0,
    		0,16,0,0,0,
    		0,0,0,38,39,
    		40,0,0,0,0,
    		0,0,0,0,0,
    		0,0,0,0
    };
    
    /**
     * The constructor is public, so an instance built here has its own client map, separate from
     * the getInstance one.
     */
    public DeskTvEventListener() {
        this.clients = new HashMap<String, ITvEventClient>();
    }

    public void setClient(String pkgName, ITvEventClient client) {
		clients.put(pkgName, client);
    }

    public void releaseClient(String pkgName) {
    	clients.remove(pkgName);
    }
	
    public void setContext(Context context) {
		this.bossContext = context;
    }
    
    public Context getContext() {
		return bossContext;
    }

    public void setHandler(TvHanlder handler) {
		this.bossHandler = handler;
    }

    public TvHanlder getHandler() {
		return bossHandler;
    }

    /**
     * Created on the first call and returned unchanged afterwards; the check and assignment are
     * not synchronized.
     */
    public static DeskTvEventListener getInstance() {
		if (tvEventListener == null)
			tvEventListener = new DeskTvEventListener();
		return tvEventListener;
    }

    public boolean onSignalUnlock(final int arg0) {
		if (clients == null) return false;
		// Each client has its own try, so a RemoteException from one client does not stop delivery
		// to the clients after it. Every path returns false.
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onSignalUnlock(arg0);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    public boolean onSignalLock(final int arg0) {
		if (clients == null) return false;
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onSignalLock(arg0);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    /**
     * Same forwarding pattern as onSignalUnlock: each client gets all three arguments,
     * RemoteExceptions are printed and skipped.
     */
    public boolean onDtvReadyPopupDialog(final int arg0, final int arg1, final int arg2) {
		if (clients == null) return false;
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onDtvReadyPopupDialog(arg0, arg1, arg2);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    public boolean onScartMuteOsdMode(final int arg0) {
		if (clients == null) return false;
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onScartMuteOsdMode(arg0);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    public boolean onUnityEvent(int arg0, int arg1, int arg2)
    {
    	android.util.Log.i(this.TAG, "**********arg0 is "+arg0+"************\n");
    	android.util.Log.i(this.TAG, "**********arg1 is "+arg1+"************\n");
    	android.util.Log.i(this.TAG, "**********arg2 is "+arg2+"************\n");
    	// Both objects are built before arg1 is examined, so bossContext and bossHandler must
    	// already be set even for codes that never use them.
    	DataBaseDeskImpl db = DataBaseDeskImpl.getDataBaseMgrInstance(this.bossContext);
    	mTvCommocClient = new TvCommonClient(this.bossContext, this.bossHandler,db);
		if (SWITCH_INPUT_SOURCE == arg1)
		{
	    	// arg2 must be a valid EnumInputSource ordinal; otherwise values()[arg2] throws
	    	// ArrayIndexOutOfBoundsException before any activity starts.
	    	this.inputSource = TvOsType.EnumInputSource.values()[arg2];
	    	TvOsType.EnumInputSource curInputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE;
			try {
				// If the query throws, curInputSource stays E_INPUT_SOURCE_NONE and the choice
				// below uses that value.
				curInputSource = TvManager.getInstance().getCurrentInputSource();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Three cases: a target at or above E_INPUT_SOURCE_STORAGE opens the main activity;
			// otherwise a current source at or above it opens the progress activity with the
			// target as an extra; otherwise the source is set directly and the root activity
			// opens.
			if (this.inputSource.ordinal() >= TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal()) 
        	{
		    	Intent mIntent = new Intent();
	
	    		// 根据 包名 与 程序Main函数所在类 来生成ComponentName
	    		ComponentName comp = new ComponentName("com.mstar.ui.activity.main",
	    				"com.mstar.ui.activity.main.MainActivity");
	    		mIntent.setComponent(comp);
	    		mIntent.setAction("android.intent.action.VIEW");
	    		// FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a Context
	    		// that is not an Activity; this call has no try, so a failure here propagates out
	    		// of onUnityEvent.
	    		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		// 调用startActivity()方法来启动程序
	
	    		this.bossContext.startActivity(mIntent);
				
	        } 
			else if (curInputSource.ordinal() >= TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal()) 
        	{

        		Intent intent = new Intent("com.mstar.tvsetting.hotkey.intent.action.ProgressActivity");
        		intent.putExtra("task_tag", "input_source_changed");
        		// The enum constant travels as a Serializable extra, the same value that was
        		// stored in inputSource.
        		intent.putExtra("inputSource", TvOsType.EnumInputSource.values()[arg2]);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        		try
        		{
        			this.bossContext.startActivity(intent);
        		} 
        		catch(Exception ex)
        		{
        			ex.printStackTrace();
        		}
	    	}
			else 
	    	{
		    	try {
					// values()[ordinal()] yields the same constant as this.inputSource.
					TvManager.getInstance().setInputSource(TvOsType.EnumInputSource.values()[this.inputSource.ordinal()]);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		Intent intent = new Intent("mstar.tvsetting.ui.intent.action.RootActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			
	    		try
	    		{
	    			this.bossContext.startActivity(intent);
	    		} 
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
		}
		else if (ENABLE_3D_FORMAT == arg1)
		{
			// Only logs; no 3D state is changed in either the enable or disable branch.
			if(arg2 > Enum3dType.EN_3D_NONE.ordinal())
				android.util.Log.i("TAG", "#########Enable 3D Mode##########\n");
			
		}
		else if (DISABLE_3D_FORMAT == arg1)
		{
			android.util.Log.i(this.TAG, "#########Disable 3D Mode##########\n");
			
		}
		else if(SYNC_TIME_ANDROID == arg1)
		{
			// arg2 is taken as seconds; zero or negative values are ignored.
			if(arg2>0)
			{
				// The 1000L literal makes the product long, so large values do not overflow int:
				// arg2 = 2000000000 gives 2000000000000 ms.
				long millis = arg2*1000L;
				// SystemClock.setCurrentTimeMillis returns a boolean that is not checked here.
				SystemClock.setCurrentTimeMillis(millis);
			}
		}
		else if(EXIT_SUBWIN == arg1)
		{
			android.util.Log.i(this.TAG, "#########Exit Sub Win##########\n");
			
			// bossHandler must have been set via setHandler; the message carries only what = 2 and
			// no arguments.
			Message msg = this.bossHandler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		}
		else if (UPDATE_INPUT_SOURCE_STATUS == arg1)
	    {
		    try {
				// The status is re-read and handed to TvCommonClient before the broadcast goes
				// out.
				sourcestatus = TvManager.getInstance().setTvosCommonCommand("GetInputSourceStatus");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		    mTvCommocClient.SetInputSourceStatus(sourcestatus);

    		Intent intent = new Intent();
    		intent.setAction("com.mstar.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE");
    		// arg2 is passed through unchanged as the index receivers get.
    		intent.putExtra("SwitchSourceIndex", arg2);
            android.util.Log.d("DeskTvEventListener debug","Broadcast, input source status changes! ");
    		this.bossContext.sendBroadcast(intent);
        }
        else if (AUTO_SWITCH_INPUT_SOURCE == arg1)
        {
            try
            {
            	sourcestatus = TvManager.getInstance().setTvosCommonCommand("GetInputSourceStatus");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            mTvCommocClient.SetInputSourceStatus(sourcestatus);

            Intent intent = new Intent();
            // Uses the same action as the plug-out branch, but that branch computes its own index
            // instead of passing arg2.
            intent.setAction("com.mstar.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
            intent.putExtra("SwitchSourceIndex", arg2);
            Log.d("root broadcast","Broadcast, input source status changes! ");
    		this.bossContext.sendBroadcast(intent);
		}
		else if (CURRENT_INPUT_SOURCE_PLUG_OUT == arg1)
		{
            try
            {
                sourcestatus = TvManager.getInstance().setTvosCommonCommand("GetInputSourceStatus");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            mTvCommocClient.SetInputSourceStatus(sourcestatus);

            // 0xFF marks that no candidate has been found yet.
            int switchSourceIndex = 0xFF;
            int switchSourcePriority = 0;

            // A null sourcestatus (no status query has succeeded yet) gives no candidate. Otherwise
            // it and sourceSwitchLevel (39 entries) must have at least E_INPUT_SOURCE_NUM elements.
            // The comparison is strict, so on a tie the lower ordinal wins. A level of 0 is never
            // chosen. Example: with ordinals 0 (level 37) and 23 (level 38) both active, 23 is chosen.
            for(int i=0; i<TvOsType.EnumInputSource.E_INPUT_SOURCE_NUM.ordinal(); i++ )
            {
                if( (null != sourcestatus) && (0 != sourcestatus[i]) && (sourceSwitchLevel[i]>switchSourcePriority))
                {
                    switchSourceIndex = i;
                    switchSourcePriority = sourceSwitchLevel[i];
                }
            }

            // With no active ranked source, the fallback is DTV if the previous source was DTV,
            // otherwise ATV.
            if(switchSourceIndex == 0xFF)
            {
                boolean isPreviousSourceDTV = mTvCommocClient.isPreviousSourceDTV();

                if(true == isPreviousSourceDTV )
                {
                    switchSourceIndex = TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV.ordinal();
                }
                else
                {
                    switchSourceIndex = TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV.ordinal();
                }

                switchSourcePriority = 1;
            }

            Intent intent = new Intent();
            intent.setAction("com.mstar.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
            // The receiver gets either the highest-ranked active ordinal or the DTV/ATV fallback.
            intent.putExtra("SwitchSourceIndex", switchSourceIndex);
            Log.d("root broadcast","Broadcast, input source status changes! ");
    		this.bossContext.sendBroadcast(intent);
		}
		else if(GOLDEN_LEFT_EYE == arg1)
		{
			// Logs under a different tag, then broadcasts arg2 as position_x.
			android.util.Log.i("TvManagerBinder", "@@@___arg0 is :"+arg0+"___arg2 is :"+arg2);
			 Intent intent = new Intent();
			 intent.setAction("com.mstar.tv.service.GOLDEN_LEFT_EYE");
			 intent.putExtra("position_x", arg2);
	         Log.d("root broadcast","Broadcast, position x  changes! ");
	         this.bossContext.sendBroadcast(intent);
		}   
		
		// Every branch, including an unmatched arg1, ends here with false.
		return false;
	
	}//end onUnityEvent 	
    
	/**
	 * Ignores all three arguments and does not forward this event to clients.
	 */
	public boolean onDeadthEvent(int arg0, int arg1, int arg2)
	{
		return false;
    }   

    public boolean onScreenSaverMode(final int arg0, final int arg1, final int arg2) {
		if (clients == null) return false;
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onScreenSaverMode(arg0, arg1, arg2);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    /**
     * Same per-client forwarding as onScreenSaverMode, with all three arguments passed unchanged.
     */
    public boolean onAtscPopupDialog(final int arg0, final int arg1, final int arg2) {
		if (clients == null) return false;
		for (final ITvEventClient client : clients.values()) {
			try {
				client.onAtscPopupDialog(arg0, arg1, arg2);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

	/**
	 * These four 4k2k callbacks ignore their arguments and notify no client.
	 */
	@Override
	public boolean on4k2kHDMIDisablePip(int arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisablePop(int arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisableDualView(int arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisableTravelingMode(int arg0, int arg1, int arg2) {
		return false;
	}
}
