/*
 * Stand-in for the legacy MDM SDK's firewall rule (com.sec.enterprise.firewall): the knox SDK's
 * rule with the app named "application", and the conversions between the two SDKs' rules.
 */
package com.sec.enterprise.firewall;

import com.samsung.android.knox.net.firewall.Firewall;

public class FirewallRule extends com.samsung.android.knox.net.firewall.FirewallRule {
    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        super(ruleType, addressType);
    }

    public String getApplication() {
        return getPackageName();
    }

    public void setApplication(String packageName) {
        setPackageName(packageName);
    }

    private static <T extends com.samsung.android.knox.net.firewall.FirewallRule> T copy(
            com.samsung.android.knox.net.firewall.FirewallRule from, T to) {
        to.setIpAddress(from.getIpAddress());
        to.setPortNumber(from.getPortNumber());
        to.setPortLocation(from.getPortLocation());
        to.setPackageName(from.getPackageName());
        to.setNetworkInterface(from.getNetworkInterface());
        to.setDirection(from.getDirection());
        to.setProtocol(from.getProtocol());
        to.setTargetIpAddress(from.getTargetIpAddress());
        to.setTargetPortNumber(from.getTargetPortNumber());
        to.setStatus(from.getStatus());
        return to;
    }

    /** This rule in the knox SDK's form. */
    public com.samsung.android.knox.net.firewall.FirewallRule convertToNew() {
        return copy(this, new com.samsung.android.knox.net.firewall.FirewallRule(getRuleType(), getAddressType()));
    }

    /** A knox SDK rule in this SDK's form. */
    public static FirewallRule convertToOld(com.samsung.android.knox.net.firewall.FirewallRule rule) {
        return copy(rule, new FirewallRule(rule.getRuleType(), rule.getAddressType()));
    }
}
