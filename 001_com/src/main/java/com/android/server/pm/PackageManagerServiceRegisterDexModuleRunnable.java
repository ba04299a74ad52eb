/*
 * Runnable that holds an IDexModuleRegisterCallback, a module name and a
 * DexManager.RegisterDexModuleResult, and passes all three to
 * PackageManagerService._lambda$registerDexModule$3 when run.
 */
package com.android.server.pm;

import android.content.pm.IDexModuleRegisterCallback;

import com.android.server.pm.dex.DexManager;

public final class PackageManagerServiceRegisterDexModuleRunnable implements Runnable {
    private final IDexModuleRegisterCallback callback;
    private final String moduleName;
    /**
     * The result object is kept by reference, so the helper sees its state as of run time, not as
     * of construction.
     */
    private final DexManager.RegisterDexModuleResult result;

    public PackageManagerServiceRegisterDexModuleRunnable(IDexModuleRegisterCallback callback, String moduleName, DexManager.RegisterDexModuleResult result) {
        this.callback = callback;
        this.moduleName = moduleName;
        this.result = result;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$registerDexModule$3(this.callback, this.moduleName, this.result);
    }
}
