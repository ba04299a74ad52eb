package com.android.server.enterprise.vpn.knoxvpn;

import android.net.NetdExt;
import android.os.RemoteException;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

/**
 * The knox VPN engine's packet filter and routing, as netd command lines (iptables, ip6tables, ip).
 *
 * Each profile has a chain in the mangle table's OUTPUT ("<chain>"), whose rules pick the packets
 * of the profile's uids (or of a whole user's uid range, less the vendor's uid) and hand them to
 * "<chain>_act"; that chain marks them for the profile's tunnel (mark 101 + the tunnel's number),
 * or with the blocking mark 500 while no tunnel is up. Packets marked 500 are dropped; a mark is
 * routed through the tunnel by an ip rule and its own route table. Misc rules keep a uid off every
 * interface but the tunnel; exempted uids (the vendor, system daemons, the download manager) keep
 * their marks and go out directly. Interface types: 1 IPv4, 2 IPv6, 3 both.
 */
public class KnoxVpnFirewallHelper {
    private static final String TAG = "KnoxVpnFirewallHelper";
    private static final String IPTABLES = "/system/bin/iptables";
    private static final String IP6TABLES = "/system/bin/ip6tables";
    private static final String IP = "/system/bin/ip";
    /** The chain of the incoming-packet rules (local sources, ICMP), jumped to from INPUT. */
    private static final String INPUT_CHAIN = "knoxvpn_input";
    /** The chain of the exemptions, jumped to first from the mangle OUTPUT. */
    private static final String EXEMPT_CHAIN = "knoxvpn_exempt";
    private static final String BLOCK_MARK = KnoxVpnConstants.KNOX_BLOCKING_ID;
    private static KnoxVpnFirewallHelper sInstance;

    public static synchronized KnoxVpnFirewallHelper getInstance() {
        if (sInstance == null) {
            sInstance = new KnoxVpnFirewallHelper();
            sInstance.both("filter", "-N " + INPUT_CHAIN);
            sInstance.both("filter", "-A INPUT -j " + INPUT_CHAIN);
            sInstance.both("mangle", "-N " + EXEMPT_CHAIN);
            sInstance.both("mangle", "-I OUTPUT -j " + EXEMPT_CHAIN);
        }
        return sInstance;
    }

    private static void run(String command) {
        try {
            NetdExt.runShellCommand(command);
        } catch (RemoteException e) {
            Log.w(TAG, command, e);
        }
    }

    /** Runs the rule for the IP versions of the interface type (1 IPv4, 2 IPv6, 3 both). */
    private void rule(int type, String table, String rule) {
        if ((type & KnoxVpnConstants.KNOX_VPN_INTERFACE_V4) != 0) {
            run(IPTABLES + " -t " + table + " " + rule);
        }
        if ((type & KnoxVpnConstants.KNOX_VPN_INTERFACE_V6) != 0) {
            run(IP6TABLES + " -t " + table + " " + rule);
        }
    }

    private void both(String table, String rule) {
        rule(KnoxVpnConstants.KNOX_VPN_INTERFACE_V46, table, rule);
    }

    /** The mark (and route table) of a tunnel interface: 101 + its number ("tun3" -> 104). */
    static int markOf(String interfaceName) {
        String digits = interfaceName == null ? "" : interfaceName.replaceAll("\\D", "");
        return KnoxVpnConstants.KNOX_VPN_BASE_MARK + (digits.isEmpty() ? 0 : Integer.parseInt(digits));
    }

    private static boolean blocking(String interfaceName) {
        return interfaceName == null || KnoxVpnConstants.BLOCK_APP_TRAFFIC.equals(interfaceName);
    }

    private static String range(int userId) {
        return userId * KnoxVpnConstants.USERID_RANGE + "-" + ((userId + 1) * KnoxVpnConstants.USERID_RANGE - 1);
    }

    // ---- the profile chains ----------------------------------------------------------------------

