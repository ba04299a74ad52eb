/*
 * Declares read access for a playback-info message: each string field is offered both as a String
 * and as a ByteString, the numeric fields are ints, and every field has a has method.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface MediaPlayBackInfoOrBuilder extends MessageLiteOrBuilder {
    int getAvgBitrate();

    String getCodecName();

    ByteString getCodecNameBytes();

    int getColorFormat();

    String getFilePath();

    ByteString getFilePathBytes();

    int getFramerate();

    int getHeight();

    int getMaxBitrate();

    String getMineType();

    ByteString getMineTypeBytes();

    int getPlaybackTime();

    int getWidth();

    /**
     * Each of the ten value getters above has a matching has method here.
     */
    boolean hasAvgBitrate();

    boolean hasCodecName();

    boolean hasColorFormat();

    boolean hasFilePath();

    boolean hasFramerate();

    boolean hasHeight();

    boolean hasMaxBitrate();

    boolean hasMineType();

    boolean hasPlaybackTime();

    boolean hasWidth();
}
