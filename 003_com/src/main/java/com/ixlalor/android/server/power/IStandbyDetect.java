package com.ixlalor.android.server.power;

/** The hook surface of StandbyDetect, as its host calls it. */
public interface IStandbyDetect {

}
