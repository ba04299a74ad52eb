package com.android.server.policy;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The window manager's and the key handlers' entry to the registered phone window policy. */
public final class OpPhoneWindowManagerInjector {
    private OpPhoneWindowManagerInjector() {
    }

    public static IOpPhoneWindowManager getInstance() {
        return (IOpPhoneWindowManager)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_phonewindowmanager);
    }

    /** Gesture navigation with the navigation bar still shown; false without a registered policy. */
    public static boolean isGestureButtonWithoutHideBarEnabled() {
        OpPhoneWindowManager policy = (OpPhoneWindowManager) getInstance();
        return policy != null && policy.isGestureButtonWithoutHideBarEnabled();
    }
}
