/*
 * Stand-in for the OEM SDK's EngineeringModeESS: parses the parameter of an ESS (engineering
 * server over a secure session) call. Types: 1 token request and 4 ITL request (the debugger's
 * public key, Base64), 2 token deletion (a version), 3 token install ("<rxIV>:<etoken>") and 5 ITL
 * recovery ("<rxIV>:<ersd>"), each part Base64. init returns 1 when the parameter fits its type.
 */
package com.samsung.android.service.EngineeringMode.ess;

import android.util.Base64;

public class EngineeringModeESS {
    private String mPrefixBody;
    private byte[] mCert;
    private String mRxIVB64;
    private String mEtokenB64;
    private String mErsdB64;

    public int init(int type, String param) {
        mPrefixBody = null;
        mCert = null;
        mRxIVB64 = null;
        mEtokenB64 = null;
        mErsdB64 = null;
        try {
            switch (type) {
                case 1:
                case 4:
                    mCert = Base64.decode(param, Base64.DEFAULT);
                    mPrefixBody = "type=" + type;
                    return mCert.length > 0 ? 1 : 0;
                case 2:
                    mPrefixBody = "type=2;version=" + param;
                    return param.isEmpty() ? 0 : 1;
                case 3:
                case 5:
                    String[] parts = param.split(":");
                    if (parts.length != 2 || Base64.decode(parts[0], Base64.DEFAULT).length != 16
                            || Base64.decode(parts[1], Base64.DEFAULT).length == 0) {
                        return 0;
                    }
                    mRxIVB64 = parts[0];
                    if (type == 3) {
                        mEtokenB64 = parts[1];
                    } else {
                        mErsdB64 = parts[1];
                    }
                    return 1;
                default:
                    return 0;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public String getmPrefixBody() {
        return mPrefixBody;
    }

    public byte[] getmCert() {
        return mCert;
    }

    public String getmRxIVB64() {
        return mRxIVB64;
    }

    public String getmEtokenB64() {
        return mEtokenB64;
    }

    public String getmErsdB64() {
        return mErsdB64;
    }
}
