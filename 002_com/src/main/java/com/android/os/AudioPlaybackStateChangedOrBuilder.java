/*
 * Read-only accessors shared by the message and its Builder: a value getter and a presence check
 * for each of the four fields.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AudioPlaybackStateChangedOrBuilder extends MessageLiteOrBuilder {
    String getOutputDevice();

    ByteString getOutputDeviceBytes();

    long getPlaybackTime();

    long getStreamType();

    long getVolume();

    boolean hasOutputDevice();

    boolean hasPlaybackTime();

    boolean hasStreamType();

    boolean hasVolume();
}
