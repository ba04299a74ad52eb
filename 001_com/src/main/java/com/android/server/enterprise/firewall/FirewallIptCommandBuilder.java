package com.android.server.enterprise.firewall;

import android.util.Patterns;

import com.android.server.enterprise.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class converting FirewallRule class fields to an iptables commands
 */
public class FirewallIptCommandBuilder {
	/**
	 * Name of the wireless interface
	 */
	private static final String WIFI_INTERFACE_NAME = "wlan+";

	/**
	 * Name of the data interface
	 */
	private static final String DATA_INTERFACE_NAME = "rmnet+";

	/**
	 * Name of iptables
	 */
	private static final String IPTABLES = "/system/bin/iptables";

	/**
	 * Name of ip6tables
	 */
	private static final String IP6TABLES = "/system/bin/ip6tables";

	/**
	 * TAG for logs
	 */
	private static final String TAG = "FirewallPolicy";

	/**
	 * Method appending each element of <secondList> to each element of
	 * <firstList>.
	 * 
	 * @return list of strings
	 */
	private List<String> appendArgsOnCommandsList(List<String> firstList, List<String> secondList) {
		// Builds every pairing: each command in firstList gets each fragment of secondList, so 2
		// commands and 2 fragments give 4 commands. An empty fragment "" leaves the command
		// unchanged. An empty secondList yields no commands at all, which is how a rejected
		// argument drops the whole rule.
		List<String> out = new ArrayList<String>();
		/* Concatenate parameters to current commands */
		if (firstList != null && secondList != null) {
			for (String currentCommand : firstList) {
				for (String command : secondList) {
					if (command.length() > 0) {
						out.add(currentCommand + " " + command);
					} else {
						out.add(currentCommand);
					}
				}
			}
		}

		return out;
	}

	/**
	 * Method creating a part of command with specified <chain>, <direction> and
	 * <mode> (insert, append, delete)
	 * 
	 * @param chain
	 *            Chain in which rule should be added.
	 * @param mDirection
	 *            Direction in which rule rule should be added.
	 * @param mode
	 *            Mode in which rule action should be done
	 * @return List containing command part
	 */
	private List<String> chainCommandPart(String chain, String direction, int mode, FirewallRuleAction action) {
		// Returns a single "" (no chain part) when the direction or mode is not recognised. action
		// must be non-null whenever a direction is given.
		List<String> out = new ArrayList<String>();
		/* Direction has been specified */
		if (direction != null && direction.length() != 0) {
			String command;

			if (mode == FirewallRule.APPEND) {
				command = "-A";
			} else if (mode == FirewallRule.DELETE) {
				command = "-D";
			} else if (mode == FirewallRule.INSERT) {
				command = "-I";
			} else {
				out.add("");
				return out;
			}

			// Filter actions go to the chain with an "-output" suffix, e.g. chain "FirewallChain"
			// gives "-A FirewallChain-output". REDIRECT and PROXY use the chain name as is, and an
			// insert puts them at position 1.
			if (FirewallRule.OUT_DIRECTION.equals(direction)) {
				if (action.getAction() == FirewallRuleAction.ACCEPT || action.getAction() ==  FirewallRuleAction.DROP || action.getAction() == FirewallRuleAction.REJECT) {
					out.add(command + " " + chain + "-output");
				}
				else if (action.getAction() ==  FirewallRuleAction.REDIRECT || action.getAction() == FirewallRuleAction.PROXY) {
					if (mode == FirewallRule.INSERT) {
						out.add(command + " " + chain + " 1");
					}
					else {
						out.add(command + " " + chain);
					}
				}
				else {
					out.add("");
				}
			} else if (FirewallRule.IN_DIRECTION.equals(direction)) {
				// Incoming rules take only ACCEPT and DROP; any other action leaves the chain part
				// empty.
				if (action.getAction() == FirewallRuleAction.ACCEPT || action.getAction() == FirewallRuleAction.DROP) {
					out.add(command + " " + chain + "-input");
				}
				else {
					out.add("");
				}
			}
			else {
				out.add("");
			}
		} else {
			out.add("");
		}

		return out;
	}

	/**
	 * Function to check whether the action allows a uid match in the chain.
	 * 
	 * @param action
	 *            Rule action to be checked.
	 * @return true if chain is valid for the Uid and false if not.
	 */
	private boolean checkUidForChain(int action) {
		// LOG, RETURN and an unset action are the values that return false.
		if (FirewallRuleAction.ACCEPT == action || FirewallRuleAction.REJECT == action || FirewallRuleAction.REDIRECT == action
			|| FirewallRuleAction.DROP == action || FirewallRuleAction.PROXY == action || FirewallRuleAction.REDIRECT_EXCEPTION == action) {
			return true;
		}
		return false;
	}

