package com.ixlalor.android.server.zenmode;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The host's entry to the registered zen-mode manager; without one, zen mode is off. */
public final class ZenModeInjector {
    /** Told each time zen mode turns on or off. */
    public interface Callback {
        void onChanged(boolean on);
    }

    private ZenModeInjector() {
    }

    private static IZenModeManager get() {
        return (IZenModeManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_zenmode);
    }

    public static boolean isZenModeOn() {
        IZenModeManager manager = get();
        return manager != null && manager.isZenModeOn();
    }

    public static boolean shouldBlockNotifSound(String packageName) {
        IZenModeManager manager = get();
        return manager != null && manager.shouldBlockNotifSound(packageName);
    }

    public static void addCallback(Callback callback) {
        IZenModeManager manager = get();
        if (manager != null) {
            manager.addCallback(callback);
        }
    }
}
