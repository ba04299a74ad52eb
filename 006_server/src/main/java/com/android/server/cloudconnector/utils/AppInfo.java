/*
 * Holds one installed application's label, package name and version name in immutable fields read
 * through getters.
 */
package com.android.server.cloudconnector.utils;

/**
 * An installed application: its label, package name and version name.
 */
public class AppInfo {

	private final String appName;
	private final String packageName;
	/**
	 * May be null; AppUtils.generateAppsResponse writes an empty string in that case.
	 */
	private final String version;

	public AppInfo(String appName, String packageName, String version) {
		this.appName = appName;
		this.packageName = packageName;
		this.version = version;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}
}
