package com.ixlalor.android.server.location;

import android.content.Context;

/** The hook surface of OpLocationManagerService, as its host calls it. */
public interface IOpLocationManagerService {
    void initInstance(Context context);

    void listenEmergencyCallStatus();
}
