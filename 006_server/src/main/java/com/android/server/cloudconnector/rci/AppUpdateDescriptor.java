/*
 * Serves the "app_update" settings group for the cloud connector RCI handler. Reading the group
 * returns the configured update directory, the .apk names found in it, or an empty value for the
 * package setting. Writing it either changes the directory, which must already exist, or installs
 * a named package from that directory through the firmware update service. Before installing, the
 * package path is canonicalized and must stay inside the directory. setSetting returns "" on
 * success, an error message on failure, and null for a group or setting this class does not
 * handle.
 */
package com.android.server.cloudconnector.rci;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.server.FileUtils;
import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.DescriptorImplementation;
import com.android.server.firmwareupdate.IFirmwareUpdateService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppUpdateDescriptor extends DescriptorImplementation {
	private final static String TAG = "AppUpdateDescriptor";
	
	/**
	 * The firmware service is looked up in ServiceManager under the interface's fully qualified
	 * class name.
	 */
	private static final String FW_SERVICE_NAME = IFirmwareUpdateService.class.getName();
	
	private final static String SETTING_NAME = "app_update_descriptor";
	private final static String DESCRIPTOR_FILENAME = "app_update_descriptor";
	
	// group names
	private static final String GROUP_APP_UPDATE = "app_update";
	// state group settings
	private static final String SETTING_APP_UPDATE_DIRECTORY		= "app_update_directory";
	private static final String SETTING_AVAILABLE_PACKAGES		= "available_packages";
	private static final String SETTING_PACKAGE_TO_UPDATE		= "package_to_update";
	
	private static final String ERROR_DIRECTORY_NOT_FOUND		= "Could not find directory '%s'";
	private static final String ERROR_CANNOT_ACCESS_FS			= "Error accessing filesystem";
	private static final String ERROR_INSTALL_APP				= "Error installing application %s: %s";
	private static final String ERROR_REMOTE_EXCEPTION			= "RemoteException in %s: settingName = %s";
	private static final String ERROR_SETTING_VALUE				= "Error setting '%s' to '%s': %s";
	
	/**
	 * Filled lazily by getFirmwareUpdateService; it stays null after a failed lookup, so the next
	 * call tries again.
	 */
	private IFirmwareUpdateService fwService;
	
	// *** register the descriptor ***
	static {
		// One instance registers itself with the handler when the class is loaded.
		CloudConnectorRCIHandler.registerDescriptor(new AppUpdateDescriptor());
	};
	
	@Override
	public String getSettingName() {
		return SETTING_NAME;
	}
	
	@Override
	public String getDescriptorFileName(){
		return DESCRIPTOR_FILENAME;
	}
	
	@Override
	public String getSetting(String groupName, String settingName, int groupIndex, String elementName) {
		String app_update_directory = null;
		
		// The group name is compared ignoring case, while setting names in the switch below must
		// match exactly.
		if (groupName.equalsIgnoreCase(GROUP_APP_UPDATE) == false) {
			return null;
		}
		// State Group
		switch (settingName){
			case SETTING_APP_UPDATE_DIRECTORY:
				try {
					app_update_directory = getCCService().getAppUpdateDirectory();
				} 
				catch (RemoteException e) {
					Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "getAppUpdateDirectory", settingName, e));
					return null;
				}
				
				break;
				
			case SETTING_AVAILABLE_PACKAGES:
				StringBuilder packages = new StringBuilder();
				// Each name is followed by a newline, so a directory with a.apk and b.apk yields
				// "a.apk\nb.apk\n", and an empty directory yields "".
				for (String s : getPackages()) {
					packages.append(s+"\n");
				}
				app_update_directory = packages.toString();
				break;	
				
			case SETTING_PACKAGE_TO_UPDATE:
				// package_to_update acts as a write-only trigger, so reading it always gives an
				// empty value.
				app_update_directory = "";
				break;	
				
			default:
				return null;
		}
		return app_update_directory;
	}

	@Override
	public String setSetting(String groupName, String settingName, String value, int groupIndex, String elementName) {
		String result = null;

		if (groupName.equalsIgnoreCase(GROUP_APP_UPDATE) == false) {
			return null;
		}

		switch (settingName) {
			case SETTING_APP_UPDATE_DIRECTORY:
				// This checks only that the path exists, not that it is a directory.
				boolean fileExists = FileUtils.fileExists(value);
				if (fileExists) {
					try {
						getCCService().setAppUpdateDirectory(value);
						// An empty result tells the handler the write succeeded.
						result = "";
					} catch (RemoteException e) {
						Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "setAppUpdateDirectory", settingName, e));
						result = String.format(ERROR_SETTING_VALUE, "Applications location directory", value, e.getMessage());
					}
				} else {
					result = String.format(ERROR_DIRECTORY_NOT_FOUND, value);
					Log.e(TAG, result);
				}
				break;

			case SETTING_PACKAGE_TO_UPDATE:
				result = "";
				String dirName;

				try {
					dirName = getCCService().getAppUpdateDirectory();
				} catch (RemoteException e) {
					Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "getAppUpdateDirectory", settingName, e));
					result = String.format(ERROR_SETTING_VALUE, "Application to install", value, e.getMessage());
					break;
				}

				// The value is resolved against the directory, so "../x.apk" canonicalizes to a
				// path outside it and is rejected by the check below.
				File packageFile = new File(dirName, value);
				if (!isInsideDirectory(new File(dirName, ""), packageFile)) {
					result = String.format(ERROR_SETTING_VALUE, "Application to install", value,
							"Package is not located in the applications directory");
					Log.e(TAG, result);
					break;
				}
				String packageFullPath = packageFile.toString();

				IFirmwareUpdateService service = getFirmwareUpdateService();
				if (service != null) {
					try {
						// Failure is reported through the returned Bundle: an "exception" entry
						// becomes the result, and its absence leaves "" for success.
						Bundle b = service.installApplication(packageFullPath, true);
						if (b.containsKey("exception")) {
							result = b.getString("exception");
							Log.e(TAG, result);
						}
					} catch (RemoteException e) {
						Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "installApplication", settingName, e));
						result = String.format(ERROR_SETTING_VALUE, "Application to install", value, e.getMessage());
					}
				} else {
					// Reached when the ServiceManager lookup found no firmware service.
					result = String.format(ERROR_SETTING_VALUE, "Application to install", value, "Service in NULL");
				}
				break;

			default:
				return null;
		}

		return result;
	}
	
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String basePath = dir.getCanonicalPath();
			// The trailing separator stops a sibling from matching: with base "/data/apps/", the
			// path "/data/apps2/x.apk" fails startsWith, though "/data/apps" alone would let it
			// pass.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the directory.
			Log.e(TAG, ERROR_CANNOT_ACCESS_FS, e);
			return false;
		}
	}
	
	private String[] getPackages() {
		String appUpdatePath;
		
		try {
			appUpdatePath = getCCService().getAppUpdateDirectory();
		} catch(RemoteException e) {
			Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "getAppUpdateDirectory", SETTING_AVAILABLE_PACKAGES, e));
			// An empty array on failure makes the available_packages read return "".
			return new String[0];
		}
		
		boolean dirExists = FileUtils.fileExists(appUpdatePath) && FileUtils.isDirectory(appUpdatePath);
		if (dirExists) {
			String[] fileList = FileUtils.listFiles(appUpdatePath);
			if (fileList == null) {
				return new String[0];
			}
			ArrayList<String> packagesList = new ArrayList<String>();
			for (String file : fileList) {
				// The suffix match is case-sensitive, and getName keeps only the last path
				// component of each listed entry.
				if (file.endsWith(".apk")) {
					File f = new File(file);
					packagesList.add(f.getName());
				}
			}
			return packagesList.toArray(new String[packagesList.size()]);
		} else {
			return new String[0];
		}
	}
	
	public IFirmwareUpdateService getFirmwareUpdateService() {
		if (fwService != null) {
			return fwService;
		}
		
		// A missing service gives a null binder, which asInterface turns into null.
		fwService = IFirmwareUpdateService.Stub.asInterface(ServiceManager.getService(FW_SERVICE_NAME));
		if (fwService == null) {
			Log.e(TAG, "Failed to find IFirmwareUpdateService by name [" + FW_SERVICE_NAME + "]");
		}
		return fwService;
	}
}
