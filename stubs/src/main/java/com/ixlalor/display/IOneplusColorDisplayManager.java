/*
 * Stand-in for the OEM framework's client interface of the colour display service; the service's
 * binder (IOneplusColorDisplay) is what OneplusContext hands out for it.
 */
package com.ixlalor.display;


public interface IOneplusColorDisplayManager {
    void setGrayColorActivated(boolean activated);

    void setColorBalanceActivated(boolean activated);

    void setPaperColorActivated(boolean activated);

    void setColorBalance2GrayColor();

    void setGrayColor2ColorBalance();

    void setPaperColor2GrayColor();

    void setGrayColor2PaperColor();

    void setColorBalance2PaperColor();

    void setPaperColor2ColorBalance();

    void disableColor(int state);

    void enterGoogleMatrix();

    void exitGoogleMatrix();

    void setActiveModesId(int modeId);

    void resumeColorMode();
}
