/*
 * Stand-in for the ART service's local manager (the ART module, which Android 15's framework jar does not
 * hold; on a device it has artd run dex2oat). Here no code is compiled: a package the package manager's
 * snapshot knows with its code (an AndroidPackage) counts as compiled with the requested filter, any other
 * fails, as the ART service answers.
 */
package com.android.server.art;

import android.content.Context;
import android.util.Slog;

import com.android.server.art.model.DexoptParams;
import com.android.server.art.model.DexoptResult;
import com.android.server.pm.PackageManagerLocal;
import com.android.server.pm.pkg.PackageState;

public final class ArtManagerLocal {
    private static final String TAG = "ArtManagerLocal";

    public ArtManagerLocal(Context context) {
    }

    /** Compiles the package's code as params ask; its result's status is performed or failed. */
    public DexoptResult dexoptPackage(PackageManagerLocal.FilteredSnapshot snapshot, String packageName,
            DexoptParams params) {
        PackageState state = snapshot.getPackageState(packageName);
        boolean known = state != null && state.getAndroidPackage() != null;
        Slog.i(TAG, "dexopt " + packageName + " (" + params.getCompilerFilter() + ", " + params.getReason()
                + "): " + (known ? "performed" : "failed"));
        return new DexoptResult(packageName, known ? DexoptResult.DEXOPT_PERFORMED : DexoptResult.DEXOPT_FAILED);
    }

    /** Told of each finished dexopt (the package manager's DexOptHelper implements it). */
    public interface DexoptDoneCallback {
        void onDexoptDone(DexoptResult result);
    }
}
