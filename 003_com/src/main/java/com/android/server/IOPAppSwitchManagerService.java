package com.android.server;

/** The hook surface of OpAppSwitchManagerServiceHelper, as its host calls it. */
public interface IOPAppSwitchManagerService {

}
