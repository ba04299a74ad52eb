/*
 * Forwards reads and writes of the picture-mode index and the video aspect ratio to TvManager's
 * PictureManager. Each TvCommonException is rethrown as a RemoteException with the same message,
 * so binder callers see a remote failure. The constructor keeps none of its arguments.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tvapi.common.PictureManager;
import com.mstar.android.tv.ITvPicture;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;

/** The picture mode and aspect ratio, as the hotkey overlays read and advance them. */
public class TvPictureClient extends ITvPicture.Stub {
    public TvPictureClient(Context context, TvHanlder handler, DataBaseDeskImpl db) {
    }

    /**
     * The manager is looked up afresh on every call rather than held in a field.
     */
    private static PictureManager picture() {
        return TvManager.getInstance().getPictureManager();
    }

    public int getPictureModeIdx() throws RemoteException {
        try {
            return picture().getPictureModeIdx();
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public boolean setPictureModeIdx(int index) throws RemoteException {
        try {
            return picture().setPictureModeIdx(index);
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public int getVideoArc() throws RemoteException {
        try {
            // Returns the picture manager's int as it is, with no range check here.
            return picture().getVideoArc();
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public boolean setVideoArc(int arc) throws RemoteException {
        try {
            return picture().setVideoArc(arc);
        } catch (TvCommonException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
