package com.android.server.tv;

import android.content.Context;

import com.mstar.android.tv.ITvCc;

/** The Cc binder the TV service hands out; the project calls none of its methods. */
public class TvCcClient extends ITvCc.Stub {
    public TvCcClient(Context context) {
    }
}
