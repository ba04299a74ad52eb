/*
 * Provides a read-only "list_apps" group whose single setting, installed_apps, lists the apps
 * reported by AppUtils, one line per app. Every write is refused by returning null.
 */
package com.android.server.cloudconnector.rci;

import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.DescriptorImplementation;
import com.android.server.cloudconnector.utils.AppInfo;
import com.android.server.cloudconnector.utils.AppUtils;

import java.util.ArrayList;

/**
 * An implementation of the descriptor class, specific to 'list apps' functionality.
 *
 */
public class ListAppsDescriptor extends DescriptorImplementation {

    private static final String TAG = "ListAppsDescriptor";
    private static final String SETTING_NAME = "list_apps_descriptor";

    private static final String DESCRIPTOR_FILENAME = SETTING_NAME;
    private static final String GROUP_LIST_APPS = "list_apps";
    private static final String SETTING_INSTALLED_APPS = "installed_apps";

    static {
        // Loading this class registers one instance with the RCI handler.
        CloudConnectorRCIHandler.registerDescriptor(new ListAppsDescriptor());
    }

    public ListAppsDescriptor() {

    }

    @Override
    public String getSettingName() {
        return SETTING_NAME;
    }

    @Override
    public String getDescriptorFileName() {
        return DESCRIPTOR_FILENAME;
    }

    @Override
    public String getSetting(String groupName, String settingName, int groupIndex, String childElementName) {
        // The group match ignores case, while the setting name must match exactly; null means the
        // request is not handled.
        if (!groupName.equalsIgnoreCase(GROUP_LIST_APPS)) return null;

        switch (settingName) {
            case SETTING_INSTALLED_APPS:
                return getInstalledApplications();

            default:
                return null;
        }
    }

    @Override
    public String setSetting(String groupName, String settingName, String settingValue, int groupIndex, String childElementName) {
        // No setting here is writable, so every write returns null whatever its group or value.
        return null;
    }

    /**
     * Each app becomes "name - package - version" followed by a newline, e.g. "Clock -
     * com.example.clock - 3.1\n". With no installed apps the result is an empty string.
     */
    private String getInstalledApplications() {
        StringBuilder sb = new StringBuilder();
        ArrayList<AppInfo> installedApps = AppUtils.getInstalledApps(getContext());
        for (AppInfo appInfo : installedApps) {
            sb.append(appInfo.getAppName()).append(" - ").append(appInfo.getPackageName()).append(" - ")
                    .append(appInfo.getVersion()).append("\n");
        }
        return sb.toString();
    }
}
