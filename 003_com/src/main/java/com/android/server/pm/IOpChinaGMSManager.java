package com.android.server.pm;

/** The hook surface of OpChinaGMSManager, as its host calls it. */
public interface IOpChinaGMSManager {

}
