package com.android.server.power;

/** The hook surface of OpPowerManager, as its host calls it. */
public interface IOpPowerManager {

}
