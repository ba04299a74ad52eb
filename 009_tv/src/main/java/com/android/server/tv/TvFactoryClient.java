package com.android.server.tv;

import android.content.Context;

import com.mstar.android.tv.ITvFactory;

/** The Factory binder the TV service hands out; the project calls none of its methods. */
public class TvFactoryClient extends ITvFactory.Stub {
    public TvFactoryClient(Context context) {
    }
}