    public void createIpChainForProfile(String chain) {
        both("mangle", "-N " + chain);
        both("mangle", "-N " + chain + KnoxVpnConstants.ACTION_CHAIN);
        both("filter", "-N " + chain + "_input");
        both("filter", "-A " + INPUT_CHAIN + " -j " + chain + "_input");
    }

    public void addRulesInOutputChain(String chain) {
        both("mangle", "-A OUTPUT -j " + chain);
    }

    public void removeIpChainForProfile(String chain) {
        both("mangle", "-D OUTPUT -j " + chain);
        for (String c : new String[] {chain, chain + KnoxVpnConstants.ACTION_CHAIN}) {
            both("mangle", "-F " + c);
            both("mangle", "-X " + c);
        }
        both("filter", "-D " + INPUT_CHAIN + " -j " + chain + "_input");
        both("filter", "-F " + chain + "_input");
        both("filter", "-X " + chain + "_input");
    }

    public void addRulesForFilteredPackages(String vendor, String chain, List<Integer> uids) {
        for (int uid : uids) {
            both("mangle", "-A " + chain + " -m owner --uid-owner " + uid + " -j " + chain + KnoxVpnConstants.ACTION_CHAIN);
        }
    }

    public void removeRulesForFilteredPackages(String vendor, String chain, List<Integer> uids) {
        for (int uid : uids) {
            both("mangle", "-D " + chain + " -m owner --uid-owner " + uid + " -j " + chain + KnoxVpnConstants.ACTION_CHAIN);
        }
    }

    /** The whole user goes to the profile (the vendor's own packets are exempted elsewhere). */
    public void addRangeRulesForFilteredPackages(String vendor, String chain, int userId) {
        both("mangle", "-A " + chain + " -m owner --uid-owner " + range(userId) + " -j " + chain + KnoxVpnConstants.ACTION_CHAIN);
    }

    public void removeRangeRulesForFilteredPackages(String vendor, String chain, int userId) {
        both("mangle", "-D " + chain + " -m owner --uid-owner " + range(userId) + " -j " + chain + KnoxVpnConstants.ACTION_CHAIN);
    }

    /** The profile's packets get the tunnel's mark, or the blocking mark while traffic is to be blocked. */
    public void addMarkingRulesForFilteredPackages(String interfaceName, String chain, int type) {
        String mark = blocking(interfaceName) ? BLOCK_MARK : Integer.toString(markOf(interfaceName));
        both("mangle", "-F " + chain + KnoxVpnConstants.ACTION_CHAIN);
        rule(blocking(interfaceName) ? KnoxVpnConstants.KNOX_VPN_INTERFACE_V46 : type, "mangle",
                "-A " + chain + KnoxVpnConstants.ACTION_CHAIN + " -j MARK --set-mark " + mark);
    }

    public void flushMarkingRulesForFilteredPackages(String chain) {
        both("mangle", "-F " + chain + KnoxVpnConstants.ACTION_CHAIN);
    }

    /** Packets that no socket owns (the kernel's) in the profile's marking go to the tunnel, or are blocked. */
    public void addRulesForNoUidPackets(String chain, String interfaceName, int type) {
        rule(type, "filter", "-A OUTPUT -m owner ! --socket-exists " + noUidTarget(chain, interfaceName));
    }

    public void removeRulesForNoUidPackets(String interfaceName, int type, String chain) {
        rule(type, "filter", "-D OUTPUT -m owner ! --socket-exists " + noUidTarget(chain, interfaceName));
    }

    private static String noUidTarget(String chain, String interfaceName) {
        return blocking(interfaceName) ? "-m mark --mark " + BLOCK_MARK + " -j DROP" : "-o " + interfaceName + " -j ACCEPT";
    }

