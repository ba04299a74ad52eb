package com.android.server.enterprise.firewall;

import com.android.server.enterprise.log.Log;

/**
 * Class defining a single firewall rule.
 */
public class FirewallRule {
	/* Static values defining direction of connection */
	/**
	 * Outgoing connection from device to remote host.
	 */
	public static final String OUT_DIRECTION = "out";

	/**
	 * Incoming connection from remote host to device.
	 */
	public static final String IN_DIRECTION = "in";

	/**
	 * Bidirectional connection.
	 */
	public static final String BOTH_DIRECTION = "both";

	/* Static values defining rule type */
	/**
	 * Appending rule to existing ruleset.
	 */
	public static final int APPEND = 1;

	/**
	 * Removing rule from ruleset.
	 */
	public static final int DELETE = 2;

	/**
	 * Inserting rule to existing ruleset.
	 */
	public static final int INSERT = 3;

	/* Static values defining interface */
	/**
	 * Wireless interface.
	 */
	public static final String WIFI_INTERFACE = "wifi";

	/**
	 * Data interface (GPRS or other data capable interface).
	 */
	public static final String DATA_INTERFACE = "data";

	/**
	 * Both interfaces are affected by that rule.
	 */
	public static final String BOTH_INTERFACES = "both";

	/* Static values defining protocol */
	/**
	 * TCP protocol. Transmission Control Protocol (TCP) is ussualy used for HTTP, Email, FTP, SSH connections.
	 */
	public static final String TCP_PROTOCOL = "tcp";

	/**
	 * UDP protocol. Used for DNS queries and other short messages.
	 */
	public static final String UDP_PROTOCOL = "udp";

	/**
	 * Rule affects both protocols
	 */
	public static final String BOTH_PROTOCOL = "both";

	/* Static values defining port location */
	/**
	 * Local port, corresponds to port located in device.
	 */
	public static final String LOCAL_PORT_LOCATION = "local";

	/**
	 * Remote port, corresponds to port located in remote (external host)
	 */
	public static final String REMOTE_PORT_LOCATION = "remote";

	/**
	 * Both ports are affected.
	 */
	public static final String BOTH_PORT_LOCATION = "both";

	/* Static values defining tables in which FirewallRule can be applied */

	/**
	 * Filter table.
	 */
	public static final String FILTER_TABLE = "filter";

	/**
	 * NAT table.
	 */
	public static final String NAT_TABLE = "nat";

	/**
	 * Raw table.
	 */
	public static final String RAW_TABLE = "raw";

	/**
	 * Mangle table.
	 */
	public static final String MANGLE_TABLE = "mangle";

	/* Default values defining unset type and uid */
	/**
	 * No Rule type defined.
	 */
	public static final int NO_TYPE_SET = -1;

	/**
	 * No Uid set.
	 */
	public static final int NO_UID_SET = -1;

	/**
	 * Class tag
	 */
	private static final String TAG = "FirewallPolicy";

	/**
	 * IP address or IP address range to be filtered.
	 */
	private String mIprange;

	/**
	 * Port to be filtered
	 */
	private String mPort;

	/**
	 * Network protocol of this rule
	 * 
	 * @see FirewallRule#BOTH_PROTOCOL
	 * @see FirewallRule#UDP_PROTOCOL
	 * @see FirewallRule#TCP_PROTOCOL
	 */
	private String mProtocol;

	/**
	 * Direction of packet stream
	 * 
	 * @see FirewallRule#IN_DIRECTION
	 * @see FirewallRule#OUT_DIRECTION
	 * @see FirewallRule#BOTH_DIRECTION
	 */
	private String mDirection;

	/**
	 * Affected port should be local oriented [in link with running process] or
	 * remote oriented [in link with remote host]
	 * 
	 * @see FirewallRule#REMOTE_PORT_LOCATION
	 * @see FirewallRule#LOCAL_PORT_LOCATION
	 * @see FirewallRule#BOTH_PORT_LOCATION
	 */
	private String mPortLocation;

	/**
	 * Defines on which network interface the rule will be added.
	 * 
	 * @see FirewallRule#BOTH_INTERFACES
	 * @see FirewallRule#WIFI_INTERFACE
	 * @see FirewallRule#DATA_INTERFACE
	 */
	private String mNetworkInterface;

	/**
	 * mRuleAction class defining the rule action to do on the rule.
	 * 
	 * @see FirewallRuleAction
	 */
	private FirewallRuleAction mRuleAction;

	/**
	 * Defines rule type [append, insert or delete]
	 * 
	 * @see FirewallRule#APPEND
	 * @see FirewallRule#INSERT
	 * @see FirewallRule#DELETE
	 */
	private int mRuleType = NO_TYPE_SET;

	/**
	 * Uid number application which will be filtered
	 */
	private int mUid = NO_UID_SET;

	/**
	 * Table in which the rule will be created.
	 * 
	 * @see FirewallRule#FILTER_TABLE
	 * @see FirewallRule#RAW_TABLE
	 * @see FirewallRule#NAT_TABLE
	 * @see FirewallRule#MANGLE_TABLE
	 */
	private String mTable;
	
