/*
 * Read access to the application name, shared by the message and its Builder.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface MediaPlayBackApplicationOrBuilder extends MessageLiteOrBuilder {
    String getApplicationName();

    ByteString getApplicationNameBytes();

    boolean hasApplicationName();
}
