/* Stand-in for the knox SDK's enterprise billing profile: a named set of enterprise APNs that apps or containers are billed to. */
package com.samsung.android.knox.net.billing;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseBillingProfile {
    private final String mProfileName;
    private final List<EnterpriseApn> mApns = new ArrayList<>();

    public EnterpriseBillingProfile(String profileName) {
        mProfileName = profileName;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void addApnToProfile(EnterpriseApn apn) {
        mApns.add(apn);
    }

    public List<EnterpriseApn> getApnsFromProfile() {
        return mApns;
    }

    /** A profile needs a name of at most 64 characters. */
    public boolean isProfileNameValid() {
        return !TextUtils.isEmpty(mProfileName) && mProfileName.trim().length() > 0 && mProfileName.length() <= 64;
    }

    /** A profile needs a valid name and at least one APN, each with a name and an operator of digits (MCC 3, MNC 2 or 3). */
    public boolean isProfileValid() {
        if (!isProfileNameValid() || mApns.isEmpty()) {
            return false;
        }
        for (EnterpriseApn apn : mApns) {
            if (apn == null || TextUtils.isEmpty(apn.apn) || apn.mcc == null || !apn.mcc.matches("\\d{3}")
                    || apn.mnc == null || !apn.mnc.matches("\\d{2,3}")) {
                return false;
            }
        }
        return true;
    }
}
