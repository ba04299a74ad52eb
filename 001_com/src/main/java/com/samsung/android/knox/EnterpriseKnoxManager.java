package com.samsung.android.knox;

import android.content.Context;
import android.os.Binder;

import com.samsung.android.knox.container.KnoxContainerManager;

/** Entry of the knox container API: hands out the container manager of a container. */
public class EnterpriseKnoxManager {
    private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

    public static EnterpriseKnoxManager getInstance() {
        return INSTANCE;
    }

    public KnoxContainerManager getKnoxContainerManager(Context context, ContextInfo contextInfo) {
        return new KnoxContainerManager(context, contextInfo);
    }

    /** The manager of container containerId for the calling uid. */
    public KnoxContainerManager getKnoxContainerManager(Context context, int containerId) {
        return new KnoxContainerManager(context, new ContextInfo(Binder.getCallingUid(), containerId));
    }
}
