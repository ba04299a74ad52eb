package com.android.server;

import android.content.Context;

/** The hook surface of OpInstantAppHelper, as its host calls it. */
public interface IOPInstantAppService {
    void init(Context context);
    int getAppStartModeLocked(String pkg);
}
