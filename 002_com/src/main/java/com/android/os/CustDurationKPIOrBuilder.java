/*
 * Read-only view shared by the message and its Builder: each string in String and UTF-8 ByteString
 * forms, the state getter, and a presence check for each of the four fields.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CustDurationKPIOrBuilder extends MessageLiteOrBuilder {
    String getDetailDebug();

    ByteString getDetailDebugBytes();

    String getFunction();

    ByteString getFunctionBytes();

    String getSection();

    ByteString getSectionBytes();

    CustDurationKPI.State getTimeState();

    boolean hasDetailDebug();

    boolean hasFunction();

    boolean hasSection();

    boolean hasTimeState();
}
