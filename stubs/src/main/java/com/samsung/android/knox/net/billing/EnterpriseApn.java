/* Stand-in for the knox SDK's enterprise APN of a billing profile: the access point name and the operator (MCC, MNC). */
package com.samsung.android.knox.net.billing;

import java.util.Objects;

public class EnterpriseApn {
    public final String apn;
    public final String mcc;
    public final String mnc;

    public EnterpriseApn(String apn, String mcc, String mnc) {
        this.apn = apn;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EnterpriseApn && Objects.equals(apn, ((EnterpriseApn) o).apn)
                && Objects.equals(mcc, ((EnterpriseApn) o).mcc) && Objects.equals(mnc, ((EnterpriseApn) o).mnc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(apn, mcc, mnc);
    }

    @Override
    public String toString() {
        return apn + "(" + mcc + mnc + ")";
    }
}
