package com.ixlalor.android.server.location;

import android.content.Context;
import android.os.Bundle;

/** The hook surface of OpGnssLocationProvider, as its host calls it. */
public interface IOpGnssLocationProvider {
    void initInstance(Context context);

    void handleExtraGnssProviderCmd(String cmd, Bundle extras);
}
