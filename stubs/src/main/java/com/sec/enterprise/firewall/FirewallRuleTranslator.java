/* Stand-in for the legacy MDM SDK's translator of a firewall rule string (same forms as the knox SDK's). */
package com.sec.enterprise.firewall;

public final class FirewallRuleTranslator {
    private FirewallRuleTranslator() {
    }

    public static FirewallRule translateRule(String rule, FirewallRule.RuleType ruleType) {
        return FirewallRule.convertToOld(com.samsung.android.knox.net.firewall.FirewallRuleTranslator.translateRule(rule, ruleType));
    }
}
