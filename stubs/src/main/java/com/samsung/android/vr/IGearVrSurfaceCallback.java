/*
 * Stand-in for the OEM framework's com.samsung.android.vr.IGearVrSurfaceCallback: the in-process
 * listener (handed over through GearVrManagerInternal) told of the VR 2D surface.
 */
package com.samsung.android.vr;

import android.view.Surface;

public interface IGearVrSurfaceCallback {
    void onSurfaceChanged(Surface surface);
}
