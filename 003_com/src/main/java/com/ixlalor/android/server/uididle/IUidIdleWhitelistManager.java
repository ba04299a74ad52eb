package com.ixlalor.android.server.uididle;

/** The hook surface of UidIdleWhitelistManager, as its host calls it. */
public interface IUidIdleWhitelistManager {
    void initOnlineConfig();
}