	/**
	 * Complexity: complexity of two lists given in parameter
	 * 
	 * @param list
	 * @param list2
	 * @return List contaning elements of two lists given in parameter
	 */
	private List<String> concatLists(List<String> list, List<String> list2) {
		// When list2 is null the caller gets list itself back, not a new list.
		if (list == null) {
			return null;
		}
		if (list2 == null) {
			return list;
		}

		List<String> result = new ArrayList<String>();
		for (String s : list) {
			result.add(s);
		}

		for (String s : list2) {
			result.add(s);
		}

		return result;
	}

	/**
	 * Method creating a part of iptables command containing only ip address
	 * part
	 * 
	 * @param ipOrIprangeAddress
	 *            IP address to be added to the command
	 * @param direction
	 *            Direction in which IP adddress should be added
	 * @return list of single element which is rule part concerning ip address
	 */
	private List<String> ipCommandPart(String ipOrIprangeAddress, String direction) {
		List<String> out = new ArrayList<String>();
		boolean isRange = false;
		/* IP address has been specified */
		String value = "";
		if (ipOrIprangeAddress != null && ipOrIprangeAddress.length() > 0) {
			// An unacceptable address returns an empty list, so appendArgsOnCommandsList drops
			// every command for this rule.
			if (!isCommandArgument(ipOrIprangeAddress)) {
				return out;
			}
			String[] splited = ipOrIprangeAddress.split("-");
			if (splited.length == 2) {
				if (isIP(splited[0]) && isIP(splited[1])) {
					isRange = true;
				}
			}

			if (FirewallRule.IN_DIRECTION.equals(direction)) {
				if (isRange == false) {
					value = "-s " + ipOrIprangeAddress;
					out.add(value);
				} else {
					value = "-m iprange --src-range " + ipOrIprangeAddress;
					out.add(value);
				}
			} else if (FirewallRule.OUT_DIRECTION.equals(direction)) {
				if (isRange == false) {
					value = "-d " + ipOrIprangeAddress;
					out.add(value);
				} else {
					value = "-m iprange --dst-range " + ipOrIprangeAddress;
					out.add(value);
				}
			} else {
				out.add("");
			}
		} else {
			out.add("");
		}

		return out;
	}

	/**
	 * Method testing if string is valid IP address
	 * 
	 * @param ip
	 *            IP addres string to verify
	 * @return true if is valid ip addres, false if is not
	 */
	private boolean isIP(String ip) {
		boolean ret = false;
		if (ip != null) {
			ret = Patterns.IP_ADDRESS.matcher(ip).matches();
		}

		return ret;
	}