    /** While the tunnel is up (0) or goes (1): the default interface drops packets without owner from the tunnel's addresses. */
    public void updateDropRulesForNoUidPackets(int operation, String interfaceName, String v4Address, String defaultInterface,
            String v6Address) {
        String action = operation == KnoxVpnConstants.ADD_DROP_RULES_NO_MARK ? "-A" : "-D";
        if (v4Address != null && defaultInterface != null) {
            run(IPTABLES + " -t filter " + action + " OUTPUT -o " + defaultInterface + " -s " + v4Address
                    + " -m owner ! --socket-exists -j DROP");
        }
        if (v6Address != null && defaultInterface != null) {
            run(IP6TABLES + " -t filter " + action + " OUTPUT -o " + defaultInterface + " -s " + v6Address
                    + " -m owner ! --socket-exists -j DROP");
        }
    }

    /** Packets with the blocking mark are dropped. */
    public void updateIpBlockingRule() {
        both("filter", "-A OUTPUT -m mark --mark " + BLOCK_MARK + " -j DROP");
    }

    public void removeIpBlockingRule() {
        both("filter", "-D OUTPUT -m mark --mark " + BLOCK_MARK + " -j DROP");
    }

    // ---- the tunnel -----------------------------------------------------------------------------

    public void addIpRouteAndPolicyRules(String interfaceName, int type) {
        ipRoute("add", interfaceName, type);
    }

    public void removeIpRouteAndPolicyRules(String interfaceName, int type) {
        ipRoute("del", interfaceName, type);
    }

    private void ipRoute(String action, String interfaceName, int type) {
        int mark = markOf(interfaceName);
        for (String family : new String[] {"-4", "-6"}) {
            if ((type & ("-4".equals(family) ? KnoxVpnConstants.KNOX_VPN_INTERFACE_V4 : KnoxVpnConstants.KNOX_VPN_INTERFACE_V6)) != 0) {
                run(IP + " " + family + " rule " + action + " fwmark " + mark + " lookup " + mark);
                run(IP + " " + family + " route " + action + " default dev " + interfaceName + " table " + mark);
            }
        }
    }

    public void addNatRules(String interfaceName, int type) {
        rule(type, "nat", "-A POSTROUTING -o " + interfaceName + " -j MASQUERADE");
    }

    public void removeNatRules(String interfaceName, int type) {
        rule(type, "nat", "-D POSTROUTING -o " + interfaceName + " -j MASQUERADE");
    }

    public void addRulesToAcceptIncomingPackets(int type, String interfaceName) {
        rule(type, "filter", "-A " + INPUT_CHAIN + " -i " + interfaceName + " -j ACCEPT");
    }

    public void removeRulesToAcceptIncomingPackets(int type, String interfaceName) {
        rule(type, "filter", "-D " + INPUT_CHAIN + " -i " + interfaceName + " -j ACCEPT");
    }

    /** The proxy's uid may send through the tunnel. */
    public void addRulesToAcceptProxyPackets(int type, String interfaceName, int uid) {
        rule(type, "filter", "-A OUTPUT -o " + interfaceName + " -m owner --uid-owner " + uid + " -j ACCEPT");
    }

    public void removeRulesToAcceptProxyPackets(int type, String interfaceName, int uid) {
        rule(type, "filter", "-D OUTPUT -o " + interfaceName + " -m owner --uid-owner " + uid + " -j ACCEPT");
    }

    /** Marked packets may reach the local proxy on the port. */
    public void addRulesToAllowAccessToLocalHostWithValidMark(String interfaceName, int port, int type) {
        rule(type, "filter", "-I OUTPUT -o lo -p tcp --dport " + port + " -m mark --mark " + markOf(interfaceName) + " -j ACCEPT");
    }

    /** Takes back the local proxy rules of the port, of whatever tunnel (interface null) or the given one. */
    public void removeRulesToAllowAccessToLocalHostWithValidMark(String interfaceName, int port, int type) {
        rule(type, "filter", "-D OUTPUT -o lo -p tcp --dport " + port
                + (interfaceName == null ? "" : " -m mark --mark " + markOf(interfaceName)) + " -j ACCEPT");
    }

