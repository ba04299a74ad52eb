package com.samsung.android.knox.container;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The enterprise identity authentication settings of a user or container: which authenticator
 * package (and signature) signs the user in, its configuration bundle, and the lock options.
 * Passed through IGenericSSO and stored by the SSO service.
 */
public class AuthenticationConfig implements Parcelable {
    /** Response bundle key of the authentication result code. */
    public static final String AUTHENTICATION_STATUS = "authentication_status";
    /** Authenticator config key of the enterprise identity password. */
    public static final String ENTERPRISEID_PASSWORD = "enterpriseid_password";
    /** Authenticator config key (and config node name) of the enterprise identity user name. */
    public static final String ENTERPRISEID_USERNAME = "enterpriseid_username";
    /** Authenticator config key of the operation the authenticator is asked to run. */
    public static final String OPERATION_MODE = "operation_mode";

    public static final Parcelable.Creator<AuthenticationConfig> CREATOR = new Parcelable.Creator<AuthenticationConfig>() {
        @Override
        public AuthenticationConfig createFromParcel(Parcel in) {
            AuthenticationConfig config = new AuthenticationConfig(in.readInt() != 0, in.readInt() != 0,
                    in.readInt() != 0, in.readString(), in.readString(), in.readBundle());
            config.mConfiguredByMDM = in.readInt() != 0;
            return config;
        }

        @Override
        public AuthenticationConfig[] newArray(int size) {
            return new AuthenticationConfig[size];
        }
    };

    private boolean mEnforceRemoteAuthAlways;
    private boolean mEnforceEnterpriseIdentityLock;
    private boolean mHideEnterpriseIdentityLock;
    private String mAuthenticatorPkgName;
    private String mAuthenticatorPkgSignature;
    private Bundle mAuthenticatorConfig;
    private boolean mConfiguredByMDM;

    public AuthenticationConfig() {
    }

    public AuthenticationConfig(boolean enforceRemoteAuthAlways, boolean enforceEnterpriseIdentityLock,
            boolean hideEnterpriseIdentityLock, String authenticatorPkgName, String authenticatorPkgSignature,
            Bundle authenticatorConfig) {
        this.mEnforceRemoteAuthAlways = enforceRemoteAuthAlways;
        this.mEnforceEnterpriseIdentityLock = enforceEnterpriseIdentityLock;
        this.mHideEnterpriseIdentityLock = hideEnterpriseIdentityLock;
        this.mAuthenticatorPkgName = authenticatorPkgName;
        this.mAuthenticatorPkgSignature = authenticatorPkgSignature;
        this.mAuthenticatorConfig = authenticatorConfig;
    }

    public boolean getEnforceRemoteAuthAlways() {
        return mEnforceRemoteAuthAlways;
    }

    public boolean getEnforceEnterpriseIdentityLock() {
        return mEnforceEnterpriseIdentityLock;
    }

    public boolean getHideEnterpriseIdentityLock() {
        return mHideEnterpriseIdentityLock;
    }

    public String getAuthenticatorPkgName() {
        return mAuthenticatorPkgName;
    }

    public String getAuthenticatorPkgSignature() {
        return mAuthenticatorPkgSignature;
    }

    public Bundle getAuthenticatorConfig() {
        return mAuthenticatorConfig;
    }

    public boolean isConfiguredByMDM() {
        return mConfiguredByMDM;
    }

    public void setConfiguredByMDM(boolean configuredByMDM) {
        this.mConfiguredByMDM = configuredByMDM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEnforceRemoteAuthAlways ? 1 : 0);
        dest.writeInt(mEnforceEnterpriseIdentityLock ? 1 : 0);
        dest.writeInt(mHideEnterpriseIdentityLock ? 1 : 0);
        dest.writeString(mAuthenticatorPkgName);
        dest.writeString(mAuthenticatorPkgSignature);
        dest.writeBundle(mAuthenticatorConfig);
        dest.writeInt(mConfiguredByMDM ? 1 : 0);
    }
}
