package com.samsung.android.knox.container;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.dlp.DLPManagerPolicy;
import com.samsung.android.knox.net.firewall.Firewall;

import java.util.ArrayList;
import java.util.List;

/**
 * The policies of one knox container, for the admin and container its ContextInfo names. Each
 * getter hands out the policy client bound to that ContextInfo.
 */
public class KnoxContainerManager {
    private static final String TAG = "KnoxContainerManager";

    private final Context mContext;
    private final ContextInfo mContextInfo;

    public KnoxContainerManager(Context context, ContextInfo contextInfo) {
        this.mContext = context;
        this.mContextInfo = contextInfo;
    }

    static IKnoxContainerManager getService() {
        return IKnoxContainerManager.Stub.asInterface(ServiceManager.getService("mum_container_policy"));
    }

    /** The ids of the containers the caller owns; null when the container service is absent or fails. */
    public static List<Integer> getContainers(ContextInfo contextInfo) {
        IKnoxContainerManager service = getService();
        if (service == null) {
            return null;
        }
        try {
            int[] ids = service.getContainers(contextInfo);
            if (ids == null) {
                return null;
            }
            List<Integer> result = new ArrayList<>();
            for (int id : ids) {
                result.add(id);
            }
            return result;
        } catch (RemoteException e) {
            Log.w(TAG, "getContainers failed", e);
            return null;
        }
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(mContextInfo);
    }

    public ContainerConfigurationPolicy getContainerConfigurationPolicy() {
        return new ContainerConfigurationPolicy(mContextInfo);
    }

    public DLPManagerPolicy getDLPManagerPolicy() {
        return new DLPManagerPolicy(mContextInfo);
    }

    public Firewall getFirewall() {
        return new Firewall(mContextInfo);
    }

    public ContainerPasswordPolicy getPasswordPolicy() {
        return new ContainerPasswordPolicy(mContextInfo);
    }
}
