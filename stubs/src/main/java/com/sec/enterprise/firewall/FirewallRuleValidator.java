/* Stand-in for the legacy MDM SDK's firewall rule checks: whether a host is a DNS name (not an IP address). */
package com.sec.enterprise.firewall;

import java.util.regex.Pattern;

public final class FirewallRuleValidator {
    private static final Pattern LABEL = Pattern.compile("(?!-)[A-Za-z0-9-]{1,63}(?<!-)");

    private FirewallRuleValidator() {
    }

    /** True for a DNS host name such as "mail.example.com": dot-separated labels, not all-numeric. */
    public static boolean validateHostName(String host) {
        if (host == null || host.isEmpty() || host.length() > 253 || host.matches("[0-9.]+")) {
            return false;
        }
        for (String label : host.split("\\.", -1)) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
        }
        return true;
    }
}
