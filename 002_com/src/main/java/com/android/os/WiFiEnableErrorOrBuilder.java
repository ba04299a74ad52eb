/*
 * Read-only access to the reason, as text or as UTF-8 bytes, and to whether it is set.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface WiFiEnableErrorOrBuilder extends MessageLiteOrBuilder {
    String getReason();

    ByteString getReasonBytes();

    boolean hasReason();
}
