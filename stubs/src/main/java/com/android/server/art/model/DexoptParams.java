/*
 * Stand-in for the ART service's dexopt parameters (the ART module; see ArtManagerLocal): the reason,
 * flags, compiler filter and priority class the package manager asks a compile with.
 */
package com.android.server.art.model;

public final class DexoptParams {
    private final String mReason;
    private final int mFlags;
    private String mCompilerFilter;
    private int mPriorityClass;

    private DexoptParams(String reason, int flags) {
        mReason = reason;
        mFlags = flags;
    }

    public String getReason() {
        return mReason;
    }

    public String getCompilerFilter() {
        return mCompilerFilter;
    }

    /** Builds the parameters of one compile. */
    public static final class Builder {
        private final DexoptParams mParams;

        public Builder(String reason, int flags) {
            mParams = new DexoptParams(reason, flags);
        }

        public Builder setCompilerFilter(String compilerFilter) {
            mParams.mCompilerFilter = compilerFilter;
            return this;
        }

        public Builder setPriorityClass(int priorityClass) {
            mParams.mPriorityClass = priorityClass;
            return this;
        }

        public DexoptParams build() {
            return mParams;
        }
    }
}
