package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read methods shared by MicMuteStatus and its Builder, so code can accept either.
 */
public interface MicMuteStatusOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the micState field is set.
     */
    boolean hasMicState();
    /**
     * @return The micState.
     */
    MicMuteStatus.State getMicState();
}
