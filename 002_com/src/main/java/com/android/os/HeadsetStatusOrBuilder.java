package com.android.os;

/**
 * Both the message and its builder implement this, so read-only code can accept either.
 */
public interface HeadsetStatusOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * in|out state of headset
     */
    boolean hasState();
    /**
     * in|out state of headset
     */
    HeadsetStatus.State getState();
}
