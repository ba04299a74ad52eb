package com.android.server.enterprise.application;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application policy ("application_policy" in the policy registry), as the other policies ask
 * it about a user's applications.
 */
public class ApplicationPolicy {
    private final Context mContext;

    public ApplicationPolicy(Context context) {
        mContext = context;
    }

    /** Whether the package is installed for the user. */
    public boolean isApplicationInstalled(String packageName, int userId) {
        try {
            mContext.getPackageManager().getPackageInfoAsUser(packageName, 0, userId);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
