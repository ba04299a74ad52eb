package com.ixlalor.android.server.location;

import android.content.Context;
import java.util.Properties;

/** The hook surface of OpGnssConfiguration, as its host calls it. */
public interface IOpGnssConfiguration {
    void initInstance(Context context);

    void loadProxyAPPConfig(Properties prop);

    void loadSpecialCarrierConfig(Properties prop);

    void loadLABConfig(Properties prop);
}
