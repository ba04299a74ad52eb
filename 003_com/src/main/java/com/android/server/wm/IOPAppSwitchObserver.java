package com.android.server.wm;

import android.os.IInterface;
import android.os.RemoteException;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;

/** An app switch observer: told when the activities and apps it watches come to or leave the front. */
public interface IOPAppSwitchObserver extends IInterface {
    void onActivityEnter(ColorAppEnterInfo info) throws RemoteException;

    void onActivityExit(ColorAppExitInfo info) throws RemoteException;

    void onAppEnter(ColorAppEnterInfo info) throws RemoteException;

    void onAppExit(ColorAppExitInfo info) throws RemoteException;
}
