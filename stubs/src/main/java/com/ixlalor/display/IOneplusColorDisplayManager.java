/*
 * Stand-in for the OEM framework's client interface of the colour display service; the service's
 * binder (IOneplusColorDisplay) is what OneplusContext hands out for it.
 */
package com.ixlalor.display;

import android.os.RemoteException;

public interface IOneplusColorDisplayManager {
    void setGrayColorActivated(boolean activated) throws RemoteException;

    void setColorBalanceActivated(boolean activated) throws RemoteException;

    void setPaperColorActivated(boolean activated) throws RemoteException;

    void setColorBalance2GrayColor() throws RemoteException;

    void setGrayColor2ColorBalance() throws RemoteException;

    void setPaperColor2GrayColor() throws RemoteException;

    void setGrayColor2PaperColor() throws RemoteException;

    void setColorBalance2PaperColor() throws RemoteException;

    void setPaperColor2ColorBalance() throws RemoteException;

    void disableColor(int state) throws RemoteException;

    void enterGoogleMatrix() throws RemoteException;

    void exitGoogleMatrix() throws RemoteException;

    void setActiveModesId(int modeId) throws RemoteException;

    void resumeColorMode() throws RemoteException;
}
