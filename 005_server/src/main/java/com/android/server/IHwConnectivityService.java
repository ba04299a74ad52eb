/*
 * Hooks that a connectivity service calls to adjust the active network state, the validity flag,
 * DNS updates, network removal and network ids. HwConnectivityService implements it by returning
 * its inputs unchanged, true, or -1.
 */
package com.android.server;

import android.net.NetworkInfo;
import android.net.NetworkState;
import android.os.INetworkManagementService;

import com.android.server.connectivity.MockableSystemProperties;
import com.android.server.connectivity.NetworkAgentInfo;

public interface IHwConnectivityService {
    NetworkState getActiveNetworkState(NetworkState networkState, MockableSystemProperties mockableSystemProperties);

    boolean getValid(boolean valid);

    /**
     * HwConnectivityService returns -1 here for any input.
     */
    int getNetId(NetworkInfo networkInfo);

    boolean updateDnses(NetworkAgentInfo networkAgentInfo);

    boolean removeNetwork(NetworkAgentInfo networkAgentInfo, INetworkManagementService iNetworkManagementService);

    boolean updateNetwork(int netId);
}
