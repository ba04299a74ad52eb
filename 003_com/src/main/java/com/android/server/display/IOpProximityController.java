package com.android.server.display;

/** What the proximity restriction asks of the display power controller that hooks it. */
public interface IOpProximityController {
    /** Whether proximity events may turn the screen off. */
    void setProximityEventEnable(boolean enable);
}
