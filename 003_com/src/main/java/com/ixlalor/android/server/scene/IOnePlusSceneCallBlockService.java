package com.ixlalor.android.server.scene;

import android.content.Context;

/** The hook surface of OnePlusSceneCallBlockService, as its host calls it. */
public interface IOnePlusSceneCallBlockService {
    void publish();

    void systemReady(Context context);
}
