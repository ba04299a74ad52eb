package com.samsung.android.knox;

import android.content.Context;
import android.os.Binder;

import com.samsung.android.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.ccm.ClientCertificateManager;

/** Entry of the knox container API: hands out the container manager of a container. */
public class EnterpriseKnoxManager {
    /** The knox SDK versions, oldest first. */
    public enum EnterpriseKnoxSdkVersion {
        KNOX_ENTERPRISE_SDK_VERSION_NONE,
        KNOX_ENTERPRISE_SDK_VERSION_1_0,
        KNOX_ENTERPRISE_SDK_VERSION_1_0_1,
        KNOX_ENTERPRISE_SDK_VERSION_1_0_2,
        KNOX_ENTERPRISE_SDK_VERSION_1_1_0,
        KNOX_ENTERPRISE_SDK_VERSION_1_2_0,
        KNOX_ENTERPRISE_SDK_VERSION_2_0,
        KNOX_ENTERPRISE_SDK_VERSION_2_1,
        KNOX_ENTERPRISE_SDK_VERSION_2_2,
        KNOX_ENTERPRISE_SDK_VERSION_2_3,
        KNOX_ENTERPRISE_SDK_VERSION_2_4,
        KNOX_ENTERPRISE_SDK_VERSION_2_4_1,
        KNOX_ENTERPRISE_SDK_VERSION_2_5,
        KNOX_ENTERPRISE_SDK_VERSION_2_5_1,
        KNOX_ENTERPRISE_SDK_VERSION_2_6,
        KNOX_ENTERPRISE_SDK_VERSION_2_7,
        KNOX_ENTERPRISE_SDK_VERSION_2_7_1,
        KNOX_ENTERPRISE_SDK_VERSION_2_8
    }

    private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

    public static EnterpriseKnoxManager getInstance() {
        return INSTANCE;
    }

    /** The SDK version this device implements: the newest. */
    public EnterpriseKnoxSdkVersion getVersion() {
        return EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_8;
    }

    /** The client certificate manager policy ("knox_ccm_policy") of the caller. */
    public ClientCertificateManager getClientCertificateManagerPolicy(Context context) {
        return new ClientCertificateManager(context);
    }

    public KnoxContainerManager getKnoxContainerManager(Context context, ContextInfo contextInfo) {
        return new KnoxContainerManager(context, contextInfo);
    }

    /** The manager of container containerId for the calling uid. */
    public KnoxContainerManager getKnoxContainerManager(Context context, int containerId) {
        return new KnoxContainerManager(context, new ContextInfo(Binder.getCallingUid(), containerId));
    }
}
