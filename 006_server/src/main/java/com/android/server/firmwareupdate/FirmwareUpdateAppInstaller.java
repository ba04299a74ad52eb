package com.android.server.firmwareupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an application package through the package installer: the APK is written into a new
 * install session, which is then committed. The package manager finishes the install.
 */
public final class FirmwareUpdateAppInstaller {

	private static final String ACTION_INSTALL_RESULT = "com.android.server.firmwareupdate.APP_INSTALL_RESULT";
	private static final String ERROR_INSTALL = "Could not install application %s: %s";

	private FirmwareUpdateAppInstaller() {
	}

	/**
	 * Installs the APK at {@code applicationPath}.
	 *
	 * @return An empty string if the install was handed to the package manager, else the error.
	 */
	public static String installApplication(Context context, String applicationPath) {
		File apk = new File(applicationPath);
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		params.setSize(apk.length());
		try {
			int sessionId = installer.createSession(params);
			try (PackageInstaller.Session session = installer.openSession(sessionId)) {
				try (InputStream in = new FileInputStream(apk);
						OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
					byte[] buffer = new byte[64 * 1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					session.fsync(out);
				}
				Intent result = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
				session.commit(PendingIntent.getBroadcast(context, sessionId, result,
						PendingIntent.FLAG_MUTABLE).getIntentSender());
			}
		} catch (IOException | RuntimeException e) {
			return String.format(ERROR_INSTALL, applicationPath, e.getMessage());
		}
		return "";
	}
}
