package com.android.server.cloudconnector.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Lists the installed applications for the cloud connector.
 */
public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * Returns the installed applications, ordered by package name.
	 */
	public static ArrayList<AppInfo> getInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			String label = info.applicationInfo != null
					? String.valueOf(info.applicationInfo.loadLabel(pm)) : info.packageName;
			apps.add(new AppInfo(label, info.packageName, info.versionName));
		}
		apps.sort(Comparator.comparing(AppInfo::getPackageName));
		return apps;
	}

	/**
	 * Answers the "_list_apps_" device request: a JSON array of the installed applications, each
	 * with its "name", "package" and "version".
	 */
	public static String generateAppsResponse(Context context) {
		JSONArray response = new JSONArray();
		try {
			for (AppInfo app : getInstalledApps(context)) {
				response.put(new JSONObject()
						.put("name", app.getAppName())
						.put("package", app.getPackageName())
						.put("version", app.getVersion() != null ? app.getVersion() : ""));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return response.toString();
	}
}
