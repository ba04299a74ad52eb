/*
 * Forwards each ITvMhl binder call to the MhlManager captured once in the constructor and returns
 * its result unchanged; that reference is the only state kept.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvMhl;
import com.mstar.android.tvapi.common.MhlManager;
import com.mstar.android.tvapi.common.TvManager;

public class TvMhlClient extends ITvMhl.Stub {
    private static final String TAG = "TvMhlClient";
    private MhlManager mhlManager;


    /**
     * The manager is fetched once, so TvManager must exist when this object is built; later calls
     * reuse the reference without looking it up again.
     */
    public TvMhlClient(Context context) {
        this.mhlManager = TvManager.getInstance().getMhlManager();
    }

    public boolean IRKeyProcess(int keycode, boolean bIsRelease) throws RemoteException {
        return mhlManager.IRKeyProcess(keycode, bIsRelease);
    }

    public boolean CbusStatus() throws RemoteException {
        return mhlManager.CbusStatus();
    }

    public boolean IsMhlPortInUse() throws RemoteException {
          return mhlManager.IsMhlPortInUse();
      }

    public void setDebugMode(boolean mode) throws RemoteException {
        mhlManager.setDebugMode(mode);
    }

      public void setAutoSwitch(final boolean isOpen) throws RemoteException{
        mhlManager.setAutoSwitch(isOpen);
      }

      public boolean getAutoSwitch() throws RemoteException{
         return mhlManager.getAutoSwitch();
      }

}
