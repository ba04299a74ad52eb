package com.sec.enterprise.knox;

import android.content.Context;

import com.sec.enterprise.knox.ccm.ClientCertificateManager;

/** Entry of the legacy knox API: hands out its policy clients. */
public class EnterpriseKnoxManager {
    private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

    public static EnterpriseKnoxManager getInstance() {
        return INSTANCE;
    }

    public ClientCertificateManager getClientCertificateManagerPolicy(Context context) {
        return new ClientCertificateManager(context);
    }
}