	/**
	 * Chain in which the rule wille be created.
	 */
	private String mChain;

	/**
	 * Default constructor; setters rejecting the empty values leave those
	 * fields unset.
	 */
	public FirewallRule() {
		// The validating setters reject "" and NO_TYPE_SET. Direction, protocol, port location and
		// interface therefore stay null, and rule type stays -1, while host and port become "".
		// Table, chain and action stay null. With no direction the builder returns a single "".
		setDirection("");
		setHostnameOrIp("");
		setPort("");
		setProtocol("");
		setPortLocation("");
		setNetworkInterface("");
		setRuleType(NO_TYPE_SET);
		setUid(NO_UID_SET);
		setRuleAction(null);
	}

	public FirewallRule(String table, String chain, String direction, String hostnameOrIp, String port, String protocol, String portLocation, String networkInterface, int ruleType, int uid, FirewallRuleAction ruleAction) {
		// Return values are ignored: a value a setter rejects leaves that field at its default
		// rather than failing construction.
		setTable(table);
		setChain(chain);
		setDirection(direction);
		setHostnameOrIp(hostnameOrIp);
		setPort(port);
		setProtocol(protocol);
		setPortLocation(portLocation);
		setNetworkInterface(networkInterface);
		setRuleType(ruleType);
		setUid(uid);
		setRuleAction(ruleAction);
	}

	/**
	 * Method which gets Chain for connection
	 * 
	 * @see FirewallRule#mChain
	 */
	public String getChain() {
		return mChain;
	}
	
	/**
	 * Method which gets direction for connection
	 * 
	 * @see FirewallRule#mDirection
	 */
	public String getDirection() {
		return mDirection;
	}

	/**
	 * Method which gets host name or IP address
	 * 
	 * @see FirewallRule#mIprange
	 */
	public String getHostnameOrIp() {
		return mIprange;
	}

	/**
	 * Method which gets on which interface the rule is applied
	 * 
	 * @see FirewallRule#mNetworkInterface
	 */
	public String getNetworkInterface() {
		return mNetworkInterface;
	}

	/**
	 * Method which gets port for connection
	 * 
	 * @see FirewallRule#mPort
	 */
	public String getPort() {
		return mPort;
	}

	/**
	 * Method which gets port location type
	 * 
	 * @see FirewallRule#mPortLocation
	 */
	public String getPortLocation() {
		return mPortLocation;
	}

	/**
	 * Method which gets protocol for connection
	 * 
	 * @see FirewallRule#mProtocol
	 */
	public String getProtocol() {
		return mProtocol;
	}

	/**
	 * Method which gets RuleAction for firewall policy
	 * 
	 * @see FirewallRule#mRuleAction
	 */
	public FirewallRuleAction getRuleAction() {
		return mRuleAction;
	}

	/**
	 * Method which gets rule type
	 * 
	 * @see FirewallRule#mRuleType
	 */
	public int getRuleType() {
		return mRuleType;
	}

	public String getTable() {
		return mTable;
	}
	
	public int getUid() {
		return mUid;
	}

	public boolean setChain(String chain) {
		// Not checked here. The builder appends "-input" or "-output" for filter actions; REDIRECT
		// and PROXY use the name as is.
		mChain = chain;

		return true;
	}
	
	/**
	 * Method which sets direction for connection
	 * 
	 * @param direction
	 *            Direction to be set
	 * @return True if succesfully set (direction string is supported by
	 *         firewall)
	 * @see FirewallRule#mDirection
	 * @see FirewallRule#IN_DIRECTION
	 * @see FirewallRule#OUT_DIRECTION
	 * @see FirewallRule#BOTH_DIRECTION
	 */
	public boolean setDirection(String direction) {
		// A null or unknown value returns false and keeps the previous direction. The builder also
		// writes this field when it expands "both".
		if (!FirewallRule.BOTH_DIRECTION.equals(direction) && !FirewallRule.IN_DIRECTION.equals(direction) && !FirewallRule.OUT_DIRECTION.equals(direction)) {
			return false;
		}
		mDirection = direction;

		return true;
	}

	/**
	 * Method which sets IP address for connection
	 * 
	 * @param hostnameOrIp
	 *            Host name or IP address for connection
	 * @return True if succesfully set
	 */
	public boolean setHostnameOrIp(String hostnameOrIp) {
		// Not checked here. The builder rejects a leading '-' or any character other than letters,
		// digits and ".:/-_,". It treats "a-b" made of two IP addresses as a range.
		mIprange = hostnameOrIp;
		return true;
	}

	/**
	 * Method which sets on which network interface the rule is applied
	 * 
	 * @param networkInterface
	 *            Network interface to be set
	 * @return True if succesfully set (interface string is supported by
	 *         firewall)
	 * @see FirewallRule#mNetworkInterface
	 * @see FirewallRule#BOTH_INTERFACES
	 * @see FirewallRule#WIFI_INTERFACE
	 * @see FirewallRule#DATA_INTERFACE
	 */
	public boolean setNetworkInterface(String networkInterface) {
		// A null or unknown interface returns false and keeps the previous value.
		if (!FirewallRule.BOTH_INTERFACES.equals(networkInterface) && !FirewallRule.WIFI_INTERFACE.equals(networkInterface) && !FirewallRule.DATA_INTERFACE.equals(networkInterface)) {
			return false;
		}
		mNetworkInterface = networkInterface;

		return true;
	}

