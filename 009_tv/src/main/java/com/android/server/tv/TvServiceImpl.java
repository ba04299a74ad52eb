/*
 * Owns the per-feature binder clients for one service lifetime. They share a single `TvHanlder`
 * running on its own thread, and several also share the database object. The constructor builds
 * the handler first, then the clients, then connects the native TV managers' event callbacks to
 * the listener singletons, which hold this context and handler. Getters return the stored clients;
 * the nullable ones are created on first request if absent. `shutdown()` stops the handler, drops
 * the core clients and finalizes the native managers. `resume()` does nothing, so `TvService`
 * builds a new instance instead.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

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
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.dtv.common.DtvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;

public class TvServiceImpl extends ITvService.Stub {

	/**
	 * Null when the TV manager singleton is missing. Every client that takes a handler then
	 * receives null.
	 */
	private TvHanlder mHandler = null;
	private HandlerThread mHandlerThread;

	// Client modules
	private TvCommonClient commonBinder;
	private TvAudioClient audioBinder;
	private TvChannelClient channelBinder;
	private TvTimerClient timerBinder;
	private TvPictureClient pictureBinder;
	private TvMhlClient mhlBinder;
	private TvS3DClient s3DBinder;
	private TvParentalControlClient parentalControlBinder;	
	private TvGingaClient gingaBinder;
	private TvPvrClient pvrBinder;	
	// Clients that are also created on demand by their getters
	private TvAtscChannelClient iTvAtscChannel;
	private TvIsdbChannelClient iTvIsdbChannel;
	private TvCcClient iTvCc;
	private TvCecClient iTvCec;
	private TvEpgClient iTvEpg;
	private TvFactoryClient iTvFactory;
	private ITvPipPop iTvPipPop;

	private Context mContext = null;

	/**
	 * Order matters here. The handler must exist before the clients and listeners that receive it,
	 * and `commonBinder` must exist before `TvS3DClient`, which takes it. Event listeners are
	 * attached last so no native event reaches a listener before the clients exist.
	 */
	public TvServiceImpl(Context context, DataBaseDeskImpl db) {
		Log.i("TvService", "-----------------ready start mstar tv service.");
		mContext = context;
		mHandlerThread = new HandlerThread("tv_view_handler");
		mHandlerThread.start();
		if (null != TvManager.getInstance()) {			
			mHandler = new TvHanlder(mHandlerThread, context, TvManager.getInstance().getPlayerManager(), this);
		}
		try {
			if (null != TvManager.getInstance()) {
				TvManager.getInstance().disableTvosIr();
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
		/* Initialize client */
		commonBinder = new TvCommonClient(context, mHandler, db);
		timerBinder = new TvTimerClient(context, mHandler);
		pictureBinder = new TvPictureClient(context, mHandler, db);
		audioBinder = new TvAudioClient(context, mHandler, db);
		s3DBinder = new TvS3DClient(commonBinder, context, mHandler, db);
		channelBinder = new TvChannelClient(context, mHandler, db);
		iTvPipPop = new TvPipPopClient(mHandler, context);
		iTvAtscChannel = new TvAtscChannelClient(mContext);
		iTvIsdbChannel = new TvIsdbChannelClient(mContext);
		iTvCc = new TvCcClient(mContext);
		mhlBinder = new TvMhlClient(mContext);
		pvrBinder = new TvPvrClient(mContext);
		gingaBinder = new TvGingaClient(mContext);
		parentalControlBinder = new TvParentalControlClient(mContext);		
		registerEventListeners();
	}

	/* Hands the chip's events to the event fan-out listeners, which pass them to the apps' clients. */
	private void registerEventListeners() {
		// The shared listener singleton gets the current context and handler before it is
		// registered. A rebuilt instance therefore replaces the values left by an earlier one.
		DeskTvEventListener.getInstance().setContext(mContext);
		DeskTvEventListener.getInstance().setHandler(mHandler);
		TvManager tv = TvManager.getInstance();
		if (null != tv) {
			tv.setOnTvEventListener(DeskTvEventListener.getInstance());
			tv.getPlayerManager().setOnTvPlayerEventListener(DeskTvPlayerEventListener.getInstance());
			tv.getPictureManager().setOnPictureEventListener(DeskPictureEventListener.getInstance());
			tv.getPipManager().setOnPipEventListener(DeskPipEventListener.getInstance());
			tv.getPvrManager().setOnPvrEventListener(DeskPvrEventListener.getInstance());
			tv.getThreeDimensionManager().setOnThreeDimensionEventListener(DeskThreeDimensionEventListener.getInstance());
			tv.getTimerManager().setOnTimerEventListener(DeskTimerEventListener.getInstance());
		}
		// Registered outside the `TvManager` null check, so the DTV player listener is attached
		// even when the other managers are not.
		DtvManager.getDvbPlayerManager().setOnDtvPlayerEventListener(DeskDtvPlayerEventListener.getInstance());
	}

	public ITvS3D getTvS3D() throws RemoteException {
		return s3DBinder;
	}

	/**
	 * Lazy-creation getters like this one rebuild their client from the stored context if the
	 * field is null.
	 */
	public ITvAtscChannel getTvAtscChannel() throws RemoteException {
		if (null == iTvAtscChannel) {
			iTvAtscChannel = new TvAtscChannelClient(mContext);
		}
		return iTvAtscChannel;
	}

	public ITvIsdbChannel getTvIsdbChannel() throws RemoteException {
		if (null == iTvIsdbChannel) {
			iTvIsdbChannel = new TvIsdbChannelClient(mContext);
		}
		return iTvIsdbChannel;
	}

	public ITvAudio getTvAudio() throws RemoteException {
		return audioBinder;
	}

	public ITvCc getTvCc() throws RemoteException {
		if (null == iTvCc) {
			iTvCc = new TvCcClient(mContext);
		}
		return iTvCc;
	}
	
	public ITvCec getTvCec() throws RemoteException {
		if (null == iTvCec) {
			iTvCec= new TvCecClient();
		}
		return iTvCec;
	}

	public ITvChannel getTvChannel() throws RemoteException {
		return channelBinder;
	}

	public ITvCommon getTvCommon() throws RemoteException {
		return commonBinder;
	}

	public ITvEpg getTvEpg() throws RemoteException {
		if (null== iTvEpg) {
			iTvEpg = new TvEpgClient();
		}
		return iTvEpg;
	}

	public ITvFactory getTvFactory() throws RemoteException {
		
		if (null == iTvFactory) {
			iTvFactory = new TvFactoryClient(mContext);
		}
		return iTvFactory;
	}

	public ITvPicture getTvPicture() throws RemoteException {
		return pictureBinder;
	}

	public ITvTimer getTvTimer() throws RemoteException {
		return timerBinder;
	}

	public ITvPipPop getTvPipPop() throws RemoteException {
		if (null == iTvPipPop) {
			iTvPipPop = new TvPipPopClient(mHandler, mContext);
		}
		return iTvPipPop;
	}
	public ITvMhl getTvMhl() throws RemoteException {		
		return mhlBinder;
	}
	
	public ITvPvr getTvPvr() throws RemoteException {		
		return pvrBinder;
	}
	
	public ITvGinga getTvGinga() throws RemoteException {		
		return gingaBinder;
	}
	public ITvParentalControl getTvParentalControl() throws RemoteException {		
		return parentalControlBinder;
	}
	
	/**
	 * Stops the handler before clearing it, then drops the handler, context and the six core
	 * clients. The remaining clients keep their references until this instance is discarded.
	 * Native manager finalization is last, and any error from it is only printed.
	 */
	public void shutdown() throws RemoteException {		
		if (null != mHandler) {
			mHandler.shutdown();
		}
		mHandler = null;
		channelBinder = null;
		s3DBinder = null;
		audioBinder = null;
		pictureBinder = null;
		timerBinder = null;
		commonBinder = null;
		mContext = null;
		try {
			if (null != TvManager.getInstance()) {
				TvManager.getInstance().finalizeAllManager();
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Intentionally empty. `TvService` rebuilds by constructing a new `TvServiceImpl` rather than
	 * calling this.
	 */
	public void resume() throws RemoteException {

	}
}
