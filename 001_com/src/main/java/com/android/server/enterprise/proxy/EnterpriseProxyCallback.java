package com.android.server.enterprise.proxy;

/** Told the local port the enterprise proxy server listens on, once it is bound. */
public interface EnterpriseProxyCallback {
    void setProxyPort(int port);
}
