package com.android.server.pm;

/** The hook surface of OnePlusDexOptManager, as its host calls it. */
public interface IOnePlusDexOptManager {
}
