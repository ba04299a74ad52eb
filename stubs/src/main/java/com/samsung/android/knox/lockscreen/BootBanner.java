package com.samsung.android.knox.lockscreen;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's BootBanner: asks the boot banner service ("bootbanner"); with no such service no
 * banner is shown.
 */
public class BootBanner {
    private static final String TAG = "BootBanner";
    private final ContextInfo mContextInfo;

    public BootBanner(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IBootBanner getService() {
        return IBootBanner.Stub.asInterface(ServiceManager.getService("bootbanner"));
    }

    public boolean isDodBannerVisible() {
        IBootBanner service = getService();
        if (service != null) {
            try {
                return service.isDodBannerVisible(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isDodBannerVisible", e);
            }
        }
        return false;
    }
}
