package com.ixlalor.android.server.zenmode;

/** The hook surface of ZenModeManager, as its host calls it. */
public interface IZenModeManager {
    boolean isZenModeOn();

    boolean shouldBlockNotifSound(String packageName);

    void addCallback(ZenModeInjector.Callback callback);
}
