package com.android.server.display;

import android.content.Context;

/** The hook surface of OpProximityController, as its host calls it. */
public interface IOpProximityDisplayPowerController {
    void init(Context context);
    void frontPackageChanged(String pkg, int uid, int pid, String lpkg, int luid, int lpid);
    void hookDisplayPowerController(IOpProximityController displayPowerController);
}
