package com.android.server.enterprise;

import android.os.IBinder;

/** What EnterpriseDeviceManagerService tells each policy service it runs. */
public interface EnterpriseServiceCallback {
    /** The system is up: the policy may read its state and reach other services. */
    void systemReady();

    /** An admin (uid) became active. */
    void onAdminAdded(int uid);

    /** An admin (uid) is about to be removed: its policies are still stored. */
    void onPreAdminRemoval(int uid);

    /** An admin (uid) was removed. */
    void onAdminRemoved(int uid);

    /** A system or policy service came up under the given name. */
    void notifyToAddSystemService(String name, IBinder service);
}
