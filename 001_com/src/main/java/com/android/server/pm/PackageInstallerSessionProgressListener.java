/*
 * FileUtils.ProgressListener that forwards each reported byte count to
 * PackageInstallerSession._lambda$doWriteInternal$0, along with a fixed session and Int64Ref.
 */
package com.android.server.pm;

import android.os.FileUtils;
import android.system.Int64Ref;

public final class PackageInstallerSessionProgressListener implements FileUtils.ProgressListener {
    private final PackageInstallerSession session;
    /**
     * The same Int64Ref reaches every callback, so any value kept in it carries over from one
     * progress report to the next.
     */
    private final Int64Ref progress;

    public PackageInstallerSessionProgressListener(PackageInstallerSession session, Int64Ref progress) {
        this.session = session;
        this.progress = progress;
    }

    @Override
    public final void onProgress(long bytesCopied) {
        PackageInstallerSession._lambda$doWriteInternal$0(this.session, this.progress, bytesCopied);
    }
}
