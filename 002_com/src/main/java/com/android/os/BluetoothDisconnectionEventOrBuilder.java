/*
 * Read-only view shared by the message and its Builder: getters for four fields, UTF-8 byte forms
 * of both strings, and a has* presence check for each field.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BluetoothDisconnectionEventOrBuilder extends MessageLiteOrBuilder {
    int getBtProfile();

    String getDeviceMac();

    ByteString getDeviceMacBytes();

    String getDeviceName();

    ByteString getDeviceNameBytes();

    int getState();

    boolean hasBtProfile();

    boolean hasDeviceMac();

    boolean hasDeviceName();

    boolean hasState();
}
