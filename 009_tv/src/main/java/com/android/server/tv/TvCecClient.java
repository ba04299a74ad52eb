package com.android.server.tv;

import com.mstar.android.tv.ITvCec;

/** The Cec binder the TV service hands out; the project calls none of its methods. */
public class TvCecClient extends ITvCec.Stub {
    public TvCecClient() {
    }
}
