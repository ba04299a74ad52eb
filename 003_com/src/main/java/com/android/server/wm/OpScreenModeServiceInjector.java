/*
 * Passes refresh rate requests to the object registered as oneplus_screenmode_service, looked up
 * on each call. When none is registered, setRateDirectly and updateKeepHighVsync are dropped
 * silently, and the caller gets no sign that the rate was not applied.
 */
package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the refresh rate service (IOpScreenModeService) registered as oneplus_screenmode_service. */
public final class OpScreenModeServiceInjector {
    private OpScreenModeServiceInjector() {
    }

    private static IOpScreenModeService get() {
        return (IOpScreenModeService) OneplusContextStub.queryInterface(EStubType.oneplus_screenmode_service);
    }

    public static void setRateDirectly(int rate, int timeout) {
        IOpScreenModeService s = get();
        if (s != null) {
            s.setRateDirectly(rate, timeout);
        }
    }

    public static void updateKeepHighVsync(boolean keep) {
        IOpScreenModeService s = get();
        if (s != null) {
            s.updateKeepHighVsync(keep);
        }
    }
}
