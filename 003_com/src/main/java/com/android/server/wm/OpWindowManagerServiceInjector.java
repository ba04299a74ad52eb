package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.ArrayList;

/**
 * The window manager settings that the online config "Window_Manager_Config" sets, and a static
 * entry to the OEM window manager service registered as oneplus_windowmanagerservice.
 */
public final class OpWindowManagerServiceInjector {
    /** Packages whose windows the navigation gesture treats as fullscreen. */
    public static ArrayList<String> sNavGestureFullscreenList = new ArrayList<>();
    /** Packages never put in size compat mode. */
    public static ArrayList<String> sForceNotSizeCompatList = new ArrayList<>();
    /** The scale of task snapshots (0, 1]. */
    public static float sOpSnapshotScaleFraction = 1.0f;

    private OpWindowManagerServiceInjector() {
    }

    public static boolean isFullscreenScene() {
        IOpWindowManagerService s = (IOpWindowManagerService) OneplusContextStub.queryInterface(
                EStubType.oneplus_windowmanagerservice);
        return s != null && s.isFullscreenScene();
    }
}
