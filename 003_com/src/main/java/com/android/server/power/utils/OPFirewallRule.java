package com.android.server.power.utils;

/** A user's own network rule for one package: whether it may use Wi-Fi and mobile data. */
public class OPFirewallRule {
    public final String pkg;
    public final boolean wlan;
    public final boolean mobile;

    public OPFirewallRule(String pkg, boolean wlan, boolean mobile) {
        this.pkg = pkg;
        this.wlan = wlan;
        this.mobile = mobile;
    }

    public String dumpInfo(String prefix) {
        return prefix + " {" + pkg + ", wlan=" + wlan + ", mobile=" + mobile + "}\n";
    }
}
