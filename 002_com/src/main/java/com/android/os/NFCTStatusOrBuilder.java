package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read methods shared by NFCTStatus and its Builder, so code can accept either.
 */
public interface NFCTStatusOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the timeState field is set.
     */
    boolean hasTimeState();
    /**
     * @return The timeState.
     */
    NFCTStatus.State getTimeState();
}
