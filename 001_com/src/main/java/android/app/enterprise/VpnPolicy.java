package android.app.enterprise;

import android.content.Context;
import android.os.Binder;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * The legacy VPN policy client (EnterpriseDeviceManager.getVpnPolicy()): what the user of the
 * context may do with VPN profiles. Adding and changing profiles is the user's DISALLOW_CONFIG_VPN
 * restriction; whether the user may turn always-on VPN on is kept per user here.
 */
public class VpnPolicy {
    private static final java.util.Set<Integer> sAlwaysOnDenied = new java.util.HashSet<>();
    private final Context mContext;

    VpnPolicy(Context context) {
        mContext = context;
    }

    private void setConfigAllowed(boolean allow) {
        long token = Binder.clearCallingIdentity();
        try {
            mContext.getSystemService(UserManager.class).setUserRestriction(UserManager.DISALLOW_CONFIG_VPN, !allow,
                    UserHandle.of(mContext.getUserId()));
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    public void allowUserAddProfiles(boolean allow) {
        setConfigAllowed(allow);
    }

    public void allowUserChangeProfiles(boolean allow) {
        setConfigAllowed(allow);
    }

    public void allowUserSetAlwaysOn(boolean allow) {
        synchronized (sAlwaysOnDenied) {
            if (allow) {
                sAlwaysOnDenied.remove(mContext.getUserId());
            } else {
                sAlwaysOnDenied.add(mContext.getUserId());
            }
        }
    }
}
