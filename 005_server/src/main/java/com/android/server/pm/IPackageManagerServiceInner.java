/*
 * Calls into package manager internals, of the kind HwPackageManagerService receives in its
 * constructor. They cover building install arguments and install sessions, installing and
 * post-install handling, preparing app data, scanning a package file and updating shared
 * libraries.
 */
package com.android.server.pm;

import android.content.pm.IPackageInstallObserver2;
import android.content.pm.PackageParser;
import android.os.UserHandle;

import java.io.File;

public interface IPackageManagerServiceInner {
    InstallArgs createFileInstallArgs(File codeFile, File resourceFile, InstallingSession installParams);

    InstallingSession createInstallParams(OriginInfo originInfo, MoveInfo moveInfo, IPackageInstallObserver2 observer, int installFlags, String installerPackageName, String volumeUuid, VerificationInfo verificationParams, UserHandle user, String packageAbiOverride, String[] grantedPermissions, PackageParser.SigningDetails signingDetails, int packageSource);

    void handlePackagePostInstall(InstallRequest packageInstalledInfo, boolean killApp, boolean virtualPreload, boolean launchedForRestore, String[] grantedPermissions, boolean killAppWithDataVault, String installerPackageName, IPackageInstallObserver2 installObserver);

    void installPackageTracedLI(InstallArgs installArgs, InstallRequest packageInstalledInfo);

    void prepareAppDataAfterInstallLIF(PackageParser.Package pkg);

    /**
     * Throws PackageManagerException when the scan fails, so callers must handle that case rather
     * than expect a null package.
     */
    PackageParser.Package scanPackageTracedLI(File file, int parseFlags, int scanFlags, long currentTime, UserHandle userHandle) throws PackageManagerException;

    /**
     * Declares PackageManagerException, so callers must handle a failed shared library update.
     */
    void updateSharedLibrariesLPw(PackageParser.Package pkg, PackageParser.Package otherPkg) throws PackageManagerException;
}
