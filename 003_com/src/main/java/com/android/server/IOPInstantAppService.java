package com.android.server;

/** The hook surface of OpInstantAppHelper, as its host calls it. */
public interface IOPInstantAppService {

}
