package android.app.enterprise;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The legacy framework client of the enterprise device manager service ("enterprise_policy"),
 * handed out by getSystemService("enterprise_policy"): it asks the service to check an admin's call.
 */
public class EnterpriseDeviceManager {
    private final Context mContext;

    public EnterpriseDeviceManager(Context context) {
        mContext = context;
    }

    private static IEnterpriseDeviceManager service() {
        return IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
    }

    /** The caller must be an active admin holding the permission; throws SecurityException otherwise. */
    public ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, String permission) {
        return enforceActiveAdminPermissionByContext(ctx, new ArrayList<>(Arrays.asList(permission)));
    }

    /** The caller must be an active admin holding one of the permissions. */
    public ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, List<String> permissions) {
        IEnterpriseDeviceManager service = service();
        if (service == null) {
            throw new SecurityException("enterprise_policy is not running");
        }
        try {
            return service.enforceActiveAdminPermissionByContext(ctx, permissions);
        } catch (RemoteException e) {
            throw new SecurityException("enterprise_policy cannot be asked", e);
        }
    }

    /** The VPN policy of this context's user. */
    public VpnPolicy getVpnPolicy() {
        return new VpnPolicy(mContext);
    }
}
