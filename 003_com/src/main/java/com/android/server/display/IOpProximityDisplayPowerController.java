package com.android.server.display;

/** The hook surface of OpProximityController, as its host calls it. */
public interface IOpProximityDisplayPowerController {
}
