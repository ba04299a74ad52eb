/*
 * Read-only view of the time state that both the message and its builder implement.
 */
package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

public interface BTTStatusOrBuilder extends
        MessageLiteOrBuilder {

    boolean hasTimeState();

    BTTStatus.State getTimeState();
}
