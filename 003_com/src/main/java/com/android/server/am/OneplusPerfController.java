package com.android.server.am;

import android.content.Context;

/**
 * The frame-skip performance entry, registered as oneplus_skipdoframe (feature 172). The host calls
 * nothing on it beyond creating it.
 */
public class OneplusPerfController {
    private final Context mContext;

    public OneplusPerfController(Context context) {
        mContext = context;
    }
}
