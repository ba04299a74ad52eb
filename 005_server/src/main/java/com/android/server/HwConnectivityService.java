/*
 * Implements IHwConnectivityService by passing inputs straight back or returning fixed results. As
 * a result, callers that route network state, validity, DNS, removal and update decisions through
 * it see no change in behaviour.
 */
package com.android.server;

import android.net.NetworkInfo;
import android.net.NetworkState;
import android.os.INetworkManagementService;

import com.android.server.connectivity.MockableSystemProperties;
import com.android.server.connectivity.NetworkAgentInfo;

public class HwConnectivityService implements IHwConnectivityService {
    public NetworkState getActiveNetworkState(NetworkState networkState, MockableSystemProperties systemProperties) {
        // The given state is returned as is, and systemProperties is never read.
        return networkState;
    }

    public boolean getValid(boolean valid) {
        return valid;
    }

    public boolean updateDnses(NetworkAgentInfo nai) {
        return true;
    }

    public boolean removeNetwork(NetworkAgentInfo nai, INetworkManagementService netd) {
        return true;
    }

    public int getNetId(NetworkInfo info) {
        // Returns -1 for every NetworkInfo, whatever it holds.
        return -1;
    }

    public boolean updateNetwork(int netId) {
        return true;
    }
}
