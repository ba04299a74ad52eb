/*
 * Stand-in for the knox SDK's translator of a firewall rule written as a string into a rule.
 * Forms: allow/deny "host:port;portLocation[;package];networkInterface" (with three parts the third
 * is the network interface), redirect "host:port;targetHost:targetPort[;package;networkInterface]",
 * redirect exception "host:port[;package;networkInterface]". "*" matches anything; a port may be a
 * range "a-b"; portLocation is local, remote or *; networkInterface wifi, data or *.
 */
package com.samsung.android.knox.net.firewall;

import java.security.InvalidParameterException;

public final class FirewallRuleTranslator {
    private FirewallRuleTranslator() {
    }

    /** Splits "host:port" at its last ':' (an IPv6 host may be in brackets). */
    private static String[] hostAndPort(String value) {
        int colon = value.lastIndexOf(':');
        if (colon <= 0 || colon == value.length() - 1) {
            throw new InvalidParameterException("expected host:port in " + value);
        }
        String host = value.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        return new String[] {host, value.substring(colon + 1)};
    }

    private static Firewall.PortLocation portLocation(String value) {
        switch (value.trim().toLowerCase()) {
            case "local": return Firewall.PortLocation.LOCAL;
            case "remote": return Firewall.PortLocation.REMOTE;
            case "*": return Firewall.PortLocation.ALL;
            default: throw new InvalidParameterException("port location " + value);
        }
    }

    private static Firewall.NetworkInterface networkInterface(String value) {
        switch (value.trim().toLowerCase()) {
            case "wifi": return Firewall.NetworkInterface.WIFI_DATA_ONLY;
            case "data": return Firewall.NetworkInterface.MOBILE_DATA_ONLY;
            case "*": return Firewall.NetworkInterface.ALL_NETWORKS;
            default: throw new InvalidParameterException("network interface " + value);
        }
    }

    public static FirewallRule translateRule(String rule, FirewallRule.RuleType ruleType) {
        if (rule == null || ruleType == null) {
            throw new InvalidParameterException("rule or type missing");
        }
        String[] parts = rule.split(";");
        String[] origin = hostAndPort(parts[0].trim());
        FirewallRule result = new FirewallRule(ruleType,
                origin[0].contains(":") ? Firewall.AddressType.IPV6 : Firewall.AddressType.IPV4);
        result.setIpAddress(origin[0]);
        result.setPortNumber(origin[1]);
        int next = 1;
        if (ruleType == FirewallRule.RuleType.ALLOW || ruleType == FirewallRule.RuleType.DENY) {
            if (parts.length < 2 || parts.length > 4) {
                throw new InvalidParameterException("allow/deny rule " + rule);
            }
            result.setPortLocation(portLocation(parts[1]));
            next = 2;
        } else if (ruleType == FirewallRule.RuleType.REDIRECT) {
            if (parts.length != 2 && parts.length != 4) {
                throw new InvalidParameterException("redirect rule " + rule);
            }
            String[] target = hostAndPort(parts[1].trim());
            result.setTargetIpAddress(target[0]);
            result.setTargetPortNumber(target[1]);
            next = 2;
        } else if (parts.length != 1 && parts.length != 3) {
            throw new InvalidParameterException("redirect exception rule " + rule);
        }
        if (parts.length - next == 2) {
            result.setPackageName(parts[next].trim());
            result.setNetworkInterface(networkInterface(parts[next + 1]));
        } else if (parts.length - next == 1) {
            result.setNetworkInterface(networkInterface(parts[next]));
        }
        return result;
    }
}
