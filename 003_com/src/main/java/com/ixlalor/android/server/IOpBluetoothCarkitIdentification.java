package com.ixlalor.android.server;

/** The hook surface of OpBluetoothCarkitIdentification, as its host calls it. */
public interface IOpBluetoothCarkitIdentification {

}
