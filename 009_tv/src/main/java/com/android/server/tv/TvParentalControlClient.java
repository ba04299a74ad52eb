/*
 * Binder service exposing the native parental-control manager: rating, password and system-lock
 * reads and writes pass straight through to the ParentalcontrolManager fetched in the constructor.
 * Every setter, and the password read, first calls enforceCallingOrSelfPermission for
 * MODIFY_PARENTAL_CONTROLS, which throws SecurityException when the caller lacks it; the rating
 * and system-lock reads check nothing.
 */
package com.android.server.tv;

import android.Manifest;
import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvParentalControl;
import com.mstar.android.tvapi.common.ParentalcontrolManager;
import com.mstar.android.tvapi.common.TvManager;

public class TvParentalControlClient extends ITvParentalControl.Stub {
    private static final String TAG = "TvParentalControlClient";
    private final Context mContext;
    private ParentalcontrolManager parentalControlManager;

    /**
     * The manager is fetched only if a TvManager instance exists at construction and is never
     * looked up again, so every method relies on this single lookup.
     */
    public TvParentalControlClient(Context context) {
        mContext = context;
        if(TvManager.getInstance() != null)
            parentalControlManager = TvManager.getInstance().getParentalcontrolManager();
    }

    public int getParentalControlRating() throws RemoteException {
        return parentalControlManager.GetParentalControlRating();
    }

    public void setParentalControlRating(final int rating) throws RemoteException {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.MODIFY_PARENTAL_CONTROLS, null);
        parentalControlManager.setParentalControlRating(rating);
    }

    public int getParentalPassword() throws RemoteException {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.MODIFY_PARENTAL_CONTROLS, null);
        return parentalControlManager.GetParentalPassword();
    }

    public void setParentalPassword(final int psw) throws RemoteException {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.MODIFY_PARENTAL_CONTROLS, null);
        parentalControlManager.setParentalPassword(psw);
    }

    public boolean isSystemLock() throws RemoteException {
        return parentalControlManager.isSystemLock();
    }

    public void setSystemLock(boolean islocked) throws RemoteException {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.MODIFY_PARENTAL_CONTROLS, null);
        parentalControlManager.setSystemLock(islocked);
    }
}
