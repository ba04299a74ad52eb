/*
 * Forwards setEarlyRestriction to the network policy registered as
 * oneplus_networkpolicymanagerservice. The policy is looked up on each call, and the request is
 * dropped when none is registered.
 */
package com.android.server.net;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The power controller's entry to the registered network policy. */
public final class OpNetworkPolicyInjector {
    private OpNetworkPolicyInjector() {
    }

    public static void setEarlyRestriction() {
        IOpNetworkPolicy policy = (IOpNetworkPolicy) OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_networkpolicymanagerservice);
        if (policy != null) {
            policy.setEarlyRestriction();
        }
    }
}
