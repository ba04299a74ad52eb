/*
 * Exposes the chip's sound mode over the ITvAudio binder by forwarding get and set to TvManager's
 * audio manager. Each TvCommonException becomes a RemoteException carrying the same message. The
 * constructor keeps none of its arguments.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvAudio;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;

/** The sound mode, as the hotkey overlay reads and advances it. */
public class TvAudioClient extends ITvAudio.Stub {
    public TvAudioClient(Context context, TvHanlder handler, DataBaseDeskImpl db) {
    }

    public int getSoundMode() throws RemoteException {
        try {
            return TvManager.getInstance().getAudioManager().getSoundMode();
        } catch (TvCommonException e) {
            // Only the message reaches the caller; the exception's type and stack trace are not
            // carried over.
            throw new RemoteException(e.getMessage());
        }
    }

    public boolean setSoundMode(int mode) throws RemoteException {
        try {
            return TvManager.getInstance().getAudioManager().setSoundMode(mode);
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
