/*
 * Read-only view of manu and item, implemented by both the message and its Builder, so callers can
 * read from either one.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface MIPIMissingLogEventOrBuilder extends MessageLiteOrBuilder {
    String getItem();

    ByteString getItemBytes();

    String getManu();

    ByteString getManuBytes();

    boolean hasItem();

    boolean hasManu();
}
