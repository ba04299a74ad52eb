package com.android.server.enterprise.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The iptables commands the firewall policy builds from its rules. */
public class FirewallIptCommandBuilderTest {
    private static FirewallRuleAction action(int type) {
        FirewallRuleAction action = new FirewallRuleAction();
        action.setAction(type);
        return action;
    }

    private static List<String> build(String direction, String host, String port, String iface, int uid, int type) {
        return new FirewallIptCommandBuilder().createIptCommands(new FirewallRule("filter", "C", direction, host, port,
                "tcp", "remote", iface, FirewallRule.APPEND, uid, action(type)));
    }

    @Test
    public void portRuleCoversTcpAndUdpOnTheInterface() {
        assertEquals(List.of(
                "/system/bin/iptables -t filter -A C-output -d 1.2.3.4 -p tcp --dport 80 -o wlan+ -m owner --uid-owner 10123 -j ACCEPT",
                "/system/bin/iptables -t filter -A C-output -d 1.2.3.4 -p udp --dport 80 -o wlan+ -m owner --uid-owner 10123 -j ACCEPT"),
                build("out", "1.2.3.4", "80", "wifi", 10123, FirewallRuleAction.ACCEPT));
        // a range is written with '-' and given to iptables with ':'
        assertTrue(build("out", "1.2.3.4", "1000-2000", "wifi", 10123, FirewallRuleAction.ACCEPT).get(0)
                .contains(" --dport 1000:2000 "));
    }

    @Test
    public void uidRangesAndBadValues() {
        assertTrue(build("out", "1.2.3.4", "", "data", 10, FirewallRuleAction.DROP).get(0)
                .contains("--uid-owner 1000000-1099999"));
        assertTrue(build("out", "1.2.3.4", "", "data", 0, FirewallRuleAction.DROP).get(0)
                .contains("--uid-owner 1001-99999"));
        assertTrue(build("out", "-1.2.3.4", "", "data", 10123, FirewallRuleAction.DROP).isEmpty());
        List<String> both = build("both", "1.2.3.4", "", "data", 10123, FirewallRuleAction.DROP);
        assertTrue(both.toString(), both.stream().anyMatch(c -> c.contains("C-input"))
                && both.stream().anyMatch(c -> c.contains("C-output")));
    }
}
