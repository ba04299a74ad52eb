package com.ixlalor.android.server;

/** The hook surface of OpBluetoothCarkitIdentification, as its host calls it. */
public interface IOpBluetoothCarkitIdentification {
    boolean isCarkit(String name, String addr);
    void addCarkit(String name, String addr);
    void removeCarkit(String name, String addr);
    void close();
}
