/*
 * Static access to the usage ranking registered as oneplus_restartprocessmanager, looked up again
 * on each call. Each method passes update through and returns the ranking's own copy of the
 * matching list. When nothing is registered it returns a new empty list, so callers never get null
 * and may modify the result.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.ArrayList;

/** Static entry to the usage ranking registered as oneplus_restartprocessmanager; empty lists without it. */
public final class OpRestartProcessManagerInjector {
    private OpRestartProcessManagerInjector() {
    }

    private static OpRestartProcessManager get() {
        return (OpRestartProcessManager) OneplusContextStub.queryInterface(EStubType.oneplus_restartprocessmanager);
    }

    public static ArrayList<String> doGetHighUsedPackageList(boolean update) {
        OpRestartProcessManager m = get();
        return m == null ? new ArrayList<>() : m.getHighUsedPackageList(update);
    }

    public static ArrayList<String> doGetGeneralUsedPackageList(boolean update) {
        OpRestartProcessManager m = get();
        return m == null ? new ArrayList<>() : m.getGeneralUsedPackageList(update);
    }

    public static ArrayList<String> doGetLowUsedPackageList(boolean update) {
        OpRestartProcessManager m = get();
        return m == null ? new ArrayList<>() : m.getLowUsedPackageList(update);
    }
}
