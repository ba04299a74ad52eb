/*
 * Installs the host AndroidKeyStore provider and makes sure LockSettingsInternal is present. It
 * then registers the enterprise managers and the enterprise device manager service, starts the
 * policy and secure-timer services, and adds enterprise connectivity when split billing is
 * supported. onBootPhase starts the TIMA keystore at the default-display phase. At
 * activity-manager-ready it calls systemReady on the service and on the connectivity.
 */
package start;

import android.content.Context;
import android.net.IConnectivityManager;
import android.os.INetworkManagementService;
import android.os.ServiceManager;
import android.security.keystore2.HostAndroidKeyStore;

import com.android.internal.widget.LockSettingsInternal;
import com.android.server.IoThread;
import com.android.server.LocalServices;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.billing.EnterpriseBillingPolicyFeatureMonitor;
import com.android.server.enterprise.billing.EnterpriseConnectivity;
import com.android.server.enterprise.keystore.TimaKeystoreService;
import com.android.server.enterprise.securetimer.SecureTimerService;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;

import java.security.Security;

/** Joins part 001 (Enterprise) to the start. */
public final class Part001Enterprise implements Start.Part {
    private EnterpriseDeviceManagerService mEdms;
    private EnterpriseConnectivity mConnectivity;
    /**
     * Kept from start because the TIMA keystore is started later, in onBootPhase.
     */
    private SystemServiceManager mSsm;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        // the host's AndroidKeyStore provider (keystore2 on a device), which the SSO keys live in
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new HostAndroidKeyStore());
        // Only the first part to get here installs HostLockSettings; an existing implementation is
        // left in place.
        if (LocalServices.getService(LockSettingsInternal.class) == null) {
            // the host's lock settings, in which the enterprise identity keeps its reset-password token
            Start.addLocal(LockSettingsInternal.class, new HostLockSettings());
        }
        Start.addManager("enterprise_policy_new", new EnterpriseDeviceManager(context));
        Start.addManager("persona", new SemPersonaManager(context));
        Start.addManager("enterprise_policy", new android.app.enterprise.EnterpriseDeviceManager(context));
        mEdms = new EnterpriseDeviceManagerService(context);
        Start.addService(EnterpriseDeviceManagerService.SERVICE_NAME, mEdms);
        // Called only after the service has been registered under its name.
        mEdms.startPolicyServices();
        Start.startService(ssm, SecureTimerService.Lifecycle.class);
        // When billing is unsupported, mConnectivity stays null, and onBootPhase checks for that.
        if (EnterpriseBillingPolicyFeatureMonitor.isEnterpriseBillingFeatureSupported()) {
            // split billing's enterprise APN connections, as the host's ConnectivityService creates them
            mConnectivity = new EnterpriseConnectivity(context,
                    INetworkManagementService.Stub.asInterface(ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE)),
                    IConnectivityManager.Stub.asInterface(ServiceManager.getService(Context.CONNECTIVITY_SERVICE)),
                    IoThread.get().getLooper());
            Start.addLocal(EnterpriseConnectivity.class, mConnectivity);
        }
        mSsm = ssm;
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_WAIT_FOR_DEFAULT_DISPLAY) {
            // after every part's start, so that the TIMA service ("tima") it asks for is up
            Start.startService(mSsm, TimaKeystoreService.Lifecycle.class);
        } else if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            // Requires start to have run, since mEdms is only assigned there.
            mEdms.systemReady();
            if (mConnectivity != null) {
                mConnectivity.systemReady();
            }
        }
    }
}
