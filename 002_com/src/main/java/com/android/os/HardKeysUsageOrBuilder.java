/*
 * Read access to the key enum and its presence flag.
 */
package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

public interface HardKeysUsageOrBuilder extends MessageLiteOrBuilder {
    HardKeysUsage.State getState();

    boolean hasState();
}
