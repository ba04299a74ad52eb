/*
 * Forwards Ginga application commands arriving over binder to a GingaManager taken from TvManager
 * once, when the client is built. Each method makes a single manager call, prints the trace of any
 * TvCommonException and then returns false, or null for the application list.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvGinga;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.dtv.dvb.isdb.GingaManager;
import com.mstar.android.tvapi.dtv.dvb.isdb.vo.GingaInfo;

import java.util.List;

public class TvGingaClient extends ITvGinga.Stub {
    private static final String TAG = "TvGingaClient";
    /**
     * Assigned only in the constructor and only when TvManager.getInstance() is non-null at that
     * moment.
     */
    private GingaManager gingaManager;

    public TvGingaClient(Context context) {
        if(TvManager.getInstance() != null) {
            this.gingaManager = TvManager.getInstance().getGingaManager();
        }
    }

    /**
     * keyCode and isKeyDown go to the manager unchanged; an exception produces the same false a
     * manager refusal would.
     */
    public boolean processKey(int keyCode,boolean isKeyDown) throws RemoteException {
        try {
            return gingaManager.processKey(keyCode,isKeyDown);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * path is passed unchanged; null on exception, which differs from an empty list returned by
     * the manager.
     */
    public List<GingaInfo> getApps(String path) throws RemoteException {
        try {
            return gingaManager.getApps(path);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both identifiers are longs passed unchanged.
     */
    public boolean startApplication(long channelId, long appId) throws RemoteException {
        try {
            return gingaManager.startApplication(channelId, appId);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean stopApplication() throws RemoteException {
        try {
            return gingaManager.stopApplication();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isGingaRunning() throws RemoteException {
        try {
            return gingaManager.isGingaRunning();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean enableGinga() throws RemoteException {
        try {
            return gingaManager.enableGinga();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards to the manager method disableGigna, spelled as the manager declares it.
     */
    public boolean disableGinga() throws RemoteException {
        try {
            return gingaManager.disableGigna();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isGingaEnabled() throws RemoteException {
        try {
            return gingaManager.isGingaEnabled();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }
}
