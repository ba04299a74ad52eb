/*
 * Stand-in for the OEM framework's com.samsung.android.security.SemSdCardEncryptionPolicy: the SD
 * card encryption state of one card under the MDM policy, flattened as the line "<uuid> <state>".
 */
package com.samsung.android.security;

public class SemSdCardEncryptionPolicy {
    public int mIsPolicy;
    public String mCurrentUUID;
    public int mEncryptState;

    /** The card of a "<uuid> <state>" line under the given policy; a malformed line gives no uuid and state 0. */
    public static SemSdCardEncryptionPolicy unflattenFromString(int policy, String line) {
        SemSdCardEncryptionPolicy p = new SemSdCardEncryptionPolicy();
        p.mIsPolicy = policy;
        String[] parts = line == null ? new String[0] : line.trim().split(" ");
        if (parts.length == 2) {
            try {
                p.mEncryptState = Integer.parseInt(parts[1]);
                p.mCurrentUUID = parts[0];
            } catch (NumberFormatException e) {
                p.mEncryptState = 0;
            }
        }
        return p;
    }
}