    // ---- misc rules: a routed uid leaves only through the tunnel -----------------------------------

    public void addMiscRules(List<Integer> uids, String interfaceName, int type) {
        for (int uid : uids) {
            rule(type, "filter", "-A OUTPUT -m owner --uid-owner " + uid + misc(interfaceName));
        }
    }

    public void removeMiscRules(List<Integer> uids, String interfaceName, int type) {
        for (int uid : uids) {
            rule(type, "filter", "-D OUTPUT -m owner --uid-owner " + uid + misc(interfaceName));
        }
    }

    public void addMiscRulesRange(int userId, String interfaceName, int type) {
        rule(type, "filter", "-A OUTPUT -m owner --uid-owner " + range(userId) + misc(interfaceName));
    }

    public void removeMiscRulesRange(int userId, String interfaceName, int type) {
        rule(type, "filter", "-D OUTPUT -m owner --uid-owner " + range(userId) + misc(interfaceName));
    }

    private static String misc(String interfaceName) {
        return (interfaceName == null ? "" : " ! -o " + interfaceName) + " ! -o lo -j REJECT";
    }

    // ---- exemptions ------------------------------------------------------------------------------

    /** The uid's packets keep out of every profile chain. */
    public void addExemptRulesForUid(int uid) {
        both("mangle", "-A " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -j ACCEPT");
    }

    public void removeExemptRulesForUid(int uid) {
        both("mangle", "-D " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -j ACCEPT");
    }

    /** The platform VPN client runs as the system uid: only its packets with the strongswan mark are exempted. */
    public void addExemptRulesForStrongswan(int uid) {
        both("mangle", "-A " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -m mark --mark " + KnoxVpnConstants.STRONGSWAN_MARK
                + " -j ACCEPT");
    }

    public void removeExemptRulesForStrongswan(int uid) {
        both("mangle", "-D " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -m mark --mark " + KnoxVpnConstants.STRONGSWAN_MARK
                + " -j ACCEPT");
    }

    /** The download manager's packets get their own mark and leave through the default interface. */
    public void addExemptRulesForDownloadManagerUid(int uid, String interfaceName) {
        both("mangle", "-A " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -j MARK --set-mark "
                + KnoxVpnConstants.DOWNLOAD_MANAGER_MARK);
        if (interfaceName != null) {
            run(IP + " rule add fwmark " + KnoxVpnConstants.DOWNLOAD_MANAGER_MARK + " oif " + interfaceName + " lookup main");
        }
    }

    public void removeExemptRulesForDownloadManagerUid(int uid) {
        both("mangle", "-D " + EXEMPT_CHAIN + " -m owner --uid-owner " + uid + " -j MARK --set-mark "
                + KnoxVpnConstants.DOWNLOAD_MANAGER_MARK);
    }

    /** The exempted uid's packets leave through the interface (the default network's). */
    public void addIpRulesForExemptedUid(int uid, String interfaceName, int type) {
        if (interfaceName == null) {
            return;
        }
        for (String family : new String[] {"-4", "-6"}) {
            if ((type & ("-4".equals(family) ? KnoxVpnConstants.KNOX_VPN_INTERFACE_V4 : KnoxVpnConstants.KNOX_VPN_INTERFACE_V6)) != 0) {
                run(IP + " " + family + " rule add uidrange " + uid + "-" + uid + " oif " + interfaceName + " lookup main");
            }
        }
    }

    public void removeIpRulesForExemptedUid(int uid, int type) {
        for (String family : new String[] {"-4", "-6"}) {
            if ((type & ("-4".equals(family) ? KnoxVpnConstants.KNOX_VPN_INTERFACE_V4 : KnoxVpnConstants.KNOX_VPN_INTERFACE_V6)) != 0) {
                run(IP + " " + family + " rule del uidrange " + uid + "-" + uid + " lookup main");
            }
        }
    }

    // ---- captive portal and DNS ------------------------------------------------------------------

    /** The uid's DNS queries (port 53) may go out on the interface while a captive portal is signed in to. */
    public void addRulesToExemptCaptivePortalQueries(String interfaceName, int uid) {
        for (String protocol : new String[] {"udp", "tcp"}) {
            run(IPTABLES + " -t mangle -I " + EXEMPT_CHAIN + " -o " + interfaceName + " -p " + protocol
                    + " --dport 53 -m owner --uid-owner " + uid + " -j ACCEPT");
        }
    }

    public void removeRulesToExemptCaptivePortalQueries(int uid) {
        for (String protocol : new String[] {"udp", "tcp"}) {
            run(IPTABLES + " -t mangle -D " + EXEMPT_CHAIN + " -o wlan0 -p " + protocol + " --dport 53 -m owner --uid-owner " + uid
                    + " -j ACCEPT");
        }
    }

    /** The uid's IPv6 DNS queries are dropped (behind a captive portal only IPv4 answers). */
    public void insertRulesToDropIpv6SystemQueries(int uid) {
        for (String protocol : new String[] {"udp", "tcp"}) {
            run(IP6TABLES + " -t filter -I OUTPUT -p " + protocol + " --dport 53 -m owner --uid-owner " + uid + " -j DROP");
        }
    }

    public void removeRulesToDropIpv6SystemQueries(int uid) {
        for (String protocol : new String[] {"udp", "tcp"}) {
            run(IP6TABLES + " -t filter -D OUTPUT -p " + protocol + " --dport 53 -m owner --uid-owner " + uid + " -j DROP");
        }
    }

    /**
     * DNS queries (port 53) of the uid, or of every uid (0), with the blocking mark are dropped
     * (block 1) or let go (block 0), for the IP versions of the type.
     */
    public void applyBlockingRulesForDns(int block, int uid, int type) {
        String owner = uid == 0 ? "" : " -m owner --uid-owner " + uid;
        for (String protocol : new String[] {"udp", "tcp"}) {
            rule(type & KnoxVpnConstants.KNOX_VPN_INTERFACE_V46, "filter", (block == 1 ? "-I" : "-D") + " OUTPUT -p " + protocol
                    + " --dport 53 -m mark --mark " + BLOCK_MARK + owner + " -j DROP");
        }
    }

    // ---- incoming --------------------------------------------------------------------------------

    /** Packets coming in on the interface from its own (local) address are accepted; insert puts the rule first. */
    public void addRulesToAllowLocalSourcePackets(boolean insert, String interfaceName, InetAddress address) {
        rule(address instanceof Inet6Address ? KnoxVpnConstants.KNOX_VPN_INTERFACE_V6 : KnoxVpnConstants.KNOX_VPN_INTERFACE_V4, "filter",
                (insert ? "-I " : "-A ") + INPUT_CHAIN + " -i " + interfaceName + " -s " + address.getHostAddress() + " -j ACCEPT");
    }

    public void flushInputSourcePackets() {
        both("filter", "-F " + INPUT_CHAIN);
    }

    public void blockIncomingICMPPackets(boolean block, String interfaceName) {
        String action = block ? "-A " : "-D ";
        run(IPTABLES + " -t filter " + action + INPUT_CHAIN + " -i " + interfaceName + " -p icmp -j DROP");
        run(IP6TABLES + " -t filter " + action + INPUT_CHAIN + " -i " + interfaceName + " -p icmpv6 -j DROP");
    }

    /** Incoming packets on the underlying interface for the profile are dropped (its apps get theirs through the tunnel). */
    public void addInputFilterDropRulesForInterface(String chain, String interfaceName) {
        both("filter", "-A " + chain + "_input -i " + interfaceName + " -m mark --mark " + BLOCK_MARK + " -j DROP");
    }

    public void removeInputFilterDropRulesForInterface(String chain) {
        both("filter", "-F " + chain + "_input");
    }
}
