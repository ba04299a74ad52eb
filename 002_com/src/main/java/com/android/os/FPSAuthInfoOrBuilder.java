/*
 * Read access to the state enum and its presence flag.
 */
package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

public interface FPSAuthInfoOrBuilder extends MessageLiteOrBuilder {
    FPSAuthInfo.State getState();

    boolean hasState();
}
