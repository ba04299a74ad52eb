/*
 * Read-only view of the charge start time, as a String or as UTF-8 bytes, shared by the message
 * and its builder.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BatteryChargeUsageInfoOrBuilder extends
        MessageLiteOrBuilder {

    boolean hasChargeStartTime();

    String getChargeStartTime();

    ByteString
    getChargeStartTimeBytes();
}
