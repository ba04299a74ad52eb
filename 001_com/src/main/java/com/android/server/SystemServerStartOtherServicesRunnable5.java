/*
 * Runnable that captures a SystemServer, a Context, an IBinder and sixteen further references.
 * When run, it passes all of them to SystemServer._lambda$startOtherServices$5 in one call. It
 * holds no logic of its own: construction fixes the values, and run only forwards them.
 */
package com.android.server;

import android.content.Context;
import android.os.IBinder;

import com.android.server.input.InputManagerService;
import com.android.server.media.MediaRouterService;
import com.android.server.net.NetworkPolicyManagerService;
import com.android.server.net.NetworkStatsService;
import com.android.server.net.UrspService;
import com.android.server.wm.WindowManagerService;
import com.samsung.accessory.manager.SAccessoryManager;

public final class SystemServerStartOtherServicesRunnable5 implements Runnable {
    /**
     * The fields are final, so the set of captured references cannot change after construction,
     * though the objects they point to may. Their declaration order differs from the constructor's
     * parameter order; only the constructor and run fix the order in which values travel.
     */
    private final SystemServer systemServer;
    private final Context context;
    private final IBinder binder;
    private final CountryDetectorService countryDetectorService;
    private final NetworkTimeUpdateService networkTimeUpdateService;
    private final CommonTimeManagementService commonTimeManagementService;
    private final InputManagerService inputManagerService;
    private final TelephonyRegistry telephonyRegistry;
    private final MediaRouterService mediaRouterService;
    private final MmsServiceBroker mmsServiceBroker;
    private final SAccessoryManager accessoryManager;
    private final WindowManagerService windowManagerService;
    private final NetworkManagementService networkManagementService;
    private final NetworkPolicyManagerService networkPolicyManagerService;
    private final IpSecService ipSecService;
    private final NetworkStatsService networkStatsService;
    private final ConnectivityService connectivityService;
    private final UrspService urspService;
    private final LocationManagerService locationManagerService;

    /**
     * Each parameter is assigned one-to-one to a field, with no null checks, so a null service
     * reaches the delegate as null. The parameter order, starting with systemServer, context and
     * windowManagerService, is exactly the argument order used in run.
     */
    public SystemServerStartOtherServicesRunnable5(SystemServer systemServer, Context context, WindowManagerService windowManagerService, NetworkManagementService networkManagementService, NetworkPolicyManagerService networkPolicyManagerService, IpSecService ipSecService, NetworkStatsService networkStatsService, ConnectivityService connectivityService, UrspService urspService, LocationManagerService locationManagerService, IBinder binder, CountryDetectorService countryDetectorService, NetworkTimeUpdateService networkTimeUpdateService, CommonTimeManagementService commonTimeManagementService, InputManagerService inputManagerService, TelephonyRegistry telephonyRegistry, MediaRouterService mediaRouterService, MmsServiceBroker mmsServiceBroker, SAccessoryManager accessoryManager) {
        this.systemServer = systemServer;
        this.context = context;
        this.windowManagerService = windowManagerService;
        this.networkManagementService = networkManagementService;
        this.networkPolicyManagerService = networkPolicyManagerService;
        this.ipSecService = ipSecService;
        this.networkStatsService = networkStatsService;
        this.connectivityService = connectivityService;
        this.urspService = urspService;
        this.locationManagerService = locationManagerService;
        this.binder = binder;
        this.countryDetectorService = countryDetectorService;
        this.networkTimeUpdateService = networkTimeUpdateService;
        this.commonTimeManagementService = commonTimeManagementService;
        this.inputManagerService = inputManagerService;
        this.telephonyRegistry = telephonyRegistry;
        this.mediaRouterService = mediaRouterService;
        this.mmsServiceBroker = mmsServiceBroker;
        this.accessoryManager = accessoryManager;
    }

    @Override
    public final void run() {
        // Arguments go out in constructor order. Adding, removing or reordering a service
        // therefore means changing the constructor, this call and the delegate's signature
        // together. All values are the ones captured at construction, not looked up again at run
        // time.
        SystemServer._lambda$startOtherServices$5(this.systemServer, this.context, this.windowManagerService, this.networkManagementService, this.networkPolicyManagerService, this.ipSecService, this.networkStatsService, this.connectivityService, this.urspService, this.locationManagerService, this.binder, this.countryDetectorService, this.networkTimeUpdateService, this.commonTimeManagementService, this.inputManagerService, this.telephonyRegistry, this.mediaRouterService, this.mmsServiceBroker, this.accessoryManager);
    }
}
