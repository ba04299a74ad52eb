/*
 * Stand-in for the ART service's dexopt result (the ART module; see ArtManagerLocal): the final status of
 * a compile and the package it was for.
 */
package com.android.server.art.model;

import java.util.List;

public final class DexoptResult {
    public static final int DEXOPT_SKIPPED = 10;
    public static final int DEXOPT_PERFORMED = 20;
    public static final int DEXOPT_FAILED = 30;
    public static final int DEXOPT_CANCELLED = 40;

    private final int mFinalStatus;
    private final List<PackageDexoptResult> mPackageResults;

    public DexoptResult(String packageName, int finalStatus) {
        mFinalStatus = finalStatus;
        mPackageResults = List.of(new PackageDexoptResult(packageName));
    }

    public int getFinalStatus() {
        return mFinalStatus;
    }

    public List<PackageDexoptResult> getPackageDexoptResults() {
        return mPackageResults;
    }

    /** The result for one package. */
    public static final class PackageDexoptResult {
        private final String mPackageName;

        PackageDexoptResult(String packageName) {
            mPackageName = packageName;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }
}
