package com.android.server.enterprise.firewall;

/**
 * Action taken when an iptables rule matches, plus the target address and port that only REDIRECT
 * and PROXY use.
 */
public class FirewallRuleAction {
	/**
	 * Basic action on packet: pass it.
	 */
	public static final int ACCEPT = 1;

	/**
	 * Basic action on packet: drop it.
	 */
	public static final int DROP = 2;

	/**
	 * Redirecting rule to other port / route.
	 */
	public static final int REDIRECT = 0;

	/**
	 * Proxying packet to host with defined IP address
	 */
	public static final int PROXY = 3;

	/**
	 * Logging specified messages for connection
	 */
	public static final int LOG = 4;

	/**
	 * Returning from user-defined chain
	 */
	public static final int RETURN = 5;

	/**
	 * Reject with ICMP response
	 */
	public static final int REJECT = 6;

	/**
	 * Exception when using Redirection
	 */
	public static final int REDIRECT_EXCEPTION = 7;
	
	/**
	 * No action set.
	 */
	private static final int ACTION_NOT_SET = -1;

	/**
	 * Action type based on static fields in class
	 */
	private int mAction = ACTION_NOT_SET;

	/**
	 * IP address encoded in iptables format
	 */
	private String mIpAddress;

	/**
	 * Port range to be redirected/proxied encoded in iptables format
	 */
	private String mPort;

	public int getAction() {
		return mAction;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public String getPort() {
		return mPort;
	}

	/**
	 * Sets rule action basing on passed parameter
	 * 
	 * @param action
	 *            Action to be done on fired iptables rule
	 * @return True if successfully set
	 * @see FirewallRuleAction#ACCEPT
	 * @see FirewallRuleAction#DROP
	 * @see FirewallRuleAction#REDIRECT
	 * @see FirewallRuleAction#PROXY
	 * @see FirewallRuleAction#LOG
	 * @see FirewallRuleAction#RETURN
	 * @see FirewallRuleAction#REJECT
	 */
	public boolean setAction(int action) {
		// REDIRECT_EXCEPTION and ACTION_NOT_SET are rejected here; on rejection the previous
		// action stays.
		if (action != ACCEPT && action != DROP && action != REDIRECT && action != PROXY && action != LOG && action != RETURN && action != REJECT) {
			return false;
		}
		mAction = action;
		return true;
	}

	/**
	 * Method which sets IP address for action of type REDIRECT or PROXY
	 * 
	 * @param ipAddress
	 *            IP address of the action for REDIRECT or PROXY action
	 * @return True if set
	 */
	public boolean setIpAddress(String ipAddress) {
		// Call setAction first. For any other action, including unset (-1, which differs from
		// REDIRECT's 0), the value is ignored and false is returned.
		if (mAction == REDIRECT || mAction == PROXY) {
			mIpAddress = ipAddress;
			return true;
		}

		return false;
	}

	/**
	 * Method which sets port for action of type REDIRECT or PROXY
	 * 
	 * @param port
	 *            Port or port range
	 * @return True if set
	 */
	public boolean setPort(String port) {
		// Same rule as setIpAddress. A '-' range here is turned into ':' by the builder.
		if (mAction == REDIRECT || mAction == PROXY) {
			mPort = port;
			return true;
		}

		return false;
	}
}
