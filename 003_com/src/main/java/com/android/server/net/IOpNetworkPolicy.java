package com.android.server.net;

/** The hook surface of OpNetworkPolicy, as its callers use it. */
public interface IOpNetworkPolicy {
    void setEarlyRestriction();
}
