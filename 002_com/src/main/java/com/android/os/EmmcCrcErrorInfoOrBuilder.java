/*
 * Read-only accessors for an optional reason text, as a string, as raw bytes, and with a presence
 * flag.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface EmmcCrcErrorInfoOrBuilder extends MessageLiteOrBuilder {
    String getReason();

    ByteString getReasonBytes();

    boolean hasReason();
}
