/*
 * Wraps the knox_ccm_policy binder and tags each call with a ContextInfo built from the calling
 * uid. Each method looks the service up again, so a service that registers later is still found.
 */
package com.sec.enterprise.knox.ccm;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.keystore.IClientCertificateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the client certificate manager policy ("knox_ccm_policy") for the calling app. When
 * that service does not run, there are no certificates and nothing is deleted.
 */
public class ClientCertificateManager {
    private static final String TAG = "ClientCertificateManager";
    private final ContextInfo mContextInfo;

    public ClientCertificateManager(Context context) {
        // Inside a binder call this is the remote caller's uid; otherwise it is this process's own
        // uid.
        mContextInfo = new ContextInfo(Binder.getCallingUid());
    }

    private static IClientCertificateManager service() {
        // getService gives null when nothing is registered under that name, and asInterface then
        // returns null, which both callers check.
        return IClientCertificateManager.Stub.asInterface(ServiceManager.getService("knox_ccm_policy"));
    }

    public List<String> getCertificateAliases() {
        IClientCertificateManager service = service();
        try {
            return service == null ? new ArrayList<>() : service.getCertificateAliases(mContextInfo);
        } catch (RemoteException e) {
            Log.w(TAG, "getCertificateAliases", e);
            // A fresh empty list keeps callers free of null checks.
            return new ArrayList<>();
        }
    }

    public boolean deleteCertificate(String alias) {
        IClientCertificateManager service = service();
        try {
            // Short-circuits, so a missing service gives false without a call.
            return service != null && service.deleteCertificate(mContextInfo, alias);
        } catch (RemoteException e) {
            Log.w(TAG, "deleteCertificate", e);
            return false;
        }
    }
}
