package com.android.server.display;

/** The hook surface of OpBacklightManager, as its host calls it. */
public interface IOpDisplayPowerController {

}
