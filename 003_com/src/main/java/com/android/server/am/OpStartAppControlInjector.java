/*
 * Forwards two settings to the auto-start control registered as oneplus_start_app_control: whether
 * the GMS restriction is on, and the list of actions it covers. Each call repeats the lookup and
 * is dropped when nothing is registered.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.List;

/** Static entry to the auto-start control (IOpStartAppControl) registered as oneplus_start_app_control. */
public final class OpStartAppControlInjector {
    private OpStartAppControlInjector() {
    }

    private static IOpStartAppControl get() {
        return (IOpStartAppControl) OneplusContextStub.queryInterface(EStubType.oneplus_start_app_control);
    }

    public static void updateGMSRestrict(boolean enable) {
        IOpStartAppControl c = get();
        if (c != null) {
            c.updateGMSRestrict(enable);
        }
    }

    public static void updateGMSActionSet(List<String> actionList) {
        IOpStartAppControl c = get();
        if (c != null) {
            c.updateGMSActionSet(actionList);
        }
    }
}
