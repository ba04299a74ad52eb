package com.samsung.android.knox.container;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;

/** Configuration policy of one knox container, asked of the container policy service. */
public class ContainerConfigurationPolicy {
    private static final String TAG = "ContainerConfigurationPolicy";

    private final ContextInfo mContextInfo;

    ContainerConfigurationPolicy(ContextInfo contextInfo) {
        this.mContextInfo = contextInfo;
    }

    /** Whether the container may use USB; true (no restriction) when the service is absent or fails. */
    public boolean isUsbAccessEnabled() {
        IKnoxContainerManager service = KnoxContainerManager.getService();
        if (service != null) {
            try {
                return service.isUsbAccessEnabled(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isUsbAccessEnabled failed", e);
            }
        }
        return true;
    }
}
