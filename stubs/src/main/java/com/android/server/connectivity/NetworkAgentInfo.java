/*
 * Stand-in for com.android.server.connectivity.NetworkAgentInfo, ConnectivityService's record of a
 * network. Android 15 keeps it in the connectivity module, not in services.jar. The hooks only pass
 * it on, so it holds no members.
 */
package com.android.server.connectivity;

public class NetworkAgentInfo {
}
