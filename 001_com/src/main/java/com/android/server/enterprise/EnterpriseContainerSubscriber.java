package com.android.server.enterprise;

/** What EnterpriseDeviceManagerService tells a policy about containers (users) that come and go. */
public interface EnterpriseContainerSubscriber {
    void onContainerCreation(int containerId, int userId);

    void onPreContainerRemoval(int containerId, int userId);

    void onContainerRemoved(int containerId, int userId);
}