	/**
	 * Method testing if string is a single iptables argument made of host,
	 * address, mask or port characters only
	 * 
	 * @param value
	 *            String to verify
	 * @return true if value can be placed in the command as one argument
	 */
	private boolean isCommandArgument(String value) {
		// A leading '-' is rejected so the value cannot be read as an iptables option. The
		// character list also keeps it to a single argument with no spaces.
		if (value == null || value.length() == 0 || value.charAt(0) == '-') {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && ".:/-_,".indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Method creating a part of iptables command containing only jump rule
	 * 
	 * @param ruleAction
	 *            Action to do on the rule
	 * @return list of single element which is rule part concerning jump rule
	 */
	private List<String> jumpCommandPart(FirewallRuleAction ruleAction) {
		List<String> out = new ArrayList<String>();
		String ipAddress, port;
		if (ruleAction.getAction() == FirewallRuleAction.ACCEPT) {
			out.add("-j ACCEPT");
		} else if (ruleAction.getAction() == FirewallRuleAction.DROP) {
			out.add("-j DROP");
		} else if (ruleAction.getAction() == FirewallRuleAction.REJECT) {
			out.add("-j REJECT");
		} else if (ruleAction.getAction() == FirewallRuleAction.REDIRECT || ruleAction.getAction() == FirewallRuleAction.PROXY) {
			ipAddress = ruleAction.getIpAddress();
			port = ruleAction.getPort();

			// If either value fails the check, an empty list is returned and the command is
			// dropped.
			if ((ipAddress != null && ipAddress.length() > 0 && !isCommandArgument(ipAddress))
					|| (port != null && port.length() > 0 && !isCommandArgument(port))) {
				return out;
			}

			if (ipAddress != null && ipAddress.length() > 0) {
				if (port != null && port.length() > 0) {
					// iptables writes port ranges with ':', so "8000-8010" becomes "8000:8010".
					port = port.replace("-", ":");
					out.add("-j DNAT --to-destination " + ipAddress + ":" + port);
				} else {
					out.add("-j DNAT --to-destination " + ipAddress);
				}
			} else {
				if (port != null && port.length() > 0) {
					port = port.replace("-", ":");
					out.add("-j REDIRECT --to-port " + port);
				} else {
					out.add("");
				}
			}
		} else if (ruleAction.getAction() == FirewallRuleAction.LOG) {
			out.add("-j LOG");
		} else if (ruleAction.getAction() == FirewallRuleAction.RETURN) {
			out.add("-j RETURN");
		} else {
			// REDIRECT_EXCEPTION and an unset action add no jump target.
			out.add("");
		}

		return out;
	}

	/**
	 * Method creating a part of iptables command concerning network interface
	 * 
	 * @param nwInterface
	 *            Interface on which rule should be applied
	 * @param direction
	 *            Direction in which rule should be added
	 * @return List of concatenated elements for different interface (wifi or
	 *         mobile data)
	 */
	private List<String> networkInterfaceCommandPart(String nwInterface, String direction) {
		List<String> out = new ArrayList<String>();
		if (nwInterface != null && nwInterface.length() != 0) {
			// "both" yields two alternatives, one per interface, so every command built so far is
			// doubled. The "+" in the interface names is the iptables wildcard for any interface
			// with that prefix.
			if (nwInterface.equals(FirewallRule.BOTH_INTERFACES)) {
				out = concatLists(out, networkInterfaceCommandPart(FirewallRule.WIFI_INTERFACE, direction));
				out = concatLists(out, networkInterfaceCommandPart(FirewallRule.DATA_INTERFACE, direction));
			} else if (nwInterface.equals(FirewallRule.WIFI_INTERFACE)) {
				if (FirewallRule.OUT_DIRECTION.equals(direction)) {
					out.add("-o " + FirewallIptCommandBuilder.WIFI_INTERFACE_NAME);
				} else if (FirewallRule.IN_DIRECTION.equals(direction)) {
					out.add("-i " + FirewallIptCommandBuilder.WIFI_INTERFACE_NAME);
				} else {
					out.add("");
				}
			} else if (nwInterface.equals(FirewallRule.DATA_INTERFACE)) {
				if (FirewallRule.OUT_DIRECTION.equals(direction)) {
					out.add("-o " + FirewallIptCommandBuilder.DATA_INTERFACE_NAME);
				} else if (FirewallRule.IN_DIRECTION.equals(direction)) {
					out.add("-i " + FirewallIptCommandBuilder.DATA_INTERFACE_NAME);
				} else {
					out.add("");
				}
			} else {
				out.add("");
			}
		} else {
			out.add("");
		}

		return out;
	}

	/**
	 * Method creating a part of iptables command concerning port of the rule
	 * 
	 * @param port
	 *            Port on which rule should be added
	 * @param direction
	 *            Direction in which rule should be added
	 * @param portLocation
	 *            Whether rule should base on remote, local or both ports
	 * @return list of single element which is rule part concerning port
	 */
	private List<String> portCommandPart(String port, String direction, String portLocation) {
		List<String> out = new ArrayList<String>();

		// Null, empty or unacceptable ports return an empty list and drop the command.
		if (!isCommandArgument(port)) {
			return out;
		}
		port = port.replace("-", ":");

		// The incoming fragments come first, then the outgoing ones.
		if (FirewallRule.BOTH_DIRECTION.equals(direction)) {
			out = concatLists(out, portCommandPart(port, FirewallRule.IN_DIRECTION, portLocation));
			out = concatLists(out, portCommandPart(port, FirewallRule.OUT_DIRECTION, portLocation));
		}

		else if (FirewallRule.OUT_DIRECTION.equals(direction)) {
			// For outgoing packets the local port is the source port; for incoming ones it is the
			// destination port. "both" gives two separate fragments, i.e. two rules, not one rule
			// matching either port.
			if (FirewallRule.BOTH_PORT_LOCATION.equals(portLocation)) {
				out.add("--sport " + port);
				out.add("--dport " + port);
			} else if (FirewallRule.LOCAL_PORT_LOCATION.equals(portLocation)) {
				out.add("--sport " + port);
			} else if (FirewallRule.REMOTE_PORT_LOCATION.equals(portLocation)) {
				out.add("--dport " + port);
			} else {
				out.add("");
			}
		}

		else if (FirewallRule.IN_DIRECTION.equals(direction)) {
			if (FirewallRule.BOTH_PORT_LOCATION.equals(portLocation)) {
				out.add("--dport " + port);
				out.add("--sport " + port);
			} else if (FirewallRule.LOCAL_PORT_LOCATION.equals(portLocation)) {
				out.add("--dport " + port);
			} else if (FirewallRule.REMOTE_PORT_LOCATION.equals(portLocation)) {
				out.add("--sport " + port);
			} else {
				out.add("");
			}
		}

		else {
			out.add("");
		}

		return out;
	}

	/**
	 * Function to create command part of the protocol and port. This function
	 * return protocol and port part of command for UDP and TCP protocols.
	 * 
	 * @param protocol
	 *            Protocol to apply.
	 * @param portRange
	 *            Port or ports separate by '-' to apply.
	 * @param direction
	 *            Direction to apply.
	 * @param portLocation
	 *            Port location to apply.
	 * @return List of command part of protocol and port.
	 */
	private List<String> protocolAndPortCommandPart(String protocol, String portRange, String direction, String portLocation) {
		List<String> out = new ArrayList<String>();
		Log.d(TAG, "protocolAndPortCommandPart protocol = " + protocol + " portRange = " + portRange + " Direction = " + direction + " portLocation = " + portLocation);
		if ((protocol == null || protocol.length() == 0) && (portRange == null || portRange.length() == 0)) {
			Log.d(TAG, "protocolAndPortCommandPart 1");
			out.add("");
		}

		else if (portRange == null || portRange.length() == 0) {
			Log.d(TAG, "protocolAndPortCommandPart 2");
			// Protocol without a port; an unknown protocol gives "" so no -p is added.
			out = protocolCommandPart(protocol);
		} else {
			Log.d(TAG, "protocolAndPortCommandPart 3");
			// With a port, the requested protocol is ignored and both tcp and udp are used, since
			// --sport and --dport need a -p before them. Example: port "80", outgoing, location
			// "both" gives four fragments, tcp and udp each with --sport 80 and with --dport 80.
			out = appendArgsOnCommandsList(protocolCommandPart(FirewallRule.BOTH_PROTOCOL), portCommandPart(portRange, direction, portLocation));
		}

		return out;
	}

	/**
	 * Function to create command part of the protocol of firewall rule. This
	 * function return protocol part of command for UDP and TCP protocols.
	 * 
	 * @param protocol
	 *            Protocol to apply.
	 * @return List of command part of protocol.
	 */
	private List<String> protocolCommandPart(String protocol) {
		List<String> out = new ArrayList<String>();

		if (FirewallRule.BOTH_PROTOCOL.equals(protocol)) {
			out.add("-p tcp");
			out.add("-p udp");
		} else if (FirewallRule.TCP_PROTOCOL.equals(protocol)) {
			out.add("-p tcp");
		} else if (FirewallRule.UDP_PROTOCOL.equals(protocol)) {
			out.add("-p udp");
		} else {
			out.add("");
		}

		return out;
	}

	/**
	 * Method creating a part of iptables command containing only uid value
	 * 
	 * @param uid
	 *            Uid value which rule should concern
	 * @param direction
	 *            Direction in which the rule should be added
	 * @return list of single element which is rule part concerning uid
	 */
	private List<String> uidCommandPart(int uid, String direction, FirewallRuleAction action) {
		List<String> out = new ArrayList<String>();

		if ((FirewallRule.OUT_DIRECTION.equals(direction) || FirewallRule.IN_DIRECTION.equals(direction)) && checkUidForChain(action.getAction())) {
			String uidCommand = "";

			// A uid of 1000 or more is matched exactly. A uid of 1 to 999 is taken as a prefix: 5
			// becomes "500000-599999" and 12 becomes "1200000-1299999". Zero or negative,
			// including NO_UID_SET, matches 1001-99999.
			if (uid >= 1000) {
				uidCommand = "-m owner --uid-owner " + Integer.toString(uid);
			} else if (uid > 0 && uid < 1000) {
				uidCommand = "-m owner --uid-owner " + uid + "00000" + "-" + uid + "99999";
			} else {
				uidCommand = "-m owner --uid-owner " + 1001 + "-" + 99999;
			}

			out.add(uidCommand);
		} else {
			// Reached for actions that fail checkUidForChain. The threshold here is above 1000, so
			// uid 1000 itself adds no match.
			if (uid > 1000) {
				out.add("-m owner --uid-owner " + Integer.toString(uid));
			} else {
				out.add("");
			}
		}

		return out;
	}

	List<String> createIpt6Commands(FirewallRule rule) {
		List<String> out = new ArrayList<String>();
		List<String> in, inout;

		// For "both", the rule's direction is overwritten and stays OUT_DIRECTION after return.
		// The result lists the incoming commands, then the outgoing ones.
		if (FirewallRule.BOTH_DIRECTION.equals(rule.getDirection())) {
			in = new ArrayList<String>();
			inout = new ArrayList<String>();

			rule.setDirection(FirewallRule.IN_DIRECTION);
			in = createIpt6Commands(rule);

			rule.setDirection(FirewallRule.OUT_DIRECTION);
			inout = createIpt6Commands(rule);

			out = concatLists(in, inout);
		} else if (FirewallRule.IN_DIRECTION.equals(rule.getDirection()) || FirewallRule.OUT_DIRECTION.equals(rule.getDirection())) {

			// Fragments are appended in a fixed order: table, chain, address, protocol and port,
			// interface, uid, jump.
			out.add(IP6TABLES + " -t " + rule.getTable());
			out = appendArgsOnCommandsList(out, chainCommandPart(rule.getChain(), rule.getDirection(), rule.getRuleType(), rule.getRuleAction()));
			out = appendArgsOnCommandsList(out, ipCommandPart(rule.getHostnameOrIp(), rule.getDirection()));
			out = appendArgsOnCommandsList(out, protocolAndPortCommandPart(rule.getProtocol(), rule.getPort(), rule.getDirection(), rule.getPortLocation()));
			out = appendArgsOnCommandsList(out, networkInterfaceCommandPart(rule.getNetworkInterface(), rule.getDirection()));
			out = appendArgsOnCommandsList(out, uidCommandPart(rule.getUid(), rule.getDirection(), rule.getRuleAction()));
			out = appendArgsOnCommandsList(out, jumpCommandPart(rule.getRuleAction()));
		} else {
			out.add("");
		}

		return out;
	}

	/**
	 * Method concatenating cells into string to get whole iptables rule command
	 * from FirewallRule class instance passed as <rule> parameter example of
	 * created rule may be:
	 * "/system/bin/iptables -t filter -A FirewallChain-input -s 192.168.0.1 -p tcp --sport 1022:1023 -j ACCEPT"
	 * 
	 * @param rule
	 *            Class which defining rule.
	 * @return List containing iptables rule command which can be created with
	 *         rule class length of list is greater than one if direction is
	 *         both.
	 */
	List<String> createIptCommands(FirewallRule rule) {
		// The number of commands is the product of the alternatives in each part. For example,
		// both interfaces with port "80" and location "both" give 2 x 4 = 8 commands per
		// direction, 16 for "both". A null or unknown direction returns a single "".
		List<String> out = new ArrayList<String>();
		List<String> in, inout;

		if (FirewallRule.BOTH_DIRECTION.equals(rule.getDirection())) {
			in = new ArrayList<String>();
			inout = new ArrayList<String>();

			// The rule is mutated; after this call its direction is OUT_DIRECTION.
			rule.setDirection(FirewallRule.IN_DIRECTION);
			in = createIptCommands(rule);

			rule.setDirection(FirewallRule.OUT_DIRECTION);
			inout = createIptCommands(rule);

			out = concatLists(in, inout);
		}

		else if (FirewallRule.IN_DIRECTION.equals(rule.getDirection()) || FirewallRule.OUT_DIRECTION.equals(rule.getDirection())) {

			// Same fixed order as for ip6tables: table, chain, address, protocol and port,
			// interface, uid, jump.
			out.add(IPTABLES + " -t " + rule.getTable());
			out = appendArgsOnCommandsList(out, chainCommandPart(rule.getChain(), rule.getDirection(), rule.getRuleType(), rule.getRuleAction()));
			out = appendArgsOnCommandsList(out, ipCommandPart(rule.getHostnameOrIp(), rule.getDirection()));
			out = appendArgsOnCommandsList(out, protocolAndPortCommandPart(rule.getProtocol(), rule.getPort(), rule.getDirection(), rule.getPortLocation()));
			out = appendArgsOnCommandsList(out, networkInterfaceCommandPart(rule.getNetworkInterface(), rule.getDirection()));
			out = appendArgsOnCommandsList(out, uidCommandPart(rule.getUid(), rule.getDirection(), rule.getRuleAction()));
			out = appendArgsOnCommandsList(out, jumpCommandPart(rule.getRuleAction()));
		}

		else {
			out.add("");
		}

		return out;
	}
}
