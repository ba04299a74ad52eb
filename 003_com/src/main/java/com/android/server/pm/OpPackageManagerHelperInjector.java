/*
 * Static entry that fetches the package-manager helper from the stub registry on every call and
 * forwards the test-harness check to it.
 */
package com.android.server.pm;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The host's entry to the registered package-manager helper. */
public final class OpPackageManagerHelperInjector {
    private OpPackageManagerHelperInjector() {
    }

    public static boolean isInSpecialTesting() {
        OpPackageManagerHelper helper = (OpPackageManagerHelper)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_package_manager_helper);
        // Answers false when no helper is registered, so callers then see the device as not under
        // special testing.
        return helper != null && helper.isInSpecialTesting();
    }
}
