package com.android.os;

import com.google.protobuf.ByteString;

/**
 * Both the message and its builder implement this. getLogBytes() gives the UTF-8 form of getLog().
 */
public interface KernelTraceOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional string log = 1;</code>
     */
    boolean hasLog();
    /**
     * <code>optional string log = 1;</code>
     */
    String getLog();
    /**
     * <code>optional string log = 1;</code>
     */
    ByteString
        getLogBytes();
}
