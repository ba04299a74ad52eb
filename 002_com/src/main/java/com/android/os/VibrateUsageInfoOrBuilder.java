/*
 * Read-only view of the duration field, shared by message and builder.
 */
package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

public interface VibrateUsageInfoOrBuilder extends MessageLiteOrBuilder {
    long getVibrateDuration();

    boolean hasVibrateDuration();
}