	/**
	 * Method which sets port for connection
	 * 
	 * @param port
	 *            Port to be set
	 * @return only true
	 */
	public boolean setPort(String port) {
		// Not checked here. The builder applies the same argument check, and a port on the rule
		// makes it emit both tcp and udp.
		mPort = port;

		return true;
	}

	/**
	 * Method which sets port location for connection
	 * 
	 * @param portLocation
	 *            Location of port to be set
	 * @return True if succesfully set (port location string is supported by
	 *         firewall)
	 * @see FirewallRule#mPortLocation
	 * @see FirewallRule#REMOTE_PORT_LOCATION
	 * @see FirewallRule#LOCAL_PORT_LOCATION
	 * @see FirewallRule#BOTH_PORT_LOCATION
	 */
	public boolean setPortLocation(String portLocation) {
		// A null or unknown location returns false and keeps the previous value.
		if (!FirewallRule.BOTH_PORT_LOCATION.equals(portLocation) && !FirewallRule.REMOTE_PORT_LOCATION.equals(portLocation) && !FirewallRule.LOCAL_PORT_LOCATION.equals(portLocation)) {
			return false;
		}
		mPortLocation = portLocation;

		return true;
	}

	/**
	 * Method which sets protocol for connection
	 * 
	 * @param protocol
	 *            Protocol to be set
	 * @return True if succesfully set (protocol string is supported by
	 *         firewall)
	 * @see FirewallRule#mProtocol
	 * @see FirewallRule#UDP_PROTOCOL
	 * @see FirewallRule#BOTH_PROTOCOL
	 * @see FirewallRule#TCP_PROTOCOL
	 */
	public boolean setProtocol(String protocol) {
		// A null or unknown protocol returns false and keeps the previous value.
		if (!FirewallRule.BOTH_PROTOCOL.equals(protocol) && !FirewallRule.TCP_PROTOCOL.equals(protocol) && !FirewallRule.UDP_PROTOCOL.equals(protocol)) {
			Log.d(TAG, "setProtocol before false");
			return false;
		}

		mProtocol = protocol;
		Log.d(TAG, "setProtocol before true");

		return true;
	}

	/**
	 * Method which sets RuleAction in FirewallRule class
	 * 
	 * @param ruleAction
	 *            Action to be done on the rule
	 * @return Always true
	 * @see FirewallRule#mRuleAction
	 */
	public boolean setRuleAction(FirewallRuleAction ruleAction) {
		// null is accepted, but the builder calls getAction() on it for in and out rules.
		mRuleAction = ruleAction;

		return true;
	}

	/**
	 * Method which sets rule type
	 * 
	 * @param ruleType
	 *            Rule type to be set
	 * @return True if succesfully set (rule type is supported by
	 *         firewall)
	 * @see FirewallRule#mRuleType
	 * @see FirewallRule#APPEND
	 * @see FirewallRule#DELETE
	 * @see FirewallRule#INSERT
	 */
	public boolean setRuleType(int ruleType) {
		// NO_TYPE_SET is rejected as well, so once a type is set it cannot be cleared. APPEND,
		// DELETE and INSERT become -A, -D and -I.
		if (ruleType != FirewallRule.APPEND && ruleType != FirewallRule.DELETE && ruleType != FirewallRule.INSERT) {
			return false;
		}
		mRuleType = ruleType;

		return true;
	}

	/**
	 * Method which sets netfilter table for rule
	 * 
	 * @param table
	 *            Table to be set
	 * @return True if successfully set (table string is supported by firewall)
	 * @see FirewallRule#FILTER_TABLE
	 * @see FirewallRule#NAT_TABLE
	 * @see FirewallRule#RAW_TABLE
	 * @see FirewallRule#MANGLE_TABLE
	 */
	public boolean setTable(String table) {
		// A null or unknown table returns false and keeps the previous value. The builder places
		// it after "-t".
		if (!FirewallRule.FILTER_TABLE.equals(table) && !FirewallRule.NAT_TABLE.equals(table) && !FirewallRule.RAW_TABLE.equals(table) && !FirewallRule.MANGLE_TABLE.equals(table)) {
			return false;
		}
		mTable = table;

		return true;
	}

	/**
	 * Method which sets UID or bundle of UID for application which will be
	 * filtered
	 * 
	 * @param uid
	 *            Uid number to be set
	 * @return Always true
	 * @see FirewallRule#mUid
	 */
	public boolean setUid(int uid) {
		// Any int is kept. The builder reads it as an exact uid from 1000 up, as a prefix for 1 to
		// 999 (5 gives 500000-599999), and as the range 1001-99999 otherwise.
		mUid = uid;

		return true;
	}
}
