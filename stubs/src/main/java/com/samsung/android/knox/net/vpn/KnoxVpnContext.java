package com.samsung.android.knox.net.vpn;

/**
 * Stand-in for the knox SDK's knox VPN call context: the admin making the call, the user (persona)
 * it is for, and the VPN vendor's package.
 */
public class KnoxVpnContext {
    public int adminId;
    public int personaId;
    public String vendorName;

    public KnoxVpnContext(int adminId, int personaId, String vendorName) {
        this.adminId = adminId;
        this.personaId = personaId;
        this.vendorName = vendorName;
    }

    public int getPersonaId() {
        return personaId;
    }

    public String getVendorName() {
        return vendorName;
    }
}
