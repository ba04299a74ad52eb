package com.android.server.net;

/** The notification that a URSP rule type shows while its mode is on. */
public interface IUrspNotification {
    void startNotification();

    void stopNotification();

    void updateNotification();
}
