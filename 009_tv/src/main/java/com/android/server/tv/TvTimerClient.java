/*
 * Forwards sleep-mode get and set to TvManager's timer manager and converts each TvCommonException
 * into a RemoteException with the same message. The constructor keeps none of its arguments.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvTimer;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;

/** The sleep mode, as the hotkey overlay reads and advances it. */
public class TvTimerClient extends ITvTimer.Stub {
    public TvTimerClient(Context context, TvHanlder handler) {
    }

    public int getSleepMode() throws RemoteException {
        try {
            return TvManager.getInstance().getTimerManager().getSleepMode();
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Passes the timer manager's success flag straight through, so a false result is returned
     * rather than thrown.
     */
    public boolean setSleepMode(int mode) throws RemoteException {
        try {
            return TvManager.getInstance().getTimerManager().setSleepMode(mode);
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
