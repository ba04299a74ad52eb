package com.android.server.pm;

/** The hook surface of OpCotaAppManager, as its host calls it. */
public interface IOpCotaAppManager {

}
