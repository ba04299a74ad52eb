package com.samsung.android.knox.keystore;

import java.util.Objects;

/**
 * An app allowed to use (or administer) a knox-protected key: its package, the signature it must
 * carry (null for any) and the user it runs as. The key specs keep it as "&lt;user&gt;_&lt;package&gt;".
 */
public class AccessorIdentity {
    private final String mPackageName;
    private final String mSignature;
    private final String mUser;

    public AccessorIdentity(String packageName, String signature, String user) {
        this.mPackageName = packageName;
        this.mSignature = signature;
        this.mUser = user;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getUser() {
        return mUser;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessorIdentity)) {
            return false;
        }
        AccessorIdentity other = (AccessorIdentity) o;
        return Objects.equals(mPackageName, other.mPackageName) && Objects.equals(mSignature, other.mSignature)
                && Objects.equals(mUser, other.mUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mSignature, mUser);
    }
}
