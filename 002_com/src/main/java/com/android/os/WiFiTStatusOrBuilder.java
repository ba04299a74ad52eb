package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read view shared by WiFiTStatus and its builder.
 */
public interface WiFiTStatusOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the timeState field is set.
     */
    boolean hasTimeState();
    /**
     * @return The timeState.
     */
    WiFiTStatus.State getTimeState();
}
