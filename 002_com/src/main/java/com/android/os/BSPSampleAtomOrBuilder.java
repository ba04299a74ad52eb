/*
 * Declares the read-only view shared by BSPSampleAtom and its Builder: one getter and one presence
 * check per field, plus the string field as UTF-8 bytes.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BSPSampleAtomOrBuilder extends MessageLiteOrBuilder {
    boolean getBooleanArg();

    int getIntArg();

    float getLoatArg();

    long getLongArg();

    String getStringArg();

    ByteString getStringArgBytes();

    boolean hasBooleanArg();

    boolean hasIntArg();

    boolean hasLoatArg();

    boolean hasLongArg();

    boolean hasStringArg();
}
