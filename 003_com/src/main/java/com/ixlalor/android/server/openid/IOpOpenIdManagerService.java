package com.ixlalor.android.server.openid;

/** The hook surface of OpOpenIdManagerService, as its host calls it. */
public interface IOpOpenIdManagerService {
    void onSystemReady();
    void onBootComplete();
    boolean isOpenIdProvider(String packageName);
}
