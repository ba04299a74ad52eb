/*
 * Runnable that holds a user id array, a package name and a boolean with the service, and forwards
 * them in that order to
 * PackageManagerService._lambda$sendPackageAddedForNewUsersWithInstallPackage$5 on run.
 */
package com.android.server.pm;

public final class PackageManagerServiceSendAddedWithInstallRunnable implements Runnable {
    private final PackageManagerService service;
    /**
     * The array is shared, not copied, so edits to it before run change what the helper receives.
     */
    private final int[] userIds;
    private final String packageName;
    private final boolean flag;

    public PackageManagerServiceSendAddedWithInstallRunnable(PackageManagerService service, int[] userIds, String packageName, boolean flag) {
        this.service = service;
        this.userIds = userIds;
        this.packageName = packageName;
        this.flag = flag;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$sendPackageAddedForNewUsersWithInstallPackage$5(this.service, this.userIds, this.packageName, this.flag);
    }
}
